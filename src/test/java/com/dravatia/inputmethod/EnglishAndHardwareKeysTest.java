package com.dravatia.inputmethod;

import static com.dravatia.inputmethod.NineKeyInputTest.start;
import static com.dravatia.inputmethod.NineKeyInputTest.strip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnglishAndHardwareKeysTest {

	@Test
	public void qwertyComposesShiftsDeletesAndCommits() {
		ImeTestSupport t = start("0", "0");
		t.tap(-2);
		assertSame(t.ime.alphaKeyboard, t.view.getKeyboard());
		assertEquals(0, t.ime.getBz());
		t.tap('h');
		t.tap(-1);
		t.tap('i');
		t.tap('x');
		assertEquals("hIx", t.text());
		t.tap(-5);
		assertEquals("hI", strip(t));
		t.tap(' ');
		assertEquals("hI ", t.text());
		t.tap('o');
		t.tap('k');
		t.ime.selectCandidate(1);
		t.tap('\n');
		assertEquals("hI ok", t.text());
		assertEquals(Arrays.asList(KeyEvent.KEYCODE_ENTER), t.sentKeys);
		t.tap('a');
		t.tap(-3);
		assertEquals("hI oka", t.text());
		assertEquals(0, t.ime.composingText.length());
		t.tap(-4);
		assertSame(t.ime.currentKeyboard, t.view.getKeyboard());
		assertEquals(1, t.ime.getBz());
	}

	@Test
	public void capsModeLockAndDeleteOfEmptyWord() {
		ImeTestSupport t = start("0", "0");
		t.tap(-2);
		EditorInfo info = new EditorInfo();
		info.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
		Q9InputMethod.access$100(t.ime, info);
		t.tap('a');
		t.tap('b');
		assertEquals("Ab", t.text());
		t.tap(-1);
		t.tap(-1);
		t.tap('c');
		t.tap('d');
		assertEquals("AbCD", t.text());
		t.tap(' ');
		t.tap(-5);
		assertEquals("AbCD ", t.text());
		assertEquals(Arrays.asList(KeyEvent.KEYCODE_DEL), t.sentKeys);
	}

	@Test
	public void hardwareKeysActAsPadKeys() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("keymap1", "V").putString("keymap7", "R").putString("keymap0", "N").commit();
		ImeTestSupport t = start("0", "0");
		assertArrayEquals("V23456R89".toCharArray(), t.ime.getDigitChars());
		assertTrue(t.ime.onKeyDown(KeyEvent.KEYCODE_V, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_V)));
		assertEquals("一二三十王天大木本", strip(t));
		t.ime.onKeyDown(KeyEvent.KEYCODE_N, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_N));
		t.ime.onKeyDown(KeyEvent.KEYCODE_R, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_R));
		assertEquals("一", t.text());
		assertFalse(t.ime.onKeyDown(KeyEvent.KEYCODE_Q, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q)));
	}
}
