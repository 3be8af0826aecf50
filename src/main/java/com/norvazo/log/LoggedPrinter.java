/*
 * Wraps each printer operation so that, while logging is switched on, a PrinterLogger records the
 * call, its arguments and its outcome; otherwise every call passes straight through to the parent
 * class. The single logger field is the shared switch: setLogMode creates or reuses it when the
 * low byte of its argument is non-zero and sets it to null otherwise, and every other method tests
 * it before each log call. Action methods write a start entry with their arguments, delegate to
 * the parent, then write an end entry with the returned code. Property getters and setters instead
 * write one entry after delegating, holding the value read or written. The parent's return value
 * is always passed back unchanged.
 */
package com.norvazo.log;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;

/**
 * Sub-class of Printer that logs method calls and property get/set
 * through PrinterLogger while logging is enabled.
 */

public class LoggedPrinter extends Printer {
	/**
	 * Null means logging is off, and it starts null, so a new instance logs nothing until
	 * setLogMode is called with a non-zero low byte. Each method reads this field again at its
	 * start check and at its end check, so a setLogMode call made between the two decides on its
	 * own whether the end entry is written.
	 */
	private PrinterLogger logger = null;

	@Override
	public int clearOutput() {
		// An empty parameter string is passed when the operation takes no arguments, so a start
		// entry still appears and pairs with the end entry written after the call.
		if (logger != null) {
			logger.logMethodStart("clearOutput", "");
		}
		// If the parent call throws, the end entry is never reached, and the log shows a start
		// with no matching end.
		final int result = super.clearOutput();
		if (logger != null) {
			logger.logMethodEnd("clearOutput", result);
		}
		return result;
	}

	@Override
	public int clearPrintArea() {
		if (logger != null) {
			logger.logMethodStart("clearPrintArea", "");
		}
		final int result = super.clearPrintArea();
		if (logger != null) {
			logger.logMethodEnd("clearPrintArea", result);
		}
		return result;
	}

	/**
	 * Connect printer.
	 *
	 * @param channel
	 *            Connection type.
	 * @param device
	 *            UsbDevice object for connection.
	 */
	public int connect(int channel, UsbDevice device) {
		if (logger != null) {
			logger.logMethodStart("connect", "connectType=" + channel + "," + "[UsbDevice]");
		}
		// Delegates to connectLib rather than to a parent connect overload. The USB device is
		// logged only as the fixed marker [UsbDevice], never its fields.
		final int result = super.connectLib(channel, device);
		if (logger != null) {
			// The end entry also carries getLastError. It is read straight after connectLib
			// returns, so no other parent call runs in between. Each of the four connect overloads
			// follows this pattern.
			logger.logMethodEndWithDetail("connect", result,
					super.getLastError());
		}
		return result;
	}

	/**
	 * Connect printer.
	 *
	 * @param channel
	 *            Connection type.
	 * @param address
	 *            Device address string.
	 */
	public int connect(int channel, String address) {
		if (logger != null) {
			// The address is concatenated as given. By Java string concatenation, a null address
			// is written as the text null rather than causing a failure here.
			logger.logMethodStart("connect", "connectType=" + channel + "," + "addr=" + address);
		}

		final int result = super.connectLib(channel, address);
		if (logger != null) {
			logger.logMethodEndWithDetail("connect", result,
					super.getLastError());
		}
		return result;
	}

	/**
	 * Connect printer.
	 *
	 * @param channel
	 *            Connection type.
	 * @param ip_address
	 *            Device address string.
	 * @param port
	 *            Port number
	 */
	public int connect(int channel, String ip_address, int port) {
		if (logger != null) {
			// Parameters are comma-separated key=value pairs in argument order. For example,
			// channel 1, ip_address "p" and port 20 give connectType=1,addr=p,port=20.
			logger.logMethodStart("connect", "connectType=" + channel + "," + "addr=" + ip_address + "," + "port=" + port);
		}

		final int result = super.connectLib(channel, ip_address, port);
		if (logger != null) {
			logger.logMethodEndWithDetail("connect", result,
					super.getLastError());
		}
		return result;
	}

