/*
 * Builds the number strings for a sale: receipt numbers, point-receipt numbers and transaction
 * numbers. Receipt and point-receipt numbers are a date taken from the service start date
 * preference, the shop code zero-padded to six characters, the register number and a five-digit
 * sequence; the next sequence comes from the highest stored number that starts with the same date.
 * Transaction numbers are put together from preferences and a receipt number passed in, and query
 * nothing. Each method makes its DAO on the shared connection source and drops it from ORMLite's
 * caches when done.
 */
package jp.co.nordalio.pos.manager;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Date;

import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.entity.TBillDetail;
import jp.co.nordalio.pos.entity.TPointReceipt;

import org.apache.commons.lang3.StringUtils;

public class ReceiptCreateManager {
    private PosActivity activity;
    private AndroidConnectionSource connectionSource;

    /**
     * Uses a connection source owned by the caller.
     */
    public ReceiptCreateManager(PosActivity activity, AndroidConnectionSource connectionSource) {
        this.activity = activity;
        this.connectionSource = connectionSource;
    }

    public ReceiptCreateManager(PosActivity activity) {
        this.activity = activity;
        // Opens its own connection source on a new database helper.
        this.connectionSource = new AndroidConnectionSource(new DatabaseHelper(activity));
    }

    /**
     * レシートNO生成
     *
     * @return
     */
    public String createReceiptNo() {
        // Stays "0" when an SQLException occurs, so callers get "0" instead of an exception.
        String receiptNo = "0";

        try {
            Dao<TBillDetail, Integer> billDetailDao = DaoManager.createDao(connectionSource, TBillDetail.class);

            String shopCode = PrefKey.SHOP_CODE.getString(activity);
            // Left-pads the shop code with zeros to six characters: "123" becomes "000123"; codes
            // of six or more characters are kept as they are.
            if (shopCode.length() < 6) {
                int diff = 6 - shopCode.length();
                String prefix = StringUtils.repeat("0", diff);
                shopCode = prefix + shopCode;
            }
            Date startServiceDay = new Date(DateUtil.toTimestamp(PrefKey.START_SERVICE_DATE.getString(activity), DateUtil.Format.FORMAT_YYYYMMDD).getTime());
            String toDayStr = DateUtil.format(startServiceDay, DateUtil.Format.FORMAT_YYYYMMDD);
            String no = PrefKey.REGISTER_NO.getString(activity);
            // Number used when no receipt exists yet for this date. With shop "000123" and
            // register "01" it is the 8-character date, then "00012301", then "00001", 21
            // characters in all.
            receiptNo = toDayStr + shopCode + no + "00001";
            QueryBuilder<TBillDetail, Integer> billDetailQb = billDetailDao
                    .queryBuilder().orderBy("receiptNo", false).limit(1L);
            Where<TBillDetail, Integer> billDetailWhere = billDetailQb.where();
            // Matches only by date prefix, so the stored row found may belong to any shop or
            // register.
            billDetailWhere.like("receiptNo", toDayStr + "%");
            TBillDetail maxReceiptNoBill = billDetailDao.queryForFirst(billDetailWhere.prepare());
            if (null != maxReceiptNoBill) {
                if (maxReceiptNoBill.getReceiptNo().substring(0, 8).equals(toDayStr)) {
                    // The offsets follow the actual lengths: date + shop + register. The 5
                    // sequence digits then follow that prefix.
                    int seqStart = (toDayStr + shopCode + no).length();
                    // The prefix is copied from the stored number rather than rebuilt, and the
                    // sequence is read at the offset given by the current shop and register
                    // lengths.
                    String front = maxReceiptNoBill.getReceiptNo().substring(0, seqStart);
                    String back = maxReceiptNoBill.getReceiptNo().substring(seqStart, seqStart + 5);
                    // Adds one and pads back to five digits: "00041" becomes "00042". A stored
                    // "99999" would become the six-digit "100000".
                    back = String.format("%1$05d", Integer.parseInt(back) + 1);
                    receiptNo = front + back;
                }
            }
            // Clears ORMLite's cached DAOs so the next createDao call builds a new one for
            // whatever connection source it is given.
            DaoManager.clearDaoCache();
            DaoManager.clearCache();
            DaoManager.unregisterDao(connectionSource, billDetailDao);
        } catch (SQLException e) {
            e.printStackTrace();
            receiptNo = "0";
        }
        return receiptNo;
    }

