/*
 * Dialog click listener for a TrialPreference owner whose onClick is empty, so pressing its button
 * triggers no check or state change.
 */
package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;

final class IgnoreListener implements DialogInterface.OnClickListener {
	
    final TrialPreference owner;

    IgnoreListener(TrialPreference owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
