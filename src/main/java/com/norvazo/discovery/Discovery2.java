/*
 * Runs one round of UDP discovery: startDiscovery starts a ReceiveTask and a BroadcastTask thread,
 * blocks until the sender reports readiness, and starts the timeout clock only if sending
 * succeeded. The tasks meet through the volatile flags: broadcasting keeps the sender looping,
 * listening hands the sender's port to the receiver and keeps it looping, and either task's exit
 * clears both. Replies accepted by isReplyPacket are decoded by parseReply into devices and
 * hostAddresses, read through getDevices and getHostAddresses, and stopDiscovery waits for both
 * threads.
 */
package com.norvazo.discovery;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Time;

import java.util.ArrayList;

public final class Discovery2
{
	static final byte[] probePrefix = {'W', 'H', 'E', 'R', 'E', ' ', 'A', 'R', 'E', ' ', 'Y', 'O', 'U', ' ', 'K', 'C', '3', '0', '0'};

	static final byte[] replyMagic = {'T', 'H', 'I', 'S', ' ', 'I', 'S', ' ', 'K', 'C', '3', '0', '0'};
		static final int replyMagicLength = replyMagic.length;

		/**
		 * Reply layout after the 13-byte magic: MAC at 13 (6 bytes), device name at 19 (16), host
		 * name at 35 (20), model at 55 (32), serial at 87 (8), flags at 95 (4), address at 99 (6),
		 * then five little-endian ints at 105, 109, 113, 117 and 121, ending at byte 125.
		 */
		static final int macOffset = 0+replyMagicLength;
		static final int nameOffset = macOffset + 6;
		static final int hostNameOffset = nameOffset + 16;
		static final int modelOffset = hostNameOffset + 20;
		static final int serialOffset = modelOffset + 32;
		static final int flagsOffset = serialOffset + 8;
		static final int addressOffset = flagsOffset + 4;
		static final int firstIntOffset = addressOffset + 6;
		static final int secondIntOffset = firstIntOffset + 4;
		static final int thirdIntOffset = secondIntOffset + 4;
		static final int fourthIntOffset = thirdIntOffset + 4;
		static final int fifthIntOffset = fourthIntOffset + 4;

