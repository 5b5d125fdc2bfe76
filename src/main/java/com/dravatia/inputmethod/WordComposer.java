package com.dravatia.inputmethod;

import java.util.ArrayList;

/**
 * A place to store the currently composing word.
 */
public final class WordComposer {

    /*
     * The list of unicodes for each letter
     */
    private ArrayList primaryKeyCodes;
    /**
     * Gets one char per add call, so its length matches the number of entries in primaryKeyCodes.
     */
    private StringBuilder typedWord;
    private String mPreferredWord;
    /**
     * Counts the uppercase chars now in typedWord. add and removeLast keep it in step.
     */
    private int upperCount;
    private boolean committed;

    public WordComposer() {
        // Only initial capacities; both grow as needed.
        primaryKeyCodes = new ArrayList(12);
        typedWord = new StringBuilder(20);
    }

    /**
     * Clear out the keys registered so far.
     */
    public final void reset() {
        primaryKeyCodes.clear();
        // Besides the keystrokes, also clears the committed flag and the preferred word.
        committed = false;
        mPreferredWord = null;
        typedWord.setLength(0);
        upperCount = 0;
    }

    /**
     * Number of keystrokes in the composing word.
     * 
     * @return the number of keystrokes
     */
    public final int size() {
        return primaryKeyCodes.size();
    }

    /**
     * code is appended to the typed word. codes is stored as the per-keystroke entry that
     * getCodesAt returns.
     */
    public final void add(int code, int[] codes) {
        typedWord.append((char) code);
        primaryKeyCodes.add(codes);
        if (Character.isUpperCase((char) code)) {
            upperCount++;
        }
    }

    /**
     * Delete the last keystroke as a result of hitting backspace.
     */
    public final void removeLast() {
        // The caller must make sure size() > 0. On an empty composer, remove(-1) throws
        // IndexOutOfBoundsException.
        primaryKeyCodes.remove(primaryKeyCodes.size() - 1);
        int charIndex = typedWord.length() - 1;
        // The char is read before it is deleted, so the uppercase count can be lowered.
        final char last = typedWord.charAt(charIndex);
        typedWord.deleteCharAt(charIndex);
        if (Character.isUpperCase(last)) {
            upperCount--;
        }
    }

    /**
     * Returns the word as it was typed, without any corrections.
     * 
     * @return the word that was typed so far, or null if nothing has been typed.
     */
    public final CharSequence getText() {
        // Returns the live builder, so later keystrokes show through any reference the caller
        // keeps.
        return (primaryKeyCodes.size() == 0) ? null : typedWord;
    }

    public final int[] getCodesAt(int i) {
        // The list is raw, but add only ever stores int[], so the cast holds.
        return (int[]) primaryKeyCodes.get(i);
    }

    public final void markCommitted() {
        this.committed = true;
    }

    public final boolean isCommitted() {
        return committed;
    }

    /**
     * Whether the composing word has more than one character that is uppercase.
     * 
     * @return true if the word has more than one character uppercase.
     */
    public final boolean hasMultipleCapitals() {
        // CHECKSTYLE:OFF
        return upperCount > 1;
        // CHECKSTYLE:ON
    }

}
