/*
 * Broadcast receiver that opens the system input method picker when two things hold: this input
 * method is among the enabled ones and the "askdefault" preference is true. It skips the picker
 * when the secure default-input-method setting already names this input method. It finds the input
 * method by scanning enabled input method IDs for the substring "Q9InputMethod".
 */
package com.dravatia.inputmethod.Pref;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class DefaultIMEChecker extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> list = imm.getEnabledInputMethodList();
    	// Defaults to false, so nothing is shown until the preference has been stored as true.
    	boolean askAgain = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("askdefault", false);
    	String id;
    	String enabled = null;
    	// If several IDs match, the last one wins; after the loop only null versus non-null
    	// matters.
    	for (int i=0; i<list.size(); i++){
        	id = list.get(i).getId();
    		if (id.contains("Q9InputMethod")) enabled=id;
        }
    	
	    boolean isEnabled = enabled != null;
	    if (isEnabled) {
	    	if (askAgain) {
	    	   // This call returns null when no default is set; the picker is shown then too.
	    	   String value = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.DEFAULT_INPUT_METHOD);
                if (value == null || !value.contains("com.dravatia.inputmethod/.Q9InputMethod")) {
                    imm.showInputMethodPicker();
                }
	    	}
	    }
	}
	
}