		/**
		 * Scratch buffers that buildProbePacket refills and copies into each probe; mac starts as
		 * all zeros.
		 */
		byte[] mac = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
		byte[] year = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0};
		byte[] month = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0};
		byte[] day = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0};
		byte[] hour = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0};
		byte[] minute = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0};
		byte[] second = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0};
		byte[] checksum = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0};

	Context context;
	int sendIntervalMs;
	volatile boolean listening;
	volatile boolean listenerRunning;
	volatile boolean broadcasting;
	volatile boolean broadcastRunning;
	volatile boolean broadcastReady;

	public Discovery2(Context context)
	{
		this.context = context;
		sendIntervalMs = 1200;
		listening = false;
		listenerRunning = false;
		broadcasting = false;
		broadcastRunning = false;
		broadcastReady = false;
		timeoutSeconds = 10;
		receiveTimeoutMs = 200;
		broadcastTimeoutMs = 1000;
		sendIntervalMs = 1200;
		startTime = 0;
		listenPort = 7303;
		broadcastPort = listenPort;
		// Both statuses start at 2000, so getHostAddresses reports 2000 before any discovery has
		// run.
		listenerStatus = 2000;
		broadcastStatus = listenerStatus;
		hostAddresses = new ArrayList();
		devices = new ArrayList();
	}

	private Thread listenerThread;
	private Thread broadcastThread;

	public int timeoutSeconds;
	int receiveTimeoutMs;
	int broadcastTimeoutMs;
	long startTime;
	int listenPort;
	int broadcastPort;

	int listenerStatus;
	int broadcastStatus;

	ArrayList hostAddresses;
	ArrayList devices;

	private static byte toHexChar(byte uc) {
		// Maps 0..9 to '0'..'9' and 10..15 to 'a'..'f', anything else to '?'; the caller masks to
		// four bits, so 0xA gives 'a'.
		return (uc < 10)?(byte)('0'+uc):(uc < 0x10)?(byte)('a'+(uc-0xA)):(byte)'?';
	}

	/**
	 * Assembles four bytes low byte first: 0x10 0x27 0x00 0x00 gives 10000; returns -1 when fewer
	 * than four bytes remain at offset.
	 */
	static int readInt32LE(byte[] data, int offset) {
		int result = -1;
		if (data.length >= offset + 4) {
			result = ((int) data[offset] & 0xFF)
					+ (((int) data[offset + 1] & 0xFF) << 8)
					+ (((int) data[offset + 2] & 0xFF) << 16)
					+ (((int) data[offset + 3] & 0xFF) << 24);

		}
		return result;
	}

	static DeviceInfo2 parseReply(String hostAddress, byte[] response)
	{
		final DeviceInfo2 info = new DeviceInfo2();
		info.ipAddress = hostAddress;
		// Fixed-width text fields are read at the offsets above and trimmed; isReplyPacket's
		// 173-byte minimum covers the last field, which ends at byte 125.
		info.hostName = new String(response, hostNameOffset, 20).trim();
		int macLength = 6;
		// "??:??:??:??:??:??", the hex digits are filled in below
		byte[] mac = new byte[]{'?', '?', ':', '?', '?', ':', '?', '?', ':', '?', '?', ':', '?', '?', ':', '?', '?'};
		int pos = 0;
		// Each byte fills two hex digits and the extra pos++ skips the colon, so 0xA4 becomes "a4"
		// and six bytes fill all 17 characters.
		for (int b = macOffset; b < macOffset + macLength; b++) {
			byte h = (byte) ((response[b] >> 4) & 0xF);
			byte l = (byte) ((response[b]) & 0xF);
			h = toHexChar(h);
			l = toHexChar(l);
			mac[pos++] = h;
			mac[pos++] = l;
			pos++;
		}
		info.macAddress = new String(mac);
		info.deviceName = new String(response, nameOffset, 16).trim();
		info.model = new String(response, modelOffset, 32).trim();
		info.serial = new String(response, serialOffset, 8).trim();
		info.flags = new String(response, flagsOffset, 4).trim();
		info.address = new String(response, addressOffset, 6).trim();

		info.firstInt = readInt32LE(response, firstIntOffset);
		info.secondInt = readInt32LE(response, secondIntOffset);
		info.thirdInt = readInt32LE(response, thirdIntOffset);
		info.fourthInt = readInt32LE(response, fourthIntOffset);
		info.fifthInt = readInt32LE(response, fifthIntOffset);
		return info;
	}

	static String broadcastAddressFor(Context context)
	{
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi.getDhcpInfo();

		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		String calculatedBroadcast = String.format("%d.%d.%d.%d", broadcast & 0xff, (broadcast >> 8) & 0xff, (broadcast >> 16) & 0xff, broadcast >>> 24);

		return calculatedBroadcast;
	}

	// a reply must be long enough and start with the reply magic
	static boolean isReplyPacket(byte[] response)
	{
		boolean isDeviceResponse = false;
		if(response.length >= 173)
		{
			for (int rm = 0; rm < replyMagicLength; rm++)
			{
				if(replyMagic[rm] != response[rm])
				{
					return isDeviceResponse;
				}
			}
			return true;
		}
		return isDeviceResponse;
	}

	// probe = prefix, own MAC address, current date and time, sum of the date and time fields
	static byte[] buildProbePacket(Discovery2 owner)
	{
		WifiManager wifiManager = (WifiManager) owner.context.getSystemService(Context.WIFI_SERVICE);

		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String macAddress = wifiInfo.getMacAddress();
		// Each part is decoded with a "0x" prefix, so "a4" gives 164; a MAC that does not split
		// into six parts leaves mac as it was.
		String[] macs = macAddress.split(":", 0);

		if(macs.length == 6)
		{
			for (int i = 0; i < macs.length; i++) {
				int val = Integer.decode("0x" + macs[i]);
				owner.mac[i] = (byte) val;
			}
		}

		Time time = new Time();
		time.setToNow();
		owner.year[0] = (byte)time.year;
		owner.year[1] = (byte)(time.year >> 8);
		owner.year[2] = (byte)0;
		owner.year[3] = (byte)0;

		// Time counts months from 0, hence the +1.
		owner.month[0] = (byte)(time.month+1);
		owner.month[1] = (byte)0;
		owner.month[2] = (byte)0;
		owner.month[3] = (byte)0;

		owner.day[0] = (byte)time.monthDay;
		owner.day[1] = (byte)0;
		owner.day[2] = (byte)0;
		owner.day[3] = (byte)0;

		owner.hour[0] = (byte)(time.hour);
		owner.hour[1] = (byte)0;
		owner.hour[2] = (byte)0;
		owner.hour[3] = (byte)0;

		owner.minute[0] = (byte)(time.minute);
		owner.minute[1] = (byte)0;
		owner.minute[2] = (byte)0;
		owner.minute[3] = (byte)0;

		owner.second[0] = (byte)(time.second);
		owner.second[1] = (byte)0;
		owner.second[2] = (byte)0;
		owner.second[3] = (byte)0;

		// The checksum adds the same values written above, month as month+1, stored low byte
		// first: a sum of 300 gives 0x2C 0x01 0x00 0x00.
		int sum = time.year+time.month+1+time.monthDay+time.hour+time.minute+time.second;
		owner.checksum[0] = (byte)(sum);
		owner.checksum[1] =  (byte)(sum >> 8);
		owner.checksum[2] =  (byte)(sum >> 16);
		owner.checksum[3] =  (byte)(sum >>> 24);

		int width = 0;
		int position = 0;
		// 19 prefix bytes, 6 MAC bytes and seven 4-byte fields make 53 bytes, placed back to back
		// as position advances by each width.
		final byte[] probe_packet_buffer = new byte[probePrefix.length + owner.mac.length + owner.year.length + owner.month.length + owner.day.length + owner.hour.length  +owner.minute.length  + owner.second.length  + owner.checksum.length];

		System.arraycopy(probePrefix, 0, probe_packet_buffer, position, width = probePrefix.length);
		position += width;
		System.arraycopy(owner.mac, 0, probe_packet_buffer, position, width = owner.mac.length);
		position += width;
		System.arraycopy(owner.year, 0, probe_packet_buffer, position, width = owner.year.length);
		position += width;
		System.arraycopy(owner.month, 0, probe_packet_buffer, position, width = owner.month.length);
		position += width;
		System.arraycopy(owner.day, 0, probe_packet_buffer, position, width = owner.day.length);
		position += width;
		System.arraycopy(owner.hour, 0, probe_packet_buffer, position, width = owner.hour.length);
		position += width;
		System.arraycopy(owner.minute, 0, probe_packet_buffer, position, width = owner.minute.length);
		position += width;
		System.arraycopy(owner.second, 0, probe_packet_buffer, position, width = owner.second.length);
		position += width;
		System.arraycopy(owner.checksum, 0, probe_packet_buffer, position, owner.checksum.length);

		return probe_packet_buffer;
	}

	static void stopBroadcasting(Discovery2 owner)
	{
		owner.broadcasting = false;
	}

	static boolean isTimedOut(Discovery2 owner, int seconds)
	{
		// A startTime of 0 means the clock has not started, so nothing times out; with seconds 10
		// it turns true 10000 ms after startTime.
		return owner.startTime != 0 && System.currentTimeMillis() >= owner.startTime + seconds * 1000;
	}

	public final DeviceInfo2 [] getDevices()
	{
		if(devices == null || devices.size() == 0)
		{
			return new DeviceInfo2[0];
		}
		DeviceInfo2[] infoArr = (DeviceInfo2[]) devices.toArray(new DeviceInfo2[0]);
		return infoArr;
	}

	public final String [] getHostAddresses(int[] retStatus)
	{
		// retStatus needs at least one element; it gets 0 when addresses exist, 1500 when none
		// arrived though both tasks report 0, and 2000 otherwise.
		retStatus[0] = 0;

		if (hostAddresses == null || hostAddresses.size() == 0)
		{
			if(broadcastStatus == 0 && listenerStatus == 0)
			{
				retStatus[0] = 1500;
			}
			else
			{
				retStatus[0] = 2000;
			}
			return new String[0];
		}
		String[] addresses = (String[]) hostAddresses.toArray(new String[0]);

		return addresses;
	}

	public final boolean isActive(){
		return listenerRunning || broadcastRunning;
	}


	public final int startDiscovery()
	{
		// Clearing listening makes the new receiver wait for this run's sender.
		hostAddresses.clear();
		devices.clear();
		listening = false;

		listenerThread = (new Thread(new ReceiveTask(this)));
		// BroadcastTask replaces this value with its socket's local port before the receiver reads
		// it.
		listenPort = 7303;

		listenerThread.start();

		broadcasting = false;
		broadcastReady = false;
		broadcastThread = (new Thread(new BroadcastTask(this)));
		broadcastPort = 7303;

		// set before the start: the thread sends only while it is set
		broadcasting = true;
		broadcastThread.start();

		// Polls every 100 ms; BroadcastTask sets broadcastReady after a loop send or in its
		// finally block, so the wait ends on success and on failure.
		while (!broadcastReady)
		{
			try{Thread.sleep(100);}
			catch (InterruptedException e){
				broadcastStatus = 2002;
				break;
			}
		}

		if(broadcastStatus == 0)
           startTime = System.currentTimeMillis();
		else
           listening = false;

		return broadcastStatus;
	}

	public final int stopDiscovery()
	{
		// The status is taken before waiting; each join is bounded at 2000 ms, interruptions are
		// ignored, and no flag is cleared, so the threads end through their own timeout or failure
		// paths.
		int res = listenerStatus;

		if(broadcastThread != null)
		{
			try {
				broadcastThread.join(2000);
			}
			catch(InterruptedException ie) {}
		}

		if(listenerThread != null)
		{
			try {
				listenerThread.join(2000);
			}
			catch(InterruptedException ie) {}
		}

		return res;
	}
}
