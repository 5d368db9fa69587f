package app.cdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.AppHelper;

import com.welnolix.background.remover.TestWaits;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stub.server.CdnServer;

/** The start fetches v.json and cdn2.json from the CDN and takes the hosts it names. */
@RunWith(RobolectricTestRunner.class)
public class CdnManagerTest {
    /**
     * The version map that v.json serves: config/config.json at 7 and gzy/cdn2.json at 1, which is
     * why cdn2.json is requested with ?v=1.
     */
    private static final String VERSIONS = "{\"config/config.json\":\"7\",\"gzy/cdn2.json\":\"1\"}";
    private static CdnServer cdn;
    private static String host;

    @BeforeClass
    public static void startCdn() throws Exception {
        File root = Files.createTempDirectory("cdn").toFile();
        File gzy = new File(root, "SERVICE_APP_ID/gzy");
        gzy.mkdirs();
        cdn = new CdnServer(root);
        host = cdn.url().substring("http://".length(), cdn.url().length() - 1);
        Files.write(new File(gzy, "v.json").toPath(), VERSIONS.getBytes(StandardCharsets.UTF_8));
        // The dispatch file names hosts, which the app reaches over https.
        Files.write(new File(gzy, "cdn2.json").toPath(),
                ("{\"dispatch\":\"" + host + "\",\"src\":\"" + host + "\"}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("cdn.url", cdn.url());
    }

    @AfterClass
    public static void stopCdn() {
        System.clearProperty("cdn.url");
        cdn.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    @Test
    public void initCdnFetchesVersionsAndDispatchThenAppliesAndKeepsTheHosts() throws Exception {
        TestWaits.untilStartPreloaded();
        SharedPreferences sp = AppHelper.context.getSharedPreferences("cdn_sp_file", Context.MODE_PRIVATE);
        String https = "https://" + host + "/";
        // The start-up runs in the background, so the test polls until the source URL carries the
        // https host and checks the stored values only after that.
        waitFor(() -> (https + "SERVICE_APP_ID/").equals(CdnManager.getInstance().getSelfSrcUrl()));

        assertEquals(https + "SERVICE_APP_ID/", CdnManager.getInstance().getSelfDispatchUrl());
        // The preferences keep the bare host URL, without the app id.
        assertEquals(https, sp.getString("online_src_url", null));
        assertEquals(https, sp.getString("online_dispatch_url", null));
        assertTrue(cdn.requests.stream().anyMatch(r -> r.startsWith("GET /SERVICE_APP_ID/gzy/v.json?v=")));
        assertTrue(cdn.requests.contains("GET /SERVICE_APP_ID/gzy/cdn2.json?v=1"));
        File saved = new File(AppHelper.context.getFilesDir(), "saved_self_v.json");
        assertEquals(VERSIONS, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void buildUrlAddsTheVersionOfListedPaths() throws Exception {
        TestWaits.untilStartPreloaded();
        CdnManager manager = CdnManager.getInstance();
        String base = "https://" + host + "/SERVICE_APP_ID/";
        // Polled because the version map arrives asynchronously.
        waitFor(() -> manager.buildUrl(true, "config/config.json").equals(base + "config/config.json?v=7"));

        // Surrounding spaces are trimmed before the lookup, so the padded path gets the same
        // version.
        assertEquals(base + "config/config.json?v=7", manager.buildUrl(true, " config/config.json "));
        assertEquals(base + "source/res_source.json", manager.buildUrl(true, "source/res_source.json"));
        // A blank path yields null rather than the bare base URL.
        assertNull(manager.buildUrl(true, "  "));
    }
}
