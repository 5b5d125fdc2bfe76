/*
 * Dialog click listener for a ResetDynaDictPreference owner; onClick is empty, so choosing this
 * button keeps the stored dyna data as it is.
 */
package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
	
    final ResetDynaDictPreference owner;

    DismissListener(ResetDynaDictPreference owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
