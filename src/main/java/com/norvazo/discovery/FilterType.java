package com.norvazo.discovery;

/** How DeviceScanner filters Bluetooth devices: by the vendor address range or by the vendor name. */
enum FilterType {
	DFTYPE_VENDOR_ADDRESS,
	DFTYPE_VENDOR_NAME
}
