/*
 * Turns nine-key digit presses and a range of little-endian UTF-16 character data into pages of at
 * most nine single-character candidates. It can instead page a phrase list supplied by the input
 * controller. setData switches to character mode and scans the byte range, and setSentence
 * switches to phrase mode and splits the list into pages of nine. movePage then steps forward or
 * back, wrapping around, in whichever mode is active. pressKey accumulates up to three digits into
 * keyCode, which isValidKey and getBitmapIndex interpret per input mode.
 */
package app.pinyin;

import android.util.Log;

import java.util.Vector;

public final class NineKeyEngine {
    /**
     * Set when a backward wrap from the first page found an empty last page. A later backward step
     * at page 0 then does not wrap again.
     */
    private boolean atStart;

    /**
     * Number of characters placed on the current page by the last forward scan, from 0 to 9.
     */
    private int candidateCount;

    private Vector candidates;

    /**
     * In character mode, a byte offset from dataStart that moves two bytes per character. In
     * phrase mode, an index into charList used while building pages.
     */
    private int cursor;

    private byte[] data;

    /**
     * The end of the byte range [dataStart, dataEnd) given to setData. Reaching it while moving
     * forward wraps back to the first page.
     */
    private int dataEnd;

    private int dataLength;

    private int dataStart;

    private InputConnectionHost host;

    private String inputText;

    private int inputCount;

    /**
     * The digits pressed so far, read as a decimal number: 2 then 4 gives 24.
     */
    private int keyCode = 0;

    /**
     * True after setText until getInputText consumes the text.
     */
    private boolean dirty;

    private boolean enabled;

    /**
     * When set, characters the host rejects through isAllowedChar are dropped, unless isValidKey
     * accepts the current key code.
     */
    private boolean filterChars;

    private boolean pendingRefresh;

    /**
     * True in phrase mode (set by setSentence) and false in character mode (set by setData).
     */
    private boolean multiWord;

    /**
     * Size of the active source: bytes of character data in character mode, or the number of
     * phrases in phrase mode.
     */
    private int length;

    private Vector charList;

    /**
     * Input mode 0 to 8. Modes 0 and 6, modes 1, 5 and 7, and modes 2 and 8 share key handling.
     */
    private int mode;

    private int pageCount;

    /**
     * Phrase-mode pages, each a Vector of at most nine entries taken from charList.
     */
    private Vector pages;

    private int pageIndex;

    private boolean punctConvert;

    private int windowEnd;

    private int candidateIndex;

    private boolean simplified;

    /**
     * Nine candidate slots plus a 0 terminator written just after the last filled slot.
     */
    private char[] buffer;

    /**
     * Index-aligned with openingPunct: entry i closes entry i. Both arrays must have the same
     * length, because getInputText indexes one by the other's length.
     */
    private final char[] closingPunct = {'\'', '"', '\u2019', '\u201d', '\ufe3c', '\uff09', '\u3015', '\u3011', '\u300b',
            '\uff5d', '\u300d', '\ufe36', '\ufe38', '\ufe3a', '\u3009', '\ufe5a', '\ufe5c', '\ufe5e', '\ufe42',
            '\ufe44', '\u300f', '\ufe3e', '\ufe40'};

    private final char[] openingPunct = {'\'', '"', '\u2018', '\u201c', '\ufe3b', '\uff08', '\u3014', '\u3010', '\u300a',
            '\uff5b', '\u300c', '\ufe35', '\ufe37', '\ufe39', '\u3008', '\ufe59', '\ufe5b', '\ufe5d', '\ufe41',
            '\ufe43', '\u300e', '\ufe3d', '\ufe3f'};

    public NineKeyEngine(InputConnectionHost connectionHost, int mode) {
        this.keyCode = 0;
        this.inputCount = 0;
        this.multiWord = false;
        this.punctConvert = true;
        this.pendingRefresh = false;
        this.mode = mode;
        this.dirty = false;
        this.enabled = true;
        this.candidates = new Vector();
        this.pages = new Vector();
        this.buffer = new char[10];
        this.host = connectionHost;
        // reset leaves both sources empty, so getCandidates returns null until setData or
        // setSentence is called.
        this.reset();
    }

