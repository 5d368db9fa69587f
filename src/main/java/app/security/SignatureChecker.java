/*
 * Checks the running app and ends the process if the app is debuggable or if the SHA digest of its
 * signing certificate is not one of the listed values. The static block also throws when a
 * debugger is attached, so just loading the class can fail. verifyIfEnabled is the entry point and
 * runs the private check twice when its flag is true.
 */
package app.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;

public class SignatureChecker {

    /**
     * Base64 text of accepted certificate digests, compared exactly against the computed value.
     */
    private final static Collection<String> validSignatures = new ArrayList<>(10);

    static {
        // Valid signature keys list
        validSignatures.add("eNKBXU2Mb8D89sxLHKEbThXrz/8=");
        validSignatures.add("CLPtLXy6JBLxX7PJN5DjX5v/Pso=");
        validSignatures.add("A4RgKS4lGIlYgirtEr57toC+bQ8=");
        validSignatures.add("xPULaKiIdz5hQ8cRLSGGQSX0CoU=");

        validSignatures.add("ayX1Af40SyUNjdPTs7j2Z4B2Fn4=");

        // Runs once, when the class is first loaded, so a debugger attached later is not caught
        // here.
        if (Debug.isDebuggerConnected()) {
            throw new RuntimeException();
        }
    }

    private static void verifySignature(Context context) {

        // FLAG_DEBUGGABLE is set when the installed app was built as debuggable.
        if (context!=null&&(context.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {

            android.os.Process.killProcess(android.os.Process.myPid());

            System.exit(0);

        }

        if (context != null) {
            String sig = null;
            try {
                PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                MessageDigest md = MessageDigest.getInstance("SHA");
                // Only the first signature in the package info is hashed.
                md.update(packageInfo.signatures[0].toByteArray());
                // Trimming removes the line break that Base64.DEFAULT adds at the end.
                sig = Base64.encodeToString(md.digest(), Base64.DEFAULT).trim();

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            // If the package lookup or the digest fails, sig stays null, which is not in the list,
            // so the process ends just as on a mismatch.
            if (!validSignatures.contains(sig)) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }

        }
    }

    public static void verifyIfEnabled(Context context, boolean isEnableVerifySignature) {
        if (isEnableVerifySignature) {
            verifySignature(context);// 先验证一次
            verifySignature(context);// 再验证一次
        }
    }
}
