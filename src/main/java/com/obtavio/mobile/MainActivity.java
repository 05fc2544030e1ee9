/*
 * Starts the Capacitor bridge activity with the scanner plugin registered, then forbids mixed HTTP
 * content in its web view.
 */
package com.obtavio.mobile;

import android.os.Bundle;
import android.webkit.WebSettings;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 注册商米扫码插件
        registerPlugin(SunmiScannerPlugin.class);
        // Plugins are registered before super.onCreate, which builds the bridge.
        super.onCreate(savedInstanceState);

        // 禁止 HTTPS 页面加载 HTTP 资源
        getBridge().getWebView().getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }
}
