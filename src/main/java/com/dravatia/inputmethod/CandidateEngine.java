package com.dravatia.inputmethod;

import android.inputmethodservice.Keyboard;
import app.pinyin.InputConnectionHost;
import app.pinyin.InputController;
import app.pinyin.NineKeyEngine;
import java.util.Vector;

/**
 * Candidate list engine class
 */
public final class CandidateEngine {
    
    private byte[] indexData;
    private byte[] dictData;
    private long dictLength;
    
    private int maxDepth;
    
    /**
     * Current candidate list
     */
    private Vector candidates;
    
    /**
     * Letter keys handled by the engine
     */
    private final Character[] letters = {
            'Q','W','E','R','T',
            'Y','U','I','O','P',
            'A','S','D','F','G',
            'H','J','K','L','Z',
            'X','C','V','B','N',
            'M'
    };
    
    private boolean singleWordOnly = false;
    
    private int mode = 0;
    
    private boolean pending = false;
    
    private int currentOffset; // Offset of where we currently are in the table
    private long endOffset; // Offset to current end of candidate list

    private int[] letterIndex; // Array of offsets to first item starting with each letter
    private int[] keyStack; // Stack of current key sequence
    private int[] startStack; // Stack of current start points
    private long[] endStack; // Stack of current end points
    
    private int depth;
    
    private DictionarySource source;
    private boolean associating = false;
    private InputController view;
    private NineKeyEngine listener;
    
    private boolean hasMatch = false;
    boolean restarted;
    
    private boolean enabled;
    
    /**
     * Creates a new instance of CandidateEngine
     */
    public CandidateEngine(DictionarySource source, NineKeyEngine listener, int options ) {
        
        this.source = source;
        this.listener = listener;
        
        letterIndex = new int[26];
        keyStack = new int[6];
        startStack = new int[6];
        endStack = new long[6];
        
        // Init vector of candidates
        this.candidates = new Vector();

        // Reset key stack
        reset();
        
        dictData = this.source.getDictionary();
        
        if (dictData != null) {
            // Load dictionary data and store offsets to start of each letter range
            this.dictLength = dictData.length;
            boolean first = false;
            // Entries are two-byte little-endian units, and a line break is 0x0D 0x00 0x0A 0x00.
            // Reading i+2 assumes the data never ends right after a lone 0x0D unit.
            for (int i=0; i<this.dictLength; i+=2) {
                if (dictData[i]==(byte)0x0D && dictData[i+2]==(byte)0x0A) {
                    i+=2;
                    first = true;
                } else if (first) {
                    // This is the first entry after a line break, so register its offset
                    for (int letter=0; letter<26; letter++) {
                        // Only the first line starting with each letter is recorded. A letter with
                        // no entries keeps offset 0, and startSequence treats that as an empty
                        // range.
                        if (dictData[i]==this.letters[letter].charValue() && this.letterIndex[letter]==0) {
                            this.letterIndex[letter] = i;
                        }
                    }
                    first = false;
                }
            }
        }
        
        // Option bit 2 turns on the isAllowedChar filter. Bit 0x100 picks index table 1 instead of
        // table 0, matching setOptions.
        if ( ( options & 2 ) != 0 ) {
            this.singleWordOnly = true;
        }
        if ( ( options & 0x100 ) == 0 ) {
            this.mode = 0;
        } else {
            this.mode = 1;
        }
        
        loadTable( mode );
        
        depth = 0;
        // The source must also be an InputConnectionHost and a Q9InputMethod; otherwise these
        // casts throw ClassCastException.
        view = new InputController( (InputConnectionHost) this.source, this.listener );
        enabled = ((Q9InputMethod)this.source).isFastLookupEnabled();
        
        // maxDepth must stay at 6 or below, because keyStack, startStack and endStack hold only
        // six entries.
        switch ( ((Q9InputMethod)this.source).getMaxKeyOption() ) {
	        case 0:
	        	maxDepth = 5;
	        	break;
	        case 1:
	        	maxDepth = 2;
	        	break;
	        case 2:
	        	maxDepth = 6;
	        	break;
	        default:
	        	maxDepth = 5;
	        	break;
        }
    }
    
    private boolean loadTable( int mode ) {
        
        indexData = this.source.getIndexTable(mode);
        
        if (indexData == null) {
            return false;
        }
        return true;
    }
    
