/*
 * Opens a Bluetooth RFCOMM connection to the customer display, found as the paired device whose
 * address matches the stored access-point preference. isConnect() chooses the device, creates a
 * socket for a fixed service UUID, takes its output stream and connects, keeping socket and stream
 * in fields that callers read through the getters. If connecting fails, the socket is closed and
 * both fields are reset to null, so callers can test them before writing.
 */
package jp.co.nordalio.pos.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;

/**
 * お客様用ディスプレイへの接続を担当するクラス
 *
 */
public class BluetoothAutoConnector {

	private static final UUID POS_UUID = UUID.fromString("41B72020-3209-46EC-BE9C-9DF4FEAEDB51");

	private BluetoothAdapter bluetooth;
	private PosActivity activity;

	private OutputStream outputStream;

	private BluetoothSocket socket;

	public BluetoothAutoConnector(PosActivity activity) {
		bluetooth = BluetoothAdapter.getDefaultAdapter();
		this.activity = activity;
	}

	/**
	 * Does the connecting itself rather than only checking; returns true only after connect()
	 * succeeds, and false when no matching device is paired or an IOException occurs.
	 */
	public boolean isConnect() {
		BluetoothDevice targetDevice = getTargetDevice();

		//デバイスが無い場合は接続しない
		if (targetDevice != null) {
			try {
				socket = targetDevice.createRfcommSocketToServiceRecord(POS_UUID);
				outputStream = socket.getOutputStream();
				socket.connect();
				return true;

			} catch (IOException e) {
				e.printStackTrace();
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException closeException) {
						closeException.printStackTrace();
					}
				}
				socket = null;
				outputStream = null;
			}
		} else {
			Log.d("カスタマーディスプレイ", "接続可能なデバイスが存在しません");
		}

		return false;
	}

	/**
	 * 自身のデバイスのbondedデバイスの中からお客様用ディスプレイを取得します
	 * @return お客様用ディスプレイ
	 */
	private BluetoothDevice getTargetDevice() {
		//ペアリングされたデバイスのうち、最初にアクセスポイントが一致したものを選択する
		Set<BluetoothDevice> devices = bluetooth.getBondedDevices();
		// Stays null when no bonded device's address equals the stored preference; otherwise the
		// first match wins.
		BluetoothDevice target = null;
		for(BluetoothDevice device: devices){
			//アクセスポイントが一致するのが対象のデバイス
			if(device.getAddress().equals(PrefKey.CUSTOMER_DISPLAY_ACCESS_POINT.getString(activity))){
				target = device;
				break;
			}
		}

		return target;

	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public BluetoothSocket getSocket() {
		return socket;
	}
}
