/*
 * On a click, zeroes the three adjust integers whose keys end in _l (engvadjust, minivadjust,
 * minihadjust) in the default shared preferences; the _p counterparts are left to
 * ResetAdjustPListener.
 */
package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class ResetVAdjustListener implements DialogInterface.OnClickListener {
	
    final RestoreDefaultsPreference owner;

    ResetVAdjustListener(RestoreDefaultsPreference owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(owner.context);
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putInt("q9_engvadjust_l", 0);
        editor.putInt("q9_minivadjust_l", 0);
        editor.putInt("q9_minihadjust_l", 0);
    	editor.commit();
    }
}