    /**
     * Fills the current character-mode page by scanning the byte range. Direction 0 restarts at
     * the first page, a positive direction moves to the next page and a negative one to the
     * previous page. Only characters passing the isValidKey, filterChars and isAllowedChar test
     * are counted. Returns true when the scan stopped before the end of the data, meaning more
     * pages follow.
     */
    private boolean refreshCandidates(int direction) {
        int savedCursor = -1;
        boolean hasMore = false;
        int position;
        int result;

        if (direction == 0) {
            position = this.dataStart;
            this.cursor = 0;
            this.pageIndex = 0;
        } else {
            position = this.cursor + this.dataStart;
        }

        // Moving forward past the end wraps to the start. pageIndex -1 becomes 0 after the
        // increment further down.
        if (position >= this.dataEnd && direction > 0) {
            this.cursor = 0;
            this.pageIndex = -1;
        }

        if (this.dataLength == 0 && this.inputCount == 0) {
            // nothing typed yet: show the hint characters
            for (int counter = 0; counter < 9; counter++) {
                if (this.simplified) {
                    this.buffer[counter] = UiLabels.hintSimplified.charAt(counter);
                } else {
                    this.buffer[counter] = UiLabels.hintTraditional.charAt(counter);
                }
            }

            // result stays 0, so the candidates vector below is not rebuilt from these hints.
            this.buffer[9] = 0;
            result = 0;
        } else {
            search:
            {
                if (direction < 0) {
                    // Going back from a later page walks the cursor back two bytes at a time. It
                    // counts accepted characters until candidateCount of them have been passed,
                    // and the scan below then reads in reverse from there.
                    if (this.pageIndex > 0) {
                        this.atStart = false;
                        int limit = this.candidateCount;
                        result = 0;

                        while (true) {
                            this.cursor -= 2;

                            if (result >= limit || this.cursor <= 0 || this.cursor >= this.length || this.pageIndex <= 0) {
                                break;
                            }

                            char entry = (char) ((this.data[this.dataStart + this.cursor] & 0xff)
                                    + ((this.data[this.dataStart + this.cursor + 1] & 0xff) << 8));

                            // Without a valid key, characters below U+4E00 (the start of the CJK
                            // Unified Ideographs block) are stepped over without being counted.
                            // When filtering, characters the host rejects are skipped the same
                            // way.
                            if (!this.isValidKey() && entry < '一' || !this.isValidKey() && this.filterChars && !this.host.isAllowedChar(entry)) {
                                continue;
                            }

                            result += 1;
                        }

                        if (this.cursor < 0) {
                            this.cursor = 0;
                        }

                        // Saved so the cursor can be restored after the reverse scan has moved it.
                        savedCursor = this.cursor + 2;
                    } else if (!this.atStart) {
                        do {
                            this.movePage(1);

                            if (this.candidateCount == 0) {
                                // An empty page means the data ended on a page boundary. The
                                // cursor is set 18 bytes, nine characters, before where the
                                // previous full scan stopped.
                                this.cursor = this.windowEnd - 18;
                                this.pendingRefresh = true;
                                this.atStart = true;
                                result = 0;
                                direction = 1;
                                break search;
                            }

                            if (this.candidateCount < 9) {
                                this.pendingRefresh = true;
                                this.atStart = false;
                                result = 0;
                                direction = 1;
                                break search;
                            }
                        } while (this.cursor != this.length || this.candidateCount != 9);

                        if (this.cursor - 18 != 0) {
                            this.pendingRefresh = true;
                        }

                        result = 0;
                        direction = 1;
                    } else {
                        result = 0;
                    }
                } else {
                    result = 0;
                }
            }

            if (!this.pendingRefresh) {
                result = 0;

                // Scans in the given direction, collecting up to nine accepted characters. When a
                // tenth would be read, the stopping point is kept in windowEnd.
                while (this.cursor >= 0 && this.cursor < this.length) {
                    if (result >= 9) {
                        this.windowEnd = this.cursor;
                        break;
                    }

                    char entry = (char) ((this.data[this.cursor + this.dataStart] & 0xff)
                            + ((this.data[this.cursor + this.dataStart + 1] & 0xff) << 8));

                    if (this.mode == 0) {
                        if (this.isValidKey() || !this.filterChars || this.host.isAllowedChar(entry)) {
                            this.buffer[result] = entry;
                            result += 1;
                        }
                    } else if (this.isValidKey() || !this.filterChars || this.host.isAllowedChar(entry)) {
                        this.buffer[result] = entry;
                        result += 1;
                    }

                    if (direction < 0) {
                        this.cursor -= 2;
                    } else {
                        this.cursor += 2;
                    }
                }

                this.buffer[result] = 0;
                this.candidateCount = result;
            }
        }

        if (this.pendingRefresh) {
            this.pendingRefresh = false;
        }

        if (direction < 0) {
            this.cursor = savedCursor;
        }

        // An empty first page marks the data as having no candidates, so getCandidates then
        // returns null.
        if (direction == 0 && this.candidateCount == 0) {
            this.length = 0;
        }

        // Only a non-empty scan replaces the candidates. After a reverse scan, the buffer is read
        // from slot 8 downward to restore reading order.
        if (result != 0) {
            this.candidates.clear();

            for (int counter = 0; counter < 9; counter++) {
                if (this.buffer[counter] == 0) {
                    break;
                }

                if (direction < 0) {
                    this.candidates.addElement(String.valueOf(this.buffer[8 - counter]));
                } else {
                    this.candidates.addElement(String.valueOf(this.buffer[counter]));
                }
            }

            if (direction > 0) {
                ++this.pageIndex;
            } else if (direction == 0) {
                this.pageIndex = 0;
            } else {
                --this.pageIndex;
            }

            if (this.pageIndex < 0) {
                this.pageIndex = 0;
            }

            if (this.cursor != this.length) {
                hasMore = true;
            }

            return hasMore;
        }
        return hasMore;
    }

