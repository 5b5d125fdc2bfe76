/*
 * Preference that, on tap, shows a non-cancelable reset confirmation dialog. OK is handled by
 * DynaResetListener and Cancel by DismissListener, each given this preference.
 */
package com.dravatia.inputmethod.Pref;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.dravatia.inputmethod.R;

public class ResetDynaDictPreference extends Preference {

	Context context;
	public String resetDynaKey = "q9_isresetdyna";
	
	public ResetDynaDictPreference(Context context) {
		super(context);
		this.context=context;
	}
	
	public ResetDynaDictPreference(Context context, AttributeSet attr) {
		super(context, attr);
		this.context=context;
	}
	
    public ResetDynaDictPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
	}
    
    protected void onClick() {
    	super.onClick();
    	
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.reset_dyna);
		builder.setMessage(R.string.reset_dynadict_desc);
        builder.setCancelable(false);
		builder.setPositiveButton(R.string.alert_dialog_ok, new DynaResetListener(this));
		builder.setNegativeButton(R.string.alert_dialog_cancel, new DismissListener(this));
		// show() returns at once, so notifyChanged runs while the dialog is still open; any reset
		// work is left to the OK listener.
		builder.create().show();
        notifyChanged();
    }
	
	
}