	/**
	 * Connect printer.
	 *
	 * @param channel
	 *            Connection type.
	 * @param ip_address
	 *            Device address string.
	 * @param port
	 *            Port number
	 * @param timeout
	 *            Timeout value
	 */
	public int connect(int channel, String ip_address, int port, int timeout) {
		if (logger != null) {
			// The timeout is appended after the port as a fourth pair, following the same layout
			// as the three-argument overload.
			logger.logMethodStart("connect", "connectType=" + channel + ","
					+ "addr=" + ip_address + "," + "port=" + port + "," + "timeout=" + timeout);
		}

		final int result = super.connectLib(channel, ip_address, port, timeout);
		if (logger != null) {
			logger.logMethodEndWithDetail("connect", result,
					super.getLastError());
		}
		return result;
	}

	@Override
	public int cutPaper(int cutType) {
		if (logger != null) {
			// cutType is logged under the key percentage.
			logger.logMethodStart("cutPaper", "percentage=" + cutType);
		}
		final int result = super.cutPaper(cutType);
		if (logger != null) {
			logger.logMethodEnd("cutPaper", result);
		}
		return result;
	}

	@Override
	public int disconnect() {
		if (logger != null) {
			logger.logMethodStart("disconnect", "");
		}
		final int result = super.disconnect();

		if (logger != null) {
			logger.logMethodEnd("disconnect", result);
		}
		return result;
	}

	@Override
	public int getMapMode() {
		// Getters log after delegating, because the entry holds the value that was read. A getter
		// writes no start entry and no result code; the int is turned into text with
		// Integer.toString.
		final int result = super.getMapMode();
		if (logger != null) {
			logger.logPropertyGet("MapMode", Integer.toString(result));
		}
		return result;
	}

	/**
	 * Same as {@link #getMapMode()}, but logs the property as "Mapmode".
	 */
	public int getMapmode() {
		// Reads the same parent property as getMapMode, so callers of either spelling get
		// identical values. Only the property name in the log entry differs.
		final int result = super.getMapMode();
		if (logger != null) {
			logger.logPropertyGet("Mapmode", Integer.toString(result));
		}
		return result;
	}

	@Override
	public String getPageModeArea() {
		// String properties are handed to the logger exactly as returned, with no conversion.
		final String result = super.getPageModeArea();
		if (logger != null) {
			logger.logPropertyGet("PageModeArea", result);
		}
		return result;
	}

	@Override
	public int getPageModeDescriptor() {
		final int result = super.getPageModeDescriptor();
		if (logger != null) {
			logger.logPropertyGet("PageModeDescriptor", Integer.toString(result));
		}
		return result;
	}

	@Override
	public int getPageModeHorizontalPosition() {
		final int result = super.getPageModeHorizontalPosition();
		if (logger != null) {
			logger.logPropertyGet("PageModeHorizontalPosition", Integer.toString(result));
		}
		return result;
	}

	@Override
	public String getPageModePrintArea() {
		final String result = super.getPageModePrintArea();
		if (logger != null) {
			logger.logPropertyGet("PageModePrintArea", result);
		}
		return result;
	}

	@Override
	public int getPageModePrintDirection() {
		final int result = super.getPageModePrintDirection();
		if (logger != null) {
			logger.logPropertyGet("PageModePrintDirection", Integer.toString(result));
		}
		return result;
	}

	@Override
	public int getPageModeStation() {
		final int result = super.getPageModeStation();
		if (logger != null) {
			logger.logPropertyGet("PageModeStation", Integer.toString(result));
		}
		return result;
	}

	@Override
	public int getPageModeVerticalPosition() {
		final int result = super.getPageModeVerticalPosition();
		if (logger != null) {
			logger.logPropertyGet("PageModeVerticalPosition", Integer.toString(result));
		}
		return result;
	}

	@Override
	public int getRecLineSpacing() {
		final int result = super.getRecLineSpacing();
		if (logger != null) {
			logger.logPropertyGet("RecLineSpacing", Integer.toString(result));
		}
		return result;
	}

	@Override
	public int getRecLineWidth() {
		final int result = super.getRecLineWidth();
		if (logger != null) {
			logger.logPropertyGet("RecLineWidth", Integer.toString(result));
		}
		return result;
	}

	@Override
	public int getVersionCode() {
		// Version queries write a single logMethodCall entry holding the returned value instead of
		// a start and end pair.
		final int version = super.getVersionCode();
		if (logger != null) {
			logger.logMethodCall("getVersionCode", Integer.toString(version));
		}
		return version;
	}

	@Override
	public String getVersionName() {
		final String result = super.getVersionName();
		if (logger != null) {
			logger.logMethodCall("getVersionName", result);
		}
		return result;
	}

