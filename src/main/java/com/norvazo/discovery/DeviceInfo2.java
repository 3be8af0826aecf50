package com.norvazo.discovery;

/** A device found by Discovery2, filled from the fixed-offset fields of its reply. */
public final class DeviceInfo2 {
	/** Address the reply came from */
	public String ipAddress;
	/** MAC address, "xx:xx:xx:xx:xx:xx" */
	public String macAddress;
	public String deviceName;
	public String hostName;
	public String model;
	public String serial;
	public String flags;
	public String address;
	public int firstInt;
	public int secondInt;
	public int thirdInt;
	public int fourthInt;
	public int fifthInt;
	// Reported by DeviceSearch; the reply parsed by Discovery2 does not set them.
	public String boardName;
	public String description;
	public String firmwareVersion;
	public String protocolVersion;
	public String identify;
	public String networkType;
	public String softwareBus;
	public String isUds;
	public String nPort;
	public String storageMode;
}
