/*
 * Maps classification-type records from the server's JSON list onto rows of m_classification_type,
 * through the shared update flow in MasterUpdateLogic. The constructor names the table and the
 * list model class, setCols lists the five target columns, and setStatment binds each record's
 * values in that same column order. getParams adds no request values of its own.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.ClassificationTypeJsonModel;
import jp.co.nordalio.pos.common.model.ClassificationTypeListJsonModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

/**
 * 分類タイプマスターテーブルを更新するクラスです
 */
public class ClassificationTypeUpdateLogic extends MasterUpdateLogic<ClassificationTypeJsonModel, ClassificationTypeListJsonModel>{

    /**
     * コンストラクタ
     *
     * @param activity リクエスト元の画面
     */
    public ClassificationTypeUpdateLogic(PosActivity activity) {
        super(activity, ClassificationTypeListJsonModel.class);
        tableName = "m_classification_type";
    }

    @Override
    public void setStatment(SQLiteStatement statement, int index, ClassificationTypeJsonModel model) throws Exception {
        // Binding starts at the caller's index and moves up by one per field, so the five values
        // land in the positions that setCols names; add or reorder columns in both methods
        // together.
        setVal(statement, index++, model.classificationTypeId);
        setVal(statement, index++, model.classificationTypeName);
        // Timestamps are stored as epoch milliseconds through getTime, so a record with a null
        // registerDatetime or updateDatetime throws NullPointerException here.
        setVal(statement, index++, model.registerDatetime.getTime());
        setVal(statement, index++, model.updateDatetime.getTime());
        setVal(statement, index++, model.delFlg);
    }

    @Override
    public void setCols() {
        cols.add("classificationTypeId");
        cols.add("classificationTypeName");
        cols.add("registerDatetime");
        cols.add("updateDatetime");
        cols.add("delFlg");
    }

    @Override
    public Map<String, ?> getParams() {
        return params;
    }

    @Override
    public boolean isTargetModel(Class<?> clazz) {
        // True when clazz is ClassificationTypeListJsonModel or any supertype of it, so
        // Object.class also matches.
        return clazz.isAssignableFrom(ClassificationTypeListJsonModel.class);
    }

}