    /**
     * Start a new key sequence with its first key
     * @param keycode
     */
    private boolean startSequence(int keycode) {
        if ( keycode == Keyboard.KEYCODE_DELETE ) { // Delete key
            view.clearPrefix();
            return false;
        }

        // Find index to start searching for current keycode
        int charIndex = 0;
        for (int letter = 0; letter < 26; letter++) {
            if (this.letters[letter].charValue() == keycode) {
                charIndex = letter;
                break;
            }
        }

        // Standard search initialisation
        this.endOffset = this.dictData.length;
        this.endStack[0] = this.endOffset;

        this.currentOffset = this.letterIndex[charIndex];
        this.keyStack[depth] = keycode;
        this.depth++;
        this.startStack[0] = this.currentOffset;

        // Find end of this range
        boolean first = false;
        for (int i = this.currentOffset; i < this.endOffset; i += 2) {
            if (this.dictData[i] == 0x0D && this.dictData[i + 2] == 0x0A) {
                // This is the start of a new line
                first = true;
                i += 2;
            } else if (first) {
                first = false;
                if (this.dictData[i] != (byte) keycode) {
                    this.endOffset = i;
                    this.endStack[depth - 1] = this.endOffset;
                    break;
                }
            }
        }

        // No entry starts with this letter, so leave the range empty
        if (keycode != 'A' && this.currentOffset == 0) {
            this.currentOffset = this.dictData.length;
            this.endOffset = this.dictData.length;
            
            this.startStack[depth - 1] = this.currentOffset;
            this.endStack[depth - 1] = this.endOffset;
        }
        
        this.hasMatch = true;
        
        return true;
    }
    
    /**
     * Used when fast lookup is off. It rescans the dictionary linearly rather than narrowing
     * through startStack and endStack. An entry counts only if its key is followed by a tab (9),
     * meaning an exact key length.
     */
    private boolean handleKeyLegacy( int keycode ) {
        
        int charIndex = 0;
        boolean validInput = false;
                
        if (keycode == Keyboard.KEYCODE_DELETE ) {
            validInput = true;
        } else {
            // Ensure it's a key we can handle
            for (int letter = 0; letter < 26; letter++) {
                if (this.letters[letter].charValue() == keycode) {
                    validInput = true;
                }
            }
        }
        
        if (!validInput) {
            // Not a key handled here
            return true;
        }

        // Clear list of candidates
        if (!this.candidates.isEmpty()) {
            this.candidates.clear();
        }

        // It's valid, so now check if we have to reset
        if( this.depth == this.maxDepth && keycode != Keyboard.KEYCODE_DELETE ) {
            reset();
        }
        
        // Find index for first search
        boolean found = false;
        if (this.depth == 0) {
            
            if ( keycode == Keyboard.KEYCODE_DELETE ) {
                view.clearPrefix();
                return false;
            }
            
            for (int letter = 0; letter < 26; letter++) {
                if (this.letters[letter].charValue() == keycode) {
                    charIndex = letter;
                    break;
                }
            }
            this.currentOffset = this.letterIndex[charIndex];
            // No entry starts with this letter: the range stays empty, as in the fast lookup.
            if (keycode != 'A' && this.currentOffset == 0) {
                this.currentOffset = this.dictLength;
            }
            this.keyStack[depth] = keycode;
            this.depth++;
            
            // Find end of this range
            boolean first = false;
            for (int i = this.currentOffset; i < this.dictLength; i += 2) {
                if (this.dictData[i] == 0x0D && this.dictData[i + 2] == 0x0A) {
                    // This is the start of a new line
                    first = true;
                    i += 2;
                } else if (first) {
                    first = false;
                    if (this.dictData[i] != (byte) keycode || this.dictData[i + 2] != 9) {
                        this.endOffset = i;
                        found = true;
                        break;
                    }
                }
            }
        } else {
            
            if ( keycode == Keyboard.KEYCODE_DELETE ) {
                this.depth--;
                this.keyStack[depth] = 0;
                if( this.depth == 0 ) {
                    return false;
                }
                keycode = this.keyStack[depth - 1];
                this.currentOffset = 0;
            } else {
                this.keyStack[depth] = keycode;
                this.depth++;
            }
            
            // Search within existing index
            this.endOffset = this.dictLength;
            boolean first = false;
            for (int i = this.currentOffset; i < this.dictLength; i += 2) {
                if (this.dictData[i] == 0x0D && this.dictData[i + 2] == 0x0A) {
                    // This is the start of a new line
                    first = true;
                    i += 2;
                } else if (first) {
                    first = false;
                    if (!found) {
                        boolean followingFound = true;
                        for (int checkIndex = 0; checkIndex < this.depth; checkIndex++) {
                            if (this.dictData[i + (checkIndex * 2)] != (byte) this.keyStack[checkIndex]) {
                                followingFound = false;
                            }
                        }
                        if (followingFound && this.dictData[i + (this.depth - 1) * 2 + 2] != 9) {
                            followingFound = false;
                        }
                        if (followingFound) {
                            this.currentOffset = i;
                            found = true;
                        }
                    } else {
                        boolean followingFound = true;
                        for (int checkIndex = 0; checkIndex < this.depth; checkIndex++) {
                            if (this.dictData[i + (checkIndex * 2)] != (byte) this.keyStack[checkIndex]) {
                                followingFound = false;
                            }
                        }
                        if (followingFound && this.dictData[i + (this.depth - 1) * 2 + 2] != 9) {
                            followingFound = false;
                        }
                        if (!followingFound) {
                            this.endOffset = i;
                            break;
                        }
                    }
                }
            }
        }

        // Start of range for search
        int i = this.currentOffset;

        // Finally we can start constructing our list of results
        this.candidates.clear();
        boolean hasCandidates = false;
        if (found) {
            boolean first = true;
            int loopCount = 0; // don't let us get stuck
            while (i < this.dictLength && i < this.endOffset) {
                if (this.dictData[i] == 0x0D && this.dictData[i + 2] == 0x0A) {
                    // This is the start of a new line
                    first = true;
                    i += 4;
                    continue;
                } else if (first) {
                    // First entry after a line break: read its character
                    first = false;
                    // This skips the key units and the tab. For example, at depth 2 it skips 2*2+2
                    // = 6 bytes to reach the character.
                    i += this.depth*2+2;
                    char hanzi = (char) (((dictData[i + 1] & 0xFF) << 8) + (dictData[i] & 0xFF));

                    // Check whether the character passes the source filter
                    boolean allowed = this.source.isAllowedChar(hanzi);

                    // Add this character if we haven't showed too many already
                    if (loopCount < 100) {
                        
                        loopCount++;

                        // With the filter option set, skip characters that fail it
                        if ( !singleWordOnly || allowed ) {
                            StringBuffer r = new StringBuffer();
                            r.append(hanzi);
                            this.candidates.addElement(r.toString());
                            hasCandidates = true;
                        }
                    } else if (loopCount >= 100) {
                        break;
                    }                    
                }
                i += 2;
            }
        }
        
        return hasCandidates;
    }
    
