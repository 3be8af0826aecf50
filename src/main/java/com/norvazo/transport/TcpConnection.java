/*
 * Sends the current command's bytes to a printer over a TCP socket and reads its status replies.
 * The constructor opens the socket and stores its streams in the inherited outStream and inStream.
 * flush() drains stale input, then writes the command from CommandManager in blocks. Before every
 * write, writeBytes() checks the host with HostReachability. After each full block the reply is
 * scanned with scanStatusBytes() and updateFlags(), and a nonzero status is thrown.
 */
package com.norvazo.transport;

import android.os.Build;
import android.os.StrictMode;

import com.norvazo.barcode.ByteBuilder;
import com.norvazo.device.Command;
import com.norvazo.sdk.device.CommandManager;
import com.norvazo.device.DeviceException;
import com.norvazo.device.UsbPrinter;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class TcpConnection extends UsbPrinter
{
    private int    blockSize =3072;
    private boolean  connected =false;
    private String host = null;
    private int port = 0;
    private Socket socket = null;
    private boolean hostReachable;

    public TcpConnection(String address, String host,
                         int port, int timeout) throws DeviceException {
        try {
            this.host = host;
            this.port = port;
            // Permits every operation, network I/O included, on the calling thread. Without it,
            // the blocking connect below and later writes would trip StrictMode when run on the
            // main thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            InetSocketAddress socketAddress = new InetSocketAddress(this.host, this.port);

            int connectTimeout = timeout;
            // Timeouts of 1000 ms or less are raised to 1000. For example, 0 becomes 1000 instead
            // of meaning an unlimited wait in Socket.connect().
            if (connectTimeout <= 1000) {
                connectTimeout = 1000;
            }

            this.socket = new Socket();
            this.socket.connect(socketAddress, connectTimeout);

            // Blocking reads give up with a SocketTimeoutException after 4000 ms.
            this.socket.setSoTimeout(4000);
            this.outStream = new PrintStream(this.socket.getOutputStream(), false);
            this.inStream = this.socket.getInputStream();
        } catch (Exception e) {
            // Every failure, whatever its cause, is reported with the same message.
            throw new DeviceException("Can not open the device");
        }

        this.connected = true;
        this.address = address;
        this.connectionType = 6;
    }

    /**
     * Each call probes the host first, including each block from flush() and the empty write in
     * disconnect(). An unreachable host throws before anything is written, and the probe can add
     * several seconds.
     */
    private void writeBytes(byte[] data)
            throws DeviceException, IOException, InterruptedException {
        // Emulator builds skip the reachability check.
        if (("sdk".equals(Build.PRODUCT)) || ("google_sdk".equals(Build.PRODUCT))) {
            hostReachable = true;
        } else {
            hostReachable = HostReachability.isHostReachable(this.host);
        }

        if (!hostReachable) {
            throw new DeviceException("Can not connect the device");
        }
        this.outStream.write(data, 0, data.length);
        this.outStream.flush();

        Thread.sleep(2L);

        // The available count is queried but not used.
        this.inStream.available();
    }


    @Override
    protected final int readData(byte[] buffer, int length) throws DeviceException
    {
        try
        {
            int available = this.inStream.available();
            if (this.inStream.available() > 0)
            {
                if (length >= available)
                    length = available;
                for (int i = 0; i < length; i++)
                {
                    buffer[i] = ((byte)this.inStream.read());
                }
                return length;
            }
            return available;
        }
        catch (IOException e)
        {
            throw new DeviceException(1009);
        }
    }

    @Override
    protected final void disconnect() {
        this.connected = false;
        byte[] bytes = new byte[]{};
        try {
            this.writeBytes(bytes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            this.inStream.close();
            this.outStream.close();
            this.socket.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected final void flush() throws DeviceException {
        int[] status = new int[2];
        int size       = this.blockSize;

        // modelType 3 and above use 8192-byte blocks instead of blockSize.
        if(this.modelType >= 3) {
            size = 8192;
        }

        this.responseBuffer = new ByteBuilder();
        this.responseLength        = 0;
        byte[] data       = new byte[256];

        // Drain pending input; each read is limited to the previous count.
        int count            = data.length;
        // Example: with 30 stale bytes the first call returns 30, the second is capped at 30 and
        // returns 0, ending the loop.
        while(count > 0) {
            count            = this.readData(data, count);
        }

        CommandManager commandManager = CommandManager.getInstance();
        // With no command manager nothing is sent, though the response buffer has already been
        // reset.
        if (commandManager == null) {
            return;
        }

        byte[] command = ((Command) commandManager.command).getBytes();

        int remaining          = command.length;

        int chunk = 0;
        int offset = 0;
        int sent = 0;
        // Example with the default 3072 size: a 4000-byte command is sent as 3072 then 928 bytes.
        // Only the first block reaches size and triggers a reply read.
        while ((remaining > 0) && ( this.connected != false)) {
            try
            {
                Thread.sleep(30);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            if(remaining >= size)
                chunk = size;
            else
                chunk = remaining;

            try {
                byte[] bytes = new byte[chunk];
                System.arraycopy(command, offset, bytes, 0, chunk);
                this.writeBytes(bytes);

                sent+=chunk;
                if(size <= sent){
                    bytes = new byte[256];
                    int read = this.readData(bytes, bytes.length);
                    for(int i=0; i<read; i++) {
                        this.responseBuffer.addByte(bytes[i]);
                    }

                    this.responseLength+=read;

                    if(this.responseLength > 0) {
                        status[0]=0;
                        status[1]=0;
                        // status[1] counts the leading reply bytes consumed; the rest are kept in
                        // responseBuffer for the next scan. A nonzero status[0] is thrown below.
                        status = this.scanStatusBytes(this.responseBuffer.toByteArray(), this.responseLength);
                        this.updateFlags(this.responseBuffer.toByteArray(), this.responseLength);
                        bytes = new byte[(this.responseLength-status[1])];
                        System.arraycopy(this.responseBuffer.toByteArray(), status[1], bytes, 0, bytes.length);
                        this.responseBuffer = new ByteBuilder();
                        this.responseBuffer.addBytes(bytes);
                        this.responseLength = bytes.length;

                        if(status[0] != 0)
                            throw new DeviceException(status[0]);
                    }
                    sent-=this.blockSize;
                }
            } catch (DeviceException e) {
                // DeviceExceptions pass through unchanged; any other failure becomes
                // DeviceException(1009).
                throw e;
            } catch (Exception e) {
                throw new DeviceException(1009);
            }
            offset += chunk;
            remaining-=chunk;
        }
    }
}
