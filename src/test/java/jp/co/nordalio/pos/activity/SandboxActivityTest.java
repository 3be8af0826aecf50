/*
 * A Robolectric test walks from the information screen's hidden entry to the sandbox screen and
 * checks two of its buttons: one starts BillingService, the other shows a custom toast.
 * BillFixture first opens the register and writes the debug preference. Each step's recorded
 * intent is then used to build the next activity.
 */
package jp.co.nordalio.pos.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.service.BillingService;

/** 開発者メニュー: shown after six taps in debug mode; its bill test starts the bill upload. */
@RunWith(RobolectricTestRunner.class)
public class SandboxActivityTest {

    @Test
    public void hiddenMenuAndBillSendTest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BillFixture.openRegister(app);
        // The preference is written before InformationActivity is built. By the class comment, the
        // hidden entry depends on debug mode.
        BillFixture.pref(app, PrefKey.DEBUG, "true");

        InformationActivity host = Robolectric.buildActivity(InformationActivity.class).setup().get();
        assertEquals(View.INVISIBLE, host.findViewById(R.id.sandboxView).getVisibility());
        // The entry is checked as invisible before these six clicks and visible after them.
        for (int i = 0; i < 6; i++) {
            host.findViewById(R.id.maintenance).performClick();
        }
        assertEquals(View.VISIBLE, host.findViewById(R.id.sandboxView).getVisibility());
        host.findViewById(R.id.sandboxView).performClick();
        // Robolectric records the intent instead of launching it. Passing it to buildActivity
        // gives SandboxActivity the same intent.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(SandboxActivity.class.getName(), next.getComponent().getClassName());
        SandboxActivity activity = Robolectric.buildActivity(SandboxActivity.class, next).setup().get();

        activity.findViewById(R.id.billTestBtn).performClick();
        // Only the recorded service intent is checked; the service itself is not run here.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(BillingService.class.getName(), service.getComponent().getClassName());

        activity.findViewById(R.id.test2).performClick();
        // The toast carries a custom view, so its text is read from that view's toast_message
        // TextView.
        assertEquals("テスト2", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString());
    }
}
