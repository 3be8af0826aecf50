/*
 * Customer record with card number, names in two forms plus a combined name, a point balance and
 * two yearly sums; it extends JsonModel and has no behaviour.
 */
package jp.co.nordalio.pos.common.model;

public class CustomerJsonModel extends JsonModel {
    public Long id;
    public String cardNo;
    public String lastName;
    public String firstName;
    public String lastNameKana;
    public String firstNameKana;
    public String name;
    public int point;
    public long lastYearSum;
    public long currentYearSum;
    public int delFlg;
}
