/*
 * Turns digit, '.', '0' and '#' key characters into calls on a NineKeyEngine, keeping a per-mode
 * dictionary byte array from the ImeHost and a selection state (zeroPending) in which digits pick
 * candidates and '0' pages. onKeyPress first applies the option bits through applyOptions, then
 * routes digits through applyDigit. Whenever the typed keys change, refreshCandidates turns the
 * engine's key code into an index-table entry, finds that entry's character slice in the
 * dictionary and passes it to the engine with setData. selectCandidate commits a candidate and,
 * with auto-select on, moves the chosen character forward in the in-memory dictionary and saves
 * it, which is why both mode-switching methods save before loading another dictionary when
 * auto-select is on. updateSoftKeyLabels mirrors the key handling to label the '0' and '.' soft
 * keys, and matchUserDictKey can replace the candidates with a character group from a user
 * dictionary.
 */
package app.pinyin;

import android.util.Log;

import java.util.Vector;

public final class PinyinComposer {
    /**
     * Static, so a size grown by refreshCandidates to fit a larger dictionary slice carries over
     * to every later instance.
     */
    private static int bufferSize = 948;
    /**
     * Whole dictionary for the engine's current mode as returned by the host; refreshCandidates
     * reads it, selectCandidate rewrites it in place, and saveDictionary hands this same array
     * back.
     */
    private byte[] dictionary;
    private boolean filterChars = false;
    private boolean autoSelect = false;
    /**
     * Together with userDictIndex (0 or 1, from option bit 256) this decides whether and which
     * user dictionary is loaded.
     */
    private boolean userDictEnabled = false;
    private int userDictIndex = 0;
    private boolean simplified = false;
    private boolean symbolMode = false;
    private boolean shortcutMode = false;
    private NineKeyEngine engine;
    private ImeHost callback;
    private char[] charBuffer;
    /**
     * True while in selection state: digits then pick candidates by keypad position and '0' pages.
     * Set and cleared by onKeyPress, matchUserDictKey, restoreState and clearZeroPending.
     */
    private boolean zeroPending;
    private InputController candidateMenu;
    /**
     * Null when the feature is off or the host returned nothing; matchUserDictKey checks this
     * before userDictEnabled.
     */
    private byte[] userDictionary;
    /**
     * Reused list that matchUserDictKey clears and refills before passing it to
     * engine.setSentence.
     */
    private Vector candidates;

    /**
     * Bits of options: 4 auto-select, 2 character filtering, 8 user dictionary, 256 picks user
     * dictionary 1 instead of 0, 512 simplified. They are the same bits applyOptions reads.
     */
    public PinyinComposer(ImeHost imehost, NineKeyEngine nineengine, int options) {
        callback = imehost;
        engine = nineengine;
        zeroPending = false;
        candidates = new Vector();
        charBuffer = new char[bufferSize];
        // Loaded before any option bit is read, so the dictionary matches the engine's starting
        // mode.
        loadDictionary(engine.getMode());
        if ((options & 4) != 0) {
            autoSelect = true;
        }
        if ((options & 2) != 0) {
            filterChars = true;
        }
        if ((options & 8) != 0) {
            userDictEnabled = true;
            if ((options & 256) == 0) {
                userDictIndex = 0;
            } else {
                userDictIndex = 1;
            }
            // A missing user dictionary turns the feature off rather than failing construction.
            if (!loadUserDictionary(userDictIndex)) {
                userDictEnabled = false;
            }
        }
        if ((options & 512) != 0) {
            simplified = true;
        }
        candidateMenu = new InputController(callback, engine);
    }

    /**
     * Feeds one digit into the engine only while at most two keys are entered and the engine does
     * not report a valid key; otherwise the digit is dropped.
     */
    private void applyDigit(int itemIndex) {
        if (engine.getInputCount() <= 2 && !engine.isValidKey()) {
            // Outside modes 0 and 6 the top and bottom key rows are swapped
            if (engine.getMode() != 0 && engine.getMode() != 6) {
                // Example: in mode 1 a press of 2 becomes 8 and a press of 8 becomes 2, while 4, 5
                // and 6 keep their value.
                if (itemIndex > 0 && itemIndex <= 3) {
                    itemIndex += 6;
                } else if (itemIndex >= 7 && itemIndex <= 9) {
                    itemIndex -= 6;
                }
            }
            // Digits outside 1..9 after remapping are ignored, so 0 never reaches pressKey through
            // this method.
            if (itemIndex <= 0 || itemIndex > 9) {
                return;
            }
            // Modes 2 and 8 restrict which keys may follow: 7 cannot start a sequence, and a third
            // key is checked against the last key entered (key code modulo 10).
            if (engine.getMode() == 2 || engine.getMode() == 8) {
                if (engine.getInputCount() == 0 && itemIndex == 7) {
                    return;
                }
                if (engine.getInputCount() == 2) {
                    // Example: after a second key of 5 only 4, 5, 6 and 8 pass as the third key;
                    // after 4 only 5 and 6; after 6 everything but 7; a last key of 0, 1, 2, 3, 7
                    // or 9 allows any third key.
                    switch(engine.getKeyCode() % 10) {
                        case 4:
                            switch(itemIndex) {
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 7:
                                case 8:
                                case 9:
                                    return;
                                default:
                                    break;
                            }
                            break;
                        case 5:
                            switch(itemIndex) {
                                case 1:
                                case 3:
                                case 7:
                                case 9:
                                case 2:
                                    return;
                                default:
                                    break;
                            }
                            break;
                        case 8:
                            switch(itemIndex) {
                                case 1:
                                case 2:
                                case 3:
                                case 6:
                                case 7:
                                    return;
                                default:
                                    break;
                            }
                            break;
                        case 6:
                            switch(itemIndex) {
                                case 7:
                                    return;
                            }
                            break;
                    }
                }
            }
            engine.pressKey(itemIndex);
            // When the engine's count passes three after the press, the same digit is used as a
            // 1-based candidate position instead.
            if (engine.getInputCount() > 3) {
                selectCandidate(itemIndex);
                return;
            }
        }
    }

