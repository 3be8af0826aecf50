/*
 * Downloads register cash records into t_register_money through the MasterUpdateLogic hooks. The
 * constructor names the response list class and the table, setCols lists twelve columns, and
 * setStatment binds each model's twelve values in that order. The request uses the inherited
 * parameters as they are.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.RegisterMoneyJsonListModel;
import jp.co.nordalio.pos.common.model.RegisterMoneyModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

/**
 * レジ金データダウンロード用Logic
 */
public class RegisterMoneyUpdateLogic extends MasterUpdateLogic<RegisterMoneyModel, RegisterMoneyJsonListModel> {

    /**
     * コンストラクタ
     * @param activity
     */
    public RegisterMoneyUpdateLogic(PosActivity activity) {
        super(activity, RegisterMoneyJsonListModel.class);
        tableName = "t_register_money";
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
     * レジ金データのINSERT文用のステートメントを生成する
     * @param stmt
     * @param n
     * @param model
     * @throws Exception
     */
    @Override
    public void setStatment(SQLiteStatement stmt, int n, RegisterMoneyModel model) throws Exception {
        // Unlike the master updaters in this package, no value is converted here. registerDatetime
        // is bound as the model holds it, and there is no update time or delete flag column.
        setVal(stmt, n++, model.shopOpenDate);
        setVal(stmt, n++, model.registerId);
        setVal(stmt, n++, model.stateType);
        setVal(stmt, n++, model.amount);
        setVal(stmt, n++, model.diffAmount);
        setVal(stmt, n++, model.registerNo);
        setVal(stmt, n++, model.shopCode);
        setVal(stmt, n++, model.shopName);
        setVal(stmt, n++, model.shopId);
        setVal(stmt, n++, model.adjustmentId);
        setVal(stmt, n++, model.registerDatetime);
        setVal(stmt, n++, model.registerUser);
    }

    /**
     * 挿入対象のカラムをセットする（汎用的なSQLを生成するため。）
     */
    @Override
    public void setCols() {
        // Twelve names pair by position with the binds in setStatment; shopOpenDate is first, so
        // its value sits at bind index n.
        cols.add("shopOpenDate");
        cols.add("registerId");
        cols.add("stateType");
        cols.add("amount");
        cols.add("diffAmount");
        cols.add("registerNo");
        cols.add("shopCode");
        cols.add("shopName");
        cols.add("shopId");
        cols.add("adjustmentId");
        cols.add("registerDatetime");
        cols.add("registerUser");
    }

    /**
     * APIのレスポンス電文の対象Modelクラスかどうかを判定します。
     * @param clazz
     * @return
     */
    @Override
    public boolean isTargetModel(Class<?> clazz) {
        // True for RegisterMoneyJsonListModel or any supertype of it.
        return clazz.isAssignableFrom(RegisterMoneyJsonListModel.class);
    }
}
