/*
 * Read-only contract: code, name, and register and update times as boxed Longs.
 */
package jp.co.nordalio.pos.model;

public interface MasterUpdateResultModel {
    String getCode();

    String getName();

    Long getRegisterDatetime();

    Long getUpdateDatetime();
}
