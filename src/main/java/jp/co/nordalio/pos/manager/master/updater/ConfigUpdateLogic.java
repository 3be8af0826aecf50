/*
 * Copies configuration records, each an id with value, value2 and howto fields plus a delete flag,
 * into m_config through MasterUpdateLogic. getParams sends no extra request values. setCols and
 * setStatment list the same five columns in the same order.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.ConfigJsonModel;
import jp.co.nordalio.pos.common.model.ConfigListJsonModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

/**
 * Configマスターテーブルを更新するクラスです
 */
public class ConfigUpdateLogic extends MasterUpdateLogic<ConfigJsonModel, ConfigListJsonModel> {

    /**
     * コンストラクタ
     *
     * @param activity リクエスト元の画面
     */
    public ConfigUpdateLogic(PosActivity activity) {
        super(activity, ConfigListJsonModel.class);
        tableName = "m_config";
    }

    @Override
    public Map<String, ?> getParams() {
        // Returns the inherited params map unchanged, so the request has no shop filter.
        return params;
    }

    @Override
    public void setStatment(SQLiteStatement statement, int index, ConfigJsonModel model) throws Exception {
        // Five values are bound from the caller's index upward in setCols order; none are dates,
        // so no getTime call can fail here.
        setVal(statement, index++, model.id);
        setVal(statement, index++, model.value);
        setVal(statement, index++, model.value2);
        setVal(statement, index++, model.howto);
        setVal(statement, index++, model.delFlg);
    }

    @Override
    public void setCols() {
        cols.add("id");
        cols.add("value");
        cols.add("value2");
        cols.add("howto");
        cols.add("delFlg");
    }

    @Override
    public boolean isTargetModel(Class<?> clazz) {
        // Matches ConfigListJsonModel and any of its supertypes.
        return clazz.isAssignableFrom(ConfigListJsonModel.class);
    }

}
