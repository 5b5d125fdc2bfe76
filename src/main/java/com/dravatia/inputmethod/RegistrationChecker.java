/*
 * Runs on a background thread that sends device and serial details to a registration server, then
 * turns the reply and a locally held trial code into a status value and a trial-day count. run()
 * builds a query URL from resource strings and constructor inputs, reads up to ten lines of the
 * reply, and sorts the reply by which marker string it contains. A 16-character code found after
 * the r15 marker is compared with a code built locally through ActivationCodes, and trial codes
 * are screened by verifyChecksum and isValidKey. Outcomes go to the status and trialDays fields,
 * which getStatus and getTrialDays expose, and to SharedPreferences keys such as "q9trial_date",
 * "isReg", "q9_trialing" and "chedtdy".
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

/**
 * Extends Thread so that the network round trip in run() happens off the caller's thread. All
 * inputs are fixed at construction, and run() afterwards changes only status, trialDays and
 * cachedKey.
 */
public final class RegistrationChecker extends Thread {

    /**
     * Starts at 1. run() replaces it with a remaining day count from 1 to 30, or with the sentinel
     * values -100 or -101, and writes the same value to "q9trial_date".
     */
    private int trialDays = 1;
    /**
     * Stays 0 until run() sets it. Branches give 8 for an accepted trial of 1 to 30 days, 3 when
     * the trial's days are out of range or its rebuilt code does not match storedKey, 4 together
     * with trialDays -100, and 1 on several other trial-code outcomes.
     */
    private int status = 0;
    private String serialNumber;
    /**
     * Holds the code run() most recently built with ActivationCodes.buildCode, or fallbackKey,
     * ready to be compared against the server's code or storedKey.
     */
    private String cachedKey;
    private SharedPreferences preferences;
    private Resources resources;
    private String trialCode;
    private String userId;
    private String fallbackKey;
    private String storedKey;
    /**
     * When false, run() skips every trial-code check and takes the -100 / status 4 path instead.
     */
    private boolean checkTrial;
    Q9InputMethod owner;

    public RegistrationChecker(String serial, String trial, String uid, String fallback, String stored, SharedPreferences prefs, Resources res, boolean checkTrial, Q9InputMethod caller) {
        serialNumber = serial;
        trialCode = trial;
        userId = uid;
        preferences = prefs;
        this.checkTrial = checkTrial;
        this.fallbackKey = fallback;
        this.storedKey = stored;
        owner = caller;
        resources = res;
    }

    /**
     * Accepts either the one literal key or any key that ActivationCodes.checkUppercase rates as
     * 1. The key must not be null, because equals is called on it.
     */
    private static boolean isValidKey(String key)
    {
        return key.equals("BFDGABJHCCJBBKCC") || ActivationCodes.checkUppercase(key) == 1;
    }

    private final int tableSizeA = 10;
    
    private final int tableSizeB = 12;
    
    private final char[] permutationA = new char[]{
      '\b', '\002', '\013', '\016', '\003', '\000', '\001',
      '\007', '\006', '\n', '\004', '\017', 
      '\005', '\t', '\f', '\r' };
    
    /**
     * Used as destination indexes in verifyChecksum, so each entry must be below the 17-slot array
     * size.
     */
    private final char[] permutationB = new char[]{
      '\005', '\006', '\001', '\004', '\n', '\f',
      '\b', '\007', '\000', '\r', '\t', '\002', '\016',
      '\017', '\003', '\013' };  
      
    private final int groupCount = 3;
    private final int rounds = 1;
    private final int blockSize = 4;
    /**
     * Bounds every loop in verifyChecksum, so the code passed in needs at least 16 characters; any
     * characters after the first 16 are ignored.
     */
    private final int digestLength = 16;
    
