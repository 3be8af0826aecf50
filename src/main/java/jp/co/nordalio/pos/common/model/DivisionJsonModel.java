/*
 * Division record with id, name and an int sales flag plus audit columns; it has no logic.
 */
package jp.co.nordalio.pos.common.model;

import java.sql.Timestamp;

public class DivisionJsonModel {
    public Long divisionId;
    public String divisionName;

    public int salesFlg;

    public Timestamp registerDatetime;
    public Timestamp updateDatetime;
    public String registerUser;
    public String updateUser;
    public Long versionNo;
    public int delFlg;
}
