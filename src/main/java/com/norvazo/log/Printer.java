/*
 * Wraps one PosPrinterDriver, held in the device field, behind a facade whose methods return
 * integer result codes instead of throwing. A connectLib overload has to succeed first. It creates
 * the driver with the current encoding, connects by mode (0 network, 1 and 2 Bluetooth, 3 USB),
 * runs initPrinter and applies dump mode, and disconnect releases the driver again. Most print and
 * setting methods return 1002 when no driver is held, forward their arguments to the driver, and
 * map a PrinterException2 through mapPrinterError and any other exception to 1104. Before
 * forwarding, numeric arguments are translated to driver constants by mapStatusCode, mapCutCode
 * and validateMode, while context, encoding and dump mode are stored in fields so later
 * connections pick them up.
 */
package com.norvazo.log;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.norvazo.pos.exception.PrinterException2;
import com.norvazo.discovery.DeviceSearch;
import com.norvazo.printer.log.PosPrinterDriver;

import java.nio.charset.Charset;
import java.util.SortedMap;

// Result codes: 0 success, 1001 already connected, 1002 not connected,
// 1101 illegal parameter, 1104 failure.
public class Printer {
	/**
	 * Only read back by getVersionCode and getVersionName.
	 */
	private int versionCode = 111;
	private String versionName = "1.11";
	
	/**
	 * Passed as the waitTime argument by the two-argument connectLib overload.
	 */
	private static int defaultPort = 9100;
	
	/**
	 * Per-mode timeouts picked by connectLib(int, String, int): mode 0 uses timeoutSerial, modes 1
	 * and 2 use timeoutNetwork, mode 3 uses timeoutUsb. Both USB paths pass timeoutUsb straight to
	 * connectUsb whatever timeout was given.
	 */
	private int timeoutSerial = 4000;
	private int timeoutNetwork = 8000;
	private int timeoutUsb = 8000;
	/**
	 * Lower bound applied in the four-argument connectLib, so a requested timeout of 500 is raised
	 * to 1000.
	 */
	private int minTimeout = 1000;
	/**
	 * Stays null until setContext is called, and is handed to connectUsb and to DeviceSearch as it
	 * stands.
	 */
	private Context context = null;
	/**
	 * Applied through setCallbackEnabled after every successful connect, and at once by
	 * setDumpMode when a driver is held.
	 */
	private boolean dumpMode = false;
	/**
	 * Cleared at the start of every connectLib call, set from an exception's message when a
	 * connect fails, and cleared again when getLastError reads it.
	 */
	private String lastError = "";
	/**
	 * Map of the charsets available when the class is loaded, used by setEncoding to check names
	 * and aliases.
	 */
	private static SortedMap charsets=Charset.availableCharsets();
	/**
	 * Starts as the JVM's file.encoding property, is given to the driver constructor on each
	 * connect, and is replaced by a successful setEncoding.
	 */
	private String encoding = System.getProperty("file.encoding");
	
	/**
	 * Null means not connected. It is left non-null only after a connect attempt returned 0.
	 */
	private PosPrinterDriver device;
	
	// Map an alignment value: 0, 1, 2 become -1, -2, -3; other non-negative values pass through.
	private static int mapStatusCode( int error )
	{
		int	result;
		
		switch ( error )
		{
			case 0:
				result = -1;
				break;
			case 1:
				result = -2;
				break;
			case 2:
				result = -3;
				break;
			default:
				// Negative input yields 1101. For example, 5 returns 5 and -7 returns 1101. An
				// input of 1101 itself also comes back as 1101, so callers that compare with 1101
				// reject it as well.
				result = ( error < 0 ) ? 1101 : error;
				break;
		}
		return result;
	}
	
	// Map a driver exception's code and sub-code to a result code.
	private static int mapPrinterError( int error, int errorSub )
	{
		// Any code not listed stays 1101, and so does code 114 with an unlisted sub-code.
		int	result = 1101;
		
		switch ( error )
		{
		case 108:
			result = 1102;
			break;
		case 109:
			result = 1103;
			break;
		case 111:
			result = 1104;
			break;
		case 112:
			result = 1105;
			break;
		case 114:
			// Sub-code checks for code 114: (114, 0xCB) gives 1202, while (114, 0x10) falls
			// through and keeps 1101.
			if ( errorSub == 0xC9 )
				result = 1201;
			if ( errorSub == 0xCB )
				result = 1202;
			if ( errorSub == 0xCE )
				result = 1204;
			if ( errorSub == 0xCF )
				result = 1203;
			break;
		default:
			break;
		}
		return result;
	}
	
	// Accept -11 or any non-negative value.
	private static int validateMode( int mode )
	{
		// -11 is the alignment the short bitmap overloads pass by default. Any other negative
		// value is rejected.
		if ( mode == -11 ) return mode;
		if ( mode >= 0 ) return mode;
		
		return 1101;
	}
	// Map a width value: 0, 1, 2 become -1, -2, -3; other non-negative values pass through.
	private static int mapCutCode( int ac )
	{
		switch ( ac )
		{
		case 0:
			return -1;
		case 1:
			return -2;
		case 2:
			return -3;
		default:
			// Negative values other than the three mapped ones reach the 1101 return. For example,
			// 3 returns 3, 1 returns -2 and -1 returns 1101.
			if ( ac >= 0 ) return ac;
		}
		return 1101;
	}
	
