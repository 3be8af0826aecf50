package com.norvazo.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

/**
 * Runs one Bluetooth discovery at a time. running, discovering and foundDevices are static, so
 * every instance shares one scan state and one result list.
 */
public final class DeviceScanner {

	BluetoothAdapter adapter;
	private Context context;
	BroadcastReceiver receiver;
	private DeviceSearch listener;
	static volatile boolean running;
	static volatile boolean discovering;
	long startTime;
	public int timeoutSeconds;
	private Thread worker;
	
	/** The found devices list */
	static ArrayList foundDevices;
	/**
	 * The array of vendor address prefixes.
	 */
	private static final String[] vendorAddressPrefixes = { "00:01:90" };
	/**
	 * The array of vendor name prefixes.
	 */
	private static final String[] vendorNames = { "EXAMPLE VENDOR" };	
	private int errorCode;	
	
	/** Creates the scanner unless a scan is already running */
	public DeviceScanner(Context appContext) {
		// While a scan runs, this returns early and leaves context and worker null. startScan on
		// such an instance then reports 1502 for the missing context.
		if (running) return;
		
		context = appContext;
		foundDevices = new ArrayList();
		// The worker is built once per instance and a Thread can be started only once, so each
		// instance supports a single scan.
		worker = new Thread(new ScanTimeoutTask(this, (byte) 0));
		this.timeoutSeconds = 10;
	}

	/**
	 * Checks whether the given number of seconds has passed since the scan
	 * was started.
	 */
	static boolean isTimedOut(DeviceScanner scanner, int seconds) {
		// A startTime of 0 means not started, which never times out. The product seconds * 1000 is
		// int arithmetic. Example: startTime 5000 with 10 seconds times out at 15000 ms.
		return scanner.startTime != 0L && System.currentTimeMillis() >= scanner.startTime + seconds * 1000;
	}

	/** Clears the discovering flag */
	static void clearDiscovering() {
		discovering = false;
	}
	
	/**
	 * Cancel the search and shutdown the receiver that was listening for
	 * discovered devices. Run through the found devices and return the ones
	 * that are in the vendor address range
	 * 
	 * @return 0 if successful, 0xff if already stopped.
	 */
	final int finishScan() {
		int retVal;
		
		// A later call returns 255 and sends nothing, so the timeout task and other callers cannot
		// deliver the results twice.
		if (!running) {
			retVal = 255;
		}
		else {
			/* kill the worker thread */
			discovering = running = false;

			/* unregister the receiver */
			if (context != null && receiver != null) {
				/* unregister */
				context.unregisterReceiver(receiver);
				// receiver is nulled before discovery is cancelled, so DiscoveryReceiver does not
				// restart discovery on the finished broadcast.
				receiver = null;
			}
			
			/* cancel the discovery if it is running */
			if (adapter != null && adapter.isDiscovering()) adapter.cancelDiscovery();
			adapter = null;
		
			// Scan results are filtered by vendor address only, never by name.
			BluetoothDevice [] devices = filterDevices(
				(BluetoothDevice[]) foundDevices.toArray(new BluetoothDevice[0]),
				FilterType.DFTYPE_VENDOR_ADDRESS);
			
			// Results are delivered twice: as a broadcast with the array under
			// BLUETOOTH_DEVICE_ARRAY, and to the listener.
			if (context != null) {
				Intent i = new Intent();
				i.putExtra("BLUETOOTH_DEVICE_ARRAY", devices);
				i.setAction("com.norvazo.intent.action.SEARCH_FINISHED");
				context.sendBroadcast(i);
			}
			
			if (listener != null) {
				listener.storeBluetoothResults(devices);
			}

			retVal = 0;
		}
		
		return retVal;
	}

	/**
	 * Returns all paired devices that have addresses within the vendor's
	 * address range.
	 * 
	 * @return The paired vendor devices
	 */
	public static BluetoothDevice[] getPairedVendorDevices() {
		/* get the status array */
		int [] status = { 0 };
	
		/* get the default adapter */
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

		/* make sure the adapter exists */
		BluetoothDevice [] retval;
		// Without an adapter, or with it disabled, an empty array is returned, never null.
		if (adapter == null) {
			status[0] = 1504;
			retval = new BluetoothDevice[0];
		}
		else if (adapter.isEnabled()) {
			BluetoothDevice [] devices = (BluetoothDevice[]) 
				adapter.getBondedDevices().toArray(new BluetoothDevice[0]);

			/* filter for the vendor ID (the first three bytes of the address) */
			retval = filterDevices(devices, FilterType.DFTYPE_VENDOR_ADDRESS);
			if (retval.length == 0) status[0] = 1500;
		}
		else {
			/* the Bluetooth adapter is disabled */
			status[0] = 1505;
			retval = new BluetoothDevice[0];
		}
		
		return retval;		
	}

