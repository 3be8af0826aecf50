/*
 * Empty class with no fields or methods.
 */
package jp.co.nordalio.pos.model;

public class ProductSearchResultModel {
}
