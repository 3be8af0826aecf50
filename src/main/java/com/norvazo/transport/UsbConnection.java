/*
 * Sends the current command's bytes to a USB printer through bulk transfers and reads its status
 * replies. The constructor finds the bulk IN and OUT endpoints, waits for user permission through
 * requestPermission() and UsbPermissionReceiver, and opens the device into the inherited
 * usbConnection. flush() drains stale input with a 1 ms read timeout, then writes the command from
 * CommandManager in blocks through writeBytes(). After each full block it reads one reply packet
 * and scans it with scanStatusBytes() and updateFlags(). readTimeout is shared state that flush()
 * lowers and must restore on each exit.
 */
package com.norvazo.transport;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.norvazo.barcode.ByteBuilder;
import com.norvazo.device.Command;
import com.norvazo.sdk.device.CommandManager;
import com.norvazo.device.DeviceException;
import com.norvazo.device.UsbPrinter;

public final class UsbConnection extends UsbPrinter
{
    private boolean          connected             =false;
    private int              blockSize             =3072;
    /**
     * Milliseconds each bulk OUT transfer in writeBytes() may take.
     */
    private int              writeTimeout          =8000;
    /**
     * Milliseconds each bulk IN transfer in readData() waits; flush() lowers it to 1 and restores
     * it afterwards.
     */
    private int              readTimeout           =200;
    /**
     * Milliseconds requestPermission() keeps polling before it returns without permission.
     */
    private long             permissionTimeout     =30000;
    private UsbEndpoint      outEndpoint           =null;
    private UsbEndpoint      inEndpoint            =null;
    private UsbDevice        device                =null;
    private UsbInterface     usbInterface          =null;
    /**
     * Package-private so UsbPermissionReceiver can unregister itself through this context.
     */
    Context                  context;
    private UsbManager       usbManager;
    /**
     * Registered only while permission is being requested, and removed by the receiver itself when
     * the permission broadcast arrives.
     */
    final BroadcastReceiver permissionReceiver=new UsbPermissionReceiver(this);

    public UsbConnection(String address, Context context, UsbDevice usbDevice) throws DeviceException
    {
        try
        {
            this.outEndpoint = null;
            this.inEndpoint = null;
            this.context = context;
            this.device = usbDevice;
            this.usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
            if (this.usbManager == null)
            {
                throw new DeviceException("Can not open the device");
            }
            // Only devices exposing exactly one interface are accepted, and all endpoints are
            // taken from interface 0.
            if (this.device.getInterfaceCount() != 1)
            {
                throw new DeviceException("Can not open the device");
            }
            this.usbInterface = this.device.getInterface(0);
            if(this.usbInterface.getEndpointCount() <= 0)
                throw new DeviceException("Can not open the device");
            // When several bulk endpoints share a direction, the last one found is kept.
            for (int i = 0; i < this.usbInterface.getEndpointCount();i++)
            {
                UsbEndpoint endpoint = this.usbInterface.getEndpoint(i);
                if (endpoint.getType() == 2)
                {//USB_ENDPOINT_XFER_BULK
                    if (endpoint.getDirection() == 128)
                    {//USB_DIR_IN
                        this.inEndpoint = endpoint;
                    }else{
                        this.outEndpoint = endpoint;
                    }
                }
            }
            if(this.inEndpoint == null || this.outEndpoint == null)
                throw new DeviceException("Can not open the device");
            // Blocks for up to permissionTimeout while the user answers the permission dialog,
            // because openDevice() below needs that permission.
            requestPermission(this.device);
            this.usbConnection = this.usbManager.openDevice(this.device);
            if (this.usbConnection == null)
            {
                throw new DeviceException("Can not open the device");
            }
            // Claimed without force here. writeBytes() and readData() claim again with force set
            // before each transfer, which detaches any kernel driver bound to the interface.
            this.usbConnection.claimInterface(this.usbInterface, false);
        }
        catch ( Exception e)
        {
            // Every failure becomes the same message, including the DeviceExceptions thrown above.
            throw new DeviceException("Can not open the device");
        }
        this.connected = true;
        this.address = address;
        this.connectionType = 2;
    }

    /**
     * Returns the interface holding this exact endpoint object, compared by reference, or null if
     * none holds it.
     */
    private UsbInterface findInterface(UsbEndpoint endpoint)
    {
        int i = 0;
        UsbInterface usbInterface = null;
        while (i < this.device.getInterfaceCount())
        {
            usbInterface = this.device.getInterface(i);
            int j = 0;
            while (j < usbInterface.getEndpointCount())
            {
                if (usbInterface.getEndpoint(j) == endpoint)
                {
                    return usbInterface;
                }
                j++;
            }
            i++;
        }
        return null;
    }

