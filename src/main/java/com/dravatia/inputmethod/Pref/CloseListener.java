/*
 * Dialog click listener holding a RestoreDefaultsPreference owner whose onClick does nothing, so
 * the button it serves resets no setting at all.
 */
package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;

final class CloseListener implements DialogInterface.OnClickListener {
	
    final RestoreDefaultsPreference owner;

    CloseListener(RestoreDefaultsPreference owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
