/*
 * Maps product-classification records from the server's JSON list onto rows of m_classification,
 * through the shared update flow in MasterUpdateLogic. Each row carries its classificationTypeId,
 * the type table filled by ClassificationTypeUpdateLogic. setCols lists seven columns, and
 * setStatment binds a record's values in exactly that order. getParams sends no shop or other
 * filter.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.ClassificationJsonModel;
import jp.co.nordalio.pos.common.model.ClassificationListJsonModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

/**
 * 分類（商品分類）マスターテーブルを更新するクラスです
 */
public class ClassificationUpdateLogic extends MasterUpdateLogic<ClassificationJsonModel, ClassificationListJsonModel>{

    /**
     * コンストラクタ
     *
     * @param activity リクエスト元の画面
     */
    public ClassificationUpdateLogic(PosActivity activity) {
        super(activity, ClassificationListJsonModel.class);
        tableName = "m_classification";
    }

    @Override
    public Map<String, ?> getParams() {
        // Returns the inherited params map without adding anything, so the request carries no shop
        // filter.
        return params;
    }

    @Override
    public void setStatment(SQLiteStatement statement, int index, ClassificationJsonModel model) throws Exception {
        // Seven values are bound from the caller's index upward, in the same order as setCols; a
        // first index of 1 puts delFlg at 7.
        setVal(statement, index++, model.classificationId);
        setVal(statement, index++, model.classificationTypeId);
        setVal(statement, index++, model.classificationCode);
        setVal(statement, index++, model.classificationName);
        // Both timestamps become epoch milliseconds, so a null registerDatetime or updateDatetime
        // throws NullPointerException.
        setVal(statement, index++, model.registerDatetime.getTime());
        setVal(statement, index++, model.updateDatetime.getTime());
        setVal(statement, index++, model.delFlg);
    }

    @Override
    public void setCols() {
        cols.add("classificationId");
        cols.add("classificationTypeId");
        cols.add("classificationCode");
        cols.add("classificationName");
        cols.add("registerDatetime");
        cols.add("updateDatetime");
        cols.add("delFlg");
    }

    @Override
    public boolean isTargetModel(Class<?> clazz) {
        // Matches ClassificationListJsonModel and any of its supertypes, including Object.
        return clazz.isAssignableFrom(ClassificationListJsonModel.class);
    }

}