    /**
     * Returns true at once when permission is already held. Otherwise it registers the receiver
     * and asks the system to show the permission dialog. It then polls hasPermission() every 100
     * ms on the calling thread until permission is granted or 30 s pass, and returns the final
     * answer.
     */
    private boolean requestPermission(UsbDevice device)
    {
        if (!this.usbManager.hasPermission(device))
        {
            PendingIntent permissionIntent = PendingIntent.getBroadcast(this.context, 0, new Intent("com.norvazo.port.android.USB_PERMISSION"), PendingIntent.FLAG_IMMUTABLE);
            IntentFilter filter = new IntentFilter("com.norvazo.port.android.USB_PERMISSION");
            // On Android 13 and later, a receiver for an app-defined broadcast must be registered
            // with an explicit export flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.context.registerReceiver(this.permissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.context.registerReceiver(this.permissionReceiver, filter);
            }
            this.usbManager.requestPermission(device, permissionIntent);
            long currentTime = System.currentTimeMillis();
            for (;;)
            {
                if (this.usbManager.hasPermission(device))
                {
                    break;
                }
                try
                {
                    Thread.sleep(100L);
                }
                catch (Exception e)
                {
                }
                if (System.currentTimeMillis() - currentTime >= this.permissionTimeout)
                {
                    break;
                }
            }
            return this.usbManager.hasPermission(device);
        }
        return true;
    }

    private void writeBytes(byte[] buffer) throws DeviceException, InterruptedException
    {
        UsbInterface usbInterface = findInterface(this.outEndpoint);
        if(this.usbConnection.claimInterface(usbInterface, true))
        {
        int count = 0;
        int size = 0;
        int offset = 0;
            size = buffer.length;
        while(size > 0){
                byte[] data = new byte[size];
                System.arraycopy(buffer, offset, data, 0, size);
                    count = this.usbConnection.bulkTransfer(this.outEndpoint, data, data.length, this.writeTimeout);
                if(count < 0)
                    throw new DeviceException("Write Fail");
                if(count > 0){
                    offset += count;
                    size -= count;
                }
                Thread.sleep(2);
            }
        }else{
            throw new DeviceException("Can not connect the device");
        }
    }

    @Override
    protected final int readData(byte[] buffer, int length) throws DeviceException
    {
        try
        {
            if(this.usbConnection.claimInterface(findInterface(this.inEndpoint), true))
            {
                byte[] data = new byte[this.inEndpoint.getMaxPacketSize()];
                int count = this.usbConnection.bulkTransfer(this.inEndpoint, data, data.length, this.readTimeout);
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        buffer[i] = data[i];
                    }
                    return count;
                }
                return 0;
            }else{
                throw new DeviceException(1009);
            }
        }catch(Exception e) {
            throw new DeviceException(1009);
        }
    }

    @Override
    protected final void disconnect()
    {
        this.connected = false;
        try
        {
            this.writeBytes(new byte[0]);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            this.usbConnection.releaseInterface(this.usbInterface);
            this.usbConnection.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected final void flush() throws DeviceException
    {
        int[] status = new int[2];
        int size = this.blockSize;

        // modelType 3 and above use 8192-byte blocks instead of blockSize.
        if(this.modelType >= 3)
        {
            size = 8192;
        }

        this.responseBuffer = new ByteBuilder();
        this.responseLength        = 0;
        byte[] data       = new byte[256];
        int count = data.length;

        // Drain pending input with a minimal read timeout; each read is limited to the previous count.
        int savedReadTimeout = this.readTimeout;
        // Every exit below restores savedReadTimeout, so any return or throw added to this method
        // must do the same.
        this.readTimeout=1;
        try {
            while(count > 0) {
                // With a 1 ms timeout each empty poll returns 0 almost at once, so the loop ends
                // as soon as no stale packet remains.
                count = this.readData(data, count);
            }
        } catch (DeviceException e) {
            this.readTimeout=savedReadTimeout;
            throw e;
        }

        CommandManager commandManager = CommandManager.getInstance();

        // Returns without sending when there is no command manager, after putting the timeout
        // back.
        if (commandManager == null) {
            this.readTimeout=savedReadTimeout;
            return;
        }

        byte[] command       = ((Command) commandManager.command).getBytes();
        int remaining            = command.length;

        int chunk      = 0;
        int offset          = 0;
        int sent             = 0;

        // Example with the default 3072 size: a 7000-byte command goes out as 3072, 3072 and 856
        // bytes. Only the first two blocks trigger a reply read.
        while ((remaining > 0) && ( this.connected != false))
        {
            try {
                Thread.sleep(30L);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if(remaining >= size)
                chunk = size;
            else
                chunk = remaining;

            try {
                byte[] block = new byte[chunk];
                System.arraycopy(command, offset, block, 0, chunk);
                this.writeBytes(block);
                sent+=chunk;
                if(size <= sent) {
                    block    = new byte[256];
                    // readTimeout is still 1 ms during the send loop, so this read returns 0
                    // unless a reply packet is already waiting.
                    int read = this.readData(block, block.length);
                    for(int c = 0; c < read; c++) {
                        this.responseBuffer.addByte(block[c]);
                    }
                    this.responseLength += read;
                    if(this.responseLength > 0) {
                        status[0]   = 0;
                        status[1]   = 0;
                        // status[1] counts the leading reply bytes consumed, and only the bytes
                        // after it are kept for the next scan. A nonzero status[0] becomes the
                        // thrown error code.
                        status  = this.scanStatusBytes(this.responseBuffer.toByteArray(), this.responseLength);

                        this.updateFlags(this.responseBuffer.toByteArray(), this.responseLength);
                        block    = new byte[(this.responseLength - status[1])];
                        System.arraycopy(this.responseBuffer.toByteArray(), status[1], block, 0, block.length);

                        this.responseBuffer = new ByteBuilder();
                        this.responseBuffer.addBytes(block);
                        this.responseLength        = block.length;

                        if(status[0] != 0)
                        {
                            this.readTimeout=savedReadTimeout;
                            throw new DeviceException(status[0]);
                        }
                    }

                    sent-=this.blockSize;
                }
            } catch (DeviceException e) {
                this.readTimeout=savedReadTimeout;
                    throw e;
            } catch (Exception e) {
                this.readTimeout=savedReadTimeout;
                throw new DeviceException(1009);
            }

            offset+=chunk;
            remaining-=chunk;
        }
        // Restores the timeout after the last block, or after disconnect() has stopped the loop.
        this.readTimeout=savedReadTimeout;
    }
}
