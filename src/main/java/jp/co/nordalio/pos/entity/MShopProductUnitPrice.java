/*
 * Maps one row of m_shop_product_unit_price to an ORMLite entity that carries a unit price and
 * audit columns. Each column name is held in a public constant that the field annotations reuse,
 * so queries can name columns with the same strings. All fields are primitives, but several
 * accessors take or return boxed Long values.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 商品別価格設定
 *
 */
@DatabaseTable(tableName = MShopProductUnitPrice.TABLE_NAME)
public class MShopProductUnitPrice {

    public static final String TABLE_NAME = "m_shop_product_unit_price";

    /**
     * The annotations below refer to these column-name constants, so renaming a column means
     * changing only its constant.
     */
    public static final String ID = "id";

    public static final String UNIT_PRICE = "unit_price";

    public static final String REGISTER_DATETIME = "register_datetime";

    public static final String REGISTER_USER = "register_user";

    public static final String UPDATE_DATETIME = "update_datetime";

    public static final String UPDATE_USER = "update_user";

    public static final String VERSION_NO = "version_no";

    public static final String DEL_FLG = "del_flg";

    /**
     * ID
     */
    @DatabaseField(columnName = ID, id = true)
    protected long id;

    /**
     * 商品別単価
     */
    @DatabaseField(columnName = UNIT_PRICE)
    protected int unitPrice;

    /**
     * 登録日時
     */
    @DatabaseField(columnName = REGISTER_DATETIME)
    protected long registerDatetime;

    /**
     * 登録者
     */
    @DatabaseField(columnName = REGISTER_USER)
    protected String registerUser;

    /**
     * 更新日時
     */
    @DatabaseField(columnName = UPDATE_DATETIME)
    protected long updateDatetime;

    /**
     * 更新者
     */
    @DatabaseField(columnName = UPDATE_USER)
    protected String updateUser;

    /**
     * バージョン番号
     */
    @DatabaseField(columnName = VERSION_NO)
    protected long versionNo;

    /**
     * 削除フラグ
     */
    @DatabaseField(columnName = DEL_FLG)
    protected int delFlg;

    public long getId() {
        return id;
    }

    public void setId(long shopProductUnitPriceId) {
        this.id = shopProductUnitPriceId;
    }

    public int getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(int unitPrice) {
        this.unitPrice = unitPrice;
    }

    /**
     * The field is a primitive long, so this autoboxes and never returns null; a new object
     * reports 0.
     */
    public Long getRegisterDatetime() {
        return registerDatetime;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException instead of clearing the
     * value.
     */
    public void setRegisterDatetime(Long registerDatetime) {
        this.registerDatetime = registerDatetime;
    }

    public String getRegisterUser() {
        return registerUser;
    }

    public void setRegisterUser(String registerUser) {
        this.registerUser = registerUser;
    }

    public Long getUpdateDatetime() {
        return updateDatetime;
    }

    /**
     * Unboxes like setRegisterDatetime, so a null argument throws NullPointerException.
     */
    public void setUpdateDatetime(Long updateDatetime) {
        this.updateDatetime = updateDatetime;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    /**
     * Unlike the two datetime accessors, the version number uses primitive long on both sides.
     */
    public long getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(long versionNo) {
        this.versionNo = versionNo;
    }

    public int getDelFlg() {
        return delFlg;
    }

    public void setDelFlg(int delFlg) {
        this.delFlg = delFlg;
    }
}
