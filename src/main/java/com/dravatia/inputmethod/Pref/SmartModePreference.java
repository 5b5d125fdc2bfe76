/*
 * List preference that swaps its entries and preselected value at tap time. When the string under
 * the R.string.p1 key starts with '1', it uses the alternate array pair; otherwise it uses the
 * standard pair. It preselects the value stored under the R.string.p6 key.
 */
package com.dravatia.inputmethod.Pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.dravatia.inputmethod.R;

public class SmartModePreference extends ListPreference {

	private Context context;
	public String simKey;
	public String valueKey;
	
	public SmartModePreference(Context context) {
		super(context);
		this.context = context;
		simKey = this.context.getString(R.string.p1);
		valueKey = this.context.getString(R.string.p6);
	}
	
	public SmartModePreference(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		simKey = this.context.getString(R.string.p1);
		valueKey = this.context.getString(R.string.p6);
	}
	
	    protected void onClick() {
	    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	    	// Only the first character counts, and a missing key reads as "0", which selects the
	    	// standard arrays.
	    	boolean isSim  = (sp.getString(simKey , "0").charAt(0) == '1');
	    	String storedValue = sp.getString(valueKey, "0");
	    	
	    	
	    	if (isSim){
	    		
	    		setEntries(R.array.q9_setting_sm_str_sim);
	    		setEntryValues(R.array.q9_setting_sm_value_sim);
	    		
	    		// In the alternate list, a stored value beginning with '1' is preselected as "0";
	    		// stored "1" shows "0", while stored "2" shows "2".
	    		if (storedValue.charAt(0)=='1'){
	    			setValue("0");
	    		} else {
	    			setValue(storedValue);
	    		}
	    		
	    	} else {
	    		
	    		setEntries(R.array.q9_setting_sm_str);
	    		setEntryValues(R.array.q9_setting_sm_value);
	    		
	    		setValue(storedValue);	    		
	    	}
 	
	    	// super.onClick opens the list dialog only after the entries and value are set.
	    	super.onClick();

	    }
	    
    
    
    
}
