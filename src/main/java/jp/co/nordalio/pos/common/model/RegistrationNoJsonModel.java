/*
 * Registration number record with company name and audit columns; it has no logic.
 */
package jp.co.nordalio.pos.common.model;

import java.sql.Timestamp;

public class RegistrationNoJsonModel {
    public Long registrationId;
    public String registrationNo;
    public String companyName;

    public Timestamp registerDatetime;
    public Timestamp updateDatetime;
    public String registerUser;
    public String updateUser;
    public Long versionNo;
    public int delFlg;
}
