/*
 * Copies service start records into the local t_start_service table. The constructor sets the
 * table, and setCols lists thirteen columns. setStatment binds each model in that order, turning
 * the start and adjustment times into getTime() numbers and the receipt date into a hyphenated
 * date-time string. getParams adds nothing to the inherited parameters.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.StartServiceJsonListModel;
import jp.co.nordalio.pos.common.model.StartServiceModel;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

/**
 * マスタ更新ロジック
 */
public class StartServiceUpdateLogic extends MasterUpdateLogic<StartServiceModel, StartServiceJsonListModel> {

    /**
     * コンストラクタ
     *
     * @param mMainActivity    {@link PosActivity}
     *
     */
    public StartServiceUpdateLogic(PosActivity mMainActivity) {
        super(mMainActivity,StartServiceJsonListModel.class);
        tableName = "t_start_service";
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
    public void setStatment(SQLiteStatement statement, int i, StartServiceModel dto) throws Exception {
        setVal(statement, i++, dto.registerId);
        setVal(statement, i++, dto.shopId);
        // A missing start time is stored as null instead of throwing.
        setVal(statement, i++, dto.startDateTime != null ? dto.startDateTime.getTime() : null);
        setVal(statement, i++, dto.shopCode);
        setVal(statement, i++, dto.shopName);
        setVal(statement, i++, dto.registerNo);
        setVal(statement, i++, dto.employeeCode);
        setVal(statement, i++, dto.employeeName);
        // Unlike the start and adjustment times, the receipt date has no null check, so a model
        // without one throws before any later column is bound. The value is stored as text in the
        // DateUtil format rather than as a number.
        String receiptDateString = DateUtil.format(dto.receiptDate.getTime(), DateUtil.Format.FORMAT_YYYYMMDDHHMMSSMS_WITH_HYPHEN);
        //レシート日時をセット
        setVal(statement, i++, receiptDateString);
        // The adjustment time bound after the next line is its getTime() value plus 30000, so
        // 1,000,000 becomes 1,030,000. A null adjustment time is stored as null.
        setVal(statement, i++, dto.adjustmentEmployeeCode);
        setVal(statement, i++, dto.adjustmentEmployeeName);
        // 調整日時（30秒加算）
        setVal(statement, i++, dto.adjustmentDateTime != null ? dto.adjustmentDateTime.getTime()+30000L : null);
        setVal(statement, i++, dto.registerUser);
    }

    /**
     * カラムの設定処理
     */
    @Override
    public void setCols() {
        cols.add("registerId");
        cols.add("shopId");
        cols.add("startDateTime");
        cols.add("shopCode");
        cols.add("shopName");
        cols.add("registerNo");
        cols.add("employeeCode");
        cols.add("employeeName");
        cols.add("receiptDate");
        cols.add("adjustmentEmployeeCode");
        cols.add("adjustmentEmployeeName");
        cols.add("adjustmentDateTime");
        cols.add("registerUser");
    }

    /**
     * モデルの種類の判定処理
     *
     * @param clazz モデル
     * @return 判定結果
     */
    @Override
    public boolean isTargetModel(Class<?> clazz) {
        return clazz.isAssignableFrom(StartServiceJsonListModel.class);
    }
}
