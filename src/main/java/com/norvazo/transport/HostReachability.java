/*
 * Reports whether a host answers InetAddress.isReachable(), retrying for about four seconds before
 * giving up.
 */
package com.norvazo.transport;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

final class HostReachability {
    public static boolean isHostReachable(String host) {
        boolean reachable = false;
        InetAddress inetAddress;
        final long lngTimeOut = 4000;

        // A name that cannot be resolved returns false at once, without probing.
        try {
            inetAddress = InetAddress.getByName(host);
        } catch (UnknownHostException ex) {
            return reachable;
        }

        long start = System.currentTimeMillis();
        // Each probe waits up to 1000 ms, and failures pause 20 ms and retry until 4000 ms have
        // passed, so a silent host takes about five seconds.
        do {
            reachable = false;
            try {
                reachable = inetAddress.isReachable(1000);
            } catch (IOException e) {
                ;
            }
            long elapsed = System.currentTimeMillis() - start;//経過時間

            if (!reachable) {
                try {
                    Thread.sleep(20L);
                } catch (Exception ex) {
                    ;
                }
            }
            if (!reachable && elapsed < lngTimeOut) continue;
            break;
        } while (true);
        return reachable;
    }
}
