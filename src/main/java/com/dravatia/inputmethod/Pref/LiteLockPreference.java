/*
 * List preference that opens its list as usual unless the first character of R.string.Len is '1'.
 * In that case a tap shows a non-cancelable message from R.string.option_str_lite with only an OK
 * button.
 */
package com.dravatia.inputmethod.Pref;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.dravatia.inputmethod.R;

public class LiteLockPreference extends ListPreference {

	private Context context;
	private boolean isLite;
	
	public LiteLockPreference(Context context) {
		super(context);
		this.context = context;
		// Read once at construction, so each instance checks the resource once rather than on
		// every tap.
		isLite =  (context.getResources().getString(R.string.Len).charAt(0)=='1');
	}
	
	public LiteLockPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		isLite =  (context.getResources().getString(R.string.Len).charAt(0)=='1');
	}
	
    protected void onClick() {
    	if (isLite){
    		AlertDialog.Builder builder = new AlertDialog.Builder(context);
    		builder.setMessage(context.getString(R.string.option_str_lite));
            builder.setCancelable(false);
    		builder.setPositiveButton(R.string.alert_dialog_ok, new NoOpDialogListener(this));
    		builder.create().show();
    	} else {
    		super.onClick();
    	}

    }
}
