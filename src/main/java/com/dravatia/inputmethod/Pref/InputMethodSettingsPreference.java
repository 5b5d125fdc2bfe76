/*
 * Preference that sends the user to the system screen where input methods are turned on. When
 * inflated from XML, it checks whether this input method is already enabled; if so, it replaces
 * the summary and disables the entry. A tap stores "disableClose" = true and then starts a
 * settings activity chosen by API level.
 */
package com.dravatia.inputmethod.Pref;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class InputMethodSettingsPreference extends Preference {

	Context context;
	
	public InputMethodSettingsPreference(Context context) {
		super(context);
		this.context = context;
	}
	
	public InputMethodSettingsPreference(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		
		boolean isEnabled=false;
		
		InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		List<InputMethodInfo> list = imm.getEnabledInputMethodList();
    	String id;
    	String enabled = null;
    	for (int i=0; i<list.size(); i++){
        	id = list.get(i).getId();
    		if (id.contains("Q9InputMethod")) enabled=id;
        }
    	
    	if (enabled != null){
    		isEnabled=true;
    	}
		
		
		
		if (isEnabled){
			this.setSummary("星河中文輸入法已經開啟");
			// Disabling the entry and making it unselectable together keep onClick from firing
			// once the input method is enabled.
			this.setEnabled(false);
            this.setSelectable(false);
		}
		
	}
	
	    protected void onClick() {
	        // Fallback API level, kept only if reading SDK_INT throws.
	        int version = 9;

	    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

	    	SharedPreferences.Editor editor = sp.edit();
	    	// commit() writes synchronously, so the flag is stored before the settings screen
	    	// starts.
	    	editor.putBoolean("disableClose", true);
	    	editor.commit();
	    	
	    	
	    	
	        try {
	            version = android.os.Build.VERSION.SDK_INT;
	        } catch (Exception e) {

	        }
			
			ComponentName cn; 
	    	Intent intent = new Intent();
	    	
	    	// API 11 to 13 opens the input method config activity and below 11 the language
	    	// settings activity, both by explicit component with FLAG_ACTIVITY_NEW_TASK. That flag
	    	// is needed when a non-activity context starts them. API 14 and up use the public
	    	// INPUT_METHOD_SETTINGS action.
	    	if ((version>=Build.VERSION_CODES.HONEYCOMB)&&(version<Build.VERSION_CODES.ICE_CREAM_SANDWICH)){
	    		cn = new ComponentName("com.android.settings", "com.android.settings.Settings$InputMethodConfigActivity");
	    		intent.addCategory(Intent.CATEGORY_LAUNCHER);
			    intent.setComponent(cn);
			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	} else if (version < Build.VERSION_CODES.HONEYCOMB){
	    		cn = new ComponentName("com.android.settings", "com.android.settings.LanguageSettings");
	    		intent.addCategory(Intent.CATEGORY_LAUNCHER);
			    intent.setComponent(cn);
			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	} else {
	    		cn = new ComponentName("com.android.settings", "com.android.settings.LanguageSettings");
	    		intent = new Intent("android.settings.INPUT_METHOD_SETTINGS");
	    	}
	    	
		    context.startActivity(intent);

	    }
}
