/*
 * Runs on its own thread to send WifiScanner's fixed request packet to the subnet broadcast
 * address every sendIntervalMs while the owner's scanning flag is set. It sets running just before
 * the send loop, which releases LegacyReceiveTask, and reports through sendStatus, 2002 on
 * interruption or socket failure, and ready. Every exit clears running and calls
 * WifiScanner.clearScanning.
 */
package com.norvazo.discovery;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

final class LegacyBroadcastTask implements Runnable
{
	LegacyBroadcastTask(WifiScanner obj)
	{
		owner = obj;
	}

	@Override
	public final void run()
	{
		DatagramSocket socket = null;

		owner.sendStatus = 0;
		owner.sendActive = true;
		owner.ready = false;

		int port = owner.sendPort;

		final byte[] probe_packet_buffer = WifiScanner.requestPacket;

		String broadcast_address = WifiScanner.getBroadcastAddress(owner.context);

		InetSocketAddress address = new InetSocketAddress(broadcast_address, port);

		try
		{
			DatagramPacket packet = new DatagramPacket(probe_packet_buffer, probe_packet_buffer.length, address);
			socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			socket.setBroadcast(true);
			socket.setSoTimeout(owner.sendTimeoutMs);
			packet.setPort(port);

			owner.running = true;
			while(owner.scanning)
			{
				socket.send(packet);

				owner.sendStatus = 0;
				owner.ready = true;

				Thread.sleep(owner.sendIntervalMs);
			}
		}
		catch(InterruptedException ite)
		{
			owner.sendStatus = 2002;
		}
		catch(SocketException se)
		{
			owner.sendStatus = 2002;
		}
		catch (IOException e)
		{
			owner.sendStatus = 2002;
		}
		finally
		{
			if(socket != null)
				socket.close();

			// Set on failure too, so ready is true after every exit, not only after a successful
			// send.
			owner.ready = true;
			owner.running = false;
			WifiScanner.clearScanning(owner);
		}
		owner.sendActive = false;
	}

	private WifiScanner owner;
}
