/*
 * Starts the IME through ImeTestSupport and checks that the release notes dialog appears and that
 * version 137 is recorded in previousQ9Ver. It then checks that no new notes dialog appears after
 * OK and a fresh input view.
 */
package com.dravatia.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ReleaseNotesTest {

	@Test
	public void notesShowAtTheFirstStartOnly() {
		ImeTestSupport t = new ImeTestSupport();
		// Idling runs queued main-thread work, so the notes dialog exists before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog notes = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(new ReleaseNotes(t.ime).getThanks(), shadowOf(notes).getTitle());
		assertTrue(shadowOf(notes).getMessage().toString().endsWith("直接聯絡"));
		assertEquals(137, PreferenceManager.getDefaultSharedPreferences(t.ime).getInt("previousQ9Ver", 0));
		notes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A new input view is started to give the notes a second chance to appear.
		t.ime.onStartInputView(new EditorInfo(), false);
		shadowOf(Looper.getMainLooper()).idle();
		// The latest dialog is still the same object, which shows no new one was opened.
		assertSame(notes, ShadowAlertDialog.getLatestAlertDialog());
	}
}