    /**
     * Return the array of candidate list
     */
    public final Vector getCandidates() {
    	return candidates;
    }
    
    /**
     * Set the current options
     */
    public final void setOptions(int options) {

        boolean singleWordChar = false;
        if ((options & 2) != 0) {
            singleWordChar = true;
        }
        if (singleWordChar != this.singleWordOnly) {
            this.singleWordOnly = singleWordChar;
        }

        // Set prediction mode
        boolean predictInput = false;
        if ((options & 32) != 0) {
            predictInput = true;
        }
        // The field associating tracks option bit 32 and is passed on to the view as the
        // associating state.
        if (predictInput != this.associating) {
            this.associating = predictInput;
            this.view.setAssociating(this.associating);
        }

        // Commit candidate list
        if ((options & 4096) != 0) {
            this.view.commitCandidates(null);
        }

        // Switch dictionaries
        if ((((options & 256) != 0) && (mode == 0)) || (((options & 256) == 0) && (mode == 1))) {
            if ((options & 256) != 0) {
                this.mode = 1;
            } else {
                this.mode = 0;
            }
            this.loadTable(this.mode);
        }

    }
    
    /**
     * Select a candidate from the list
     */
    public final boolean selectCandidate(int index) {
        
        Vector candidateList = null;
        candidateList = listener.getCandidateList();
        boolean returnValue = false;
        // At depth 0, the listener's own list is indexed instead; otherwise this engine's
        // candidates are used. The index must be valid for whichever list is chosen.
        if ( candidateList != null && depth == 0 ) {
            returnValue = false;
            this.view.inputKey((String) candidateList.elementAt(index));
        } else {
            this.view.inputKey((String) this.candidates.elementAt(index));
        }
        reset();
        clearCandidates();
        return returnValue;
    }
    
    public final int[] getKeyStack() {
        return keyStack;
    }

    /**
     * Reset search
     */
    public final void reset() {
        depth = 0;
        currentOffset = 0;
        for (int i = 0; i < 6; i++) {
            keyStack[i] = 0;
        }
    }
        
