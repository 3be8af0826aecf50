/*
 * Writes sales-tax master rows into the local m_sales_tax table through the shared master update
 * logic. setCols names seven columns, and setStatment binds the model's fields in the same order,
 * starting from the index the caller passes in. A field added to one list therefore needs its
 * partner at the same position in the other. getParams passes the inherited parameter map through
 * untouched.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.SalesTaxJsonModel;
import jp.co.nordalio.pos.common.model.SalesTaxListJsonModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

/**
 * マスタ更新ロジック
 */
public class SalesTaxUpdateLogic extends MasterUpdateLogic<SalesTaxJsonModel, SalesTaxListJsonModel> {

    public SalesTaxUpdateLogic(PosActivity activity) {
        super(activity, SalesTaxListJsonModel.class);
        tableName = "m_sales_tax";
    }

    /**
     * パラメータを取得する処理
     *
     * @return パラメータ情報
     */
    @Override
    public Map<String, ?> getParams() {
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
    public void setStatment(SQLiteStatement statement, int i, SalesTaxJsonModel dto) throws Exception {
        setVal(statement, i++, dto.id);
        // The start date is bound as its getTime() number, and nothing here checks it for null
        // before the call.
        setVal(statement, i++, dto.startDate.getTime());
        setVal(statement, i++, dto.texRate);
        setVal(statement, i++, dto.roundOpt);
        setVal(statement, i++, dto.registerDatetime.getTime());
        setVal(statement, i++, dto.updateDatetime.getTime());
        setVal(statement, i++, dto.delFlg);
    }

    /**
     * カラムの設定処理
     */
    @Override
    public void setCols() {
        cols.add("id");
        cols.add("startDate");
        cols.add("taxRate");
        cols.add("roundOpt");
        cols.add("registerDatetime");
        cols.add("updateDatetime");
        cols.add("delFlg");
    }

    /**
     * モデルの種類の判定処理
     *
     * @param clazz モデル
     * @return 判定結果
     */
    @Override
    public boolean isTargetModel(Class<?> clazz) {
        // isAssignableFrom is true for the list model class itself and also for any supertype or
        // interface of it.
        return clazz.isAssignableFrom(SalesTaxListJsonModel.class);
    }
}
