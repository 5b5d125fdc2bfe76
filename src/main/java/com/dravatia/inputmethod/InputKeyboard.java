/*
 * Builds a keyboard from an XML layout. While the base class parses each key, it wraps the key in
 * IconKey, swaps in ShiftKey or ToggleKey for shift and code 305, and keeps the special keys in
 * fields. The public setters later change those keys' label, icon, on and sticky state at runtime.
 * A row height passed to the constructor is stored statically before parsing starts, so it applies
 * to every row.
 */
package com.dravatia.inputmethod;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

public final class InputKeyboard extends Keyboard {
	
	private Key enterKey;
	private Key doneKey;
	private Key shiftKey;
	private Key languageKey;
	private Key hashKey;
	private Key sideKey;
	private Key digit0Key, digit1Key, digit2Key, digit3Key, digit4Key, digit5Key, digit6Key, digit7Key, digit8Key, digit9Key;

	public InputKeyboard(Context context, int xmlLayoutResId, int modeId,
			int rowHeight) {
		// rowHeight runs as an argument expression, so the static height is already set when the
		// Keyboard constructor parses the layout and calls createKeyFromXml for each key.
		super(context, rowHeight(xmlLayoutResId, rowHeight), modeId);
		if (xmlLayoutResId == R.xml.q9 || xmlLayoutResId == R.xml.q9_hd) {
			defaultRowHeight = rowHeight;
		} else {
			defaultRowHeight = rowHeight;
		}
	}

	/**
	 * Because this field is static, every instance shares it and the latest constructor call wins;
	 * -1 means rows keep the height given in the XML.
	 */
	private static int defaultRowHeight = -1;

	/**
	 * Sets the row height before the superclass constructor parses the keys; returns the layout.
	 */
	private static int rowHeight(int xmlLayoutResId, int rowHeight) {
		defaultRowHeight = rowHeight;
		return xmlLayoutResId;
	}
	
	private Key selectAllKey;
	
