/*
 * On a click, writes default values for the theme, key size, key height, adjust and candidate font
 * and margin settings into the default shared preferences, then commits them all at once.
 */
package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class ResetAllListener implements DialogInterface.OnClickListener {
	
    final RestoreDefaultsPreference owner;

    ResetAllListener(RestoreDefaultsPreference owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(owner.context);
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putString("", "0");
    	// Selection-type settings are stored as the string "0", while sizes and adjustments are
    	// ints set to 0.
    	editor.putString("q9_theme_select", "0");
    	editor.putString("", "0");
        // These keys match the union of ResetKeySizeListener, ResetAdjustPListener,
        // ResetVAdjustListener and ResetCandidateListener, so a key added to one of those should
        // also be added here to keep the full reset complete.
        editor.putInt("q9_keysize_137", 0);
    	editor.putInt("q9_engkeysize_137", 0);
    	editor.putInt("q9_minikeysize_137", 0); 
    	
    	editor.putInt("q9_keyheight_l_137", 0);
    	editor.putInt("q9_keyheight_p_137", 0);

    	editor.putInt("q9_engvadjust_p", 0);
    	editor.putInt("q9_minivadjust_p", 0);
    	editor.putInt("q9_minihadjust_p", 0);
    	
    	editor.putInt("q9_engvadjust_l", 0);
    	editor.putInt("q9_minivadjust_l", 0);
    	editor.putInt("q9_minihadjust_l", 0);
    	editor.putInt("q9_candidatefontsize", 0);
    	editor.putInt("q9_candidatemarginsize", 0);
    	editor.putInt("q9_candidateengfontsize", 0);
    	editor.putInt("q9_candidateengmarginsize", 0);
	 	// One commit applies every value together, so readers never see a half-reset set.
	 	editor.commit();
    }
}
