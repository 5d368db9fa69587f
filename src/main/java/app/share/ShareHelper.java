/*
 * Opens the system share chooser with a plain-text message made of the app's label and its Google
 * Play store link. The text is built once in the constructor. If the package lookup fails, share
 * still opens the chooser, just without text.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class ShareHelper {
    String mimeType = "text/plain";
    String chooserTitle = "Share";
    String shareText;
    final Activity activity;

    public ShareHelper(Activity activity) {
        this.activity = activity;
        try {
            String pkgName = activity.getPackageName();
            PackageInfo info = activity.getPackageManager().getPackageInfo(pkgName, 0);
            // The message is the app label, a space and a newline, then the store link ending in
            // this app's package name.
            shareText = String.format("%1$s \n" + "https://play.google.com/store/apps/details?id=%2$s", info.applicationInfo.loadLabel(
                    activity.getPackageManager()).toString(), info.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void share() {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);

        // Skips the extra when the constructor could not build the text, leaving it null.
        if (!TextUtils.isEmpty(shareText)) {
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

}
