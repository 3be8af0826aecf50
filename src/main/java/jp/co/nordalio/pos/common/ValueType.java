/*
 * Contract for types that expose a single value through getValue.
 */
package jp.co.nordalio.pos.common;

public interface ValueType {

	public Object getValue();

}