	// Clear the open printer driver-defined output.
	public int clearOutput() {
		// Starting at 0 means a driver call that returns normally reports success.
		int result = 0;
		try {
			if ( device != null )
				device.clearOutput();
			else
				result = 1002;
		} catch (PrinterException2 e) {
			result = mapPrinterError(e.getErrorCode(),e.getErrorSubCode());
		} catch (Exception e) {
			result = 1104;
		}
		return result;
	}
	
	// Clear the open print area.
	public int clearPrintArea() {
		int result = 0;
		try {
			if ( device != null )
				device.clearPrintArea();
			else
				result = 1002;
		} catch (PrinterException2 e) {
			result = mapPrinterError(e.getErrorCode(),e.getErrorSubCode());
		} catch (Exception e) {
			result = 1104;
		}
		return result;
	}
	
	// Establish a connection to an open printer driver.
	public int connectLib( int connectMode, UsbDevice usbDevice ) {
		// Only mode 3 is handled here. Any other mode yields 1101 after the driver was already
		// created, so the failure branch below discards it.
		int result = 0;
		lastError = "";
		try
		{
			// A second connect returns 1001 and leaves the existing driver and its connection
			// untouched.
			if ( device != null )
				result = 1001;
			else
			{
				// Built with the current encoding. A later setEncoding also pushes the new name
				// through setCodePage.
				device = new PosPrinterDriver(encoding);
				switch ( connectMode )
				{
					case 3:
						try {
							if ( device != null )
								result = device.connectUsb( context, usbDevice, timeoutUsb );
						} catch (PrinterException2 e) {
							// Connect failures are told apart only by sub-code: 60001 gives 1004,
							// 60003 gives 1005, and any other sub-code gives 1003.
							result = e.getErrorSubCode() == 60001 ? 1004 :
								e.getErrorSubCode() == 60003 ? 1005 :
								1003;
			                Log.e("CSJPOSLib", e.getMessage()+ " ("+e.getErrorCode()+","+e.getErrorSubCode()+")");
			                lastError = e.getMessage();
						}
						break;
					default:
						result = 1101;
						break;
				}
				// On any non-zero result the new driver is flushed and dropped, so device is null
				// again and a later connect is not refused with 1001.
				if ( result != 0 )
				{
					if ( device != null )
						device.flushPageBuffer();
					device = null;
				}
				else
				{
					// A failing initPrinter is ignored, and the connection still counts as
					// successful.
					try {
						device.initPrinter();
					} catch ( PrinterException2 e ) {
					}
					device.setCallbackEnabled( dumpMode );	
				}
			}
		} catch (Exception e) {
			// Any other exception, including one from initPrinter's siblings or the constructor,
			// returns 1104, records the text in lastError and discards the driver.
			result = 1104;
			Log.e("CSJPOSLib", e.toString());
			lastError = e.toString();
			if ( device != null )
				device.flushPageBuffer();
			device = null;
		}
		
		return result;
	}

	/**
	 * Passes defaultPort (9100) as waitTime and lets the next overload choose the timeout by mode.
	 */
	public int connectLib( int connectMode, String resourceName ) {
		return connectLib( connectMode, resourceName, defaultPort );
	}
	public int connectLib( int connectMode, String resourceName, int waitTime ) {
		// Unknown modes keep 8000, but the four-argument overload then returns 1101 for them
		// anyway.
		int thisTimeout = 8000;
		switch ( connectMode )
		{
		case 0:
			thisTimeout = timeoutSerial;
			break;
		case 1:
		case 2:
			thisTimeout = timeoutNetwork;
			break;
		case 3:
			thisTimeout = timeoutUsb;
			break;
		default:
		}
		return connectLib( connectMode, resourceName, waitTime, thisTimeout );
	}

