/*
 * Implements ColorPickerCallback with no methods of its own, only holding its TextColorPreference.
 */
package com.dravatia.inputmethod.Pref;

import com.dravatia.colorpicker.ColorPickerCallback;

final class ColorPickerHolder implements ColorPickerCallback {   
    
	final TextColorPreference owner;
	
	ColorPickerHolder(TextColorPreference preference) {
		owner = preference;
	}
}
