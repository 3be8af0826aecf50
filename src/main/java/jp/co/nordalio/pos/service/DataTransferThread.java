/*
 * Sends the customer display message to the connected peer over a Bluetooth socket. The
 * constructor runs on the caller's thread: it opens the socket's output stream, reads the shop id
 * preference and picks the message from the MCustomerDisplay table. run only writes the finished
 * string.
 */
package jp.co.nordalio.pos.service;

import android.bluetooth.BluetoothSocket;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.entity.MCustomerDisplay;

public class DataTransferThread extends Thread {
    private OutputStream outputStream = null;
    private String message;

    public DataTransferThread(PosActivity activity, BluetoothSocket socket) {

        try {
            outputStream = socket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }


        String shopId = PrefKey.SHOP_ID.getString(activity);
        DatabaseHelper posDatabaseHelper = new DatabaseHelper(activity);
        AndroidConnectionSource connectionSorce = new AndroidConnectionSource(posDatabaseHelper);
        try {
            Dao<MCustomerDisplay, Integer> dao = DaoManager.createDao(connectionSorce, MCustomerDisplay.class);
            // Descending order on Id makes queryForFirst return the newest matching row.
            QueryBuilder<MCustomerDisplay, Integer> customerDisplayQb = dao.queryBuilder().orderBy("Id", false);

            Where<MCustomerDisplay, Integer> where = customerDisplayQb.where();
            where.isNotNull("shopId").and().eq("delFlg", 0);
            MCustomerDisplay data = dao.queryForFirst(where.prepare());
            // For a shop id of "12" with no usable rows, the result is "12,いらっしゃいませ！,", with the
            // shop id as the first comma-separated field.
            if (data != null) {
                // 店舗ごとの広告データがあったらそれを採用
                message = data.getMessage();
            } else {
                // 全店舗共通のデータがあったら採用
                where = customerDisplayQb.where();
                where.isNull("shopId").and().eq("delFlg", 0);
                data = dao.queryForFirst(where.prepare());
                if (data != null) {
                    message = data.getMessage();
                } else{
                    // ない場合だけこのデータ
                    message = "いらっしゃいませ！,";
                }
            }
            // 店舗コードをこのタイミングでカンマ＋data部分の前に挿入
            message = shopId + "," + message;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // Both closes sit in finally, so the database is released whether or not the query
            // succeeds; the thread itself never touches the database.
            connectionSorce.close();
            posDatabaseHelper.close();
        }
    }

    @Override
    public void run() {
        // getBytes uses the platform default charset, and write errors are ignored, so the sender
        // is not told of a failed send.
        try {
            // メッセージ送信
            outputStream.write(message.getBytes(), 0, message.getBytes().length);
        } catch (IOException e) {
            // 何もしない
        }

    }

}
