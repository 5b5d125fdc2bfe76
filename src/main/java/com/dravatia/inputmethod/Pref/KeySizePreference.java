/*
 * Dialog preference for editing one integer size, stored under the preference's own key. The
 * constructor picks a default from a dimension resource matched by key. showDialog loads the
 * stored value, or that default, into the text field and wires the plus and minus buttons. The
 * buttons step the number by one, and the positive dialog button parses the text and commits it.
 * The field size carries the current number between these steps.
 */
package com.dravatia.inputmethod.Pref;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dravatia.inputmethod.R;

public class KeySizePreference extends DialogPreference implements View.OnClickListener {

	private EditText sizeEditor;
	private int size = -1;
	private Context context;
	/**
	 * Field initialisers run after the superclass constructor, so this already holds the key read
	 * from the XML attributes.
	 */
	private String prefKey = this.getKey();

	public KeySizePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setDialogLayoutResource(R.layout.keysizepref_layout);
		// Keys not matched below keep 0 as the default; the keys are distinct, so at most one
		// branch applies.
		size = 0;

		if (prefKey.equals("q9_keysize_137")) {
			size = this.context.getResources().getDimensionPixelSize(
					R.dimen.text_font_height_137);
		}
		;

		if (prefKey.equals("q9_engkeysize_137")) {
			size = this.context.getResources().getDimensionPixelSize(
					R.dimen.key_eng_size_137);
		}

		if (prefKey.equals("q9_minikeysize_137")) {
			size = this.context.getResources().getDimensionPixelSize(
					R.dimen.mini_key_text_size_137);
		}

		if (prefKey.equals("q9_keyheight_p_137")) {
			size = this.context.getResources().getDimensionPixelSize(
					R.dimen.key_height_p_137);
		}

		if (prefKey.equals("q9_keyheight_l_137")) {
			size = this.context.getResources().getDimensionPixelSize(
					R.dimen.key_height_l_137);
		}

		// The two candidate font keys, with and without "eng", share one dimension, and the two
		// margin keys share another.
		if (prefKey.equals("q9_candidatefontsize")) {
			size = this.context.getResources().getDimensionPixelSize(
					R.dimen.candidate_font_adj);
		}

		if (prefKey.equals("q9_candidatemarginsize")) {
			size = this.context.getResources().getDimensionPixelSize(
					R.dimen.candidate_margin_adj);
		}

		if (prefKey.equals("q9_candidateengfontsize")) {
			size = this.context.getResources().getDimensionPixelSize(
					R.dimen.candidate_font_adj);
		}

		if (prefKey.equals("q9_candidateengmarginsize")) {
			size = this.context.getResources().getDimensionPixelSize(
					R.dimen.candidate_margin_adj);
		}

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == Dialog.BUTTON_POSITIVE) {
			try {
				// An empty field saves 0; text that is not an integer, such as "12a", returns
				// without saving anything.
				if (this.sizeEditor.getText().toString().equals("")) {
					size = 0;
				} else {
					size = Integer.parseInt(this.sizeEditor.getText()
							.toString());
				}

			} catch (Exception e) {
				return;
			}

			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			// Saved under prefKey; showDialog reads it back through getKey(), the same key.
			editor.putInt(prefKey, size);
			editor.commit();

			if (prefKey.equals("q9_keyheight_p")
					|| prefKey.equals("q9_keyheight_l")) {

				int portraitHeight = sp
						.getInt(
								"q9_keyheight_p_137",
								this.context
										.getResources()
										.getDimensionPixelSize(
												R.dimen.key_height_p));
				int landscapeHeight = sp
						.getInt(
								"q9_keyheight_l_137",
								this.context
										.getResources()
										.getDimensionPixelSize(
												R.dimen.key_height_l));

			}
			editor.commit();
		}

	}

	@Override
	public void onClick(View v) {
		// Plus and minus step the field by one, so "5" becomes "6" with button1. An empty field
		// becomes 1 or -1, as if it held 0.
		switch (v.getId()) {
		case R.id.button1:
			if (this.sizeEditor.getText().toString().equals("")) {
				size = 1;
			} else {
				// Text that is not a whole number, such as a lone "-", leaves the field as it is.
				try {
					size = Integer.parseInt(this.sizeEditor.getText().toString()) + 1;
				} catch (NumberFormatException e) {
					return;
				}
			}

			this.sizeEditor.setText(size + "");

			break;
		case R.id.button2:
			if (this.sizeEditor.getText().toString().equals("")) {
				size = -1;
			} else {
				try {
					size = Integer.parseInt(this.sizeEditor.getText().toString()) - 1;
				} catch (NumberFormatException e) {
					return;
				}
			}
			this.sizeEditor.setText(size + "");
			break;
		}

	}

	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);
		Dialog dialog = getDialog();

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);

		Button plus = (Button) dialog.findViewById(R.id.button1);
		Button minus = (Button) dialog.findViewById(R.id.button2);
		sizeEditor = (EditText) dialog.findViewById(R.id.editText1);
		// A stored value wins; otherwise the current size is shown, which on first show is the
		// constructor's dimension default.
		size = sp.getInt(this.getKey(), size);
		sizeEditor.setText(size + "");

		// Listeners are attached after super.showDialog, because the dialog and its buttons exist
		// only once it is shown.
		plus.setOnClickListener(this);
		minus.setOnClickListener(this);
	}

}
