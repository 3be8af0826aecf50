package jp.co.nordalio.pos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;

import jp.co.nordalio.pos.PosApplication;
import jp.co.nordalio.pos.PosFixture;
import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PrefKey;
import stub.printer.WiFiPrinter;

/**
 * A paid bill prints its receipt on the SII printer and opens the drawer; the same receipt
 * reprinted (会計明細) on the Epson Bluetooth printer and on the Sunmi (bitmaps; their drawn text
 * is recorded by the canvas shadow) carries the same items and totals. The Citizen Wi-Fi printer
 * is reached over TCP on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextCanvas.class, qualifiers = "w1280dp-h800dp-mdpi")
public class ReceiptPrinterJobTest {

    /** The bill's items and totals: 150 + 110 paid with 1,000 in cash. */
    private static final String[] RECEIPT = {"おにぎり 鮭", "ボールペン 黒", "￥260", "￥1,000", "￥740"};

    private PosFixture f;
    private WiFiPrinter wifi;

    @Before
    public void setUp() throws Exception {
        f = PosFixture.start();
        wifi = new WiFiPrinter().start();
    }

    @After
    public void tearDown() {
        wifi.stop();
        f.stop();
    }

    @Test
    public void sameReceiptOnEachPrinter() throws Exception {
        Activity product = sell();
        assertReceipt("SII", f.printed());
        assertTrue(f.printed().indexOf("[CUT]") < f.printed().indexOf("[DRAWER]"));

        reprint(product, 5, "00:01:90:AA:BB:CC");
        PosFixture.waitFor(() -> f.printed().contains("[CUT]"), "the Epson receipt");
        assertReceipt("Epson", f.printed());

        TextCanvas.DRAWN.clear();
        reprint(product, 6, "");
        PosFixture.waitFor(() -> f.printed().contains("[FEED]"), "the Sunmi receipt");
        assertTrue(f.printed(), f.printed().contains("[IMAGE 576x"));
        assertReceipt("Sunmi", TextCanvas.drawn());

        reprint(product, 3, "127.0.0.1");
        PosFixture.waitFor(() -> wifi.getConnections() > 0, "the Wi-Fi printer's connection");
    }

    /** Two receipts (TWO_RECEIPT_PRINT): the 【控え】 copy prints the same 小計 as the first. */
    @Test
    public void copyCarriesTheSameSubtotal() {
        f.pref(PrefKey.TWO_RECEIPT_PRINT, true);
        sell();
        String printed = f.printed();
        String copy = printed.substring(printed.indexOf("【控え】"));
        assertTrue(printed, copy.matches("(?s).*小計 *￥260.*"));
        assertFalse(printed, copy.contains("￥520"));
    }

    /** The bill of RECEIPT sold and paid on the SII printer, through its drawer; returns the sales screen. */
    private Activity sell() {
        f.pref(PrefKey.PRINTER_TYPE, 1);
        Activity product = f.toProductScreen();
        PosFixture.scan(product, "4901000000013");
        PosFixture.scan(product, "4901000000075");
        Activity subtotal = PosFixture.subtotal(product);
        PosFixture.tender(subtotal, "現金", "1000");
        PosFixture.keys(subtotal, "\n");
        PosFixture.waitFor(() -> f.printed().contains("[DRAWER]"), "the SII receipt and the drawer");
        return product;
    }

    /** The receipt again from 会計明細 after the printer type is changed (the settings drop the old printer). */
    private void reprint(Activity from, int printerType, String accessPoint) throws Exception {
        f.pref(PrefKey.PRINTER_TYPE, printerType);
        f.pref(PrefKey.PRINTER_ACCESS_POINT, accessPoint);
        ((PosApplication) f.context).getPosData().setPosPrinter(null);
        Files.write(f.printerOut.toPath(), new byte[0]);
        PosFixture.click(from, R.id.maintenance);
        PosFixture.click(from, R.id.billDetailView);
        Activity check = PosFixture.next(from, BillCheckActivity.class);
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        ListView bills = check.findViewById(R.id.billCheckList);
        assertEquals(1, bills.getAdapter().getCount());
        bills.performItemClick(bills.getAdapter().getView(0, null, bills), 0, 0);
        Activity detail = PosFixture.next(check, BillDetailActivity.class);
        PosFixture.click(detail, R.id.outputReceiptBtn);
    }

    private static void assertReceipt(String printer, String printed) {
        for (String s : RECEIPT) {
            assertTrue(printer + " receipt lacks " + s + ":\n" + printed, printed.contains(s));
        }
    }
}
