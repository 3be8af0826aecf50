/*
 * Records register cash events as TRegisterMoney rows and can then start the upload service for
 * them. Register number, shop id and shop code are read from preferences once, in the constructor,
 * and shared by every insert. A connection source passed in is reused for each call; without one,
 * registerCash opens one for the call and closes it afterward. Each row gets a register id and a
 * shop name looked up in the same connection, is marked unsent, and is queued for sending only
 * after the insert succeeds.
 */
package jp.co.nordalio.pos.manager;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.SendType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.entity.MRegister;
import jp.co.nordalio.pos.entity.MShop;
import jp.co.nordalio.pos.entity.TAdjustment;
import jp.co.nordalio.pos.entity.TRegisterMoney;
import jp.co.nordalio.pos.service.RegisterMoneyService;

/**
 * レジ金の登録を行うマネージャー
 */
public class RegisterMoneyManager {

    private PosActivity activity;
    private String registerNo;
    private Long shopId;
    private String shopCode;
    private AndroidConnectionSource connectionSource;

    public RegisterMoneyManager(PosActivity activity) {
        this.activity = activity;
        // Values are held from construction on, so later preference changes are not seen by this
        // instance.
        registerNo = PrefKey.REGISTER_NO.getString(activity);
        shopId = PrefKey.SHOP_ID.getLong(activity);
        shopCode = PrefKey.SHOP_CODE.getString(activity);
    }

    public RegisterMoneyManager(PosActivity activity, AndroidConnectionSource connectionSource) {
        this.activity = activity;
        registerNo = PrefKey.REGISTER_NO.getString(activity);
        shopId = PrefKey.SHOP_ID.getLong(activity);
        shopCode = PrefKey.SHOP_CODE.getString(activity);
        this.connectionSource = connectionSource;
    }

    /**
     * Sends after recording, by passing true as sendFlg.
     */
    public void registerCash(int stateType, Integer amount, Integer difference, String registerUser)
            throws SQLException {
        registerCash(stateType, amount, difference, registerUser, true);
    }

    public void registerCash(int stateType, Integer amount, Integer difference, String registerUser, boolean sendFlg)
            throws SQLException {

        // A connection is opened lazily when none was supplied, and is closed when this call ends.
        DatabaseHelper openedHelper = null;
        if (connectionSource == null) {
            openedHelper = new DatabaseHelper(activity);
            connectionSource = new AndroidConnectionSource(openedHelper);
        }
        // The preference holds the date without hyphens; the row stores it with hyphens.
        String date = PrefKey.START_SERVICE_DATE.getString(activity);
        date = DateUtil.convert(date, DateUtil.Format.FORMAT_YYYYMMDD, DateUtil.Format.FORMAT_YYYYMMDD_WITH_HYPHEN);
        try {

            Dao<TRegisterMoney, Integer> registerMoneyDao =
                    DaoManager.createDao(connectionSource, TRegisterMoney.class);
            TRegisterMoney registerMoney = new TRegisterMoney();
            // Only stateType 3 links the row to an adjustment, taken as the first TAdjustment row
            // with no ordering or filter.
            if (stateType == 3) {
                Dao<TAdjustment, Integer> adjustmentDao =
                        DaoManager.createDao(connectionSource, TAdjustment.class);
                TAdjustment adjustment =
                    adjustmentDao.queryBuilder().limit(1L).queryForFirst();
                // If the adjustment table is empty, adjustment is null and this line throws a
                // NullPointerException.
                registerMoney.setAdjustmentId(adjustment.getId());
            }
            registerMoney.setShopOpenDate(date);

            registerMoney.setStateType(stateType);
            registerMoney.setAmount(amount);
            registerMoney.setDiffAmount(difference);
            // Runs its lookup on the same connection source before the finally block can close it.
            registerMoney.setRegisterId(getRegisterId(connectionSource));
            registerMoney.setRegisterNo(registerNo);
            registerMoney.setRegisterUser(registerUser);
            registerMoney.setShopId(shopId);
            registerMoney.setShopCode(shopCode);
            registerMoney.setShopName(getShopName(connectionSource));
            // Marks the row as not yet sent, for the upload service to pick up.
            registerMoney.setSendServer(SendType.UNSENT.getValue());
            registerMoney.setRegisterDatetime(DateUtil.getNowTimestamp());
            registerMoneyDao.create(registerMoney);

            DaoManager.unregisterDao(connectionSource, registerMoneyDao);
            DaoManager.clearDaoCache();
            DaoManager.clearCache();
        } catch (SQLException e) {
            e.printStackTrace();
            // Rethrows as a new SQLException, so the send step below is skipped and callers must
            // handle the failure.
            throw new SQLException();
        } finally {
            if (openedHelper != null) {
                // Resets the field so the next call opens a new connection rather than reusing a
                // closed one; a connection supplied by the caller is left open.
                openedHelper.close();
                connectionSource = null;
            }
        }

        // Starts RegisterMoneyService through SendDataManager with no quiet extra.
        if (sendFlg) {
            SendDataManager sendDataManager = new SendDataManager(activity);
            sendDataManager.send(RegisterMoneyService.class);
        }
    }

    /**
     * ショップ名を取得
     *
     * @param connectionSource DBコネクション
     * @return
     * @throws SQLException
     */
    private String getShopName(AndroidConnectionSource connectionSource)
            throws SQLException {
        MShop shop;
        try {
            Dao<MShop, Integer> shopDao = DaoManager.createDao(connectionSource, MShop.class);
            // Takes the first shop row with the preference shop id. If there is none, get(0)
            // throws IndexOutOfBoundsException, which this catch does not handle.
            shop = shopDao.queryForEq("shopId", shopId).get(0);
            DaoManager.unregisterDao(connectionSource, shopDao);
            DaoManager.clearDaoCache();
            DaoManager.clearCache();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new SQLException(e);
        }
        return shop.getShopName();
    }

    /**
     * レジIDを取得
     *
     * @param connectionSource DBコネクション
     * @return
     * @throws SQLException
     */
    private Long getRegisterId(AndroidConnectionSource connectionSource)
            throws SQLException {
        MRegister register;
        try {
            Dao<MRegister, Integer> dao = DaoManager.createDao(connectionSource, MRegister.class);
            QueryBuilder<MRegister, Integer> queryBuilder = dao.queryBuilder();
            Where<MRegister, Integer> where = queryBuilder.where();
            where.eq("shopId", shopId).and().eq("registerNo", registerNo).and().eq("delFlg", 0);
            // Uses the same active-register filter as RegisterManager.findRegister, but with the
            // shop id from preferences; if no row matches, the return line throws a
            // NullPointerException.
            register = dao.queryForFirst(where.prepare());

            DaoManager.unregisterDao(connectionSource, dao);
            DaoManager.clearDaoCache();
            DaoManager.clearCache();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new SQLException(e);
        }
        return register.getRegisterId();
    }

}
