// Stand-in for com.epson.epos2.discovery.DeviceInfo of the Epson ePOS2 SDK (not on any registry):
// one device found by Discovery, identified by its connection target.
package com.epson.epos2.discovery;

public class DeviceInfo {
    private final String target;

    DeviceInfo(String target) {
        this.target = target;
    }

    public String getTarget() {
        return target;
    }
}
