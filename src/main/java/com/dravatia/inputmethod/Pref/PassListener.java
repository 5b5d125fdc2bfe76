package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;

final class PassListener implements DialogInterface.OnClickListener {
	
    final RestoreDefaultsPreference owner;

    PassListener(RestoreDefaultsPreference owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
