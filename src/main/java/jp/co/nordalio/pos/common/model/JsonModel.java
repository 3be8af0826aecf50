/*
 * Empty abstract base extended by several models; it declares no members.
 */
package jp.co.nordalio.pos.common.model;

public abstract class JsonModel {
}