    // Maps a composed key code to its entry in the dictionary index table (0 if none)
    private static int lookupPinyinOffset(int keyCode) {
        // Row key is the first digit times ten plus the last digit of a four-digit code, e.g. 1005
        // gives index 15; only codes ending in 2, 4, 5, 6 or 8 have rows, and indexes stay within
        // 0..99 only for codes up to 9999.
        char[] rows = new char[100];
        rows[2] = 1;
        rows[4] = 2;
        rows[5] = 3;
        rows[6] = 4;
        rows[8] = 5;
        rows[12] = 6;
        rows[14] = 7;
        rows[15] = 8;
        rows[16] = 9;
        rows[18] = 10;
        rows[22] = 11;
        rows[24] = 12;
        rows[25] = 13;
        rows[26] = 14;
        rows[28] = 15;
        rows[32] = 16;
        rows[34] = 17;
        rows[35] = 18;
        rows[36] = 19;
        rows[38] = 20;
        rows[42] = 21;
        rows[44] = 22;
        rows[45] = 23;
        rows[46] = 24;
        rows[48] = 25;
        rows[52] = 26;
        rows[54] = 27;
        rows[55] = 28;
        rows[56] = 29;
        rows[58] = 30;
        rows[62] = 31;
        rows[64] = 32;
        rows[65] = 33;
        rows[66] = 34;
        rows[68] = 35;
        rows[72] = 36;
        rows[74] = 37;
        rows[75] = 38;
        rows[76] = 39;
        rows[78] = 40;
        rows[82] = 41;
        rows[84] = 42;
        rows[85] = 43;
        rows[86] = 44;
        rows[88] = 45;
        rows[92] = 46;
        rows[94] = 47;
        rows[95] = 48;
        rows[96] = 49;
        rows[98] = 50;

        // Column key is the two middle digits, e.g. 1005 gives 0 and 2705 gives 70; a pair with no
        // entry adds nothing to the row base.
        char[] columns = new char[100];
        columns[0] = 1;
        columns[1] = 2;
        columns[2] = 3;
        columns[3] = 4;
        columns[4] = 5;
        columns[5] = 6;
        columns[6] = 7;

        columns[70] = 8;
        columns[71] = 9;
        columns[72] = 10;
        columns[73] = 11;
        columns[74] = 12;
        columns[75] = 13;
        columns[76] = 14;
        columns[77] = 15;
        columns[78] = 16;
        columns[79] = 17;
        columns[80] = 18;
        columns[81] = 19;
        columns[82] = 20;
        columns[83] = 21;
        columns[84] = 22;
        columns[86] = 23;
        columns[87] = 24;
        columns[88] = 25;
        columns[90] = 26;
        columns[91] = 27;
        columns[93] = 28;
        columns[96] = 29;
        columns[99] = 30;
        // columns[99], the largest column value, serves as the row stride. A zero row entry means
        // the key has no table slot.
        if (rows[keyCode / 1000 * 10 + keyCode % 10] > 0) {
            // Example: 1005 has row index 15, giving 8, and column index 0, giving 1, so the
            // result is (8 - 1) * 30 + 1 = 211.
            return (rows[keyCode / 1000 * 10 + keyCode % 10] - 1) * columns[99] + columns[keyCode % 1000 / 100 * 10 + keyCode % 100 / 10];
        } else {
            return 0;
        }
    }

    /**
     * Clears keys, resets and reinitialises key state, and only then reloads candidates, so the
     * engine's data is rebuilt for the cleared input.
     */
    private void resetEngine() {
        engine.clearKey();
        engine.reset();
        engine.initKeyState();
        refreshCandidates();
    }