	public int connectLib( int connectMode, String resourceName, int waitTime, int timeout )
	{
		int result = 0;
		lastError = "";
		try
		{
			if ( device != null )
				result = 1001;
			else
			{
				device = new PosPrinterDriver(encoding);
				// Clamped before the switch, so every transport below sees at least minTimeout.
				if ( timeout < minTimeout ) timeout = minTimeout;
				switch ( connectMode )
				{
					// Mode 0 calls connectNetwork with resourceName, waitTime and timeout. Modes 1
					// and 2 differ only in the boolean passed to connectBluetooth.
					case 0:
						try {
							if ( device != null )
								result = device.connectNetwork(resourceName,waitTime,timeout);
						} catch (PrinterException2 e) {
							result = e.getErrorSubCode() == 60001 ? 1004 :
								e.getErrorSubCode() == 60003 ? 1005 :
								1003;
			                Log.e("CSJPOSLib", e.getMessage() + " ("+e.getErrorCode()+","+e.getErrorSubCode()+")");
			                lastError = e.getMessage();
						}
						break;
					case 1:
						try {
							if ( device != null )
								result = device.connectBluetooth( resourceName, false, timeout );
						} catch (PrinterException2 e) {
							result = e.getErrorSubCode() == 60001 ? 1004 :
								e.getErrorSubCode() == 60003 ? 1005 :
								1003;
			                Log.e("CSJPOSLib", e.getMessage() + " ("+e.getErrorCode()+","+e.getErrorSubCode()+")");
			                lastError = e.getMessage();
						}
						break;
					case 2:
						try {
							if ( device != null )
								result = device.connectBluetooth( resourceName, true, timeout );
						} catch (PrinterException2 e) {
							result = e.getErrorSubCode() == 60001 ? 1004 :
								e.getErrorSubCode() == 60003 ? 1005 :
								1003;
			                Log.e("CSJPOSLib", e.getMessage() + " ("+e.getErrorCode()+","+e.getErrorSubCode()+")");
			                lastError = e.getMessage();
						}
						break;
					// Mode 3 ignores resourceName and timeout, and passes a null UsbDevice with
					// timeoutUsb.
					case 3:
						try {
							if ( device != null )
								result = device.connectUsb( context, null, timeoutUsb );
						} catch (PrinterException2 e) {
							result = e.getErrorSubCode() == 60001 ? 1004 :
								e.getErrorSubCode() == 60003 ? 1005 :
								1003;
			                Log.e("CSJPOSLib", e.getMessage()+ " ("+e.getErrorCode()+","+e.getErrorSubCode()+")");
			                lastError = e.getMessage();
						}
						break;
					default:
						result = 1101;
						break;
				}
				if ( result != 0 )
				{
					if ( device != null )
						device.flushPageBuffer();
					device = null;
				}
				else
				{
					try {
						device.initPrinter();								
					} catch ( PrinterException2 e ) {
					}
					device.setCallbackEnabled( dumpMode );	
				}
			}
		} catch (Exception e) {
			result = 1104;
			Log.e("CSJPOSLib", e.toString());
			lastError = e.toString();
			if ( device != null )
				device.flushPageBuffer();
			device = null;
		}
		return result;
	}
	
	// Cut the paper.
	public int cutPaper(int action) {
		int result = 0;
		
		// Actions -1 to -4 are fixed commands and 0 to 100 go to the driver. Anything else returns
		// 1101 before the device check, so an invalid action reports 1101 even when disconnected.
		// For example, 50 reaches device.cutPaper(50) and 101 returns 1101.
		switch ( action )
		{
		case -4:
		case -3:
		case -2:
		case -1:
			break;
		default:
			if ( action < 0 || 100 < action ) return 1101; 
		}

		try {
			if ( device != null )
			{
				// Each negative action sends its own fixed escape string through printNormal
				// instead of calling device.cutPaper.
				if ( action == -1 )
				{
					device.printNormal(new String( "\u001b|P" ));
				}
				else if ( action == -2 )
				{
					device.printNormal(new String( "\u001b|90P" ));
				}
				else if ( action == -3 )
				{
					device.printNormal(new String( "\u001b|fP" ));
				}
				else if ( action == -4 )
				{
					device.printNormal(new String( "\u001b|90fP" ));
				}
				else
					device.cutPaper( action );
			}
			else
				result = 1002;
		} catch (PrinterException2 e) {
			result = mapPrinterError(e.getErrorCode(),e.getErrorSubCode());
		} catch (Exception e) {
			result = 1104;
		}
		return result;
	}
	
	// Close device.
	public int disconnect()
	{
		// The driver is dropped only when flushPageBuffer returns 0. A non-zero value is returned
		// as it stands and device stays set.
		int result = 0;
		try {
			if ( device != null )
				result = device.flushPageBuffer();
			else
				result = 1002;
			if ( result == 0 ) device = null;
		} catch ( Exception e ) {
            // An exception is reported as 1002, and device keeps its driver.
            Log.e("CSJPOSLib", e.toString());
            result = 1002;
		}
		return result;
	}
	
	// Get the most recent description of an error.
	public String getLastError() {
		// Read-once: a second call without a new error returns the empty string.
		String result = lastError;
		lastError = "";
		return result;
	}
	
	// Get the addressing mode used to position the graphics in the print area.
	public int getMapMode() {
		// Getters never return error codes. When disconnected or on any exception they return a
		// default, which here is 1 (also 1 for getRecLineWidth, and 0 or "" for the others).
		int result = 1;
		try {
			if ( device != null )
				result = device.getMapMode();
		} catch ( PrinterException2 e ) {
		} catch ( Exception e ) {
		}
		return result;
	}
	
	// Contains the print area for this printer's Page Mode.
	public String getPageModeArea() {
		String result = "";
		try {
			if ( device != null )
				result = device.getPageModeArea();
		} catch ( PrinterException2 e ) {
		} catch ( Exception e ) {
		}
		return result;
	}
	
	// Descriptor for this printer's Page Mode capabilities.
	public int getPageModeDescriptor() {
		int result = 0;
		try {
			if ( device != null )
				result = device.getPageModeDescriptor();
		} catch ( PrinterException2 e ) {
		} catch ( Exception e ) {
		}
		return result;
	}
	
