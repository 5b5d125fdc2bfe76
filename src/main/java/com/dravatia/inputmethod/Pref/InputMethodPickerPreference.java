/*
 * Preference that, on tap, opens the system input method picker if this input method is enabled.
 * Otherwise it shows a non-cancelable dialog asking the user to turn it on first in the language
 * and keyboard settings.
 */
package com.dravatia.inputmethod.Pref;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class InputMethodPickerPreference extends Preference {

	Context context;
	
	public InputMethodPickerPreference(Context context) {
		super(context);
		this.context = context;
	}
	
	public InputMethodPickerPreference(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
	}

	    protected void onClick() {
	    	InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    	String id;
	    	String enabled = null;
	    	List<InputMethodInfo> list = imm.getEnabledInputMethodList();
	    	// The input method counts as enabled when any enabled input method ID contains
	    	// "Q9InputMethod", the same test the other preferences here use.
	    	for (int i=0; i<list.size(); i++){
            	id = list.get(i).getId();
	    		if (id.contains("Q9InputMethod")) enabled=id;
            }
	    	if (enabled==null){
	    		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		    	builder.setTitle("星河");
		        builder.setMessage("請先在「語言及鍵盤」開啟星河輸入法才能選擇星河輸入法");
		        // Not cancelable, so the user must press OK, whose handling is passed to
		        // InputMethodPickerListener together with this preference.
		        builder.setCancelable(false);
		        builder.setPositiveButton("OK", new InputMethodPickerListener(this));
		    	builder.create().show();	    		
	    	} else {
	    		imm.showInputMethodPicker();
	    	}
	    	

	    }
}
