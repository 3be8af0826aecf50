/*
 * Watches an open Bluetooth socket for one-character commands from the connected peer, about once
 * a second. A payload of exactly "0" or "1" is saved as the ad delivery condition in the
 * activity's app data, and "1" also starts a DataTransferThread to send the display message. A
 * read failure sends an arg1 0 message through ConnectionConfirmHandler, resets the condition to 0
 * and ends the thread.
 */
package jp.co.nordalio.pos.service;

import android.bluetooth.BluetoothSocket;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;

import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;

public class ConnectionConfirmThread extends Thread {

    private ConnectionConfirmHandler handler;
    private InputStream inputStream;
    private CustomerDisplayActivity activity;
    BluetoothSocket socket;

    public ConnectionConfirmThread(ConnectionConfirmHandler h, BluetoothSocket s, CustomerDisplayActivity a) {
        handler = h;
        activity = a;
        socket = s;
        try {
            inputStream = socket.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        byte[] buf = new byte[1024];
        int tempBuf = 0;
        String adDeliveryCondition;
        while (true) {
            try {
                // read blocks until data arrives; if several bytes arrive together, such as "11",
                // they fail the exact match and are dropped.
                tempBuf = inputStream.read(buf);
                if (tempBuf != 0) {
                    adDeliveryCondition = new String(buf, 0, tempBuf);
                    if (adDeliveryCondition.equals("0") || adDeliveryCondition.equals("1")) {
                        activity.getAppData().setAdDeliveryCondition(Integer.valueOf(adDeliveryCondition));
                        if (adDeliveryCondition.equals("1")) {
                            new DataTransferThread(activity, socket).start();
                        }
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
                // disconnect goes through the handler so that disconnectDisplay runs on the
                // handler's thread rather than on this one.
                disconnect();
                activity.getAppData().setAdDeliveryCondition(0);
                return;
            }

            try {
                sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void disconnect() {
        Message msg = Message.obtain();
        msg.arg1 = 0;
        handler.sendMessage(msg);
    }
}