	@Override
	protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
			XmlResourceParser parser) {
		// Sets the row's default height before the key is built, so each key created from this row
		// takes the height passed to the constructor.
		if (defaultRowHeight != -1)
			parent.defaultHeight = defaultRowHeight;
		// This key is built first only so its codes can be read; for shift and code 305 it is
		// dropped and a subclass is built again from the same parser position.
		final Key key = new IconKey(this, res, parent, x, y, parser);
		if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
			return shiftKey = new ShiftKey(this, res, parent, x, y, parser);
		}
		// If several keys share a code, the field holds the last one parsed.
		if (key.codes[0] == '\n') {
			enterKey = key;
		}
		if (key.codes[0] == -100) {
			languageKey = key;
		}
		if (key.codes[0] == 204) {
			selectAllKey = key;
		}
		if (key.codes[0] == Keyboard.KEYCODE_CANCEL) {
			doneKey = key;
		}
		if (key.codes[0] >= '0' && key.codes[0] <= '9') {
			switch (key.codes[0]) {
			case '0':
				digit0Key = key;
				break;
			case '1':
				digit1Key = key;
				break;
			case '2':
				digit2Key = key;
				break;
			case '3':
				digit3Key = key;
				break;
			case '4':
				digit4Key = key;
				break;
			case '5':
				digit5Key = key;
				break;
			case '6':
				digit6Key = key;
				break;
			case '7':
				digit7Key = key;
				break;
			case '8':
				digit8Key = key;
				break;
			case '9':
				digit9Key = key;
				break;
			}
		}
		if (key.codes[0] == '#') {
			hashKey = key;
		}
		if (key.codes[0] == 305) {
			return sideKey = new ToggleKey(this, res, parent, x, y, parser);
		}
		return key;
	}
	
	/**
	 * Writes text as the label of the key for code and clears its preview icon; '.' goes to the
	 * '#' key and '+' to the enter key. For 1 to 9, the key's on state follows isLongClick, and
	 * sticky is cleared unless it is a long click. Any other code does nothing, and the key for
	 * code must have been parsed from the layout.
	 */
	public void setKeyLabel(int code, String text, boolean isLongClick) {
		switch (code) {
		case '.':
			hashKey.label = text;
			hashKey.iconPreview = null;
			break;
		case '0':
			digit0Key.label = text;
			digit0Key.iconPreview = null;
			break;
		case '1':
			digit1Key.label = text;
			digit1Key.iconPreview = null;
			digit1Key.on = isLongClick;
			if (!isLongClick)
				digit1Key.sticky = false;
			break;
		case '2':
			digit2Key.label = text;
			digit2Key.iconPreview = null;
			digit2Key.on = isLongClick;
			if (!isLongClick)
				digit2Key.sticky = false;
			break;
		case '3':
			digit3Key.label = text;
			digit3Key.iconPreview = null;
			digit3Key.on = isLongClick;
			if (!isLongClick)
				digit3Key.sticky = false;
			break;
		case '4':
			digit4Key.label = text;
			digit4Key.iconPreview = null;
			digit4Key.on = isLongClick;
			if (!isLongClick)
				digit4Key.sticky = false;
			break;
		case '5':
			digit5Key.label = text;
			digit5Key.iconPreview = null;
			digit5Key.on = isLongClick;
			if (!isLongClick)
				digit5Key.sticky = false;
			break;
		case '6':
			digit6Key.label = text;
			digit6Key.iconPreview = null;
			digit6Key.on = isLongClick;
			if (!isLongClick)
				digit6Key.sticky = false;
			break;
		case '7':
			digit7Key.label = text;
			digit7Key.iconPreview = null;
			digit7Key.on = isLongClick;
			if (!isLongClick)
				digit7Key.sticky = false;
			break;
		case '8':
			digit8Key.label = text;
			digit8Key.iconPreview = null;
			digit8Key.on = isLongClick;
			if (!isLongClick)
				digit8Key.sticky = false;
			break;
		case '9':
			digit9Key.label = text;
			digit9Key.iconPreview = null;
			digit9Key.on = isLongClick;
			if (!isLongClick)
				digit9Key.sticky = false;
			break;
		case '+':
			enterKey.label = text;
			enterKey.iconPreview = null;
			break;
		}
	}
	
	public void setLanguageIcon(Resources res, int state) {
		if (languageKey != null) {
			// Icon, preview and sticky are reset first so each state starts clean; a state not
			// listed, such as 4, leaves no icon and keeps the old label.
			languageKey.iconPreview = null;
			languageKey.icon = null;
			languageKey.sticky = false;
			switch (state) {
			case 0:
				languageKey.label = null;
				languageKey.icon = res.getDrawable(R.drawable.q9b5i);
				break;
			case 1:
			case 5:
				languageKey.label = null;
				languageKey.icon = res.getDrawable(R.drawable.q9pyi);
				break;
			case 2:
				languageKey.label = null;
				languageKey.icon = res.getDrawable(R.drawable.q9cyi);
				break;
			case 3:
				languageKey.label = null;
				languageKey.icon = res.getDrawable(R.drawable.q9sti);
				break;
			case 6:
				languageKey.label = null;
				languageKey.icon = res.getDrawable(R.drawable.q9b5i);
				break;
			case 7:
				languageKey.label = null;
				languageKey.icon = res.getDrawable(R.drawable.q9pyi);
				break;
			case 8:
				languageKey.label = null;
				languageKey.icon = res.getDrawable(R.drawable.q9sti);
				break;
			// States 100 and 101 show a text label on a sticky key and differ only in on.
			case 100:
				languageKey.label = "同音";
				languageKey.sticky = true;
				languageKey.on = false;
				break;
			case 101:
				languageKey.label = "同音";
				languageKey.sticky = true;
				languageKey.on = true;
				break;
			}
		}
	}

	
	public void setSelectIcon(Resources res, boolean on) {
		// true sets selectnone and false sets selectpart; the layout must contain a key with code
		// 204.
		if (on) {
			selectAllKey.icon = res.getDrawable(R.drawable.selectnone);
		} else {
			selectAllKey.icon = res.getDrawable(R.drawable.selectpart);
		}
	}

	/**
	 * With showDigits false the icons are kept and the labels become a single space rather than null.
	 */
	public void setDigitLabels(boolean showDigits) {
		// The 0 key is left unchanged in both branches.
		if (showDigits) {
			digit1Key.icon = null;
			digit2Key.icon = null;
			digit3Key.icon = null;
			digit4Key.icon = null;
			digit5Key.icon = null;
			digit6Key.icon = null;
			digit7Key.icon = null;
			digit8Key.icon = null;
			digit9Key.icon = null;
			digit1Key.label = "1";
			digit2Key.label = "2";
			digit3Key.label = "3";
			digit4Key.label = "4";
			digit5Key.label = "5";
			digit6Key.label = "6";
			digit7Key.label = "7";
			digit8Key.label = "8";
			digit9Key.label = "9";
		} else {
			digit1Key.label = " ";
			digit2Key.label = " ";
			digit3Key.label = " ";
			digit4Key.label = " ";
			digit5Key.label = " ";
			digit6Key.label = " ";
			digit7Key.label = " ";
			digit8Key.label = " ";
			digit9Key.label = " ";
		}
	}

	public void setShiftState(Resources res, int state) {
		if (shiftKey != null) {
			// Example: state 0 gives the plain shift icon with on false, 1 gives the locked icon
			// with on false, and 2 or more gives the locked icon with on true.
			if (state > 0) {
				shiftKey.icon = res
						.getDrawable(R.drawable.sym_keyboard_shift_locked);
				if (state > 1)
					shiftKey.on = true;
				else
					shiftKey.on = false;
			} else {
				shiftKey.icon = res.getDrawable(R.drawable.sym_keyboard_shift);
				shiftKey.on = false;
			}
		}
	}

	public void setSideOn(boolean on) {
		if (sideKey != null) {
			sideKey.on = on;
		}

	}
	
	
	public void setShiftVariant(Resources res, int variant) {
		if (shiftKey != null) {
			// Odd variants turn the key on, but Java's % keeps the sign, so a negative odd variant
			// yields -1 and leaves it off. Variants outside 2 to 5 keep the current icon; for
			// example, 3 turns the key on with q9_b5_gb.
			if (variant % 2 == 1)
				shiftKey.on = true;
			else
				shiftKey.on = false;
			if (variant == 2 || variant == 3) {
				shiftKey.icon = res.getDrawable(R.drawable.q9_b5_gb);
			} else if (variant == 4 || variant == 5) {
				shiftKey.icon = res.getDrawable(R.drawable.q9_gb_b5);
			}
		}
	}

	public void setDoneLabel(Resources res, int x) {
		if (doneKey != null) {
			// 0 shows the done icon with no label; 1 shows the pageup string, and any other value
			// shows pageup_sim with the icon field left as it was.
			if (x == 0) {
				doneKey.label = null;
				doneKey.icon = res.getDrawable(R.drawable.sym_keyboard_done);
			} else {
				int id;
				if (x == 1) {
					id = R.string.pageup;
				} else {
					id = R.string.pageup_sim;
				}
				doneKey.label = res.getString(id);
			}
		}
	}

}
