/*
 * Serializable named group of master-update entries; the list is null until assigned.
 */
package jp.co.nordalio.pos.model;

import java.io.Serializable;
import java.util.List;

public class MasterUpdateListModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;

    public List<MasterUpdateModel> masterUpdateList;
}
