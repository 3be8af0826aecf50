/*
 * Writes registration-number master rows into the local m_registration_no table through the shared
 * master update logic. The constructor fixes the table name. setCols lists the six column names,
 * and setStatment binds one JSON model's fields in that same order. isTargetModel tells whether a
 * given class matches this updater's list model. getParams adds no request parameters of its own
 * and returns the inherited map as it is.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.RegistrationNoJsonModel;
import jp.co.nordalio.pos.common.model.RegistrationNoListJsonModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

/**
 * マスタ更新ロジック
 */
public class RegistrationNoUpdateLogic extends MasterUpdateLogic<RegistrationNoJsonModel, RegistrationNoListJsonModel> {

    public RegistrationNoUpdateLogic(PosActivity activity) {
        super(activity, RegistrationNoListJsonModel.class);
        // This is assigned after super returns, so the base constructor runs before the table name
        // is set.
        tableName = "m_registration_no";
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
    public void setStatment(SQLiteStatement statement, int i, RegistrationNoJsonModel dto) throws Exception {
        setVal(statement, i++, dto.registrationId);
        setVal(statement, i++, dto.registrationNo);
        setVal(statement, i++, dto.companyName);
        // Both timestamps are stored as their getTime() numbers rather than as text, and neither
        // is checked for null here.
        setVal(statement, i++, dto.registerDatetime.getTime());
        setVal(statement, i++, dto.updateDatetime.getTime());
        setVal(statement, i++, dto.delFlg);
    }

    /**
     * カラムの設定処理
     */
    @Override
    public void setCols() {
        cols.add("registrationId");
        cols.add("registrationNo");
        cols.add("companyName");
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
        return clazz.isAssignableFrom(RegistrationNoListJsonModel.class);
    }
}
