/*
 * Builds prediction lists and feeds them to the nine-key engine's phrase mode. inputKey gathers
 * candidates in order from recent history phrases, the character index and the host vocabulary,
 * then hands them to NineKeyEngine.setSentence. commitCandidates replaces history with given
 * phrases and replays them through inputKey. saveHistory serialises the current history for the
 * host. The predicting and associating flags decide which sources inputKey uses.
 */
package app.pinyin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class InputController {
    private CharIndex index;

    private InputConnectionHost host;

    private InputHistory history;

    /**
     * When true, inputKey records typed character pairs into history and offers history
     * suggestions first.
     */
    boolean predicting;

    private NineKeyEngine engine;

    /**
     * The last single character typed in predicting mode, used to form two-character history
     * entries. It is empty after clearPrefix or after any multi-character input.
     */
    private String prevKey;

    boolean associating;

    private Vector vocabulary;

    /**
     * The vocabulary is fetched from the host once here. CharIndex parses the host's index data
     * immediately.
     */
    public InputController(InputConnectionHost connectionHost, NineKeyEngine engine) {
        this.prevKey = "";
        this.predicting = false;
        this.associating = false;
        this.history = new InputHistory();
        this.host = connectionHost;
        this.vocabulary = this.host.getVocabulary();
        this.engine = engine;
        this.index = new CharIndex(connectionHost);
    }

    /**
     * Appends index entries for the last character of s that are not already present. It then
     * makes sure '的' is offered: with more than eight entries it goes into slot 8, the last place
     * on the engine's first nine-item page, otherwise at the end. For example, 12 entries put it
     * at index 8 and 5 entries put it at index 5.
     */
    private void addCandidates(Vector v, String s) {
        char key = s.charAt(s.length() - 1);
        Vector candidates = index.lookup(key);

        for (int i = 0; i < candidates.size(); i++) {
            String candidate = (String) candidates.elementAt(i);
            if (!v.contains(candidate))
                v.addElement(candidate);
        }

        if (!v.contains("的")) {
            if (v.size() > 8)
                v.insertElementAt("的", 8);
            else {
                v.addElement("的");
            }
        }
    }

    /**
     * Walks candidates from the end, where InputHistory keeps the newest phrase. For each phrase
     * of two or more characters that starts with the last character of fullKey, it adds the rest
     * of the phrase if not already present. Only single-character suffixes count: after five of
     * them the walk stops, while longer suffixes never count toward the limit.
     */
    private static void addPhraseSuffixes(Vector candidates, Vector output, String fullKey) {
        int likeCount = 0;
        int i = candidates.size() - 1;

        while (i >= 0) {
            String candidate = (String) candidates.elementAt(i);
            if (candidate.length() > 1) {
                if (candidate.charAt(0) == fullKey.charAt(fullKey.length() - 1)) {
                    String suffix = candidate.substring(1);

                    if (!output.contains(suffix)) {
                        output.addElement(suffix);
                        if (suffix.length() == 1) {
                            ++likeCount;
                            if (likeCount >= 5)
                                break;
                        }
                    }
                }
            }
            i--;
        }
    }

    public final void clearPrefix() {
        this.prevKey = "";
    }

    /**
     * Builds a fresh list for keystr and always passes it to the engine. With neither flag set,
     * the engine receives an empty list, which clears its pages.
     */
    public final void inputKey(String keystr) {
        Vector predictions = new Vector();
        if (this.predicting) {
            // A single character typed after another single character is saved as a pair: 'a' then
            // 'b' adds "ab" to history. Any multi-character input breaks the chain.
            if (keystr.length() != 1)
                this.prevKey = "";
            else if (this.prevKey.length() != 1) {
                this.prevKey = keystr;
            } else {
                this.history.addEntry(this.prevKey + keystr);
                this.prevKey = keystr;
            }
            // History suffixes go first, so recent phrases lead the list ahead of index and
            // vocabulary entries.
            addPhraseSuffixes(this.history.getCurrent(), predictions, keystr);
            addCandidates(predictions, keystr);
            addPhraseSuffixes(this.vocabulary, predictions, keystr);
        } else if (this.associating) {
            addCandidates(predictions, keystr);
            addPhraseSuffixes(this.vocabulary, predictions, keystr);
        }
        this.engine.setSentence(predictions);
    }

    /**
     * Installs a copy of cands as history, then consumes cands, removing each entry as it is
     * replayed, so the caller's vector ends up empty. Every entry needs at least two characters.
     * If an entry's first character equals the previous entry's second, only its second character
     * is typed, continuing the pair chain. Otherwise the prefix is cleared and both characters are
     * typed: "ab", "bc", "xy" types a, b, c, then x, y. Null clears history.
     */
    public final void commitCandidates(Vector cands) {
        if (cands != null) {
            this.history.setCurrent(cands);
            String prevInput = "";
            int idx = 0;

            while (!cands.isEmpty()) {
                if (idx == 0) {
                    this.inputKey(((String) cands.get(idx)).toString().substring(0, 1));
                    this.inputKey(((String) cands.get(idx)).toString().substring(1, 2));
                    prevInput = ((String) cands.get(idx)).toString().substring(1, 2);
                } else {
                    String firstChar = ((String) cands.get(0)).toString().substring(0, 1);
                    if (firstChar.equals(prevInput)) {
                        this.inputKey(((String) cands.get(0)).toString().substring(1, 2));
                        prevInput = ((String) cands.get(0)).toString().substring(1, 2);
                    } else {
                        this.prevKey = "";
                        this.inputKey(((String) cands.get(0)).toString().substring(0, 1));
                        this.inputKey(((String) cands.get(0)).toString().substring(1, 2));
                        prevInput = ((String) cands.get(0)).toString().substring(1, 2);
                    }
                }
                cands.remove(0);
                idx++;
            }
        } else {
            this.history.setCurrent(new Vector());
        }
    }

    public final void setAssociating(boolean associating) {
        this.associating = associating;
    }

    /**
     * Encodes each history entry as UTF-16 with the low byte first, then makes two write(int)
     * calls after it. The whole buffer goes to the host in a single storeHistory call.
     */
    public final void saveHistory() {
        Vector entries = this.history.getCurrent();
        int count = entries.size();
        ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
        for (int i = 0; i < count; i++) {
            String word = (String) entries.elementAt(i);
            int len = word.length();
            byte[] bytes = new byte[2 * len];
            for (int j = 0; j < len; j++) {
                int lo = word.charAt(j) & 0xFF;
                int hi = (word.charAt(j) & 0xFF00) >> 8;
                bytes[(j * 2)] = ((byte) lo);
                bytes[(j * 2 + 1)] = ((byte) hi);
            }
            try {
                bufStream.write(bytes);
                bufStream.write(3328);
                bufStream.write(2560);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.host.storeHistory(bufStream.toByteArray());
    }
}
