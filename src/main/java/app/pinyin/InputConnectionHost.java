package app.pinyin;

import java.util.Vector;

/**
 * What the engine needs from the input method: its data, its history store and its character
 * tests.
 */
public interface InputConnectionHost {
    byte[] getIndexData();

    Vector getVocabulary();

    void storeHistory(byte[] data);

    boolean isAllowedChar(char c);

    void onTextCommitted(int set, String text);

    /**
     * May return null, as the input method does until four characters qualify.
     */
    char[] getQuickChars(int keyCode, int set);
}
