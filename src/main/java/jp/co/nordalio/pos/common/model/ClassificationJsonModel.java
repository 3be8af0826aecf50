package jp.co.nordalio.pos.common.model;

import java.sql.Timestamp;

/**
 * Classification Json Model
 *
 *  Classification Jsonモデル
 */
public class ClassificationJsonModel {
	/** ID */
	public Long classificationId;
	/** CLASSIFICATION名 */
	public String classificationName;
	/** CLASSIFICATION_CODE */
	public String classificationCode;
	/** CLASSIFICATION_TYPE_ID */
	public Long classificationTypeId;
	/** 削除フラグ */
	public int delFlg;
	/** 登録日時 */
	public Timestamp registerDatetime;
	/** 登録者ID */
	public String registerUser;
	/** 更新日時 */
	public Timestamp updateDatetime;
	/** 更新者ID */
	public String updateUser;
	/** 排他制御用バージョン */
	public Long versionNo;
}
