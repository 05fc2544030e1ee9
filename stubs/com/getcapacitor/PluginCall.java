// Stand-in for Capacitor's PluginCall.
package com.getcapacitor;

import java.util.function.Consumer;

public class PluginCall {
    private final Consumer<JSObject> page;

    public PluginCall(Consumer<JSObject> page) {
        this.page = page;
    }

    /**
     * Capacitor sends resolved data back to the web page instead.
     */
    public void resolve(JSObject data) {
        page.accept(data);
    }
}