    // Maps a composed key code to its entry in the dictionary index table (0 if none)
    private static int lookupBopomofoOffset(int keyCode) {
        // Same row and column scheme as lookupPinyinOffset with its own tables; here the row
        // stride is columns[90], which is 41, and a first and last digit of 0 also has a row.
        char[] rows = new char[100];
        rows[0] = 1;
        rows[12] = 2;
        rows[14] = 3;
        rows[15] = 4;
        rows[16] = 5;
        rows[18] = 6;
        rows[22] = 7;
        rows[24] = 8;
        rows[25] = 9;
        rows[26] = 10;
        rows[28] = 11;
        rows[32] = 12;
        rows[34] = 13;
        rows[35] = 14;
        rows[36] = 15;
        rows[38] = 16;
        rows[42] = 17;
        rows[44] = 18;
        rows[45] = 19;
        rows[46] = 20;
        rows[48] = 21;
        rows[52] = 22;
        rows[54] = 23;
        rows[55] = 24;
        rows[56] = 25;
        rows[58] = 26;
        rows[62] = 27;
        rows[64] = 28;
        rows[65] = 29;
        rows[66] = 30;
        rows[68] = 31;
        rows[82] = 32;
        rows[84] = 33;
        rows[85] = 34;
        rows[86] = 35;
        rows[88] = 36;
        rows[92] = 37;
        rows[94] = 38;
        rows[95] = 39;
        rows[96] = 40;
        rows[98] = 41;

        char[] columns = new char[91];
        columns[0] = 1;
        columns[4] = 2;
        columns[5] = 3;
        columns[6] = 4;
        columns[8] = 5;
        columns[9] = 6;
        columns[10] = 7;
        columns[20] = 8;
        columns[21] = 9;
        columns[22] = 10;
        columns[23] = 11;
        columns[24] = 12;
        columns[25] = 13;
        columns[26] = 14;
        columns[27] = 15;
        columns[28] = 16;
        columns[29] = 17;
        columns[30] = 18;
        columns[40] = 19;
        columns[45] = 20;
        columns[46] = 21;
        columns[50] = 22;
        columns[54] = 23;
        columns[55] = 24;
        columns[58] = 25;
        columns[60] = 26;
        columns[61] = 27;
        columns[62] = 28;
        columns[63] = 29;
        columns[64] = 30;
        columns[65] = 31;
        columns[66] = 32;
        columns[68] = 33;
        columns[69] = 34;
        columns[70] = 35;
        columns[80] = 36;
        columns[84] = 37;
        columns[85] = 38;
        columns[88] = 39;
        columns[89] = 40;
        columns[90] = 41;
        if (rows[keyCode / 1000 * 10 + keyCode % 10] > 0) {
            // Example: keys 1 and 2 become 1205 in refreshCandidates; row index 15 gives 4 and
            // column index 20 gives 8, so (4 - 1) * 41 + 8 = 131.
            return (rows[keyCode / 1000 * 10 + keyCode % 10] - 1) * columns[90] + columns[keyCode % 1000 / 100 * 10 + keyCode % 100 / 10];
        } else {
            return 0;
        }
    }

    /**
     * Turns the engine's key code into an index-table entry for the current mode, reads that
     * entry's start and end offsets, and passes the dictionary, the slice bounds and the
     * simplified and filter flags to engine.setData.
     */
    private void refreshCandidates() {
        int i = engine.getKeyCode();
        Log.i("PinYin", "input Q9Engine " + i);
        // Base byte of the character area, just past the index table: two header bytes plus 2000
        // bytes per unit in the high nibble of byte 1, e.g. a value of 16 there gives 2 + 1 * 2000
        // = 2002.
        int start = 2 + (dictionary[1] >> 4) * 2000;
        int k = engine.getMode();
        int l = engine.getInputCount();
        // With nothing typed, data is rebuilt only in shortcut or symbol mode, and then only when
        // the engine holds no candidates.
        if (!shortcutMode && !symbolMode && l == 0) {
            return;
        }
        if (engine.getCandidates() != null && l == 0) {
            return;
        }
        engine.reset();
        // Mode 3 pads the code to four digits with a trailing 5 unless three keys form a valid
        // key, e.g. key 1 alone becomes 1005; a sole key 0, or two keys not ending in 7 to 9, fall
        // to entry 0.
        if (k == 3) {
            if (l == 3) {
                if (!engine.isValidKey()) {
                    i = i * 10 + 5;
                }
                i = lookupPinyinOffset(i);
            } else if (l == 2 && i % 10 >= 7 && i % 10 <= 9) {
                i = lookupPinyinOffset(i * 100 + 5);
            } else if (l == 1 && i != 0) {
                i = lookupPinyinOffset(i * 1000 + 5);
            } else {
                i = 0;
            }
        }
        // Modes 2 and 8 pad the same way, except that a single key keeps its raw code as the entry
        // index.
        if (k == 2 || k == 8) {
            if (l == 3) {
                if (!engine.isValidKey()) {
                    i = i * 10 + 5;
                }
                i = lookupBopomofoOffset(i);
            } else if (l == 2) {
                i = lookupBopomofoOffset(i * 100 + 5);
            } else if (l != 1) {
                i = 0;
            }
        }
        Log.i("PinYin", "input Q9Engine after" + i);
        // In modes 1, 5 and 7 an invalid code of one or two keys is scaled by ten, e.g. a single
        // key 4 reads entry 40.
        if ((k == 1 || k == 5 || k == 7) && !engine.isValidKey() && l <= 2) {
            i *= 10;
        }
        // Index entries are little-endian char offsets following the header
        int end = (((int) dictionary[3 + i * 2] & 255) << 8) * 2 + ((int) dictionary[2 + i * 2] & 255) * 2 + start;
        // Entry 0 would be the header bytes, so index 0 starts at the base itself.
        if (i != 0) {
            start += (((int) dictionary[1 + i * 2] & 255) << 8) * 2;
            start += ((int) dictionary[0 + i * 2] & 255) * 2;
        }
        engine.setEnabled(true);
        // An empty slice resets the engine, and modes 0 and 6 also disable it; mode 3 with the
        // single key 0 keeps its slice even when empty.
        if ((k != 3 || engine.getKeyCode() != 0 || l != 1) && start == end) {
            if (k == 0 || k == 6) {
                engine.setEnabled(false);
            }
            engine.reset();
        }
        int charCount = (end - start) / 2;
        // The shared buffer grows to one more than the slice's character count.
        if (charCount > bufferSize) {
            bufferSize = charCount + 1;
            charBuffer = new char[bufferSize];
        }
        // The engine receives the whole array together with the slice's byte bounds.
        engine.setData(dictionary, start, end, simplified, filterChars);
    }

