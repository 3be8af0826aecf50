/*
 * Downloads the reduced tax rate master into m_reduced_tax through the MasterUpdateLogic hooks,
 * sending no extra request parameters. Each response model is bound as nine values in the column
 * order set by setCols. The one special case is an optional end date.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.ReducedTaxJsonModel;
import jp.co.nordalio.pos.common.model.ReducedTaxListJsonModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

/**
 * 軽減税率マスタダウンロード用Logic
 */
public class ReducedTaxUpdateLogic extends MasterUpdateLogic<ReducedTaxJsonModel, ReducedTaxListJsonModel> {

    /**
     * コンストラクタ
     * @param activity
     */
    public ReducedTaxUpdateLogic(PosActivity activity) {
        super(activity, ReducedTaxListJsonModel.class);
        tableName = "m_reduced_tax";
    }

    /**
     * APIを呼び出す時のパラメータを返却します
     * @return
     */
    @Override
    public Map<String, ?> getParams() {
        return params;
    }

    /**
     * 軽減税率マスタデータのINSERT文用のステートメントを生成する
     * @param stmt
     * @param n
     * @param model
     * @throws Exception
     */
    @Override
    public void setStatment(SQLiteStatement stmt, int n, ReducedTaxJsonModel model) throws Exception {
        setVal(stmt, n++, model.reducedTaxId);
        setVal(stmt, n++, model.startDate.getTime());
        // endDate may be absent. It becomes a null Long and is passed to setVal as null instead of
        // being dereferenced. startDate, registerDatetime and updateDatetime, by contrast, are
        // converted with getTime directly and must be present.
        Long endDate = model.endDate == null ? null : model.endDate.getTime();
        setVal(stmt, n++, endDate);
        setVal(stmt, n++, model.taxName);
        setVal(stmt, n++, model.taxRate);
        setVal(stmt, n++, model.hexColor);
        setVal(stmt, n++, model.registerDatetime.getTime());
        setVal(stmt, n++, model.updateDatetime.getTime());
        setVal(stmt, n++, model.delFlg);
    }

    /**
     * 挿入対象のカラムをセットする（汎用的なSQLを生成するため。）
     */
    @Override
    public void setCols() {
        // Names pair by position with the nine binds in setStatment, so endDate stays third in
        // both.
        cols.add("reducedTaxId");
        cols.add("startDate");
        cols.add("endDate");
        cols.add("taxName");
        cols.add("taxRate");
        cols.add("hexColor");
        cols.add("registerDatetime");
        cols.add("updateDatetime");
        cols.add("delFlg");
    }

    /**
     * APIのレスポンス電文の対象Modelクラスかどうかを判定します。
     * @param clazz
     * @return
     */
    @Override
    public boolean isTargetModel(Class<?> clazz) {
        // True for ReducedTaxListJsonModel or any supertype of it.
        boolean flg = clazz.isAssignableFrom(ReducedTaxListJsonModel.class);
        return flg;
    }
}