	// The position along the horizontal axis of the print area where the next data sent to the printer in Page Mode will be printed.
	public int getPageModeHorizontalPosition() {
		int result = 0;
		try {
			if ( device != null )
				result = device.getPageModeHorizontalPosition();
		} catch ( PrinterException2 e ) {
		} catch ( Exception e ) {
		}
		return result;
	}
	
	// The area in which print data is printed.
	public String getPageModePrintArea() {
		String result = "";
		try {
			if ( device != null )
				result = device.getPageModePrintArea();
		} catch ( PrinterException2 e ) {
		} catch ( Exception e ) {
		}
		return result;
	}
	
	// The current Page Mode direction.
	public int getPageModePrintDirection() {
		int result = 0;
		try {
			if ( device != null )
				result = device.getPageModePrintDirection();
		} catch ( PrinterException2 e ) {
		} catch ( Exception e ) {
		}
		return result;
	}
	
	// The current printer station used in Page Mode.
	public int getPageModeStation() {
		int result = 0;
		try {
			if ( device != null )
				result = device.getPageModeStation();
		} catch ( PrinterException2 e ) {
		} catch ( Exception e ) {
		}
		return result;
	}
	
	// The position along the vertical axis of the print area where the next data sent to the printer in Page Mode will be printed.
	public int getPageModeVerticalPosition() {
		int result = 0;
		try {
			if ( device != null )
				result = device.getPageModeVerticalPosition();
		} catch ( PrinterException2 e ) {
		} catch ( Exception e ) {
		}
		return result;
	}
	
	// The printer standard line spacing.
	public int getRecLineSpacing() {
		int result = 0;
		try {
			if ( device != null )
				result = device.getRecLineSpacing();
		} catch ( PrinterException2 e ) {
		} catch ( Exception e ) {
		}
		return result;
	}
	
	// The number of characters that will fit on a line when normal size characters are used.
	public int getRecLineWidth() {
		int result = 1;
		try {
			if ( device != null )
				result = device.getRecLineWidth();
		} catch ( PrinterException2 e ) {
		} catch ( Exception e ) {
		}
		return result;
	}
	
	// Get version code.
	public int getVersionCode() {
		return versionCode;
	}

	// Get version name.
	public String getVersionName() {
		return versionName;
	}
	
	// Print remaining buffer and perform mark feed.
	public int markFeed(int markFeedType) {
		int result = 0;
		try {
			if ( device != null )
				device.markFeed(markFeedType);
			else
				result = 1002;
		} catch (PrinterException2 e) {
			result = mapPrinterError(e.getErrorCode(),e.getErrorSubCode());
		} catch (Exception e) {
			result = 1104;
		}
		return result;
	}
	
	// Activates the specified external device.
	public int openDrawer(int device, int timeout) {
		// The parameter named device shadows the field, so the driver is reached as this.device.
		// result starts at 1104, so an exception other than PrinterException2 returns 1104 through
		// the empty catch.
		int result = 1104;
		try {
			if ( this.device != null )
				result = this.device.setDelay( device, timeout );
			else
				result = 1002;
		} catch (PrinterException2 e) {
			result = mapPrinterError(e.getErrorCode(),e.getErrorSubCode());
		} catch (Exception e) {
		}
		return result;
	}
	
	// Print or reset buffer and leave Page Mode.
	public int pageModePrint(int printType) {
		int result = 0;
		try {
			if ( device != null )
				device.pageModePrint( printType );
			else
				result = 1002;

		} catch (PrinterException2 e) {
			result = mapPrinterError(e.getErrorCode(),e.getErrorSubCode());
		} catch (Exception e) {
			result = 1104;
		}
		return result;
	}
	
	// Print a bar code with the given parameters
	public int printBarCode(String barCode, int symbology, int height,
			int width, int alignment, int textPosition) {
		int result = 0;
		int symbolType = 0;
		try {
			if ( device != null )
			{
				// Translates the public symbology to the driver's: 103 and 105 both become 103,
				// 104 and 106 both become 104, 107 to 111 shift down by one, and 112 becomes 123.
				// Unlisted values return 1101. For example, 109 is sent as 108.
				switch ( symbology )
				{
				case 101:
					symbolType = 101;
					break;
				case 102:
					symbolType = 102;
					break;
				case 103:
				case 105:
					symbolType = 103;
					break;
				case 104:
				case 106:
					symbolType = 104;
					break;
				case 107:
					symbolType = 106;
					break;
				case 108:
					symbolType = 107;
					break;
				case 109:
					symbolType = 108;
					break;
				case 110:
					symbolType = 109;
					break;
				case 111:
					symbolType = 110;
					break;
				case 112:
					symbolType = 123;
					break;
				case 131:
					symbolType = 131;
					break;
				case 132:
					symbolType = 132;
					break;
				case 135:
					symbolType = 135;
					break;
				case 136:
					symbolType = 136;
					break;
				default:
					symbolType = 1101;
					break;
				}
				
				// These early returns happen before anything is sent, so an invalid argument
				// prints nothing.
				if ( symbolType == 1101 ) return symbolType;

				// For example, alignment 1 becomes -2, and a negative alignment returns 1101.
				alignment = mapStatusCode( alignment );
				if ( alignment == 1101 ) return alignment;

				// Only 0, 1 and 2 are accepted, becoming -11, -12 and -13.
				switch ( textPosition )
				{
				case 0:
					textPosition = -11;
					break;
				case 1:
					textPosition = -12;
					break;
				case 2:
					textPosition = -13;
					break;
				default:
					textPosition = 1101;
					break;
				}
				if ( textPosition == 1101 ) return textPosition;
				
				device.printBarCode(barCode,symbolType,height,width,alignment,textPosition);
				result = 0;
			}
			else
				result = 1002;
		} catch (PrinterException2 e) {
			result = mapPrinterError(e.getErrorCode(),e.getErrorSubCode());
		} catch (Exception e) {
			result = 1104;
		}
		return result;
	}
	
