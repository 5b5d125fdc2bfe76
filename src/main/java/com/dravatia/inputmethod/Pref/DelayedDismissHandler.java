/*
 * Handler that, on any message it receives, closes the TrialPreference owner's progress dialog and
 * then passes the owner's stored response to TrialPreference.showResult.
 */
package com.dravatia.inputmethod.Pref;

import android.os.Handler;
import android.os.Message;

final class DelayedDismissHandler extends Handler {
	
    final TrialPreference owner;

    DelayedDismissHandler(TrialPreference owner) {
        this.owner = owner;
    }
    
    @Override
    public final void handleMessage(Message msg) {
      // The progress dialog is dismissed first so the result is shown after it rather than behind
      // it.
      owner.progressDialog.dismiss();
      TrialPreference.showResult(owner, owner.response);
    }
};