	@Override
	public int markFeed(int markType) {
		if (logger != null) {
			logger.logMethodStart("markFeed", "type=" + markType);
		}
		final int result = super.markFeed(markType);
		if (logger != null) {
			logger.logMethodEnd("markFeed", result);
		}
		return result;
	}

	@Override
	public int openDrawer(int drawerNumber, int halfMsec) {
		if (logger != null) {
			// For example, drawer 0 with halfMsec 50 logs drawer=0,pulseLen=50.
			logger.logMethodStart("openDrawer", "drawer=" + drawerNumber + ","
					+ "pulseLen=" + halfMsec);
		}
		final int result = super.openDrawer(drawerNumber, halfMsec);
		if (logger != null) {
			logger.logMethodEnd("openDrawer", result);
		}
		return result;
	}

	@Override
	public int pageModePrint(int printMode) {
		if (logger != null) {
			logger.logMethodStart("pageModePrint", "control=" + printMode);
		}
		final int result = super.pageModePrint(printMode);
		if (logger != null) {
			logger.logMethodEnd("pageModePrint", result);
		}
		return result;
	}

	@Override
	public int printBarCode(String barcodeData, int bcType,
	        int height, int width, int align, int hri) {
		if (logger != null) {
			// The barcode data is written in full as the first pair, followed by the layout
			// arguments in call order.
			logger.logMethodStart("printBarCode", "data=" + barcodeData
					+ "," + "symbology=" + bcType + ","
					+ "height=" + height + "," + "width=" + width + "," + "alignment="
					+ align + "," + "textPosition=" + hri);
		}
		final int result = super.printBarCode(barcodeData, bcType, height, width, align, hri);
		if (logger != null) {
			logger.logMethodEnd("printBarCode", result);
		}
		return result;
	}

	public int printBitmap(Bitmap bmImage, int align) {
		if (logger != null) {
			logger.logMethodStart("printBitmap", "[Bitmap]," + "alignment="
					+ align);
		}

		// The Bitmap overloads delegate to the printBitmapLib method with the matching signature.
		// The image is logged only as a marker, never as pixel data.
		final int result = super.printBitmapLib(bmImage, align);

		if (logger != null) {
			logger.logMethodEnd("printBitmap", result);
		}
		return result;
	}

	public int printBitmap(Bitmap bmImage, int width, int align) {
		if (logger != null) {
			logger.logMethodStart("printBitmap", "[Bitmap]," + "," + "width=" + width + ","
					+ "alignment=" + align);
		}

		final int result = super.printBitmapLib(bmImage, width, align);

		if (logger != null) {
			logger.logMethodEnd("printBitmap", result);
		}
		return result;
	}

	public int printBitmap(Bitmap bmImage, int width, int align, int brightness) {
		if (logger != null) {
			logger.logMethodStart("printBitmap", "[Bitmap]," + "," + "width=" + width + ","
					+ "alignment=" + align + "," + "mode=" + brightness);
		}
		final int result = super.printBitmapLib(bmImage, width, align, brightness);
		if (logger != null) {
			logger.logMethodEnd("printBitmap", result);
		}
		return result;
	}

	public int printBitmap(String path, int align) {
		if (logger != null) {
			logger.logMethodStart("printBitmap", "fileName=" + path + ","
					+ "alignment=" + align);
		}

		// The file path is logged as given, so the entry shows which file was requested even when
		// loading it fails inside the parent.
		final int result = super.printBitmapLib(path, align);

		if (logger != null) {
			logger.logMethodEnd("printBitmap", result);
		}
		return result;
	}

	public int printBitmap(String path, int width, int align) {
		if (logger != null) {
			logger.logMethodStart("printBitmap", "fileName=" + path + ","
					+ "width=" + width + "," + "alignment=" + align);
		}

		final int result = super.printBitmapLib(path, width, align);

		if (logger != null) {
			logger.logMethodEnd("printBitmap", result);
		}
		return result;
	}

	public int printBitmap(String path, int width, int align, int brightness) {
		if (logger != null) {
			logger.logMethodStart("printBitmap", "fileName=" + path + ","
					+ "width=" + width + "," + "alignment=" + align + ","
					+ "mode=" + brightness);
		}
		final int result = super.printBitmapLib(path, width, align, brightness);
		if (logger != null) {
			logger.logMethodEnd("printBitmap", result);
		}
		return result;
	}

