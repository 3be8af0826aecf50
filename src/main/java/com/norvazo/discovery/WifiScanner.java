package com.norvazo.discovery;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;

/**
 * This class broadcasts a request then waits for and records any replies it
 * gets in return. The results are available through getAddresses() and
 * getDevices().
 */
public final class WifiScanner {

	/** Socket port for sending */
	int sendPort;

	/** Socket port for reading */
	int receivePort;

	/** Search timeout in seconds */
	public int timeoutSeconds;

	/** Send retry interval in milliseconds */
	int receiveTimeoutMs;

	/** Poll interval in milliseconds */
	int sendTimeoutMs;

	/** Listen timeout in milliseconds */
	int sendIntervalMs;

	/** Start status, 0 when the threads started */
	int sendStatus;

	/** Status returned by stop() */
	int receiveStatus;

	/** Set once the threads are ready */
	volatile boolean ready;

	/** Running state of the scanner */
	volatile boolean running;

	/** True while the receive side is busy */
	volatile boolean receiveActive;

	/** True while the send side is busy */
	volatile boolean sendActive;

	/** Set once both threads have been started */
	volatile boolean scanning;

	/** The send thread */
	private Thread sendThread;

	/** The receive thread */
	private Thread receiveThread;

	/** The devices found */
	ArrayList<WifiDeviceInfo> deviceInfos;

	/** The addresses found */
	ArrayList<String> addressStrings;

	/** The search request packet */
	static final byte[] requestPacket = { (byte) 0x00, (byte) 0x0d, (byte) 0xAC, (byte) 0x00, (byte) 0x0d, (byte) 0xAC,
			(byte) 0x00, (byte) 0x01, (byte) 0x00, (byte) 0x00, (byte) 0x00, /* . - . . */
			(byte) '*', (byte) 'E', (byte) 'N', (byte) 'D', (byte) '*', (byte) ' ', /* * E N D * */
			(byte) '=', (byte) ' ', (byte) '\r', (byte) '\n' /* = \r \n */};

	/** The header expected at the start of a reply packet */
	static final byte[] replyHeader = { (byte) 0x00, (byte) 0x0d, (byte) 0xAC, (byte) 0x00, (byte) 0x0d, (byte) 0xAC,
			(byte) 0xFF, (byte) 0x01, (byte) 0x00, (byte) 0x00, (byte) 0x00 };

	/** The reply offset index at which the string tags begin */
	static final int replyHeaderLength = replyHeader.length;

	/** The termination sequence for the parsed strings */
	static final byte[] lineEnd = { '\r', '\n' };

	/** The device name tag */
	static final byte[] deviceNameTag = { 'D', 'E', 'V', ' ', '=', ' ' };
	/**
	 * The version tag
	 */
	static final byte[] versionTag = { 'V', 'E', 'R', ' ', '=', ' ' };
	/**
	 * The MAC address tag
	 */
	static final byte[] macTag = { 'M', 'A', 'C', ' ', '=', ' ' };
	/**
	 * The IP address tag
	 */
	static final byte[] ipTag = { 'I', 'P', ' ', '=', ' ' };
	/**
	 * The host name tag
	 */
	static final byte[] hostNameTag = { 'H', 'O', 'S', 'T', '_', 'N', 'A', 'M', 'E', ' ', '=', ' ' };

	/**
	 * Construct this object
	 * 
	 * @param context
	 *            The Android context
	 */
	public WifiScanner(Context context) {
		this.context = context;
		/* set the send interval */
		this.sendIntervalMs = 1200;
		/* set the running status */
		this.running = false;

		this.receiveActive = false;
		this.scanning = false;
		this.sendActive = false;
		this.ready = false;

		/* assign default values */
		this.timeoutSeconds = 10;
		this.receiveTimeoutMs = 200;
		this.sendTimeoutMs = 1000;
		this.sendIntervalMs = 1200;
		this.startTime = 0;
		// Sending and receiving use the same port, which start() sets again.
		this.receivePort = 22093;
		this.sendPort = 22093;
		this.receiveStatus = 2000;
		// Stays 2000 until a task sets it. start() returns this value once ready is set.
		this.sendStatus = 2000;
		this.addressStrings = new ArrayList<String>();
		this.deviceInfos = new ArrayList<WifiDeviceInfo>();
	}

