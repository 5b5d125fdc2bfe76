/*
 * Dialog click listener bound to a ClearDataPreference owner; its onClick body is empty, so
 * clicking it leaves all preferences and files unchanged.
 */
package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {
	
    final ClearDataPreference owner;

    CancelListener(ClearDataPreference owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
