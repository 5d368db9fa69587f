/*
 * An Application subclass that, on creation, publishes itself in static fields and runs startup
 * through AppBootstrap with parameters from AdConfigProvider. It then sets up analytics and starts
 * preloading and cache cleanup. The labelled block lets a native link failure end the process and
 * skip the rest of that block. Debug recording, crash hooking and activity tracking are set up
 * after the block, using the debug flag computed once from Modes.
 */
package com.welnolix.background.remover;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Process;

import app.init.AppBootstrap;
import app.init.InitParams;
import app.analytics.debug.DebugRecorder;
import app.crash.CrashHook;

import com.welnolix.background.remover.cutout.ActivityTracker;
import com.welnolix.background.remover.prefs.StatusPrefs;
import com.welnolix.background.remover.service.SourceManager;
import com.welnolix.background.remover.service.StoragePaths;
import com.welnolix.background.remover.util.AppUtils;
import com.welnolix.background.remover.util.ThreadUtils;

import c.e.a.f_2;

import java.util.Objects;

import androidx.multidex.MultiDexApplication;

public class App extends MultiDexApplication {
   public static final boolean debug;
   @SuppressLint("StaticFieldLeak")
   public static volatile Context appContext;
   // The same application under the name that the other files read.
   @SuppressLint("StaticFieldLeak")
   public static volatile Context context;
   @SuppressLint("StaticFieldLeak")
   public static volatile App instance;
   /** Read by SourceManager; nothing in the app sets it. */
   public static volatile boolean ready;

   public void onCreate() {
      super.onCreate();
      // The static context fields are set before anything else, so the code started below can read
      // them.
      appContext = this.getApplicationContext();
      context = appContext;
      instance = this;
      AppUtils.isSupported();

      init: {
         try {
            InitParams params = AdConfigProvider.createAdConfig(appContext);
            AppBootstrap.init(appContext, params);
         } catch (UnsatisfiedLinkError e) {
            Process.killProcess(Process.myPid());
            System.exit(0);
            break init;
         }

         c.e.a.b_2.a_2 analyticsBuilder = new c.e.a.b_2.a_2();
         analyticsBuilder.c(false);
         analyticsBuilder.b(true);
         analyticsBuilder.d(true);
         analyticsBuilder.e(false);
         analyticsBuilder.f(6);
         analyticsBuilder.g(f_2.d);
         analyticsBuilder.a(this, "ANALYTICS_API_KEY");
         // preload and the cleanup task run on background threads while warmup runs on this
         // thread, so the background work may still be running when onCreate returns.
         ThreadUtils.runInBackground(SourceManager.getInstance()::preload);
         SourceManager.getInstance().warmup(appContext);
         ThreadUtils.runInBackground(() -> {
            StoragePaths.getInstance().clearExternalCache();
            StoragePaths.getInstance().clearTempDir();
         });
         // Written only while the stored value is 0, so the first version code saved stays
         // unchanged after that.
         if (StatusPrefs.getInstance().getFirstInstallAppVersion() == 0) {
            StatusPrefs.getInstance().setFirstInstallAppVersion(AppUtils.getVersionCode());
         }
      }

      DebugRecorder.setEnabled(debug);
      CrashHook.install(debug, this);
      ActivityTracker.register(this);
   }

   static {
      // Objects.equals compares the Integer values rather than references; with DEFAULT_MODE set
      // to DISABLED, debug is false.
      debug = Objects.equals(Modes.DEFAULT_MODE, Modes.ENABLED);
   }
}
