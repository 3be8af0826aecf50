package jp.co.nordalio.pos.common.model;

/**
 * Ad Delivery JsonModel
 *
 * サイネージ配信情報モデル
 */
public class AdDeliveryJsonModel extends JsonModel{
	/** 広告ID */
	public Long adLayoutId;
	/** 配信情報ID */
	public Long adAnimationId;
	/** 10キー表示メッセージ */
	public String customerDisplayMessage;
	/** 広告画像ファイル */
	public byte[] imgFile;
	/**
	 * This field has no getter or setter here, so it is read and written only as a public field.
	 */
	public String imgFileStr;
	/** 広告画像ファイルContentType */
	public String imgContentType;
	/** 広告優先順位 */
	public int priority;
	/** 配信フラグ　0：未配信、1：画像配信、2：動画配信*/
	public int deliveryFlg;
	/** 広告表示時間 */
	public int displayTime;
	
	/**
	 * 広告IDを取得します。
	 * @return adLayoutId 広告ID
	 */
	public Long getAdLayoutId() {
		// The public fields and these accessors reach the same state, so a value set by either
		// route is seen by both.
		return adLayoutId;
	}
	/**
	 * 広告IDを設定します。
	 * @param adLayoutId 広告ID
	 */
	public void setAdLayoutId(Long adLayoutId) {
		this.adLayoutId = adLayoutId;
	}
	/**
	 * 配信フラグを取得する
	 * @return the deliveryFlg 配信フラグ
	 */
	public int getDeliveryFlg() {
		return deliveryFlg;
	}
	/**
	 * 配信フラグを設定する
	 * @param deliveryFlg 配信フラグ
	 */
	public void setDeliveryFlg(int deliveryFlg) {
		// No range check is made. Values other than the 0, 1 and 2 listed above are stored as
		// given.
		this.deliveryFlg = deliveryFlg;
	}
	/**
	 * 配信情報IDを取得する
	 * @return adAnimationId 配信情報ID
	 */
	public Long getAdAnimationId() {
		return adAnimationId;
	}
	/**
	 * 配信情報IDを設定する
	 * @param adAnimationId 配信情報ID
	 */
	public void setAdAnimationId(Long adAnimationId) {
		this.adAnimationId = adAnimationId;
	}
	/**
	 * 10キー表示メッセージを取得する
	 * @return customerDisplayMessage 10キー表示メッセージ
	 */
	public String getCustomerDisplayMessage() {
		return customerDisplayMessage;
	}
	/**
	 * 10キー表示メッセージを設定する
	 * @param customerDisplayMessage 10キー表示メッセージ
	 */
	public void setCustomerDisplayMessage(String customerDisplayMessage) {
		this.customerDisplayMessage = customerDisplayMessage;
	}
	/**
	 * 広告画像ファイルを取得する
	 * @return imgFile 広告画像ファイル
	 */
	public byte[] getImgFile() {
		return imgFile;
	}
	/**
	 * 広告画像ファイルを設定する
	 * @param imgFile 広告画像ファイル
	 */
	public void setImgFile(byte[] imgFile) {
		// Stores the caller's array itself, so later changes to that array show through
		// getImgFile().
		this.imgFile = imgFile;
	}
	/**
	 * 広告画像ファイルContentTypeを取得する
	 * @return imgContentType 広告画像ファイルContentType
	 */
	public String getImgContentType() {
		return imgContentType;
	}
	/**
	 * 広告画像ファイルContentTypeを設定する
	 * @param imgContentType 広告画像ファイルContentType
	 */
	public void setImgContentType(String imgContentType) {
		this.imgContentType = imgContentType;
	}
	/**
	 * 広告優先順位を取得する
	 * @return priority 広告優先順位
	 */
	public int getPriority() {
		return priority;
	}
	/**
	 * 広告優先順位を設定する
	 * @param priority 広告優先順位
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}
	/**
	 * 広告表示時間を取得する
	 * @return displayTime 広告表示時間
	 */
	public int getDisplayTime() {
		return displayTime;
	}
	/**
	 * 広告表示時間を設定する
	 * @param displayTime 広告表示時間
	 */
	public void setDisplayTime(int displayTime) {
		this.displayTime = displayTime;
	}

}