	public int printBitmap(byte[] bImage, int align) {
		if (logger != null) {
			logger.logMethodStart("printBitmap", "[byte]," + "alignment=" + align);
		}
		// The byte array is logged only as the marker [byte]. printData, by contrast, hands the
		// whole array to the logger.
		final int result = super.printBitmapLib(bImage, align);
		if (logger != null) {
			logger.logMethodEnd("printBitmap", result);
		}
		return result;
	}

	public int printBitmap(byte[] bImage, int width, int align) {
		if (logger != null) {
			logger.logMethodStart("printBitmap", "[byte]," + "," + "width="
					+ width + "," + "alignment=" + align);
		}

		final int result = super.printBitmapLib(bImage, width, align);

		if (logger != null) {
			logger.logMethodEnd("printBitmap", result);
		}
		return result;
	}

	public int printBitmap(byte[] bImage, int width, int align, int brightness) {
		if (logger != null) {
			logger.logMethodStart("printBitmap", "[Bitmap]," + "," + "width="
					+ width + "," + "alignment=" + align + "," + "mode="
					+ brightness);
		}
		final int result = super.printBitmapLib(bImage, width, align, brightness);
		if (logger != null) {
			logger.logMethodEnd("printBitmap", result);
		}
		return result;
	}

	@Override
	public int printData(byte[] printData) {
		if (logger != null) {
			// The raw bytes go to logMethodStartData, which receives the array itself rather than
			// a formatted parameter string.
			logger.logMethodStartData("printData", printData);
		}
		final int result = super.printData(printData);
		if (logger != null) {
			logger.logMethodEnd("printData", result);
		}
		return result;
	}

	@Override
	public int printGS1DataBarStacked(String barcodeData, int bcType,
	        int column_info, int value_reserve, int alignment) {
		if (logger != null) {
			logger.logMethodStart("printGS1DataBarStacked", "data="
					+ barcodeData + "," + "symbology=" + bcType + ","
					+ "moduleSize=" + column_info + "," + "maxWidth="
					+ value_reserve + "," + "alignment=" + alignment);
		}
		final int result = super.printGS1DataBarStacked(barcodeData, bcType, column_info, value_reserve, alignment);
		if (logger != null) {
			logger.logMethodEnd("printGS1DataBarStacked", result);
		}
		return result;
	}

	@Override
	public int printNVBitmap(int imageNum) {
		if (logger != null) {
			logger.logMethodStart("printNVBitmap", "nvImageNumber=" + imageNum);
		}
		final int result = super.printNVBitmap(imageNum);
		if (logger != null) {
			logger.logMethodEnd("printNVBitmap", result);
		}
		return result;
	}

	@Override
	public int printNormal(String printData) {
		if (logger != null) {
			// The text to print is passed to logMethodStartWithParams as its own argument,
			// separate from the parameter string. That string is empty here because printNormal
			// takes no other arguments.
			logger.logMethodStartWithParams("printNormal", printData, "");
		}
		final int result = super.printNormal(printData);
		if (logger != null) {
			logger.logMethodEnd("printNormal", result);
		}
		return result;
	}

	@Override
	public int printPDF417(String barcodeData, int security, int columns,
	        int rows, int width, int height, int align) {
		if (logger != null) {
			// Each argument is logged under a key in argument order: security as digits, columns
			// as steps, rows as moduleWidth, width as stepHeight, height as ECLevel, and align as
			// alignment.
			logger.logMethodStart("printPDF417",
					"data=" + barcodeData + "," + "digits=" + security + "," +
					"steps=" + columns + "," + "moduleWidth=" + rows + "," +
					"stepHeight=" + width + "," + "ECLevel=" + height + "," +
					"alignment=" + align);
		}
		final int result = super.printPDF417(barcodeData, security, columns, rows, width, height, align);
		if (logger != null) {
			logger.logMethodEnd("printPDF417", result);
		}
		return result;
	}

	@Override
	public int printQRCode(String barcodeData, int module, int ecLevel,
	        int alignment) {
		if (logger != null) {
			logger.logMethodStart("printQRCode", "data=" + barcodeData + ","
					+ "moduleSize=" + module + ","
					+ "ECLevel=" + ecLevel + "," + "alignment=" + alignment);
		}
		final int result = super.printQRCode(barcodeData, module, ecLevel, alignment);
		if (logger != null) {
			logger.logMethodEnd("printQRCode", result);
		}
		return result;
	}

