package jp.co.nordalio.pos.common.model;

import java.sql.Timestamp;

/**
 * Classification Type Json Model
 *
 * Classification Type Jsonモデル
 */
public class ClassificationTypeJsonModel {
	/** ID */
	public Long classificationTypeId;
	/** CLASSIFICATION TYPE名 */
	public String classificationTypeName;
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
