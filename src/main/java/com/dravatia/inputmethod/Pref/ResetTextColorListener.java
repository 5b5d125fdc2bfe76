/*
 * On a click, sets the prepare, typing and selected text color integers to -1 and stores true
 * under the owner's key in the default shared preferences.
 */
package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class ResetTextColorListener implements DialogInterface.OnClickListener {
	
    final RestoreDefaultsPreference owner;

    ResetTextColorListener(RestoreDefaultsPreference owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(owner.context);
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putInt("q9_prepare_text_color", -1);
    	editor.putInt("q9_typing_text_color", -1);
	 	editor.putInt("q9_selected_text_color", -1);
	 	// The owner's key flag goes into the same commit as the colors, so both are stored
	 	// together.
	 	editor.putBoolean(owner.key, true);
	 	editor.commit();
    }
}
