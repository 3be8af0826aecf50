/*
 * Looks up register master rows. findRegister turns a shop code into a shop id through the active
 * shop row, then finds the active register with that id and register number. findAll returns every
 * register row with no filter. Each call opens and closes its own database helper, and
 * SQLExceptions are rethrown as RuntimeException.
 */
package jp.co.nordalio.pos.manager;

import android.content.Context;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.entity.MRegister;
import jp.co.nordalio.pos.entity.MShop;

public class RegisterManager {
    private Context context;

    public RegisterManager(Context context) {
        this.context = context;
    }

    public MRegister findRegister(String shopCode, String registerNo) {
        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            AndroidConnectionSource connectionSource = new AndroidConnectionSource(helper);

            Dao<MShop, Integer> shopDao = DaoManager.createDao(connectionSource, MShop.class);
            QueryBuilder<MShop, Integer> shopQb = shopDao.queryBuilder();
            Where<MShop, Integer> shopWhere = shopQb.where();
            // Counts only shops whose delFlg is 0.
            shopWhere.eq("shopCode", shopCode).and().eq("delFlg", 0);
            // Returns null, as for an unknown register, when no active shop has this code.
            MShop shop = shopDao.queryForFirst(shopWhere.prepare());
            if (shop == null) {
                return null;
            }

            Dao<MRegister, Integer> dao = DaoManager.createDao(connectionSource, MRegister.class);
            QueryBuilder<MRegister, Integer> queryBuilder = dao.queryBuilder();
            Where<MRegister, Integer> where = queryBuilder.where();
            where.eq("shopId", shop.getShopId()).and().eq("registerNo", registerNo).and().eq("delFlg", 0);

            return dao.queryForFirst(where.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            // Wraps the checked exception so callers need not declare SQLException; the finally
            // block still closes the helper.
            throw new RuntimeException(e);
        } finally {
            helper.close();
        }
    }

    public List<MRegister> findAll() {
        DatabaseHelper helper = new DatabaseHelper(context);
        AndroidConnectionSource connectionSource = new AndroidConnectionSource(helper);
        try {
            Dao<MRegister, Integer> dao = DaoManager.createDao(connectionSource, MRegister.class);
            // Includes rows whose delFlg is set, because no where clause is applied.
            return dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            helper.close();
        }
    }
}
