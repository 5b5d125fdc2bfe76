/*
 * Button listener for a CacheClearDialog whose click handler is empty, adding no action beyond the
 * dialog's own button handling.
 */
package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;

final class CloseClickListener implements DialogInterface.OnClickListener {
    
	final CacheClearDialog owner;
	
	CloseClickListener(CacheClearDialog dialog) {
		owner = dialog;
	}
	
	/**
	 * Do nothing.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
    }
}