	/**
	 * Returns the devices that match the vendor by address or by name.
	 * 
	 * @param devices
	 *            The devices to filter
	 * @param type
	 *            The kind of filter to apply
	 * @return The matching vendor devices
	 */
	private static BluetoothDevice[] filterDevices(BluetoothDevice[] devices, FilterType type) {
		BluetoothDevice [] retval;
		// Null or empty input gives an empty array, never null.
		if (devices == null || devices.length == 0) {
			/* the list was null or empty return an empty array */
			retval = new BluetoothDevice[0];
		}
		else {
			ArrayList list = new ArrayList();

			/* find only devices with address in the range assigned to the vendor */
			if (type == FilterType.DFTYPE_VENDOR_ADDRESS) {
				for (int i = 0; i < devices.length; i++) {
					// Every element and its address must be non-null.
					if (matchesVendorAddress(devices[i].getAddress())) list.add(devices[i]);
				}
			}
			else {
				/* find only the devices with names beginning with the vendor name */
				for (int i = 0; i < devices.length; i++) {
					if (matchesVendorName(devices[i].getName())) list.add(devices[i]);
				}
			}
			
			retval = (BluetoothDevice[]) list.toArray(new BluetoothDevice[0]);
		}
		
		return retval;
	}

	/**
	 * Determines if the address matches one assigned to the vendor.
	 * 
	 * @param address
	 *            The address to check
	 * @return If the address falls within the assigned range.
	 */
	private static boolean matchesVendorAddress(String address) {
		boolean retval = false;
		
		for (int i = 0; i < vendorAddressPrefixes.length; i++) {
			// A plain prefix test on the colon-separated address text; the first match ends the
			// search.
			if (address.startsWith(vendorAddressPrefixes[i])) {
				retval = true;
				break;
			}
		}

		return retval;
	}
	
	/**
	 * Determines if the name starts with one of the vendor names.
	 * 
	 * @param name
	 *            The name to check
	 * @return If the name starts with a vendor name.
	 */
	private static boolean matchesVendorName(String name) {
		boolean retval = false;
		
		for (int i = 0; i < vendorNames.length; i++) {
			if (name.startsWith(vendorNames[i])) {
				retval = true;
				break;
			}
		}

		return retval;
	}
	
	/**
	 * Register with the listener to receive notification that scanning has
	 * finished.
	 * 
	 * @param listener
	 */
	public final void setListener(DeviceSearch listener) {
		this.listener = listener;
	}

	/**
	 * Initiate searching the surrounding environment for Bluetooth devices.
	 * 
	 * @return An integer with the error status, zero if successful <> zero on
	 *         error.
	 */
	public final int startScan() {
		/* check the context */
		if (context == null) {
			// 1502 is also returned when startDiscovery fails.
			errorCode = 1502;
		}
		else if (running) {
			/* do not re-enter */
			errorCode = 1503;
		}
		else {
			// The adapter is kept between calls until finishScan clears it.
			if (adapter == null) {
				adapter = BluetoothAdapter.getDefaultAdapter();
			}

			if (adapter == null) {
				errorCode = 1504;
			}
			else if (!adapter.isEnabled()) {
				errorCode = 1505;
			}
			else {
				/* cancel any previous discovery */
				if (adapter.isDiscovering()) {
					// A discovery already in progress is cancelled before the receiver is
					// registered and a new one starts.
					adapter.cancelDiscovery();
				}

				/* create and register the receiver for discovered devices, discovery started and
				 * discovery ended */
				receiver = new DiscoveryReceiver(this);
				// The receiver is registered before startDiscovery so the first found devices are
				// not missed.
				if (context != null) {
					/* register */
					IntentFilter filter = new IntentFilter();
					filter.addAction(BluetoothDevice.ACTION_FOUND);
					filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
					filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
					context.registerReceiver(receiver, filter);
				}
				
				/* clear the foundDevices list */
				foundDevices.clear();

				/* start discovering */
				if (adapter.startDiscovery()) {
					/* discovery has started */
					errorCode = 0;
					// The worker keeps polling only while discovering is true. Timeout counting
					// starts once startTime below becomes nonzero.
					discovering = false;
					/* start the worker thread */
					worker.start();
					/* start discovering */
					discovering = true;
					
					/* save the start time */
					startTime = System.currentTimeMillis();
				}
				else {
					/* some type of failure occurred */
					context.unregisterReceiver(receiver);
					receiver = null;
					finishScan();
					// A failed start reports the same code as a missing context.
					errorCode = 1502;
				}
			}
		}

		// 0 only means discovery began; devices arrive later through the broadcast and the
		// listener, not through this return.
		return errorCode;
	}

}
