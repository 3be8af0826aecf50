/*
 * Upload payload carrying a list of OperationLogModel entries; the list stays null until it is
 * set.
 */
package jp.co.nordalio.pos.common.model;

import java.util.List;

public class OperationLogUploadJsonModel {
    public List<OperationLogModel> list;
}
