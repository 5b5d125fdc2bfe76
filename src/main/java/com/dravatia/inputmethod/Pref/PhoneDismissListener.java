/*
 * Button listener for a SupportPreference dialog whose click handler is empty, so the button adds
 * no action of its own.
 */
package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;

final class PhoneDismissListener implements DialogInterface.OnClickListener {
    
	final SupportPreference owner;
	
	PhoneDismissListener(SupportPreference preference) {
		owner = preference;
	}
	
    /**
     * Do nothing.
     */
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
	}
}
