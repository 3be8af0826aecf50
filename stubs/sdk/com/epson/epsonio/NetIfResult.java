// Stand-in for com.epson.epsonio.NetIfResult of the Epson ePOS2 SDK (not on any registry):
// one network interface address collected by NetIFInfo.getNetInfoList.
package com.epson.epsonio;

public class NetIfResult {
    private byte[] ipAddress;

    public void NetIfsetIpAddress(byte[] ipAddress) {
        this.ipAddress = ipAddress;
    }
}
