package com.norvazo.pos.exception;

/**
 * Printer error carrying a result code and, for device errors such as 114 (extended), a sub code
 * (for example 201 cover open, 203 paper empty, 206 bitmap too big). The sub code is 0 when not given.
 */
public class PrinterException2 extends Exception {
	private static final long serialVersionUID = 1L;

	private int mErrorCode = 0;
	private int mErrorSubCode = 0;

	public PrinterException2(int error) {
		this(error, 0, null);
	}

	public PrinterException2(int error, int subCode) {
		this(error, subCode, null);
	}

	public PrinterException2(int error, String msg) {
		this(error, 0, msg);
	}

	public PrinterException2(int error, int subCode, String msg) {
		super(msg);
		mErrorCode = error;
		mErrorSubCode = subCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public int getErrorSubCode() {
		return mErrorSubCode;
	}
}
