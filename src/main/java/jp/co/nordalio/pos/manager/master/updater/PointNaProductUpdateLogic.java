/*
 * Turns downloaded PointNaProduct records into rows of the local m_point_na_product table, each
 * row pairing a pointApplicationId with a productId. setCols names four fields, and setStatment
 * binds them in that same order.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.PointNaProductJsonModel;
import jp.co.nordalio.pos.common.model.PointNaProductListJsonModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

public class PointNaProductUpdateLogic extends MasterUpdateLogic<PointNaProductJsonModel, PointNaProductListJsonModel> {

    public PointNaProductUpdateLogic(PosActivity activity) {
        super(activity, PointNaProductListJsonModel.class);
        this.tableName = "m_point_na_product";
    }

    @Override
    public Map<String, ?> getParams() {
        return params;
    }

    @Override
    public void setStatment(SQLiteStatement stmt, int i, PointNaProductJsonModel model) throws Exception {
        this.setVal(stmt, i++, model.id);
        this.setVal(stmt, i++, model.pointApplicationId);
        this.setVal(stmt, i++, model.productId);
        this.setVal(stmt, i, model.delFlg);
    }

    @Override
    public void setCols() {
        // Named Id here while the model field is id.
        cols.add("Id");
        cols.add("pointApplicationId");
        cols.add("productId");
        cols.add("delFlg");
    }

    @Override
    public boolean isTargetModel(Class<?> responseModel) {
        return responseModel.isAssignableFrom(PointNaProductListJsonModel.class);
    }
}
