/*
 * Preference that, on tap, asks for confirmation in a non-cancelable dialog. OK goes to
 * ClearCacheListener and Cancel to NoOpDialogClickListener, each given this preference.
 */
package com.dravatia.inputmethod.Pref;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.dravatia.inputmethod.R;

public class ResetDictPreference extends Preference {

	Context context;
	String resetDictKey = "q9_isresetdict";

	public ResetDictPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		
	}

	public ResetDictPreference(Context context) {
		super(context);
		this.context = context;
	}
	
	public ResetDictPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}
	
    
    protected void onClick() {
    	// super.onClick runs first; show() does not block, so notifyChanged runs right away,
    	// before the user answers.
    	super.onClick();
    	
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.reset_dict);
		builder.setMessage(R.string.reset_dict_desc);
        builder.setCancelable(false);
		builder.setPositiveButton(R.string.alert_dialog_ok, new ClearCacheListener(this));
		builder.setNegativeButton(R.string.alert_dialog_cancel, new NoOpDialogClickListener(this));
		builder.create().show();
        notifyChanged();
    }

    
    
}
