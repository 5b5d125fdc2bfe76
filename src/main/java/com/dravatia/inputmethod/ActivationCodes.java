/*
 * Builds and checks 16-character activation codes from a hardware string and an installation-date
 * string, turns a code into remaining trial days, and appends text lines to a log file.
 * computeCode folds both strings into one long through the permutation table. It maps that long to
 * digits, or to alphabet symbols when the hardware string has an uppercase A–Z letter in its first
 * 16 characters. In the symbol form positions 2, 5, 10 and 14 hold 'I', and daysRemaining and
 * compareCodes treat those same four positions specially. All members are static and use only
 * their arguments and the constant tables.
 */
package com.dravatia.inputmethod;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("all")
public final class ActivationCodes {

    /**
     * Holds each of 0 to 15 exactly once, so permutation[i] and permutation[15 - i] always index a
     * 16-character array, and a loop over it visits every position once.
     */
    private static final char[] permutation = {0x09, 0x06, 0x0b, 0x0d, 0x08, 0x02, 0x0f, 0x04, 0x0c, 0x0e, 0x03, 0x00, 0x05, 0x0a, 0x07, 0x01};

    /**
     * 34 symbols with no '1' and no 'I', so an 'I' in a code never comes from this table.
     */
    private static final char[] alphabet =
        {'0', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

    private static final char[] tableZero =
        {0x04, 0x13, 0x01, 0x16, 0x20, 0x1b, 0x1d, 0x15, 0x0f, 0x19, 0x00, 0x06, 0x1f, 0x1c, 0x0b, 0x1a};

    private static final char[] tableOne =
        {};

    private static final char[] tableTwo =
        {};

    private static final char[] tableThree =
        {0x16, 0x0e, 0x09, 0x12, 0x01, 0x18, 0x0d, 0x22, 0x05, 0x00, 0x1c, 0x25, 0x10, 0x03, 0x20, 0x19};

    // Log data to file.
    public static void appendLog(final String text) {
        new Date();
        new SimpleDateFormat("");
        FileOutputStream fOut = null;
        OutputStreamWriter osw = null;
        try {
            // Create the "q9" directory if it doesn't exist.
            final File dir = new File("/sdcard/q9/");
            if (!dir.exists()) {
                dir.mkdir();
            }
            final File q9Log = new File("/sdcard/q9/q9log.txt");
            boolean append = false; // only appended when the existing log has the current version header
            if (q9Log.exists()) {
                FileInputStream fis = null;
                BufferedReader in = null;
                try {
                    fis = new FileInputStream(q9Log);
                    in = new BufferedReader(new InputStreamReader(fis));
                    // An empty file makes readLine return null, so contains throws and the catch
                    // falls back to overwriting the log.
                    append = in.readLine().contains("Log:v06");
                } catch (Exception fnfe) {
                    append = false;
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (Exception e) {
                    }
                }
            }
            // Now write the line to the file.
            fOut = new FileOutputStream("/sdcard/q9/q9log.txt", append);
            osw = new OutputStreamWriter(fOut);
            if (!append) {
                osw.append("");
            }
            osw.append(text + "\n");
            osw.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (osw != null) {
                    osw.close();
                }
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Table numbers 0, 1 and 2 pick their named arrays, and any other value, negatives included,
     * picks tableThree. An index outside the chosen array throws ArrayIndexOutOfBoundsException.
     */
    public static int tableValue(final int table, final int index) {
        if (table == 0) {
            return tableZero[index];
        } else if (table == 1) {
            return tableOne[index];
        } else if (table == 2) {
            return tableTwo[index];
        } else {
            return tableThree[index];
        }
    }

    /**
     * Linear search that returns the symbol's position, or 34 for a character not in the table
     * such as '1', 'I' or a lowercase letter; for example, 'B' gives 10.
     */
    private static long alphabetIndex(final char character) {
        long index = alphabet.length;
        for (int i = 0; i < alphabet.length; i++) {
            if (alphabet[i] == character) {
                index = i;
                break;
            }
        }
        return index;
    }

    public static String buildCode(final String enteredHW, final String installationDate) {
        if (enteredHW.length() < 16) {
            return "";
        } else {
            return computeCode(enteredHW, installationDate);
        }
    }

    /**
     * Returns 1 as soon as one of the first 16 characters is 'A' to 'Z', else 0. Lowercase letters
     * don't count, and a shorter string throws StringIndexOutOfBoundsException.
     */
    public static short checkUppercase(final String enteredHW) {
        short flag = 0;
        for (int i = 0; i < 16; i++) {
            if ('A' <= enteredHW.charAt(i) && enteredHW.charAt(i) <= 'Z') {
                flag = 1;
                break;
            }
        }
        return flag;
    }

    /**
     * Both inputs need at least 16 characters. Letters are upper-cased only in the local copy; the
     * output form is chosen from the unchanged eHWVal, so an all-lowercase hardware string gives
     * digits.
     */
    public static String computeCode(final String eHWVal, final String iDate) {
        final char[] acCode = new char[16];
        final StringBuffer encoded = new StringBuffer(20);

        final char[] enteredHW = eHWVal.toCharArray();
        final char[] installationDate = iDate.toCharArray();
        // convert lower case to uppercase
        for (int i = 0; i < 16; i++) {
            if ('a' <= enteredHW[i] && enteredHW[i] <= 'z') {
                enteredHW[i] -= 'a' - 'A';
            }
        }

        // compute algorithm
        long cipher = 0;
        for (int i = 0; i < 16; i++) {
            // Each round adds a product of four characters, two picked through permutation from
            // opposite ends, weighted by the round number 1 to 16, so character order changes the
            // result.
            cipher += (long) enteredHW[permutation[i]] * installationDate[permutation[15 - i]] * ((long) enteredHW[i] + installationDate[i]) * (i + 1L);
            // The cast binds before %, so the remainder is taken on the low 32 bits. When those
            // read as negative, no case matches and nothing is added that round.
            switch ((int) cipher % 6) {
                case 0:
                    cipher += 39;
                    break;
                case 1:
                    cipher += 17;
                    break;
                case 2:
                    cipher += 97;
                    break;
                case 3:
                    cipher += 25;
                    break;
                case 4:
                    cipher += 54;
                    break;
                case 5:
                    cipher += 72;
                    break;
            }
        }
        // result depends on: hw indices, hw chars, cipher

        int index = 0;
        // The modulus grows with permutation[i], from 11 up to 176, so each position reads a
        // different remainder of one cipher. Example: cipher 1000 at i = 0 (permutation 9) gives
        // 1000 % 110 = 10, so the symbol form yields alphabet[10] = 'B' and the digit form yields
        // '0'.
        for (int i = 0; i < 16; i++) {
            if (checkUppercase(eHWVal) == 1) {
                final int bwt = (int) (cipher % (11L * (permutation[i] + 1)) % 34);
                if (i == 10 || i == 14 || i == 2 || i == 5) {
                    acCode[index] = 'I';
                } else {
                    acCode[index] = alphabet[bwt];
                }
            } else {
                final int bwt = (int) (cipher % (11L * (permutation[i] + 1)) % 10);
                acCode[index] = (char) ('0' + bwt);
            }
            index++;
        }
        encoded.append(acCode);
        return encoded.toString();
    }

    public static short daysRemaining(final String code) {
        // init
        long trialDays = 0;
        if (checkUppercase(code) == 0) {
            // return 1 day;
            return (short) (trialDays = 1);
        }

        // get today date in days
        final long today = Calendar.getInstance().getTimeInMillis() / 1000L / 3600L / 24L;
        final char[] acCode = code.toCharArray();

        if (checkUppercase(code) == 1) {
            // codes with an 'I' marker get no days
            if (acCode[10] == 'I' || acCode[14] == 'I' || acCode[2] == 'I') {
                // A code taken straight from computeCode's symbol form has 'I' at 2, 10 and 14, so
                // it always lands here.
                trialDays = 0;
            } else {
                // valid check
                boolean valid = false;
                if (checkUppercase(code) == 1) {
                    long cipher = 0;
                    for (int i = 0; i < 16; i++) {
                        if (permutation[i] != 5) {
                            cipher = cipher ^ code.charAt(permutation[i]);
                        }
                    }
                    // The XOR covers the other 15 positions, with position 5 left out of its own
                    // check. Example: an XOR of 70 gives 70 % 34 = 2, so position 5 must hold
                    // alphabet[2] = '3'.
                    valid = (alphabet[(int) (cipher % alphabet.length)] == code.charAt(5));
                }

                // A valid code's expiry day is 14930 plus a base-34 number read from positions 2
                // (high), 14 and 10 (low). For example, '0', '2' and '3' there give 0 * 1156 + 1 *
                // 34 + 2 = 36, which makes 14966.
                if (valid == false) {
                    trialDays = 0;
                } else {
                    // compute trial time limit
                    trialDays = 14930 + alphabetIndex(acCode[2]) * alphabet.length * alphabet.length + alphabetIndex(acCode[14]) * alphabet.length + alphabetIndex(acCode[10]);
                }
            }
        } else // one year from now
        {
            trialDays = Calendar.getInstance().getTimeInMillis() / 1000L / 3600L / 24L + 365;
        }

        // compute difference in days
        return (short) (trialDays - today);
    }

    /**
     * Returns 0 on a match and 1 otherwise. The form is judged from Code1 alone: in symbol form
     * positions 2, 5, 10 and 14 are ignored and both codes need 16 characters, and otherwise the
     * whole strings must be equal.
     */
    public static short compareCodes(final String Code1, final String Code2) {
        short flag = 1;

        if (checkUppercase(Code1) == 1) {
            flag = 0;
            for (int i = 0; i < 16; i++) {
                if (i == 10 || i == 14 || i == 2 || i == 5) {
                    continue;
                }
                if (Code1.charAt(i) != Code2.charAt(i)) {
                    flag = 1;
                    break;
                }
            }
        } else {
            flag = (short) (Code1.equals(Code2) ? 0 : 1);
        }

        return flag;
    }

}
