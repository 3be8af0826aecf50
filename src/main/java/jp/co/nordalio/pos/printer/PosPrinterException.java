/*
 * Checked exception for printer operations. Its four constructors match Exception's, so an adapter
 * can wrap an SDK failure as the cause, with or without a message.
 */
package jp.co.nordalio.pos.printer;

/**
 * プリンタ操作の失敗を表す例外。
 * 各プリンタSDKの例外は原因(cause)として保持する。
 */
public class PosPrinterException extends Exception {

    private static final long serialVersionUID = 1L;

    public PosPrinterException() {
        super();
    }

    public PosPrinterException(String message) {
        super(message);
    }

    public PosPrinterException(Throwable cause) {
        super(cause);
    }

    public PosPrinterException(String message, Throwable cause) {
        super(message, cause);
    }
}
