/*
 * Adds a list of customer entries to the inherited result fields.
 */
package jp.co.nordalio.pos.model;

import java.util.List;

public class CustomerReferenceResultJsonModel extends ResultJsonModel {

    public List<CustomerAmcModel> cust_list;
}
