/*
 * Loads sales divisions into m_division through MasterUpdateLogic, with no request values beyond
 * the inherited map. setCols lists six columns, including salesFlg, and setStatment binds a
 * record's fields in that same order, turning both audit timestamps into epoch milliseconds.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.DivisionJsonModel;
import jp.co.nordalio.pos.common.model.DivisionListJsonModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

/**
 * 部門マスターテーブルを更新するクラスです
 */
public class DivisionUpdateLogic extends MasterUpdateLogic<DivisionJsonModel, DivisionListJsonModel>{

    /**
     * コンストラクタ
     *
     * @param activity リクエスト元の画面
     */
    public DivisionUpdateLogic(PosActivity activity) {
        super(activity, DivisionListJsonModel.class);
        tableName = "m_division";
    }

    @Override
    public Map<String, ?> getParams() {
        // Returns the inherited params map unchanged, so the request carries no shop filter.
        return params;
    }

    @Override
    public void setStatment(SQLiteStatement statement, int index, DivisionJsonModel model) throws Exception {
        // Six values are bound from the caller's index upward in setCols order; a first index of 1
        // puts salesFlg at 3 and delFlg at 6.
        setVal(statement, index++, model.divisionId);
        setVal(statement, index++, model.divisionName);
        setVal(statement, index++, model.salesFlg);
        // Both timestamps go through getTime, so a division with either date null throws
        // NullPointerException.
        setVal(statement, index++, model.registerDatetime.getTime());
        setVal(statement, index++, model.updateDatetime.getTime());
        setVal(statement, index++, model.delFlg);
    }

    @Override
    public void setCols() {
        cols.add("divisionId");
        cols.add("divisionName");
        cols.add("salesFlg");
        cols.add("registerDatetime");
        cols.add("updateDatetime");
        cols.add("delFlg");
    }

    @Override
    public boolean isTargetModel(Class<?> clazz) {
        // Matches DivisionListJsonModel and any of its supertypes, such as Object.
        return clazz.isAssignableFrom(DivisionListJsonModel.class);
    }

}
