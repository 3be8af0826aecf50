package com.norvazo.device;

import android.hardware.usb.UsbDeviceConnection;

import com.norvazo.barcode.ByteBuilder;

import java.io.InputStream;
import java.io.OutputStream;

/** Base class of a printer connection.
 */
public abstract class UsbPrinter {
	/** Counts the users of this connection. */
	public RefCounter link = null;

	/**
	 *	Key under which this connection is registered.
	 */
	protected String address = null;

	/**
	 *	Identifier for the type of connection used by the current printer.
	 */
	protected int connectionType = 0;

	/** Stream to which data is written. */
	protected OutputStream outStream = null;

	/** Stream from which response data is read. */
	protected InputStream inStream = null;

	/** USB Connection being used */
	protected UsbDeviceConnection usbConnection = null;

	/** Queue containing commands yet to be processed. */
	protected CommandQueue commandQueue = null;
	public int modelType = 0;
	public int statusFlags = 0;

	/** Response bytes received from the printer and not yet consumed. */
	public ByteBuilder responseBuffer = new ByteBuilder();

	public int responseLength = 0;

	/**
	 * Creates a fresh counter and queue. Throws DeviceException(10001) if the new counter does not
	 * report zero users.
	 */
	public UsbPrinter() throws DeviceException
	{
		link = new RefCounter();
		outStream = null;
		inStream = null;
		usbConnection = null;
		commandQueue = new CommandQueue();
		if (link.count() != 0)
		{
			throw new DeviceException(10001);
		}
	}

	/**
	 *	Scans response data for a status word.
	 *  @param retBytes response data
	 *  @param dataLen number of valid bytes in retBytes
	 *  @return the status code found and the index at which scanning stopped
	 */
	public static int[] scanStatusBytes(byte[] retBytes, int dataLen)
	{
		// Slot 0 holds the status code found, 0 when none. Slot 1 holds the index at which
		// scanning stopped.
		int[] retInts = new int[]
						{
								0, // status
								0 // scan index
						};

		// Fewer than four bytes cannot hold a status word, so the result is {0, 0}.
		if (retBytes == null || dataLen < 4)
			return retInts;

		int status_found = 0;

		while (retInts[1] < dataLen)
		{
			status_found = 0;
			int i;

			for (i = retInts[1]; i < dataLen; i++)
			{
				// A candidate first byte has bit 4 set and bits 0, 1 and 7 clear, so 0x93 masks to
				// 0x10.
				if ((retBytes[i] & 0x93) == 0x10)
				{
					status_found = 1;
					break;
				}
			}

			// Stops when no candidate is left or the candidate has fewer than four bytes after it.
			// When nothing matched, i equals dataLen, so this also ends the scan.
			if (i > dataLen - 4)
			{
				break;
			}

			// get the status data
			int word_value = 0;
			// Assembled little-endian, so byte i is the lowest. For example, bytes 10 00 00 00
			// give 0x10.
			word_value |= (retBytes[i]     & 0xFF);
			word_value |= (retBytes[i + 1] & 0xFF) << 8;
			word_value |= (retBytes[i + 2] & 0xFF) << 16;
			word_value |= (retBytes[i + 3] & 0xFF) << 24;

			// Besides the first-byte rule, bits 4 and 7 must be clear in each of the other three
			// bytes.
			if ((word_value & 0x90909093) == 0x10)
			{
				// this is the status integer. Find out what it's telling us.
				if ((word_value & 0x20) != 0)
				{
					// The order sets precedence: 0x20 wins over 0xC0000, then 8, and 0x800 counts
					// only while bits 0x30000 are clear.
					retInts[0] = 201;
				}
				else if ((word_value & 0xC0000) != 0)
				{
					retInts[0] = 203;
				}
				else if ((word_value & 8) != 0)
				{
					retInts[0] = 108;
				}
				else if ((word_value & 0x30000) == 0)
				{
					if ((word_value & 0x800) != 0)
					{
						retInts[0] = 108;
					}
				}
			}

			// increment the index, unless we want to check this front byte again.
			if (status_found == 1)
			{
				// Resumes after the four bytes just examined, whether or not they formed a valid
				// word.
				retInts[1] = i + 4;
			}
			else
			{
				retInts[1] += 4;
			}

			// The first non-zero status ends the scan, with slot 1 pointing just past that word.
			if (retInts[0] != 0)
			{
				break;
			}

		}

		return retInts;
	}

	/** Reads a series of bytes from the printer.
	 * @param data the array that receives the bytes read
	 * @param size maximum number of bytes to read
	 * @return the number of bytes read
	 * @throws DeviceException
	 */
	public final int readBytes(byte[] data, int size)  throws DeviceException {
		return readData(data, size);
	}

