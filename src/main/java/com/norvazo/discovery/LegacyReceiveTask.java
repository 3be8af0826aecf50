/*
 * Runs on its own thread to collect replies for WifiScanner: it spins until the broadcast task
 * sets running, binds receivePort and reads datagrams until running is cleared, isTimedOut reports
 * expiry or the socket fails. Each reply passing WifiScanner.isReply is recorded once per sender
 * address, in addressStrings and as a parsed entry in deviceInfos. receiveStatus is 1 until the
 * first datagram, 0 after it and 2003 on a socket error.
 */
package com.norvazo.discovery;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;

final class LegacyReceiveTask implements Runnable
{
	LegacyReceiveTask(WifiScanner obj)
	{
		owner = obj;
	}

	@Override
	public final void run()
	{
		DatagramSocket socket = null;

		owner.receiveStatus = 1;
		owner.receiveActive = true;

		byte[] recv_buf = new byte[1024];
		// wait until the broadcast task is running
		while(!owner.running){}

		byte[] response = null;

		try
		{
			InetSocketAddress localAddress = new InetSocketAddress(owner.receivePort);
			socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			// The receive timeout lets the loop recheck running and the timeout regularly instead
			// of blocking on a quiet network.
			socket.setSoTimeout(owner.receiveTimeoutMs);
			socket.bind(localAddress);

			int length;

			while(owner.running)
			{
				DatagramPacket response_packet = new DatagramPacket(recv_buf, recv_buf.length);
				length = 0;
				try
				{
					socket.receive(response_packet);
					length = response_packet.getLength();
				}
				catch(SocketTimeoutException ste)
				{
					// no packet within the timeout
				}

				if (length > 0)
				{
					// Copying to the received length gives isReply the datagram's true size rather
					// than the 1024-byte buffer's.
					response = Arrays.copyOf(response_packet.getData(), length);

					if (WifiScanner.isReply(response))
					{
						String address = response_packet.getAddress().getHostAddress();
						// Only the first reply from each address is kept.
						if (owner.addressStrings.isEmpty() || !owner.addressStrings.contains(address))
						{
							owner.addressStrings.add(address);
							owner.deviceInfos.add(WifiScanner.parseReply(address, response));
						}
					}

					owner.receiveStatus = 0;
				}

				if (WifiScanner.isTimedOut(owner, owner.timeoutSeconds))
					break;
			}
		}
		catch(SocketException se)
		{
			owner.receiveStatus = 2003;
		}
		catch (IOException e)
		{
			owner.receiveStatus = 2003;
		}
		finally
		{
			if(socket != null)
				socket.close();

			// Cleared on every exit, including after a socket failure.
			owner.running = false;
			WifiScanner.clearScanning(owner);
		}
		owner.receiveActive = false;
	}

	private WifiScanner owner;
}
