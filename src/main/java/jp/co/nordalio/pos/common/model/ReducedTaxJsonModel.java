/*
 * Reduced tax entry with name, integer rate, validity date range and a hex color string, plus
 * audit columns.
 */
package jp.co.nordalio.pos.common.model;

import java.sql.Timestamp;
import java.util.Date;

public class ReducedTaxJsonModel {
    public Long reducedTaxId;
    public String taxName;
    public int taxRate;
    public Date startDate;
    public Date endDate;
    public String hexColor;

    public Timestamp registerDatetime;
    public Timestamp updateDatetime;
    public String registerUser;
    public String updateUser;
    public Long versionNo;
    public int delFlg;
}
