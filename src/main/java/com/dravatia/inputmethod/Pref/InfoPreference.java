package com.dravatia.inputmethod.Pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.dravatia.inputmethod.R;

public class InfoPreference extends Preference {

	private String key;
	
	public InfoPreference(Context context) {
		super(context);
	}
	
	public InfoPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public InfoPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this XML-inflation constructor reads the key; the other two constructors leave the
		// title and summary as given.
		key = this.getKey();
		
		if (key.equalsIgnoreCase("q9_about")){
			this.setTitle(context.getResources().getString(R.string.ime_name)+" " + context.getResources().getString(R.string.q9version));
			
			if (context.getResources().getString(R.string.Len).charAt(0)=='1'){
				this.setSummary(context.getResources().getString(R.string.ime_name_sub) + "\nCopyright (C) Northwind Software Inc.");
			} else {
				this.setSummary("Copyright (C) Northwind Software Inc.");
			}
			
		}
		
		if (key.equalsIgnoreCase("q9_userid")){
			SharedPreferences sp =PreferenceManager.getDefaultSharedPreferences(context);
			this.setTitle("用戶編號:");
			// Shows the literal text "null" when no ID has been stored under "Q9_USERID".
			this.setSummary(sp.getString("Q9_USERID", "null"));
		}
		
		
		
		
	}

}
