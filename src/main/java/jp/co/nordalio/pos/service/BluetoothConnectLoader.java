/*
 * Waits as a Bluetooth RFCOMM server for one incoming client and hands the connected socket to the
 * app. The listening server socket is opened once, in the constructor. loadInBackground blocks on
 * it and stores the result in the activity's PosData as well as returning it. onStopLoading closes
 * the server socket so that a pending accept is released.
 */
package jp.co.nordalio.pos.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.AsyncTaskLoader;

import java.io.IOException;
import java.util.UUID;

import jp.co.nordalio.pos.PosData;
import jp.co.nordalio.pos.common.activity.PosActivity;

public class BluetoothConnectLoader extends AsyncTaskLoader<BluetoothSocket> {
    private static final String SERVICE_NAME = "DealerShipCustomerDisplay";
    private static final UUID POS_UUID = UUID.fromString("41B72020-3209-46EC-BE9C-9DF4FEAEDB51");
    private BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
    private PosActivity activity;
    private BluetoothServerSocket serverSocket;
    public BluetoothConnectLoader(PosActivity activity) {
        super(activity);
        this.activity = activity;

        // Bluetoothセットアップ
        BluetoothServerSocket tmp = null;
        try {
            // On IOException the server socket stays null, so loadInBackground skips its loop and
            // returns null.
            tmp = bluetooth.listenUsingRfcommWithServiceRecord(SERVICE_NAME, POS_UUID);
        } catch (IOException e) {
            // 何もしない
        }
        serverSocket = tmp;
    }

    @Override
    public BluetoothSocket loadInBackground() {
        //ソケット初期化（クライアントと繋がった時にこのソケットで通信する.）
        BluetoothSocket socket = null;

        // 繋がるまで処理をブロックする.
        while (serverSocket != null) {
            try {
                // サーバー起動20秒後タイムアウトする.
                socket = serverSocket.accept(20000);
            } catch (IOException e) {
                // A timeout, a close from onStopLoading or a socket error raises IOException here
                // and ends the wait with socket still null.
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

        PosData posData = activity.getAppData();
        // PosData is overwritten on every load, including with null when no client connected.
        posData.setSocket(socket);

        return socket;
    }

    @Override
    public void onStopLoading() {
        //ソケットを閉じる.
        try {
            if (serverSocket != null) {
                // Closing makes a blocked accept throw, which ends the loop; because the server
                // socket is only opened in the constructor, a later load ends at once with null.
                serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        cancelLoad();
    }

}
