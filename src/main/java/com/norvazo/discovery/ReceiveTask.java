/*
 * Runs on its own thread to collect discovery replies for Discovery2: it spins until BroadcastTask
 * sets listening, binds the port the sender used, and reads datagrams until listening is cleared,
 * isTimedOut reports expiry or the socket fails. A reply passing isReplyPacket is recorded once
 * per sender address, in hostAddresses and as a parsed DeviceInfo2 in devices. listenerStatus is 1
 * until the first datagram, 0 after it and 2003 on socket failure; any exit clears listening and
 * broadcasting, so the sender stops too.
 */
package com.norvazo.discovery;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;

final class ReceiveTask implements Runnable
{

	private Discovery2 owner;

	ReceiveTask(Discovery2 o)
	{
		owner = o;
	}


	@Override
	public final void run()
	{
		DatagramSocket socket = null;

		owner.listenerStatus = 1;
		owner.listenerRunning = true;

		byte[] recv_buf = new byte[1024];
		// wait until the broadcast task has sent its first probe
		while(!owner.listening){}

		try
		{
			InetSocketAddress localAddress = new InetSocketAddress(owner.listenPort);
			socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			// With the default 200 ms, the loop rechecks listening and the timeout at least that
			// often on a quiet network.
			socket.setSoTimeout(owner.receiveTimeoutMs);
			// Address reuse is enabled before binding because it applies only to a later bind; the
			// port is one the sender's socket already holds.
			socket.bind(localAddress);

			int length;

			while(owner.listening)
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

				if(length > 0)
				{
					// Trimming to the received length lets isReplyPacket apply its 173-byte
					// minimum to the real datagram; longer datagrams are cut to the 1024-byte
					// buffer.
					byte[] response = Arrays.copyOf(response_packet.getData(), length);

					if (Discovery2.isReplyPacket(response))
					{
						String address = response_packet.getAddress().getHostAddress();
						// Later replies from an address already listed are ignored, so each device
						// appears once.
						if (owner.hostAddresses.isEmpty() || !owner.hostAddresses.contains(address))
						{
							owner.hostAddresses.add(address);
							owner.devices.add(Discovery2.parseReply(address, response));
						}
					}

					owner.listenerStatus = 0;
				}

				if (Discovery2.isTimedOut(owner, owner.timeoutSeconds)) {
					break;
				}
			}
		}
		catch(SocketException se)
		{
			owner.listenerStatus = 2003;
		}
		catch (IOException e)
		{
			owner.listenerStatus = 2003;
		}
		finally
		{
			if(socket != null)
				socket.close();
			owner.listening = false;
			Discovery2.stopBroadcasting(owner);
		}
		owner.listenerRunning = false;
	}
}
