package app.pinyin;

import java.util.Vector;

/**
 * What the composer needs from the input method beyond the engine's part: its dictionaries and
 * the soft keys.
 */
public interface ImeHost extends InputConnectionHost {
    /**
     * mode is an engine mode; what this returns may come from an earlier saveDictionaryData for
     * the same mode.
     */
    byte[] getDictionaryData(int mode);

    byte[] getUserDictionaryData(int index);

    void clearSoftKeys();

    void updateComposition(int bitmapIndex, boolean pending);

    void setSoftKeyLabel(boolean pending, int keyChar, String label);

    /**
     * Data stored here is what a later getDictionaryData for the same mode can return.
     */
    void saveDictionaryData(int mode, byte[] data);

    Vector getSymbolCandidates();
}
