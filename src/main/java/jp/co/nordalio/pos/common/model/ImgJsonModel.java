/*
 * Image record holding the raw bytes in imgFile together with the file name and content type.
 */
package jp.co.nordalio.pos.common.model;

public class ImgJsonModel {
    public Long imgId;
    public byte[] imgFile;
    public String imgFilename;
    public String imgContentType;

}
