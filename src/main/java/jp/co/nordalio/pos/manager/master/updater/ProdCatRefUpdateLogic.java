/*
 * Turns downloaded product-category references into rows of the local m_prod_cat_ref table, each
 * pairing a categoryId with a productId under a priority. setCols and setStatment line up seven
 * fields in one order, and isTargetModel accepts ProdCatRefListJsonModel. getClearTable
 * additionally names MProdCatRef, an override none of the other updaters here make.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.ProdCatRefJsonModel;
import jp.co.nordalio.pos.common.model.ProdCatRefListJsonModel;
import jp.co.nordalio.pos.entity.MProdCatRef;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;
import jp.co.nordalio.pos.model.MasterUpdateResultModel;

public class ProdCatRefUpdateLogic extends MasterUpdateLogic<ProdCatRefJsonModel, ProdCatRefListJsonModel> {

    public ProdCatRefUpdateLogic(PosActivity activity) {
        super(activity, ProdCatRefListJsonModel.class);
        this.tableName = "m_prod_cat_ref";
    }

    @Override
    public Map<String, ?> getParams() {
        return params;
    }

    @Override
    public void setStatment(SQLiteStatement stmt, int i, ProdCatRefJsonModel model) throws Exception {
        this.setVal(stmt, i++, model.refId);
        this.setVal(stmt, i++, model.categoryId);
        this.setVal(stmt, i++, model.productId);
        this.setVal(stmt, i++, model.priority);
        this.setVal(stmt, i++, model.registerDatetime.getTime());
        this.setVal(stmt, i++, model.updateDatetime.getTime());
        this.setVal(stmt, i, model.delFlg);
    }

    @Override
    public void setCols() {
        cols.add("refId");
        cols.add("categoryId");
        cols.add("productId");
        cols.add("priority");
        cols.add("registerDatetime");
        cols.add("updateDatetime");
        cols.add("delFlg");
    }

    @Override
    public boolean isTargetModel(Class<?> responseModel) {
        return responseModel.isAssignableFrom(ProdCatRefListJsonModel.class);
    }


    @Override
    public Class<? extends MasterUpdateResultModel> getClearTable() {
        return MProdCatRef.class;
    }
}