    /**
     * Returns false when the host has no dictionary for the mode.
     */
    private boolean loadDictionary(int mode) {
        dictionary = callback.getDictionaryData(mode);
        return dictionary != null;
    }

    /**
     * Returns false when the host has no user dictionary at that index; callers then clear
     * userDictEnabled.
     */
    private boolean loadUserDictionary(int index) {
        userDictionary = callback.getUserDictionaryData(index);
        return userDictionary != null;
    }

    /**
     * Saves the current mode's reordered dictionary before asking the engine for the next mode,
     * because saveDictionary keys the data by engine.getMode(); then loads the new mode's
     * dictionary, leaves selection state and returns the new mode.
     */
    public final int restoreState() {
        if (autoSelect) {
            saveDictionary(engine.getMode());
        }
        loadDictionary(engine.nextMode());
        zeroPending = false;
        refreshCandidates();
        return engine.getMode();
    }

    /**
     * position is 1-based in the engine's current candidate list. Out-of-range values do
     * nothing.
     */
    public final void selectCandidate(int position) {
        char c = '\0';
        Vector vector = engine.getCandidates();
        if (vector != null && vector.size() > position - 1) {
            String s = (String) vector.elementAt(position - 1);
            // The chosen string goes to the candidate menu whether or not auto-select is on.
            candidateMenu.inputKey(s);
            if (autoSelect) {
                // Reordering happens only with typed input that is not a valid key.
                if (engine.getInputCount() > 0 && !engine.isValidKey()) {
                    char chosen = s.charAt(0);
                    int j = engine.getKeyCode();
                    Log.i("PinYin", "input " + j);
                    // Recomputes the entry index the way refreshCandidates does, so the scan
                    // covers the slice the candidate came from.
                    int start = 2 + (dictionary[1] >> 4) * 2000;
                    if (engine.getCandidates() == null || engine.getInputCount() != 0) {
                        if (engine.getMode() == 3) {
                            if (engine.getInputCount() == 3) {
                                if (!engine.isValidKey()) {
                                    j = j * 10 + 5;
                                }
                                j = lookupPinyinOffset(j);
                            } else if (engine.getInputCount() == 2 && j % 10 >= 7 && j % 10 <= 9) {
                                j = lookupPinyinOffset(j * 100 + 5);
                            } else if (engine.getInputCount() == 1 && j != 0) {
                                j = lookupPinyinOffset(j * 1000 + 5);
                            } else {
                                j = 0;
                            }
                        }
                        // Modes 2 and 8 here pad an invalid code to four digits, e.g. key 1 alone
                        // becomes 10, then 100, then 1005.
                        if (engine.getMode() == 2 || engine.getMode() == 8) {
                            if (engine.getInputCount() > 0) {
                                if (!engine.isValidKey()) {
                                    if (engine.getInputCount() < 2) {
                                        j *= 10;
                                    }
                                    if (engine.getInputCount() < 3) {
                                        j *= 10;
                                    }
                                    j = j * 10 + 5;
                                }
                                j = lookupBopomofoOffset(j);
                            } else {
                                j = 0;
                            }
                        }
                        // By operator precedence the isValidKey test binds to mode 5 only; modes 1
                        // and 7 scale whenever two or fewer keys are entered.
                        if ((engine.getMode() == 1 || engine.getMode() == 5 && !engine.isValidKey() || engine.getMode() == 7) && engine.getInputCount() <= 2) {
                            j *= 10;
                        }
                        int end = (((int) dictionary[3 + j * 2] & 255) << 8) * 2 + ((int) dictionary[2 + j * 2] & 255) * 2 + start;
                        if (j != 0) {
                            start += (((int) dictionary[1 + j * 2] & 255) << 8) * 2;
                            start += ((int) dictionary[0 + j * 2] & 255) * 2;
                        }
                        int pos = start;
                        // Reads little-endian characters until the chosen one is seen. pos then
                        // points just past it.
                        while (pos < end && c != chosen) {
                            c = (char) ((char) ((int) dictionary[pos] & 255) + ((char) ((int) dictionary[pos + 1] & 255) << 8));
                            pos += 2;
                        }
                        // Move the chosen character up to slot 9 of its list when it sits further back
                        if (pos >= start + 18 * 2) {
                            int last = pos - 2;
                            // Copies each two-byte character one slot toward the end, from the
                            // choice's old slot downward, so no character is read after being
                            // overwritten.
                            for (int i2 = last; i2 > start + 18; i2 -= 2) {
                                dictionary[i2] = dictionary[i2 - 2];
                                dictionary[i2 + 1] = dictionary[i2 - 1];
                            }

                            dictionary[start + 18] = (byte) (chosen & 255);
                            dictionary[start + 1 + 18] = (byte) (chosen >> 8 & 255);
                            // The reorder is persisted at once under the current mode.
                            saveDictionary(engine.getMode());
                        }
                    }
                }
                // A non-empty string is committed and the keys cleared; the engine is reset except
                // in shortcut or symbol mode.
                if (s.length() > 0) {
                    engine.setText(s);
                    engine.clearKey();
                    if (!shortcutMode && !symbolMode) {
                        engine.reset();
                    }
                }
            } else {
                if (s.length() > 0) {
                    engine.setText(s);
                    engine.clearKey();
                    if (!shortcutMode && !symbolMode) {
                        engine.reset();
                    }
                }
            }
        }
    }

