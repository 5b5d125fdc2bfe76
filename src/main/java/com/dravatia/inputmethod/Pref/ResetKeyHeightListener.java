/*
 * On a click, sets both key height integers, the _l and _p keys, to 0 in the default shared
 * preferences; ResetKeySizeListener and ResetAllListener clear these same two keys too.
 */
package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class ResetKeyHeightListener implements DialogInterface.OnClickListener {
	
    final RestoreDefaultsPreference owner;

    ResetKeyHeightListener(RestoreDefaultsPreference owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(owner.context);
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putInt("q9_keyheight_l_137", 0);
        editor.putInt("q9_keyheight_p_137", 0);
    	editor.commit();
    }
}
