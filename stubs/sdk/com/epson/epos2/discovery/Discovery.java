// Stand-in for com.epson.epos2.discovery.Discovery of the Epson ePOS2 SDK (not on any registry).
// It scans no network: start reports only the targets listed, comma-separated, in the system
// property "pos.printer.discovery" (e.g. "TCP:192.168.0.10,TCP:192.168.0.11"); unset, it finds nothing.
package com.epson.epos2.discovery;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

public class Discovery {
    private static DiscoveryListener listener;

    public static synchronized void start(Context context, FilterOption filter, DiscoveryListener discoveryListener)
            throws Epos2Exception {
        listener = discoveryListener;
        String targets = System.getProperty("pos.printer.discovery", "");
        for (String target : targets.split(",")) {
            if (listener != null && !target.trim().isEmpty()) {
                listener.onDiscovery(new DeviceInfo(target.trim()));
            }
        }
    }

    public static synchronized void stop() throws Epos2Exception {
        listener = null;
    }
}
