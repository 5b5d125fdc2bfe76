/*
 * Acts only when its key is q9_donwload_last, showing a non-cancelable confirmation whose OK goes
 * to UninstallAndUpdateListener and whose Cancel goes to OwnerDismissListener.
 */
package com.dravatia.inputmethod.Pref;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.dravatia.inputmethod.R;

public class DownloadLastPreference extends Preference {
	/**
	 * Field initializers run after the superclass constructor, so this picks up the key that
	 * constructor read from the XML attributes; it is read once and never refreshed.
	 */
	private String key = getKey();
	Context context;
	public DownloadLastPreference(Context context) {
		super(context);
		this.context = context;
	}

	public DownloadLastPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public DownloadLastPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	@Override
	 protected void onClick() {	
		if(key.equals("q9_donwload_last")){
			super.onClick();
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
			dlgAlert.setTitle("下載上一版本的九方");
			dlgAlert.setMessage("下載後請先移除這版本，才可安裝上一版本。\n按「確定」繼續。");
			dlgAlert.setCancelable(false);
			dlgAlert.setPositiveButton(R.string.alert_dialog_ok, new UninstallAndUpdateListener(this));
			dlgAlert.setNegativeButton(R.string.alert_dialog_cancel, new OwnerDismissListener(this));
			dlgAlert.create().show();
			notifyChanged();
		}
	}

}
