/*
 * Settings screen of the input method that, before showing its preference list, builds a
 * 16-character device identifier and loads, decodes, re-encodes and stores an activation code.
 * onCreate clears some stored keys and derives userId from the telephony device id or the Wi-Fi
 * MAC address, saving it as Q9_USERID. It then reads code bytes from files under /sdcard/q9,
 * decodes 16 code digits and 16 key digits through ActivationCodes.tableValue and XOR 0x1B,
 * updates isReg, and writes the code back, adding a masked second copy when verifyChecksum accepts
 * it. onStart reads the same preferences and the userId field, so it relies on onCreate having run
 * first, which the Activity lifecycle ensures. It hides entries such as the trial preference when
 * ActivationCodes.buildCode of the code and userId equals the stored key.
 */
package com.dravatia.inputmethod.Pref;

import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import com.dravatia.inputmethod.ActivationCodes;
import com.dravatia.inputmethod.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Q9SettingPref extends PreferenceActivity
{
    /**
     * Device identifier, exactly 16 characters once onCreate has padded or cut it; onStart passes
     * it to ActivationCodes.buildCode, so it must be set before onStart runs.
     */
    private String userId;
    private final int ten;
    private final int twelve;
    private final int three;
    private final int one;
    private final int four;
    private final int sixteen;
    private final int fourteen;
    /**
     * 16-entry position table filled in the constructor.
     */
    private final char[] digitOrder;
    /**
     * Position table for verifyChecksum: input digit n is moved to index checkDigitOrder[n], so
     * every entry must be smaller than 17, the size of the target array.
     */
    private final char[] checkDigitOrder;

    /**
     * Fills both tables; any slot not assigned explicitly keeps Java's default char value 0.
     */
    public Q9SettingPref()
    {
        userId = "";
        ten = 10;
        twelve = 12;
        three = 3;
        one = 1;
        four = 4;
        sixteen = 16;
        fourteen = 14;

        char order[] = new char[16];
        order[0] = '\b';
        order[1] = '\002';
        order[2] = '\013';
        order[3] = '\016';
        order[4] = '\003';
        order[6] = '\001';
        order[7] = '\007';
        order[8] = '\006';
        order[9] = '\n';
        order[10] = '\004';
        order[11] = '\017';
        order[12] = '\005';
        order[13] = '\t';
        order[14] = '\f';
        order[15] = '\r';

        digitOrder = order;

        char checkOrder[] = new char[16];
        checkOrder[0] = '\005';
        checkOrder[1] = '\006';
        checkOrder[2] = '\001';
        checkOrder[3] = '\004';
        checkOrder[4] = '\n';
        checkOrder[5] = '\f';
        checkOrder[6] = '\b';
        checkOrder[7] = '\007';
        checkOrder[9] = '\r';
        checkOrder[10] = '\t';
        checkOrder[11] = '\002';
        checkOrder[12] = '\016';
        checkOrder[13] = '\017';
        checkOrder[14] = '\003';
        checkOrder[15] = '\013';

        checkDigitOrder = checkOrder;
    }

    // Reorders the 16 digits and compares the last one with the weighted digit sum modulo 10.
    private boolean verifyChecksum(char code[])
    {
        boolean valid = false;
        // Copies the first 16 characters, so the caller must pass at least 16 or an
        // ArrayIndexOutOfBoundsException is thrown.
        char digits[] = new char[17];
        for(int n = 0; n < 16; n = (char)(n + '\001'))
            digits[n] = code[n];

        // Scatters the digits: the character at input position n ends up at position
        // checkDigitOrder[n].
        char reordered[] = new char[17];
        for(int n = 0; n < 16; n = (char)(n + '\001'))
            reordered[checkDigitOrder[n]] = digits[n];

        for(int n = 0; n < 16; n = (char)(n + '\001'))
            digits[n] = reordered[n];

        // The character that lands at position 15 after reordering is the one compared with the
        // computed digit.
        char expected = digits[15];
        long sum = 0L;
        // Walks from index 14 down to 0, adding each digit's value (char minus '0') times its
        // index, so position 0 adds nothing. Example: if positions 0..14 all hold '1', the sum is
        // 14+13+...+0 = 105, 105 % 10 = 5, and the code is valid only if the expected character is
        // '5'.
        int index = 14;
        do
        {
            if(index < 0)
            {
                // Turns the remainder into a digit character; the write goes to the local copy
                // only, never to the caller's array.
                digits[15] = (char)(48 + (char)(int)(sum % 10L));
                if(digits[15] == expected)
                    valid = true;
                break;
            }
            sum += index * (digits[index] - 48);
            index--;
        } while(true);
        return valid;
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        /**
         * 系統參數設定
         */
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        /**
         * 參數修改 時呼叫
         */
        SharedPreferences.Editor editor = prefs.edit();
        if(prefs.contains(""))
            editor.remove("");
        if(prefs.contains(""))
            editor.remove("");
        if(prefs.contains(""))
            editor.remove("");
        // Keys named after raw resource entries (getResourceEntryName gives the resource file name
        // without extension) are removed so values stored under those names do not carry over;
        // each removal is only queued on the editor.
        if(prefs.contains(getResources().getResourceEntryName(R.raw.ub5hk_stim2)))
            editor.remove(getResources().getResourceEntryName(R.raw.ub5hk_stim2));
        if(prefs.contains(getResources().getResourceEntryName(R.raw.big5h_q92_uni)))
            editor.remove(getResources().getResourceEntryName(R.raw.big5h_q92_uni));
        if(prefs.contains(getResources().getResourceEntryName(R.raw.ub5zynew)))
            editor.remove(getResources().getResourceEntryName(R.raw.ub5zynew));
        if(prefs.contains(getResources().getResourceEntryName(R.raw.py3uct3)))
            editor.remove(getResources().getResourceEntryName(R.raw.py3uct3));
        if(prefs.contains(getResources().getResourceEntryName(R.raw.ugb0str3_v2)))
            editor.remove(getResources().getResourceEntryName(R.raw.ugb0str3_v2));
        if(prefs.contains(getResources().getResourceEntryName(R.raw.ugb0q9)))
            editor.remove(getResources().getResourceEntryName(R.raw.ugb0q9));
        if(prefs.contains(getResources().getResourceEntryName(R.raw.py3ucs2)))
            editor.remove(getResources().getResourceEntryName(R.raw.py3ucs2));
        // Commits synchronously before super.onCreate and before the preference screen is loaded,
        // so the screen never sees the removed keys.
        editor.commit();
        super.onCreate(bundle);

        TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
        // getDeviceId can return null, for example on devices without telephony, which triggers
        // the Wi-Fi fallback below.
        userId = telephonyManager.getDeviceId();
        // Falls back to the Wi-Fi MAC address when there is no device id or the flag file exists
        File wifiFlagFile = new File("/sdcard/q9/FWF");
        if ((userId == null) || (wifiFlagFile.exists()))
        {
            WifiManager wifiManager = (WifiManager)getSystemService("wifi");
            userId = wifiManager.getConnectionInfo().getMacAddress();
            // With Wi-Fi off the MAC address may come back null, so Wi-Fi is switched on and
            // polled up to 10 times with 200 ms pauses, blocking this thread for about 2 seconds
            // at most.
            if(!wifiManager.isWifiEnabled())
            {
                int i = 0;
                while ((userId == null) && (i < 10))
                {
                    wifiManager.setWifiEnabled(true);
                    try
                    {
                        Thread.sleep(200L);
                    }
                    catch (InterruptedException interruptedException)
                    {
                        interruptedException.printStackTrace();
                    }
                    userId = wifiManager.getConnectionInfo().getMacAddress();
                    i++;
                }
                // This branch only runs when Wi-Fi was off at the start, so switching it off
                // restores the earlier state.
                wifiManager.setWifiEnabled(false);
            }
            if ((userId != null) && (userId != null))
            {
                // Separators are stripped, so "00:11:22:33:44:55" becomes "001122334455".
                userId = userId.replace(":", "");
                userId = userId.replace(".", "");
            }
        }
        // A null id becomes empty, which the padding loop then turns into "0000000000000000".
        if (userId == null)
            userId = "";
        // Pads on the right with '0' up to 16 characters, e.g. the 12-character "001122334455"
        // becomes "0011223344550000" and a 15-digit id gains a single '0'.
        while(userId.length() < 16)
            userId = new StringBuilder(String.valueOf(userId)).append("0").toString();

        // Longer ids keep only their first 16 characters.
        if (userId.length() > 16)
            userId = userId.substring(0, 16);

        // Stores the final 16-character id with commit, so it is written before the code handling
        // below reads files.
        prefs.edit().putString("Q9_USERID", userId).commit();

        // A stored code is 38 digit characters; each character minus '0' gives one byte of the
        // binary layout.
        char[] storedCode = new char[0];
        byte[] codeBytes = new byte[38];
        boolean hasCode;
        String code;
        String codeKey;
        if (storedCode.length == 38)
        {
            hasCode = true;
            for (int n = 0; n < 38; n++)
                codeBytes[n] = (byte)(storedCode[n] - 48);
            code = "";
            codeKey = "";
            for (int n = 0; n < 16; n++)
            {
                // Row 3 of ActivationCodes.tableValue names the positions of the 16 key bytes and
                // row 2 those of the 16 code bytes. Each byte is read as unsigned, XORed with 0x1B
                // and offset by '0', e.g. 0x1A ^ 0x1B = 1 gives '1'.
                int keyValue = codeBytes[ActivationCodes.tableValue(3, n)] & 0xFF;
                int codeValue = codeBytes[ActivationCodes.tableValue(2, n)] & 0xFF;
                codeKey = new StringBuilder(String.valueOf(codeKey)).append((char)((keyValue ^ 0x1B) + 48)).toString();
                code = new StringBuilder(String.valueOf(code)).append((char)((codeValue ^ 0x1B) + 48)).toString();
            }
        }
        else if (("".length() != 16) || ("".length() != 16) || !prefs.contains(""))
        {
            // The exact file size picks the layout: 35 bytes take key and code positions from rows
            // 1 and 0, 38 bytes from rows 3 and 2, and any other size, including a missing file
            // with length 0, falls through to the masked backup file.
            File codeFile = new File("/sdcard/q9/scm");
            int codeFileLength = (int)codeFile.length();
            code = "";
            codeKey = "";
            if (codeFileLength == 35)
            {
                // hasCode is set from the size alone, before the read is attempted.
                hasCode = true;
                for (int n = 0; n < 35; n++)
                    codeBytes[n] = 0;
                if (codeFile.exists())
                {
                    FileInputStream stream = null;
                    try
                    {
                        stream = new FileInputStream(codeFile);
                        // A single read call may deliver fewer bytes than the file holds;
                        // positions it does not fill stay zero.
                        stream.read(codeBytes);
                    }
                    catch (Exception e)
                    {
                        // whatever was read so far is used
                    }
                    finally
                    {
                        if (stream != null)
                        {
                            try
                            {
                                stream.close();
                            }
                            catch (Exception e)
                            {
                            }
                        }
                    }
                    for (int n = 0; n < 16; n++)
                    {
                        // The 35-byte layout uses rows 1 and 0 instead of 3 and 2; the decoding
                        // arithmetic is otherwise identical.
                        int keyValue = codeBytes[ActivationCodes.tableValue(1, n)] & 0xFF;
                        int codeValue = codeBytes[ActivationCodes.tableValue(0, n)] & 0xFF;
                        codeKey = new StringBuilder(String.valueOf(codeKey)).append((char)((keyValue ^ 0x1B) + 48)).toString();
                        code = new StringBuilder(String.valueOf(code)).append((char)((codeValue ^ 0x1B) + 48)).toString();
                    }
                    prefs.edit();
                    StringBuilder digits = new StringBuilder();
                    for (int n = 0; n < 35; n++)
                        digits.append((char)((codeBytes[n] & 0xFF) + 48));
                }
            }
            else if (codeFileLength == 38)
            {
                hasCode = true;
                for (int n = 0; n < 38; n++)
                    codeBytes[n] = 0;
                if (codeFile.exists())
                {
                    FileInputStream stream = null;
                    try
                    {
                        stream = new FileInputStream(codeFile);
                        stream.read(codeBytes);
                    }
                    catch (Exception e)
                    {
                        // whatever was read so far is used
                    }
                    finally
                    {
                        if (stream != null)
                        {
                            try
                            {
                                stream.close();
                            }
                            catch (Exception e)
                            {
                            }
                        }
                    }
                    for (int n = 0; n < 16; n++)
                    {
                        // Same decoding as the stored 38-digit case, using rows 3 and 2.
                        int keyValue = codeBytes[ActivationCodes.tableValue(3, n)] & 0xFF;
                        int codeValue = codeBytes[ActivationCodes.tableValue(2, n)] & 0xFF;
                        codeKey = new StringBuilder(String.valueOf(codeKey)).append((char)((keyValue ^ 0x1B) + 48)).toString();
                        code = new StringBuilder(String.valueOf(code)).append((char)((codeValue ^ 0x1B) + 48)).toString();
                    }
                    prefs.edit();
                    StringBuilder digits = new StringBuilder();
                    for (int n = 0; n < 38; n++)
                        digits.append((char)((codeBytes[n] & 0xFF) + 48));
                }
            }
            else
            {
                // directory and file name are stored XOR-masked with 0x27
                char[] dirChars = "".toCharArray();
                for (int n = 0; n < dirChars.length; n++)
                    dirChars[n] = ((char)(dirChars[n] ^ '\''));

                // One builder serves both steps: it first yields the directory, which is created
                // if absent, and the file name is then appended to give the full path.
                StringBuilder pathBuilder = new StringBuilder();
                pathBuilder.append(dirChars);
                String dirPath = pathBuilder.toString();
                File dir = new File(dirPath);
                if (!dir.exists())
                    dir.mkdirs();

                char[] nameChars = "".toCharArray();
                for (int n = 0; n < nameChars.length; n++)
                    nameChars[n] = ((char)(nameChars[n] ^ '\''));

                String backupPath = pathBuilder.append(nameChars).toString();
                // Only a backup of exactly 38 bytes is accepted; any other size leaves hasCode
                // false, so no code is processed below.
                if (new File(backupPath).length() == 38L)
                {
                    FileInputStream stream = null;
                    try
                    {
                        stream = new FileInputStream(backupPath);
                        stream.read(codeBytes);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        if (stream != null)
                        {
                            try
                            {
                                stream.close();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    for (int n = 0; n < 16; n++)
                    {
                        // Since & binds tighter than ^, each value is (b & 0xFF) ^ 0x26 ^ 0x1B;
                        // the 0x26 undoes the mask applied when the masked copy is written. The
                        // int is appended as decimal text rather than as a '0'-offset char, e.g. 7
                        // appends "7".
                        codeKey = new StringBuilder(String.valueOf(codeKey)).append(codeBytes[ActivationCodes.tableValue(3, n)] & 0xFF ^ 0x26 ^ 0x1B).toString();
                        code = new StringBuilder(String.valueOf(code)).append(codeBytes[ActivationCodes.tableValue(2, n)] & 0xFF ^ 0x26 ^ 0x1B).toString();
                    }
                    // Set only after the read attempt, whether or not the read threw.
                    hasCode = true;
                }
                else
                {
                    hasCode = false;
                }
            }
        }
        else
        {
            // Nothing is loaded in this case, so code and key stay empty and no code is processed.
            hasCode = false;
            code = "";
            codeKey = "";
        }

        // The second copy uses only the 38-digit layout with rows 3 and 2.
        char[] storedBackupCode = new char[0];
        byte[] backupBytes = new byte[38];
        boolean hasBackupCode = false;
        String backupCode;
        String backupKey;
        if (storedBackupCode.length == 38)
        {
            for (int n = 0; n < 38; n++)
                backupBytes[n] = (byte)(storedBackupCode[n] - 48);
            backupKey = "";
            backupCode = "";
            for (int n = 0; n < 16; n++)
            {
                int keyValue = backupBytes[ActivationCodes.tableValue(3, n)] & 0xFF;
                int codeValue = backupBytes[ActivationCodes.tableValue(2, n)] & 0xFF;
                backupKey = new StringBuilder(String.valueOf(backupKey)).append((char)((keyValue ^ 0x1B) + 48)).toString();
                backupCode = new StringBuilder(String.valueOf(backupCode)).append((char)((codeValue ^ 0x1B) + 48)).toString();
            }
            hasBackupCode = true;
        }
        else
        {
            backupKey = "";
            backupCode = "";
            if (("".length() != 16) || ("".length() != 16) || !prefs.contains(""))
            {
                File backupFile = new File("");
                // Only a file of exactly 38 bytes is read; a missing file reports length 0 and is
                // skipped.
                if ((int)backupFile.length() == 38)
                {
                    hasBackupCode = true;
                    for (int n = 0; n < 38; n++)
                        backupBytes[n] = 0;
                    if (backupFile.exists())
                    {
                        FileInputStream stream = null;
                        try
                        {
                            stream = new FileInputStream(backupFile);
                            stream.read(backupBytes);
                        }
                        catch (Exception e)
                        {
                            // whatever was read so far is used
                        }
                        finally
                        {
                            if (stream != null)
                            {
                                try
                                {
                                    stream.close();
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        }
                        for (int n = 0; n < 16; n++)
                        {
                            int keyValue = backupBytes[ActivationCodes.tableValue(3, n)] & 0xFF;
                            int codeValue = backupBytes[ActivationCodes.tableValue(2, n)] & 0xFF;
                            backupKey = new StringBuilder(String.valueOf(backupKey)).append((char)((keyValue ^ 0x1B) + 48)).toString();
                            backupCode = new StringBuilder(String.valueOf(backupCode)).append((char)((codeValue ^ 0x1B) + 48)).toString();
                        }
                        prefs.edit();
                        StringBuilder digits = new StringBuilder();
                        for (int n = 0; n < 38; n++)
                            digits.append((char)((backupBytes[n] & 0xFF) + 48));
                    }
                }
            }
        }

        // getInt's default of 1 means an absent isReg counts as registered here, while a stored -1
        // is left in place, so the -1 written by the trial branch below survives later runs.
        if (hasCode || hasBackupCode)
        {
            SharedPreferences.Editor regEditor = prefs.edit();
            if(prefs.getInt("isReg", 1) != -1)
            {
                regEditor.putInt("isReg", 1);
                regEditor.putInt("", 1);
            }
            regEditor.commit();
        }

        if (hasCode)
        {
            // This branch moves the content of scm into setting.db, deletes scm and the masked
            // backup, may set the trial values, then loads the screen and returns early, skipping
            // the re-encoding below.
            if (code.equals(""))
            {
                File codeFile = new File("/sdcard/q9/scm");
                byte[] savedBytes = new byte[38];
                if (codeFile.exists())
                {
                    try
                    {
                        FileInputStream inputStream = new FileInputStream(codeFile);
                        // Reads at most 38 bytes into a zeroed buffer, so setting.db always
                        // receives 38 bytes; a 35-byte scm gets three trailing zeros.
                        inputStream.read(savedBytes);
                        inputStream.close();
                    }
                    catch (FileNotFoundException fileNotFoundException)
                    {
                        fileNotFoundException.printStackTrace();
                    }
                    catch (IOException ioException)
                    {
                        ioException.printStackTrace();
                    }
                    try
                    {
                        FileOutputStream outputStream = new FileOutputStream(new File("/sdcard/q9/setting.db"));
                        outputStream.write(savedBytes);
                        outputStream.close();
                    }
                    catch (FileNotFoundException fileNotFoundException)
                    {
                        fileNotFoundException.printStackTrace();
                    }
                    catch (IOException ioException)
                    {
                        ioException.printStackTrace();
                    }
                    // Runs even when the copy threw, because those exceptions are caught and only
                    // printed above.
                    codeFile.delete();
                }

                char[] dirChars = "".toCharArray();
                for (int n = 0; n < dirChars.length; n++)
                    dirChars[n] = ((char)(dirChars[n] ^ '\''));

                StringBuilder pathBuilder = new StringBuilder();
                pathBuilder.append(dirChars);
                String dirPath = pathBuilder.toString();
                File dir = new File(dirPath);
                if (!dir.exists())
                    dir.mkdirs();

                char[] nameChars = "".toCharArray();
                for (int n = 0; n < nameChars.length; n++)
                    nameChars[n] = ((char)(nameChars[n] ^ '\''));

                String backupPath = pathBuilder.append(nameChars).toString();
                File backupFile = new File(backupPath);
                if(backupFile.exists())
                    backupFile.delete();
                SharedPreferences.Editor trialEditor = prefs.edit();
                trialEditor.commit();
                // The default of -5 comes back when the key is absent (or holds -5); only then are
                // both trial values set to -100 and isReg to -1.
                if (prefs.getInt("", -5) == -5)
                {
                    trialEditor.putInt("", -100);
                    trialEditor.putInt("q9_trialing", -100);
                    trialEditor.putInt("isReg", -1);
                    trialEditor.commit();
                    Toast.makeText(this, "", 0).show();
                }
                // The early return means the preference screen has to be loaded here as well.
                addPreferencesFromResource(R.xml.preferences);
                return;
            }

            userId.equals("0000000000000000");
            prefs.edit();
            // Re-encodes code and key into the 38-byte layout; since - binds tighter than ^, each
            // byte is (c - '0') ^ 0x1B, e.g. '1' gives 1 ^ 0x1B = 0x1A, the inverse of the
            // decoding. Positions not named by rows 3 and 2 stay zero.
            byte[] codeOut = new byte[38];
            for (int n = 0; n < 16; n++)
            {
                codeOut[ActivationCodes.tableValue(3, n)] = (byte)(codeKey.charAt(n) - 48 ^ 0x1B);
                codeOut[ActivationCodes.tableValue(2, n)] = (byte)(code.charAt(n) - 48 ^ 0x1B);
            }

            StringBuilder digits = new StringBuilder();
            for (int n = 0; n < 38; n++)
                digits.append((char)((codeOut[n] & 0xFF) + 48));

            FileOutputStream stream = null;
            try
            {
                File q9Dir = new File("/sdcard/q9/");
                if (!q9Dir.exists())
                    q9Dir.mkdirs();
                // scm is written only when it does not exist yet, so an existing file, even one in
                // the 35-byte layout, is left untouched.
                if (!new File("/sdcard/q9/scm").exists())
                {
                    stream = new FileOutputStream("/sdcard/q9/scm");
                    stream.write(codeOut);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (stream != null)
                {
                    try
                    {
                        stream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            // Only a code that passes verifyChecksum gets the masked second copy.
            if(verifyChecksum(code.toCharArray()))
            {
                // XOR with 0x26 masks every byte; reading the backup applies the same XOR to undo
                // it.
                for (int n = 0; n < 38; n++)
                    codeOut[n] ^= 0x26;

                char[] dirChars = "".toCharArray();
                for (int n = 0; n < dirChars.length; n++)
                    dirChars[n] = ((char)(dirChars[n] ^ '\''));

                StringBuilder pathBuilder = new StringBuilder();
                pathBuilder.append(dirChars);
                String dirPath = pathBuilder.toString();
                File dir = new File(dirPath);
                if (!dir.exists())
                    dir.mkdirs();

                char[] nameChars = "".toCharArray();
                for (int n = 0; n < nameChars.length; n++)
                    nameChars[n] = ((char)(nameChars[n] ^ '\''));

                String backupPath = pathBuilder.append(nameChars).toString();
                try
                {
                    // Overwrites the backup file on each run; the stream variable is reused after
                    // the earlier stream was closed in its finally block.
                    stream = new FileOutputStream(backupPath);
                    stream.write(codeOut);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (stream != null)
                    {
                        try
                        {
                            stream.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        if (hasBackupCode)
        {
            prefs.edit();
            // Encodes the second code into the same 38-byte layout with rows 3 and 2 and XOR 0x1B.
            byte[] backupOut = new byte[38];
            for (int n = 0; n < 16; n++)
            {
                backupOut[ActivationCodes.tableValue(3, n)] = (byte)(backupKey.charAt(n) - 48 ^ 0x1B);
                backupOut[ActivationCodes.tableValue(2, n)] = (byte)(backupCode.charAt(n) - 48 ^ 0x1B);
            }

            StringBuilder digits = new StringBuilder();
            for (int n = 0; n < 38; n++)
                digits.append((char)((backupOut[n] & 0xFF) + 48));

            try
            {
                // Creates the q9 directory if it is missing; a failure is only printed.
                File q9Dir = new File("/sdcard/q9/");
                if (!q9Dir.exists())
                    q9Dir.mkdirs();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // The screen is loaded only after all file and preference handling, so the values
        // committed above are visible to it.
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // From Android 4.1 on, the q9_eng_setting entry is removed from its category; the null
        // checks let a missing category or entry pass silently.
        PreferenceCategory settingsCategory = (PreferenceCategory)findPreference("q9_settings");
        // Android 4.1 and later
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            Preference engPreference = findPreference("q9_eng_setting");
            if ((settingsCategory != null) && (engPreference != null))
                settingsCategory.removePreference(engPreference);
        }

        Preference resolutionPreference = findPreference("");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Disables the entry when the display's shorter side is below 720 pixels. Example: 480x800
        // at rotation 0 has height 800, so it stays enabled; 800x480 at rotation 90 has height 480
        // and is disabled.
        if(resolutionPreference != null)
        {
            Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            int orientation = display.getOrientation();

            // At rotation 0 or 180 the rule applies only when width < height, so a display wider
            // than tall at these rotations is never disabled.
            if((orientation != Surface.ROTATION_90) && (orientation != Surface.ROTATION_270))
            {
                if((width < height) && (height < 720))
                {
                    resolutionPreference.setEnabled(false);
                    resolutionPreference.setSummary("只限高解像度裝置");
                }
            }
            else if((width > height) && (height < 720))
            {
                // At rotation 90 or 270 the rule applies only when width > height; 1280x720 has
                // height 720, which is not below 720, so it stays enabled.
                resolutionPreference.setEnabled(false);
                resolutionPreference.setSummary("只限高解像度裝置");
            }
        }

        PreferenceCategory checkCategory = (PreferenceCategory)findPreference("checkPref");
        Preference trialPreference = findPreference("q9_testtrial123");
        Preference buyPreference = findPreference("q9_buy");
        findPreference("q9_regcode");
        String code = "";
        String codeKey = "";
        String backupCode = "";
        String backupKey = "";

        // removeTrial acts once: the trial and buy entries are removed and the flag is reset to 0,
        // so a later onStart goes on to the registration checks instead.
        if ((prefs.getInt("removeTrial", 0) == 1) && (checkCategory != null) && (trialPreference != null))
        {
            checkCategory.removePreference(trialPreference);
            checkCategory.removePreference(buyPreference);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("removeTrial", 0);
            editor.commit();
        }
        else
        {
            // The trial state defaults to -100 when it is absent, the same value the trial branch
            // in onCreate writes.
            int trialState = prefs.getInt("", -100);
            // isReg defaults to -1 here, so an absent value counts as unregistered and nothing
            // more is changed.
            if (prefs.getInt("isReg", -1) == 1)
            {
                // A trial state of exactly 1 is enough to drop the trial entry without decoding
                // any code.
                if ((trialState == 1) && (checkCategory != null) && (trialPreference != null))
                {
                    checkCategory.removePreference(trialPreference);
                }
                else
                {
                    // This decoding applies XOR 0x1B only and appends each result as decimal text,
                    // with no '0' offset.
                    char[] storedCode = new char[0];
                    if (storedCode.length == 38)
                    {
                        byte[] codeBytes = new byte[38];
                        for (int n = 0; n < 38; n++)
                            codeBytes[n] = ((byte)(storedCode[n] - 48));
                        for (int n = 0; n < 16; n++)
                        {
                            codeKey = new StringBuilder(String.valueOf(codeKey)).append(codeBytes[ActivationCodes.tableValue(3, n)] & 0xFF ^ 0x1B).toString();
                            code = new StringBuilder(String.valueOf(code)).append(codeBytes[ActivationCodes.tableValue(2, n)] & 0xFF ^ 0x1B).toString();
                        }
                        int trialing = prefs.getInt("q9_trialing", -100);
                        // With trialing at -100 and a trial state of 0 or below, the trial entry
                        // is removed even before any code comparison.
                        if ((trialing == -100) && (trialState <= 0) && (checkCategory != null) && (trialPreference != null))
                            checkCategory.removePreference(trialPreference);
                        // The code is compared only when both parts have 16 characters and neither
                        // trial value is -100; ActivationCodes.buildCode(code, userId) must equal
                        // the key, with userId taken from onCreate.
                        if ((code.length() == 16) && (codeKey.length() == 16) && (trialState != -100) && (trialing != -100))
                        {
                            if (ActivationCodes.buildCode(code, userId).equals(codeKey))
                            {
                                if ((checkCategory != null) && (trialPreference != null))
                                    checkCategory.removePreference(trialPreference);
                                return;
                            }
                            // When the first code does not match, the second stored code is
                            // decoded the same way and checked against the same userId.
                            char[] storedBackupCode = new char[0];
                            if (storedBackupCode.length == 38)
                            {
                                byte[] backupBytes = new byte[38];
                                for (int n = 0; n < 38; n++)
                                    backupBytes[n] = ((byte)(storedBackupCode[n] - 48));
                                for (int n = 0; n < 16; n++)
                                {
                                    backupKey = new StringBuilder(String.valueOf(backupKey)).append(backupBytes[ActivationCodes.tableValue(3, n)] & 0xFF ^ 0x1B).toString();
                                    backupCode = new StringBuilder(String.valueOf(backupCode)).append(backupBytes[ActivationCodes.tableValue(2, n)] & 0xFF ^ 0x1B).toString();
                                }
                            }
                            // The second code removes the trial entry only when it matches its key
                            // under the same length and trial-value conditions.
                            if ((backupCode.length() == 16) && (backupKey.length() == 16) && (trialState != -100) && (trialing != -100)
                                    && ActivationCodes.buildCode(backupCode, userId).equals(backupKey) && (checkCategory != null)
                                    && (trialPreference != null))
                                checkCategory.removePreference(trialPreference);
                            return;
                        }
                        char[] storedBackupCode = new char[0];
                        if (storedBackupCode.length == 38)
                        {
                            byte[] backupBytes = new byte[38];
                            for (int n = 0; n < 38; n++)
                                backupBytes[n] = ((byte)(storedBackupCode[n] - 48));
                            for (int n = 0; n < 16; n++)
                            {
                                backupKey = new StringBuilder(String.valueOf(backupKey)).append(backupBytes[ActivationCodes.tableValue(3, n)] & 0xFF ^ 0x1B).toString();
                                backupCode = new StringBuilder(String.valueOf(backupCode)).append(backupBytes[ActivationCodes.tableValue(2, n)] & 0xFF ^ 0x1B).toString();
                            }
                        }
                        // Reached when a length check or a trial value rules out the first
                        // comparison; here the second code counts only when trialing equals -100,
                        // the opposite of the condition used above.
                        if ((backupCode.length() == 16) && (backupKey.length() == 16) && (trialState != -100) && (trialing == -100)
                                && ActivationCodes.buildCode(backupCode, userId).equals(backupKey) && (checkCategory != null)
                                && (trialPreference != null))
                            checkCategory.removePreference(trialPreference);
                        return;
                    }
                }
            }
        }
    }
}
