/*
 * Serves word suggestions and validity checks from a dictionary held by native code reached
 * through JNI. Loading the class tries a chain of native library loads, collecting each failure's
 * text, and writes device details plus that text to a log stream. The constructor opens a native
 * handle from the app's assets, and finalize releases it. getSuggestions flattens the composer's
 * per-position alternatives into fixed-size buffers, calls the native search, and retries with
 * skipped positions when few results come back. The buffers belong to the instance and are
 * overwritten on every call.
 */
package com.dravatia.inputmethod;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Dictionary of standard words backed by a native binary dictionary.
 */
public class BinaryDictionary extends BaseDictionary {

    // Maximum number of suggestions.
    private static final int LIMIT_SUGGESTIONS = 16;

    // Maximum number of alternative codes per input position.
    private static final int LIMIT_ALTERNATIVES = 16;

    // Maximum word length, in characters.
    private static final int LIMIT_WORD_SIZE = 48;

    // Length of needed data structures.
    private static final int LEN_INPUT = LIMIT_WORD_SIZE * LIMIT_ALTERNATIVES;
    /**
     * Each suggestion gets its own 48-character slot, so 16 suggestions take 768 chars; LEN_INPUT
     * likewise gives each of 48 positions 16 code slots.
     */
    private static final int LEN_OUTPUT = LIMIT_WORD_SIZE * LIMIT_SUGGESTIONS;

    // Skip position for the first lookup; -1 skips no input position.
    private static final int NO_SKIP_POSITION = -1;

