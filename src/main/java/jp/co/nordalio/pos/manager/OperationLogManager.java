/*
 * Records operator actions as TOperationLog rows and can then trigger their upload through
 * SendDataManager. Register number, shop ID and shop code are read from preferences at
 * construction. The register employee comes from the app data. Register ID and shop name are
 * looked up through the same connection source that the insert uses. A caller may supply that
 * source and keep ownership of it. Otherwise each registerLog call opens its own source and closes
 * it before any send. Each DAO that is used is unregistered and the DaoManager caches are cleared
 * after use.
 */
package jp.co.nordalio.pos.manager;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import jp.co.nordalio.pos.PosData;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.OperationType;
import jp.co.nordalio.pos.common.constant.SendType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.entity.MRegister;
import jp.co.nordalio.pos.entity.MShop;
import jp.co.nordalio.pos.entity.TOperationLog;
import jp.co.nordalio.pos.service.OperationLogService;

public class OperationLogManager {

    /** ポスアクティビティオブジェクト */
    private PosActivity activity;

    /** レジ番号 */
    private String registerNo;

    /** 店舗ID */
    private Long shopId;

    /** 店舗コード */
    private String shopCode;

    /** posDataのオブジェクト */
    private PosData posData;

    /** 接続情報 */
    private AndroidConnectionSource connectionSource;

    /**
     * コンストラクタ.
    * <pre>
    * コンストラクタ.
    * </pre>
    * @param activity PosActivityオブジェクト
    */
    public OperationLogManager(PosActivity activity) {
        // Preferences are read once here, so a later change to the register number, shop ID or
        // shop code is not seen by an existing instance.
        this.activity = activity;
        this.registerNo = PrefKey.REGISTER_NO.getString(activity);
        this.shopId = PrefKey.SHOP_ID.getLong(activity);
        this.shopCode = PrefKey.SHOP_CODE.getString(activity);
        this.posData = activity.getAppData();
    }

    /**
     * コンストラクタ 接続情報付き.
    * <pre>
    * コンストラクタ.
     * 接続情報付き
    * </pre>
    * @param activity PosActivityオブジェクト
    * @param connectionSource 接続情報
    */
    public OperationLogManager(PosActivity activity, AndroidConnectionSource connectionSource) {
        this.activity = activity;
        this.registerNo = PrefKey.REGISTER_NO.getString(activity);
        this.shopId = PrefKey.SHOP_ID.getLong(activity);
        this.shopCode = PrefKey.SHOP_CODE.getString(activity);
        this.posData = activity.getAppData();
        // A supplied source is used by every registerLog call and is never closed by this class,
        // so the caller must keep it open while logging and close it afterwards.
        this.connectionSource = connectionSource;
    }

    /**
     * 操作ログ登録(送信あり）
    * <pre>
     * 操作ログ登録(送信あり)
    * </pre>
     *
    * @param actionType 操作種別
    * @param message  内容
     *
    * @throws SQLException SQL例外が発生したとき
    */
    public void registerLog(int actionType, String message) throws SQLException {
        // Delegates with sendFlg true, so the row is uploaded right after it is inserted.
        registerLog(actionType, message, true);
    }

