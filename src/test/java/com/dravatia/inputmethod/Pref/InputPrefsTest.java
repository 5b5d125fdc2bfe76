/*
 * Drives the input rows of the settings screen: the keymap dialog with its phone, QWERTY and
 * custom presets, the prompt that takes a hardware key for one button, and the list rows for
 * simplified, input method, smart mode, theme and layout. Stored values are read back from default
 * preferences, and a new ImeTestSupport checks that the input method takes them up. Helpers run
 * the main looper after each click or key, so dialog work is done before asserting.
 */
package com.dravatia.inputmethod.Pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.RadioGroup;

import com.dravatia.inputmethod.CandidateView;
import com.dravatia.inputmethod.ImeTestSupport;
import com.dravatia.inputmethod.Q9InputMethod;
import com.dravatia.inputmethod.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The keymap dialog and the lists; KeymapKeyListener's clash and back key, and the
 * simplified variants of the lists.
 */
@RunWith(RobolectricTestRunner.class)
public class InputPrefsTest {
	private static final int[] BUTTONS = { R.id.B01, R.id.B02, R.id.B03, R.id.B04, R.id.B05, R.id.B06, R.id.B07,
			R.id.B08, R.id.B09, R.id.B10, R.id.B11 };
	/**
	 * Preference keys in the order of the characters given to assertStored: keymap1 to keymap9,
	 * keymap0, then keymapc, so "1234567890#" stores '#' under keymapc.
	 */
	private static final String[] KEYS = { "keymap1", "keymap2", "keymap3", "keymap4", "keymap5", "keymap6",
			"keymap7", "keymap8", "keymap9", "keymap0", "keymapc" };

	private final ScreenTestSupport s = new ScreenTestSupport();

	/** The phone and QWERTY presets and a custom key are saved on OK; the input method reads them. */
	@Test
	public void keymapPresetsAndCustomKeySaved() {
		s.open();
		Dialog dialog = openKeymap();
		// With nothing stored, the dialog opens on the QWERTY preset.
		assertEquals(R.id.qwerty, ((RadioGroup) dialog.findViewById(R.id.menu)).getCheckedRadioButtonId());
		dialog.findViewById(R.id.phone).performClick();
		// The phone preset relabels the buttons at once, before OK.
		assertEquals("C: #", ((Button) dialog.findViewById(R.id.B11)).getText().toString());
		s.press((AlertDialog) dialog, DialogInterface.BUTTON_POSITIVE);
		// OK stores one character per key and keymapmode 1 for the phone preset.
		assertStored("1234567890#", 1);

		dialog = openKeymap();
		// Reopening shows the stored preset.
		assertEquals(R.id.phone, ((RadioGroup) dialog.findViewById(R.id.menu)).getCheckedRadioButtonId());
		dialog.findViewById(R.id.qwerty).performClick();
		s.press((AlertDialog) dialog, DialogInterface.BUTTON_POSITIVE);
		// QWERTY stores V B N F G H R T Y J M with mode 0.
		assertStored("VBNFGHRTYJM", 0);

		dialog = openKeymap();
		AlertDialog prompt = pressButton(dialog, R.id.B01);
		// Pressing a button to remap it moves the choice to custom before anything is typed.
		assertEquals(R.id.custom, ((RadioGroup) dialog.findViewById(R.id.menu)).getCheckedRadioButtonId());
		// The prompt names the button's own character, "1", between two string resources.
		assertEquals(s.context.getString(R.string.keymaptext1) + "1" + s.context.getString(R.string.keymaptext2),
				shadowOf(prompt).getMessage());
		// A key press answers the prompt and closes it.
		type(prompt, KeyEvent.KEYCODE_Q);
		assertFalse(prompt.isShowing());
		assertEquals("1: Q", ((Button) dialog.findViewById(R.id.B01)).getText().toString());
		s.press((AlertDialog) dialog, DialogInterface.BUTTON_POSITIVE);
		// Only keymap1 changes from the QWERTY set, and mode 2 marks custom.
		assertStored("QBNFGHRTYJM", 2);

		// A new input method reads the custom key as pad 1.
		assertEquals('Q', new ImeTestSupport().ime.getDigitChars()[0]);
	}

