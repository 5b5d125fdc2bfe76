/*
 * On a click, zeroes the four candidate font and margin size integers, both the plain and the eng
 * pair, in the default shared preferences and commits.
 */
package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class ResetCandidateListener implements DialogInterface.OnClickListener {
	
    final RestoreDefaultsPreference owner;

    ResetCandidateListener(RestoreDefaultsPreference owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(owner.context);
    	SharedPreferences.Editor editor = sp.edit();
    	// ResetAllListener clears these same four keys, so renaming one means updating both
    	// classes.
    	editor.putInt("q9_candidatefontsize", 0);
        editor.putInt("q9_candidatemarginsize", 0);
        editor.putInt("q9_candidateengfontsize", 0);
        editor.putInt("q9_candidateengmarginsize", 0);
    	editor.commit();
    }
}