	/**	(Sync'd on link):  Closes the current connection to a peripheral.
	 * @throws DeviceException if the disconnection fails
	 */
	public final synchronized void close()  throws DeviceException
	{
		// Both this object and the link are locked. Only the last user actually disconnects.
		synchronized(link)
		{
			if (!(link.count() == 0))
			{
				// Other users remain, so only this reference is dropped and the connection stays
				// open.
				if (link.count() > 1)
				{
					link.release();
				}
				else
				{
					try
					{
						// Any failure here becomes DeviceException(10000). The link is then not
						// released and the registry entry is kept.
						disconnect();
					}
					catch (Throwable disconnectException)
					{
						throw new DeviceException(10000);
					}

					// Release and remove links.
					link.release();

					// The entry is found by connectionType and address, so both must match what
					// the registry stored when opening.
					ConnectionRegistry
							.getInstance()
							.closeConnection(
									connectionType,
									address
							);

					// add empty command for sync.
					commandQueue.put(null);

				}
			}
		}
	}

	/**  Queues command data for the peripheral and flushes it.
	 * @param data the command data to send to the printer
	 * @throws DeviceException 
	 */
	public final void sendCommand(byte[] data)  throws DeviceException
	{
		RawData rdata = new RawData(data);
		// The command is queued before flush() is called.
		commandQueue.put(new Command(rdata)); 		// queue the command up for processing
		flush();
	}

		/** (Implementation):  Reads a byte buffer of data from the printer.
		 * @param data
		 * @param size
		 * @return
		 * @throws DeviceException
		 */
		protected abstract int readData(byte[] data, int size)
				throws DeviceException;

		/** (Implementation):  Disconnects the peripheral from the application.
		 */
	protected abstract void disconnect();

	/**
	 *	Updates the current status flags based upon data received from the printer.
	 *  @param responseData the byte array received as a response to the most recently sent command
	 *  @param size number of valid bytes in responseData
	 *  @return non-zero if a control byte, a status word or the ";1" sequence was found
	 */
	 public final int updateFlags(byte[] responseData, int size) {
		int statusFound = 0;
		int match = 0;

		int i;
		int dataOffset = 0;
		int newStatusFlags = 0;
		int controlBit = 0;
		int pattern = 0;
		int isValidResponse = 0;
		int responseSize = 4;
		int endIndex = 0;

		if (responseData == null || size <= 0)
			return 0;

		// search backwards for the last control byte
		endIndex = size;
		// Walks from the last byte down to index 0. A control byte masks to 0x12 under 0x93. If
		// none is found, endIndex ends at 0 with controlBit 0.
		do
		{
			--endIndex;

			controlBit = ((responseData[endIndex] & 0x93) == 0x12)
					?1:0;

			if (controlBit == 1)
				break;

		} while( endIndex != 0);

		// search backwards for the last status word
		populateBuffer:
		{
			// A status word needs at least 4 bytes, or 5 when a control byte was also found.
			if (size < (((controlBit == 0) ? responseSize : 5)))
			{
				i = 0;
				break populateBuffer;
			}

			// Tries every 4-byte window, moving back one byte at a time, until a valid word is
			// found or index 0 is reached.
			i = size - 4;

			do
			{
				// extract integer representing value of bitflags that this response represents
				dataOffset = i;
				// Bytes are not masked with 0xFF. A byte with bit 7 set fails the 0x90909093 check
				// anyway, so sign extension does not change the outcome.
				pattern = responseData[dataOffset]
						| (responseData[dataOffset+1] << 8)
						| (responseData[dataOffset+ 2] << 16)
						| (responseData[dataOffset + 3] << 24);

				isValidResponse = (pattern & 0x90909093) == 0x10
						?1:0;

				if (isValidResponse == 1 || i == 0)
					break;

				dataOffset = i - 1;
				i = dataOffset;

			} while( true);
		}

		if (isValidResponse == 1)
		{
			// status bytes formatted properly
			newStatusFlags = pattern; // provide updated status flags

		}
		else
		{
			// status bytes not formatted properly
			newStatusFlags = statusFlags; // default current flags

		}

		// The control byte overrides the flags only when it follows the status word or no status
		// word exists.
		if (isValidResponse == 1 && controlBit == 1 && i < endIndex  // control byte after the status word
				|| (isValidResponse == 0 && controlBit == 1))         // control byte without status word
		{

			// With bit 3 of the control byte clear, bits 0x6C are copied. With it set, bit 0x20
			// keeps its previous value and only 0x4C is copied.
			if (controlBit == 1 && (responseData[endIndex] & 8) == 0)
			{
				newStatusFlags &= ~0x6C;
				newStatusFlags |= responseData[endIndex] & 0x6C;
			}

			else
			{
				newStatusFlags &= ~0x4C;
				newStatusFlags |= responseData[endIndex] & 0x4C;
			}
		}

		statusFlags = newStatusFlags; // update status flags

		if (size >= 2)
		{
			for (i = 0; i < size - 1; i++)
			{
				// ';' followed by '1'
				if (responseData[i] == 0x3B
						&& responseData[i + 1] == 0x31)
				{
					statusFound = 1;
					break;
				}

			}

		}

		// Each input is 0 or 1, so the result is 1 when any of the three was found.
		match = controlBit
				| isValidResponse;

		if (statusFound != -1)
			match |= statusFound;

		return match;
	}

	/** (Implementation):  Ensures all pending writes have been transmitted to the peripheral.
	 * @throws DeviceException on IO error
	 */
	protected abstract void flush() throws DeviceException;
}
