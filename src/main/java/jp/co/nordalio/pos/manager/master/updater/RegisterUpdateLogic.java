/*
 * Downloads the register master into m_register through the MasterUpdateLogic hooks, scoped by the
 * shop code and register number read from stored preferences. Each response model binds seven
 * values in setCols order, with the two datetimes stored as epoch milliseconds.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.RegisterJsonModel;
import jp.co.nordalio.pos.common.model.RegisterListJsonModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

/**
 * レジマスターダウンロード用Logic
 */
public class RegisterUpdateLogic extends MasterUpdateLogic<RegisterJsonModel, RegisterListJsonModel> {

    /**
     * コンストラクタ
     * @param activity
     */
    public RegisterUpdateLogic(PosActivity activity) {
        super(activity, RegisterListJsonModel.class);
        tableName = "m_register";
    }

    /**
     * APIを呼び出す時のパラメータを返却します
     * @return
     */
    @Override
    public Map<String, ?> getParams() {
        // Both values are read from preferences on every call and put into the shared params map,
        // replacing any earlier entries under the same keys.
        String shopCode = PrefKey.SHOP_CODE.getString(activity);
        String registerNo = PrefKey.REGISTER_NO.getString(activity);

        params.put("shopCode", shopCode);
        params.put("registerNo", registerNo);

        return params;
    }

    /**
     * レジマスターデータのINSERT文用のステートメントを生成する
     * @param stmt
     * @param n
     * @param model
     * @throws Exception
     */
    @Override
    public void setStatment(SQLiteStatement stmt, int n, RegisterJsonModel model) throws Exception {
        setVal(stmt, n++, model.registerId);
        setVal(stmt, n++, model.shopId);
        setVal(stmt, n++, model.registerNo);
        setVal(stmt, n++, model.registerDatetime.getTime());
        setVal(stmt, n++, model.updateDatetime.getTime());
        setVal(stmt, n++, model.delFlg);
        // macAddress binds last, after delFlg, matching its last place in setCols. A new column
        // must go at the same position in both lists.
        setVal(stmt, n++, model.macAddress);
    }

    /**
     * 挿入対象のカラムをセットする（汎用的なSQLを生成するため。）
     */
    @Override
    public void setCols() {
        cols.add("registerId");
        cols.add("shopId");
        cols.add("registerNo");
        cols.add("registerDatetime");
        cols.add("updateDatetime");
        cols.add("delFlg");
        cols.add("macAddress");
    }

    /**
     * APIのレスポンス電文の対象Modelクラスかどうかを判定します。
     * @param clazz
     * @return
     */
    @Override
    public boolean isTargetModel(Class<?> clazz) {
        // True for RegisterListJsonModel or a supertype of it.
        return clazz.isAssignableFrom(RegisterListJsonModel.class);
    }
}