    /**
     * Handle a key
     */
    public final boolean handleKey(int keycode) {
        
        boolean validInput = false;

        // When fast lookup is on, only letters and -5 are handled. Any other key returns true
        // without touching the state.
        if( enabled ) {
            // Ensure it's a key we can handle
            if (keycode  == Keyboard.KEYCODE_DELETE ) {
                validInput = true;
            } else {
                // Ensure it's a key we can handle
                for (int letter = 0; letter < 26; letter++) {
                    if (this.letters[letter].charValue() == keycode) {
                        validInput = true;
                    }
                }
            }
        } else {
            return handleKeyLegacy( keycode );
        }

        if (!validInput) {
            // Not a key handled here
            return true;
        }

        // Clear list of candidates
        if (!this.candidates.isEmpty()) {
            this.candidates.clear();
        }

        if( this.depth == this.maxDepth && keycode != Keyboard.KEYCODE_DELETE ) {
            reset();
        }
        
        // Find index for first search
        if (this.depth == 0) {
            
            if ( !startSequence( keycode ) ) {
                return false;
            }
        } else {
            
            restarted = false;
            
            if( keycode == Keyboard.KEYCODE_DELETE ) {
                this.depth--;
                this.keyStack[depth] = 0;
                if ( this.depth == 0 ) {
                    return false;
                }
                keycode = this.keyStack[depth-1];
                this.currentOffset = 0;

                // Deleting back to one key rebuilds level 0 through startSequence, because the
                // narrowing below reads startStack[depth-2], which needs depth of at least 2.
                if( this.depth == 1 ) {
                        
                        this.keyStack[depth] = 0;
                        this.depth = 0;
                        
                        if ( !startSequence( keycode ) ) {
                            return false;
                        }
                        
                        restarted = true; // sequence restarted from its first key
                }
                
            } else {
                // add keycode to keyStack
                this.keyStack[depth] = keycode;
                this.depth++;
            }
            
            if( !restarted ) {
                
                boolean first;
                // Each level searches only inside its parent level's range, so startStack and
                // endStack must hold every level below depth.
                this.currentOffset = this.startStack[this.depth-2];
                this.endOffset = this.endStack[this.depth-2];

                // Find start of range for the new key
                first = true;
                for ( int i = this.currentOffset ; i < this.endOffset ; i += 2 ) {
                
                    if( this.dictData[i]==0x0D && this.dictData[i+2]==0x0A ) {
                        
                        // record next character is begin of a row
                        first = true;
                        i += 2;
                    }
                    
                    else if( first ) {
                        
                        // turn off record next character is begin of a row flag
                        first = false;
                        
                        // This finds the first line in the parent range whose unit at position
                        // depth-1 matches the new key. If none matches, currentOffset keeps the
                        // parent's start.
                        if( this.dictData[i+(this.depth-1)*2] == (byte)keycode ) {
                            
                            // save start point
                            this.currentOffset = i;
                            this.startStack[depth-1] = this.currentOffset;
                            
                            break;
                        }
                    }
                }
                
                // Find end of this range
                first = true;
                for ( int i = this.currentOffset ; i < this.endOffset ; i += 2 ) {
                    
                    if ( this.dictData[i]==0x0D && this.dictData[i+2]==0x0A ) {
                        
                        first = true;
                        i += 2;
                    } else if (first) {
                        
                        first = false;
                        
                        // The range ends at the first line whose first key or current key differs.
                        // The parent lines are already sorted by their earlier keys.
                        if (this.dictData[i] != (byte) this.keyStack[0]) {
                            this.endOffset = i;
                            this.endStack[depth-1] = endOffset;
                            break;
                        }
                        if (this.dictData[i + (this.depth-1)*2] != (byte) keycode) {
                            this.endOffset = i;
                            this.endStack[depth-1] = endOffset;
                            break;
                        }
                    }
                }
                
                if ( this.endStack[depth-1] == 0 ) {
                    this.endStack[depth-1] = this.endOffset;
                }
                this.endStack[depth-1] = this.endOffset;                
            }
        }
        
        int loopCount = 0; // don't let us get stuck
        
        // Start of range for search
        int i = this.currentOffset;
        // Finally we can start constructing our list of results
        this.candidates.clear();
        boolean hasCandidates = false;
        
        // hasMatch is set by the first startSequence call and never cleared, so it is true after
        // any sequence has started.
        if( this.hasMatch ) {
            boolean first = true;
            loopCount = 0;
            while (i < this.dictLength && i < this.endOffset) {
                if (this.dictData[i] == 0x0D && this.dictData[i + 2] == 0x0A) {
                    // This is the start of a new line
                    first = true;
                    i += 4;
                    continue;
                } else if (first) {
                    // First entry after a line break: skip to the character after the tab
                    first = false;
                    int length = this.dictData.length;
                    // The key length varies per line, so this scans to the tab unit (0x09 0x00)
                    // and then steps past it to the character.
                    while ( i < length ) {                
                        if ( this.dictData[i] == 0x09 ) {
                            if( this.dictData[i+1] == 0x00 ) {
                                break;
                            }
                        }
                        i += 2;
                    }                
                    i += 2;
                    char hanzi = (char) (((this.dictData[i + 1] & 0xFF) << 8) + (this.dictData[i] & 0xFF));

                    // Check whether the character passes the source filter
                    boolean allowed = this.source.isAllowedChar(hanzi);
                
                    // Add this character if we haven't showed too many already
                    if (loopCount < 100) {
                        
                        loopCount++;

                        // With the filter option set, skip characters that fail it
                        if ( !singleWordOnly || allowed ) {
                            StringBuffer r = new StringBuffer();
                            r.append(hanzi);
                            this.candidates.addElement(r.toString());
                            hasCandidates = true;
                        }
                    } else if (loopCount >= 100) {
                        break;
                    }
                }
                i += 2;
            }
        }
        return hasCandidates;
    }
    
