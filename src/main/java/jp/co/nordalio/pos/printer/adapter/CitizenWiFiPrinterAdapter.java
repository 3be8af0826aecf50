/*
 * Replaces the USB connection with a network one: connect builds a fresh SDK instance, skips
 * connecting when printerCheck returns 0, and otherwise connects to the address from setIpAdress
 * on port 9100. All printing is inherited. close drops the instance, so connect must run again
 * before further printing.
 */
package jp.co.nordalio.pos.printer.adapter;

import android.app.Activity;
import android.content.Context;

import com.norvazo.sdk.ESCPOSPrinter;

import jp.co.nordalio.pos.printer.PosPrinterException;

import org.apache.commons.lang3.StringUtils;

/**
 * WIFIプリンタ実装クラス
 *
 */
public class CitizenWiFiPrinterAdapter extends CitizenPrinterAdapter {

    private String ipAdress;


    @Override
    public boolean connect(Activity activity) throws PosPrinterException {

        init(activity.getApplicationContext());

        boolean ret = true;

        int nResult = this.escPrinter.printerCheck();

        // When no address was set through setIpAdress, a failed check throws immediately.
        if (nResult != 0) {
            //接続が確立されていなかったら行う

            if (!StringUtils.isEmpty(ipAdress)) {
                //指定されている場合のみ
                nResult = this.escPrinter.connect(0, ipAdress, 9100);
                if (nResult != 0) {
                    throw new PosPrinterException("connect NG.");
                }
            } else {
                throw new PosPrinterException("connect NG.");
            }
        }


        return ret;
    }


    /**
     * Separate from the base class's private init; it disconnects the old instance and creates a
     * new one.
     */
    private void init(Context context) {

        if (this.escPrinter != null) {
            this.escPrinter.disconnect();
        }
        this.escPrinter = new ESCPOSPrinter();
        this.escPrinter.setContext(context);
        this.escPrinter.setEncoding(CHARACTER_SET);
        // 変数を初期化する
        this.verticalPosition = 0;
        this.isReceiptMode = false;
    }


    @Override
    public void close() throws PosPrinterException {

        this.escPrinter.disconnect();
        // Until connect runs again, inherited methods that use escPrinter would throw
        // NullPointerException.
        this.escPrinter = null;
    }


    @Override
    public void setIpAdress(String ipAdress) {

        this.ipAdress = ipAdress;
    }

}
