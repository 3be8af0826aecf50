/*
 * Runs the same single-client Bluetooth RFCOMM accept as a plain thread and reports the outcome to
 * the Handler given at construction. The constructor opens the listening socket, and run waits up
 * to 20 seconds per accept. cancel closes the server socket from another thread to end the wait.
 */
package jp.co.nordalio.pos.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.UUID;

public class BluetoothConnectThread extends Thread {
    private static final String SERVICE_NAME = "DealerShipCustomerDisplay";
    private static final UUID POS_UUID = UUID.fromString("41B72020-3209-46EC-BE9C-9DF4FEAEDB51");
    private BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
    private BluetoothServerSocket serverSocket;
    private Handler handler;


    public BluetoothConnectThread(Handler h) {
        handler = h;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
            // If listening fails, serverSocket stays null and run reports failure without waiting.
            serverSocket = bluetooth.listenUsingRfcommWithServiceRecord(SERVICE_NAME, POS_UUID);
        } catch (IOException e) {
            // 何もしない
        }
    }

    @Override
    public void run() {
        // Bluetooth OFFの場合は処理をしない.
        if (!bluetooth.isEnabled()) {
            // Returning here sends no message at all, so the handler hears nothing when Bluetooth
            // is off.
            return;
        }
        //ソケット初期化（クライアントと繋がった時にこのソケットで通信する.）
        BluetoothSocket socket = null;
        // 繋がるまで処理をブロックする.
        while (serverSocket != null) {
            try {
                // サーバー起動20秒後タイムアウトする.
                socket = serverSocket.accept(20000);
            } catch (IOException e) {
                break;
            }
            if (socket != null) {
                // Bluetooth接続は待ち受け状態そのもの
                // サーバーソケットを終了する.
                try {
                    serverSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        // The receiver tells the cases apart by arg1: 1 carries the connected socket in obj, and 0
        // means a timeout, a cancel or an error.
        Message message = Message.obtain();

        if (socket != null) {
            message.arg1 = 1; // 接続成功
            message.obj = socket;
            handler.sendMessage(message);
        } else {
            message.arg1 = 0; // 接続エラー
            handler.sendMessage(message);
        }
    }

    public void cancel() {
        //ソケットを閉じる.
        if (serverSocket != null) try {
            // Closing makes a blocked accept in run throw, so run then sends the arg1 0 message.
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