    /**
     * Clear selected characters
     */
    public final void clearCandidates() {
    	if(this.candidates != null) {
    		this.candidates.clear();
    	}
	}
    
    /**
     * Replace the candidate list with the characters grouped with the selected one
     */
    public final boolean expandCandidate( int index ) {
        if( indexData == null ) {
            return false;
        }
        
        Vector candidateList = listener.getCandidates();
        char hanzi;
        
        if( candidateList != null && depth == 0 ) {
            hanzi = ((String)candidateList.elementAt(index)).charAt(0);
        } else {
            hanzi = ((String)this.candidates.elementAt(index)).charAt(0);
        }
        
        // Which bin we look at first depends on the bin number we're in
        int binNumber = indexData[1] >> 4;

        // Get start of bin
        int binStart = 2 + (binNumber * 2000);

        // Get offset marking the end of the chunk table
        int chunkOffset = ((indexData[2001] & 0xff) << 8) + (indexData[2000] & 0xff);
        int endPointer = binStart + (chunkOffset * 2);
        boolean foundStart = false;
        int offsetStart = 0, chunkLength = 0;
        for (int i = 1; i < binStart - 2; i++) {
            // Consecutive little-endian words are chunk start offsets, so chunk i runs from word i
            // to word i+1, each counted in units from binStart.
            chunkOffset = ((indexData[(2 * i) + 3] & 0xff) << 8)
                    + (indexData[(2 * i) + 2] & 0xff);
            int offsetEnd = binStart + (chunkOffset * 2);
            chunkOffset = ((indexData[(2 * i) + 1] & 0xff) << 8)
                    + (indexData[2 * i] & 0xff);
            offsetStart = binStart + (chunkOffset * 2);
            if (offsetStart == endPointer) {
                break;
            }

            chunkLength = offsetEnd - offsetStart;
            int counter = 0;
            for (counter = 0; counter < chunkLength; counter += 2) {
                if (hanzi == (char) ((indexData[offsetStart + counter] & 0xff) + ((indexData[offsetStart
                        + counter + 1] & 0xff) << 8))) {
                    foundStart = true;
                    break;
                }
            }
            if (foundStart) {
                break;
            }
        }

        // If we didn't find the character, abort
        if (!foundStart) {
            return false;
        }

        // Fill the candidate list with the chunk holding the character
        this.candidates.clear();
        for (int i2 = 0; i2 < chunkLength; i2 += 2) {
            char hanzi2 = (char) ((indexData[offsetStart + i2] & 0xff) + ((indexData[offsetStart + i2 + 1] & 0xff) << 8));
            if ( !this.singleWordOnly || source.isAllowedChar(hanzi2) ) {
                this.candidates.addElement(hanzi2 + "");
            }
        }
        
        // After expansion, the listener's key state is cleared so that the new list stands alone.
        listener.clearKey();
        listener.reset();
                
        return true;
    }
        
    public final void finish() {
    	view.saveHistory();
    }
    
    public final int getDepth() {
        return depth;
    }

    public final void cancelIfPending() {
        if( pending ) {
            view.clearPrefix();
        }
    }
    
    public final int getMaxDepth() { 
        return maxDepth; 
    }
}
