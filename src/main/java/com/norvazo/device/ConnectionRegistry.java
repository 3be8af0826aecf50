/*
 * Process-wide singleton that records which address keys have an open connection for each
 * transport. It refuses to open the same key twice. openConnection scans the matching list, throws
 * DeviceException 1002 on a duplicate, builds the transport object, records its key and acquires
 * its link. closeConnection removes a key from its list. Both methods are synchronized on the
 * single instance.
 */
package com.norvazo.device;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.norvazo.transport.BluetoothConnection;
import com.norvazo.transport.TcpConnection;
import com.norvazo.transport.UsbConnection;

import java.util.Vector;

/** Registry of open connections.
 */
public final class ConnectionRegistry
{

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static ConnectionRegistry instance = new ConnectionRegistry();

	/** List of IPs */
	private Vector ipConnections = null;

	/**  List of BDAddrs */
	private Vector bdAddrConnections = null;

	/** List of UsbConnections */
	private Vector usbConnections = null;

	/** Protected constructor enforcing singleton design pattern of this class.
	 */
	protected ConnectionRegistry()
	{
		ipConnections = new Vector(0);
		bdAddrConnections = new Vector(0);
		ipConnections.setSize(0);
		bdAddrConnections.setSize(0);
		usbConnections = new Vector(0);
		usbConnections.setSize(0);
	}

	public static synchronized ConnectionRegistry getInstance()
	{
		return instance;
	}

	public final synchronized Object openConnection(int type, String addr, int port, Context context, UsbDevice device, int timeout) throws DeviceException {
		try
		{
			ConnectionEntry newConnection;
			int exists = 0;
			int i;
			Object retval;

			// Type 6 is TCP, keyed as "IP_" followed by the address.
			if (type == 6)
			{
				for (i = 0; i < ipConnections.size(); i++)
				{
					newConnection = (ConnectionEntry)ipConnections.elementAt(i);

					if (newConnection.key.equals("IP_" + addr))
					{
						exists = 1;
						break;
					}

				}

				if (exists == 1)
				{
					throw new DeviceException(1002);
				}

				// The connection is built before its entry is added, so a constructor that throws
				// leaves no entry behind.
				retval = new TcpConnection("IP_" + addr, addr, port,timeout);
				newConnection = new ConnectionEntry();
				newConnection.key = "IP_" + addr;
				ipConnections.addElement(newConnection);
				((TcpConnection)retval).link.acquire();

				return retval;
			}

			// Types 7 and 8 share the Bluetooth list and key format; only type 8 passes true to
			// the constructor.
			if (type == 7 || type == 8)
			{
				for (i = 0; i < bdAddrConnections.size(); i++)
				{
					newConnection = (ConnectionEntry)bdAddrConnections.elementAt(i);

					if (newConnection.key.equals("BD_ADDR_" + addr))
					{
						exists = 1;
						break;
					}

				}

				if (exists == 1)
				{
					throw new DeviceException(1002);
				}

				if (type == 8)
				{
					retval = new BluetoothConnection("BD_ADDR_" + addr, addr, true);
				}
				else
				{
					retval = new BluetoothConnection("BD_ADDR_" + addr, addr, false);
				}

				newConnection = new ConnectionEntry();
				newConnection.key = "BD_ADDR_" + addr;

				bdAddrConnections.addElement(newConnection);

				((BluetoothConnection)retval).link.acquire();
				return retval;

			}

			// USB entries use the address as given, with no prefix.
			if (type == 2)
			{

				for (i = 0; i < usbConnections.size(); i++)
				{
					if(((ConnectionEntry)usbConnections.elementAt(i)).key.equals(addr))
					{
						exists = 1;
						break;
					}

				}

				if (exists == 1)
				{
					throw new DeviceException(1002);
				}

				retval = new UsbConnection(addr, context, device);
				newConnection = new ConnectionEntry();
				newConnection.key =  addr;
				usbConnections.addElement(newConnection);
				((UsbConnection)retval).link.acquire();

				return retval;

			}

			// unsupported connection type
			throw new DeviceException(1001);
		}
		catch (Throwable thrown)
		{
			// Rethrows whatever was caught, including checked exceptions from the constructors,
			// unchanged and unwrapped.
			throw rethrow(thrown);
		}
	}

	/**
	 * addr is compared directly with the stored key, so callers must pass the full key, including
	 * any "IP_" or "BD_ADDR_" prefix. Only types 6, 7 and 2 remove anything, and an unknown key
	 * leaves the lists unchanged.
	 */
	public final synchronized void closeConnection(int type, String addr)
	{
		int index;
		int found = 0;

		if (type == 6)
		{
			// remove entry from ipConnections
			for (index = 0; index < ipConnections.size(); index++)
			{
				if (((ConnectionEntry)ipConnections.elementAt(index)).key.equals(addr))
				{
					// found match
					found = 1;
					break;
				}

			}

			if (found == 1)
			{
				// remove object
				ipConnections.removeElementAt(index);
			}
		}

		if (type == 7)
		{
			// remove entry from bdAddrConnections
			for (index = 0; index < bdAddrConnections.size(); index++)
			{
				if (((ConnectionEntry)bdAddrConnections.elementAt(index)).key.equals(addr))
				{
					// found match
					found = 1;
					break;
				}

			}

			if (found == 1)
			{
				// remove object
				bdAddrConnections.removeElementAt(index);
			}
		}

		if (type == 2)
		{
			// remove entry from usbConnections
			for (index = 0; index < usbConnections.size(); index++)
			{
				if (((ConnectionEntry)usbConnections.elementAt(index)).key.equals(addr))
				{
					// found match
					found = 1;
					break;
				}

			}

			if (found == 1)
			{
				// remove object
				usbConnections.removeElementAt(index);
			}
		}
	}

	/** Rethrows any throwable without declaring checked exceptions. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to T is erased at runtime, so the original throwable is thrown as is. The
		// RuntimeException return type lets callers write "throw rethrow(...)", although the
		// method never returns.
		throw (T) thrown;
	}
}
