package com.norvazo.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Runs Wi-Fi or Bluetooth searches. lastResults is static, shared by all instances and replaced by
 * every search.
 */
public final class DeviceSearch {
	private Context context;
	private static DeviceInfo3[] lastResults;

	public final int setContext(Context context) {
		this.context = context;
		return 0;
	}

	/**
	 * The status is discarded; searchAddressesWithStatus reports it.
	 */
	public final synchronized String[] searchAddresses(int mode, int timeoutSeconds) {
		int[] status = { 0 };
		return searchAddressesWithStatus(mode, timeoutSeconds, status);
	}

	/**
	 * Searches for devices.
	 * 
	 * @param mode
	 *            0 for Wi-Fi, 1 or 2 for Bluetooth
	 * @param timeoutSeconds
	 *            The search time in seconds (0 to 30), 0 returns the paired
	 *            Bluetooth devices
	 * @param status
	 *            Receives the status of the search
	 * @return The found addresses
	 */
	public final synchronized String[] searchAddressesWithStatus(int mode, int timeoutSeconds, int[] status) {
		int internalStatus;
		
		// Both result arrays hold at most 100 entries.
		DeviceInfo3[] deviceInfos = new DeviceInfo3[100];
		String[] addressStrings = new String[100];
		int[] foundDeviceCount = { 0 };
		
		// The timeout must lie in 0 to 30 seconds, otherwise the status is 1101.
		if (timeoutSeconds < 0 || timeoutSeconds > 30) {
			internalStatus = 1101;
		}
		else if (mode == 0) {
			/* the Wi-Fi search needs a timeout */
			if (timeoutSeconds == 0) {
				internalStatus = 1101;
			}
			else {
				// Blocks until both Wi-Fi scanners have finished.
				internalStatus = collectDevices(timeoutSeconds, addressStrings, deviceInfos, foundDeviceCount);
			}
		}
		else if (mode == 1 || mode == 2) {
			/* test context */
			if (context == null) {
				internalStatus = 1006;
			}

			/* check if the adapter is there or enabled */
			else {
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				if (adapter == null) {
					internalStatus = 1007;
				}
				else if (!adapter.isEnabled()) {
					internalStatus = 1007;
				}
				else if (timeoutSeconds == 0) {
					/* use the address list */
					DeviceScanner search = new DeviceScanner(this.context);

					/* get the paired vendor devices */
					BluetoothDevice[] devices = DeviceScanner.getPairedVendorDevices();

					/* add each device discovered to the array */
					int addressIndex = 0;
					for (int i = 0; i < devices.length; i++) {
						/* add the device */
						addressStrings[addressIndex] = devices[i].getAddress();
						addressIndex++;

						// last results
						DeviceInfo3 device = new DeviceInfo3();

						// MAC
						String info = "";
						info += "MAC:[" + devices[i].getAddress() + "] \t";
						/* add the device to the deviceInfo array */
						deviceInfos[i] = device;

						info += "Device Name:[" + devices[i].getName() + "] \t";
						info += "BondState:[" + devices[i].getBondState() + "] \t";
						info += "BluetoothClass.describeContents:[" + devices[i].getBluetoothClass().describeContents()
								+ "] \t";
						info += "BluetoothClass.getDeviceClass:[" + devices[i].getBluetoothClass().getDeviceClass()
								+ "] \t";
						info += "BluetoothClass.getMajorDeviceClass:["
								+ devices[i].getBluetoothClass().getMajorDeviceClass() + "] \t";
						info += "BluetoothClass.hashCode:[" + devices[i].getBluetoothClass().hashCode() + "] \t";
					}

					/* return the count of devices discovered */
					foundDeviceCount[0] = addressIndex;
					
					// No paired vendor device gives 1106 and an empty array.
					if (addressIndex <= 0) {
						internalStatus = 1106;
					}
					else {
						internalStatus = 0;
					}
				}
				else {
					/* create a listener and start the search adapter */
					DeviceScanner scanner = new DeviceScanner(this.context);
					// A timed Bluetooth search returns at once with an empty array, since
					// foundDeviceCount stays 0. Devices arrive later through storeBluetoothResults
					// and the broadcast.
					scanner.timeoutSeconds = timeoutSeconds;
					scanner.setListener(this);

					/* updated status value */
					internalStatus = scanner.startScan();
					// Every startScan error is reported as 1106.
					if (internalStatus != 0) {
						internalStatus = 1106;
					}
				}
			}
		}
		else {
			internalStatus = 1101;
		}

		// Error paths leave foundDeviceCount at 0, so they return an empty array.
		status[0] = internalStatus;
		/* return an array sized to the number of entries */
		String[] retval = new String[foundDeviceCount[0]];
		System.arraycopy(addressStrings, 0, retval, 0, foundDeviceCount[0]);
		/* set the lastResults as a copy of the discovered devices */
		lastResults = new DeviceInfo3[foundDeviceCount[0]];
		// lastResults is replaced on every call, with an empty array after a failure. Example: 3
		// found devices copy the first 3 slots.
		System.arraycopy(deviceInfos, 0, lastResults, 0, foundDeviceCount[0]);
		return retval;
	}