    /**
     * Reorders the code with permutationB and checks that its last digit is the
     * weighted sum of the other digits modulo 10.
     */
    private boolean verifyChecksum(char[] code)
    {
        boolean matches = false;
        // Both arrays have 17 slots, but only indexes 0 to 15 are ever filled or read.
        char[] digits = new char[17];
        for (int i = 0; i < this.digestLength; i = (char)(i + 1)) {
            digits[i] = ((char)code[i]);
        }
        char[] permuted = new char[17];
        for (int j = 0; j < this.digestLength; j = (char)(j + 1)) {
            // Scatters rather than gathers: the character at input position j moves to position
            // permutationB[j]. For example, input 0 lands at index 5 and input 8 at index 0.
            permuted[this.permutationB[j]]= ((char)digits[j]);
        }
        for (int k = 0; k < this.digestLength; k = (char)(k + 1)) {
            digits[k]= ((char)permuted[k]);
        }
        // After the scatter, position 15 holds input character 13, because permutationB[13] is 15,
        // so that character acts as the check digit.
        int expected = (char)digits[15];
        long l = 0L;
        // Each of the first 15 positions is weighted by its own index, so position 0 adds nothing.
        // If all of them are '1', the sum is 0+1+…+14 = 105, and the expected check digit is '5'.
        for (int n = 14; n >= 0; n--) {
            l += n * (digits[n] - '0');
        }
        // Position 15 is overwritten only to compare it with the saved expected digit; digits is
        // local, so the caller's array is untouched.
        digits[15] = ((char)('0'+(char)(char)(int)(l % 10L)));
        if (digits[15] == expected) {
            matches = true;
        }
        return matches;
    }  
  
    /**
     * Returns the initial 1 until run() assigns a day count or a sentinel.
     */
    public final int getTrialDays() {
        return trialDays;
    }

    /**
     * Returns 0 until run() sets a status.
     */
    public final int getStatus()
    {
      return status;
    }


