/*
 * Dialog click listener kept alongside a RestoreDefaultsPreference owner; the onClick body is
 * empty, so this choice resets no preference values.
 */
package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;

final class HoldListener implements DialogInterface.OnClickListener {
	
    final RestoreDefaultsPreference owner;

    HoldListener(RestoreDefaultsPreference owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
