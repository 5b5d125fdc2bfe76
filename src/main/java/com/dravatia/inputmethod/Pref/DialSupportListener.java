/*
 * On a dialog button click, opens the phone dialer with a fixed support number filled in, started
 * through the owning SupportPreference's context.
 */
package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class DialSupportListener implements DialogInterface.OnClickListener {
    
	final SupportPreference owner;
	
	DialSupportListener(SupportPreference preference) {
		owner = preference;
	}
	
    /**
     * Invoke the Phone dial.
     */
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
        // Call support through the phone dialer.
        String uri = "tel:" + "+852-5550-0100".trim();
        Intent phonedial = new Intent(Intent.ACTION_DIAL);
        phonedial.setData(Uri.parse(uri));
        // ACTION_DIAL only fills in the dialer, and the user still places the call.
        owner.context.startActivity(phonedial);
	}
}