    static {
        // Open the load log
        FileOutputStream fosLog = null;
        // If the stream can't be opened, fosLog stays null and the log write below is skipped.
        try {
            fosLog = new FileOutputStream("");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Collected load errors
        String logMsg = "";

        // Try each way of loading the native library in turn
        try {
            // Each fallback runs only when the attempt before it threw UnsatisfiedLinkError; any
            // other error escapes the initializer.
            System.loadLibrary("");
        } catch (UnsatisfiedLinkError e1) {
            logMsg += e1 + "\n\n";
            logMsg += e1.getMessage() + "\n\n";
            logMsg += "";
            try {
                System.loadLibrary("");
            } catch (UnsatisfiedLinkError e2) {
                logMsg += e2 + "\n\n";
                logMsg += e2.getMessage() + "\n\n";
                logMsg += "";
                try {
                    System.load("");
                    System.load("");
                } catch (UnsatisfiedLinkError e3) {
                    logMsg += e3 + "\n\n";
                    logMsg += e3.getMessage() + "\n\n";
                    logMsg += "";
                    try {
                        System.loadLibrary("");
                    } catch (UnsatisfiedLinkError e4) {
                        logMsg += e4 + "\n\n";
                        logMsg += e4.getMessage() + "\n\n";
                        logMsg += "";
                        try {
                            System.loadLibrary("");
                        } catch (UnsatisfiedLinkError e5) {
                            logMsg += e5 + "\n\n";
                            logMsg += e5.getMessage() + "\n\n";
                            logMsg += "";
                            Log.e("", "");
                        }
                    }
                }
            }
        }

        // Log output
        if (fosLog != null) {
            try {
                // Written whether or not a load succeeded; logMsg stays empty when the first load
                // works.
                fosLog.write(("" + Build.VERSION.RELEASE + "" + Build.MODEL + "" + Build.DEVICE + "" + Build.PRODUCT + "" + logMsg).getBytes());
                fosLog.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Position i uses slots i * 16 to i * 16 + 15, and unused slots hold -1.
     */
    private int[] mInputCodes = new int[LEN_INPUT];

    /**
     * Suggestion j starts at j * 48 and ends at the first zero char, and its frequency is
     * mFrequencies[j].
     */
    private char[] mOutputChars = new char[LEN_OUTPUT];
    private int[] mFrequencies = new int[LIMIT_SUGGESTIONS];
    private int mDict;

    /**
     * A missing native library surfaces as a new plain Exception thrown without a throws clause,
     * and the link error itself is not attached.
     */
    public BinaryDictionary(Context context) {
        AssetManager am = context.getResources().getAssets();
        String packageName = context.getResources().getString(R.raw.main);
        try {
            mDict = openNative(am, packageName, 2, 2);
        } catch (UnsatisfiedLinkError e) {
            // A missing native library is reported as an undeclared checked exception.
            throw sneakyThrow(new Exception());
        }
    }

    /**
     * Zeroing the handle makes repeat calls do nothing, so finalize can run after an earlier
     * release.
     */
    private synchronized void release() {
        if (mDict != 0) {
            closeNative(mDict);
            mDict = 0;
        }
    }

    @Override
    public final void getSuggestions(final WordComposer composer, final SuggestionListener listener) {
        final int codesSize = composer.size();
        // Won't deal with really long words. 
        if (codesSize > LIMIT_WORD_SIZE - 1) return;

        // Refilling with -1 keeps codes from an earlier, longer word or longer alternative list
        // out of this search.
        Arrays.fill(mInputCodes, -1);
        for (int i = 0; i < codesSize; i++) {
            int[] alternatives = composer.getCodesAt(i);
            // Alternatives beyond 16 are dropped; for example, 20 at position 2 copy only the
            // first 16, into slots 32 to 47.
            System.arraycopy(alternatives, 0, mInputCodes, i * LIMIT_ALTERNATIVES, Math.min(alternatives.length, LIMIT_ALTERNATIVES));
        }
        Arrays.fill(mOutputChars, (char) 0);
        Arrays.fill(mFrequencies, 0);

        int count = getSuggestionsNative(mDict, mInputCodes, codesSize, mOutputChars, mFrequencies, LIMIT_WORD_SIZE, LIMIT_SUGGESTIONS, LIMIT_ALTERNATIVES, NO_SKIP_POSITION);
        // With fewer than 10 suggestions, retry skipping one input position at a time. 
        if (count < 10) {
            // Stops at the first skipped position that yields any result. For example, 3 results
            // at first, then 0 when skipping position 0 and 5 when skipping position 1, leaves
            // count at 5.
            for (int i = 0; i < codesSize; i++) {
                int suggestions = getSuggestionsNative(mDict, mInputCodes, codesSize, mOutputChars, mFrequencies, LIMIT_WORD_SIZE, LIMIT_SUGGESTIONS, LIMIT_ALTERNATIVES, i);
                count = Math.max(count, suggestions);
                if (suggestions > 0) break;
            }
        }

        // Report each suggestion with a positive frequency. 
        for (int j = 0; j < count; j++) {
            // Reporting ends at the first slot whose frequency is below 1.
            if (mFrequencies[j] < 1) break;
            int start = j * LIMIT_WORD_SIZE;
            int l = 0;
            while (mOutputChars[start + l] != 0) {
                l++;
            }
            if (l > 0) {
                listener.addSuggestion(mOutputChars, start, l, mFrequencies[j]);
            }
        }
    }

    @Override
    public final boolean isValidWord(CharSequence word) {
        // The word is lower-cased with the default locale before the native lookup.
        if (word == null) return false;
        final char[] chars = word.toString().toLowerCase().toCharArray();
        return isValidWordNative(mDict, chars, chars.length);
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    private native int openNative(AssetManager am, String sourcedir, int maxWordLength, int maxSpaceTypes);

    private native boolean isValidWordNative(int dict, char[] word, int wordLength);

    private native int getSuggestionsNative(int dict, int[] inputCodes, int codesSize, char[] outputChars, int[] frequencies, int maxWordLength, int maxWords, int maxAlternatives, int skipPos);

    private native void closeNative(int dict);

    /**
     * The cast to T is erased at runtime, so any Throwable is rethrown unchecked; the return type
     * only lets callers write throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
