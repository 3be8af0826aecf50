/*
 * Runs on its own thread to broadcast a discovery probe by UDP to the Wi-Fi subnet's broadcast
 * address, resending it every sendIntervalMs while the owner's broadcasting flag stays set. After
 * the first send it publishes the socket's local port as listenPort and sets listening, which
 * releases ReceiveTask. Any exit clears listening and broadcasting; interruption or a socket
 * failure leaves broadcastStatus at 2002.
 */
package com.norvazo.discovery;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

final class BroadcastTask implements Runnable
{
	BroadcastTask(Discovery2 o)
	{
		owner = o;
	}

	@Override
	public final void run()
	{
		DatagramSocket socket = null;

		owner.broadcastStatus = 0;
		owner.broadcastRunning = true;

		owner.broadcastReady = false;

		int port = owner.broadcastPort;

		final byte[] probe_packet_buffer = Discovery2.buildProbePacket(owner);

		String broadcast_address = Discovery2.broadcastAddressFor(owner.context);

		InetSocketAddress addr = new InetSocketAddress(broadcast_address, port);

		try
		{
			DatagramPacket packet = new DatagramPacket(probe_packet_buffer, probe_packet_buffer.length, addr);
			socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			socket.setBroadcast(true);
			socket.setSoTimeout(owner.broadcastTimeoutMs);
			packet.setPort(port);

			// the listener receives replies on the port this socket sends from
			socket.send(packet);
			// Assigned before listening is set, so a receiver leaving its wait already reads the
			// port the first send bound.
			owner.listenPort = socket.getLocalPort();
			owner.listening = true;

			while(owner.broadcasting)
			{
				socket.send(packet);
				owner.broadcastStatus = 0;
				owner.broadcastReady = true;
				Thread.sleep(owner.sendIntervalMs);
			}
		}
		catch(InterruptedException ite)
		{
			owner.broadcastStatus = 2002;
		}
		catch(SocketException se)
		{
			owner.broadcastStatus = 2002;
		}
		catch (IOException e)
		{
			owner.broadcastStatus = 2002;
		}
		finally
		{
			if(socket != null)
				socket.close();

			// Set even on failure, so the polling loop in startDiscovery ends either way.
			owner.broadcastReady = true;
			owner.listening = false;
			Discovery2.stopBroadcasting(owner);
		}
		owner.broadcastRunning = false;
	}

	private Discovery2 owner;
}
