/*
 * Confirms resets of appearance settings. Each of eight recognised keys shows its own
 * non-cancelable dialog with a fixed warning, passes this preference to one key-specific listener
 * for OK and another for Cancel, and then calls notifyChanged. A key that matches none of the
 * branches makes the click do nothing.
 */
package com.dravatia.inputmethod.Pref;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.dravatia.inputmethod.R;

public class RestoreDefaultsPreference extends Preference {
	Context context;
	/**
	 * Initialized after the superclass constructor has applied the XML attributes, so it holds the
	 * key from the layout. With the single-argument constructor no key is set and this is null.
	 */
	String key = getKey();
	
	public RestoreDefaultsPreference(Context context) {
		super(context);
		this.context = context;
	}

	public RestoreDefaultsPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public RestoreDefaultsPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	@Override
	 protected void onClick() {			
		// Only one branch runs per click. Each key has its own pair of listener classes, so
		// renaming a key string here also means checking the listeners wired to it.
		if(key.equals("q9_restore_keysizefontsize")) {
			super.onClick();
			AlertDialog.Builder dlgAlert;
			dlgAlert = new AlertDialog.Builder(context);
			dlgAlert.setTitle("重置字體大小及按鍵大小設定");
			dlgAlert.setMessage("字體大小及按鍵大小設定將回復預設設定，且不能回復。\n按「確定」繼續。");
			// Back presses and outside taps cannot dismiss it, so the dialog ends only through OK
			// or Cancel.
			dlgAlert.setCancelable(false);
			dlgAlert.setPositiveButton(R.string.alert_dialog_ok,
			        new ResetKeySizeListener(this));
			dlgAlert.setNegativeButton(R.string.alert_dialog_cancel,
			        new HoldListener(this));
			dlgAlert.create().show();
			
			// show() does not wait for the user, so notifyChanged runs as soon as the dialog
			// appears, before either button is pressed.
			notifyChanged();
		}
		else if(key.equals("q9_restore_keysize")){
			super.onClick();
			AlertDialog.Builder dlgAlert;
			dlgAlert = new AlertDialog.Builder(context);
			dlgAlert.setTitle("重置按鍵大小設定");
			dlgAlert.setMessage("按鍵大小設定將回復預設設定，且不能回復。\n按「確定」繼續。");
			dlgAlert.setCancelable(false);
			dlgAlert.setPositiveButton(R.string.alert_dialog_ok,
			        new ResetKeyHeightListener(this));
			dlgAlert.setNegativeButton(R.string.alert_dialog_cancel,
			        new BypassListener(this));
			dlgAlert.create().show();
	
			notifyChanged();
		}
		else if(key.equals("q9_restore_fontsize")){
			super.onClick();
			AlertDialog.Builder dlgAlert;
			dlgAlert = new AlertDialog.Builder(context);
			dlgAlert.setTitle("重置字體大小設定");
			dlgAlert.setMessage("字體大小設定將回復預設設定，且不能回復。\n按「確定」繼續。");
			dlgAlert.setCancelable(false);
			dlgAlert.setPositiveButton(R.string.alert_dialog_ok,
			        new ResetKeySizeOnlyListener(this));
			dlgAlert.setNegativeButton(R.string.alert_dialog_cancel,
			        new PassListener(this));
			dlgAlert.create().show();
	
			notifyChanged();
		
	}
		else if(key.equals("q9_restore_sizemargins")){			
			super.onClick();
			AlertDialog.Builder dlgAlert;
			dlgAlert = new AlertDialog.Builder(context);
			dlgAlert.setTitle("重置所有外觀設定");
			dlgAlert.setMessage("所有外觀設定將回復預設設定，且不能回復。\n按「確定」繼續。");
			dlgAlert.setCancelable(false);
			dlgAlert.setPositiveButton(R.string.alert_dialog_ok,
			        new ResetAllListener(this));
			dlgAlert.setNegativeButton(R.string.alert_dialog_cancel,
			        new StayListener(this));
			dlgAlert.create().show();
			
			notifyChanged();
		}
	else if(key.equals("q9_restore_pmargins")){			
		super.onClick();
		AlertDialog.Builder dlgAlert;
		dlgAlert = new AlertDialog.Builder(context);
		dlgAlert.setTitle("重置縱向英文/符號文字調整");
		dlgAlert.setMessage("所有縱向英文/符號文字調整設定將回復預設設定，\n且不能回復。\n按「確定」繼續。");
		dlgAlert.setCancelable(false);
		dlgAlert.setPositiveButton(R.string.alert_dialog_ok,
		        new ResetAdjustPListener(this));
		dlgAlert.setNegativeButton(R.string.alert_dialog_cancel,
		        new SkipListener(this));
		dlgAlert.create().show();
		
		notifyChanged();
	}

else if(key.equals("q9_restore_lmargins")){			
	super.onClick();
	AlertDialog.Builder dlgAlert;
	dlgAlert = new AlertDialog.Builder(context);
	dlgAlert.setTitle("重置橫向英文/符號文字調整");
	dlgAlert.setMessage("所有橫向英文/符號文字調整設定將回復預設設定，\n且不能回復。\n按「確定」繼續。");
	dlgAlert.setCancelable(false);
	dlgAlert.setPositiveButton(R.string.alert_dialog_ok,
	        new ResetVAdjustListener(this));
	dlgAlert.setNegativeButton(R.string.alert_dialog_cancel,
	        new CloseListener(this));
	dlgAlert.create().show();
	
	notifyChanged();
}
else if(key.equals("q9_restore_candidates")){			
	super.onClick();
	AlertDialog.Builder dlgAlert;
	dlgAlert = new AlertDialog.Builder(context);
	dlgAlert.setTitle("重置選字列調整");
	dlgAlert.setMessage("所有選字列調整設定將回復預設設定，\n且不能回復。\n按「確定」繼續。");
	dlgAlert.setCancelable(false);
	dlgAlert.setPositiveButton(R.string.alert_dialog_ok,
	        new ResetCandidateListener(this));
	dlgAlert.setNegativeButton(R.string.alert_dialog_cancel,
	        new NoopListener(this));
	dlgAlert.create().show();
	
	notifyChanged();
			}
else if(key.equals("q9_rest_text_color")){
	super.onClick();
	AlertDialog.Builder dlgAlert;
	dlgAlert = new AlertDialog.Builder(context);
	// Unlike the other branches, the title comes from the preference's own title, not from a
	// literal.
	dlgAlert.setTitle(getTitle());
	dlgAlert.setMessage("所有字體顏色設定將回復預設設定，\n且不能回復。\n按「確定」繼續。");
	dlgAlert.setCancelable(false);
	dlgAlert.setPositiveButton(R.string.alert_dialog_ok,
	        new ResetTextColorListener(this));
	dlgAlert.setNegativeButton(R.string.alert_dialog_cancel,
	        new KeepListener(this));
	dlgAlert.create().show();
	
	notifyChanged();
	
}
}
}
