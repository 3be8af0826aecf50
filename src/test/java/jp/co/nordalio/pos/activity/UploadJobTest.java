/*
 * A Robolectric test runs the opening through PosFixture, then opens the cash drawer from the
 * product screen's side menu. It checks the fixture's fake server for each upload and the local
 * database for each row's sendServer flag. A fresh fixture is started before the test and stopped
 * after it. Upload marks and the drawer's log appear in the background, so the checks poll with
 * PosFixture.waitFor.
 */
package jp.co.nordalio.pos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import jp.co.nordalio.pos.PosFixture;
import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PrefKey;

/** The opening's log and change fund and the drawer's operation log reach the server and are marked sent. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobTest {

    private PosFixture f;

    @Before
    public void setUp() throws Exception {
        f = PosFixture.start();
    }

    @After
    public void tearDown() {
        f.stop();
    }

    @Test
    public void openingAndDrawerLogsAreUploaded() {
        // Printer type 1 is set before the product screen is reached, since the drawer check below
        // looks for [DRAWER] in f.printed().
        f.pref(PrefKey.PRINTER_TYPE, 1);
        Activity product = f.toProductScreen();

        // opening (run by toProductScreen): the start-service log and the change fund
        List<JsonObject> starts = f.server.getUploads("startService");
        // Exactly one start-service upload is expected, because the opening ran once.
        assertEquals(1, starts.size());
        assertEquals(PosFixture.EMPLOYEE_CODE, starts.get(0).get("employeeCode").getAsString());
        assertEquals(1, f.server.getUploads("registerMoney").size());
        // Both tables must first have no unsent row. Only then is the count of sent change-fund
        // rows (1) meaningful.
        PosFixture.waitFor(() -> "0".equals(f.value("SELECT count(*) FROM t_start_service WHERE sendServer = 0"))
                && "0".equals(f.value("SELECT count(*) FROM t_register_money WHERE sendServer = 0")), "sent marks");
        assertEquals("1", f.value("SELECT count(*) FROM t_register_money WHERE sendServer = 1"));

        // the side menu's drawer button: the drawer opens, the operation log is written and sent
        PosFixture.click(product, R.id.maintenance);
        PosFixture.click(product, R.id.openButton);
        PosFixture.waitFor(() -> f.printed().contains("[DRAWER]") && f.count("t_operation_log") > 0, "the drawer");
        // This runs the fixture's services so that the new operation log is sent.
        f.runServices();
        PosFixture.waitFor(() -> "0".equals(f.value("SELECT count(*) FROM t_operation_log WHERE sendServer = 0")), "the log sent");
        // Several operation logs may be uploaded, and actionType 5 selects the drawer opening. If
        // it is missing, orElseThrow fails the test with an AssertionError.
        JsonObject log = f.server.getUploads("operationLog").stream()
                .filter(o -> o.get("actionType").getAsInt() == 5).findFirst().orElseThrow(AssertionError::new);
        assertEquals(PosFixture.EMPLOYEE_CODE, log.get("employeeCode").getAsString());
        assertTrue(log.get("message").getAsString().contains("ドロアーオープン"));
    }
}
