/*
 * On a click, wipes every entry of the default shared preferences while carrying a few integer
 * values across the wipe, deletes the preferences XML file from two possible data locations,
 * writes the saved values back and finishes the owner's activity. Values are read into locals
 * before clear() and restored through the same editor afterwards, which is what lets them survive
 * the reset.
 */
package com.dravatia.inputmethod.Pref;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dravatia.inputmethod.ActivationCodes;

import java.io.File;

final class ResetSettingsListener implements DialogInterface.OnClickListener {
	
    final ClearDataPreference owner;

    ResetSettingsListener(ClearDataPreference owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(owner.context);
	    
		// Store anything important
	    
	    int trial = sp.getInt("", 1);
	    int removeTrial = sp.getInt("removeTrial", 0);
	    int regV = sp.getInt("regVPeriod", -1);
	    int regK = sp.getInt("", 0);
	    int fresh = sp.getInt("freshInstall", 0);
	    int reged = sp.getInt("isReg", 1);
	    
	    SharedPreferences.Editor ed = sp.edit();
	    // After clear() and commit, the locals read above are the only copies left of those
	    // values.
	    ed.clear();
	    ed.commit();
	    
        File fileToDelete2 = 
        	new File("/dbdata/databases/com.dravatia.inputmethod/shared_prefs/"+
        			"com.dravatia.inputmethod_preferences.xml");
        
        // File.delete signals failure by returning false without logging; only a thrown exception
        // reaches ActivationCodes.appendLog.
        if (fileToDelete2.exists()) {
        	try {
        		fileToDelete2.delete();
        	} catch (Exception e) {
        		ActivationCodes.appendLog("Reset Setting: db error\n\n");
        	}
        }
        
        File fileToDelete = 
        	new File("/data/data/com.dravatia.inputmethod/shared_prefs/"+
        			"com.dravatia.inputmethod_preferences.xml");
        
        if (fileToDelete.exists()) {
        	try {
        		fileToDelete.delete();
        	} catch (Exception e) {
        		ActivationCodes.appendLog("Reset Setting: pref error\n\n");
        	}
        }
        
        // Written after the file deletions, so the next commit stores the preferences holding just
        // these restored values.
        ed.putInt("", trial);
        ed.putInt("regVPeriod", regV);
        ed.putInt("", regK);
        ed.putInt("freshInstall", fresh);
        ed.putInt("isReg", reged);
        
        // The owner's context is cast to Activity and finished after this commit, so it must be an
        // Activity or a ClassCastException is thrown.
        ed.commit();
	    ((Activity) owner.context).finish();
    }
    
}
