// Stand-in for com.epson.epos2.storage.ConnectionInfo of the Epson ePOS2 SDK (not on any registry):
// keeps the directory the SDK may store its connection data in (the app's files directory).
package com.epson.epos2.storage;

import android.content.Context;

public class ConnectionInfo {
    private static String storagePath;

    public static void setStoragePath(Context context) {
        storagePath = context.getFilesDir().getAbsolutePath();
    }
}