    /**
     * 操作ログ登録(送信ありなし）
    * <pre>
     * 操作ログ登録(送信ありなし)
    * </pre>
     *
    * @param actionType 操作種別
    * @param message  内容
    * @param sendFlg true:登録後に送信する
     *
    * @throws SQLException SQL例外が発生したとき
    */
    public void registerLog(int actionType, String message, boolean sendFlg) throws SQLException {

        // A source is opened lazily only when none was given. It is closed at the end of this
        // call.
        AndroidConnectionSource connectionSource = this.connectionSource;
        // A non-null helper marks a source that this call opened and so must close in the finally
        // block.
        DatabaseHelper helper = null;
        if(connectionSource == null) {
            helper = new DatabaseHelper(activity);
            connectionSource = new AndroidConnectionSource(helper);
        }

        try {
            // 操作ログインスタンス
            Dao<TOperationLog, Integer> logDao
            = DaoManager.createDao(connectionSource, TOperationLog.class);

            // 操作ログ
            TOperationLog log = new TOperationLog();
            log.setActionType(actionType);
            // 操作日時
            log.setOperationDatetime(DateUtil.getNowTimestamp());
            log.setMessage(message);
            // Both lookups run before the insert, so a failed lookup leaves no half-filled row
            // behind.
            log.setRegisterId(getRegisterId(connectionSource));
            log.setRegisterNo(registerNo);

            // 再発行の操作で、POS．売上集計日がnullでなく、POS．レジ担当者オブジェクト=nullの時、空文字を設定
            if(checkActionType(actionType) && posData.getSelectedDate() != null
                    && posData.getRegisterEmployee() == null) {
                log.setEmployeeCode("");
                log.setEmployeeName("");
                log.setRegisterUser("");
            }
            else {
                // レジ担当者情報設定
                log.setEmployeeCode(posData.getRegisterEmployee().getEmployeeCode());
                log.setEmployeeName(posData.getRegisterEmployee().getEmployeeName());
                log.setRegisterUser(String.valueOf(
                        posData.getRegisterEmployee().getEmployeeId()));
            }

            log.setShopId(shopId);
            log.setShopCode(shopCode);
            log.setShopName(getShopName(connectionSource));
            // Every row starts out marked unsent, whether or not sendFlg asks for an immediate
            // upload.
            log.setSendServer(SendType.UNSENT.getValue());
            log.setRegisterDatetime(DateUtil.getNowTimestamp());

            logDao.create(log);

            // Dropping the DAO and the caches means no cached DAO stays tied to a connection
            // source that may be closed at the end of this call.
            DaoManager.unregisterDao(connectionSource, logDao);
            DaoManager.clearDaoCache();
            DaoManager.clearCache();

        } catch (SQLException e) {
            e.printStackTrace();
            // The failure is rethrown as a new SQLException that wraps the original, and the
            // finally block still closes a source this call opened.
            throw new SQLException(e);
        } finally {
            // A supplied source is left open for its owner; PointReceiptPrintManager, for example,
            // passes its own source in.
            if(helper != null) {
                connectionSource.close();
                helper.close();
            }
        }

        // The send runs only after a successful insert and after any source this call opened has
        // been closed, because an SQLException leaves the method before this point.
        if(sendFlg) {
            // 操作ログデータ送信
            SendDataManager sendDataManager = new SendDataManager(activity);
            sendDataManager.send(OperationLogService.class);
        }
    }

    /**
     * 操作種別判定.
    * <pre>
     * 操作種別判定
    * </pre>
     *
    * @param type 操作種別
     *
    * @return true:再発行の処理、false:上記以外の処理
    */
    private boolean checkActionType(int type) {

        // Returns true only for the three reissue types: detail receipt, receipt and point
        // receipt.
        if(type == OperationType.REISSUE_DETAIL_RECEIPT.getValue()
                ||type == OperationType.REISSUE_RECEIPT.getValue()
                || type == OperationType.REISSUE_POINT_RECEIPT.getValue()) {
            return true;
        }
        return false;
    }

    /**
     * 店舗名取得.
    * <pre>
     * 店舗名取得
    * </pre>
     *
    * @param conn　接続情報
    * @return 店舗名
    * @throws SQLException SQL例外が発生したとき
    */
    private String getShopName(AndroidConnectionSource conn) throws SQLException {

        MShop shop = null;
        try {
            Dao<MShop, Integer> daoShop = DaoManager.createDao(conn, MShop.class);

            // 店舗IDが一致したデータを取得
            List<MShop> list = daoShop.queryForEq("shopId", shopId);
            // At least one shop row with this shopId must exist; an empty list makes get(0) throw
            // IndexOutOfBoundsException, which the SQLException handler does not catch.
            shop = list.get(0);

            DaoManager.unregisterDao(conn, daoShop);
            DaoManager.clearDaoCache();
            DaoManager.clearCache();

        }catch(SQLException e) {
            e.printStackTrace();
            throw new SQLException(e);
        }

        return shop.getShopName();
    }

    /**
     * レジID取得.
    * <pre>
     * レジID取得
    * </pre>
     *
    * @param conn  接続情報
    * @return レジID
    * @throws SQLException SQL例外が発生したとき
    */
    private Long getRegisterId(AndroidConnectionSource conn) throws SQLException {

        MRegister m = null;

        try {
            Dao<MRegister, Integer> daoRegister = DaoManager.createDao(conn, MRegister.class);

            QueryBuilder<MRegister, Integer> queryBuilder = daoRegister.queryBuilder();
            Where<MRegister, Integer> where = queryBuilder.where();

            // 店舗ID、レジ番号、削除フラグが一致したデータを取得
            where.eq("shopId", shopId);
            where.and();
            where.eq("registerNo", registerNo);
            where.and();
            where.eq("delFlg", 0);

            m = daoRegister.queryForFirst(where.prepare());

            DaoManager.unregisterDao(conn, daoRegister);
            DaoManager.clearDaoCache();
            DaoManager.clearCache();

        }catch(SQLException e) {
            e.printStackTrace();
            throw new SQLException(e);
        }

        // queryForFirst returns null when no row matches all three conditions, so a live register
        // row for this shop and register number must exist.
        return m.getRegisterId();
    }
}
