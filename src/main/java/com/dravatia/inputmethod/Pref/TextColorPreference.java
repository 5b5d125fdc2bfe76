/*
 * Opens a color picker for one of three text colors. On click it reads the selected theme index
 * from shared preferences and loads that theme's ready, typing and key-text color attributes. It
 * seeds the picker with the saved color or, if none is saved, the theme color for this key. Picker
 * changes go to ColorPickerHolder and saving goes to ColorPersistListener.
 */
package com.dravatia.inputmethod.Pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import com.dravatia.colorpicker.ColorPickerDialog;
import com.dravatia.inputmethod.R;

public class TextColorPreference extends Preference {
	/**
	 * Indexed by the digit stored under q9_theme_select; there are nine entries, so valid indexes
	 * are 0 to 8.
	 */
	private static final int[] themeStyles = {R.style.theme_input, R.style.theme_gingerbread, R.style.theme_gingerbread_slim, R.style.theme_pink, 
		R.style.theme_purple, R.style.theme_blue, R.style.theme_lime, R.style.theme_yolk, R.style.theme_custom};
	private ColorPickerDialog colorDialog;
	private Context context;
	View view = null;
	private String key = getKey();
	/**
	 * Order matters: index 0 serves q9_prepare_text_color, 1 serves q9_typing_text_color and 2
	 * serves q9_selected_text_color.
	 */
	private final int[] attributes = { R.attr.input_status_ready, R.attr.input_status_typing, R.attr.keyTextColor};
		
	public TextColorPreference(Context context) {
		super(context);
		this.context = context;
	}

	public TextColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;		
	}

	public TextColorPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		
		
	}
	
	@Override
	 protected void onClick() {
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String themestyle = pref.getString("q9_theme_select", "0");
		// Only the first character is used, and 48 is '0', so "3" gives 51 - 48 = 3, which is
		// theme_pink; the default "0" picks theme_input.
		int style = (int) themestyle.charAt(0)-48;
        TypedArray ta = context.obtainStyledAttributes(themeStyles[style], attributes);
        ta.getString(2);
		
		
		String title = (String) getTitle();
		int defaultValue = -1;
		// -1 is the marker for "nothing saved", and it is also the fallback passed to getColor
		// below.
		int oldColor = this.getPersistedInt(defaultValue);


		// Fall back to the theme's color when nothing has been saved yet
		if (key.equals("q9_prepare_text_color")) {
			if(oldColor==-1)
				oldColor = ta.getColor(0, -1);
		}
		else if (key.equals("q9_typing_text_color")) {
			if(oldColor==-1)
				oldColor = ta.getColor(1, -1);
		}
		else if (key.equals("q9_selected_text_color")) {
			if(oldColor==-1)
				oldColor = ta.getColor(2, -1);
		}
			
		
        
		// Recycled only after every getColor call, because the TypedArray cannot be read once it
		// is returned.
		ta.recycle();
		
		
		colorDialog = new ColorPickerDialog(getContext(), title, oldColor);
		
		colorDialog.setColorChangeListener(new ColorPickerHolder(this));
		colorDialog.setColorPersistListener(new ColorPersistListener(this));
		colorDialog.show();
		
	}

	// Overridden so that ColorPersistListener, in this package, can save the colour.
	@Override
	protected boolean persistInt(int value) {
		return super.persistInt(value);
	}

	

}
