package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;

final class NoopListener implements DialogInterface.OnClickListener {
	
    final RestoreDefaultsPreference owner;

    NoopListener(RestoreDefaultsPreference owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