	public static void storeBluetoothResults(BluetoothDevice[] devices) {
		// Null or empty input gives an empty array, never null.
		if (devices == null || devices.length <= 0) {
			lastResults = new DeviceInfo3[0];
			return;
		}
		DeviceInfo3[] mDeviceInfos = new DeviceInfo3[devices.length];
		for (int i = 0; i < devices.length; i++) {
			DeviceInfo3 device = new DeviceInfo3();

			String name = devices[i].getName();

			/* add the device to the deviceInfo array */
			mDeviceInfos[i] = device;
		}
		lastResults = new DeviceInfo3[mDeviceInfos.length];
		System.arraycopy(mDeviceInfos, 0, lastResults, 0, mDeviceInfos.length);
	}

	/**
	 * Runs WifiScanner and Discovery2 together and blocks until both end. The status is 1006
	 * without a context and 1104 when Wi-Fi is off.
	 */
	private int collectDevices(int timeoutSeconds, String[] addressStrings, DeviceInfo3[] deviceInfo, int[] deviceCount) {
		int exitStatus = 0;

		WifiScanner wifiScanner;
		Discovery2 discovery2;

		if (context == null) {
			exitStatus = 1006;
		}
		else {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			/* check if wifi is enabled, exit if not */
			if (wifi.isWifiEnabled() == false) {
				exitStatus = 1104;
			}
			else {
				/* create the scanners */
				wifiScanner = new WifiScanner(context);
				discovery2 = new Discovery2(context);
				/* set the timeout for the scanners */
				wifiScanner.timeoutSeconds = timeoutSeconds;
				// WifiScanner's timeoutSeconds is its search time in seconds.
				discovery2.timeoutSeconds = timeoutSeconds;

				/* start the scanners */
				int status = wifiScanner.start();
				// A scanner that failed to start is not waited for.
				boolean legacyActive = (status == 0) ? true : false;
				status = discovery2.startDiscovery();
				boolean discoveryActive = (status == 0) ? true : false;

				/* wait until they both are finished */
				while (legacyActive | discoveryActive) {
					// Polls every 300 ms with no overall limit of its own, and stops waiting on an interrupt.
					try {
						/* pause for 300 milliseconds */
						Thread.sleep(300);
					}
					catch (InterruptedException e) {
						/* keep the interrupt and stop waiting */
						Thread.currentThread().interrupt();
						break;
					}

					if (legacyActive) {
						legacyActive = wifiScanner.isBusy();
					}

					if (discoveryActive) {
						discoveryActive = discovery2.isActive();
					}
				}

				/* make sure everything is stopped */
				wifiScanner.stop();
				// Stopped even after both report idle, to join their threads.
				discovery2.stopDiscovery();

				/* get the results */
				int[] legacyStatus = { 2000 };
				// 2000 is the starting value, which getAddresses overwrites.
				int[] discoveryStatus = { 2000 };
				String[] legacyResults = wifiScanner.getAddresses(legacyStatus);
				String[] discoveryResults = discovery2.getHostAddresses(discoveryStatus);

				/*
				 * combine these into a single array if there is room enough in
				 * the addressStrings array for the contents of both lists
				 */
				int combinedStatus = 0;
				// Addresses are copied only when both lists fit, Wi-Fi first, and only then is
				// the count their sum.
				if (addressStrings.length >= (legacyResults.length + discoveryResults.length)) {
					System.arraycopy(legacyResults, 0, addressStrings, 0, legacyResults.length);
					System.arraycopy(discoveryResults, 0, addressStrings, legacyResults.length, discoveryResults.length);
					/* record the number of devices found */
					deviceCount[0] = legacyResults.length + discoveryResults.length;
				}

				WifiDeviceInfo[] devices = wifiScanner.getDevices();
				DeviceInfo2[] discoveryScannerDevices = discovery2.getDevices();

				DeviceInfo3[] deviceInfos = new DeviceInfo3[0];
				if (devices != null && devices.length > 0) {
					deviceInfos = new DeviceInfo3[devices.length];
					for (int i = 0; i < devices.length; i++) {
						DeviceInfo3 device = new DeviceInfo3();
						deviceInfos[i] = device;

						// MAC
						String info = "";
						info += "MAC:[" + devices[i].macAddress + "]\t";
						info += "IP:[" + devices[i].ipAddress + "]\t";
						info += "Device Name:[" + devices[i].deviceName.trim() + "]\t";
						info += "Version:[" + devices[i].version + "]\t";
						info += "Configured IP Address:[" + devices[i].configuredIpAddress + "]\t";
						info += "MAC Address:[" + devices[i].macAddress + "]\t";
						info += "Host Name:[" + devices[i].hostName + "]\t";
						info += "Serial Number:[" + null + "]\t";
					}
				}

				{
					DeviceInfo3[] deviceInfos2 = toDeviceInfos(discoveryScannerDevices);
					// Same rule and order for the device info: Wi-Fi entries first, then
					// Discovery2 entries.
					if (deviceInfo.length >= (deviceInfos.length + (deviceInfos2.length))) {
						System.arraycopy(deviceInfos, 0, deviceInfo, 0, deviceInfos.length);
						System.arraycopy(deviceInfos2, 0, deviceInfo, deviceInfos.length, deviceInfos2.length);
					}

					// 1106 only when both scanners report a nonzero status; one success is enough.
					if ((discoveryStatus[0] != 0) && (legacyStatus[0] != 0)) {
						/* neither scanner returned any results */
						combinedStatus = 1106;
					}
				}

				exitStatus = combinedStatus;
			}
		}

		return exitStatus;
	}

