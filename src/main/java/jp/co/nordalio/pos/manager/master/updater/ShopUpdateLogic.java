/*
 * Loads this terminal's shop master row into the local m_shop table. getParams adds the shop code
 * from preferences. setStatment binds 27 model fields in the order setCols names the columns. A
 * few fields go to columns with different names, such as shopNameKana into searchName and
 * receiptImgFile into receiptImg. Two flags get defaults when the server leaves them null.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.ShopJsonModel;
import jp.co.nordalio.pos.common.model.ShopListJsonModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

/**
 * マスタ更新ロジック
 */
public class ShopUpdateLogic extends MasterUpdateLogic<ShopJsonModel, ShopListJsonModel> {

    public ShopUpdateLogic(PosActivity activity) {
        super(activity, ShopListJsonModel.class);
        tableName = "m_shop";
    }

    /**
     * パラメータを取得する処理
     *
     * @return パラメータ情報
     */
    @Override
    public Map<String, ?> getParams() {
        // The shop code preference scopes the request to one shop and replaces any earlier
        // shopCode entry in the shared params map.
        String shopCode = PrefKey.SHOP_CODE.getString(activity);
        params.put("shopCode", shopCode);
        return params;
    }

    /**
     * SQLStatementの設定処理
     *
     * @param statement SQLStatement
     * @param i         index
     * @param dto       DTO
     * @throws Exception
     */
    @Override
    public void setStatment(SQLiteStatement statement, int i, ShopJsonModel dto) throws Exception {
        setVal(statement, i++, dto.shopId);
        setVal(statement, i++, dto.shopCode);
        setVal(statement, i++, dto.registrationId);
        setVal(statement, i++, dto.shopName);
        // This field is bound to the searchName column, the fifth name in setCols, because binding
        // follows position rather than field name.
        setVal(statement, i++, dto.shopNameKana);
        setVal(statement, i++, dto.shopReceiptDispName2);
        setVal(statement, i++, dto.shopZipCode1);
        setVal(statement, i++, dto.shopZipCode2);
        setVal(statement, i++, dto.shopAddress1);
        setVal(statement, i++, dto.shopAddress2);
        setVal(statement, i++, dto.tel);
        setVal(statement, i++, dto.fax);
        // This field goes to the column named receiptImg, which sits at the same position in
        // setCols.
        setVal(statement, i++, dto.receiptImgFile);
        setVal(statement, i++, dto.receiptImgFilename);
        setVal(statement, i++, dto.receiptImgContentType);
        // The registration and update timestamps are stored as their getTime() numbers and must be
        // non-null, since no check guards them.
        setVal(statement, i++, dto.registerDatetime.getTime());
        setVal(statement, i++, dto.updateDatetime.getTime());
        setVal(statement, i++, dto.delFlg);
        setVal(statement, i++, dto.customerViewFlg);
        setVal(statement, i++, dto.sellerFlg);
        setVal(statement, i++, dto.receiptFooterComment);
        setVal(statement, i++, dto.receiptPrintFlg);
        setVal(statement, i++, dto.omShopCode);
        setVal(statement, i++, dto.pointUseFlg);
        // A null telPointUseFlg is stored as 1, and on the next line a null outerLimitsUseFlg is
        // stored as 0. For example, a model with both null writes 1 and 0, while explicit values
        // such as 0 and 1 pass through unchanged.
        setVal(statement, i++, dto.telPointUseFlg != null ? dto.telPointUseFlg : 1);
        setVal(statement, i++, dto.outerLimitsUseFlg != null ? dto.outerLimitsUseFlg : 0);
        setVal(statement, i++, dto.olStoresId);
    }

    /**
     * カラムの設定処理
     */
    @Override
    public void setCols() {
        cols.add("shopId");
        cols.add("shopCode");
        cols.add("registrationId");
        cols.add("shopName");
        cols.add("searchName");
        cols.add("shopReceiptDispName2");
        cols.add("shopZipCode1");
        cols.add("shopZipCode2");
        cols.add("shopAddress1");
        cols.add("shopAddress2");
        cols.add("tel");
        cols.add("fax");
        cols.add("receiptImg");
        cols.add("receiptImgFilename");
        cols.add("receiptImgContentType");
        cols.add("registerDatetime");
        cols.add("updateDatetime");
        cols.add("delFlg");
        cols.add("customerViewFlg");
        cols.add("sellerFlg");
        cols.add("receiptFooterComment");
        cols.add("receiptPrintFlg");
        cols.add("omShopCode");
        cols.add("pointUseFlg");
        cols.add("telPointUseFlg");
        cols.add("outerLimitsUseFlg");
        cols.add("olStoresId");
    }

    /**
     * モデルの種類の判定処理
     *
     * @param clazz モデル
     * @return 判定結果
     */
    @Override
    public boolean isTargetModel(Class<?> clazz) {
        return clazz.isAssignableFrom(ShopListJsonModel.class);
    }
}
