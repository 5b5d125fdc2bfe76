package com.dravatia.inputmethod;

/**
 * Interface to implement for classes receiving found words.
 */
public interface SuggestionListener {

    /**
     * The word occupies word[wordOffset, wordOffset + wordLength) and comes with its frequency.
     */
    public boolean addSuggestion(char[] word, int wordOffset, int wordLength, int frequency);
}
