package jp.co.nordalio.pos.common.exception;

/**
 * Tax TypeException
 *
 * Tax Type例外
 */
public class TaxTypeException extends Exception
{
    /** Serial Version UID */
    private static final long serialVersionUID = 1L;

    /**
     * constructor
     *
     * コンストラクタ
     */
    public TaxTypeException()
    {
    }

    /**
     * constructor
     *
     * コンストラクタ
     * @param errorMessage エラーメッセージ
     * @param throwable Throwable
     */
    public TaxTypeException(String errorMessage,
            Throwable throwable)
    {
        // Keeps the cause, so the underlying failure's stack trace is reported together with this
        // checked exception.
        super(errorMessage, throwable);
    }

    /**
     * constructor
     *
     * コンストラクタ
     * @param errorMessage エラーメッセージ
     */
    public TaxTypeException(String errorMessage)
    {
        super(errorMessage);
    }

    /**
     * constructor
     *
     * コンストラクタ
     * @param throwable Throwable
     */
    public TaxTypeException(Throwable throwable)
    {
        // With only a cause, the message becomes the cause's toString(), or null when the cause is
        // null.
        super(throwable);
    }

}
