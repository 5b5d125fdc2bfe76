/*
 * Shift key with empty press and release callbacks, so Keyboard.Key's pressed and sticky toggling
 * never runs and its on state is left to InputKeyboard's shift setters.
 */
package com.dravatia.inputmethod;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

final class ShiftKey extends IconKey {
	
	final InputKeyboard keyboard2;

	ShiftKey(InputKeyboard inputKeyboard, Resources res,
			Keyboard.Row row, int x, int y, XmlResourceParser parser) {
		super(inputKeyboard, res, row, x, y, parser);
		keyboard2 = inputKeyboard;
	}

	@Override
	public final void onPressed() {
	}
	
	@Override
	public final void onReleased(boolean inside) {
	}
}
