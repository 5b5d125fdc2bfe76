/*
 * Tests the menu key -100 and the learning features: association after a commit, learned pairs
 * kept in the "dyna" preference, the homophone toggle, reordering saved to a dictionary cache on
 * external storage and undone by q9_isresetdict, and leading slots filled with recent picks. Each
 * restart is a new ImeTestSupport, so anything that survives must come from preferences or files.
 */
package com.dravatia.inputmethod;

import static com.dravatia.inputmethod.NineKeyInputTest.start;
import static com.dravatia.inputmethod.NineKeyInputTest.strip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.preference.PreferenceManager;

import com.dravatia.inputmethod.Pref.Q9SettingPref;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NineKeySmartTest {

	/**
	 * Opens the menu with -100, clicks the item at this index and runs the main looper so the
	 * click's work finishes.
	 */
	private static void menu(ImeTestSupport t, int item) {
		t.tap(-100);
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		shadowOf(menu).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void menuSwitchesModeOpensSettingsAndPicker() {
		ImeTestSupport t = start("0", "0");
		menu(t, 2);
		assertEquals(1, t.ime.inputMode);
		// The menu key's icon follows the newly chosen mode.
		assertEquals(R.drawable.q9pyi, shadowOf(t.key(-100).icon).getCreatedFromResId());
		t.keys("4");
		assertEquals("國會學", strip(t));
		t.keys("#");
		// A new input start keeps the mode chosen from the menu.
		t.ime.onStartInputView(new EditorInfo(), false);
		assertEquals(1, t.ime.inputMode);
		menu(t, 0);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Q9SettingPref.class.getName(), started.getComponent().getClassName());
		menu(t, 4);
		// Item 4 closes the menu.
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
	}

	@Test
	public void associationAndLearnedPairsSurviveRestart() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("q9_smartmode", "2").commit();
		ImeTestSupport t = start("1", "0");
		t.keys("107");
		assertEquals("我", t.text());
		assertTrue(strip(t).startsWith("們家國"));
		assertTrue(t.ime.candidates.contains("愛你"));
		t.keys("108");
		assertEquals("我的", t.text());
		// onFinishInput saves the pair 我的 into dyna, which the next start reads back and ranks
		// first after 我.
		t.ime.onFinishInput();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("dyna", "").contains("我的"));
		t = start("1", "0");
		t.keys("107");
		assertEquals("的", t.ime.candidates.get(0));
	}

	@Test
	public void homophoneToggleTurnsPickIntoItsGroup() {
		ImeTestSupport t = start("1", "0");
		t.keys("1");
		t.tap(-100);
		// With the toggle on, a place key opens the group of that place instead of committing.
		assertTrue(t.key(-100).on);
		t.keys("8");
		assertEquals("的地得", strip(t));
		// Within the group, 8 picks 地, its second place.
		t.keys("8");
		assertEquals("地", t.text());
		// A tap on the strip's second place goes the way of key 8.
		t.keys("1");
		t.tap(-100);
		t.ime.selectCandidate(2);
		assertEquals("的地得", strip(t));
	}

	@Test
	public void autoSelectMovesPickUpAndKeepsItTillReset() {
		ImeTestSupport t = start("0", "0");
		// "10" and two more 0 presses reach the third page, where 7 commits its first place 下; the
		// pick is written to the cache file.
		t.keys("10007");
		assertEquals("下", t.text());
		File cache = new File(Environment.getExternalStorageDirectory() + "/q9/ub5hk_stim2.bin");
		assertTrue(cache.exists());
		t = start("0", "0");
		t.keys("100");
		// On restart 下 leads the page that "100" opens, pushing 七 off its end.
		assertEquals("下末干工土士才寸丁", strip(t));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("q9_isresetdict", true).commit();
		t = start("0", "0");
		t.keys("100");
		assertEquals("末干工土士才寸丁七", strip(t));
		// The flag is cleared after one start reads it.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getBoolean("q9_isresetdict", true));

		// Simplified Q9 looks up the same list as it shows.
		start("1", "1").keys("10007");
		t = start("1", "1");
		t.keys("100");
		assertEquals("要人来到时地出就可", strip(t));
	}

	@Test
	public void quickCharsTakeSlotsAfterFirstStroke() {
		ImeTestSupport t = start("0", "0");
		t.keys("107108109104");
		assertEquals("一二三十", t.text());
		t.keys("1");
		// The first three slots hold the last three picks, newest first: 十三二 after 一二三十.
		assertEquals("十三二十王一大木本", strip(t));
		t = start("0", "0");
		t.keys("207208209204");
		t.keys("2");
		assertEquals("田日口田電中", strip(t));
	}
}