	private static DeviceInfo3[] toDeviceInfos(DeviceInfo2[] discoveryScannerDevices) {
		DeviceInfo3[] deviceInfos = new DeviceInfo3[0];
		// Null or empty input gives an empty array, never null.
		if (discoveryScannerDevices == null || discoveryScannerDevices.length <= 0) {
			return deviceInfos;
		}

		deviceInfos = new DeviceInfo3[discoveryScannerDevices.length];
		for (int i = 0; i < discoveryScannerDevices.length; i++) {
			DeviceInfo3 device = new DeviceInfo3();
			deviceInfos[i] = device;

			// MAC
			String info = "";
			info += "MAC:[" + discoveryScannerDevices[i].macAddress + "]\t";
			info += "IP:[" + discoveryScannerDevices[i].ipAddress + "]\t";
			info += "Device Name:[" + discoveryScannerDevices[i].deviceName.trim() + "]\t";
			info += "Board Name:[" + discoveryScannerDevices[i].boardName + "]\t";
			info += "Description:[" + discoveryScannerDevices[i].description + "]\t";
			info += "FirmwareVersion:[" + discoveryScannerDevices[i].firmwareVersion + "]\t";
			info += "Protocol Version:[" + discoveryScannerDevices[i].protocolVersion + "]\t";
			info += "Identify:[" + discoveryScannerDevices[i].identify + "]\t";
			info += "NetworkType:[" + discoveryScannerDevices[i].networkType + "]\t";
			info += "SoftwareBus:[" + discoveryScannerDevices[i].softwareBus + "]\t";
			info += "IsUds:[" + discoveryScannerDevices[i].isUds + "]\t";
			info += "NPort:[" + discoveryScannerDevices[i].nPort + "]\t";
			info += "StorageMode:[" + discoveryScannerDevices[i].storageMode + "]\t";
		}

		return deviceInfos;
	}
}
