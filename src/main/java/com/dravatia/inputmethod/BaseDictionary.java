package com.dravatia.inputmethod;

/**
 * Base class for a dictionary that reports matching words to a listener.
 */
public abstract class BaseDictionary {

    /**
     * Whether this dictionary contains the given word.
     */
    public abstract boolean isValidWord(CharSequence word);

    /**
     * Search for words and notify the listener when they have been found.
     * @param composer the typed key sequence
     * @param listener listener who will be notified (callback) of the results
     */
    public abstract void getSuggestions(WordComposer composer, SuggestionListener listener);
}
