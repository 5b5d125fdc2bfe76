/*
 * Dialog click listener for a RestoreDefaultsPreference owner whose onClick does nothing, so this
 * choice keeps every current setting unchanged.
 */
package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;

final class StayListener implements DialogInterface.OnClickListener {
	
    final RestoreDefaultsPreference owner;

    StayListener(RestoreDefaultsPreference owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
