/*
 * Connects a CITIZEN printer over Bluetooth, reusing the escPrinter object and print state
 * inherited from the USB adapter; objClose, not close, releases the printer.
 */
package jp.co.nordalio.pos.printer.adapter;

import android.app.Activity;
import android.content.Context;

import com.norvazo.sdk.ESCPOSPrinter;

import jp.co.nordalio.pos.printer.PosPrinterException;

public class CitizenBluetoothAdapter extends CitizenPrinterAdapter {

    @Override
    public boolean connect(Activity activity) throws PosPrinterException
    {
        boolean result = true;
        init(activity.getApplicationContext());
        // A zero from printerCheck skips the connect call and reports success.
        if(escPrinter.printerCheck() == 0 )
        {
            return result;
        }

        // Bluetooth connection (type 1), port 9100, timeout 5000 ms
        int status = escPrinter.connect(1, "", 9100, 5000);
        if (status != 0) {
            escPrinter.disconnect(); //disconnect
            escPrinter = null;
            // A new ESCPOSPrinter replaces the failed one so that a later connect does not reuse
            // it.
            escPrinter = new ESCPOSPrinter();

            throw new PosPrinterException("connect NG.");
        }

        return result;
    }

    /**
     * Runs on every connect, so the encoding and the cleared position and receipt mode hold for
     * each new connection.
     */
    private void init(Context context) {
        escPrinter.setContext(context);
        escPrinter.setEncoding("Shift_JIS");
        verticalPosition = 0;
        isReceiptMode = false;
    }

    @Override
    public void close() throws PosPrinterException
    {
        // Intentionally does nothing; the connection is released in objClose()
    }

    @Override
    public void objClose() throws PosPrinterException
    {
        escPrinter.disconnect();
        escPrinter = null;
    }
}
