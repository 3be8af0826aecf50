package jp.co.nordalio.pos.common.model;

/**
 * WebAPI存在確認Jsonモデル
 */
public class AdminJsonModel extends JsonModel
{
	/** 存在可否 */
	public Boolean isAdmin;
}
