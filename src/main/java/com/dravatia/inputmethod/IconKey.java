package com.dravatia.inputmethod;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;

/**
 * Key that also reads an icon from the keyFace attribute of KeyboardKey into its own icon field,
 * which hides Keyboard.Key.icon.
 */
public class IconKey extends Keyboard.Key {
	
	final InputKeyboard keyboard;

	public IconKey(final InputKeyboard inputKeyboard,
			Resources res, Keyboard.Row row, int x, int y,
			XmlResourceParser parser) {
		super(res, row, x, y, parser);
		keyboard = inputKeyboard;
		TypedArray attrs = res.obtainAttributes(
				parser, R.styleable.KeyboardKey);
		int count;

		count = attrs.getIndexCount();
		for (int j = 0; j < count; j++) {
			int index = attrs.getIndex(j);
			if (index == R.styleable.KeyboardKey_keyFace) {
				// This sets the private field, not the inherited public icon, so getIcon returns
				// the XML drawable even after code elsewhere changes Key.icon.
				this.icon = attrs.getDrawable(index);
			}
		}
		// The TypedArray has to be recycled after reading, or the array is not returned for reuse.
		attrs.recycle();
	}
	
	  private Drawable icon;
	  
	  public final Drawable getIcon()
	  {
	    return this.icon;
	  }
	  
	  // Touches on these keys are tested 10px higher, extending their hit area downwards.
	  @Override
	  public boolean isInside(int x, int y)
	  {
	    boolean raised = (this.codes[0] == Keyboard.KEYCODE_CANCEL) || (this.codes[0] == 203) || (this.codes[0] == 204) || (this.codes[0] == 205) || (this.codes[0] == 206) || (this.codes[0] == 207);
	    return super.isInside(x, raised ? y - 10 : y);
	  }
	  

}
