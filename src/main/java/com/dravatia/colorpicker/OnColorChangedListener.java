package com.dravatia.colorpicker;

/**
 * Receives the colour confirmed in a ColorPickerDialog.
 */
public interface OnColorChangedListener {
	/**
	 * From ColorPickerDialog the colour carries alpha 0xFF, which the dialog ORs in.
	 */
	void onColorChanged(int color);
}
