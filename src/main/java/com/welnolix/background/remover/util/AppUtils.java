/*
 * Holds app-wide helpers that read the application context captured when the class loads: a
 * language suffix chosen from the default locale, an English-first text lookup, the installed
 * version code and a store-page opener. The static initializer runs detectLanguage, so
 * getLangSuffix reflects the locale at first use of the class until detectLanguage is called
 * again.
 */
package com.welnolix.background.remover.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.welnolix.background.remover.App;
import com.welnolix.background.remover.model.LocalizedCategory;

import java.util.Locale;

public class AppUtils {
    /**
     * Read once at class load, so App.context must already be set before anything touches this
     * class, or later calls here fail on a null context.
     */
    private static Context context = App.context;
    private static String langSuffix = "";

    static {
        detectLanguage();
    }

    public static boolean isSupported() {
        return true;
    }

    public static String getLangSuffix() {
        return langSuffix;
    }

    /**
     * Returns the en field when it is present, otherwise englishDefault; a null category also
     * gives englishDefault. The language suffix plays no part here.
     */
    public static String localizedOrDefault(LocalizedCategory localizedCategory, String englishDefault) {
        if (localizedCategory == null) {
            return englishDefault;
        }
        String desc_en = localizedCategory.en;
        if (desc_en != null) {
            return desc_en;
        }
        return englishDefault;
    }

    /**
     * Returns 0 when the package lookup throws, so a failure looks the same as a real code of 0.
     */
    public static int getVersionCode() {
        int versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * Maps the BCP 47 tag of the default locale to a suffix. Order matters: the specific Chinese
     * checks must run before the catch-all contains("zh"). For example "zh-CN" gives "_zh",
     * "zh-Hant-TW" gives "_zh-Hant", and "zh-HK" falls through to the catch-all and also gives
     * "_zh-Hant".
     */
    public static void detectLanguage() {
        String lang = Locale.getDefault().toLanguageTag();

        if (lang.contains("zh-Hant") || lang.contains("zh_Hant") || lang.equals("zh-TW")) {
            langSuffix = "_zh-Hant";
        } else if (lang.equals("zh")
                || lang.equals("zh-CN")
                || lang.equals("zh-rCN")
                || lang.contains("zh-Hans")
                || lang.contains("zh_Hans")) {
            langSuffix = "_zh";
        } else if (lang.contains("zh")) {
            langSuffix = "_zh-Hant";
        } else if (lang.contains("ja")) {
            langSuffix = "_ja";
        } else if (lang.contains("ms")) {
            langSuffix = "_ms";
        } else if (lang.startsWith("es")) {
            langSuffix = "_es";
        } else if (lang.startsWith("ru")) {
            langSuffix = "_ru";
        } else if (lang.equals("id-ID") || lang.startsWith("in") || lang.startsWith("id")) {
            langSuffix = "_in";
        } else {
            langSuffix = "";
        }
    }

    /**
     * Opens the store listing for this app, or for a fixed other package when pokeCutUrl is true.
     * The https link is tried first; if no activity can handle it, the market: scheme is tried,
     * and a failure there is not caught. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start
     * the activity.
     */
    public static void openStorePage(Context context, boolean pokeCutUrl) {
        String appPackageName;
        if (pokeCutUrl) {
            appPackageName = "com.backgrounderaser.pokecut";
        } else {
            appPackageName = context.getPackageName();
        }
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            uri = Uri.parse("market://details?id=" + appPackageName);
            goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        }
    }
}
