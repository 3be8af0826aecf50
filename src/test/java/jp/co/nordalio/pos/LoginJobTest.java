/*
 * Logs staff in and out on an opened register. A wrong password keeps the startup screen and shows
 * the credentials toast. The right password opens ProductActivity with the staff name shown.
 * Logoff, once confirmed, returns to StartupActivity and clears the register's employee.
 */
package jp.co.nordalio.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.nordalio.pos.activity.ProductActivity;
import jp.co.nordalio.pos.activity.StartupActivity;

/** 開局後の担当者ログインとログアウト。 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class LoginJobTest {

    PosFixture f;

    @Before
    public void setUp() throws Exception {
        f = PosFixture.start();
    }

    @After
    public void tearDown() {
        f.stop();
    }

    @Test
    public void loginAndLogout() {
        Activity startup = f.toStartup();
        // login returns null when no screen was started, which is how a failed login is detected.
        assertNull(f.login(startup, "0002", "1111"));
        assertEquals(f.context.getString(R.string.toast_employeeCodeORpass_error), PosFixture.lastToast());

        Activity product = f.login(startup, "0002", "2222");
        assertEquals(ProductActivity.class, product.getClass());
        assertEquals("鈴木 花子", PosFixture.textOf(product, R.id.registerManagerTextView));

        PosFixture.click(product, R.id.logoff);
        // Logoff asks for confirmation first, and the positive button completes it.
        PosFixture.dialogOk();
        assertEquals(StartupActivity.class, PosFixture.next(product, StartupActivity.class).getClass());
        assertNull(((PosApplication) f.context).getPosData().getRegisterEmployee());
    }
}
