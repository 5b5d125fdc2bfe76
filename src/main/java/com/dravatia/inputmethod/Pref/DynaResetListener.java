/*
 * On a dialog click, sets the owner's reset flag, blanks the stored "dyna" string in the default
 * shared preferences, then removes dyna.bin under /sdcard/q9 if that file exists.
 */
package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;

final class DynaResetListener implements DialogInterface.OnClickListener {
	
    final ResetDynaDictPreference owner;

    DynaResetListener(ResetDynaDictPreference owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(owner.context);
        SharedPreferences.Editor editor = sp.edit();
        // The flag and the emptied "dyna" string go in one commit, so both are stored before the
        // file is touched.
        editor.putBoolean(owner.resetDynaKey, true);
        editor.putString("dyna", "");
        editor.commit();
        
        // Logs the flag just written; the default of true means this prints true even if the key
        // were missing.
        Log.v("", ""+sp.getBoolean(owner.resetDynaKey, true));
    	
        File file = new File("/sdcard/q9/"+"dyna"+".bin");
        
        // File.delete reports failure by returning false, so the catch covers only thrown runtime
        // errors, and the return in it simply ends the method.
        if (file.exists()) {
        	try {
        		file.delete();
        	} catch (Exception e) {
        		return;
        	}
        }
    }
}
