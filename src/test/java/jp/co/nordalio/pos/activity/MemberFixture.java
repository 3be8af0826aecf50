package jp.co.nordalio.pos.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.nordalio.pos.PosFixture;
import jp.co.nordalio.pos.R;

/** What the member and point tests share: master changes on the server, and reading popups, dialogs and toasts. */
final class MemberFixture {

    /** Members of the server's data: 山田 (1,200 points, 300 campaign points), 田中 (350), 高橋 (deleted, withdrawn), none. */
    static final String YAMADA = "1000000000000011";
    static final String TANAKA = "1000000000000022";
    static final String DELETED = "1000000000000033";
    static final String UNKNOWN = "1000000000000099";

    private MemberFixture() {
    }

    /** A master row change: {field: value}. */
    static JsonObject row(String field, Object value) {
        JsonObject o = new JsonObject();
        o.addProperty(field, String.valueOf(value));
        return o;
    }

    /** Switches an m_config flag (or URL) on the server before the master download. */
    static void config(PosFixture f, String id, String value) {
        f.server.updateMasterRows("config", "id", id, row("value", value));
    }

    /** The popup shown last, laid out so that its list rows exist. */
    static View popup() {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        return content;
    }

    /** Waits for the customer list of the popup and picks its first row. */
    static void pickFirst(String what) {
        PosFixture.waitFor(() -> ((ListView) popup().findViewById(R.id.customerListView)).getChildCount() > 0, what);
        ((ListView) popup().findViewById(R.id.customerListView)).getChildAt(0).findViewById(R.id.customerLinearLayout).performClick();
        PosFixture.idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : text(ShadowToast.getLatestToast().getView(), R.id.toast_message);
    }

    /** The message of the dialog shown last, while it shows; null otherwise. */
    static String dialogMessage() {
        android.app.Dialog d = ShadowAlertDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : null;
    }

    /** Waits for a dialog, returns its message and closes it with its positive button. */
    static String answer(String what) {
        return answer(what, AlertDialog.BUTTON_POSITIVE);
    }

    /** Waits for a dialog, returns its message and closes it with the button (AlertDialog.BUTTON_*). */
    static String answer(String what, int button) {
        PosFixture.waitFor(() -> dialogMessage() != null, what);
        String message = dialogMessage();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        d.getButton(button).performClick();
        PosFixture.idle();
        return message;
    }
}
