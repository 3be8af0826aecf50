/*
 * Product category record with code, name, parent category id and a parent flag plus audit
 * columns; parentCategoryId is boxed and may be null.
 */
package jp.co.nordalio.pos.common.model;

import java.sql.Timestamp;

public class ProductCategoryJsonModel {
    public Long categoryId;
    public String categoryCode;
    public String categoryName;
    public Long parentCategoryId;
    
    public int parentCategoryFlg;

    public Timestamp registerDatetime;
    public Timestamp updateDatetime;
    public String registerUser;
    public String updateUser;
    public Long versionNo;
    public int delFlg;
}
