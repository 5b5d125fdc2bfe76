/*
 * On a click, sets the three adjust integers whose keys end in _p (engvadjust, minivadjust,
 * minihadjust) to 0 in the default shared preferences and commits them together.
 */
package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class ResetAdjustPListener implements DialogInterface.OnClickListener {
	
    final RestoreDefaultsPreference owner;

    ResetAdjustPListener(RestoreDefaultsPreference owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(owner.context);
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putInt("q9_engvadjust_p", 0);
        editor.putInt("q9_minivadjust_p", 0);
        editor.putInt("q9_minihadjust_p", 0);
    	// commit writes synchronously, so the zeros are stored before onClick returns.
    	editor.commit();
    }
}
