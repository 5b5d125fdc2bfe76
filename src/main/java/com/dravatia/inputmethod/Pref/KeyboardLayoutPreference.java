/*
 * List preference whose entries and preselected value are chosen at tap time from two stored
 * strings. The string under R.string.p1 picks the array pair: a first character of '1' selects the
 * alternate pair. The string under R.string.p5 supplies the value to preselect. After the user
 * confirms a choice, the input method's process is killed if its service is running.
 */
package com.dravatia.inputmethod.Pref;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.dravatia.inputmethod.Q9InputMethod;
import com.dravatia.inputmethod.R;

import java.util.List;

public class KeyboardLayoutPreference extends ListPreference {

	private Context context;
    public String simKey;
    public String valueKey;
	
	public KeyboardLayoutPreference(Context context) {
		super(context);
		this.context = context;
		simKey = this.context.getString(R.string.p1);
		valueKey = this.context.getString(R.string.p5);
	}
	
	public KeyboardLayoutPreference(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		simKey = this.context.getString(R.string.p1);
		valueKey = this.context.getString(R.string.p5);
	}
	
	    protected void onClick() {
	    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	    	// Only the first character is tested, so "1" and "10" both select the alternate
	    	// arrays.
	    	boolean isSim  = (sp.getString(simKey , "0").charAt(0) == '1');
	    	String storedValue = sp.getString(valueKey, "0");
	    	
	    	
	    	if (isSim){
	    		
	    		setEntries(R.array.q9_setting_im_str_sim);
	    		setEntryValues(R.array.q9_setting_im_value_sim);
	    		
	    		setValue(storedValue + "0");
	    		
	    		// Whatever was set just above, this decides the final preselection: a stored value
	    		// beginning with '3' becomes "0", and any other is kept.
	    		if (storedValue.charAt(0)=='3'){
	    			setValue("0");
	    		} else {
	    			setValue(storedValue);
	    		}
	    		
	    	} else {
	    		
	    		setEntries(R.array.q9_setting_im_str);
	    		setEntryValues(R.array.q9_setting_im_value);
	    		
	    		// In the standard list, a stored "5" is preselected as "1"; other values are kept.
	    		if (storedValue.equalsIgnoreCase("5")){
	    			setValue("1");
	    		} else {
	    			setValue(storedValue);
	    		}
	    		
	    	}
 	
	    	// Entries and value must be in place before super.onClick opens the list dialog that
	    	// reads them.
	    	super.onClick();

	    }

	    // Once a choice is saved; a cancelled list leaves the input method running.
	    @Override
	    protected void onDialogClosed(boolean positiveResult) {
	    	super.onDialogClosed(positiveResult);
	    	if (!positiveResult) return;
            // Kill the input method's process if its service is running
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service; the match is by the class name of
            // the input method service.
            List<ActivityManager.RunningServiceInfo> procInfos = am.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo procInfo : procInfos)
            if (Q9InputMethod.class.getName().equals(procInfo.service.getClassName())) {
                am.killBackgroundProcesses(Q9InputMethod.class.getPackage().getName());
            }
	    }
	    
    
    
    
}
