/*
 * Limits ScoredDictionary to words of 2 to 32 characters. It adds a word again with its score as
 * frequency when the score exceeds 15 and the parent doesn't accept it yet, and it treats any
 * score above 6 as valid.
 */
package com.dravatia.inputmethod;

@SuppressWarnings("all")
public final class ValidatedDictionary extends ScoredDictionary {

    public ValidatedDictionary(final DictionaryConfig config) {
        super(config);
    }

    @Override
    public final synchronized void addWord(final String word, final int frequency) {
        final int length = word.length();
        if (length < 2 || length > 32) return;
        super.addWord(word, frequency);
        final int validity = score(word);
        if (validity > 15 && !super.isValidWord(word)) super.addWord(word, validity);
    }

    @Override
    public final boolean isValidWord(final CharSequence word) {
        return score(word) > 6;
    }
}
