package app.init;

import android.content.Context;

import androidx.core.app.AppHelper;

import app.analytics.EventTracker;
import app.analytics.debug.DebugRecorder;
import app.cdn.CdnManager;
import app.crash.CrashHook;

import com.lightcone.utils.EncryptShaderUtil;
import com.welnolix.background.remover.AdConfigProvider;
import com.welnolix.background.remover.App;
import com.welnolix.background.remover.cutout.ActivityTracker;
import com.welnolix.background.remover.prefs.StatusPrefs;
import com.welnolix.background.remover.service.SourceManager;
import com.welnolix.background.remover.service.StoragePaths;
import com.welnolix.background.remover.util.AppUtils;
import com.welnolix.background.remover.util.ThreadUtils;
import com.welnolix.feedback.FeedbackConfig;
import com.welnolix.feedback.message.MessageManager;

/**
 * The app's start under Robolectric. SignatureChecker stays in force and ends App.onCreate here
 * (no signature), so the start runs behind it: this does what App.onCreate and
 * AppBootstrap.init do after the check, with the same calls in the same order. The CDN prefs
 * point at this machine (system property {@code cdn.url}, default http://127.0.0.1:1/).
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        // The static context fields are set first, because the calls below read them.
        appContext = getApplicationContext();
        context = appContext;
        instance = this;
        AppUtils.isSupported();
        // Tests that start no server still get a base URL on this machine.
        String cdn = System.getProperty("cdn.url", "http://127.0.0.1:1/");
        appContext.getSharedPreferences("cdn_sp_file", Context.MODE_PRIVATE).edit()
                .putString("online_dispatch_url", cdn).putString("online_src_url", cdn).commit();

        InitParams params = AdConfigProvider.createAdConfig(appContext);
        // AppBootstrap.init
        AppHelper.context = appContext;
        EncryptShaderUtil.instance.init(appContext);
        // (SignatureChecker.verifyIfEnabled: the start is behind it)
        EventTracker.init(AppHelper.context);
        CdnManager.getInstance().initCdn(params.selfName, params.otherName, params.providerName, null, null);
        FeedbackConfig.getInstance();
        FeedbackConfig.version = params.listener;
        MessageManager.getInstance().init(params.selfName);

        c.e.a.b_2.a_2 analyticsBuilder = new c.e.a.b_2.a_2();
        analyticsBuilder.c(false);
        analyticsBuilder.b(true);
        analyticsBuilder.d(true);
        analyticsBuilder.e(false);
        analyticsBuilder.f(6);
        analyticsBuilder.g(c.e.a.f_2.d);
        analyticsBuilder.a(this, "ANALYTICS_API_KEY");
        // Runs off the main thread. Tests that need its result wait with
        // TestWaits.untilStartPreloaded.
        ThreadUtils.runInBackground(SourceManager.getInstance()::preload);
        SourceManager.getInstance().warmup(appContext);
        ThreadUtils.runInBackground(() -> {
            StoragePaths.getInstance().clearExternalCache();
            StoragePaths.getInstance().clearTempDir();
        });
        // Written only while still 0, so running onCreate again keeps the version stored on the
        // first start.
        if (StatusPrefs.getInstance().getFirstInstallAppVersion() == 0) {
            StatusPrefs.getInstance().setFirstInstallAppVersion(AppUtils.getVersionCode());
        }
        DebugRecorder.setEnabled(debug);
        CrashHook.install(debug, this);
        ActivityTracker.register(this);
    }
}