	// Prints the specified bitmap.
	public int printBitmapLib(Bitmap bitmap, int toFeedOrNot) {
		// Defaults to alignment -11 and flags 0, which means 1 bit and toTerminate true.
		return printBitmapLib(bitmap,-11,toFeedOrNot,0);
	}
	public int printBitmapLib(Bitmap bitmap, int Alignment, int toFeedOrNot) {
		return printBitmapLib(bitmap,Alignment,toFeedOrNot,0);
	}
	public int printBitmapLib(Bitmap bitmap, int nAlignment, int toFeedOrNot, int  flags) {
		int		result = 0;
		try {
			if ( device != null )
			{
				// result is reused. Once both checks pass it holds mapCutCode's output, for
				// example -2 for toFeedOrNot 1, which becomes the third driver argument, while
				// nAlignment is passed unmapped.
				if ( ( result = validateMode( nAlignment ) ) != 1101
						&& ( result = mapCutCode( toFeedOrNot ) ) != 1101 )
				{
					boolean toTerminate = true;
					// A high nibble of exactly 0x20 clears toTerminate. For example, flags 0x28
					// gives toTerminate false and 8 bits.
					if ( ( flags & 0xF0 ) == 0x20 ) toTerminate = false;
					
					// The low nibble selects 8 or 2 bits. Any other value, 0 included, gives 1.
					int bits = (flags & 0x0F);
					if ( bits == 8 ) bits = 8;
					else if ( bits == 2 ) bits = 2;
					else bits = 1;
					
					device.printBitmap( bitmap, nAlignment, result, bits, toTerminate );
					result = 0;
				}
			}
			else
				result = 1002;
		} catch (PrinterException2 e) {
			result = mapPrinterError(e.getErrorCode(),e.getErrorSubCode());
		} catch (Exception e) {
			result = 1104;
		}
		return result;
	}
	
	// Prints the specified bitmap.
	public int printBitmapLib(String filename, int toFeedOrNot) {
		// Same defaults as the Bitmap overload: alignment -11, flags 0.
		return printBitmapLib(filename,-11,toFeedOrNot,0);
	}
	public int printBitmapLib(String filename, int Alignment, int toFeedOrNot) {
		return printBitmapLib(filename,Alignment,toFeedOrNot,0);
	}
	public int printBitmapLib(String filename, int nAlignment, int toFeedOrNot, int  flags) {
		int		result = 0;
		try {
			if ( device != null )
			{
				// Same validation and reuse of result as the Bitmap overload, with the image given
				// as a file name.
				if ( ( result = validateMode( nAlignment ) ) != 1101
						&& ( result = mapCutCode( toFeedOrNot ) ) != 1101 )
				{
					boolean toTerminate = true;
					if ( ( flags & 0xF0 ) == 0x20 ) toTerminate = false;
					
					int bits = (flags & 0x0F);
					if ( bits == 8 ) bits = 8;
					else if ( bits == 2 ) bits = 2;
					else bits = 1;
					
					device.printBitmapFile( filename, nAlignment, result, bits, toTerminate );
					result = 0;
				}
			}
			else
				result = 1002;
		} catch (PrinterException2 e) {
			result = mapPrinterError(e.getErrorCode(),e.getErrorSubCode());
		} catch (Exception e) {
			result = 1104;
		}
		return result;
	}

	// Prints the specified bitmap.
	public int printBitmapLib(byte[] bitmapData, int toFeedOrNot) {
		// Same defaults as the other bitmap overloads: alignment -11, flags 0.
		return printBitmapLib(bitmapData,-11,toFeedOrNot,0);
	}
	public int printBitmapLib(byte[] bitmapData, int Alignment, int toFeedOrNot) {
		return printBitmapLib(bitmapData,Alignment,toFeedOrNot,0);
	}
	public int printBitmapLib(byte[] bitmapData, int nAlignment, int toFeedOrNot, int  flags) {
		int		result = 0;
		try {
			if ( device != null )
			{
				if ( ( result = validateMode( nAlignment ) ) != 1101
						&& ( result = mapCutCode( toFeedOrNot ) ) != 1101 )
				{
					boolean toTerminate = true;
					if ( ( flags & 0xF0 ) == 0x20 ) toTerminate = false;

					// Single bits are tested in the order 0x01, 0x02, 0x08. For example, flags
					// 0x0A gives 2 and 0x03 gives 1, whereas the Bitmap and file overloads give 1
					// for 0x0A because they compare the whole low nibble.
					int bits = 1;
					if ( ( flags & 0x01 ) == 0x01 ) bits = 1;
					else if ( ( flags & 0x02 ) == 0x02 ) bits = 2;
					else if ( ( flags & 0x08 ) == 0x08 ) bits = 8;
					
					device.printBitmapData( bitmapData, nAlignment, result, bits, toTerminate );
					result = 0;
				}
			}
			else
				result = 1002;
		} catch (PrinterException2 e) {
			result = mapPrinterError(e.getErrorCode(),e.getErrorSubCode());
		} catch (Exception e) {
			result = 1104;
		}
		return result;
	}
	
