/*
 * Neutral button listener for a CacheClearDialog whose click handler is empty, so pressing it adds
 * no action of its own.
 */
package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;

final class NeutralClickListener implements DialogInterface.OnClickListener {
	
    final CacheClearDialog owner;
    
    NeutralClickListener(CacheClearDialog dialog) {
    	owner = dialog;
    }
    
    /**
     * Do nothing for neutral button.
     */
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
    }
    
}
