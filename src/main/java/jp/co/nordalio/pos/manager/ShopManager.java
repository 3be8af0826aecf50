/*
 * Loads the shop master row for the shop code in preferences and keeps its receipt logo decoded in
 * the activity's app data. loadShop queries the row and saves the logo the first time one is
 * available; loadShopLogo returns the saved logo and calls loadShop to fill it when it is missing.
 */
package jp.co.nordalio.pos.manager;

import android.graphics.Bitmap;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.util.BitmapUtil;
import jp.co.nordalio.pos.entity.MShop;

public class ShopManager {
    PosActivity activity;

    public ShopManager(PosActivity activity) {
        this.activity = activity;
    }

    public MShop loadShop(){
        MShop shop = null;
        DatabaseHelper helper = new DatabaseHelper(activity);
        try {

            AndroidConnectionSource connectionSource = new AndroidConnectionSource(helper);
            Dao<MShop, Integer> shopDao = DaoManager.createDao(connectionSource, MShop.class);

            QueryBuilder<MShop, Integer> shopQB = shopDao.queryBuilder();
            Where<MShop, Integer> shopWhere = shopQB.where();
            // Filters only by shop code, with no delFlg condition.
            shopWhere.eq("shopCode", PrefKey.SHOP_CODE.getString(activity));

            shop = shopDao.queryForFirst(shopWhere.prepare());

            DaoManager.unregisterDao(connectionSource, shopDao);

        } catch (SQLException e1) {
            // On error the shop stays null and the method still returns, with no logo saved.
            e1.printStackTrace();
        } finally {
            helper.close();
        }

        saveLogo(shop);

        return shop;
    }

    public Bitmap loadShopLogo(){
        Bitmap logo = activity.getAppData().getLogo();

        if (logo == null) {
            MShop shop = loadShop();
            // loadShop has just filled the cache through saveLogo, so the logo is read again from
            // app data.
            if (shop != null && shop.getReceiptImg() != null) {
                logo = activity.getAppData().getLogo();
            }
        }
        return logo;
    }

    private void saveLogo(MShop shop){
        if (shop != null && shop.getReceiptImg() != null) {
            // A logo already cached is kept, so a changed receipt image is not decoded again while
            // one is held.
            if (activity.getAppData().getLogo() == null) {
                activity.getAppData().setLogo(BitmapUtil.toBitmap(shop.getReceiptImg()));
            }
        }
    }

}