    /**
     * ポイントレシートNO生成
     *
     * @return
     */
    public String createPointReceiptNo() {
        String receiptNo = "0";
        try {
            Dao<TPointReceipt, Integer> dao = DaoManager.createDao(connectionSource, TPointReceipt.class);

            String shopCode = PrefKey.SHOP_CODE.getString(activity);
            if (shopCode.length() < 6) {
                int diff = 6 - shopCode.length();
                String prefix = StringUtils.repeat("0", diff);
                shopCode = prefix + shopCode;
            }
            Date startServiceDay = new Date(DateUtil.toTimestamp(PrefKey.START_SERVICE_DATE.getString(activity), DateUtil.Format.FORMAT_YYYYMMDD).getTime());
            String toDayStr = DateUtil.format(startServiceDay, DateUtil.Format.FORMAT_YYYYMMDD);
            String no = PrefKey.REGISTER_NO.getString(activity);
            // Same layout as receipt numbers with a leading "99". The date is therefore at 2–10, and
            // the 5 sequence digits follow the "99" + date + shop + register prefix.
            receiptNo = "99" + toDayStr + shopCode + no + "00001";
            QueryBuilder<TPointReceipt, Integer> qb = dao
                    .queryBuilder().orderBy("pointReceiptNo", false).limit(1L);
            Where<TPointReceipt, Integer> where = qb.where();
            where.like("pointReceiptNo", "99" + toDayStr + "%");
            TPointReceipt maxReceiptNoBill = dao.queryForFirst(where.prepare());
            if (null != maxReceiptNoBill) {
                // Skips the leading "99" so the date part is compared with today's date string.
                if (maxReceiptNoBill.getPointReceiptNo().substring(2, 10).equals(toDayStr)) {
                    int seqStart = ("99" + toDayStr + shopCode + no).length();
                    String front = maxReceiptNoBill.getPointReceiptNo().substring(0, seqStart);
                    String back = maxReceiptNoBill.getPointReceiptNo().substring(seqStart, seqStart + 5);
                    // Adds one to the stored sequence and pads it back to five digits, as for
                    // receipt numbers.
                    back = String.format("%1$05d", Integer.parseInt(back) + 1);
                    receiptNo = front + back;
                }
            }
            DaoManager.clearDaoCache();
            DaoManager.clearCache();
            DaoManager.unregisterDao(connectionSource, dao);
        } catch (SQLException e) {
            e.printStackTrace();
            receiptNo = "0";
        }
        return receiptNo;
    }

    /**
     * 取引NO生成
     *
     * @return
     */
    public String createTransactionNo(String receiptNo) {
        // Stays "0" only if creating the DAO throws, because after that point nothing else here
        // raises an SQLException.
        String transactionNo = "0";
        try {
            Dao<TBillDetail, Integer> billDetailDao = DaoManager.createDao(connectionSource, TBillDetail.class);

            String shopCode = PrefKey.OM_SHOP_CODE.getString(activity);
            // Pads the OM shop code to five characters, not six as in receipt numbers: "42"
            // becomes "00042".
            if (shopCode.length() < 5) {
                int diff = 5 - shopCode.length();
                String prefix = StringUtils.repeat("0", diff);
                shopCode = prefix + shopCode;
            }
            Date startServiceDay = new Date(DateUtil.toTimestamp(PrefKey.START_SERVICE_DATE.getString(activity), DateUtil.Format.FORMAT_YYYYMMDD).getTime());
            String toDayStr = DateUtil.format(startServiceDay, DateUtil.Format.FORMAT_YYYYMMDD);
            String no = PrefKey.REGISTER_NO.getString(activity);
            // Pads the register number to four characters: "1" becomes "0001".
            if (no.length() < 4) {
                int diff = 4 - no.length();
                String prefix = StringUtils.repeat("0", diff);
                no = prefix + no;
            }
            // Joins padded shop, padded register, the last six characters of the date string and
            // the last four characters of the receipt number. A receipt number ending in "00042"
            // adds "0042", giving 19 characters in all. A receipt number shorter than four
            // characters makes substring throw.
            transactionNo = shopCode + no + toDayStr.substring(toDayStr.length() -6) + receiptNo.substring(receiptNo.length() -4);

            DaoManager.clearDaoCache();
            DaoManager.clearCache();
            DaoManager.unregisterDao(connectionSource, billDetailDao);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return transactionNo;
    }
}
