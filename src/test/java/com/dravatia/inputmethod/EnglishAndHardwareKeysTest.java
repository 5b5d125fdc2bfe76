/*
 * Drives the input method through its QWERTY keyboard, its candidate strip and hardware keys,
 * using ImeTestSupport to tap soft keys by code and read back the edited field. Each test starts a
 * fresh input method in mode "0" with traditional characters. The negative key codes are judged
 * only by what the view, the field, the strip or sentKeys show afterwards.
 */
package com.dravatia.inputmethod;

import static com.dravatia.inputmethod.NineKeyInputTest.start;
import static com.dravatia.inputmethod.NineKeyInputTest.strip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EnglishAndHardwareKeysTest {

	@Test
	public void qwertyComposesShiftsDeletesAndCommits() {
		ImeTestSupport t = start("0", "0");
		// Tapping -2 puts alphaKeyboard on the view, which the letter taps below need, since tap
		// only searches the keyboard now shown.
		t.tap(-2);
		assertSame(t.ime.alphaKeyboard, t.view.getKeyboard());
		assertEquals(0, t.ime.getKeyboardKind());
		t.tap('h');
		t.tap(-1);
		t.tap('i');
		t.tap('x');
		// The composing word shows in the field as it is typed, and -1 capitalises only the next
		// letter, so h, i, x become "hIx".
		assertEquals("hIx", t.text());
		t.tap(-5);
		// -5 drops the last letter, leaving "hI" as the strip's content.
		assertEquals("hI", strip(t));
		t.tap(' ');
		// A space ends the word and writes it followed by the space.
		assertEquals("hI ", t.text());
		t.tap('o');
		t.tap('k');
		// selectCandidate(1) takes the strip's first place; the Enter that follows reaches the
		// editor as a key event, recorded in sentKeys, and adds no text.
		t.ime.selectCandidate(1);
		t.tap('\n');
		assertEquals("hI ok", t.text());
		assertEquals(Arrays.asList(KeyEvent.KEYCODE_ENTER), t.sentKeys);
		t.tap('a');
		t.tap(-3);
		assertEquals("hI oka", t.text());
		// -3 writes the composing "a" into the field and empties composingText.
		assertEquals(0, t.ime.composingText.length());
		t.tap(-4);
		// -4 returns the view to currentKeyboard, which reports kind 1.
		assertSame(t.ime.currentKeyboard, t.view.getKeyboard());
		assertEquals(1, t.ime.getKeyboardKind());
	}

	/** With the strip dragged along, no cell counts as pressed while no finger is down. */
	@Test
	public void draggedStripPressesNothing() {
		ImeTestSupport t = start("0", "0");
		t.tap(-2);
		// The long word gives a candidate wide enough that the 40-pixel strip can be dragged.
		for (char c : "internationalization".toCharArray()) {
			t.tap(c);
		}
		CandidateView strip = ReflectionHelpers.getField(t.ime, "candidateView");
		strip.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		strip.layout(0, 0, 40, 60);
		Canvas canvas = new Canvas(Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888));
		// The first draw lays the candidates out before any touch arrives.
		strip.draw(canvas);
		long now = SystemClock.uptimeMillis();
		// A drag, then a tap that ends before the next frame.
		int[][] touches = { { MotionEvent.ACTION_DOWN, 35 }, { MotionEvent.ACTION_MOVE, 15 },
				{ MotionEvent.ACTION_UP, 15 }, { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_UP, 10 } };
		for (int[] e : touches) {
			// Arguments run left to right, so each event's down time is the previous event's time
			// and event times step by 50 ms; y stays at 30, inside the 60-pixel height.
			strip.onTouchEvent(MotionEvent.obtain(now, now += 50, e[0], e[1], 30, 0));
		}
		// The 20-pixel drag from x 35 to x 15 has scrolled the strip.
		assertTrue(strip.getScrollX() > 0);
		strip.draw(canvas);
		// The quick tap at x 10 lifted before this draw, so the frame must not leave it marked as
		// pressed.
		assertEquals(-1, (int) ReflectionHelpers.getField(strip, "pressedIndex"));
	}

	@Test
	public void capsModeLockAndDeleteOfEmptyWord() {
		ImeTestSupport t = start("0", "0");
		t.tap(-2);
		EditorInfo info = new EditorInfo();
		info.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
		// Applies the sentence-caps flag to the empty field, so only the first letter comes out
		// capital, giving "Ab".
		Q9InputMethod.updateShiftKeyState(t.ime, info);
		t.tap('a');
		t.tap('b');
		assertEquals("Ab", t.text());
		// Two -1 taps in a row hold capitals for every following letter, so c and d both become
		// capital.
		t.tap(-1);
		t.tap(-1);
		t.tap('c');
		t.tap('d');
		assertEquals("AbCD", t.text());
		t.tap(' ');
		// With nothing composed, -5 has no word to shorten and goes to the editor as a DEL key
		// event; the field text itself stays "AbCD " here.
		t.tap(-5);
		assertEquals("AbCD ", t.text());
		assertEquals(Arrays.asList(KeyEvent.KEYCODE_DEL), t.sentKeys);
	}

	@Test
	public void hardwareKeysActAsPadKeys() {
		// Maps hardware letters onto pad keys 1, 7 and 0; the other pad keys keep their digits, as
		// getDigitChars shows.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("keymap1", "V").putString("keymap7", "R").putString("keymap0", "N").commit();
		ImeTestSupport t = start("0", "0");
		// getDigitChars holds pad keys 1 to 9 in order, so keymap7's R sits at index 6 and
		// keymap0's N does not appear.
		assertArrayEquals("V23456R89".toCharArray(), t.ime.getDigitChars());
		assertTrue(t.ime.onKeyDown(KeyEvent.KEYCODE_V, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_V)));
		assertEquals("一二三十王天大木本", strip(t));
		// N then R act as pad 0 and pad 7, the same "07" that commits the first stroke candidate
		// in NineKeyInputTest.
		t.ime.onKeyDown(KeyEvent.KEYCODE_N, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_N));
		t.ime.onKeyDown(KeyEvent.KEYCODE_R, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_R));
		assertEquals("一", t.text());
		// Q is mapped to no pad key, so onKeyDown returns false.
		assertFalse(t.ime.onKeyDown(KeyEvent.KEYCODE_Q, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q)));
	}
}
