/*
 * Loads discount names into m_discount through MasterUpdateLogic, with no request values beyond
 * the inherited map. setCols lists five columns, and setStatment binds a record's fields in that
 * same order, turning both audit timestamps into epoch milliseconds.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.DiscountJsonModel;
import jp.co.nordalio.pos.common.model.DiscountListJsonModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

/**
 * 値引きマスターテーブルを更新するクラスです
 */
public class DiscountUpdateLogic extends MasterUpdateLogic<DiscountJsonModel, DiscountListJsonModel>{

    /**
     * コンストラクタ
     *
     * @param activity リクエスト元の画面
     */
    public DiscountUpdateLogic(PosActivity activity) {
        super(activity, DiscountListJsonModel.class);
        tableName = "m_discount";
    }

    @Override
    public Map<String, ?> getParams() {
        // Returns the inherited params map unchanged, so the request carries no shop filter.
        return params;
    }

    @Override
    public void setStatment(SQLiteStatement statement, int index, DiscountJsonModel model) throws Exception {
        // Binding starts at the caller's index and rises by one per field; a first index of 1 puts
        // delFlg at 5.
        setVal(statement, index++, model.discountId);
        setVal(statement, index++, model.discountName);
        // A null registerDatetime or updateDatetime throws NullPointerException at getTime.
        setVal(statement, index++, model.registerDatetime.getTime());
        setVal(statement, index++, model.updateDatetime.getTime());
        setVal(statement, index++, model.delFlg);
    }

    @Override
    public void setCols() {
        cols.add("discountId");
        cols.add("discountName");
        cols.add("registerDatetime");
        cols.add("updateDatetime");
        cols.add("delFlg");
    }

    @Override
    public boolean isTargetModel(Class<?> clazz) {
        // Matches DiscountListJsonModel and any of its supertypes, such as Object.
        return clazz.isAssignableFrom(DiscountListJsonModel.class);
    }

}
