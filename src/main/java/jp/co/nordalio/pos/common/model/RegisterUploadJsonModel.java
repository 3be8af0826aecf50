/*
 * Upload payload carrying the previous sync date, the sending register id and a list of register
 * records.
 */
package jp.co.nordalio.pos.common.model;

import java.util.Date;
import java.util.List;

public class RegisterUploadJsonModel {
    // 前回同期日時
    public Date beforeUploadDate;
    // 端末ID
    public Long registerId;
    public List<RegisterJsonModel> list;
}