    /**
     * keyChar is a key character: 48..57 the digits, 46 '.', and 35 '#'. options is the option bit
     * set and is applied first. Returns true when the engine has text to commit.
     */
    public final boolean onKeyPress(int keyChar, int options) {
        boolean hasText = false;
        // Option bits are applied before each key, so a change in them takes effect on the key
        // that carries them.
        applyOptions(options);
        if (keyChar >= 48 && keyChar <= 57) {
            // In mode 3 a '0' with nothing typed and no candidates is entered as key 0 instead of
            // opening selection.
            if (engine.getMode() == 3 && keyChar == 48 && engine.getInputCount() == 0 && engine.getCandidates() == null) {
                engine.clearKey();
                engine.pressKey(0);
                refreshCandidates();
                return false;
            }
            // In modes 2 and 8 a '0' after exactly one key is entered as the second key.
            if ((engine.getMode() == 2 || engine.getMode() == 8) && keyChar == 48 && (engine.getInputCount() == 1) && engine.getCandidates() == null) {
                engine.pressKey(0);
                refreshCandidates();
                return false;
            }
            // A '0' with nothing typed outside symbol and shortcut mode, or while the engine shows
            // one of the four None bitmaps, clears the input and enters selection state.
            if (keyChar == 48 && (engine.getInputCount() == 0 && !symbolMode && !shortcutMode || engine.getBitmapIndex() == BitmapId.kIMBitmapPYNone.ordinal() || engine.getBitmapIndex() == BitmapId.kIMBitmapSTIMNone.ordinal() || engine.getBitmapIndex() == BitmapId.kIMBitmapNone.ordinal() || engine.getBitmapIndex() == BitmapId.kIMBitmapCYNone.ordinal())) {
                resetEngine();
                zeroPending = true;
                refreshCandidates();
                return false;
            }
            // With candidates available, the first '0' enters selection state.
            if (keyChar == 48 && !zeroPending && engine.getCandidates() != null) {
                zeroPending = true;
                refreshCandidates();
            } else if (zeroPending) {
                // In selection state '0' moves to the next page; when the page index does not
                // change, movePage(0) is called instead.
                if (keyChar == 48) {
                    int k = engine.getPageIndex();
                    engine.movePage(1);
                    if (k == engine.getPageIndex()) {
                        engine.movePage(0);
                        return false;
                    }
                    return false;
                }
                // Keypad rows map to candidate positions: 7, 8 and 9 pick 1, 2 and 3, digits 1, 2
                // and 3 pick 7, 8 and 9, and 4 to 6 pick themselves.
                int j = keyChar - 48;
                if (j > 6) {
                    j -= 6;
                } else if (j <= 3) {
                    j += 6;
                }
                selectCandidate(j);
                zeroPending = false;
                // Committed text ends the call with true; with no candidates left the digit starts
                // new input through applyDigit using its raw value; otherwise selection continues.
                if (engine.isDirty()) {
                    return true;
                } else if (engine.getCandidates() == null) {
                    engine.reset();
                    engine.clearKey();
                    zeroPending = false;
                    applyDigit(keyChar - 48);
                } else {
                    zeroPending = true;
                }
                return false;
            } else {
                // A disabled engine, as left by an empty slice, is cleared so the digit starts
                // afresh.
                if (!engine.isEnabled()) {
                    engine.reset();
                    engine.clearKey();
                }
                applyDigit(keyChar - 48);
                // A third key opens selection state at once.
                if (engine.getInputCount() == 3) {
                    zeroPending = true;
                    refreshCandidates();
                }
            }
            if (engine.isDirty()) {
                hasText = true;

            }
        } else if (keyChar == 46) {
            // A '.' with nothing typed outside symbol and shortcut mode, or on a None bitmap,
            // cancels and leaves selection state.
            if (engine.getInputCount() == 0 && !symbolMode && !shortcutMode || engine.getBitmapIndex() == BitmapId.kIMBitmapPYNone.ordinal() || engine.getBitmapIndex() == BitmapId.kIMBitmapSTIMNone.ordinal() || engine.getBitmapIndex() == BitmapId.kIMBitmapNone.ordinal() || engine.getBitmapIndex() == BitmapId.kIMBitmapCYNone.ordinal()) {
                engine.reset();
                engine.clearKey();
                refreshCandidates();
                zeroPending = false;
                return false;
            }
            // Mode 3 with candidates and no keys: '.' leaves selection state if in it, otherwise
            // enters key 0 like the '0' branch above.
            if (engine.getMode() == 3 && engine.getInputCount() == 0 && engine.getCandidates() != null) {
                if (zeroPending) {
                    engine.clearKey();
                    engine.reset();
                    zeroPending = false;
                    refreshCandidates();
                } else {
                    engine.clearKey();
                    engine.pressKey(0);
                    refreshCandidates();
                }
                return false;
            }else if(engine.getMode() == 3 && engine.getInputCount() == 1 && engine.getKeyCode() == 0){
                resetEngine();
                zeroPending = true;
                refreshCandidates();
                return false;
            }
            // With nothing typed, three keys without candidates, or a disabled engine, '.' toggles
            // selection state; otherwise it cancels the input.
            if (engine.getInputCount() == 0 || engine.getInputCount() == 3 && engine.getCandidates() == null || !engine.isEnabled()) {
                if (zeroPending) {
                    engine.reset();
                    engine.clearKey();
                    refreshCandidates();
                    zeroPending = false;
                } else {
                    resetEngine();
                    zeroPending = true;
                    refreshCandidates();
                }
            } else {
                engine.reset();
                engine.clearKey();
                refreshCandidates();
                zeroPending = false;
            }
        } else if (keyChar == 35) {
            // '#' clears input and selection state and also clears the candidate menu's prefix.
            engine.reset();
            engine.clearKey();
            refreshCandidates();
            zeroPending = false;
            candidateMenu.clearPrefix();
        }
        // Any other key character only applies the options and returns false.
        return hasText;
    }

