package jp.co.nordalio.pos.common.model.stores;

/**
 * STORES 会員照会APIに渡す型
 */
public class StoresCustomerReferenceJsonModel extends StoresJsonModel {

    /**
     * ブランド/アプリに紐づく会員ID
     */
    public String user_identifier;
}
