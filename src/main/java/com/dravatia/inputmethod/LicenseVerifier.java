/*
 * Runs a license check on its own thread: run() contacts a server at most twice, turns each reply
 * into a verdict, and records the outcome in SharedPreferences and in the status and trialDays
 * fields that getStatus and getTrialDays expose. Each reply is reduced to a string that is "1"
 * when no verdict was reached, "" when a marker resource string was found, or a 16-character code
 * cut out of the body. A code is compared with storedKey through ActivationCodes. A mismatch or a
 * marker moves on to the second request when verifyOnline is set, and to a local check of
 * licenseKey (verifyChecksum, isKnownKey, expiryCode) when allowTrial is set.
 */
package com.dravatia.inputmethod;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public final class LicenseVerifier extends Thread {
    Q9InputMethod ime;
    private String serialNumber;
    private String altSerialNumber;
    private String licenseKey;
    private String userId;
    private String storedKey;
    /**
     * Starts at 1 and keeps that value unless run reaches a verdict. run sets -100 on the rejected
     * path, -101 after a local key check, or a days count from 1 to 30 taken from
     * ActivationCodes.daysRemaining.
     */
    private int trialDays = 1;
    /**
     * Stays 0 when run returns early, for example on a matching code, no verdict or a malformed
     * URL. Otherwise run sets 4 together with trialDays -100, 3 or 1 together with -101, or 8
     * together with a days count.
     */
    private int status = 0;
    private SharedPreferences prefs;
    private Resources resources;
    /**
     * Caps how many lines of each HTTP reply are read. Later lines are never examined, so markers
     * and codes must appear within the first 10.
     */
    private final int maxLines = 10;
    private final int blockLength = 12;
    private final int rotorCount = 3;
    private final int rounds = 1;
    private final int shiftAmount = 4;
    private final int tableSize = 16;
    private final char[] permForward;
    /**
     * Position map for verifyChecksum: the key character at index i is moved to index
     * permInverse[i]. Entries the constructor does not assign keep the char default of 0.
     */
    private final char[] permInverse;
    /**
     * When set, run sends the second request, built from altSerialNumber, after the first reply
     * gives either a mismatching code or no verdict.
     */
    private boolean verifyOnline;
    /**
     * When clear, the paths that would otherwise fall back to the local licenseKey check write the
     * rejected state (-100) instead.
     */
    private boolean allowTrial;
    /**
     * Becomes storedKey for the second comparison when
     * ActivationCodes.checkUppercase(altSerialNumber) returns 1.
     */
    private String fallbackKey;
    /**
     * Compared with the code built from licenseKey and userId. It is passed to
     * ActivationCodes.daysRemaining only when they match.
     */
    private String expiryCode;

    /**
     * Only fills the two tables and copies the arguments. No check or I/O happens until the thread
     * is started and run executes, and run dereferences prefs and resources before any request is
     * made.
     */
    public LicenseVerifier(String serialNumber, String altSerialNumber, String licenseKey,
            String userId, String storedKey, String fallbackKey, String expiryCode,
            SharedPreferences prefs, Resources resources, boolean verifyOnline, boolean allowTrial,
            Q9InputMethod ime) {
        this.permForward = new char[16];
        this.permForward[0] = 8;
        this.permForward[1] = 2;
        this.permForward[2] = 11;
        this.permForward[3] = 14;
        this.permForward[4] = 3;
        this.permForward[6] = 1;
        this.permForward[7] = 7;
        this.permForward[8] = 6;
        this.permForward[9] = 10;
        this.permForward[10] = 4;
        this.permForward[11] = 15;
        this.permForward[12] = 5;
        this.permForward[13] = 9;
        this.permForward[14] = 12;
        this.permForward[15] = 13;
        this.permInverse = new char[16];
        this.permInverse[0] = 5;
        this.permInverse[1] = 6;
        this.permInverse[2] = 1;
        this.permInverse[3] = 4;
        this.permInverse[4] = 10;
        this.permInverse[5] = 12;
        this.permInverse[6] = 8;
        this.permInverse[7] = 7;
        this.permInverse[9] = 13;
        this.permInverse[10] = 9;
        this.permInverse[11] = 2;
        this.permInverse[12] = 14;
        this.permInverse[13] = 15;
        this.permInverse[14] = 3;
        this.permInverse[15] = 11;
        this.serialNumber = serialNumber;
        this.altSerialNumber = altSerialNumber;
        this.licenseKey = licenseKey;
        this.userId = userId;
        this.prefs = prefs;
        this.storedKey = storedKey;
        this.verifyOnline = verifyOnline;
        this.allowTrial = allowTrial;
        this.fallbackKey = fallbackKey;
        this.expiryCode = expiryCode;
        this.ime = ime;
        this.resources = resources;
    }

    /**
     * Accepts a key that equals one fixed literal, or one for which ActivationCodes.checkUppercase
     * returns 1. A null key throws NullPointerException from equals. The callers in run reach this
     * method only after verifyChecksum has returned false, since it is the second half of an or.
     */
    private static boolean isKnownKey(String key) {
        return key.equals("BFDGABJHCCJBBKCC")
                || ActivationCodes.checkUppercase(key) == 1;
    }

    // Unscrambles the 16-character key with permInverse and checks that its last
    // character is the weighted digit sum of the others, modulo 10.
    private boolean verifyChecksum(char[] key) {
        // Copies the first 16 chars into a 17-slot buffer. A key shorter than 16 throws
        // ArrayIndexOutOfBoundsException, and any characters after the 16th are ignored.
        char[] chars = new char[17];
        for (char i = 0; i < 16; ++i) {
            chars[i] = key[i];
        }
        char[] permuted = new char[17];
        // Scatters rather than gathers. With permInverse[0] = 5 the first key character lands at
        // index 5, and with permInverse[2] = 1 the third character lands at index 1.
        for (char i = 0; i < 16; ++i) {
            permuted[this.permInverse[i]] = chars[i];
        }
        // Copies the unscrambled order back into chars, so the sum below reads positions in that
        // order.
        for (char i = 0; i < 16; ++i) {
            chars[i] = permuted[i];
        }
        // Saved here because slot 15 is overwritten with the computed digit below.
        char checkDigit = chars[15];
        long sum = 0L;
        // Weights each digit by its index, so index 0 contributes nothing. Example: unscrambled
        // digits '3' at index 1 and '4' at index 2, with '0' everywhere else, give 3*1 + 4*2 = 11.
        // Since 11 % 10 = 1, index 15 must hold '1'.
        for (int j = 14; j >= 0; --j) {
            sum += (chars[j] - '0') * (char)j;
        }
        // Writes only into the local copy, so the caller's array is left unchanged.
        chars[15] = (char)((char)(sum % 10L) + '0');
        return chars[15] == checkDigit;
    }

    /**
     * Returns a field written by run on the worker thread. Read it after that thread has finished,
     * for example after join, to be sure of seeing the final value.
     */
    public final int getTrialDays() {
        return this.trialDays;
    }

    /**
     * The same visibility rule as getTrialDays applies. A result of 0 means run has set no status.
     */
    public final int getStatus() {
        return this.status;
    }

    @Override
    public final void run() {
        // One editor is reused for almost every write below. freshInstall is committed before any
        // network work, so it is stored even when the requests fail.
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("freshInstall", 1);
        editor.commit();

        // The model falls back to "" when Build.MODEL is null. Both values are URL-encoded because
        // they go into the query string. Every Java platform must support UTF-8, so the catch is
        // not expected to run.
        String osVersion = Build.VERSION.RELEASE;
        String model = "";
        if (Build.MODEL != null) {
            model = Build.MODEL;
        }
        try {
            model = URLEncoder.encode(model, "UTF-8");
            osVersion = URLEncoder.encode(osVersion, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The two request URLs differ only in the serialnumber parameter: this one uses
        // serialNumber and url2 uses altSerialNumber. The base address and the version both come
        // from string resources.
        String url1 = this.resources.getString(R.string.r1) + "?serialnumber=" + this.serialNumber
                + "&userid=" + this.userId + "&email=verify@vendor.example&name=Q9"
                + this.resources.getString(R.string.q9version) + "," + model + ",OS" + osVersion
                + "&q9Andriod=true&lang=b5";
                
        String url2 = this.resources.getString(R.string.r1) + "?serialnumber=" + this.altSerialNumber
                + "&userid=" + this.userId + "&email=verify@vendor.example&name=Q9"
                + this.resources.getString(R.string.q9version) + "," + model + ",OS" + osVersion
                + "&q9Andriod=true&lang=b5";
                
        // A malformed url1 leaves urlObj null. run then ends after the freshInstall write, with
        // status 0 and trialDays 1.
        URL urlObj = null;
        try {
            urlObj = new URL(url1);
        } catch (MalformedURLException e) {
            // ignore
        }

        if (urlObj != null) {
            HttpURLConnection conn = null;
            // Verdict encoding used from here on: length 1 ("1") means no verdict, length 0 means
            // a marker was found or the code could not be cut out, and length 16 is a code from
            // the server. The value stays "1" if an IOException interrupts the request.
            String responseUrl = "1";
            try {
                conn = (HttpURLConnection) urlObj.openConnection();
                conn.setConnectTimeout(5000);
                // For HTTP error statuses, getInputStream throws IOException. Those replies
                // therefore end in the catch with the "1" verdict and never reach the responseCode
                // test.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                int linesRead = 0;
                int responseCode = conn.getResponseCode();
                String responseBody = "";

                // Each line is prefixed with a newline, so the body starts with "\n". Only the
                // first maxLines lines are kept.
                while (linesRead < this.maxLines) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    linesRead++;
                    responseBody = responseBody + "\n" + line;
                }

                reader.close();
                conn.disconnect();

                // Any status other than 200, or a 200 reply with no lines, counts as no verdict.
                if (responseCode != 200) {
                    responseUrl = "1";
                } else if (linesRead > 0) {
                    // The first marker found decides the verdict. r4 and r5 take precedence over
                    // r7, and r7 takes precedence over r3 and r6. Every marker except r7 yields
                    // "".
                    if (-1 != responseBody.indexOf(this.resources.getString(R.string.r4))) {
                        responseUrl = "";
                    } else if (-1 != responseBody.indexOf(this.resources.getString(R.string.r5))) {
                        responseUrl = "";
                    } else if (-1 != responseBody.indexOf(this.resources.getString(R.string.r7))) {
                        // A code is accepted only when exactly 16 characters sit between the end
                        // of the r15 marker and "&count=". Example: r15 found at index 10 with
                        // length 5 requires "&count=" at index 31, and the code is then
                        // substring(15, 31).
                        int startIdx = responseBody.indexOf(this.resources.getString(R.string.r15));
                        int endIdx = responseBody.indexOf("&count=");
                        if (startIdx != -1 && endIdx - startIdx - this.resources.getString(R.string.r15).length() == 16) {
                            responseUrl = responseBody.substring(
                                    this.resources.getString(R.string.r15).length() + startIdx,
                                    startIdx + this.resources.getString(R.string.r15).length() + 16);
                        } else {
                            // An r7 reply whose code is missing or has the wrong length is treated
                            // like a marker reply.
                            responseUrl = "";
                        }
                    } else if (-1 != responseBody.indexOf(this.resources.getString(R.string.r3))) {
                        responseUrl = "";
                    } else if (-1 != responseBody.indexOf(this.resources.getString(R.string.r6))) {
                        responseUrl = "";
                    } else {
                        // A 200 reply containing none of the markers counts as no verdict.
                        responseUrl = "1";
                    }
                } else {
                    responseUrl = "1";
                }
            } catch (IOException e) {
                // ignore
            }

            // A "1" verdict goes to the else branch further down. Both "" and a 16-character code
            // are handled inside this block.
            if (responseUrl.length() != 1) {
                if (responseUrl.length() == 16) {
                    // chedtdy is set to 2 as soon as a 16-character code arrives, before the code
                    // is compared and whether or not it matches.
                    editor.putInt("chedtdy", 2);
                    editor.commit();
                    // A return value of 0 from compareCodes is the match case. Returning here
                    // leaves status 0 and trialDays 1, so only freshInstall and chedtdy have been
                    // written.
                    if (ActivationCodes.compareCodes(this.storedKey, responseUrl) == 0) {
                        return;
                    }
                    // Without verifyOnline, a mismatching code falls through to the responseUrl ==
                    // "" test below. It fails that test and ends in the rejected writes.
                    if (this.verifyOnline) {
                        URL urlObj2 = null;
                        try {
                            urlObj2 = new URL(url2);
                        } catch (MalformedURLException e) {
                            // ignore
                        }
                        if (urlObj2 != null) {
                            try {
                                // Sends the second request to url2 and applies the same parsing
                                // rules as for the first.
                                HttpURLConnection conn2 = (HttpURLConnection) urlObj2.openConnection();
                                conn2.setConnectTimeout(5000);
                                BufferedReader reader2 = new BufferedReader(new InputStreamReader(conn2.getInputStream()));

                                int responseCode2 = conn2.getResponseCode();
                                int linesRead2 = 0;

                                // The second response is appended to the first code and parsed from there
                                while (linesRead2 < this.maxLines) {
                                    String line = reader2.readLine();
                                    if (line == null) {
                                        break;
                                    }
                                    linesRead2++;
                                    responseUrl = responseUrl + "\n" + line;
                                }

                                reader2.close();
                                conn2.disconnect();

                                if (responseCode2 != 200) {
                                    responseUrl = "1";
                                } else if (linesRead2 > 0) {
                                    if (-1 != responseUrl.indexOf(this.resources.getString(R.string.r4))) {
                                        responseUrl = "";
                                    } else if (-1 != responseUrl.indexOf(this.resources.getString(R.string.r5))) {
                                        responseUrl = "";
                                    } else if (-1 != responseUrl.indexOf(this.resources.getString(R.string.r7))) {
                                        int startIdx = responseUrl.indexOf(this.resources.getString(R.string.r15));
                                        int endIdx = responseUrl.indexOf("&count=");
                                        if (startIdx != -1 && endIdx - startIdx - this.resources.getString(R.string.r15).length() == 16) {
                                            responseUrl = responseUrl.substring(
                                                    this.resources.getString(R.string.r15).length() + startIdx,
                                                    startIdx + this.resources.getString(R.string.r15).length() + 16);
                                        } else {
                                            responseUrl = "";
                                        }
                                    } else if (-1 != responseUrl.indexOf(this.resources.getString(R.string.r3))) {
                                        responseUrl = "";
                                    } else if (-1 != responseUrl.indexOf(this.resources.getString(R.string.r6))) {
                                        responseUrl = "";
                                    } else {
                                        responseUrl = "1";
                                    }
                                } else {
                                    responseUrl = "1";
                                }
                            } catch (IOException e) {
                                // An IOException thrown after some lines were appended would leave
                                // a combined string, so the catch resets the value to "1".
                                responseUrl = "1";
                            }

                            // A "1" from the second request skips this block and reaches the test
                            // below, where any non-empty value ends in the rejected writes.
                            if (responseUrl.length() != 1) {
                                // A "" verdict from the second reply rejects at once, even when
                                // allowTrial is set.
                                if (responseUrl.length() != 16) {
                                    this.trialDays = -100;
                                    this.status = 4;
                                    editor.putInt("q9trial_date", -100);
                                    editor.putInt("isReg", -1);
                                    editor.putInt("q9_trialing", -100);
                                    editor.commit();
                                    return;
                                }

                                editor.putInt("chedtdy", 2);
                                editor.commit();
                                // The expected code depends on checkUppercase(altSerialNumber). A
                                // result of 0 builds it from altSerialNumber and userId, 1 uses
                                // fallbackKey, and any other result keeps the previous storedKey.
                                if (ActivationCodes.checkUppercase(this.altSerialNumber) == 0) {
                                    this.storedKey = ActivationCodes.buildCode(this.altSerialNumber, this.userId);
                                } else if (ActivationCodes.checkUppercase(this.altSerialNumber) == 1) {
                                    this.storedKey = this.fallbackKey;
                                }

                                // A match ends run with status still 0.
                                if (ActivationCodes.compareCodes(this.storedKey, responseUrl) == 0) {
                                    return;
                                }

                                if (!this.allowTrial) {
                                    this.trialDays = -100;
                                    this.status = 4;
                                    this.trialDays = -100;
                                    editor.putInt("q9trial_date", -100);
                                    editor.putInt("isReg", -1);
                                    editor.putInt("q9_trialing", -100);
                                    editor.commit();
                                    return;
                                }

                                // Local fallback: licenseKey must pass checkUppercase and either
                                // the checksum or isKnownKey. When it passes, storedKey is
                                // replaced by the code built from licenseKey and userId.
                                if (ActivationCodes.checkUppercase(this.licenseKey) == 1
                                        && (verifyChecksum(this.licenseKey.toCharArray()) || isKnownKey(this.licenseKey))) {
                                    this.storedKey = ActivationCodes.buildCode(this.licenseKey, this.userId);
                                    // daysRemaining is consulted only when the built code matches
                                    // expiryCode; otherwise -1 is used. Only values from 1 to 30
                                    // count as days left: 12 gives status 8 and trialDays 12,
                                    // while 0, 31 or -1 give -101.
                                    short daysRemaining = ActivationCodes.compareCodes(this.storedKey, this.expiryCode) == 0
                                            ? ActivationCodes.daysRemaining(this.expiryCode) : -1;
                                    if (daysRemaining > 0 && daysRemaining <= 30) {
                                        this.status = 8;
                                        this.trialDays = daysRemaining;
                                        editor.putInt("q9trial_date", this.trialDays);
                                        editor.putInt("isReg", -1);
                                        editor.commit();
                                    } else {
                                        this.trialDays = -101;
                                    }

                                    // getInt defaults to 30 when the key is absent. The write
                                    // happens only when the stored value differs from trialDays.
                                    if (this.prefs.getInt("q9trial_date", 30) != this.trialDays) {
                                        editor.putInt("q9trial_date", this.trialDays);
                                        editor.putInt("isReg", -1);
                                        editor.commit();
                                    }

                                    // With -101, status becomes 3, and -101 is stored unless prefs
                                    // already hold -100.
                                    if (this.trialDays == -101) {
                                        this.status = 3;
                                        if (this.prefs.getInt("q9trial_date", 30) != -100) {
                                            editor.putInt("q9trial_date", -101);
                                            editor.putInt("isReg", -1);
                                            editor.commit();
                                        }
                                        return;
                                    }

                                    // Reached only with a days count from 1 to 30. These writes
                                    // replace the status 8 and the count set above with status 1
                                    // and -101.
                                    editor.putInt("q9trial_date", -101);
                                    editor.putInt("isReg", -1);
                                    editor.commit();
                                    this.status = 1;
                                    this.trialDays = -101;
                                    return;
                                }
                                // When the key check fails but the server code equals licenseKey
                                // ignoring case, q9_trialing is set to 1 on a fresh editor.
                                // Control then continues to the test below, where the 16-character
                                // value leads to the rejected writes.
                                if (responseUrl.equalsIgnoreCase(this.licenseKey)) {
                                    editor = this.prefs.edit();
                                    editor.putInt("q9_trialing", 1);
                                    editor.commit();
                                }
                            }
                        }
                    }

                    // Reached with "" from the first reply, or with a value left over from the
                    // code path above. == matches in the "" case because every "" assigned above
                    // is the same interned literal, and a 16-character code or "1" is never that
                    // object.
                    if (responseUrl == "") {
                        if (this.allowTrial) {
                            if (ActivationCodes.checkUppercase(this.licenseKey) == 1) {
                                if (verifyChecksum(this.licenseKey.toCharArray()) || isKnownKey(this.licenseKey)) {
                                    this.storedKey = ActivationCodes.buildCode(this.licenseKey, this.userId);
                                    short daysRemaining = ActivationCodes.compareCodes(this.storedKey, this.expiryCode) == 0
                                            ? ActivationCodes.daysRemaining(this.expiryCode) : -1;
                                    if (daysRemaining > 0 && daysRemaining <= 30) {
                                        this.status = 8;
                                        this.trialDays = daysRemaining;
                                        editor.putInt("q9trial_date", this.trialDays);
                                        editor.putInt("isReg", -1);
                                        editor.commit();
                                    } else {
                                        this.trialDays = -101;
                                    }

                                    if (this.prefs.getInt("q9trial_date", 30) != this.trialDays) {
                                        editor.putInt("q9trial_date", this.trialDays);
                                        editor.putInt("isReg", -1);
                                        editor.commit();
                                    }

                                    if (this.trialDays == -101) {
                                        this.status = 3;
                                        if (this.prefs.getInt("q9trial_date", 30) != -100) {
                                            editor.putInt("q9trial_date", -101);
                                            editor.putInt("isReg", -1);
                                            editor.commit();
                                        }
                                    } else if (this.trialDays > 0) {
                                        this.status = 8;
                                        editor.putInt("q9trial_date", this.trialDays);
                                        editor.putInt("isReg", -1);
                                        editor.commit();
                                    }
                                }
                            }
                            // Returns whether or not licenseKey passed. If it failed, status and
                            // trialDays keep their initial values of 0 and 1.
                            return;
                        }

                        // No trial is allowed after a marker reply: status 4 is set, and -100 is
                        // stored under both q9trial_date and q9_trialing.
                        this.trialDays = -100;
                        this.status = 4;
                        this.trialDays = -100;
                        editor.putInt("q9trial_date", -100);
                        editor.putInt("isReg", -1);
                        editor.putInt("q9_trialing", -100);
                        editor.commit();
                        return;
                    }

                    // A 16-character code that matched nothing, or a "1" from the second request,
                    // ends here in the same rejected state.
                    this.trialDays = -100;
                    this.status = 4;
                    this.trialDays = -100;
                    editor.putInt("q9trial_date", -100);
                    editor.putInt("isReg", -1);
                    editor.putInt("q9_trialing", -100);
                    editor.commit();
                    return;
                }

                // The first reply gave no verdict. With verifyOnline, the second request decides
                // the outcome. Otherwise the local key check runs if allowTrial is set, and the
                // rejected state is written if it is not.
                if (this.verifyOnline) {
                    URL urlObj3 = null;
                    try {
                        urlObj3 = new URL(url2);
                    } catch (MalformedURLException e) {
                        // ignore
                    }
                    if (urlObj3 != null) {
                        // Unlike the earlier branches, this reply is appended to responseUrl,
                        // which still holds "1", while its verdict goes into responseUrl3.
                        String responseUrl3 = "1";
                        try {
                            HttpURLConnection conn3 = (HttpURLConnection) urlObj3.openConnection();
                            conn3.setConnectTimeout(5000);
                            BufferedReader reader3 = new BufferedReader(new InputStreamReader(conn3.getInputStream()));

                            int responseCode3 = conn3.getResponseCode();
                            int linesRead3 = 0;

                            // The response is appended to the first result and parsed from there
                            while (linesRead3 < this.maxLines) {
                                String line = reader3.readLine();
                                if (line == null) {
                                    break;
                                }
                                linesRead3++;
                                responseUrl = responseUrl + "\n" + line;
                            }

                            reader3.close();
                            conn3.disconnect();

                            if (responseCode3 != 200) {
                                responseUrl3 = "1";
                            } else if (linesRead3 > 0) {
                                if (-1 != responseUrl.indexOf(this.resources.getString(R.string.r4))) {
                                    responseUrl3 = "";
                                } else if (-1 != responseUrl.indexOf(this.resources.getString(R.string.r5))) {
                                    responseUrl3 = "";
                                } else if (-1 != responseUrl.indexOf(this.resources.getString(R.string.r7))) {
                                    int startIdx = responseUrl.indexOf(this.resources.getString(R.string.r15));
                                    // Here the 16 characters after the r15 marker are taken
                                    // without looking for "&count=". The result is therefore 16
                                    // characters long whenever the substring succeeds.
                                    if (startIdx != -1) {
                                        responseUrl3 = responseUrl.substring(
                                                this.resources.getString(R.string.r15).length() + startIdx,
                                                startIdx + this.resources.getString(R.string.r15).length() + 16);
                                    } else {
                                        responseUrl3 = "";
                                    }
                                } else if (-1 != responseUrl.indexOf(this.resources.getString(R.string.r3))) {
                                    responseUrl3 = "";
                                } else if (-1 != responseUrl.indexOf(this.resources.getString(R.string.r6))) {
                                    responseUrl3 = "";
                                } else {
                                    responseUrl3 = "1";
                                }
                            } else {
                                responseUrl3 = "1";
                            }
                        } catch (IOException e) {
                            // ignore
                        }

                        // A "1" at this point writes nothing beyond freshInstall and leaves status
                        // 0 and trialDays 1.
                        if (responseUrl3.length() != 1) {
                            if (responseUrl3.length() == 16) {
                                editor.putInt("chedtdy", 2);
                                editor.commit();

                                // storedKey is chosen from altSerialNumber in the same way as on
                                // the earlier second-request path.
                                if (ActivationCodes.checkUppercase(this.altSerialNumber) == 0) {
                                    this.storedKey = ActivationCodes.buildCode(this.altSerialNumber, this.userId);
                                } else if (ActivationCodes.checkUppercase(this.altSerialNumber) == 1) {
                                    this.storedKey = this.fallbackKey;
                                }

                                if (ActivationCodes.compareCodes(this.storedKey, responseUrl3) == 0) {
                                    return;
                                }

                                // Without allowTrial, a mismatching code from this reply is
                                // rejected.
                                if (!this.allowTrial) {
                                    this.status = 4;
                                    this.trialDays = -100;
                                    editor.putInt("q9trial_date", -100);
                                    editor.putInt("isReg", -1);
                                    editor.putInt("q9_trialing", -100);
                                    editor.commit();
                                    return;
                                }

                                // Same local key fallback as above. An in-range count is written
                                // briefly and then replaced by status 1 and -101 through the else
                                // branch.
                                if (ActivationCodes.checkUppercase(this.licenseKey) == 1
                                        && (verifyChecksum(this.licenseKey.toCharArray()) || isKnownKey(this.licenseKey))) {
                                    this.storedKey = ActivationCodes.buildCode(this.licenseKey, this.userId);
                                    short daysRemaining = ActivationCodes.compareCodes(this.storedKey, this.expiryCode) == 0
                                            ? ActivationCodes.daysRemaining(this.expiryCode) : -1;
                                    if (daysRemaining > 0 && daysRemaining <= 30) {
                                        this.status = 8;
                                        this.trialDays = daysRemaining;
                                        editor.putInt("q9trial_date", this.trialDays);
                                        editor.putInt("isReg", -1);
                                        editor.commit();
                                    } else {
                                        this.trialDays = -101;
                                    }

                                    if (this.prefs.getInt("q9trial_date", 30) != this.trialDays) {
                                        editor.putInt("q9trial_date", this.trialDays);
                                        editor.putInt("isReg", -1);
                                        editor.commit();
                                    }

                                    if (this.trialDays == -101) {
                                        this.status = 3;
                                        if (this.prefs.getInt("q9trial_date", 30) != -100) {
                                            editor.putInt("q9trial_date", -101);
                                            editor.putInt("isReg", -1);
                                            editor.commit();
                                        }
                                    } else {
                                        editor.putInt("q9trial_date", -101);
                                        editor.putInt("isReg", -1);
                                        editor.commit();
                                        this.status = 1;
                                        this.trialDays = -101;
                                    }
                                } else if (responseUrl3.equalsIgnoreCase(this.licenseKey)) {
                                    editor = this.prefs.edit();
                                    editor.putInt("q9_trialing", 1);
                                    editor.commit();
                                }
                            } else {
                                // A "" verdict from the second reply runs the local key check when
                                // allowTrial is set and writes the rejected state otherwise.
                                if (this.allowTrial) {
                                    if (ActivationCodes.checkUppercase(this.licenseKey) == 1
                                            && (verifyChecksum(this.licenseKey.toCharArray()) || isKnownKey(this.licenseKey))) {
                                        this.storedKey = ActivationCodes.buildCode(this.licenseKey, this.userId);
                                        short daysRemaining = ActivationCodes.compareCodes(this.storedKey, this.expiryCode) == 0
                                                ? ActivationCodes.daysRemaining(this.expiryCode) : -1;
                                        if (daysRemaining > 0 && daysRemaining <= 30) {
                                            this.status = 8;
                                            this.trialDays = daysRemaining;
                                            editor.putInt("q9trial_date", this.trialDays);
                                            editor.putInt("isReg", -1);
                                            editor.commit();
                                        } else {
                                            this.trialDays = -101;
                                        }

                                        if (this.prefs.getInt("q9trial_date", 30) != this.trialDays) {
                                            editor.putInt("q9trial_date", this.trialDays);
                                            editor.putInt("isReg", -1);
                                            editor.commit();
                                        }

                                        if (this.trialDays == -101) {
                                            this.status = 3;
                                            if (this.prefs.getInt("q9trial_date", 30) != -100) {
                                                editor.putInt("q9trial_date", -101);
                                                editor.putInt("isReg", -1);
                                                editor.commit();
                                            }
                                        } else {
                                            editor.putInt("q9trial_date", -101);
                                            editor.putInt("isReg", -1);
                                            editor.commit();
                                            this.status = 1;
                                            this.trialDays = -101;
                                        }
                                    } else if (responseUrl3.equalsIgnoreCase(this.licenseKey)) {
                                        editor = this.prefs.edit();
                                        editor.putInt("q9_trialing", 1);
                                        editor.commit();
                                    }
                                } else {
                                    this.status = 4;
                                    this.trialDays = -100;
                                    editor.putInt("q9trial_date", -100);
                                    editor.putInt("isReg", -1);
                                    editor.putInt("q9_trialing", -100);
                                    editor.commit();
                                }
                            }
                        }
                    }
                } else if (this.allowTrial) {
                    if (ActivationCodes.checkUppercase(this.licenseKey) == 1
                            && (verifyChecksum(this.licenseKey.toCharArray()) || isKnownKey(this.licenseKey))) {
                        this.storedKey = ActivationCodes.buildCode(this.licenseKey, this.userId);
                        short daysRemaining = ActivationCodes.compareCodes(this.storedKey, this.expiryCode) == 0
                                ? ActivationCodes.daysRemaining(this.expiryCode) : -1;
                        if (daysRemaining > 0 && daysRemaining <= 30) {
                            this.trialDays = daysRemaining;
                        } else {
                            this.trialDays = -101;
                        }

                        if (this.prefs.getInt("q9trial_date", 30) != this.trialDays) {
                            editor.putInt("q9trial_date", this.trialDays);
                            editor.putInt("isReg", -1);
                            editor.commit();
                        }

                        if (this.trialDays == -101) {
                            this.status = 3;
                            if (this.prefs.getInt("q9trial_date", 30) != -100) {
                                editor.putInt("q9trial_date", -101);
                                editor.putInt("isReg", -1);
                                editor.commit();
                            }
                        } else {
                            editor.putInt("q9trial_date", -101);
                            editor.putInt("isReg", -1);
                            editor.commit();
                            this.status = 1;
                            this.trialDays = -101;
                        }
                    } else if (responseUrl.equalsIgnoreCase(this.licenseKey)) {
                        editor = this.prefs.edit();
                        editor.putInt("q9_trialing", 1);
                        editor.commit();
                    }
                } else {
                    this.trialDays = -100;
                    this.status = 4;
                    this.trialDays = -100;
                    editor.putInt("q9trial_date", -100);
                    editor.putInt("isReg", -1);
                    editor.putInt("q9_trialing", -100);
                    editor.commit();
                }
            }
        }
    }
}
