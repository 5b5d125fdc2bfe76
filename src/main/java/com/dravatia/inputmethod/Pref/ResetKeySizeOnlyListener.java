/*
 * On a click, zeroes only the three key size integers (plain, eng and mini) in the default shared
 * preferences, leaving the key height entries untouched, and commits.
 */
package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class ResetKeySizeOnlyListener implements DialogInterface.OnClickListener {
	
    final RestoreDefaultsPreference owner;

    ResetKeySizeOnlyListener(RestoreDefaultsPreference owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(owner.context);
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putInt("q9_keysize_137", 0);
    	editor.putInt("q9_engkeysize_137", 0);
    	editor.putInt("q9_minikeysize_137", 0);
    	editor.commit();
    }
}
