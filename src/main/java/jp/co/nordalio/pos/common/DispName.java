/*
 * Declares a contract for supplying a display name string.
 */
package jp.co.nordalio.pos.common;

public interface DispName {

    String getDispName();
}
