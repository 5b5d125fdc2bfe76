/*
 * Key listener for a one-key capture dialog: on key release it reads the pressed character,
 * upper-cases it and stores it in the owner's mapping field chosen by the given button's id, the
 * owner being reached through the CustomKeyClickListener. Keys that are not printing keys, or
 * whose character already sits in any of the eleven mappings, are refused with a toast; accepted
 * keys also relabel the button. In every case the dialog is dismissed after the first key release.
 */
package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.Toast;

import com.dravatia.inputmethod.R;

final class KeymapKeyListener implements DialogInterface.OnKeyListener {
  
  final CustomKeyClickListener listener;
  private final Button button;

  KeymapKeyListener(CustomKeyClickListener listener, Button button) {
    this.listener = listener;
    this.button = button;
  }
  
  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    // Only act on key up, so that a single key press is handled once.
    if (event.getAction() != KeyEvent.ACTION_UP) {
        // Returning true consumes key-down and repeat events, so only the release of a key is
        // acted on.
        return true;
    }
    
 	// Upper-casing means pressing 'a' stores "A", so lower- and upper-case presses count as the
 	// same mapping and collide in the duplicate check below.
 	char ch = (char) Character.toUpperCase(event.getUnicodeChar());
    
    // Reject keys that are not printable or are already mapped to another button
    if (!event.isPrintingKey() ||
    		this.listener.owner.mapping1.equals(""+ch) ||
    		this.listener.owner.mapping2.equals(""+ch) ||
    		this.listener.owner.mapping3.equals(""+ch) ||
    		this.listener.owner.mapping4.equals(""+ch) ||
    		this.listener.owner.mapping5.equals(""+ch) ||
    		this.listener.owner.mapping6.equals(""+ch) ||
    		this.listener.owner.mapping7.equals(""+ch) ||
    		this.listener.owner.mapping8.equals(""+ch) ||
    		this.listener.owner.mapping9.equals(""+ch) ||
    		this.listener.owner.mapping0.equals(""+ch) ||
    		this.listener.owner.mappingC.equals(""+ch))
    {
    	// Back Key if detected here will Dismiss the dialog so let it exit
    	if (keyCode != KeyEvent.KEYCODE_BACK)
    		Toast.makeText(this.listener.owner.context, this.listener.owner.context.getResources().getString(R.string.keymapdlg_failtext), Toast.LENGTH_SHORT).show();
    } else {
    	// The button id picks the slot: B01 to B09 fill mapping1 to mapping9, B10 fills mapping0,
    	// B11 fills mappingC, and an unknown id stores nothing yet still relabels the button.
    	switch (button.getId()) {
	    	case R.id.B01:
	    		this.listener.owner.mapping1 = ""+ch; break;
	    	case R.id.B02:
	    		this.listener.owner.mapping2 = ""+ch; break;
	    	case R.id.B03:
	    		this.listener.owner.mapping3 = ""+ch; break;
	    	case R.id.B04:
	    		this.listener.owner.mapping4 = ""+ch; break;
	    	case R.id.B05:
	    		this.listener.owner.mapping5 = ""+ch; break;
	    	case R.id.B06:
	    		this.listener.owner.mapping6 = ""+ch; break;
	    	case R.id.B07:
	    		this.listener.owner.mapping7 = ""+ch; break;
	    	case R.id.B08:
	    		this.listener.owner.mapping8 = ""+ch; break;
	    	case R.id.B09:
	    		this.listener.owner.mapping9 = ""+ch; break;
	    	case R.id.B10:
	    		this.listener.owner.mapping0 = ""+ch; break;
	    	case R.id.B11:
	    		this.listener.owner.mappingC = ""+ch; break;
	    	default: break;
		}
    	
    	// The label is the owner's currentDigit, a colon and a space, then the new character.
    	button.setText(this.listener.owner.currentDigit+": "+ch);
    }
    
    // Reached for rejected and accepted keys alike, so each dialog captures at most one key
    // release.
    dialog.dismiss();
    
    // Returning false leaves the release event to default handling once the dialog has been
    // dismissed.
    return false;
  }
}