	/** KeymapKeyListener: a key mapped to another button is refused with a message; the back key only closes. */
	@Test
	public void keymapClashRefusedAndBackKeyCloses() {
		s.open();
		Dialog dialog = openKeymap();
		AlertDialog prompt = pressButton(dialog, R.id.B02);
		// V already belongs to button 1 under QWERTY, so it is refused with a toast and B02 keeps
		// B.
		type(prompt, KeyEvent.KEYCODE_V);
		assertFalse(prompt.isShowing());
		assertEquals(s.context.getString(R.string.keymapdlg_failtext), ShadowToast.getTextOfLatestToast());
		assertEquals("2: B", ((Button) dialog.findViewById(R.id.B02)).getText().toString());

		ShadowToast.reset();
		prompt = pressButton(dialog, R.id.B03);
		// Back closes the prompt with no toast and leaves the keymap dialog open.
		type(prompt, KeyEvent.KEYCODE_BACK);
		assertFalse(prompt.isShowing());
		assertNull(ShadowToast.getLatestToast());
		assertTrue(dialog.isShowing());
		s.press((AlertDialog) dialog, DialogInterface.BUTTON_POSITIVE);
		// The letters are still QWERTY, but mode is 2 because pressing a button chose custom.
		assertStored("VBNFGHRTYJM", 2);
	}

	/** Simplified, input method, smart mode, theme and layout are chosen in their lists and the input method uses them. */
	@Test
	public void listsSavedAndUsedByInputMethod() {
		s.open();
		choose(s.context.getString(R.string.p1), 1);
		// The running input method is stopped to take a saved choice, and left alone on cancel.
		ActivityManager am = (ActivityManager) s.context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(s.context, Q9InputMethod.class);
		// Reports Q9InputMethod as running, so the list row has a service to stop.
		shadowOf(am).setServices(Collections.singletonList(running));
		s.click(s.context.getString(R.string.p5));
		s.press((AlertDialog) ((ListPreference) s.row(s.context.getString(R.string.p5))).getDialog(),
				DialogInterface.BUTTON_NEGATIVE);
		// Cancel stops nothing: the shadow has recorded no background package.
		assertNull(shadowOf(am).getBackgroundPackage());
		choose(s.context.getString(R.string.p5), 2);
		// A saved choice asks to kill this package's background processes, which the shadow
		// records.
		assertEquals("com.dravatia.inputmethod", shadowOf(am).getBackgroundPackage());
		choose(s.context.getString(R.string.p6), 1);
		choose("q9_theme_select", 4);
		choose("q9kblayout", 1);
		assertEquals("1", s.prefs.getString("q9_simplified", null));
		assertEquals("2", s.prefs.getString("q9_inputmethod", null));
		assertEquals("2", s.prefs.getString("q9_smartmode", null));
		assertEquals("4", s.prefs.getString("q9_theme_select", null));
		assertEquals("1", s.prefs.getString("q9kblayout", null));

		ImeTestSupport t = new ImeTestSupport();
		// Input method "2" with simplified "1" gives inputMode 8, as in NineKeyInputTest.
		assertEquals(8, (int) ReflectionHelpers.getField(t.ime, "inputMode"));
		int options = ReflectionHelpers.callInstanceMethod(t.ime, "getOptions");
		// Only these four bits are compared; other option bits may be on or off.
		assertEquals(32 | 16 | 256 | 512, options & (32 | 16 | 256 | 512));
		// Layout "1" shows as keyboardMode 4 on the view and layoutMode 2 on the strip, while
		// theme "4" reaches the strip as 4.
		assertEquals(4, (int) ReflectionHelpers.getField(t.view, "keyboardMode"));
		CandidateView strip = ReflectionHelpers.getField(t.ime, "candidateView");
		assertEquals(4, (int) ReflectionHelpers.getField(strip, "theme"));
		assertEquals(2, (int) ReflectionHelpers.getField(strip, "layoutMode"));
	}

