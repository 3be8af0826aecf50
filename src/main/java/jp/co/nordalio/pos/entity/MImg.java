/*
 * Maps m_img for ORMLite, holding an image's bytes beside its file name and content type under a
 * Long id that is assigned, not generated. Each column takes its field's name.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = MImg.TABLE_NAME)
public class MImg {
	public static final String TABLE_NAME = "m_img";

	@DatabaseField(id = true)
	protected Long imgId;

	/**
	 * A byte[] field needs DataType.BYTE_ARRAY declared in order to be stored as a blob.
	 */
	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	protected byte[] imgFile;

	@DatabaseField
	protected String imgFilename;

	@DatabaseField
	protected String imgContentType;


	public Long getImgId() {
		return imgId;
	}

	public void setImgId(Long imgId) {
		this.imgId = imgId;
	}

	/**
	 * Returns the stored array itself, so changes made by the caller alter this entity.
	 */
	public byte[] getImgFile() {
		return imgFile;
	}

	public void setImgFile(byte[] imgFile) {
		this.imgFile = imgFile;
	}

	public String getImgFilename() {
		return imgFilename;
	}

	public void setImgFilename(String imgFilename) {
		this.imgFilename = imgFilename;
	}

	public String getImgContentType() {
		return imgContentType;
	}

	public void setImgContentType(String imgContentType) {
		this.imgContentType = imgContentType;
	}




}
