package com.norvazo.discovery;

/** A device found by WifiScanner, filled from the tags of its reply. */
public final class WifiDeviceInfo {
	/** Address the reply came from */
	public String ipAddress;
	/** DEV tag */
	public String deviceName;
	/** VER tag */
	public String version;
	/** MAC tag, with colons */
	public String macAddress;
	/** IP tag, the address configured in the device */
	public String configuredIpAddress;
	/** HOST_NAME tag */
	public String hostName;
}
