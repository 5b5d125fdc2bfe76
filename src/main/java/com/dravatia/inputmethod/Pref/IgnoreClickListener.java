/*
 * Button listener for a CacheClearDialog whose click handler is empty, so this button adds no
 * action of its own.
 */
package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;

final class IgnoreClickListener implements DialogInterface.OnClickListener {
     
	final CacheClearDialog owner;
	
	IgnoreClickListener(CacheClearDialog dialog) {
		owner = dialog;
	}
	
    /**
     * Do nothing.
     */
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
    }
    
}
