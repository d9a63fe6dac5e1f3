/*
 * Hashing helpers. md5 turns a string into a 32-character lowercase hex MD5 digest. The md5OfChars
 * variants hash a prefix of a char array, one of them with a year-month suffix added.
 * signatureHash returns the hash code of the app's first signing signature, or null if the package
 * lookup fails.
 */
package com.prilerio.md5.hash;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.prilerio.md5.MainActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class HashUtils {
    public static String md5(String text) {
        try {
            MessageDigest md=MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so text outside ASCII hashes according
            // to that encoding.
            byte[] messageDigest=md.digest(text.getBytes());
            StringBuffer hexString=new StringBuffer();
            // (0xFF & b) | 0x100 always falls in 0x100..0x1FF, so toHexString gives three digits
            // and substring(1,3) drops the leading 1. For example, byte 0x0A becomes "10a" and
            // then "0a", which keeps each byte at two digits.
            for(int i=0; i<messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]| 0x100).substring(1,3));
            return hexString.toString();
        }catch(NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static Integer signatureHash(){
        try {
            PackageInfo info = MainActivity.getAppContext().getPackageManager().getPackageInfo(
                    MainActivity.getAppContext().getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return info.signatures[0].hashCode();

        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
    public static String md5OfChars(char[] userAgentKey, int length) {
        // Only the first length characters are hashed. Arrays.copyOf pads with zero chars if
        // length exceeds the array.
        String text = String.valueOf(Arrays.copyOf(userAgentKey, length));
        return HashUtils.md5(text);
    }

    public static String md5OfCharsWithDate(char[] userAgentKey, int length) {
        String text = String.valueOf(Arrays.copyOf(userAgentKey, length));
        return HashUtils.md5(text + currentYearMonth());
    }

    public static String currentYearMonth() {
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        // Formats the current month in the default time zone as six digits, year then two-digit
        // month, so md5OfCharsWithDate gives a different hash each month.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMM");
        String  formattedDate = df.format(date);
        return formattedDate;
    }
}
