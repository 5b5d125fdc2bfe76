/*
 * On a dialog button click, starts two activities in turn from the owning DownloadLastPreference's
 * context. The first is the system uninstall prompt for this app's package, and the second opens
 * the update download page for viewing.
 */
package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UninstallAndUpdateListener implements DialogInterface.OnClickListener {

    final DownloadLastPreference owner;

    UninstallAndUpdateListener(DownloadLastPreference preference) {
        owner = preference;
    }

    /**
     * Uninstall this softkeyboard and download the new version.
     */
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // Uninstall this Input Method.
        Intent uninstall = new Intent(Intent.ACTION_DELETE);
        // The package URI must match the installed package name for the prompt to target this app.
        uninstall.setData(Uri.parse("package:com.dravatia.inputmethod"));
        owner.context.startActivity(uninstall);
        // Download the new version.
        Uri updatePage = Uri.parse("https://downloads.example/lastversion.html");
        Intent download = new Intent(Intent.ACTION_VIEW, updatePage);
        // startActivity does not wait for the uninstall prompt, so the page opens whether or not
        // the user confirms the uninstall.
        owner.context.startActivity(download);
    }
}
