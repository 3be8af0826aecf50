package jp.co.nordalio.pos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;
import com.google.gson.JsonStreamParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import jp.co.nordalio.pos.PosApplication;
import jp.co.nordalio.pos.PosFixture;
import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.util.TimerForSunmiUtil;
import jp.co.nordalio.pos.service.BluetoothConnectLoader;
import jp.co.nordalio.pos.service.BluetoothConnectThread;

/**
 * お客様用ディスプレイ: the Bluetooth display gets the greeting of m_customer_display and every cart
 * event as DataTransferJsonModel; it can also connect to the register (server mode); the Sunmi
 * built-in LCD shows the same through bitmaps (their drawn text is recorded by the canvas shadow).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextCanvas.class)
public class CustomerDisplayJobTest {

    private static final String DISPLAY = "00:11:22:33:44:55";
    /** The shop's message of m_customer_display (the stand-in's master data). */
    private static final String GREETING = "さくら商店 駅前店へようこそ";

    private PosFixture f;

    @Before
    public void setUp() throws Exception {
        f = PosFixture.start();
    }

    @After
    public void tearDown() {
        TimerForSunmiUtil.initTimer(); // the LCD's scrolling timer outlives the screens
        f.stop();
    }

    @Test
    public void bluetoothAndSunmiDisplays() throws Exception {
        BluetoothAdapter bt = ((BluetoothManager) f.context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(bt).setEnabled(true);
        BluetoothDevice display = ShadowBluetoothDevice.newInstance(DISPLAY);
        Set<BluetoothDevice> bonded = new HashSet<>();
        bonded.add(display);
        shadowOf(bt).setBondedDevices(bonded);
        f.pref(PrefKey.CUSTOMER_DISPLAY_TYPE, 0);
        f.pref(PrefKey.CUSTOMER_DISPLAY_ACCESS_POINT, DISPLAY);

        // the login screen connects to the paired display; the display asks for the greeting ("1")
        Activity product = f.toProductScreen();
        BluetoothSocket socket = ((PosApplication) f.context).getPosData().getSocket();
        assertNotNull("not connected", socket);
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        shadowOf(socket).getInputStreamFeeder().write("1".getBytes(StandardCharsets.US_ASCII));
        PosFixture.waitFor(() -> drain(sink, received).contains("1," + GREETING), "the greeting");

        // a cart event
        received.reset();
        PosFixture.scan(product, "4901000000013");
        PosFixture.waitFor(() -> drain(sink, received).contains("}"), "the purchase event");
        JsonObject purchase = lastEvent(received.toString("UTF-8"));
        assertEquals(f.context.getString(R.string.output_purchase_code), purchase.get("code").getAsString());
        assertEquals("おにぎり 鮭", purchase.get("productName").getAsString());

        // the display connects to the register (no access point set): the thread accepts it
        Message[] result = new Message[1];
        BluetoothConnectThread wait = new BluetoothConnectThread(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                result[0] = Message.obtain(msg);
            }
        });
        serverSocket(wait).deviceConnected(display);
        wait.start();
        PosFixture.waitFor(() -> result[0] != null, "the accept");
        assertEquals(1, result[0].arg1);
        BluetoothConnectLoader loader = new BluetoothConnectLoader((PosActivity) product);
        serverSocket(loader).deviceConnected(display);
        BluetoothSocket accepted = loader.loadInBackground();
        assertNotNull(accepted);
        assertSame(accepted, ((PosApplication) f.context).getPosData().getSocket());

        // the Sunmi built-in display (the Bluetooth one let go): the greeting scrolls, then the item
        ((CustomerDisplayActivity) product).disconnectDisplay();
        f.pref(PrefKey.CUSTOMER_DISPLAY_TYPE, 1);
        TextCanvas.DRAWN.clear();
        Activity sunmi = PosFixture.launch(new Intent(f.context, ProductActivity.class));
        PosFixture.waitFor(() -> TextCanvas.drawn().contains(GREETING), "the greeting on the LCD");
        PosFixture.scan(sunmi, "4901000000013");
        PosFixture.waitFor(() -> TextCanvas.drawn().contains("おにぎり 鮭"), "the item on the LCD");
    }

    /** The listening socket an accept waits on (created in the constructor; no shadow reaches it). */
    private static ShadowBluetoothServerSocket serverSocket(Object owner) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField("serverSocket");
        field.setAccessible(true);
        return Shadow.extract((BluetoothServerSocket) field.get(owner));
    }

    /** Reads what the register has written so far (without blocking) and returns all of it. */
    private static String drain(InputStream in, ByteArrayOutputStream to) {
        try {
            while (in.available() > 0) {
                to.write(in.read());
            }
            return to.toString("UTF-8");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static JsonObject lastEvent(String stream) {
        JsonObject last = null;
        for (JsonStreamParser p = new JsonStreamParser(stream); p.hasNext(); ) {
            last = p.next().getAsJsonObject();
        }
        return last;
    }
}
