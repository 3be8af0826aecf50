/*
 * Pairs a menu label with the activity class opened for it. The next-activity getter and setter
 * read and write that class field, and nothing here checks that it is non-null.
 */
package jp.co.nordalio.pos.model;

import jp.co.nordalio.pos.common.activity.PosActivity;

/**
 * メニューのデータモデルクラス
 *
 */
public class MenuModel {

    /**
     * メニュー名
     */
    private String menuText;

    private Class<? extends PosActivity> clazz;

    public MenuModel(Class<? extends PosActivity> clazz, String menuText) {
        this.clazz = clazz;
        this.menuText = menuText;
    }

    public Class<? extends PosActivity> getNextActivity() {
        return clazz;
    }

    public void setNextActivity(Class<? extends PosActivity> clazz) {
        this.clazz = clazz;
    }

    public String getMenuText() {
        return menuText;
    }

    public void setMenuText(String menuText) {
        this.menuText = menuText;
    }
}
