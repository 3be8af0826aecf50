/*
 * Gathers devices from Bluetooth discovery broadcasts into DeviceScanner's shared static found
 * list and restarts discovery after each finished round. DeviceScanner registers this receiver in
 * startScan, and finishScan clears the scanner's receiver reference, which stops the restarts.
 */
package com.norvazo.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DiscoveryReceiver extends BroadcastReceiver {

	private DeviceScanner scanner;

	DiscoveryReceiver(DeviceScanner scanner) {
		super();
		this.scanner = scanner;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// device found
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			if (device != null) {
				// contains compares devices with equals, so a device reported again in a later
				// round is stored once.
				if (DeviceScanner.foundDevices.isEmpty() || !DeviceScanner.foundDevices.contains(device)) {
					DeviceScanner.foundDevices.add(device);
				}
			}
		}

		// device search finished, restart it while the receiver is registered
		if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			// receiver is set only from startScan until finishScan clears it, so discovery keeps
			// restarting until the timeout ends the scan.
			if (scanner.receiver != null) {
				scanner.adapter.startDiscovery();
			}
		}
	}

}
