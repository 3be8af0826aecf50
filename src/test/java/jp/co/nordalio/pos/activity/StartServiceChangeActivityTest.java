/*
 * An end-to-end test of counting the change fund by denomination. PosFixture starts the app and
 * reaches the opening screen; the test opens the counting screen, types the counts, confirms back,
 * and signs in so that the opening is stored. The qualifier on the class fixes the screen size the
 * layouts use. The fixture is created inside the test and stopped in tearDown.
 */
package jp.co.nordalio.pos.activity;

import static jp.co.nordalio.pos.PosFixture.textOf;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.nordalio.pos.PosFixture;
import jp.co.nordalio.pos.R;

/** 釣銭準備金 by denomination from the opening screen: the count comes back as the change fund the register opens with. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class StartServiceChangeActivityTest {

    PosFixture f;

    @After
    public void tearDown() {
        f.stop();
    }

    @Test
    public void countedChangeFundOpensTheRegister() throws Exception {
        f = PosFixture.start();
        Activity startService = f.toStartService();
        PosFixture.click(startService, R.id.changeButton);
        Activity change = PosFixture.next(startService, StartServiceChangeActivity.class);

        // 10,000 x1, 2,000 x2, 100 x5
        PosFixture.keys(change, "1\n\n2\n\n\n5");
        // 10,000 + 2 × 2,000 + 5 × 100 = 14,500, shown with a thousands separator.
        assertEquals("14,500", textOf(change, R.id.changeSumEditText));
        PosFixture.click(change, R.id.confirmBtn);
        startService = PosFixture.next(change, StartServiceActivity.class);
        assertEquals("14,500", textOf(startService, R.id.changeSum));

        // the opening with the counted change fund
        PosFixture.click(startService, R.id.employee);
        PosFixture.keys(startService, PosFixture.EMPLOYEE_CODE);
        PosFixture.click(startService, R.id.passText);
        PosFixture.keys(startService, PosFixture.PASSWORD + "\n");
        // The test polls until the row exists, because it is not yet stored when keys returns.
        PosFixture.waitFor(() -> f.value("SELECT amount FROM t_register_money WHERE stateType = 1") != null, "the opening");
        // The stored amount has no separator. The stateType 1 row is the one this opening writes.
        assertEquals("14500", f.value("SELECT amount FROM t_register_money WHERE stateType = 1"));
    }
}
