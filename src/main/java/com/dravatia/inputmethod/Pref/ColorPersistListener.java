/*
 * Receives each color chosen in the color picker and stores it as the owning TextColorPreference's
 * persisted integer value.
 */
package com.dravatia.inputmethod.Pref;

import com.dravatia.colorpicker.OnColorChangedListener;

final class ColorPersistListener implements OnColorChangedListener {
    
	final TextColorPreference owner;
	
	ColorPersistListener(TextColorPreference preference) {
		owner = preference;
	}
	
	@Override
	public final void onColorChanged(int color) {
    	owner.persistInt(color);
    }
}
