/*
 * Listens for barcode broadcasts under three intent actions and forwards each non-empty code to
 * JavaScript as a "scanResult" event carrying the code and a millisecond timestamp. The receiver
 * is registered when the plugin loads. startListening registers it again after a stop or a failed
 * attempt, and stopListening and destroy remove it. The isRegistered flag is shared by these
 * paths, so none of them registers or unregisters twice. isAvailable reports whether the
 * manufacturer or brand name contains "sunmi".
 */
package com.obtavio.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "SunmiScanner")
public class SunmiScannerPlugin extends Plugin {

    private static final String TAG = "SunmiScannerPlugin";
    private static final String SCAN_ACTION = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";
    private static final String SCAN_ACTION_L2 = "com.sunmi.scanner.BARCODE";
    private static final String SCAN_ACTION_ALT = "com.symbol.datawedge.api.RESULT_ACTION";

    private BroadcastReceiver scanReceiver;
    /**
     * Set only after registerReceiver returns without throwing.
     */
    private boolean isRegistered = false;

    @Override
    public void load() {
        registerScanReceiver();
    }

    private void registerScanReceiver() {
        // A second registration would add a new receiver instance and deliver each scan twice.
        if (isRegistered) return;

        scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                String barcode = null;

                // For this action the "data" extra is read first, with "barcode_string" as the
                // fallback when it is absent.
                if (SCAN_ACTION.equals(action)) {
                    barcode = intent.getStringExtra("data");
                    if (barcode == null) {
                        barcode = intent.getStringExtra("barcode_string");
                    }
                } else if (SCAN_ACTION_L2.equals(action)) {
                    barcode = intent.getStringExtra("data");
                } else if (SCAN_ACTION_ALT.equals(action)) {
                    barcode = intent.getStringExtra("com.symbol.datawedge.data_string");
                }

                // Null or empty extras are dropped; for example, an SCAN_ACTION_L2 intent with no
                // "data" extra emits no event.
                if (barcode != null && !barcode.isEmpty()) {
                    Log.d(TAG, "扫码结果: " + barcode);
                    notifyListeners("scanResult", buildResult(barcode));
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(SCAN_ACTION);
        filter.addAction(SCAN_ACTION_ALT);
        filter.addAction(SCAN_ACTION_L2);

        try {
            // From Android 13 the export flag can be passed, and RECEIVER_EXPORTED lets broadcasts
            // sent by other apps reach this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getContext().registerReceiver(scanReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                getContext().registerReceiver(scanReceiver, filter);
            }
            isRegistered = true;
            Log.d(TAG, "商米扫码广播接收器已注册");
        } catch (Exception e) {
            // On failure isRegistered stays false, so startListening reports "failed" and tries
            // again on its next call.
            Log.e(TAG, "注册广播失败: " + e.getMessage());
        }
    }

    @PluginMethod
    public void startListening(PluginCall call) {
        if (!isRegistered) registerScanReceiver();
        JSObject ret = new JSObject();
        // "ok" also covers a receiver that was already registered before this call.
        ret.put("status", isRegistered ? "ok" : "failed");
        call.resolve(ret);
    }

    @PluginMethod
    public void stopListening(PluginCall call) {
        unregisterReceiver();
        JSObject ret = new JSObject();
        ret.put("status", "stopped");
        call.resolve(ret);
    }

    @PluginMethod
    public void isAvailable(PluginCall call) {
        String mfr = Build.MANUFACTURER.toLowerCase();
        String brand = Build.BRAND.toLowerCase();
        // Substring match on lower-cased names, so a MANUFACTURER of "SUNMI" yields true.
        boolean isSunmi = mfr.contains("sunmi") || brand.contains("sunmi");

        JSObject ret = new JSObject();
        ret.put("available", isSunmi);
        ret.put("manufacturer", Build.MANUFACTURER);
        ret.put("model", Build.MODEL);
        call.resolve(ret);
    }

    private JSObject buildResult(String barcode) {
        JSObject result = new JSObject();
        result.put("barcode", barcode);
        result.put("timestamp", System.currentTimeMillis());
        return result;
    }

    private void unregisterReceiver() {
        if (isRegistered && scanReceiver != null) {
            try {
                getContext().unregisterReceiver(scanReceiver);
            } catch (Exception e) {
                Log.e(TAG, "注销广播失败: " + e.getMessage());
            }
            // The flag is cleared even when unregistering throws, so a later startListening
            // registers afresh.
            isRegistered = false;
        }
    }

    @Override
    protected void handleOnDestroy() {
        // Releases the receiver so the context no longer holds it after the plugin is destroyed.
        unregisterReceiver();
        super.handleOnDestroy();
    }
}
