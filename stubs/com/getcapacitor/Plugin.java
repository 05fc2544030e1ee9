// Stand-in for Capacitor's Plugin.
package com.getcapacitor;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Plugin {
    Bridge bridge;
    private final Map<String, List<PluginCall>> listeners = new HashMap<>();

    public void load() {}

    public Context getContext() {
        return bridge.getContext();
    }

    /**
     * Capacitor's addListener takes only the call and reads the event name from it.
     */
    public void addListener(String eventName, PluginCall call) {
        listeners.computeIfAbsent(eventName, name -> new ArrayList<>()).add(call);
    }

    protected void notifyListeners(String eventName, JSObject data) {
        listeners.getOrDefault(eventName, List.of()).forEach(call -> call.resolve(data));
    }

    protected void handleOnDestroy() {}
}
