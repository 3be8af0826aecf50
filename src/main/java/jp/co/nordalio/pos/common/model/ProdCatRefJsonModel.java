/*
 * Links a product to a category with an int priority, plus audit columns; the ids are boxed and
 * may be null.
 */
package jp.co.nordalio.pos.common.model;

import java.sql.Timestamp;

public class ProdCatRefJsonModel {
    public Long refId;
    public Long categoryId;
    public Long productId;
    public int priority;

    public Timestamp registerDatetime;
    public Timestamp updateDatetime;
    public String registerUser;
    public String updateUser;
    public Long versionNo;
    public int delFlg;
}
