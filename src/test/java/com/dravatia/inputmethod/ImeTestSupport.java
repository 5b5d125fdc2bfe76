/*
 * Builds a running input method under Robolectric the way the platform starts one, and gives tests
 * helpers to tap soft keys, read the field and draw the keyboard. The constructor's order matters:
 * window token, then input and candidate views, then doStartInput with a recording
 * InputConnection, onStartInputView, the show request and showWindow. Each instance has its own
 * field and sentKeys, while the input method reads the shared default preferences, so tests store
 * those before constructing.
 */
package com.dravatia.inputmethod;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Starts the input method as Android does: created, its views made, then input started on a text
 * field.
 */
public final class ImeTestSupport {
	public final Q9InputMethod ime;
	final EditText field;
	/** Key events the input method sent to the editor, which the host delivers. */
	final List<Integer> sentKeys = new ArrayList<Integer>();
	public final LatinKeyboardView view;

	public ImeTestSupport() {
		ime = Robolectric.buildService(Q9InputMethod.class).create().get();
		// Gives the service's window a binder token ahead of showWindow; setToken is reached by
		// reflection.
		ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(ime, "mWindow"), "setToken",
				ClassParameter.from(IBinder.class, new Binder()));
		view = (LatinKeyboardView) ime.onCreateInputView();
		ime.setInputView(view);
		ime.setCandidatesView(ime.onCreateCandidatesView());
		field = new EditText(RuntimeEnvironment.getApplication());
		EditorInfo info = new EditorInfo();
		// Wraps the field's own connection, so edits land in field while key events are recorded
		// on the way through.
		InputConnection ic = new InputConnectionWrapper(field.onCreateInputConnection(info), true) {
			@Override
			public boolean sendKeyEvent(KeyEvent event) {
				// Only the down half is recorded, so a key sent as down and up counts once in
				// sentKeys.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					sentKeys.add(event.getKeyCode());
				}
				return super.sendKeyEvent(event);
			}
		};
		// Started with restarting false, as for a newly focused field.
		ReflectionHelpers.callInstanceMethod(ime, "doStartInput", ClassParameter.from(InputConnection.class, ic),
				ClassParameter.from(EditorInfo.class, info), ClassParameter.from(boolean.class, false));
		ime.onStartInputView(info, false);
		ReflectionHelpers.callInstanceMethod(ime, "dispatchOnShowInputRequested", ClassParameter.from(int.class, 0),
				ClassParameter.from(boolean.class, false));
		ime.showWindow(true);
	}

	String text() {
		// Runs work posted to the main looper, so edits the input method queued are in the field
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return field.getText().toString();
	}

	/** Presses the soft key with this code, as a tap on the keyboard view does. */
	public void tap(int code) {
		// Matches on the key's first code only; the first matching key of the keyboard now shown
		// wins, and handleKey is the view's own path for a tap.
		for (Keyboard.Key key : view.getKeyboard().getKeys()) {
			if (key.codes[0] == code) {
				ReflectionHelpers.callInstanceMethod(view, "handleKey", ClassParameter.from(Keyboard.Key.class, key));
				return;
			}
		}
		throw new AssertionError("no key " + code);
	}

	/**
	 * Each character's value is used as the key code, so "07" taps the keys coded '0' and '7'.
	 */
	void keys(String digits) {
		for (char c : digits.toCharArray()) {
			tap(c);
		}
	}

	/**
	 * Like tap, but returns null instead of throwing when the shown keyboard has no such key.
	 */
	Keyboard.Key key(int code) {
		for (Keyboard.Key key : view.getKeyboard().getKeys()) {
			if (key.codes[0] == code) {
				return key;
			}
		}
		return null;
	}

	void draw() {
		// A fixed 480 by 400 size, so drawing code that needs a laid-out view runs.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 400);
		view.draw(new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888)));
	}
}