    /**
     * Copies the next nine or fewer phrases from charList at cursor into a new page. Returns true
     * while phrases remain, so repeated calls split 20 phrases into pages of 9, 9 and 2.
     */
    private boolean appendPage() {
        boolean result = false;

        if (this.cursor != this.length) {
            Vector page = new Vector();
            int index = 0;

            while (this.cursor < this.length && index < 9) {
                page.addElement(this.charList.elementAt(this.cursor));
                ++index;
                ++this.cursor;
            }

            this.pages.addElement(page);
            ++this.pageCount;

            if (this.cursor != this.length) {
                result = true;
            }
        }

        return result;
    }

    /**
     * When punctConvert is on and the text starts with an opening mark, the whole text is replaced
     * by that mark plus its partner: '（' becomes '（）'. This reads charAt(0), so the text must be
     * non-empty. Only modes 0 and 6 report the commit to the host, passing 0 and 1 respectively.
     */
    public final String getInputText() {
        this.dirty = false;
        if (this.punctConvert) {
            for (int counter = 0; counter < this.closingPunct.length; counter++) {
                if (this.openingPunct[counter] == this.inputText.charAt(0)) {
                    char[] pair = {this.openingPunct[counter], this.closingPunct[counter]};
                    inputText = new String(pair);
                }
            }
        }
        if (this.mode == 0) {
            this.host.onTextCommitted(0, this.inputText);
        } else if (this.mode == 6) {
            this.host.onTextCommitted(1, this.inputText);
        }
        return this.inputText;
    }

    /**
     * Does nothing when the active source is empty. In phrase mode, all remaining pages are built
     * first so pageCount is final, and then the index wraps. With 3 pages, +1 from page 2 returns
     * to page 0, and -1 from page 0 goes to page 2. Character mode delegates to refreshCandidates.
     * In both modes candidateIndex is clamped to the new page's size.
     */
    public final void movePage(int direction) {
        if (!this.multiWord ? this.length != 0 : this.pages.size() != 0) {
            int position = this.pageIndex + direction;

            if (this.multiWord) {
                do {
                }
                while (this.appendPage());

                if (position < 0) {
                    this.pageIndex = this.pageCount - 1;
                } else if (position >= 0) {
                    if (position >= this.pageCount) {
                        this.pageIndex = 0;
                    } else if (direction > 0) {
                        ++this.pageIndex;
                    } else if (direction == 0) {
                        this.pageIndex = 0;
                    } else if (direction < 0) {
                        --this.pageIndex;
                    }
                }
            } else {
                this.refreshCandidates(direction);
            }

            Vector vector = null;
            if (this.multiWord) {
                vector = (Vector) this.pages.elementAt(this.pageIndex);
            } else {
                vector = this.candidates;
            }

            if (this.candidateIndex >= vector.size()) {
                this.candidateIndex = vector.size() - 1;
            }
        }
    }

