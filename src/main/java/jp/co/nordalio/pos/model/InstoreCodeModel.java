/*
 * Public-field holder for an in-store code; the price is boxed and may be null.
 */
package jp.co.nordalio.pos.model;

public class InstoreCodeModel {

    public String relationCd;

    public String skuCd;

    public String type;

    public String url;

    public String[] lines;

    public Integer price;
}
