/*
 * Captures System.out while TestActivity's generator button runs, then checks that one stub was
 * printed per event in the asset and that the cutout_success stub has its exact body.
 */
package com.welnolix.background.remover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welnolix.background.remover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** TestActivity's event generator. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    @Test
    public void buttonPrintsOneStubPerEventInTheAsset() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on, and the original stream is restored in finally even if the click
        // throws.
        System.setOut(new PrintStream(printed, true));
        try {
            activity.findViewById(R.id.gaGenerator).performClick();
        } finally {
            System.setOut(out);
        }
        String text = printed.toString();
        // The captured text is printed again so it still shows in the test log.
        System.out.print(text);
        // ga_test.json lists four events.
        assertEquals(4, text.split("public static String ", -1).length - 1);
        assertTrue(text.contains("public static String cutout_success() {\n"
                + "            GaManager.sendEvent(C, \"cutout_success\");\n"
                + "            return  \"cutout_success\";\n"
                + "        }\n"));
    }
}
