package com.dravatia.inputmethod.Pref;

import android.os.Handler;
import android.os.Message;

/**
 * Handler posted to when the download finishes; it runs on the thread whose looper it was made
 * with.
 */
final class DismissHandler extends Handler {

    final CacheClearDialog owner;
    
    DismissHandler(CacheClearDialog watcher) {
    	owner = watcher;
    }
    
    /**
     * The dialog is dismissed before the reload, so it is already closed if the retry fails.
     */
    @Override
    public final void handleMessage(Message message) {
    	// Close the dialog on downloading finished.
    	owner.dialog.dismiss();
    	// Retry the loading of the dictionary or language model.    	
    	owner.loadDict(owner.pendingFile);
    }
}
