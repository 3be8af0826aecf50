/*
 * Register terminal record tied to a shop by id and code, with its number, MAC address and audit
 * columns; it extends JsonModel.
 */
package jp.co.nordalio.pos.common.model;

import java.sql.Timestamp;

public class RegisterJsonModel extends JsonModel {
    public Long registerId;
    public Long shopId;
    public String registerNo;
    public String shopCode;
    public String macAddress;

    public Timestamp registerDatetime;
    public Timestamp updateDatetime;
    public String registerUser;
    public String updateUser;
    public Long versionNo;
    public int delFlg;
}
