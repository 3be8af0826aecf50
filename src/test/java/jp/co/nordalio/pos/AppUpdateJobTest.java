package jp.co.nordalio.pos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;


import jp.co.nordalio.pos.activity.MainActivity;

/** At the opening the server names a newer version: the APK is downloaded and handed to the installer; after the update the app starts again. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateJobTest {

    private PosFixture f;

    @Before
    public void setUp() throws Exception {
        f = PosFixture.start();
    }

    @After
    public void tearDown() {
        f.stop();
    }

    /** The next intent to the system's package installer (a permission request on the way is passed over). */
    private static Intent installer(Activity a) {
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        byte[] apk = new byte[10000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        f.server.setApk("1.0.1", apk);
        Activity startService = f.toStartService();
        PosFixture.click(startService, R.id.employee);
        PosFixture.keys(startService, "C" + PosFixture.EMPLOYEE_CODE);
        PosFixture.click(startService, R.id.passText);
        PosFixture.keys(startService, "C" + PosFixture.PASSWORD);
        PosFixture.click(startService, R.id.changeSum);
        PosFixture.keys(startService, "CT\n");

        Intent[] install = new Intent[1];
        PosFixture.waitFor(() -> (install[0] = installer(startService)) != null, "the download");
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        Uri apkUri = install[0].getData();
        assertEquals("jp.co.nordalio.pos.provider", apkUri.getAuthority());
        assertEquals("ds.apk", apkUri.getLastPathSegment());
        assertArrayEquals(apk, java.nio.file.Files.readAllBytes(
                new java.io.File(f.context.getExternalFilesDir(null), "ds.apk").toPath()));
        // the register is not opened by the old version
        assertEquals(0, f.count("t_start_service"));

        // the system replaces the package: the app shows that it is installed and starts again
        // (delivered to the receivers the manifest declares for it, as the system does)
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.fromParts("package", f.context.getPackageName(), null));
        List<BroadcastReceiver> receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(replaced);
        assertEquals(1, receivers.size());
        receivers.get(0).onReceive(f.context, replaced);
        PosFixture.idle();
        Intent relaunch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(relaunch);
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        NotificationManager nm = (NotificationManager) f.context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }
}
