/*
 * Shows a titled message popup that takes up 60% of the screen's width and height, centred over an
 * anchor view. The constructor inflates and sizes the layout and wires two controls that both
 * dismiss it. The caller sets the text with setMessage and then calls showPopup.
 */
package jp.co.nordalio.pos.view.popup;

import android.app.Service;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.androidquery.AQuery;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;

public class CouponScanResultPopup extends PopupWindow {

    private AQuery aq;

    public CouponScanResultPopup(PosActivity activity) {

        // Both the window and the inflated layout use the application context, not the activity.
        super(activity.getApplicationContext());

        View popupView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.popup_coupon_scan_result, null);

        this.aq = new AQuery(popupView);

        this.aq.id(R.id.popupTenkeyTitle).text(R.string.coupon_scan_title);

        setWindowSize(activity.getApplicationContext(), popupView);

        this.aq.id(R.id.closeBtn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // キャンセルボタン押下
        this.aq.id(R.id.tenkeyCancelImageButton).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ポップアップを解除
                dismiss();
            }
        });

        // Outside touches are allowed, so the popup can also close without either button.
        setOutsideTouchable(true);
    }

    public void setMessage(String message) {
        this.aq.id(R.id.message).text(message);
    }

    private void setWindowSize(Context context, View v) {

        // デバイスサイズ取得
        WindowManager windowManager = (WindowManager) context.getSystemService(Service.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        setContentView(v);
        // Scales each screen dimension by 0.6 and truncates, so a 1280x800 display gives 768x480.
        setHeight((int) ((double) point.y * 0.6));
        setWidth((int) ((double) point.x * 0.6));
    }

    public void showPopup(View v) {
        setAnimationStyle(R.style.AnimationPopup);
        showAtLocation(v, Gravity.CENTER, 0, 0);
    }
}
