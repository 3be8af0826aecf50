/*
 * Sends the current command's bytes to a printer over a Bluetooth RFCOMM socket and reads its
 * status replies. The constructor connects and stores the socket's streams in the inherited
 * outStream and inStream. flush() drains stale input through readData(), then writes the command
 * from CommandManager in blocks. After each full block it reads a reply, scans it with
 * scanStatusBytes() and updateFlags(), and throws on a nonzero status. disconnect() clears the
 * connected flag that the send loop checks.
 */
package com.norvazo.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.norvazo.barcode.ByteBuilder;
import com.norvazo.device.Command;
import com.norvazo.sdk.device.CommandManager;
import com.norvazo.device.DeviceException;
import com.norvazo.device.UsbPrinter;

import java.io.IOException;
import java.io.PrintStream;
import java.util.UUID;

public final class BluetoothConnection extends UsbPrinter
{
    /**
     * Set only after the constructor succeeds and cleared by disconnect(); flush() stops sending
     * blocks once it is false.
     */
    private boolean          connected            = false;
    private int              blockSize            = 3072;
    private BluetoothSocket  socket               = null;
    private static final UUID SERIAL_UUID = UUID.fromString("");

    public BluetoothConnection(String address, String macAddress, boolean insecure) throws DeviceException {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = adapter.getRemoteDevice(macAddress);

            // Discovery is cancelled before connect(), because an ongoing inquiry slows RFCOMM
            // connection setup.
            if(adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }

            if(insecure == true){
                this.socket = device.createInsecureRfcommSocketToServiceRecord(SERIAL_UUID);
            }else {
                this.socket = device.createRfcommSocketToServiceRecord(SERIAL_UUID);
            }

            if(this.socket == null) {
                throw new DeviceException("Can not open the device.");
            } else {
                this.socket.connect();
                // Auto-flush is off, so writeBytes() must call flush() after every write.
                this.outStream = new PrintStream(this.socket.getOutputStream(), false);
                this.inStream = this.socket.getInputStream();
            }
        } catch (Exception e) {
            // Every failure lands here, including the DeviceException thrown above. The half-open
            // socket is closed and the code pauses one second, then rethrows the error with the
            // exception's text.
            if(this.socket != null) {
                try {
                    this.socket.close();
                    Thread.sleep(1000);
                } catch (Exception ignored) {
                    ;
                }
            }
            throw new DeviceException(e.toString());
        }

        this.connected = true;
        this.address = address;
        this.connectionType = 7;
    }

    private void writeBytes(byte[] data) throws IOException, InterruptedException {
        this.outStream.write(data, 0, data.length);
        this.outStream.flush();

        Thread.sleep(2L);

        // The available count is queried but not used.
        this.inStream.available();
   }

    @Override
    protected final int readData(byte[] buffer, int length) throws DeviceException {
        try {
            int available = this.inStream.available();
            if (this.inStream.available() > 0) {
                if(length >= available) {
                    length = available;
                }

                for(int i = 0; i < length; ++i) {
                    buffer[i] = (byte) this.inStream.read();
                }

                return length;
            } else {
                return available;
            }
        } catch (IOException e) {
            throw new DeviceException(1009);
        }
    }

    @Override
    protected final void disconnect() {
        this.connected = false;
        byte[] empty = new byte[]{};

        try {
            this.writeBytes(empty);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            this.inStream.close();
            this.outStream.close();
            this.socket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void flush() throws DeviceException {
        int[] status = new int[2];
        int size = this.blockSize;
        this.responseBuffer = new ByteBuilder();
        this.responseLength = 0;
        byte[] buffer = new byte[256];
        // Drain pending input; each read is limited to the previous count.
        int count = buffer.length;
        // Example: with 100 stale bytes, the first call reads 100, the next is limited to 100 and
        // returns 0, and the loop ends.
        while (count > 0) {
            count = this.readData(buffer, count);
        }
        CommandManager commandManager = CommandManager.getInstance();
        // Without a command manager nothing is sent, though the response buffer has already been
        // reset.
        if (commandManager == null) {
            return;
        }
        byte[] data = ((Command) commandManager.command).getBytes();
        int remaining = data.length;
        int offset = 0;
        int sent = 0;
        int chunk;
        // Example: a 7000-byte command goes out as 3072, 3072 and 856 bytes. Each of the first two
        // completes a block, so a reply is read and sent drops back to 0. The last 856 bytes are
        // sent with no reply read.
        while (remaining > 0 && this.connected) {
            try {
                Thread.sleep(30);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (remaining >= size) {
                chunk = size;
            } else {
                chunk = remaining;
            }
            try {
                byte[] block = new byte[chunk];
                System.arraycopy(data, offset, block, 0, chunk);
                this.writeBytes(block);
                sent += chunk;
                if (size <= sent) {
                    byte[] response = new byte[256];
                    int read = this.readData(response, response.length);
                    for (int i = 0; i < read; ++i) {
                        this.responseBuffer.addByte(response[i]);
                    }
                    this.responseLength += read;
                    if (this.responseLength > 0) {
                        status[0] = 0;
                        status[1] = 0;
                        // status[1] is the count of leading reply bytes consumed; only the bytes
                        // after it stay in responseBuffer for the next scan. A nonzero status[0]
                        // is thrown below as the error code.
                        status = this.scanStatusBytes(this.responseBuffer.toByteArray(), this.responseLength);
                        this.updateFlags(this.responseBuffer.toByteArray(), this.responseLength);
                        byte[] rest = new byte[this.responseLength - status[1]];
                        System.arraycopy(this.responseBuffer.toByteArray(), status[1], rest, 0, rest.length);
                        this.responseBuffer = new ByteBuilder();
                        this.responseBuffer.addBytes(rest);
                        this.responseLength = rest.length;
                        if (status[0] != 0) {
                            throw new DeviceException(status[0]);
                        }
                    }
                    sent -= this.blockSize;
                }
            } catch (DeviceException e) {
                throw e;
            } catch (Exception e) {
                throw new DeviceException(1009);
            }
            offset += chunk;
            remaining -= chunk;
        }
    }
}
