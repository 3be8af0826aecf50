/*
 * Looks up one product that is not marked deleted in m_product, by exact JAN code or by JAN code
 * plus any one trailing character. Both lookups run raw SQL on the helper's readable database with
 * the code as a bound parameter. Both map the first row through createMProduct by column position.
 * Both close the cursor and return null when no row matches.
 */
package jp.co.nordalio.pos.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.entity.MProduct;

public class ProductLoadManager {

    /**
     * The column order here must match the read order in createMProduct. QUERY_IGNORE_CD uses the
     * same 25 columns in the same order.
     */
    private static final String QUERY =
            " SELECT  productId,janCode,instoreCode,productName,productNameKana,  "
            + "sellingPrice,taxType,divisionId,classification1,classification2,classification3,ps,  "
            + "discountType,imgId, reducedTaxId,category,color,size,exPointTargetType,"
            + "registerDatetime,registerUser,updateDatetime,updateUser,versionNo,delFlg  "
            + "FROM m_product  "
            + "WHERE janCode = ? AND delFlg = 0  "
            + "LIMIT 1; ";

    private static final String QUERY_INSTORE_CD =
            " SELECT  productId,janCode,instoreCode,productName,productNameKana,  sellingPrice,taxType,divisionId,classification1,classification2,classification3,ps,  discountType,imgId,"
                    + "registerDatetime,registerUser,updateDatetime,updateUser,versionNo,delFlg  "
                    + "FROM m_product  WHERE instoreCode = ? AND delFlg = 0  "
                    + "LIMIT 1; ";

    /**
     * LIKE allows wildcard matching, and LIMIT 1 keeps only one row even when several codes fit
     * the pattern.
     */
    private static final String QUERY_IGNORE_CD =
            " SELECT  productId,janCode,instoreCode,productName,productNameKana,  "
            + "sellingPrice,taxType,divisionId,classification1,classification2,classification3,ps,  "
            + "discountType,imgId, reducedTaxId,category,color,size,exPointTargetType,"
            + "registerDatetime,registerUser,updateDatetime,updateUser,versionNo,delFlg  "
            + "FROM m_product  "
            + "WHERE janCode LIKE ? AND delFlg = 0  "
            + "LIMIT 1; ";

    private DatabaseHelper dbHelper;

    public ProductLoadManager(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public MProduct loadProduct(String janCode) {

        MProduct product = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] args = {janCode};
        // The code is bound to the ? placeholder, not concatenated into the SQL text.
        Cursor cur = db.rawQuery(QUERY, args);

        // A count of zero leaves product null, and the cursor is still closed before the method
        // returns.
        if (cur.getCount() > 0) {
            // 取得した行の数が1以上の場合
            product = createMProduct(cur);
        }

        cur.close();

        return product;
    }

    public MProduct loadProductIgnoreCd(String janCode) {
        MProduct product = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // 末尾1桁(チェックディジット)を任意の1文字として検索
        String[] args = {janCode + "_"};
        // With a 12-character input such as 490123456789, the pattern 490123456789_ matches any
        // stored code of exactly 13 characters that begins with those digits.
        Cursor cur = db.rawQuery(QUERY_IGNORE_CD, args);

        if (cur.getCount() > 0) {
            // 取得した行の数が1以上の場合
            product = createMProduct(cur);
        }

        cur.close();

        return product;
    }

    /**
     * Columns are read by index in SELECT order, from productId at 0 to delFlg at 24, so adding or
     * moving a column in the queries means changing this sequence too.
     */
    private MProduct createMProduct(Cursor cur) {
        MProduct product = new MProduct();
        int idx = 0;
        // The cursor is moved to the first row first, because a freshly returned cursor sits
        // before the first row and getCount alone does not move it.
        cur.moveToFirst();  // カーソルを最初のデータに移動
        product.setProductId(cur.getLong(idx++));
        product.setJanCode(cur.getString(idx++));
        product.setInstoreCode(cur.getString(idx++));
        product.setProductName(cur.getString(idx++));
        product.setProductNameKana(cur.getString(idx++));
        product.setSellingPrice(cur.getInt(idx++));
        product.setTaxType(cur.getInt(idx++));
        product.setDivisionId(cur.getLong(idx++));
        product.setClassification1(cur.getLong(idx++));
        product.setClassification2(cur.getLong(idx++));
        product.setClassification3(cur.getLong(idx++));
        product.setPs(cur.getInt(idx++));
        product.setDiscountType(cur.getInt(idx++));
        product.setImgId(cur.getLong(idx++));
        product.setReducedTaxId(cur.getLong(idx++));
        product.setCategory(cur.getString(idx++));
        product.setColor(cur.getString(idx++));
        product.setSize(cur.getString(idx++));
        product.setExPointTargetType(cur.getInt(idx++));
        product.setRegisterDatetime(cur.getLong(idx++));
        product.setRegisterUser(cur.getString(idx++));
        product.setUpdateDatetime(cur.getLong(idx++));
        product.setUpdateUser(cur.getString(idx++));
        product.setVersionNo(cur.getLong(idx++));
        product.setDelFlg(cur.getInt(idx));
        return product;
    }
}
