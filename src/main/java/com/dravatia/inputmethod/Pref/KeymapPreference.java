/*
 * Dialog preference that maps eleven keys (digits 1 to 9, 0 and C) to characters in one of three
 * modes: a fixed letter layout, a fixed phone layout or a custom one. showDialog restores the
 * stored mode and checks the matching radio button. It then builds the button array, gives each
 * button a CustomKeyClickListener and loads each stored mapping into the mapping fields. Choosing
 * a fixed mode overwrites those fields and the button labels. The positive dialog button writes
 * all eleven mappings and the mode to keymap0 to keymap9, keymapc and keymapmode.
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
import android.widget.Button;
import android.widget.RadioGroup;

import com.dravatia.inputmethod.R;

public class KeymapPreference extends DialogPreference implements RadioGroup.OnCheckedChangeListener {

	/**
	 * mapping1 to mappingC hold the current character for each key between showDialog, the radio
	 * listener and the save.
	 */
	String mapping1;
	
	String mapping2;
	
	String mapping3;
	
	String mapping4;
	
	String mapping5;
	
	String mapping6;
	
	String mapping7;
	
	String mapping8;
	
	String mapping9;
	
	String mapping0;
	
	String mappingC;
	
	RadioGroup modeGroup;
	
	private Button[] keyButtons;
	
	/**
	 * True while the custom mode, mode 2, is selected.
	 */
	boolean customMode;
	
	// 0 = QWERTY, 1 = phone, 2 = custom
	private int mode;
	
	/**
	 * currentPrefKey and currentDigit are per-button scratch values in the showDialog loop, set
	 * before that button's stored mapping is read.
	 */
	private String currentPrefKey;
	String currentDigit;
	Context context;
	
	public KeymapPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public KeymapPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
        setDialogLayoutResource(R.layout.keymapper);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		// keyButtons stays null until showDialog builds it, so the check() made there on first
		// show changes nothing here. On every show, the loop after check() reloads the mappings
		// from storage.
		if (keyButtons != null){
			
			// Each label is "digit: char", so the qwerty layout shows key 1 as "1: V".
			if (checkedId == R.id.qwerty){
				
				mapping1= "V";
				mapping2= "B";
				mapping3= "N";
				mapping4= "F";
				mapping5= "G";
				mapping6= "H";
				mapping7= "R";
				mapping8= "T";
				mapping9= "Y";
				mapping0= "J";
				mappingC= "M";                                  
		        
				keyButtons[0].setText("1: "+mapping1);
				keyButtons[1].setText("2: "+mapping2);
				keyButtons[2].setText("3: "+mapping3);
				keyButtons[3].setText("4: "+mapping4);
				keyButtons[4].setText("5: "+mapping5);
				keyButtons[5].setText("6: "+mapping6);
				keyButtons[6].setText("7: "+mapping7);
				keyButtons[7].setText("8: "+mapping8);
				keyButtons[8].setText("9: "+mapping9);
				keyButtons[9].setText("0: "+mapping0);
				keyButtons[10].setText("C: "+mappingC);
				
				
				customMode=false;
				mode=0;
				
			} else if (checkedId == R.id.phone){
				// The phone layout maps each digit to itself and C to "#".
				mapping1= "1";
				mapping2= "2";
				mapping3= "3";
				mapping4= "4";
				mapping5= "5";
				mapping6= "6";
				mapping7= "7";
				mapping8= "8";
				mapping9= "9";
				mapping0= "0";
				mappingC= "#";                                  
		        
				keyButtons[0].setText("1: "+mapping1);
				keyButtons[1].setText("2: "+mapping2);
				keyButtons[2].setText("3: "+mapping3);
				keyButtons[3].setText("4: "+mapping4);
				keyButtons[4].setText("5: "+mapping5);
				keyButtons[5].setText("6: "+mapping6);
				keyButtons[6].setText("7: "+mapping7);
				keyButtons[7].setText("8: "+mapping8);
				keyButtons[8].setText("9: "+mapping9);
				keyButtons[9].setText("0: "+mapping0);
				keyButtons[10].setText("C: "+mappingC);
				
				customMode=false;
				mode=1;
				
			} else {
				customMode = true;
				mode=2;
			}
			
		}
		
	}
	
    /**
     * Called when the dialog is clicked.
     *
     * @param dialog The dialog that was clicked.
     * @param which The button that was clicked, or the position
     *              of the item clicked.
     */
    public void onClick(DialogInterface dialog, int which){
    	
    	
    	// Only the positive button saves; cancelling keeps the stored keys even if the mapping
    	// fields changed.
    	if (which == Dialog.BUTTON_POSITIVE){
    		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    		SharedPreferences.Editor editor = sp.edit();
        	editor.putString("keymap1", mapping1);
        	editor.putString("keymap2", mapping2);
        	editor.putString("keymap3", mapping3);
        	editor.putString("keymap4", mapping4);
        	editor.putString("keymap5", mapping5);
        	editor.putString("keymap6", mapping6);
        	editor.putString("keymap7", mapping7);
        	editor.putString("keymap8", mapping8);
        	editor.putString("keymap9", mapping9);
        	editor.putString("keymap0", mapping0);
        	editor.putString("keymapc", mappingC);
        	editor.putInt("keymapmode", mode);
        	// commit() writes all twelve values in one synchronous step.
        	editor.commit();
    	} 
    }
    
    /**
     * Shows the dialog associated with this Preference. This is normally initiated
     * automatically when clicking on the preference. Call this method if you need to
     * show the dialog on some other event.
     *
     * @param state Optional instance state to restore on the dialog
     */
    
    @Override
    protected void showDialog(Bundle state){
    	super.showDialog(state);
    	
    	Dialog dialog = getDialog();
    	
    	// The listener is registered before check(), so selecting the stored mode goes through
    	// onCheckedChanged.
    	modeGroup = (RadioGroup)dialog.findViewById(R.id.menu);
    	modeGroup.setOnCheckedChangeListener(this);
    	
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	// A missing mode defaults to 0, the QWERTY layout; any value other than 0 or 1 is treated
    	// as custom.
    	mode=sp.getInt("keymapmode", 0);
    	
    	customMode = false;
    	
    	if (mode == 0){
    		modeGroup.check(R.id.qwerty);
    	} else if (mode == 1){
    		modeGroup.check(R.id.phone);
    	} else {
    		modeGroup.check(R.id.custom);
    		customMode = true;
    	}
    	
    	
		
    	// Order matters: index i holds B01 to B11 in turn, and onCheckedChanged labels by index,
    	// so index 10 must be the C key.
    	keyButtons = new Button[] 
    			         { 
    		             (Button) dialog.findViewById(R.id.B01),
    		             (Button) dialog.findViewById(R.id.B02),
    		             (Button) dialog.findViewById(R.id.B03),
    		             (Button) dialog.findViewById(R.id.B04),
    		             (Button) dialog.findViewById(R.id.B05),
    		             (Button) dialog.findViewById(R.id.B06),
    		             (Button) dialog.findViewById(R.id.B07),
    		             (Button) dialog.findViewById(R.id.B08),
    		             (Button) dialog.findViewById(R.id.B09),
    		             (Button) dialog.findViewById(R.id.B10),
    		             (Button) dialog.findViewById(R.id.B11)     };
    		
    		
    		// The count 11 matches the array length above.
    		for (int i=0; i<11; i++){
    			
    			Button currentButton = keyButtons[i];
    			
    		    switch(currentButton.getId()){
    		    	case R.id.B01:
    		    		currentDigit = "1";
    		    		currentPrefKey = "keymap1";
    		    		break;
    		    		
    		        case R.id.B02:
    		        	currentDigit = "2";
    		        	currentPrefKey = "keymap2";
    		        	break;
    		  
    		        case R.id.B03:
    		        	currentDigit = "3";
    		        	currentPrefKey = "keymap3";
    		        	break;
    		  
    		        case R.id.B04: 
    		        	currentDigit="4"; 
    		        	currentPrefKey = "keymap4";
    		        	break;

    		        case R.id.B05: 
    		        	currentDigit="5"; 
    		        	currentPrefKey = "keymap5";
    		        	break;
    		        
    		        case R.id.B06: 
    		        	currentDigit="6";
    		        	currentPrefKey = "keymap6";
    		        	break;

    		        case R.id.B07: 
    		        	currentDigit="7";
    		        	currentPrefKey = "keymap7";
    		        	break;
    		        		 
    		        case R.id.B08:
    		        	currentDigit="8";
    		        	currentPrefKey = "keymap8";
    		        	break;

    		        case R.id.B09:
    		        	currentDigit="9";
    		        	currentPrefKey = "keymap9";
    		        	break;

    		        case R.id.B10:
    		        	currentDigit="0";
    		        	currentPrefKey = "keymap0";
    		        	break;

    		        case R.id.B11:
    		        	currentDigit="C";
    		        	currentPrefKey = "keymapc";
    		        	break;
    		    
    		    }
    		    
    		    // Each button gets its own listener holding this preference, that button and the
    		    // dialog.
    		    currentButton.setOnClickListener(new CustomKeyClickListener(this, currentButton, dialog));
    		    
    		    // With no stored mapping, the fallback is the fourth character of the button's
    		    // current label, so "1: V" gives "V", and the label stays unchanged. A stored
    		    // mapping instead relabels the button as "digit: value".
    		    String startMap = sp.getString(currentPrefKey, "");
    		    
    		    if (startMap.length()==0){
    		    	startMap = currentButton.getText().charAt(3)+""; 
    		    } else {
    		    	currentButton.setText(currentDigit+": "+startMap);	
    		    }
    		    
    		    
    			
    		    // The second switch stores startMap in the field for the same key the first switch
    		    // picked.
    		    switch(currentButton.getId()){
    		    	case R.id.B01:
    		    		mapping1 = startMap;
    		    		break;
    		    		
    		        case R.id.B02:
    		        	mapping2 = startMap;
    		        	break;
    		  
    		        case R.id.B03:
    		        	mapping3 = startMap;
    		        	break;
    		  
    		        case R.id.B04: 
    		        	mapping4 = startMap;
    		        	break;

    		        case R.id.B05: 
    		        	mapping5 = startMap;
    		        	break;
    		        
    		        case R.id.B06: 
    		        	mapping6 = startMap;
    		        	break;

    		        case R.id.B07: 
    		        	mapping7 = startMap;
    		        	break;
    		        		 
    		        case R.id.B08:
    		        	mapping8 = startMap;
    		        	break;

    		        case R.id.B09:
    		        	mapping9 = startMap;
    		        	break;

    		        case R.id.B10:
    		        	mapping0 = startMap;
    		        	break;

    		        case R.id.B11:
    		        	mappingC = startMap;
    		        	break;
    		    
    		    }
    		}
    		
    		
    	
    }
}
