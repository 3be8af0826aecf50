/*
 * Checked exception that carries an integer error code alongside its message, set once in a
 * constructor and read back through getErrorCode(). The public constants are the codes callers can
 * compare that value against.
 */
package com.brilavik.sdk.thermalprinter;

public class PrinterException extends Exception {
	public static final int ERROR_SHARING_VIOLATION = -11;
	public static final int ERROR_PORT_NOT_OPENED = -12;
	public static final int ERROR_ACCESS_DENIED = -1;
	public static final int ERROR_DEVICE_NOT_CONNECTED = -21;
	public static final int ERROR_DEVICE_INITIALIZE_FAILED = -31;
	public static final int ERROR_TIMEOUT = -201;
	public static final int ERROR_FILE_NOT_FOUND = -301;
	public static final int ERROR_FILE_USED = -302;
	public static final int ERROR_FILE_INVALID = -303;
	public static final int ERROR_LOW_USER_AREA = -401;
	public static final int ERROR_LOW_EXTERNAL_RAM	 = -402;
	public static final int ERROR_LOW_MEMORY = -311;
	public static final int ERROR_OVER_MAX_IMAGE = -312;
	public static final int ERROR_INVALIT_NO = -501;
	public static final int ERROR_OVER_STYLE_NUM = -502;
	public static final int ERROR_INVALID_PARAM = -9999;
	public static final int ERROR_DATA_SIZE_ZERO = -101;
	public static final int ERROR_OVER_MAX_DATA_SIZE = -102;
	public static final int ERROR_INVALID_NO = -501;
	public static final int ERROR_ENCODE_FAILED = -111;
	
	private int mErrorCode = 0;
	private static final long serialVersionUID = 8976740457668208401L;
	
	public PrinterException(int error, String msg) {
		super(msg);
		mErrorCode = error;
	}
	/**
	 * The message is msg with opt appended directly, with no separator; for example msg "open
	 * failed: " and opt "port1" give "open failed: port1".
	 */
	public PrinterException(int error, String msg, String opt) {
		super(msg + opt);
		mErrorCode = error;
	}

	public int getErrorCode(){
		return mErrorCode;
	}
}
