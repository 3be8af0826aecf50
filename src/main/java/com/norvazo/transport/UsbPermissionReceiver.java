/*
 * Receives the USB permission broadcast and unregisters itself from the owning UsbConnection's
 * context once the broadcast arrives.
 */
package com.norvazo.transport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class UsbPermissionReceiver extends BroadcastReceiver
{
    private UsbConnection connection;

    UsbPermissionReceiver(UsbConnection connection)
    {
        this.connection = connection;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // Other actions are ignored. Unregistering uses the same receiver instance that the
        // connection registered.
        if ("com.norvazo.port.android.USB_PERMISSION".equals(intent.getAction()))
        {
            intent.getParcelableExtra("device");
            intent.getBooleanExtra("permission", false);
            this.connection.context.unregisterReceiver(this.connection.permissionReceiver);
        }
    }
}
