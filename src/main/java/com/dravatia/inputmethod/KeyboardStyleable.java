package com.dravatia.inputmethod;

/**
 * Attribute sets read by IconKey and LatinKeyboardView, declared in res/values/attrs.xml. The
 * callers read them by index, so the indexes follow the order of the R.styleable arrays.
 */
public final class KeyboardStyleable {
	/** Index 6: the key's face drawable. */
	public static final int[] KEYBOARD_KEY = R.styleable.KeyboardKey;

	/**
	 * 0 dim amount, 1 shadow colour, 2 shadow radius, 3 key text size, 4 label text size, 5 label
	 * colour, 7 normal colour, 8 highlight colour.
	 */
	public static final int[] viewAttrs = R.styleable.LatinKeyboardView;

	/** Index 4: a text colour. */
	public static final int[] labelAttrs = R.styleable.KeyLabel;
}