	// Immediately sends the code to the printer without translation or buffering.
	public int printData(byte[] data) {
		// Returns the driver's sendData value as it stands. An exception other than
		// PrinterException2 leaves the initial 1104.
		int result = 1104;
		try {
			if ( device != null )
				result = device.sendData( data );
			else
				result = 1002;
		} catch (PrinterException2 e) {
			result = mapPrinterError(e.getErrorCode(),e.getErrorSubCode());
		} catch (Exception e) {
		}
		return result;
	}

	// Prints a stacked GS1 DataBar bar code.
	public int printGS1DataBarStacked(String data, int symbology, int heightLines, int widthModule, int textAlignment) {
		int result = 0;
		
		try {
			if ( device != null )
			{
				// The alignment is mapped before the symbology is checked, and result carries the
				// mapped alignment into the driver call. Only 133, 134 and 137 are accepted.
				result = mapStatusCode( textAlignment );
				if ( result == 1101 ) return result;
				
				int symbolType;
				switch ( symbology )
				{
				case 133:
					symbolType = 133;
					break;
				case 134:
					symbolType = 134;
					break;
				case 137:
					symbolType = 137;
					break;
				default:
					symbolType = 1101;
					break;
				}
				if ( symbolType == 1101 ) return symbolType;
				
				device.printGS1DataBarStacked(data, symbolType, heightLines, widthModule, result);
				result = 0;
			}
			else
				result = 1002;
		} catch (PrinterException2 e) {
			result = mapPrinterError(e.getErrorCode(),e.getErrorSubCode());
		} catch (Exception e) {
			result = 1104;
		}
		return result;
	}
	
	// Prints a bitmap stored by setNVBitmapLib.
	public int printNVBitmap(int number) {
		// Returns what selectBitmapSlot returns for the slot number. An exception other than
		// PrinterException2 leaves 1104.
		int result = 1104;
		try {
			if ( device != null )
				result = device.selectBitmapSlot( number );
			else
				result = 1002;
		} catch (PrinterException2 e) {
			result = mapPrinterError(e.getErrorCode(),e.getErrorSubCode());
		} catch (Exception e) {
		}
		return result;
	}

	// Print the given data.
	public int printNormal(String printData) {
		int result = 0;
		try {
			if ( device != null )
				device.printNormal( printData );
			else
				result = 1002;
		} catch (PrinterException2 e) {
			result = mapPrinterError(e.getErrorCode(),e.getErrorSubCode());
		} catch (Exception e) {
			result = 1104;
		}
		return result;
	}
	
	// Prints a PDF 417 bar code using the given parameters as defined in ISO/IEC 15438.
	public int printPDF417( String data,
			int widthModule,
			int heightLines,
			int numberOfColumns,
			int numberOfRows,
			int ecLevel,
			int pdfSymbolType ) {
		int result = 0;
		try {
			if ( device != null )
			{
				// pdfSymbolType goes through the same mapping as alignments, so 0, 1 and 2 become
				// -1, -2 and -3 as the last argument.
				result = mapStatusCode( pdfSymbolType );
				if ( result == 1101 ) return result;
				device.printPDF417( data,
						widthModule,
						heightLines,
						numberOfColumns,
						numberOfRows,
						ecLevel,
						result );
				result = 0;
			}
			else
				result = 1002;
		} catch (PrinterException2 e) {
			result = mapPrinterError(e.getErrorCode(),e.getErrorSubCode());
		} catch (Exception e) {
			result = 1104;
		}
		return result;
	}

	// Prints a QRCode bar code using the given parameters as defined in ISO/IEC 18004.
	public int printQRCode( String data, int moduleSize, int level, int symbolType ) {
		int result = 0;
		try {
			if ( device != null )
			{
				// symbolType is mapped the same way. For example, 2 is sent as -3 and a negative
				// value returns 1101.
				result = mapStatusCode( symbolType );
				if ( result == 1101 ) return result;
				device.printQRCode( data, moduleSize, level, result );
				result = 0;
			}
			else
				result = 1002;
		} catch (PrinterException2 e) {
			result = mapPrinterError(e.getErrorCode(),e.getErrorSubCode());
		} catch (Exception e) {
			result = 1104;
		}
		return result;
	}
	