	/**
	 * Builds the device information from a reply packet.
	 * 
	 * @param address
	 *            The address the reply came from
	 * @param response
	 *            The reply packet
	 * @return The device information
	 */
	static WifiDeviceInfo parseReply(String address, byte[] response) {
		// Each tag is searched from just after the header, so tag order in the packet does not
		// matter. A missing tag gives null.
		WifiDeviceInfo info = new WifiDeviceInfo();
		info.ipAddress = address;
		info.deviceName = parseField(response, replyHeaderLength, deviceNameTag, lineEnd);
		info.version = parseField(response, replyHeaderLength, versionTag, lineEnd);
		/* insert the separators into the MAC address */
		String macField = parseField(response, replyHeaderLength, macTag, lineEnd);
		if (macField != null) {
			StringBuffer mac = new StringBuffer(macField);
			// Inserts colons at 2, 5, 8, 11 and 14, turning 12 hex digits like "001122AABBCC" into
			// "00:11:22:AA:BB:CC".
			for (int i = 2; i <= 15; i += 3) {
				mac.insert(i, ':');
			}
			info.macAddress = mac.toString();
		}
		info.configuredIpAddress = parseField(response, replyHeaderLength, ipTag, lineEnd);
		info.hostName = parseField(response, replyHeaderLength, hostNameTag, lineEnd);
		return info;
	}

	/**
	 * Computes the broadcast address of the current Wi-Fi network.
	 * 
	 * @param context
	 *            The Android context
	 * @return The broadcast address in dotted form
	 */
	static String getBroadcastAddress(Context context) {
		DhcpInfo dhcpInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
		int network = dhcpInfo.ipAddress & dhcpInfo.netmask;
		int broadcast = ~dhcpInfo.netmask | network;
		return String.format("%d.%d.%d.%d", Integer.valueOf(broadcast & 0xff), Integer.valueOf(broadcast >> 8 & 0xff),
				Integer.valueOf(broadcast >> 16 & 0xff), Integer.valueOf(broadcast >>> 24));
	}

