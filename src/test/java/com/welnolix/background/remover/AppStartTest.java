package com.welnolix.background.remover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.core.app.AppHelper;

import app.cdn.CdnManager;
import app.init.TestApp;

import com.welnolix.background.remover.model.Config;
import com.welnolix.background.remover.prefs.StatusPrefs;
import com.welnolix.background.remover.service.SourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The start: what it leaves behind. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startLeavesContextCdnConfigAndFirstVersion() throws Exception {
        // Robolectric has already run TestApp.onCreate before the test body. The cast fails if
        // another application class is configured.
        TestApp app = (TestApp) RuntimeEnvironment.getApplication();
        assertSame(app, AppHelper.context);
        assertSame(app, App.instance);
        // The CDN's base URLs come from the cdn_sp_file prefs, which point at this machine.
        assertEquals("http://127.0.0.1:1/SERVICE_APP_ID/config/config.json",
                CdnManager.getInstance().buildUrl(true, "config/config.json"));

        // The config is read from the bundled asset when nothing was downloaded.
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<Config> config = new AtomicReference<>();
        SourceManager.getInstance().fetchConfig(c -> { config.set(c); latch.countDown(); }, true);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        assertNotNull(config.get());
        // 2 is the versionCode of the bundled config asset.
        assertEquals(2, config.get().getVersionCode());

        // The first-install version is stored once and kept on the next start.
        assertEquals(1, StatusPrefs.getInstance().getFirstInstallAppVersion());
        StatusPrefs.getInstance().setFirstInstallAppVersion(7);
        // Reruns the whole start in the same process. Only the 7 set just above may survive it,
        // because onCreate writes the version only when it is 0.
        app.onCreate();
        assertEquals(7, StatusPrefs.getInstance().getFirstInstallAppVersion());
        System.out.println("start: context set, CDN at " + CdnManager.getInstance().buildUrl(true, "gzy/v.json")
                + ", config " + config.get() + ", first-install version kept");
    }
}
