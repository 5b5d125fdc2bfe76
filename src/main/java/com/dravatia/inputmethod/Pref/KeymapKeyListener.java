package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.Toast;

import com.dravatia.inputmethod.R;

final class KeymapKeyListener implements DialogInterface.OnKeyListener {
  
  final CustomKeyClickListener dialog;
  private final Button button;

  KeymapKeyListener(CustomKeyClickListener dialog, Button button) {
    this.dialog = dialog;
    this.button = button;
  }
  
  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    // Only act on key up, so that a single key press is handled once.
    if (event.getAction() != KeyEvent.ACTION_UP) {
        return true;
    }
    
 	char ch = (char) Character.toUpperCase(event.getUnicodeChar());
    
    // Reject keys that are not printable or are already mapped to another button
    if (!event.isPrintingKey() ||
    		this.dialog.owner.key01.equals(""+ch) ||
    		this.dialog.owner.key02.equals(""+ch) ||
    		this.dialog.owner.key03.equals(""+ch) ||
    		this.dialog.owner.key04.equals(""+ch) ||
    		this.dialog.owner.key05.equals(""+ch) ||
    		this.dialog.owner.key06.equals(""+ch) ||
    		this.dialog.owner.key07.equals(""+ch) ||
    		this.dialog.owner.key08.equals(""+ch) ||
    		this.dialog.owner.key09.equals(""+ch) ||
    		this.dialog.owner.key10.equals(""+ch) ||
    		this.dialog.owner.key11.equals(""+ch))
    {
    	// Back Key if detected here will Dismiss the dialog so let it exit
    	if (keyCode != KeyEvent.KEYCODE_BACK)
    		Toast.makeText(this.dialog.owner.context, this.dialog.owner.context.getResources().getString(R.string.keymapdlg_failtext), Toast.LENGTH_SHORT).show();
    } else {
    	switch (button.getId()) {
	    	case R.id.B01:
	    		this.dialog.owner.key01 = ""+ch; break;
	    	case R.id.B02:
	    		this.dialog.owner.key02 = ""+ch; break;
	    	case R.id.B03:
	    		this.dialog.owner.key03 = ""+ch; break;
	    	case R.id.B04:
	    		this.dialog.owner.key04 = ""+ch; break;
	    	case R.id.B05:
	    		this.dialog.owner.key05 = ""+ch; break;
	    	case R.id.B06:
	    		this.dialog.owner.key06 = ""+ch; break;
	    	case R.id.B07:
	    		this.dialog.owner.key07 = ""+ch; break;
	    	case R.id.B08:
	    		this.dialog.owner.key08 = ""+ch; break;
	    	case R.id.B09:
	    		this.dialog.owner.key09 = ""+ch; break;
	    	case R.id.B10:
	    		this.dialog.owner.key10 = ""+ch; break;
	    	case R.id.B11:
	    		this.dialog.owner.key11 = ""+ch; break;
	    	default: break;
		}
    	
    	button.setText(this.dialog.owner.label+": "+ch);
    }
    
    dialog.dismiss();
    
    return false;
  }
}