	/** In the lite edition (R.string.Len starting with 1) the simplified row shows a notice and no list. */
	@Test
	public void liteEditionShowsNoticeInsteadOfList() {
		s.open();
		ListPreference row = (ListPreference) s.row("q9_simplified");
		// Set from R.string.Len when the row is made; this build's Len starts with 0.
		ReflectionHelpers.setField(row, "isLite", true);
		s.click("q9_simplified");
		AlertDialog notice = s.dialog();
		assertEquals(s.context.getString(R.string.option_str_lite), shadowOf(notice).getMessage());
		// No list dialog is made for the row.
		assertNull(row.getDialog());
		s.press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(notice.isShowing());
		// q9_simplified stays "0", whether absent or stored.
		assertEquals("0", s.prefs.getString("q9_simplified", "0"));
	}

	/** The input method and smart mode lists: simplified entries when p1 is 1, and the stored values they show. */
	@Test
	public void simplifiedVariantsOfLists() {
		s.prefs.edit().putString("q9_simplified", "1").putString("q9_inputmethod", "3").putString("q9_smartmode", "1")
				.commit();
		// Zhuyin has no simplified variant.
		assertEquals(3, (int) ReflectionHelpers.getField(new ImeTestSupport().ime, "inputMode"));
		s.open();
		// With simplified on, the rows show the simplified entries, and stored input method "3"
		// and smart mode "1" each appear as value "0".
		assertList("q9_inputmethod", R.array.q9_setting_im_str_sim, "0");
		assertList("q9_smartmode", R.array.q9_setting_sm_str_sim, "0");

		s.prefs.edit().putString("q9_simplified", "0").putString("q9_inputmethod", "5").putString("q9_smartmode", "1")
				.commit();
		// With simplified off, stored input method "5" appears as "1" and smart mode "1" stays
		// "1".
		assertList("q9_inputmethod", R.array.q9_setting_im_str, "1");
		assertList("q9_smartmode", R.array.q9_setting_sm_str, "1");
	}

	/**
	 * Opens the row's list, compares each shown item with the entries array, checks the selected
	 * value, then cancels so nothing is saved.
	 */
	private void assertList(String key, int entries, String value) {
		s.click(key);
		ListPreference row = (ListPreference) s.row(key);
		String[] expected = s.context.getResources().getStringArray(entries);
		CharSequence[] shown = shadowOf((AlertDialog) row.getDialog()).getItems();
		assertEquals(key, expected.length, shown.length);
		for (int i = 0; i < shown.length; i++) {
			assertEquals(key, expected[i], shown[i].toString());
		}
		assertEquals(value, row.getValue());
		s.press((AlertDialog) row.getDialog(), DialogInterface.BUTTON_NEGATIVE);
	}

	/**
	 * Picks an item by its index in the list; the list saves the matching value and closes, which
	 * the last assert checks.
	 */
	private void choose(String key, int item) {
		s.click(key);
		AlertDialog list = (AlertDialog) ((ListPreference) s.row(key)).getDialog();
		shadowOf(list).clickOnItem(item);
		ScreenTestSupport.idle();
		assertFalse(list.isShowing());
	}

	/**
	 * Clicking the row shows the DialogPreference's dialog, which getDialog then returns.
	 */
	private Dialog openKeymap() {
		s.click("q9_keymap");
		return ((DialogPreference) s.row("q9_keymap")).getDialog();
	}

	/**
	 * The button opens a prompt; the latest alert dialog after idling is taken as that prompt.
	 */
	private AlertDialog pressButton(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		ScreenTestSupport.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Sends the key's down and up to the prompt, then idles so the listener's work, toast or
	 * dismiss, is done.
	 */
	private static void type(Dialog prompt, int keyCode) {
		prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		ScreenTestSupport.idle();
	}

	/**
	 * Compares KEYS[i] with keys.charAt(i), then keymapmode; -1 is the default when none is
	 * stored, so a missing mode fails any check.
	 */
	private void assertStored(String keys, int mode) {
		for (int i = 0; i < KEYS.length; i++) {
			assertEquals(KEYS[i], String.valueOf(keys.charAt(i)), s.prefs.getString(KEYS[i], null));
		}
		assertEquals(mode, s.prefs.getInt("keymapmode", -1));
	}
}
