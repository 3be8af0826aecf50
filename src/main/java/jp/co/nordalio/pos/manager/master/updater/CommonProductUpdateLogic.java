/*
 * Downloads the shop's products into m_product through the shared update flow in
 * MasterUpdateLogic. getParams adds the shop code stored in preferences to the request. setCols
 * names the twenty-two columns, and setStatment binds a record's fields in exactly the same order,
 * so the two lists must change together. isTargetModel picks out CommonProductListJsonModel
 * responses.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.CommonProductListJsonModel;
import jp.co.nordalio.pos.common.model.ProductJsonModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

/**
 * 商品マスターテーブルを更新するクラスです
 */
public class CommonProductUpdateLogic extends MasterUpdateLogic<ProductJsonModel, CommonProductListJsonModel> {

    public CommonProductUpdateLogic(PosActivity activity) {
        super(activity, CommonProductListJsonModel.class);
        tableName = "m_product";
    }

    @Override
    public Map<String, ?> getParams() {
        String shopCode = PrefKey.SHOP_CODE.getString(activity);
        // put replaces any earlier shopCode in the shared params map, so calling this again keeps
        // a single entry with the current value.
        params.put("shopCode", shopCode);

        return params;
    }

    @Override
    public void setStatment(SQLiteStatement statement, int index, ProductJsonModel model) throws Exception {

        // Binding begins at the caller's index and adds one per field; with a first index of 1,
        // exPointTargetType lands at 19 and delFlg at 22.
        setVal(statement, index++, model.productId);
        setVal(statement, index++, model.janCode);
        setVal(statement, index++, model.instoreCode);
        setVal(statement, index++, model.productName);
        setVal(statement, index++, model.productNameKana);
        setVal(statement, index++, model.sellingPrice);
        setVal(statement, index++, model.taxType);
        setVal(statement, index++, model.divisionId);
        setVal(statement, index++, model.classification1);
        setVal(statement, index++, model.classification2);
        setVal(statement, index++, model.classification3);
        setVal(statement, index++, model.ps);
        setVal(statement, index++, model.discountType);
        setVal(statement, index++, model.imgId);
        setVal(statement, index++, model.reducedTaxId);
        setVal(statement, index++, model.category);
        setVal(statement, index++, model.color);
        setVal(statement, index++, model.size);
        setVal(statement, index++, model.exPointTargetType);
        // Stored as epoch milliseconds; a product with a null registerDatetime or updateDatetime
        // throws NullPointerException here.
        setVal(statement, index++, model.registerDatetime.getTime());
        setVal(statement, index++, model.updateDatetime.getTime());
        setVal(statement, index++, model.delFlg);

    }

    @Override
    public void setCols() {
        cols.add("productId");
        cols.add("janCode");
        cols.add("instoreCode");
        cols.add("productName");
        cols.add("productNameKana");
        cols.add("sellingPrice");
        cols.add("taxType");
        cols.add("divisionId");
        cols.add("classification1");
        cols.add("classification2");
        cols.add("classification3");
        cols.add("ps");
        cols.add("discountType");
        cols.add("imgId");
        cols.add("reducedTaxId");
        cols.add("category");
        cols.add("color");
        cols.add("size");
        cols.add("exPointTargetType");
        cols.add("registerDatetime");
        cols.add("updateDatetime");
        cols.add("delFlg");
    }

    @Override
    public boolean isTargetModel(Class<?> clazz) {
        // Matches CommonProductListJsonModel and any of its supertypes, such as Object.
        return clazz.isAssignableFrom(CommonProductListJsonModel.class);
    }


}