	// Styled text print
	public int printText( String printData, int font, int size, int alignment ) {
		// Returns printStyledText's own result. An exception other than PrinterException2 leaves
		// 1104.
		int result = 1104;
		try {
			if ( device != null )
				result = device.printStyledText( printData, font, size, alignment );
			else
				result = 1002;

		} catch (PrinterException2 e) {
			result = mapPrinterError(e.getErrorCode(),e.getErrorSubCode());
		} catch (Exception e) {
		}
		return result;
	}
	
	// Check buffer
	public int printerCheck() {
		int result;
		// Nothing here catches exceptions from readBufferSize, and its value is returned
		// unchanged.
		if ( device != null )
			result = device.readBufferSize();
		else {
			result = 1002;
		}
		return result;
	}
	
	// Print rotation mode
	public int rotatePrint( int rotateMode ) {
		int result = 0;
		try {
			if ( device != null )
				device.rotatePrint(rotateMode);
			else
				result = 1002;
		} catch (PrinterException2 e) {
			result = mapPrinterError(e.getErrorCode(),e.getErrorSubCode());
		} catch (Exception e) {
			result = 1104;
		}
		return result;
	}

	// Search ESC/POS printers
	public String[] searchESCPOSPrinter( int waitTime, int sleepTime, int[] errorCode ) {
		String[] resultList = {};
		// sleepTime must lie from 1 to 30. Otherwise errorCode[0] is set to 1101 when an array is
		// given, and an empty array is returned without searching.
		if ( sleepTime <= 0 || 30 < sleepTime ) {
			if ( errorCode != null )
				errorCode[0] = 1101;
		}
		else {
			// waitTime 1 or 2 forces sleepTime to 0, but only after the range check has passed.
			if ( waitTime == 1 || waitTime == 2 ) {
				sleepTime = 0;
			}
			try {
				DeviceSearch deviceSearch = new DeviceSearch();
				deviceSearch.setContext(context);

				// When errorCode is given, it has to hold at least one element, and the
				// status-reporting search receives it.
				if (errorCode != null)
					resultList = deviceSearch.searchAddressesWithStatus(waitTime, sleepTime, errorCode);
				else
					resultList = deviceSearch.searchAddresses(waitTime, sleepTime);
			} catch (Exception e) {
				// Any failure returns an empty list and, when possible, 1104 in errorCode[0].
				if ( errorCode != null )
					errorCode[0] = 1104;
				resultList = new String[0];
			}
		}
		return resultList;
	}

	// Set context
	public int setContext( Context ctx ) {
		int result = 0;
		// A null context is rejected with 1101, and the previous context is kept.
		if ( ctx == null )
			result = 1101;
		else
			context = ctx;
		return result;
	}
	
	// Set dump mode
	public void setDumpMode( int dumpMode ) {
		// Only 1 enables dump mode. Any other value disables it.
		this.dumpMode = ( dumpMode == 1 );
		if ( device != null )
			device.setCallbackEnabled( this.dumpMode );
	}

	// Set Encoding
	public int setEncoding( String encodeName ) {
		int result = 1101;
		boolean isSupported = false;
		// Exact, case-sensitive match on canonical names first, then on every alias. For example,
		// "UTF-8" matches by name. A name found in neither returns 1101 and changes nothing.
		for ( Object charSet : charsets.values() ) {
			if ( ((Charset)charSet).name().equals( encodeName ) )
			{
				isSupported = true;
				break;
			}
		}
		if ( !isSupported )
		{
			for ( Object charSet : charsets.values() ) {
				for (String alias : ((Charset)charSet).aliases()) {
					if (alias.equals(encodeName)) {
						isSupported = true;
						break;
					}
				}
				if ( isSupported ) break;
			}
			if ( !isSupported ) return result;
		}
		// Applied to a connected driver at once, and stored so that the next connect builds its
		// driver with it.
		if ( device != null )
			device.setCodePage( encodeName );
		encoding = encodeName;
		result = 0;
		return result;
	}
	
	// Set the addressing mode used to position the graphics in the print area.
	public int setMapMode(int setin) {
		int result = 0;
		try {
			if ( device != null )
				device.setMapMode(setin);
			else
				result = 1002;
		} catch (PrinterException2 e) {
			result = mapPrinterError(e.getErrorCode(),e.getErrorSubCode());
		} catch (Exception e) {
			result = 1104;
		}
		return result;
	}
	
	// Allows an application to store a bitmap to nonvolatile memory for later use.
	public int setNVBitmapLib(int number, String filename, int toFeedOrNot) {
		// The feed argument is passed through as setin, with flags 0.
		return setNVBitmapLib(number,filename,toFeedOrNot,0);			
	}
	public int setNVBitmapLib(int number, String filename, int setin, int flags) {
		int		result = 0;
		try {
			if ( device != null )
			{
				// setin is only checked here. validateMode returns it unchanged, so the raw value
				// reaches setNVBitmap.
				result = validateMode( setin );
				if ( result == 1101 ) return result;
				// Thresholding is on unless the high nibble is exactly 0x20.
				boolean thresholding = ( (flags & 0xF0) != 0x20 );
				// 8 bits when the low nibble is 8, otherwise 4, unlike printBitmapLib whose
				// fallback is 1.
				int bits = ( (flags & 0x0F) == 8 ) ? 8 : 4;
				device.setNVBitmap(number, filename, setin, bits, thresholding);
				result = 0;
			}
			else
				result = 1002;
		} catch (PrinterException2 e) {
			result = mapPrinterError(e.getErrorCode(),e.getErrorSubCode());
		} catch (Exception e) {
			result = 1104;
		}
		return result;
	}
	
