package jp.co.nordalio.pos.common.model;

/**
 * List wrapper binding JsonListModel to ImgJsonModel elements; it adds no members.
 */
public class ImgListJsonModel extends JsonListModel<ImgJsonModel> {
}
