/*
 * Robolectric tests that run MainActivity with its Capacitor bridge and check the SunmiScanner
 * plugin end to end. Before each test a fresh activity is set up, and a scanResult listener
 * appends each event to scanned. scan() broadcasts a barcode intent and then drains the main
 * looper, so the receiver has run before any assertion. call() invokes a plugin method through the
 * bridge and returns its first answer.
 */
package com.obtavio.mobile;

import static org.junit.Assert.*;

import android.content.Intent;
import android.webkit.WebSettings;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String SUNMI = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";
    private ActivityController<MainActivity> controller;
    /**
     * Each entry is the barcode followed by whether the event carried a timestamp, so barcode A
     * with a timestamp is recorded as Atrue.
     */
    private final List<String> scanned = new ArrayList<>();

    @Before
    public void listen() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().getBridge().getPlugin("SunmiScanner").addListener("scanResult",
                new PluginCall(result -> scanned.add(result.optString("barcode") + result.has("timestamp"))));
    }

    private JSObject call(String method) throws Exception {
        List<JSObject> answers = new ArrayList<>();
        controller.get().getBridge().callPluginMethod("SunmiScanner", method, new PluginCall(answers::add));
        // The answer is read straight away, so the plugin must resolve before callPluginMethod
        // returns; otherwise get(0) throws IndexOutOfBoundsException.
        return answers.get(0);
    }

    private void scan(String action, String extra, String barcode) {
        controller.get().sendBroadcast(new Intent(action).putExtra(extra, barcode));
        // Robolectric queues broadcast delivery on the main looper; without idling it, scanned
        // would still be empty at the assertion.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startsFromLauncher() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.obtavio.mobile");
        // Looks up the activity the manifest launches and builds it by class name, so asSubclass
        // fails if that class is not MainActivity or a subclass.
        String name = controller.get().getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        var bridge = Robolectric.buildActivity(Class.forName(name).asSubclass(MainActivity.class)).setup().get().getBridge();
        assertTrue(bridge.getPlugin("SunmiScanner") instanceof SunmiScannerPlugin);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, bridge.getWebView().getSettings().getMixedContentMode());
    }

    @Test
    public void scansReachThePage() {
        scan(SUNMI, "data", "A");
        scan(SUNMI, "barcode_string", "B");
        scan("com.sunmi.scanner.BARCODE", "data", "C");
        scan("com.symbol.datawedge.api.RESULT_ACTION", "com.symbol.datawedge.data_string", "D");
        // An empty barcode must raise no event, which is why the expected list has four entries,
        // not five.
        scan(SUNMI, "data", "");
        assertEquals(List.of("Atrue", "Btrue", "Ctrue", "Dtrue"), scanned);
    }

    @Test
    public void stopAndStartListening() throws Exception {
        assertEquals("stopped", call("stopListening").optString("status"));
        scan(SUNMI, "data", "lost");
        // Starting twice must still answer ok and leave a single registration, or kept would be
        // recorded twice.
        call("startListening");
        assertEquals("ok", call("startListening").optString("status"));
        scan(SUNMI, "data", "kept");
        assertEquals(List.of("kepttrue"), scanned);
    }

    @Test
    public void isAvailableOnSunmi() throws Exception {
        ShadowBuild.setManufacturer("SUNMI");
        ShadowBuild.setModel("V2");
        assertEquals("{\"available\":true,\"manufacturer\":\"SUNMI\",\"model\":\"V2\"}", call("isAvailable").toString());
        // With a non-Sunmi manufacturer, a Sunmi brand alone, in mixed case, still counts as
        // available.
        ShadowBuild.setManufacturer("x");
        ShadowBuild.setBrand("Sunmi");
        assertTrue(call("isAvailable").optBoolean("available"));
        ShadowBuild.setBrand("Zebra");
        assertFalse(call("isAvailable").optBoolean("available"));
    }

    @Test
    public void destroyedActivityPassesNoScan() {
        // Destroying runs each plugin's teardown, and a broadcast sent afterwards must not reach
        // the listener.
        controller.destroy();
        scan(SUNMI, "data", "late");
        assertTrue(scanned.isEmpty());
    }
}
