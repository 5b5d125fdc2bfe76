package com.dravatia.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A plain colour dialog: three bars for red, green and blue, seeded with the given colour. OK
 * reports the chosen opaque colour to the persist listener; Cancel reports nothing.
 */
public class ColorPickerDialog {
	private final Context context;
	private final String title;
	private final SeekBar[] bars = new SeekBar[3];
	private OnColorChangedListener persistListener;

	public ColorPickerDialog(Context context, String title, int color) {
		this.context = context;
		this.title = title;
		// Bar 0 is red (bits 16-23), bar 1 green (8-15), bar 2 blue (0-7).
		for (int i = 0; i < 3; i++) {
			bars[i] = new SeekBar(context);
			bars[i].setMax(255);
			// A colour 0x336699 sets the bars to 0x33, 0x66 and 0x99; its alpha byte is dropped
			// and never comes back.
			bars[i].setProgress((color >> (16 - 8 * i)) & 0xFF);
		}
	}

	public void setColorChangeListener(ColorPickerCallback callback) {
		// Nothing of the callback is called.
	}

	public void setColorPersistListener(OnColorChangedListener listener) {
		persistListener = listener;
	}

	public void show() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (SeekBar bar : bars) {
			layout.addView(bar);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setView(layout);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// setColorPersistListener must have been called before OK. Bars at 255, 128 and 0
				// report 0xFFFF8000, with full alpha.
				persistListener.onColorChanged(0xFF000000 | bars[0].getProgress() << 16
						| bars[1].getProgress() << 8 | bars[2].getProgress());
			}
		});
		// Cancel has no listener, so the persist listener hears nothing.
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.create().show();
	}
}
