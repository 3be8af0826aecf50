/*
 * Loads the shop's messages for the customer-facing display into m_customer_display through
 * MasterUpdateLogic. getParams adds the shop code from preferences. setCols and setStatment pair
 * four columns with a record's fields in the same order. It is the only updater here that
 * overrides getClearTable, which names MCustomerDisplay.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.CustomerDisplayJsonModel;
import jp.co.nordalio.pos.common.model.CustomerDisplayListJsonModel;
import jp.co.nordalio.pos.entity.MCustomerDisplay;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;
import jp.co.nordalio.pos.model.MasterUpdateResultModel;

/**
 * お客様表示マスタクラス
 */
public class CustomerDisplayUpdateLogic extends MasterUpdateLogic<CustomerDisplayJsonModel, CustomerDisplayListJsonModel> {

    public CustomerDisplayUpdateLogic(PosActivity activity) {
        super(activity, CustomerDisplayListJsonModel.class);
        tableName = "m_customer_display";
    }

    @Override
    public Map<String, ?> getParams() {
        String shopCode = PrefKey.SHOP_CODE.getString(activity);
        // put replaces any earlier shopCode in the shared map, so repeated calls send only the
        // current value.
        params.put("shopCode", shopCode);
        return params;
    }

    @Override
    public void setCols() {
        // The first column name is "Id" and is paired by position with model.id in setStatment.
        cols.add("Id");
        cols.add("shopId");
        cols.add("message");
        cols.add("delFlg");
    }

    @Override
    public void setStatment(SQLiteStatement statement, int index, CustomerDisplayJsonModel model) throws Exception {
        // Four values are bound from the caller's index upward; there are no dates, so no getTime
        // call is made.
        setVal(statement, index++, model.id);
        setVal(statement, index++, model.shopId);
        setVal(statement, index++, model.message);
        setVal(statement, index++, model.delFlg);
    }

    @Override
    public boolean isTargetModel(Class<?> clazz) {
        // Matches CustomerDisplayListJsonModel and any of its supertypes.
        return clazz.isAssignableFrom(CustomerDisplayListJsonModel.class);
    }
    
    @Override
    public Class<? extends MasterUpdateResultModel> getClearTable() {
        // Gives MCustomerDisplay as the entity class handed back to MasterUpdateLogic from
        // getClearTable.
        return MCustomerDisplay.class;
    }

}