    /**
     * Saves before setMode for the same reason as restoreState, then loads the requested mode's
     * dictionary and returns whatever mode the engine reports.
     */
    public final int setCompositionMode(int mode) {
        if (autoSelect) {
            saveDictionary(engine.getMode());
        }
        engine.setMode(mode);
        loadDictionary(mode);
        refreshCandidates();
        return engine.getMode();
    }

    /**
     * Rebuilds the engine's data unless in selection state, reports the bitmap and selection state
     * to the host, sets an empty label for key code 0, then labels the '0' (48) and '.' (46) soft
     * keys to match what onKeyPress does in the current state; simplified picks the inline labels,
     * otherwise UiLabels fields.
     */
    public final void updateSoftKeyLabels() {
        callback.clearSoftKeys();
        if (!zeroPending) {
            refreshCandidates();
        }
        // Read after the refresh so it reflects the rebuilt data.
        int bitmapIndex = engine.getBitmapIndex();
        if (engine.getInputCount() != 3 || engine.getCandidates() != null) {
            engine.isEnabled();
        }
        callback.updateComposition(bitmapIndex, zeroPending);
        callback.setSoftKeyLabel(zeroPending, 0, "");
        // In selection state with candidates, '0' pages and '.' cancels, matching onKeyPress.
        if (zeroPending && engine.getCandidates() != null) {
            callback.setSoftKeyLabel(zeroPending, 48, simplified ? "下   页" : UiLabels.nextPage);
            callback.setSoftKeyLabel(zeroPending, 46, simplified ? "取消" : UiLabels.cancel);
        } else if (engine.getCandidates() != null) {
            if (engine.getMode() == 3 && engine.getInputCount() == 0) {
                callback.setSoftKeyLabel(zeroPending, 48, simplified ? "选   字" : UiLabels.selectWord);
                callback.setSoftKeyLabel(zeroPending, 46, simplified ? "韵母" : UiLabels.finalSound);
            } else if (engine.getMode() == 2 || engine.getMode() == 8) {
                callback.setSoftKeyLabel(zeroPending, 48, simplified ? "选   字" : UiLabels.selectWord);
                callback.setSoftKeyLabel(zeroPending, 46, simplified ? "取消" : UiLabels.cancel);
            } else if ((engine.getMode() == 1 || engine.getMode() == 7 || engine.getMode() == 5) && engine.getInputCount() == 1) {
                callback.setSoftKeyLabel(zeroPending, 48, simplified ? "姓  氏" : UiLabels.surname);
                callback.setSoftKeyLabel(zeroPending, 46, simplified ? "取消" : UiLabels.cancel);
            } else if (engine.getInputCount() == 0) {
                callback.setSoftKeyLabel(zeroPending, 48, simplified ? "选   字" : UiLabels.selectWord);
                callback.setSoftKeyLabel(zeroPending, 46, simplified ? "标点" : UiLabels.punctuation);
            } else {
                callback.setSoftKeyLabel(zeroPending, 48, simplified ? "选   字" : UiLabels.selectWord);
                callback.setSoftKeyLabel(zeroPending, 46, simplified ? "取消" : UiLabels.cancel);
            }
        } else if (engine.getMode() == 3 && engine.getInputCount() == 0 && engine.getCandidates() == null) {
            callback.setSoftKeyLabel(zeroPending, 48, simplified ? "韵母" : UiLabels.finalSound);
            callback.setSoftKeyLabel(zeroPending, 46, simplified ? "标点" : UiLabels.punctuation);
        } else if ((engine.getMode() == 2 || engine.getMode() == 8) && engine.getInputCount() == 1) {
            // After a single key 1, 3 or 5 in modes 2 and 8 the '0' label is left empty.
            if (engine.getKeyCode() == 1 || engine.getKeyCode() == 3 || engine.getKeyCode() == 5) {
                callback.setSoftKeyLabel(zeroPending, 48, "");
            } else {
                callback.setSoftKeyLabel(zeroPending, 48, simplified ? UiLabels.hintSimplified : UiLabels.hintTraditional);
            }
            callback.setSoftKeyLabel(zeroPending, 46, simplified ? "取消" : UiLabels.cancel);
        } else if (engine.getInputCount() == 0 && !symbolMode && !shortcutMode || engine.getBitmapIndex() == BitmapId.kIMBitmapPYNone.ordinal() || engine.getBitmapIndex() == BitmapId.kIMBitmapSTIMNone.ordinal() || engine.getBitmapIndex() == BitmapId.kIMBitmapNone.ordinal() || engine.getBitmapIndex() == BitmapId.kIMBitmapCYNone.ordinal()) {
            callback.setSoftKeyLabel(zeroPending, 48, simplified ? "标点" : UiLabels.punctuation);
            callback.setSoftKeyLabel(zeroPending, 46, simplified ? "取消" : UiLabels.cancel);
        } else {
            callback.setSoftKeyLabel(zeroPending, 48, "");
            callback.setSoftKeyLabel(zeroPending, 46, simplified ? "标点" : UiLabels.punctuation);
        }
    }

