/*
 * A settings-screen preference that, when tapped, shows a confirmation dialog whose two buttons
 * pass control to a reset listener or a cancel listener, each given this preference.
 */
package com.dravatia.inputmethod.Pref;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.dravatia.inputmethod.R;

public class ClearDataPreference extends Preference {
    /**
     * Kept from either constructor because onClick needs a Context to build the dialog.
     */
    Context context;
    public ClearDataPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public ClearDataPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    // Asks for confirmation before all settings are reset to their defaults.
    @Override
    protected void onClick() {
        super.onClick();

        AlertDialog.Builder ad = new AlertDialog.Builder(context);

        ad.setTitle("清除設定資料");
        ad.setMessage("所有有關九方設定，包括外觀設定，關聯字皆回復預設設定，且不能回復。\n按「確定」繼續。\n＊注冊資料將會保留");

        // Back presses and outside touches do not dismiss the dialog, so the user must choose a
        // button.
        ad.setCancelable(false);
        ad.setPositiveButton(R.string.alert_dialog_ok, new ResetSettingsListener(this));
        ad.setNegativeButton(R.string.alert_dialog_cancel, new CancelListener(this));

        ad.create().show();
        notifyChanged();
    }
}
