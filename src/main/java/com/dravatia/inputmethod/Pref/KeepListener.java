/*
 * Dialog click listener linked to a RestoreDefaultsPreference owner; onClick does nothing, so the
 * current settings are kept exactly as stored.
 */
package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;

final class KeepListener implements DialogInterface.OnClickListener {
	
    final RestoreDefaultsPreference owner;

    KeepListener(RestoreDefaultsPreference owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
