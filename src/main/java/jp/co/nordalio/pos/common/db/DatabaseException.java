/*
 * Unchecked exception pairing a message with its cause, so callers need not declare it.
 */
package jp.co.nordalio.pos.common.db;

public class DatabaseException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    public DatabaseException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
