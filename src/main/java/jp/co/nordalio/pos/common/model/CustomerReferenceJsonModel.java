/*
 * Customer lookup key holding a card number and a phone number; it extends JsonModel and has no
 * logic.
 */
package jp.co.nordalio.pos.common.model;

public class CustomerReferenceJsonModel extends JsonModel {
    public String cardNo;
    public String phone;
}
