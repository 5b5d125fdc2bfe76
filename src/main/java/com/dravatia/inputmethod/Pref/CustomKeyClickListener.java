/*
 * Handles a tap on one of the keymap digit buttons. It puts the owning KeymapPreference into
 * custom mode if needed, records the tapped digit in the owner's currentDigit, and opens an alert
 * whose key events go to a KeymapKeyListener built from this listener and the button.
 */
package com.dravatia.inputmethod.Pref;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.dravatia.inputmethod.R;

final class CustomKeyClickListener implements View.OnClickListener {

	final KeymapPreference owner;
	private final Button button;
	private final Dialog dialog;

	CustomKeyClickListener(KeymapPreference owner, Button button, Dialog dialog) {
		this.owner = owner;
		this.button = button;
		this.dialog = dialog;
	}

	public final void onClick(View v) {
		// Switches the owner to custom mode before the digit is recorded, by checking R.id.custom
		// and calling the owner's onCheckedChanged directly with the same group and id.
		if (!owner.customMode) {
			owner.modeGroup.check(R.id.custom);
			owner.onCheckedChanged(owner.modeGroup, R.id.custom);
		}

		// B01 to B09 map to "1" to "9", B10 to "0" and B11 to "C"; any other id leaves
		// currentDigit at its previous value.
		switch (button.getId()) {
		case R.id.B01:
			owner.currentDigit = "1";
			break;
		case R.id.B02:
			owner.currentDigit = "2";
			break;
		case R.id.B03:
			owner.currentDigit = "3";
			break;
		case R.id.B04:
			owner.currentDigit = "4";
			break;
		case R.id.B05:
			owner.currentDigit = "5";
			break;
		case R.id.B06:
			owner.currentDigit = "6";
			break;
		case R.id.B07:
			owner.currentDigit = "7";
			break;
		case R.id.B08:
			owner.currentDigit = "8";
			break;
		case R.id.B09:
			owner.currentDigit = "9";
			break;
		case R.id.B10:
			owner.currentDigit = "0";
			break;
		case R.id.B11:
			owner.currentDigit = "C";
			break;
		}

		String keymaptext1 = owner.context.getResources().getString(
				R.string.keymaptext1);
		String keymaptext2 = owner.context.getResources().getString(
				R.string.keymaptext2);

		// Built on the hosting dialog's context; the message is keymaptext1, then the digit, then
		// keymaptext2.
		AlertDialog.Builder alert = new AlertDialog.Builder(dialog.getContext());
		
		alert.setMessage(keymaptext1 + owner.currentDigit + keymaptext2);
		alert.setOnKeyListener(new KeymapKeyListener(this, button));
		alert.create().show();
	}
}
