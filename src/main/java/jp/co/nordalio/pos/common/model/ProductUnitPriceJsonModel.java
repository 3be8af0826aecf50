/*
 * Unit price for a product; productId and versionNo are primitives here, so they read 0 rather
 * than null when unset.
 */
package jp.co.nordalio.pos.common.model;

import java.sql.Timestamp;

public class ProductUnitPriceJsonModel {
    public long productId;
    public int unitPrice;

    public Timestamp registerDatetime;
    public Timestamp updateDatetime;
    public String registerUser;
    public String updateUser;
    public long versionNo;
    public int delFlg;
}
