/*
 * Checks that a LOCALE_CHANGED broadcast makes AppUtils detect the language again and calls
 * emptyHook on each screen that is neither finishing nor destroyed, and that any other action
 * still calls the hooks but leaves the language suffix alone. HookedActivity counts the hook
 * calls, and the @After step restores the default locale and detects again so a changed suffix
 * does not carry over into other tests.
 */
package com.welnolix.background.remover.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.welnolix.background.remover.activity.FullScreenActivity;
import com.welnolix.background.remover.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The locale receiver: a LOCALE_CHANGED broadcast reaches the live screens. */
@RunWith(RobolectricTestRunner.class)
public class LocaleChangeReceiverTest {
    /** A screen that counts the hook calls. */
    public static class HookedActivity extends FullScreenActivity {
        int hooks;

        @Override
        public void emptyHook() {
            hooks++;
        }
    }

    /**
     * Captured when the test instance is built, before any test changes the default.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
        AppUtils.detectLanguage();
    }

    @Test
    public void localeChangedDetectsLanguageAndHooksLiveScreensOnly() {
        HookedActivity live = Robolectric.buildActivity(HookedActivity.class).setup().get();
        HookedActivity finishing = Robolectric.buildActivity(HookedActivity.class).setup().get();
        // A finished screen still exists, but it reports isFinishing and is expected to be
        // skipped.
        finishing.finish();
        HookedActivity destroyed = Robolectric.buildActivity(HookedActivity.class).setup().destroy().get();

        Locale.setDefault(Locale.JAPAN);
        // Sent through the application rather than by calling onReceive, so delivery to the
        // receiver is part of the test; the idle runs it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        // The Japanese default locale gives the suffix "_ja".
        assertEquals("_ja", AppUtils.getLangSuffix());
        assertEquals(1, live.hooks);
        assertEquals(0, finishing.hooks);
        assertEquals(0, destroyed.hooks);
    }

    @Test
    public void otherActionHooksScreensButKeepsLanguage() {
        HookedActivity live = Robolectric.buildActivity(HookedActivity.class).setup().get();
        String suffix = AppUtils.getLangSuffix();

        Locale.setDefault(new Locale("ru"));
        // Calls onReceive directly with the live screen as context and an action other than
        // LOCALE_CHANGED.
        new LocaleChangeReceiver().onReceive(live, new Intent(Intent.ACTION_TIME_CHANGED));

        // The suffix stays as it was even though the default locale is now Russian.
        assertEquals(suffix, AppUtils.getLangSuffix());
        assertEquals(1, live.hooks);
    }
}
