/*
 * Loads coupon definitions into m_coupon through MasterUpdateLogic. Unlike the shop-code updaters,
 * getParams identifies the shop by the shop id stored in the default SharedPreferences. setCols
 * lists twelve columns, and setStatment binds a coupon's values in the same order, turning each of
 * its four date fields into epoch milliseconds.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteStatement;
import android.preference.PreferenceManager;

import java.util.Map;

import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.CouponJsonModel;
import jp.co.nordalio.pos.common.model.CouponListJsonModel;
import jp.co.nordalio.pos.common.util.PrefUtil;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

/**
 * クーポンマスターテーブルを更新するクラスです
 */
public class CouponUpdateLogic extends MasterUpdateLogic<CouponJsonModel, CouponListJsonModel>{

    /**
     * コンストラクタ
     *
     * @param activity リクエスト元の画面
     */
    public CouponUpdateLogic(PosActivity activity) {
        super(activity, CouponListJsonModel.class);
        tableName = "m_coupon";
    }

    @Override
    public Map<String, ?> getParams() {
        // The shop id is read through PrefUtil from the default shared preferences; put replaces
        // any earlier shopId in the shared map.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String shopId = PrefUtil.getPrefValue(sharedPreferences, PrefKey.SHOP_ID);
        params.put("shopId", shopId);
        return params;
    }

    @Override
    public void setStatment(SQLiteStatement statement, int index, CouponJsonModel model) throws Exception {
        // Twelve values are bound from the caller's index upward; with a first index of 1,
        // startDate goes to 7 and delFlg to 12.
        setVal(statement, index++, model.couponId);
        setVal(statement, index++, model.couponCode);
        setVal(statement, index++, model.couponName);
        setVal(statement, index++, model.couponType);
        setVal(statement, index++, model.price);
        setVal(statement, index++, model.couponMinimumAmount);
        // startDate, endDate and both audit timestamps go through getTime, so a coupon missing any
        // of them throws NullPointerException.
        setVal(statement, index++, model.startDate.getTime());
        setVal(statement, index++, model.endDate.getTime());
        setVal(statement, index++, model.limitFlg);
        setVal(statement, index++, model.registerDatetime.getTime());
        setVal(statement, index++, model.updateDatetime.getTime());
        setVal(statement, index++, model.delFlg);

    }

    @Override
    public void setCols() {
        cols.add("couponId");
        cols.add("couponCode");
        cols.add("couponName");
        cols.add("couponType");
        cols.add("price");
        cols.add("couponMinimumAmount");
        cols.add("startDate");
        cols.add("endDate");
        cols.add("limitFlg");
        cols.add("registerDatetime");
        cols.add("updateDatetime");
        cols.add("delFlg");
    }

    @Override
    public boolean isTargetModel(Class<?> clazz) {
        // Matches CouponListJsonModel and any of its supertypes.
        return clazz.isAssignableFrom(CouponListJsonModel.class);
    }

}