    @Override
    public final void run()
    {
        // This one editor carries every later write in run(). "freshInstall" is committed before
        // any network work, so it is set even when the URL is bad or the request fails.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("freshInstall", 1);
        editor.commit();
        String osVersion = android.os.Build.VERSION.RELEASE;
        String model = "";
        if (android.os.Build.MODEL != null) {
            model = android.os.Build.MODEL;
        }
        try
        {
            // Encodes model and OS version so that spaces or symbols in them cannot break the
            // query string; serialNumber and userId are appended without encoding.
            model = URLEncoder.encode(model, "UTF-8");
            osVersion = URLEncoder.encode(osVersion, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this catch is not expected to
            // run; if it did, the unencoded values would be used.
            e.printStackTrace();
        }
        
        // The base address comes from resource r1. The name parameter ends up as "Q9" followed by
        // the version string, then a comma, the model, a comma and "OS" with the OS version.
        StringBuilder sb = new StringBuilder(resources.getString(R.string.r1));
        sb.append("?serialnumber=");
        sb.append(serialNumber);
        sb.append("&userid=");
        sb.append(userId);
        sb.append("&email=verify@mail.example&name=Q9");
        sb.append(resources.getString(R.string.q9version));
        sb.append(",");
        sb.append(model);
        sb.append(",OS");
        sb.append(osVersion);
        sb.append("&q9Andriod=true&lang=b5");
        
        // A malformed URL leaves url null, and run() then ends with "freshInstall" as its only
        // write.
        URL url = null;
        try {
            url = new URL(sb.toString());
        } catch (MalformedURLException e) {
        }
        
        if (url != null) {
        // Encodes the outcome by length: "1" (length 1) means failure or an unrecognised reply, ""
        // means a marker answer with no code, and 16 characters is a code taken from the server.
        String result = "1";
        try
        {
            // Any IOException from connecting or reading ends run() silently, leaving status,
            // trialDays and all preferences except "freshInstall" unchanged. Only the connect
            // timeout is set here.
            HttpURLConnection huc = (HttpURLConnection)url.openConnection();
            huc.setConnectTimeout(5000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
              huc.getInputStream()));
            int n = 0;
            int respCode = huc.getResponseCode();
            String resp = "";
            String line;
            // Reads at most ten lines, each prefixed with a newline; markers are found with
            // indexOf, so the prefix does not affect matching.
            while ((n < 10) && ((line = reader.readLine()) != null))
            {
                n++;
                resp += "\n" + line;
            }
            reader.close();
            huc.disconnect();
            
                if (respCode != 200) {    //no 200 , network fail
                    result = "1"; 
                } else if (n > 0) {
                        // Markers are tested in the fixed order r4, r5, r7, r3, r6, and the first
                        // one found decides. r7 leads to code extraction, the other four give "",
                        // and none of them gives "1".
                        int nameIndex = resp.indexOf(resources.getString(R.string.r4));
                        if (nameIndex != -1) {
                            result = "";
                        } else { 
                            nameIndex = resp.indexOf(resources.getString(R.string.r5));
                            if (nameIndex != -1) {
                                result = "";
                            } else { 
                                nameIndex = resp.indexOf(resources.getString(R.string.r7));
                                if (nameIndex != -1) {
                                    // the 16-character code sits between the r15 marker and "&count="
                                    nameIndex = resp.indexOf(resources.getString(R.string.r15));
                                    int keyIndex= resp.indexOf("&count=");
                                    // Requires exactly 16 characters between the end of the first
                                    // r15 marker and "&count=". For example, if r15 ends at index
                                    // 20, "&count=" must start at 36. A missing "&count=" gives
                                    // -1, so the difference is never 16 and result becomes "".
                                    if ((nameIndex == -1) || (keyIndex - nameIndex - resources.getString(R.string.r15).length() != 16)) {
                                        result = "";
                                    } else {
                                        result = resp.substring(resources.getString(R.string.r15).length() + nameIndex, nameIndex + resources.getString(R.string.r15).length() + 16);
                                    }
                                } else {
                                    nameIndex = resp.indexOf(resources.getString(R.string.r3));
                                    if (nameIndex != -1) {
                                        result = "";
                                    } else { 
                                        nameIndex = resp.indexOf(resources.getString(R.string.r6));
                                        if (nameIndex != -1) {
                                            result = "";
                                        } else {
                                            result = "1";
                                        }
                                    }
                                }
                            }
                        }
                } else {
                    result = "1"; 
                }
            
            // A length-1 result, meaning a network failure or an unrecognised reply, skips all
            // registration and trial handling.
            if (result.length() != 1) {
                if (result.length() == 16) {
                    // "chedtdy" is set to 2 as soon as a 16-character code arrives, before that
                    // code is checked.
                    editor.putInt("chedtdy", 2);
                    editor.commit();
                    // The expected code is built from serialNumber and userId when checkUppercase
                    // rates the serial 0; otherwise the fallbackKey supplied by the caller is
                    // used.
                    if (ActivationCodes.checkUppercase(serialNumber) == 0) {
                        cachedKey= ActivationCodes.buildCode(serialNumber, userId);
                    } else {
                        cachedKey= fallbackKey;
                    }
                    
                    // Only a mismatch enters the trial logic. A matching code leaves status and
                    // trialDays unchanged, and "chedtdy" is the only further write.
                    if (ActivationCodes.compareCodes(cachedKey,result) != 0) {
                        short days = 0;
                        if (checkTrial) {
                            if (ActivationCodes.checkUppercase(trialCode) == 1) {
                                // The trial code must pass checkUppercase, then either
                                // verifyChecksum or isValidKey. The days remaining are read from
                                // storedKey only when a code rebuilt from the trial code matches
                                // it; otherwise days is -1.
                                if (verifyChecksum(trialCode.toCharArray()) || isValidKey(trialCode)) {
                                    cachedKey= ActivationCodes.buildCode(trialCode, userId);
                                    if (ActivationCodes.compareCodes(cachedKey,storedKey) == 0) {
                                        days = ActivationCodes.daysRemaining(storedKey);
                                    } else {
                                        days = -1;
                                    }
                                    
                                    // Only 1 to 30 days are accepted. For example, 12 days gives
                                    // status 8 and trialDays 12, while 0, -1 or 45 becomes -101.
                                    if ((days > 0) && (days <= 30)) {
                                        status = 8;
                                        trialDays = days;
                                        editor.putInt("q9trial_date", trialDays);
                                        editor.putInt("isReg", -1);
                                        editor.commit();
                                    } else {
                                        trialDays = -101;
                                    }
                                    
                                    // A missing key reads as 30, so "q9trial_date" is rewritten
                                    // whenever the stored value differs from trialDays.
                                    if (preferences.getInt("q9trial_date", 30) != trialDays) {
                                        editor.putInt("q9trial_date", trialDays);
                                        editor.commit();
                                    }
                                    
                                    if (trialDays == -101) {
                                        status = 3;
                                        editor.putInt("q9trial_date", -101);
                                        editor.putInt("isReg", -1);
                                        editor.commit();
                                        // Returning here keeps status 3 and skips all the handling
                                        // below.
                                        return;
                                    }
                                } else {
                                    status = 1;
                                }
                            } else {
                                status = 1;
                            }
                        }
                        
                        if (result == "") {
                            if (checkTrial) {
                                if (ActivationCodes.checkUppercase(trialCode) == 1) {
                                    if (verifyChecksum(trialCode.toCharArray()) || isValidKey(trialCode)) {
                                        cachedKey=ActivationCodes.buildCode(trialCode, userId);
                                        if (ActivationCodes.compareCodes(cachedKey,storedKey) == 0) {
                                            days = ActivationCodes.daysRemaining(storedKey);
                                        } else {
                                            days = -1;
                                        }
                                        
                                        if ((days > 0) && (days <= 30)){
                                            status = 8;
                                            trialDays = days;
                                            editor.putInt("q9trial_date", trialDays);
                                            editor.putInt("isReg", -1);
                                            editor.commit();
                                        } else {
                                            trialDays = -101;
                                        }
                                        if (preferences.getInt("q9trial_date", 30) != trialDays) {
                                            editor.putInt("q9trial_date", trialDays);
                                            editor.putInt("isReg", -1);
                                            editor.commit();
                                        }
                                        if (trialDays == -101) {
                                            status = 3;
                                            
                                            // Keeps a stored -100 in "q9trial_date" from being
                                            // replaced by -101.
                                            if (preferences.getInt("q9trial_date", 30) != -100) {
                                                editor.putInt("q9trial_date", -101);
                                                editor.putInt("isReg", -1);
                                                editor.commit();
                                            }
                                            return;
                                        }
                                        
                                        // A trial with days left commits status 8 and the day
                                        // count, then returns before any -100 marking.
                                        if (trialDays > 0){
                                            editor.putInt("chedtdy", 2);
                                            editor.commit();
                                            status = 8;
                                            editor.putInt("q9trial_date", trialDays);
                                            editor.putInt("isReg", -1);  
                                            editor.commit();
                                            return;
                                        }   
                                    }
                                }
                                if (trialDays == -100 && trialDays != -101) {
                                }
                            } else {
                                trialDays = -100;
                                status = 4;
                                editor.putInt("q9trial_date", -100);
                                editor.putInt("isReg", -1);
                                editor.putInt("q9_trialing", -100);
                                editor.commit();                                
                            }
                        } else {
                            // Marks the rejected code with trialDays -100 and status 4, and writes
                            // -100 to both "q9trial_date" and "q9_trialing".
                            trialDays = -100;
                            status = 4;
                            editor.putInt("q9trial_date", -100);
                            editor.putInt("isReg", -1);
                            editor.putInt("q9_trialing", -100);
                            editor.commit();     
                        }
                    }
                } else if(checkTrial) {
                    if (ActivationCodes.checkUppercase(trialCode) == 1) {
                        if (verifyChecksum(trialCode.toCharArray()) || isValidKey(trialCode)) {
                            short days;
                            cachedKey=ActivationCodes.buildCode(trialCode, userId);
                            if (ActivationCodes.compareCodes(cachedKey,storedKey) == 0) {
                                days = ActivationCodes.daysRemaining(storedKey);
                            } else {
                                days = -1;
                            }
                            
                            // In this branch an in-range day count is kept only briefly: the else
                            // below still ends with status 1 and -101 in both the field and
                            // "q9trial_date".
                            if ((days > 0) && (days <= 30)) {
                                trialDays = days;
                            } else {
                                trialDays = -101;
                            }
                            
                            if (preferences.getInt("q9trial_date", 30) != trialDays) {
                                editor.putInt("q9trial_date", trialDays);
                                editor.putInt("isReg", -1);
                                editor.commit();
                            }
                            
                            if (trialDays == -101) {
                                status = 3;
                                
                                // As above, a stored -100 is left in place instead of being
                                // replaced by -101.
                                if (preferences.getInt("q9trial_date", 30) != -100) {
                                    editor.putInt("q9trial_date", -101);
                                    editor.putInt("isReg", -1);
                                    editor.commit();
                                }
                            } else {
                                editor.putInt("q9trial_date", -101);
                                editor.putInt("isReg", -1);
                                editor.commit();
                                status = 1;
                                trialDays = -101;
                            }
                        } else {
                            // When the trial code fails the format checks, it is compared with
                            // result ignoring case, and a match sets "q9_trialing" to 1 through a
                            // fresh editor.
                            if (result.equalsIgnoreCase(trialCode)) {
                                SharedPreferences.Editor editor2 = preferences.edit();
                                editor2.putInt("q9_trialing", 1);
                                editor2.commit();
                            }
                        }
                    } else {

                        if (result.equalsIgnoreCase(trialCode)) {
                            SharedPreferences.Editor editor2 = preferences.edit();
                            editor2.putInt("q9_trialing", 1);
                            editor2.commit();
                        }
                    }
                } else {
                    // Without trial checking, a marker reply with no code gets the same -100 /
                    // status 4 marking as a rejected code.
                    trialDays = -100;
                    status = 4;
                    editor.putInt("q9trial_date", -100);
                    editor.putInt("isReg", -1);
                    editor.putInt("q9_trialing", -100);
                    editor.commit();                    
                }
            }
        } catch (IOException e){
        }
        }
    }
}