    public final void setText(String text) {
        this.inputText = text;
        this.dirty = true;
    }

    /**
     * Keeps a reference to the caller's vector rather than a copy, so a later reset clears it. An
     * empty list only clears pages and leaves multiWord as it was. Null is ignored.
     */
    public final void setSentence(Vector charList) {
        if (charList != null) {
            if (charList.size() == 0) {
                if (this.pages != null) {
                    this.pages.clear();
                }
            } else {
                this.multiWord = true;
                this.charList = charList;
                this.length = this.charList.size();
                this.pages.clear();
                this.pageCount = 0;
                this.cursor = 0;
                this.appendPage();
                this.pageIndex = 0;
                this.candidateIndex = 0;
            }
        }
    }

    public final void setPunctConvert(boolean value) {
        this.punctConvert = value;
    }

    /**
     * Switches to character mode over bytes [start, end) of data and shows the first page at once.
     */
    public final void setData(byte[] data, int start, int end, boolean simplified,
                              boolean filterChars) {
        this.dataLength = end - start;
        this.data = data;
        this.dataStart = start;
        this.dataEnd = end;
        this.simplified = simplified;
        this.filterChars = filterChars;
        this.pageIndex = 0;
        this.cursor = 0;
        this.multiWord = false;
        this.length = this.dataLength;
        this.refreshCandidates(0);
    }

    /**
     * Ignores values outside 0 to 9, and any digit after three have been counted. In mode 3, a
     * second digit from 1 to 6 pads a zero and ends input: 3 then 5 gives inputCount 3 and keyCode
     * 305. In modes 2 and 8, a second digit of 1, 3, 7 or 9 replaces the code with that digit
     * times 100: 4 then 7 gives 700. While disabled, digits only produce log lines.
     */
    public final void pressKey(int digit) {
        if (digit >= 0 && digit < 10) {
            if (this.inputCount >= 3) {
                return;
            }

            Log.i("PinYin", "Q9IMDATA set input :" + digit);

            if (this.enabled) {
                ++this.inputCount;

                if (this.mode == 3 && this.inputCount == 2 && (digit > 0 && digit <= 6)) {
                    ++this.inputCount;
                    this.keyCode *= 10;
                }

                this.keyCode = digit + this.keyCode * 10;
                if (((this.mode == 2) || (this.mode == 8)) && (this.inputCount == 2) && ((digit == 1) || (digit == 3) || (digit == 7) || (digit == 9))) {
                    this.inputCount = 3;
                    this.keyCode = digit * 100;
                }
            }

            Log.i("PinYin", "Q9IMDATA\u3000inputCount :" + this.inputCount + "inptHAsh : " + this.keyCode);
        }
    }

    public final void setEnabled(boolean value) {
        this.enabled = value;
    }

    public final boolean isDirty() {
        return this.dirty;
    }