    public final void clearZeroPending() {
        zeroPending = false;
    }

    /**
     * Hands the whole in-memory array, including auto-select reorders, to the host under the given
     * mode.
     */
    public final void saveDictionary(int mode) {
        callback.saveDictionaryData(mode, dictionary);
    }

    /**
     * Bits of options: 4 auto-select, 2 filtering, 8192 reload dictionary, 512 simplified, 8 user
     * dictionary, 256 user dictionary index, 32 shortcut, 4096 commit an empty menu, 16 symbol mode.
     */
    public final void applyOptions(int options) {
        // Set by bit 4096 or 8192 to rerun the symbol-mode step even when bit 16 is unchanged.
        boolean forceSymbolStep = false;
        boolean newAutoSelect = (options & 4) != 0;
        // Turning auto-select off saves the reordered dictionary first; either change then reloads
        // it from the host.
        if (newAutoSelect != autoSelect) {
            autoSelect = newAutoSelect;
            if (!autoSelect) {
                saveDictionary(engine.getMode());
            }
            loadDictionary(engine.getMode());
        }
        boolean newFilterChars = (options & 2) != 0;
        if (newFilterChars != filterChars) {
            filterChars = newFilterChars;
        }
        if ((options & 8192) != 0) {
            loadDictionary(engine.getMode());
        }
        boolean newSimplified = (options & 512) != 0;
        boolean labelsChanged = false;
        // A change of script rebuilds the candidate menu and forces the user dictionary to reload
        // below.
        if (newSimplified != simplified) {
            simplified = newSimplified;
            candidateMenu = new InputController(callback, engine);
            labelsChanged = true;
        }
        boolean newSetting = (options & 8) != 0;
        if (newSetting != userDictEnabled) {
            userDictEnabled = newSetting;
        }
        // Reloads when bit 256 disagrees with the loaded index or the script changed, e.g. index 0
        // loaded and bit 256 set loads index 1; a failed load turns the feature off.
        if (userDictEnabled && ((options & 256) != 0 && userDictIndex == 0 || (options & 256) == 0 && userDictIndex == 1 || labelsChanged)) {
            userDictIndex = (options & 256) == 0 ? 0 : 1;
            if (!loadUserDictionary(userDictIndex)) {
                userDictEnabled = false;
            }
        }
        newSetting = (options & 32) != 0;
        if (newSetting != shortcutMode) {
            shortcutMode = newSetting;
            // The menu's associating flag follows shortcut mode only when the bit changes.
            candidateMenu.associating = shortcutMode;
        }
        // Bit 4096 commits a null list to the menu before the symbol step runs.
        if ((options & 4096) != 0) {
            candidateMenu.commitCandidates(null);
        }
        boolean newSymbolMode = (options & 16) != 0;
        if ((options & 12288) != 0) {
            forceSymbolStep = true;
        }
        // Entering symbol mode commits the host's symbol candidates, leaving it saves the menu
        // history, and the menu's predicting flag follows symbolMode.
        if (newSymbolMode != symbolMode || forceSymbolStep) {
            symbolMode = newSymbolMode;
            if (symbolMode) {
                candidateMenu.commitCandidates(callback.getSymbolCandidates());
            } else {
                candidateMenu.saveHistory();
            }
            candidateMenu.predicting = symbolMode;
        }
    }