	// Set the position along the horizontal axis of the print area where the next data sent to the printer in Page Mode will be printed.
	public int setPageModeHorizontalPosition(int setin) {
		int result = 0;
		try {
			if ( device != null )
				device.setPageModeHorizontalPosition(setin);
			else
				result = 1002;
		} catch (PrinterException2 e) {
			result = mapPrinterError(e.getErrorCode(),e.getErrorSubCode());
		} catch (Exception e) {
			result = 1104;
		}
		return result;
	}
	
	// The area in which print data is printed.
	public int setPageModePrintArea(String setin) {
		int result = 0;
		try {
			if ( device != null )
				device.setPageModePrintArea(setin);
			else
				result = 1002;
		} catch (PrinterException2 e) {
			result = mapPrinterError(e.getErrorCode(),e.getErrorSubCode());
		} catch (Exception e) {
			result = 1104;
		}
		return result;
	}
	
	// The current Page Mode direction.
	public int setPageModePrintDirection(int setin) {
		int result = 0;
		try {
			if ( device != null )
				device.setPageModePrintDirection(setin);
			else
				result = 1002;
		} catch (PrinterException2 e) {
			result = mapPrinterError(e.getErrorCode(),e.getErrorSubCode());
		} catch (Exception e) {
			result = 1104;
		}
		return result;
	}
	
	// The position along the vertical axis of the print area where the next data sent to the printer in Page Mode will be printed.
	public int setPageModeVerticalPosition(int setin) {
		int result = 0;
		try {
			if ( device != null )
				device.setPageModeVerticalPosition(setin);
			else
				result = 1002;
		} catch (PrinterException2 e) {
			result = mapPrinterError(e.getErrorCode(),e.getErrorSubCode());
		} catch (Exception e) {
			result = 1104;
		}
		return result;
	}
	
	// The printer standard line spacing.
	public int setRecLineSpacing(int setin) {
		int result = 0;
		try {
			if ( device != null )
				device.setRecLineSpacing(setin);
			else
				result = 1002;
		} catch (PrinterException2 e) {
			result = mapPrinterError(e.getErrorCode(),e.getErrorSubCode());
		} catch (Exception e) {
			result = 1104;
		}
		return result;
	}
	
	// The number of characters that will fit on a line when normal size characters are used.
	public int setRecLineWidth(int setin) {
		int result = 0;
		try {
			// Forwarded to the driver's setPrintWidth.
			if ( device != null )
				device.setPrintWidth(setin);
			else
				result = 1002;
		} catch (PrinterException2 e) {
			result = mapPrinterError(e.getErrorCode(),e.getErrorSubCode());
		} catch (Exception e) {
			result = 1104;
		}
		return result;
	}
	
	// Read the printer status.
	public int status() {
		// Returns 0 rather than 1002 when disconnected, and driver exceptions are not caught.
		return (device != null )? device.readDeviceStatus() : 0x00 ;		
	}
	public int status(int status) {
		// Same as status(), passing the mask argument to maskStatus.
		return (device != null )? device.maskStatus( status ) : 0x00 ;		
	}
	
	// Print or reset buffer and leave Transaction Mode.
	public int transactionPrint(int transactionType) {
		int result = 0;
		try {
			if ( device != null )
				device.transactionPrint( transactionType );
			else
				result = 1002;
		} catch (PrinterException2 e) {
			result = mapPrinterError(e.getErrorCode(),e.getErrorSubCode());
		} catch (Exception e) {
			result = 1104;
		}
		return result;
	}
	
	// Feed paper by the input number of units (dots).
	public int unitFeed(int setin) {
		int result = 1104;
		try
		{
			// Forwards the unit count to scaleToPrinter and returns its value. An exception other
			// than PrinterException2 leaves 1104.
			if ( this.device != null )
				result = this.device.scaleToPrinter(setin);
			else
				result = 1002;
		} catch (PrinterException2 e) {
			result = mapPrinterError(e.getErrorCode(),e.getErrorSubCode());
		} catch (Exception e) {
		}
		return result;

	}
	
	// Prints a watermark string.
	public int watermarkPrint(int startDistance, int interval, int color , int RotationLevel, int platex) {
		int result = 1104;
		try {
			if ( device != null )
			{
				// All five arguments are passed to sendFormattedCommand unchecked, and 0 is
				// reported when it returns normally.
				device.sendFormattedCommand( startDistance, interval, color, RotationLevel, platex );
				result = 0;
			}
			else
				result = 1002;
		} catch (PrinterException2 e) {
			result = mapPrinterError(e.getErrorCode(),e.getErrorSubCode());
		} catch (Exception e) {
		}
		return result;
	}
}