	@Override
	public int printText(String printData, int align, int attr, int textSize) {
		if (logger != null) {
			// The text is passed apart from the key=value list, as in printNormal. For align 1,
			// attr 0 and textSize 2, the list reads alignment=1,attribute=0,textSize=2.
			logger.logMethodStartWithParams("printText", printData, "alignment=" + align + "," + "attribute=" + attr + "," + "textSize=" + textSize);
		}
		final int result = super.printText(printData, align, attr, textSize);
		if (logger != null) {
			logger.logMethodEnd("printText", result);
		}
		return result;
	}

	@Override
	public int printerCheck() {
		if (logger != null) {
			logger.logMethodStart("printerCheck", "");
		}
		final int result = super.printerCheck();
		if (logger != null) {
			logger.logMethodEnd("printerCheck", result);
		}
		return result;
	}

	@Override
	public int rotatePrint(int pitch) {
		if (logger != null) {
			logger.logMethodStart("rotatePrint", "rotation=" + pitch);
		}
		final int result = super.rotatePrint(pitch);
		if (logger != null) {
			logger.logMethodEnd("rotatePrint", result);
		}
		return result;
	}

	@Override
	public String[] searchESCPOSPrinter(int channel, int timeout, int[] retNumArray) {
		if (logger != null) {
			logger.logMethodStart("searchESCPOSPrinter", "ifType=" + channel + ","
					+ "searchTime=" + timeout);
		}
		String[] result = super.searchESCPOSPrinter(channel, timeout, retNumArray);
		// When logging is on, retNumArray must be non-null and hold at least one element after the
		// parent call, or reading index 0 throws. With logging off, this method never touches the
		// array. The returned array of names is not logged.
		if (logger != null) {
			// the first element carries the search result code
			logger.logMethodEnd("searchESCPOSPrinter", retNumArray[0]);
		}
		return result;
	}

	@Override
	public int setContext(Context context) {
		if (logger != null) {
			// Only a fixed marker is logged for the context.
			logger.logMethodStart("setContext", "[Context]");
		}
		final int result = super.setContext(context);
		if (logger != null) {
			logger.logMethodEnd("setContext", result);
		}
		return result;
	}

	@Override
	public int setEncoding(String charset) {
		if (logger != null) {
			logger.logMethodStart("setEncoding", "charset=" + charset);
		}
		final int result = super.setEncoding(charset);
		if (logger != null) {
			logger.logMethodEnd("setEncoding", result);
		}
		return result;
	}

	/**
	 * Configure logging.
	 *
	 * The low byte is the log level; 0 disables the logger.
	 * The next byte is passed on as the dump mode.
	 *
	 * @param logLevel
	 * @return result of configuring the logger, 0 when logging is disabled.
	 */
	public int setLogMode(int logLevel) {

		// Stays 0 when logging is turned off, since configure is not called on that branch.
		int result = 0;
		// The low eight bits select the log level; for logLevel 0x0203 this gives 3.
		final int log_flag = logLevel & 0x00Ff;
		// Shifting and then masking keeps only bits 8 to 15 for the dump mode, so 0x0203 gives 2.
		// The mask also drops the sign bits that the arithmetic shift copies in for a negative
		// argument, so -1 gives 255 for both fields.
		final int raw_log = (logLevel >> 8) & 0x00Ff;

		if (log_flag > 0) {
			// An existing logger is kept rather than replaced, so a second call with another
			// non-zero level only runs configure on the same instance.
			if (logger == null) {
				logger = new PrinterLogger();
			}
			result = logger.configure(log_flag);
		} else {
			// Clearing the reference turns off every logging check in this class. A later non-zero
			// level creates a fresh PrinterLogger.
			logger = null;
		}
		// Dump mode is passed to the parent on both branches. For example, 0x0200 disables logging
		// but still sets dump mode 2.
		super.setDumpMode(raw_log);
		return result;
	}

	@Override
	public int setMapMode(int MapMode) {
		// Setters delegate first and then log the requested value together with the parent's
		// result code, so one entry shows both what was asked for and what came back.
		final int result = super.setMapMode(MapMode);
		if (logger != null) {
			logger.logPropertySet("MapMode", Integer.toString(MapMode), result);
		}
		return result;
	}