	/**
	 * Parse the field indicated at the location provided into a string.
	 * 
	 * @param response
	 *            The response packet
	 * @param tagOffset
	 *            The offset in the packet from which to search the tag
	 * @param tag
	 *            The tag to search
	 * @param termination
	 *            The termination bytes
	 * @return The matched string
	 */
	static String parseField(byte[] response, int tagOffset, byte[] tag, byte[] termination) {
		/* search the string from the tag offset */
		int storeIndex = 0;

		// Finds the tag first, then the first CR LF after it, and returns the trimmed text between
		// them using the default charset. Null means the tag or its terminator is absent.
		for (int i = tagOffset; i < response.length; i++) {
			if (storeIndex == 0) {
				/* currently matching the the string, check if it matches the tag */
				for (int j = 0; j < tag.length; j++) {
					// The length check keeps the comparison inside the packet near its end.
					if ((tag.length + i) <= response.length) {
						if (response[i + j] == tag[j]) {
							if (j == (tag.length - 1)) {
								/* detected match */
								storeIndex = i + tag.length;
							}
						}
						else {
							break;
						}
					}
				}
			}
			else {
				/* assigned an end index, check if the end of the string has been met */
				for (int j = 0; j < termination.length; j++) {
					if (termination.length + i <= response.length) {
						if (response[i + j] == termination[j]) {
							if (j == (termination.length - 1)) {
								/* create the string */
								return new String(response, storeIndex, i - storeIndex).trim();
							}
						}
						else {
							break;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Checks whether a packet is a reply: long enough and starting with the
	 * reply header.
	 * 
	 * @param packet
	 *            The received packet
	 * @return True for a reply
	 */
	static boolean isReply(byte[] packet) {
		boolean retval = false;

		// Packets under 188 bytes are rejected even when the header matches.
		if (packet.length >= 188) {
			for (int i = 0; i < replyHeader.length; i++) {
				if (replyHeader[i] != packet[i]) {
					return retval;
				}
			}
			return true;
		}

		return retval;
	}

	/** Clears the scanning flag of the scanner */
	static void clearScanning(WifiScanner scanner) {
		scanner.scanning = false;
	}

	/**
	 * Checks whether the given number of seconds has passed since the scanner
	 * was started.
	 */
	static boolean isTimedOut(WifiScanner scanner, int seconds) {
		return scanner.startTime != 0L && System.currentTimeMillis() >= scanner.startTime + seconds * 1000;
	}

	/**
	 * Return the array of discovered devices.
	 * 
	 * @return The discovered devices
	 */
	public final WifiDeviceInfo[] getDevices() {
		WifiDeviceInfo[] results;

		/* duplicate the devices */
		if (deviceInfos == null || deviceInfos.size() == 0) {
			// No devices gives an empty array, never null.
			results = new WifiDeviceInfo[0];
		}
		else {
			results = deviceInfos.toArray(new WifiDeviceInfo[0]);
		}

		return results;
	}

	/**
	 * Return the array of discovered addresses.
	 * 
	 * @param status
	 *            Receives the status of the operation
	 * @return The discovered addresses
	 */
	public final String[] getAddresses(int[] status) {
		String[] results;
		// 1500 means start succeeded and receiveStatus is 0 but no address came back. Any other empty
		// result gives 2000.
		status[0] = 0;

		/* duplicate the devices */
		if (addressStrings == null || addressStrings.size() == 0) {
			if (sendStatus == 0 && receiveStatus == 0) {
				status[0] = 1500;
			}
			else {
				status[0] = 2000;
			}
			results = new String[0];
		}
		else {
			results = addressStrings.toArray(new String[0]);
		}

		return results;
	}

	/**
	 * Starts the send and receive threads and waits until they are ready.
	 * 
	 * @return Zero if OK, error status otherwise.
	 */
	public final int start() {
		/* reset the lists */
		addressStrings.clear();
		// Lists are cleared so each start reports only its own replies.
		deviceInfos.clear();

		/* mark stopped */
		running = false;

		/* create the receive thread */
		receiveThread = new Thread(new LegacyReceiveTask(this));
		// Both tasks must be started before waiting, because ready is set by the tasks.
		receivePort = 22093;
		receiveThread.start();

		/* clear the scanning flag */
		scanning = false;
		ready = false;

		/* create the send thread */
		sendThread = new Thread(new LegacyBroadcastTask(this));
		sendPort = 22093;

		/* set the scanning flag (before the start: the thread sends only while it is set) */
		scanning = true;
		sendThread.start();

		// Waits in 100 ms steps until ready is set. Only an interrupt leaves early, recording
		// 2002.
		while (!ready) {
			try {
				/* pause for 100ms */
				Thread.sleep(100);
			}
			catch (InterruptedException e) {
				/* set an error and stop waiting */
				sendStatus = 2002;
				break;
			}
		}

		/* check for error on starting */
		int status = sendStatus;
		// startTime is set only on success, so isTimedOut stays false after a failed start.
		if (status == 0) {
			/* save the start time */
			startTime = System.currentTimeMillis();
		}
		else {
			/* error, mark the scanner as stopped */
			running = false;
		}

		return status;
	}

	/**
	 * Checks if the scanner is still attempting to find a device.
	 * 
	 * @return True if still running
	 */
	public final boolean isBusy() {
		// Busy while either side is still active.
		return ((receiveActive == true) || (sendActive == true)) ? true : false;
	}

	/**
	 * Waits up to two seconds for each thread to finish.
	 * 
	 * @return error status
	 */
	public final int stop() {
		// Returns receiveStatus whatever the joins do. The threads are not signalled and must end on
		// their own, so this can wait up to 4 s.
		int retval = receiveStatus;

		if (sendThread != null) {
			/* let the thread stop itself */
			try {
				/*join the sendThread and wait for a maximum of two seconds*/
				sendThread.join(2000);
			}
			catch (InterruptedException e) {
				/* ignore the interruption */
			}
		}

		if (receiveThread != null) {
			/* let the thread stop itself */
			try {
				receiveThread.join(2000);
			}
			catch (InterruptedException e) {
				/* ignore the interruption */
			}
		}

		return retval;
	}

	long startTime;
	Context context;
}
