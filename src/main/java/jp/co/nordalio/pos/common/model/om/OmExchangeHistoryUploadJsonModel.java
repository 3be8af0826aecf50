/*
 * Wraps a list of OmExchangeHistoryModel records in a single object.
 */
package jp.co.nordalio.pos.common.model.om;

import java.util.List;

public class OmExchangeHistoryUploadJsonModel {
	public List<OmExchangeHistoryModel> list;
}
