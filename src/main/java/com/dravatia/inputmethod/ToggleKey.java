/*
 * Key created for code 305 with empty press and release callbacks, so touches never flip pressed
 * or on; InputKeyboard.setSideOn sets its on state instead.
 */
package com.dravatia.inputmethod;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

final class ToggleKey extends IconKey {
	final InputKeyboard keyboard3;
	
	ToggleKey(InputKeyboard inputKeyboard, Resources res,
			Keyboard.Row row, int x, int y, XmlResourceParser parser) {
		super(inputKeyboard, res, row, x, y, parser);
		keyboard3 = inputKeyboard;
	}
	
	@Override
	public final void onPressed() {
	}
	
	@Override
	public final void onReleased(boolean inside) {
	}

}
