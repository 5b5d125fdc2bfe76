/*
 * Checks that a freshly started input method shows the nine-key pad with its expected type and
 * labels, has visible pad colours when none is stored, and has key face bitmaps once the view is
 * drawn.
 */
package com.dravatia.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.Color;

import app.pinyin.BitmapId;
import app.pinyin.UiLabels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KeyboardShowsTest {

	@Test
	public void padShowsWithLabelsFacesAndStrip() {
		ImeTestSupport t = new ImeTestSupport();
		assertSame(t.ime.currentKeyboard, t.view.getKeyboard());
		assertEquals(2, t.view.getKeyboardType());
		assertEquals(UiLabels.punctuation, t.key('0').label);
		assertEquals(UiLabels.cancel, t.key('#').label);
		// The pad's characters and their highlight show when no colour is stored.
		assertNotEquals(0, Color.alpha((int) ReflectionHelpers.getField(t.view, "normalColor")));
		assertNotEquals(0, Color.alpha((int) ReflectionHelpers.getField(t.view, "highlightColor")));
		t.draw();
		// Checked after t.draw(), so the drawing pass has had its chance to fill the faces.
		assertNotNull(t.ime.keyDrawables5[BitmapId.kIMBitmapSTIM0.ordinal()]);
	}
}
