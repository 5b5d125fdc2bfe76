/*
 * Dialog click listener holding a RestoreDefaultsPreference owner; onClick is empty, so skipping
 * through it writes no preference values.
 */
package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;

final class SkipListener implements DialogInterface.OnClickListener {
	
    final RestoreDefaultsPreference owner;

    SkipListener(RestoreDefaultsPreference owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
