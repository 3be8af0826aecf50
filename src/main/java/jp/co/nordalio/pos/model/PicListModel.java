/*
 * Serializable holder pairing a list of PicModel entries with a set of string ids; both public
 * fields start null.
 */
package jp.co.nordalio.pos.model;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public class PicListModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * PICマスタ
	 */
	public List<PicModel> picList;

	/**
	 * PICマスタIDセット
	 */
	public Set<String> addedPic;

}
