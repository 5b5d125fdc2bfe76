/*
 * Types pad codes in each input mode setting "0" to "3", with traditional and simplified lists,
 * and checks the strip and the committed text. start stores the mode and simplified choice in
 * default preferences before building the input method, and strip joins the candidates into one
 * string for comparison.
 */
package com.dravatia.inputmethod;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import app.pinyin.BitmapId;
import app.pinyin.UiLabels;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Keys are the pad's codes, laid out as on a calculator: 7 8 9 on top, so that a digit picks
 * from the strip by its place (7 the first, 8 the second, 1 the seventh).
 */
@RunWith(RobolectricTestRunner.class)
public class NineKeyInputTest {

	/**
	 * Preferences are committed before the constructor runs, so the new input method starts with
	 * these values.
	 */
	static ImeTestSupport start(String mode, String simplified) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("q9_inputmethod", mode).putString("q9_simplified", simplified).commit();
		return new ImeTestSupport();
	}

	static String strip(ImeTestSupport t) {
		StringBuilder s = new StringBuilder();
		// Joins with no separator, so in the result multi-character candidates cannot be told
		// apart from runs of single ones.
		for (String c : t.ime.candidates) {
			s.append(c);
		}
		return s.toString();
	}

	/** Each list also holds one character of the other set, which the Big5 or GB2312 filter hides. */
	@Test
	public void strokeTraditionalAndSimplifiedFiltered() {
		ImeTestSupport t = start("0", "0");
		t.keys("1");
		assertEquals("一二三十王天大木本", strip(t));
		// After a list, 0 and then a place key commits: 7 is the first place, giving 一.
		t.keys("07");
		assertEquals("一", t.text());
		t = start("0", "1");
		// Mode "0" with simplified "1" runs as inputMode 6.
		assertEquals(6, t.ime.inputMode);
		t.keys("2");
		assertEquals("中口日田电山", strip(t));
		// selectCandidate counts places from 1: place 5 of "中口日田电山" is 电.
		t.ime.selectCandidate(5);
		assertEquals("电", t.text());
	}

	@Test
	public void q9TraditionalAndSimplified() {
		ImeTestSupport t = start("1", "0");
		t.keys("1");
		assertEquals("我的你他是在有不了", strip(t));
		t.keys("2");
		assertEquals("們個", strip(t));
		// 8 is the second place, so "們個" gives 個.
		t.keys("08");
		assertEquals("個", t.text());
		t = start("1", "1");
		t.keys("4");
		assertEquals("国会学", strip(t));
	}

	@Test
	public void pinyinTraditionalAndSimplified() {
		ImeTestSupport t = start("2", "0");
		t.keys("54");
		assertEquals("好號豪", strip(t));
		t.keys("08");
		assertEquals("號", t.text());
		t = start("2", "1");
		assertEquals(8, t.ime.inputMode);
		t.keys("24");
		assertEquals("中钟终", strip(t));
	}

	@Test
	public void zhuyinWithZeroList() {
		ImeTestSupport t = start("3", "0");
		assertEquals(UiLabels.finalSound, t.key('0').label);
		// Here 0 alone brings up a list, unlike the stroke pad.
		t.keys("0");
		assertEquals("阿喔額哀歐安恩昂兒", strip(t));
		t.keys("#");
		assertEquals("，。、？！：；「」", strip(t));
		t.keys("#5");
		assertEquals("媽麻馬", strip(t));
		t.keys("07");
		assertEquals("媽", t.text());
	}

	@Test
	public void pagingWrapsCancelClearsAndEmptyShowsNone() {
		ImeTestSupport t = start("0", "0");
		// Once 0 follows a stroke, key 0 is relabelled nextPage and each further 0 turns the page.
		t.keys("10");
		assertEquals(UiLabels.nextPage, t.key('0').label);
		t.keys("0");
		assertEquals("末干工土士才寸丁七", strip(t));
		// Two more presses from the second page bring the first back, so paging wraps.
		t.keys("00");
		assertEquals("一二三十王天大木本", strip(t));
		t.keys("#");
		assertEquals("", strip(t));
		t.keys("1");
		// -5 removes the only stroke, leaving the engine with no input.
		t.tap(-5);
		assertEquals(0, ReflectionHelpers.<app.pinyin.NineKeyEngine>getField(t.ime, "engine").getInputCount());
		// For "55" the view shows the kIMBitmapSTIMNone icon and the field stays empty.
		t.keys("55");
		assertEquals(BitmapId.kIMBitmapSTIMNone.ordinal(), (int) ReflectionHelpers.<Integer>getField(t.view, "iconIndex"));
		assertEquals("", t.text());
	}
}
