/*
 * Dialog click listener that holds its RestoreDefaultsPreference owner; onClick is empty, so a
 * click through it changes no settings or state.
 */
package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;

final class BypassListener implements DialogInterface.OnClickListener {
	
    final RestoreDefaultsPreference owner;

    BypassListener(RestoreDefaultsPreference owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