	public int setNVBitmap(int imageNum, String path, int width) {
		if (logger != null) {
			// Delegates to setNVBitmapLib. The image number, file name and width are logged before
			// the call so they appear even if storing fails.
			logger.logMethodStart("setNVBitmap", "number=" + imageNum + "fileName=" + path + "," + "width=" + width);
		}
		final int result = super.setNVBitmapLib(imageNum, path, width);
		if (logger != null) {
			logger.logMethodEnd("setNVBitmap", result);
		}
		return result;
	}

	public int setNVBitmap(int imageNum, String path, int width, int brightness) {
		if (logger != null) {
			logger.logMethodStart("setNVBitmap", "number=" + imageNum + "fileName=" + path + "," + "width=" + width
					+ "," + "mode=" + brightness);
		}
		// The four-argument form also logs brightness under the key mode before delegating.
		final int result = super.setNVBitmapLib(imageNum, path, width, brightness);
		if (logger != null) {
			logger.logMethodEnd("setNVBitmap", result);
		}
		return result;
	}

	@Override
	public int setPageModeHorizontalPosition(int position) {
		final int result = super.setPageModeHorizontalPosition(position);
		if (logger != null) {
			logger.logPropertySet("PageModeHorizontalPosition", Integer.toString(position), result);
		}
		return result;
	}

	@Override
	public int setPageModePrintArea(String area) {
		// The area string is logged as given, with no parsing or conversion.
		final int result = super.setPageModePrintArea(area);
		if (logger != null) {
			logger.logPropertySet("PageModePrintArea", area, result);
		}
		return result;
	}

	@Override
	public int setPageModePrintDirection(int printDirection) {
		final int result = super.setPageModePrintDirection(printDirection);
		if (logger != null) {
			logger.logPropertySet("PageModePrintDirection", Integer.toString(printDirection), result);
		}
		return result;
	}

	@Override
	public int setPageModeVerticalPosition(int position) {
		final int result = super.setPageModeVerticalPosition(position);
		if (logger != null) {
			logger.logPropertySet("PageModeVerticalPosition", Integer.toString(position), result);
		}
		return result;
	}

	@Override
	public int setRecLineSpacing(int spacing) {
		final int result = super.setRecLineSpacing(spacing);
		if (logger != null) {
			logger.logPropertySet("RecLineSpacing", Integer.toString(spacing), result);
		}
		return result;
	}

	@Override
	public int setRecLineWidth(int width) {
		final int result = super.setRecLineWidth(width);
		if (logger != null) {
			logger.logPropertySet("RecLineWidth", Integer.toString(width), result);
		}
		return result;
	}

	@Override
	public int status() {
		if (logger != null) {
			logger.logMethodStart("status", "");
		}
		int result = super.status();
		if (logger != null) {
			logger.logMethodEnd("status", result);
		}
		return result;
	}

	@Override
	public int status(int typeNo) {
		if (logger != null) {
			// Both status overloads log under the same name; only the mask pair in the parameter
			// text tells them apart.
			logger.logMethodStart("status", "mask=" + typeNo);
		}
		int result = super.status(typeNo);
		if (logger != null) {
			logger.logMethodEnd("status", result);
		}
		return result;
	}

	@Override
	public int transactionPrint(int printMode) {
		if (logger != null) {
			// printMode is logged under the key control, as in pageModePrint.
			logger.logMethodStart("transactionPrint", "control=" + printMode);
		}
		int result = super.transactionPrint(printMode);
		if (logger != null) {
			logger.logMethodEnd("transactionPrint", result);
		}
		return result;
	}

	@Override
	public int unitFeed(int lines) {
		if (logger != null) {
			logger.logMethodStart("unitFeed", "lfCount=" + lines);
		}
		int result = super.unitFeed(lines);
		if (logger != null) {
			logger.logMethodEnd("unitFeed", result);
		}
		return result;
	}

	@Override
	public int watermarkPrint(int mode, int width, int left, int top, int gray) {
		if (logger != null) {
			// Arguments are logged in the order mode, width, left, top, gray under the keys start,
			// number, pass, feed and repeat.
			logger.logMethodStart("watermarkPrint", "start=" + mode + "," + "number=" + width + "," + "pass=" + left + "," +
					"feed=" + top + "," + "repeat=" + gray);
		}
		int result = super.watermarkPrint(mode, width, left, top, gray);
		if (logger != null) {
			logger.logMethodEnd("watermarkPrint", result);
		}
		return result;
	}

}
