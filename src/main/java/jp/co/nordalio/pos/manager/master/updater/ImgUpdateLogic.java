/*
 * Turns downloaded image records into rows of the local m_img table: setCols names four fields,
 * setStatment binds one ImgJsonModel's values in the same order, and isTargetModel picks out
 * ImgListJsonModel responses.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.ImgJsonModel;
import jp.co.nordalio.pos.common.model.ImgListJsonModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

public class ImgUpdateLogic extends MasterUpdateLogic<ImgJsonModel,ImgListJsonModel> {

    public ImgUpdateLogic(PosActivity activity) {
        super(activity, ImgListJsonModel.class);
        // Assigned only after the base constructor has returned.
        this.tableName = "m_img";
    }

    @Override
    public Map<String, ?> getParams() {
        return params;
    }

    @Override
    public void setStatment(SQLiteStatement stmt, int i, ImgJsonModel model) throws Exception {
        this.setVal(stmt, i++, model.imgId);
        this.setVal(stmt, i++, model.imgFile);
        this.setVal(stmt, i++, model.imgFilename);
        this.setVal(stmt, i, model.imgContentType);
    }

    @Override
    public void setCols() {
        cols.add("imgId");
        cols.add("imgFile");
        cols.add("imgFilename");
        cols.add("imgContentType");
    }

    @Override
    public boolean isTargetModel(Class<?> responseModel) {
        return responseModel.isAssignableFrom(ImgListJsonModel.class);
    }
}