    public final boolean isPending() {
        return zeroPending;
    }

    /**
     * Only saves the menu history; no engine state changes.
     */
    public final void dismissMenu() {
        candidateMenu.saveHistory();
    }

    /**
     * keyChar is a digit key character remapped like selection digits. On a match, the whole
     * user-dictionary group of the chosen character becomes the candidate list and selection state
     * is entered.
     */
    public final boolean matchUserDictKey(int keyChar) {
        // A missing user dictionary returns false before the enabled flag is checked.
        if (userDictionary == null) {
            return false;
        }
        if (userDictEnabled) {
            if (engine.isValidKey()) {
                return false;
            }
            // Remapped like selection digits in onKeyPress, e.g. 8 picks candidate 2.
            int j = keyChar - 48;
            if (j > 6) {
                j -= 6;
            } else if (j <= 3) {
                j += 6;
            }
            Vector vector = engine.getCandidates();
            if (vector == null) {
                return false;
            }
            if (vector.size() <= j - 1) {
                return false;
            }
            // Only the first character of the selected candidate is searched for.
            char c = ((String) vector.elementAt(j - 1)).charAt(0);
            // Same header layout as the main dictionary; dataEnd is entry 1000 (bytes 2000 and
            // 2001), and a group starting there ends the search.
            int tableStart = 2 + (userDictionary[1] >> 4) * 2000;
            int dataEnd = tableStart + ((((int) userDictionary[2001] & 255) << 8) + ((int) userDictionary[2000] & 255)) * 2;
            int length = 0;
            int start = 0;
            boolean found = false;
            // Find the group of characters that contains the selected one
            for (int group = 1; group < tableStart - 2 && !found; group++) {
                // Group g spans entry g to entry g + 1 in characters from tableStart; group 0 is
                // skipped because entry 0 is the header.
                int next = tableStart + ((((int) userDictionary[3 + group * 2] & 255) << 8) + ((int) userDictionary[2 + group * 2] & 255)) * 2;
                start = tableStart + ((((int) userDictionary[1 + group * 2] & 255) << 8) + ((int) userDictionary[group * 2] & 255)) * 2;
                if (start == dataEnd) {
                    break;
                }
                length = next - start;
                // The scan continues past a match, but the outer loop stops right after, so start
                // and length still describe the matching group.
                for (int offset = 0; offset < length; offset += 2) {
                    if (c == (char) (((int) userDictionary[start + offset] & 255) + (((int) userDictionary[start + offset + 1] & 255) << 8))) {
                        found = true;
                    }
                }
            }

            // Without a match nothing changes and false is returned.
            if (found) {
                candidates.clear();
                for (int offset = 0; offset < length; offset += 2) {
                    char entry = (char) (((int) userDictionary[start + offset] & 255) + (((int) userDictionary[start + offset + 1] & 255) << 8));
                    // When filtering is on, characters the host rejects are left out. The result can
                    // then be an empty list.
                    if (filterChars) {
                        if (!callback.isAllowedChar(entry)) {
                            continue;
                        }
                    }
                    candidates.addElement(String.valueOf(entry));
                }

                // The group replaces the engine's candidates and selection state begins, so the
                // next digit picks from it.
                engine.setSentence(candidates);
                zeroPending = true;
                return true;
            }

        }
        return false;
    }

    /**
     * Only symbol mode clears the menu prefix; otherwise nothing happens.
     */
    public final void refreshPopup() {
        if (symbolMode) {
            candidateMenu.clearPrefix();
        }
    }
}
