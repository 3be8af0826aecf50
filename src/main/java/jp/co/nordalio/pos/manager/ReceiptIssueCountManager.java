/*
 * Increments the print counters stored on a bill row, found by its receipt number. Each method
 * opens a database helper of its own, reads the current value from the first matching row, writes
 * value plus one to every row with that receipt number, and closes the helper in finally. The new
 * value is returned, or 0 if an SQLException occurs.
 */
package jp.co.nordalio.pos.manager;

import android.content.Context;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.entity.TBill;

public class ReceiptIssueCountManager {

    private Context context;

    public ReceiptIssueCountManager(Context context) {
        this.context = context;
    }

    /**
     * Raises the detail receipt count by one: a stored 2 is written back as 3 and 3 is returned.
     */
    public int addDetailReceiptCount(String receiptNo) {
        int detailReceiptCount = 0;
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        try {
            AndroidConnectionSource connectionSource = new AndroidConnectionSource(databaseHelper);
            Dao<TBill, Integer> billDao = DaoManager.createDao(connectionSource, TBill.class);
            QueryBuilder<TBill, Integer> queryBuilder = billDao.queryBuilder();
            Where<TBill, Integer> billWhere = queryBuilder.where();
            billWhere.eq("receiptNo", receiptNo);

            // The first row matching the receipt number supplies the current count. If no row
            // matches, the dereference below throws a NullPointerException, which the catch does
            // not handle.
            TBill tBill = billDao.queryForFirst(billWhere.prepare());

            UpdateBuilder<TBill, Integer> updateBuilder = billDao.updateBuilder();
            detailReceiptCount = tBill.getDetailReceiptCount() + 1;
            updateBuilder.updateColumnValue("detailReceiptCount", detailReceiptCount);
            Where<TBill, Integer> updateWhere = updateBuilder.where();
            // IN with a single value matches the same rows as equality, so all bill rows sharing
            // this receipt number get the new count.
            updateWhere.in("receiptNo", receiptNo);
            updateBuilder.setWhere(updateWhere);
            billDao.update(updateBuilder.prepare());

            // Drops the DAO and ORMLite's caches before the helper is closed in finally.
            DaoManager.unregisterDao(connectionSource, billDao);
            DaoManager.clearDaoCache();
            DaoManager.clearCache();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            databaseHelper.close();
        }
        return detailReceiptCount;
    }

    /**
     * Same read, add one and write steps as addDetailReceiptCount, applied to the receiptCount
     * column.
     */
    public int addReceiptCount(String receiptNo) {
        int receiptCount = 0;
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        try {
            AndroidConnectionSource connectionSource = new AndroidConnectionSource(databaseHelper);
            Dao<TBill, Integer> billDao =  DaoManager.createDao(connectionSource, TBill.class);
            QueryBuilder<TBill, Integer> queryBuilder = billDao.queryBuilder();
            Where<TBill, Integer> billWhere = queryBuilder.where();
            billWhere.eq("receiptNo", receiptNo);
            TBill tBill = billDao.queryForFirst(billWhere.prepare());
            UpdateBuilder<TBill, Integer> updateBuilder = billDao.updateBuilder();
            receiptCount = tBill.getReceiptCount() + 1;
            updateBuilder.updateColumnValue("receiptCount", receiptCount);
            Where<TBill, Integer> updateWhere = updateBuilder.where();
            updateWhere.in("receiptNo", receiptNo);
            updateBuilder.setWhere(updateWhere);
            billDao.update(updateBuilder.prepare());

            DaoManager.unregisterDao(connectionSource, billDao);
            DaoManager.clearDaoCache();
            DaoManager.clearCache();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            databaseHelper.close();
        }
        return receiptCount;
    }
}
