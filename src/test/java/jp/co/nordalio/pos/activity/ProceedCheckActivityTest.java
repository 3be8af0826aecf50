/*
 * Sells two goods on a register set to yesterday's business date, then checks the two sales
 * reports opened from the side menu. The goods are 150 + 110 yen, so both reports expect one sale
 * of ￥260. The register report reads this register's own bills. The shop report reads the server's
 * data, so SalesDay.upload must run before the menu is opened. Each print check records the output
 * length first and inspects only what is printed after it.
 */
package jp.co.nordalio.pos.activity;

import static jp.co.nordalio.pos.PosFixture.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.nordalio.pos.PosFixture;
import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.model.SellingListModel;

import static org.robolectric.Shadows.shadowOf;

/** レジ別売上 from this register's bills and 店舗別売上 from the shop server (side menu) for a past business date, each with its print. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class ProceedCheckActivityTest {

    PosFixture f;
    Activity subtotal;

    @Before
    public void setUp() throws Exception {
        f = PosFixture.start();
        // A printer type is set so that the reports' prints reach f.printed().
        f.pref(PrefKey.PRINTER_TYPE, 1);
        Activity product = f.toProductScreen();
        // opened on a past business date (as the opening's date picker leaves it): the bills are of that date, their clock times of today
        f.pref(PrefKey.START_SERVICE_DATE, BillFixture.day(-1));
        // The sale pays 260 with 1,000 in cash, and the subtotal screen it returns opens the side
        // menu.
        subtotal = SalesDay.sell(f, product, "4901000000013", "4901000000075");
    }

    @After
    public void tearDown() {
        f.stop();
    }

    @Test
    public void registerSalesAndPrint() {
        Activity cashier = SalesDay.menu(subtotal, R.id.proceedRegisterView, ProceedCheckCashierActivity.class);
        assertEquals("総売上 1回 ￥260", first(cashier));
        // Only output added after this offset is checked, so the receipt printed in setUp is
        // ignored.
        int before = f.printed().length();
        PosFixture.click(cashier, R.id.outputBtn);
        PosFixture.waitFor(() -> f.printed().length() > before, "the print");
        String printed = f.printed().substring(before);
        assertTrue(printed, printed.contains("レジ別売上") && printed.contains("￥260"));
    }

    /** The shop's sales of the business date from the server for a code typed with its leading zeros; an unknown shop code and a reversed time range are refused. */
    @Test
    public void shopSalesFromServer() throws Exception {
        // Sends the bill to the server, which the shop report then reads.
        SalesDay.upload();
        Activity shop = SalesDay.menu(subtotal, R.id.proceedShopView, ProceedCheckShopActivity.class);
        // The field starts with this register's shop code.
        assertEquals(PosFixture.SHOP_CODE, textOf(shop, R.id.shopCodeText));
        PosFixture.keys(shop, "C" + PosFixture.SHOP_CODE + "\n");
        ListView list = shop.findViewById(R.id.proceedCkeckList);
        // The shop sales come from the server asynchronously, so the list is read once it has
        // rows.
        PosFixture.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, "the shop sales");
        assertEquals("総売上 1回 ￥260", first(shop));
        assertEquals("さくら商店 駅前店", textOf(shop, R.id.shopNameText));
        int before = f.printed().length();
        PosFixture.click(shop, R.id.outputBtn);
        PosFixture.waitFor(() -> f.printed().length() > before, "the print");
        assertTrue(f.printed().substring(before).contains("店舗別売上"));

        ((Spinner) shop.findViewById(R.id.fromTimeZone)).setSelection(12);
        ((Spinner) shop.findViewById(R.id.toTimeZone)).setSelection(11);
        PosFixture.click(shop, R.id.searchBtn);
        assertEquals(shop.getString(R.string.time_zone_error),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString());

        ((Spinner) shop.findViewById(R.id.toTimeZone)).setSelection(23);
        // Clears earlier dialogs so that the wait below sees only the shop search's answer.
        ShadowAlertDialog.reset();
        PosFixture.keys(shop, "C999999\n");
        PosFixture.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, "the shop search");
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(shop.getString(R.string.alert_error_shop_search_title), shadowOf(error).getTitle().toString());
        // After the refused search the list holds no rows.
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * Joins the title, count and amount of the list's first row, the total-sales line in both
     * reports.
     */
    private static String first(Activity screen) {
        ListView list = screen.findViewById(R.id.proceedCkeckList);
        SellingListModel row = (SellingListModel) list.getAdapter().getItem(0);
        return row.getItemTitle() + " " + row.getItemSum() + " " + row.getItemValue();
    }
}
