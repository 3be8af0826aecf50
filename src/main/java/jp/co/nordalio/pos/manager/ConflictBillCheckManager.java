/*
 * Detects bills marked as conflicting with the server and shows the related alerts.
 * existsConflictBill opens its own connection on a new DatabaseHelper and closes it in finally,
 * while the two show methods only build or delegate dialogs using the held activity.
 */
package jp.co.nordalio.pos.manager;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.SendType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.entity.TBill;

public class ConflictBillCheckManager {
	
	private PosActivity activity;
	
	public ConflictBillCheckManager(PosActivity activity) { 
		this.activity = activity;
	}
	
	
	/**
	 * 競合しているレシートが存在するかどうかチェックし、答えを返す
	 * @return true 存在する
	 */
	public boolean existsConflictBill() {
		
		// A fresh connection source is created on each call and closed in finally, so nothing
		// stays open between checks.
		AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(activity));
        boolean isConflictReceipt = false;

        try {

            Dao<TBill, Integer> billDao = DaoManager.createDao(connectionSource, TBill.class);

            QueryBuilder<TBill, Integer> billQb = billDao.queryBuilder();
            Where<TBill, Integer> billWhere = billQb.where();
            billWhere.eq("sendServer", SendType.CONFLICT.getValue());

            // Only whether any bill has sendServer equal to CONFLICT matters, so the first match
            // is enough.
            TBill conflictEntity = billDao.queryForFirst(billWhere.prepare());

            if (conflictEntity != null) {
            	isConflictReceipt = true;
            } else {
            	isConflictReceipt = false;
            }

            billDao.closeLastIterator();

            billDao.clearObjectCache();

        } catch (SQLException e) {
            // A query failure is printed and the method returns false, the same result as when no
            // conflict exists.
            e.printStackTrace();
        } finally {
            connectionSource.close();
        }
		return isConflictReceipt;
	}

	/**
	 * 競合しているレシートチェックダイアログを表示
	 */
	public void showConflictBillAlert() {
		// Delegates to DialogManager, passing the held activity.
		DialogManager.newConflictBillAlert(activity);
	}

	/**
	 * 競合しているレシート詳細チェックダイアログを表示
	 */
	public void showConflictBillDetailAlert() {
        AlertDialog dialog = newConflictBillDetailAlert();

        dialog.show();
	}
	
	/**
	 * Dialogビルド
	 */
	private AlertDialog newConflictBillDetailAlert() {

	    // Builds a message-only dialog whose OK button just dismisses it; no callback reaches the
	    // caller.
	    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
	    builder.setTitle(R.string.alert_conflict_detail_warning_title);
	    builder.setMessage(R.string.alert_conflict_detail_warning_message);
	    builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	        }
	    });
	    
	    return builder.create();
	}

}
