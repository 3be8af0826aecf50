/*
 * Walks the settings screen through printer and customer-display choices, saving, the support
 * login, and the information and layout screens. setUp builds the surroundings: the fixture, a
 * WiFiPrinter on this host, the fixture server's host given to BillFixture, the Wi-Fi DHCP data
 * and one paired Bluetooth device. The helpers find a settings row by its display name, tap a
 * value and then a choice button, wait for the search's result dialog and pick an item from it.
 * Before each search after the first, ShadowAlertDialog.reset clears the earlier dialog so that
 * await sees only the new one. tearDown stops both servers and clears the discovery property.
 */
package jp.co.nordalio.pos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashSet;

import jp.co.nordalio.pos.PosApplication;
import jp.co.nordalio.pos.PosFixture;
import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.LayoutDto;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import stub.printer.WiFiPrinter;

/** 設定: printer type and access point (Epson discovery, Citizen Wi-Fi search), customer display, save; support login; information; layout display. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class PrefSettingJobTest {

    /**
     * The paired display's address. The display choice lists it in brackets after the name and
     * saves it as the access point.
     */
    private static final String DISPLAY = "00:11:22:33:44:55";

    private PosFixture f;
    private WiFiPrinter wifi;
    /**
     * Shared by setUp and the test to reach system services and string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        f = PosFixture.start();
        wifi = new WiFiPrinter().start();
        // Gives BillFixture the fixture server's host, where the login and bill data are handled
        // in these tests.
        BillFixture.server(app, f.server.getHost());
        // the shop's Wi-Fi network is this host's loopback (127.0.0.1/8), where the stand-in printer answers
        DhcpInfo dhcp = new DhcpInfo();
        // Written low byte first, as DhcpInfo stores addresses, giving the address and the /8 mask
        // named in the comment above.
        dhcp.ipAddress = 0x0100007f;
        dhcp.netmask = 0x000000ff;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // a paired tablet as the customer display
        BluetoothAdapter bt = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(bt).setEnabled(true);
        BluetoothDevice display = ShadowBluetoothDevice.newInstance(DISPLAY);
        shadowOf(display).setName("お客様表示");
        // BluetoothClass has no public constructor, so reflection builds one of the major class
        // COMPUTER.
        shadowOf(display).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.Major.COMPUTER)));
        // The display is the only bonded device, so the paired-devices dialog lists it alone.
        shadowOf(bt).setBondedDevices(new HashSet<>(Collections.singletonList(display)));
    }

    @After
    public void tearDown() {
        wifi.stop();
        f.stop();
        // The discovery property is global to the JVM, so it is cleared to keep it from reaching
        // later tests.
        System.clearProperty("pos.printer.discovery");
    }

    @Test
    public void chooseSaveAndSupport() throws Exception {
        // The Epson discovery reports this address, which pick selects below.
        System.setProperty("pos.printer.discovery", "BT:00:01:90:AA:BB:CC");
        f.pref(PrefKey.PRINTER_SEARCH_TIME, 5);
        BillFixture.bill(app, BillFixture.day(0), 1, 0, 0, 1100, "りんご"); // not yet sent
        // setup() runs create, start and resume, so the settings list is populated before the rows
        // are read.
        Activity pref = Robolectric.buildActivity(PrefSettingActivity.class).setup().get();

        // EPSON Bluetooth: the ePOS2 discovery lists the printer; it becomes the access point
        choose(pref, PrefKey.PRINTER_TYPE, "EPSON Bluetooth");
        pick(await("the Epson discovery"), "BT:00:01:90:AA:BB:CC");
        assertEquals("BT:00:01:90:AA:BB:CC", valueOf(pref, PrefKey.PRINTER_ACCESS_POINT));

        // CITIZEN Wi-Fi: the UDP search finds the stand-in printer on this host
        ShadowAlertDialog.reset();
        choose(pref, PrefKey.PRINTER_TYPE, "CITIZEN Wi-Fi");
        pick(await("the Wi-Fi search"), "127.0.0.1");
        assertEquals("127.0.0.1", valueOf(pref, PrefKey.PRINTER_ACCESS_POINT));

        // the Bluetooth customer display: one of the paired devices
        ShadowAlertDialog.reset();
        choose(pref, PrefKey.CUSTOMER_DISPLAY_TYPE, "標準");
        pick(await("the paired devices"), "お客様表示 [" + DISPLAY + "]");
        assertEquals(DISPLAY, valueOf(pref, PrefKey.CUSTOMER_DISPLAY_ACCESS_POINT));

        // saved; a bill not yet sent brings the warning
        PosFixture.click(pref, R.id.confirmBtn);
        // The screen is cast so that the saved preferences can be read back through PrefKey.
        PosActivity screen = (PosActivity) pref;
        // CITIZEN Wi-Fi is saved as type "3" and 標準 as display type "0", both stored as strings.
        assertEquals("3", PrefKey.PRINTER_TYPE.getString(screen));
        assertEquals("127.0.0.1", PrefKey.PRINTER_ACCESS_POINT.getString(screen));
        assertEquals("0", PrefKey.CUSTOMER_DISPLAY_TYPE.getString(screen));
        assertEquals(DISPLAY, PrefKey.CUSTOMER_DISPLAY_ACCESS_POINT.getString(screen));
        // The warning comes from the unsent bill inserted at the start of the test.
        assertEquals(app.getString(R.string.toast_setting_unsentBill_error), toast());

        // support: the admin login is checked by the server; a wrong password is refused
        PosFixture.click(pref, R.id.supportButton);
        Activity login = PosFixture.next(pref, SupportLoginActivity.class);
        // The admin code is typed first; clicking the password field then directs the following
        // keys there.
        PosFixture.keys(login, "9001");
        PosFixture.click(login, R.id.passwordTextView);
        PosFixture.keys(login, "1234\n");
        PosFixture.waitFor(() -> app.getString(R.string.toast_adminCodeORpass_error).equals(toast()), "the refusal");
        // After the refusal, no screen may have been started.
        assertNull(shadowOf(login).getNextStartedActivity());
        PosFixture.keys(login, "C7777\n");
        // A one-element array lets the lambda keep the screen it found, since captured locals must
        // be effectively final.
        Activity[] menu = new Activity[1];
        // Polls until the login's answer starts a screen, which must be the support menu.
        PosFixture.waitFor(() -> (menu[0] = nextOrNull(login)) != null, "the admin login");
        assertEquals(SupportMenuActivity.class, menu[0].getClass());
        assertTrue(((PosApplication) app).getPosData().getIsAdminLogin());
        ListView items = menu[0].findViewById(R.id.menuListView);
        assertEquals(3, items.getAdapter().getCount());

        // information shows the app's version; the layout screen shows the layout it is given
        Activity info = Robolectric.buildActivity(InformationActivity.class).setup().get();
        assertEquals("Version 1.0.0", PosFixture.textOf(info, R.id.version));
        LayoutDto dto = new LayoutDto();
        // With the information layout given, the shown screen must contain that layout's version
        // view.
        dto.layoutId = R.layout.activity_information;
        Activity shown = Robolectric.buildActivity(LayoutDisplayActivity.class,
                new Intent(app, LayoutDisplayActivity.class).putExtra("transitionDto", dto)).setup().get();
        assertNotNull(shown.findViewById(R.id.version));
    }

    // ---- the settings list ----

    private static int row(Activity pref, PrefKey key) {
        // Builds each row's view from the adapter instead of reading the list's children, so rows
        // that are not laid out still count. Returns the first index whose title equals the key's
        // display name, and fails if there is none.
        ListView list = pref.findViewById(R.id.prefList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (key.getDispName().equals(((TextView) v.findViewById(R.id.itemTitle)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no row " + key);
    }

    private static String valueOf(Activity pref, PrefKey key) {
        ListView list = pref.findViewById(R.id.prefList);
        // Uses the same freshly built row view and returns its displayed value text.
        View v = list.getAdapter().getView(row(pref, key), null, list);
        return ((TextView) v.findViewById(R.id.itemValue)).getText().toString();
    }

    /** Taps the item's value and then the button of the choice. */
    private static void choose(Activity pref, PrefKey key, String choice) {
        ListView list = pref.findViewById(R.id.prefList);
        View v = list.getAdapter().getView(row(pref, key), null, list);
        // Tapping the value shows the choice buttons in editableLayout. Only Button children whose
        // text equals the choice count, and the first match is clicked.
        v.findViewById(R.id.itemValue).performClick();
        LinearLayout buttons = pref.findViewById(R.id.editableLayout);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i) instanceof Button && choice.equals(((Button) buttons.getChildAt(i)).getText().toString())) {
                buttons.getChildAt(i).performClick();
                // Lets the choice start its search or store its value before the caller goes on.
                PosFixture.idle();
                return;
            }
        }
        throw new AssertionError("no choice " + choice);
    }

    /** Waits for the alert dialog the search shows when it ends. */
    private static AlertDialog await(String what) {
        // A progress dialog is not taken as the result, and the dialog must be showing, so the
        // wait ends only when the search's result appears.
        PosFixture.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), what);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void pick(AlertDialog d, String item) {
        // A dialog without a list carries only a message, which the failure reports.
        assertNotNull("nothing found: " + shadowOf(d).getMessage(), d.getListView());
        java.util.List<Object> items = new java.util.ArrayList<>();
        for (int i = 0; i < d.getListView().getAdapter().getCount(); i++) {
            // String.valueOf turns each adapter item into text, so that the item can be found by
            // its label.
            items.add(String.valueOf(d.getListView().getAdapter().getItem(i)));
        }
        int i = items.indexOf(item);
        assertTrue(item + " not in " + items, i >= 0);
        ListView list = d.getListView();
        // The item is clicked with a freshly built view and its id, then the positive button
        // confirms it. idle lets the choice be stored before valueOf reads it.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PosFixture.idle();
    }

    private static String toast() {
        return PosFixture.lastToast();
    }

    private static Activity nextOrNull(Activity from) {
        // peek leaves the intent in place, so next can still take it; the result stays null while
        // the login's answer is pending.
        Intent i = shadowOf(from).peekNextStartedActivity();
        return i == null ? null : PosFixture.next(from, null);
    }
}