    public final void setMode(int mode) {
        this.reset();
        this.clearKey();
        this.mode = mode;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Phrase mode returns the current page and character mode returns the candidates vector, or
     * null when there is nothing. On the first page after a single key in mode 0 or 6, four quick
     * characters from the host replace slots 0, 1, 2 and 5 of a copy. That page must therefore
     * hold at least six candidates, and the shared vector is left untouched.
     */
    public final Vector getCandidates() {
        if (this.multiWord) {
            return this.pages.size() == 0 ? null : (Vector) this.pages.elementAt(this.pageIndex);
        } else if (this.length == 0) {
            return null;
        } else if ((mode == 0 || mode == 6) && inputCount == 1 && pageIndex == 0) {
            Vector v = new Vector();
            char quickChars[] = null;
            if (mode == 0) {
                quickChars = host.getQuickChars(keyCode, 0);
            } else {
                quickChars = host.getQuickChars(keyCode, 1);
            }
            if (quickChars != null && quickChars.length == 4) {
                v = (Vector) candidates.clone();

                v.set(0, "" + quickChars[0]);
                v.set(1, "" + quickChars[1]);
                v.set(2, "" + quickChars[2]);
                v.set(5, "" + quickChars[3]);
                return v;
            } else {
                if (inputCount == 1 && pageIndex != 0) {
                    cursor -= 4;
                    v = (Vector) candidates.clone();
                    return v;
                }
            }
        } else {
            return this.candidates;
        }
        return this.candidates;
    }

    /**
     * Unlike getCandidates, this returns the whole phrase list in phrase mode.
     */
    public final Vector getCandidateList() {
        if (this.multiWord) {
            return this.pages.size() == 0 ? null : this.charList;
        } else {
            return this.length == 0 ? null : this.candidates;
        }
    }

    public final int getPageIndex() {
        return this.pageIndex;
    }

    /**
     * Loads the key code each mode treats as valid, so isValidKey then returns true. For modes not
     * listed in the switch, only inputCount changes.
     */
    public final void initKeyState() {
        this.inputCount = 2;
        switch (this.mode) {
            case 0:
            case 6:
                this.keyCode = 10;
                this.inputCount = 2;
                break;
            case 1:
            case 5:
            case 7:
                this.keyCode = 9;
                this.inputCount = 2;
                break;
            case 2:
            case 8:
                this.keyCode = 630;
                this.inputCount = 3;
                break;
            case 3:
                this.keyCode = 1742;
                this.inputCount = 3;
                break;
        }
    }

    public final boolean isValidKey() {
        boolean ret = false;
        switch (this.mode) {
            case 0:
            case 6:
                // Key codes 10 here and 9 below match the values set by
                // initKeyState.
                if (this.keyCode == 10) {
                    ret = true;
                }
                break;

            case 1:
            case 5:
            case 7:
                if ((this.keyCode == 9) && (this.inputCount != 1)) {
                    ret = true;
                }
                break;

            case 2:
            case 8:
                // Besides the 630 set by initKeyState, this accepts the hundreds codes that
                // pressKey produces in these modes.
                if ((this.keyCode == 630) || (this.keyCode == 100) || (this.keyCode == 300)
                        || (this.keyCode == 700) || (this.keyCode == 900)) {
                    ret = true;
                }
                break;

            case 3:
                if (this.keyCode == 1742) {
                    ret = true;
                }
                break;
        }

        return ret;
    }

    public final int getKeyCode() {
        return this.keyCode;
    }

    public final int getInputCount() {
        return this.inputCount;
    }

    /**
     * Also re-enables key input, so pressKey counts digits again.
     */
    public final void clearKey() {
        this.inputCount = 0;
        this.keyCode = 0;
        this.enabled = true;
    }

    /**
     * Empties pages, candidates and charList, the last being the caller's vector from setSentence,
     * and rewinds paging. Key state and the character data range are kept.
     */
    public final void reset() {
        if (this.pages != null) {
            this.pages.clear();
        }

        if (this.charList != null) {
            this.charList.clear();
        }

        if (this.candidates != null) {
            this.candidates.clear();
        }

        this.length = 0;
        this.cursor = 0;
        this.pageCount = 0;
        this.pageIndex = 0;
        this.candidateIndex = 0;
    }

    /**
     * Chooses the keypad indicator for the current mode and key state and returns it as a BitmapId
     * ordinal.
     */
    public final int getBitmapIndex() {
        int index;
        switch (mode) {
            case 0:
            case 6:
                if (length == 0 && keyCode != 0) {
                    index = BitmapId.kIMBitmapSTIMNone.ordinal();
                    break;
                }
                if (inputCount == 1 && keyCode % 10 < 6) {
                    // A last digit from 0 to 5 selects STIM2 or STIM21 to STIM25: keyCode 3 gives
                    // kIMBitmapSTIM23.
                    index = BitmapId.kIMBitmapSTIM2.ordinal() + keyCode % 10;
                } else {
                    if (isValidKey()) {
                        index = BitmapId.kIMBitmapGrid.ordinal();
                    } else {
                        index = BitmapId.kIMBitmapSTIM0.ordinal();
                    }
                }
                break;

            case 1:
            case 5:
            case 7:
                if (inputCount > 2 && length == 0) {
                    index = BitmapId.kIMBitmapNone.ordinal();
                } else {
                    if (inputCount == 1) {
                        // keyCode 7 gives kIMBitmapQ97.
                        index = BitmapId.kIMBitmapQ90.ordinal() + keyCode % 10;
                    } else {
                        if (inputCount == 2) {
                            index = BitmapId.kIMBitmapDim.ordinal();
                        } else {
                            if (isValidKey()) {
                                index = BitmapId.kIMBitmapGrid.ordinal();
                            } else
                                index = BitmapId.kIMBitmapWait.ordinal();
                        }
                    }
                }
                break;
            case 2:
            case 8:
                if (inputCount > 2 && length == 0) {
                    index = BitmapId.kIMBitmapPYNone.ordinal();
                } else {
                    if (inputCount == 1) {
                        index = BitmapId.kIMBitmapMiddle.ordinal();
                    } else {
                        if (inputCount == 2 && keyCode % 10 == 0) {
                            index = BitmapId.kIMBitmapMiddle.ordinal();
                            // The cases fall through, each adding one. 20 gives Middle+5 (TailU),
                            // 60 gives TailO, 40 TailI, 90 TailE and 80 TailA, while other tens
                            // stay at Middle.
                            switch (keyCode) {
                                case 20:
                                    index += 1;
                                case 60:
                                    index += 1;
                                case 40:
                                    index += 1;
                                case 90:
                                    index += 1;
                                case 80:
                                    index += 1;
                                default:
                                    break;
                            }
                        } else {
                            if (inputCount == 2
                                    && (keyCode % 10 == 2 || keyCode % 10 == 4 || keyCode % 10 == 5 || keyCode % 10 == 6 || keyCode % 10 == 8)) {
                                index = BitmapId.kIMBitmapMiddle.ordinal();
                                // The same fall-through, keyed on the last digit: 6 gives TailU, 4
                                // TailO, 2 TailI, 5 TailE and 8 TailA. So keyCode 34 gives
                                // kIMBitmapTailO.
                                switch (keyCode % 10) {
                                    case 6:
                                        index += 1;
                                    case 4:
                                        index += 1;
                                    case 2:
                                        index += 1;
                                    case 5:
                                        index += 1;
                                    case 8:
                                        index += 1;
                                    default:
                                        break;
                                }
                            } else {
                                if (isValidKey()) {
                                    index = BitmapId.kIMBitmapGrid.ordinal();
                                } else
                                    index = BitmapId.kIMBitmapHead0.ordinal();
                            }
                        }
                    }
                }
                break;

            case 3:
                if (inputCount > 2 && length == 0) {
                    index = BitmapId.kIMBitmapCYNone.ordinal();
                } else {
                    if (inputCount == 1) {
                        index = BitmapId.kIMBitmapCYMiddle.ordinal();
                    } else {
                        // A second digit from 1 to 6 never reaches here with inputCount 2, because
                        // pressKey has already raised the count to 3 in this mode.
                        if (inputCount == 2 && keyCode % 10 >= 7) {
                            index = BitmapId.kIMBitmapCYTail1.ordinal();
                        } else {
                            if (isValidKey()) {
                                index = BitmapId.kIMBitmapGrid.ordinal();
                            } else
                                index = BitmapId.kIMBitmapCYHead0.ordinal();
                        }
                    }
                }
                break;
            default:
                index = BitmapId.kIMBitmapGrid.ordinal();
        }
        return index;
    }

    public final int getMode() {
        return this.mode;
    }

    /**
     * Cycles modes 0, 1, 2, 3 back to 0, and 6, 7, 8 back to 6. Mode 4 goes to 5, and mode 5 is
     * first mapped to 1 and so moves on to 2. Key and page state are cleared before the change.
     */
    public final int nextMode() {
        this.reset();
        this.clearKey();

        if (this.mode == 5)
            this.mode = 1;

        if (this.mode > 4) {
            ++this.mode;
            if (this.mode == 9)
                this.mode = 6;
        } else {
            ++this.mode;
            if (this.mode == 4)
                this.mode = 0;
        }

        return this.mode;
    }

}
