/*
 * Turns the hashCode() of the first signing signature of the app behind the given context into a
 * decimal string. It returns null when the package manager cannot find that package name.
 */
package android.a.a;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Gives Screen its "sk" value: the hash of the app's signing signature, read through the context
 * it is handed (HashUtils.signatureHash() reads the same through MainActivity's context).
 */
public class c {
    public static String a(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures[0].hashCode());
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
