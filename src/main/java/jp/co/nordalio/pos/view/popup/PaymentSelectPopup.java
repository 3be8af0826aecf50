/*
 * Shows a full-screen popup where the cashier spreads the bill amount over payment types. A
 * PaymentTypeAdapter lists the rows and calls back into selectRow on a row tap and into justRow on
 * its side button. The ten-key edits the money of the row at position. Every edit rewrites the
 * row's money string, then refresh redraws the list and recomputes total, received and change.
 * Rows are edited in place inside the PaymentSelectModel, so the list handed back on Enter is the
 * same list the caller passed in.
 */
package jp.co.nordalio.pos.view.popup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.SubtotalActivity;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.listener.TenKeyListener;
import jp.co.nordalio.pos.common.util.CalculationDiscountUtil;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.entity.MCoupon;
import jp.co.nordalio.pos.manager.CustomTenKeyManager;
import jp.co.nordalio.pos.model.CouponModel;
import jp.co.nordalio.pos.model.PaymentSelectModel;
import jp.co.nordalio.pos.model.PaymentTypeModel;
import jp.co.nordalio.pos.view.adapter.PaymentTypeAdapter;
import jp.co.nordalio.pos.view.listener.ResultListener;

/**
 * 支払方法選択ポップアップ（小さい画面の会計用）
 * 支払方法ごとの預り金額をテンキーで入力する。☆ボタンは残額をその支払方法に入れる。
 * クーポン行（現金区分99）はタップでクーポンを読み取り、×ボタンで削除する。
 * Enterで入力内容を確定し、ResultListenerの引数[0]に支払方法リスト、[1]にクーポンを渡して閉じる。
 */
public class PaymentSelectPopup extends PopupWindow {

    /** クーポン行の現金区分 */
    private static final int CASH_TYPE_COUPON = 99;

    /**
     * Supplies checkCoupon for the starting row and showCouponScanPopup for coupon rows.
     */
    private SubtotalActivity activity;

    private PaymentSelectModel model;

    /**
     * Null means no coupon is applied. It is replaced by a scan, cleared by the delete
     * confirmation, and returned on Enter.
     */
    private CouponModel couponModel;

    private View popupView;

    /**
     * Its getTotalMoney sum is used for the received amount in refresh and for the remaining
     * amount in justRow.
     */
    private PaymentTypeAdapter adapter;

    /** 入力中の行 */
    private int position;

    public PaymentSelectPopup(SubtotalActivity activity, PaymentSelectModel model, CouponModel couponModel, final ResultListener listener) {
        super(activity);
        this.activity = activity;
        this.model = model;
        this.couponModel = couponModel;
        // クーポン行がある場合は2行目を初期選択にする（アダプターと同じ）
        this.position = activity.checkCoupon() ? 1 : 0;

        popupView = LayoutInflater.from(activity).inflate(R.layout.popup_payment_tenkey, null);
        ((TextView) popupView.findViewById(R.id.popupTenkeyTitle)).setText(R.string.payment_select_title);

        // Two callbacks are passed, each receiving the row index in argument 0: the first for a
        // row tap, the second for the side button.
        adapter = new PaymentTypeAdapter(activity, model.getBillType(), model.getPaymentTypeList(), new ResultListener() {
            @Override
            public void getResult() {
                selectRow((Integer) getArgs()[0]);
            }
        }, new ResultListener() {
            @Override
            public void getResult() {
                justRow((Integer) getArgs()[0]);
            }
        });
        ((ListView) popupView.findViewById(R.id.paymentListView)).setAdapter(adapter);

        // The outer ResultListener goes only to the ten-key handler, which fires it on Enter.
        CustomTenKeyManager tenKeyManager = new CustomTenKeyManager(activity, new PaymentTenKeyListener(listener));
        tenKeyManager.calcSize(popupView.findViewById(R.id.popupTenKeyLinearLayout), false);
        ((ViewGroup) popupView.findViewById(R.id.popupTenKeyLinearLayout)).addView(tenKeyManager.getView());

        ImageButton cancel = (ImageButton) popupView.findViewById(R.id.tenkeyCancelImageButton);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(popupView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Called once here so the totals are filled before the popup is first shown.
        refresh();
    }

    public void showPopupTenKey(View view) {
        setAnimationStyle(R.style.AnimationPopup);
        showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    private List<PaymentTypeModel> rows() {
        return model.getPaymentTypeList();
    }

    /**
     * 行がタップされた時の処理。クーポン行はクーポンを読み取り、それ以外は入力行にする。
     */
    private void selectRow(int index) {
        // Index comes from the adapter and is used directly into the model's row list.
        final PaymentTypeModel row = rows().get(index);
        if (row.getCashType() == CASH_TYPE_COUPON) {
            activity.showCouponScanPopup(row, new ResultListener() {
                @Override
                public void getResult() {
                    MCoupon coupon = (MCoupon) getArgs()[0];
                    // A fresh CouponModel replaces any earlier coupon, so scanning again swaps the
                    // coupon rather than adding a second one.
                    couponModel = new CouponModel(coupon);
                    // 割引率のクーポンは支払対象金額から値引額を計算する
                    if (coupon.getCouponType() == 2) {
                        // The bill amount is cast to int before calcDiscount, so the discount is
                        // based on the truncated amount.
                        couponModel.setCoupon_discount(CalculationDiscountUtil.calcDiscount((int) model.getAmount(), coupon.getPrice(), 4));
                    }
                    row.setPaymentTypeName(coupon.getCouponName());
                    row.setMoney(CommaUtil.withComma(couponModel.getCoupon_discount()));
                    // The row's money now shows the coupon discount, and refresh counts it in the
                    // received total.
                    refresh();
                }
            });
        } else {
            // Tapping an ordinary row only moves input focus, with no redraw, so the next ten-key
            // press edits that row.
            position = index;
        }
    }

    /**
     * ☆ボタン（クーポン行は×ボタン）が押された時の処理。
     * 残額（対象金額から他の行の金額を引いた額、マイナスは0）をその行に入れる。
     */
    private void justRow(int index) {
        final PaymentTypeModel row = rows().get(index);
        if (row.getCashType() == CASH_TYPE_COUPON) {
            // With no coupon applied, the × button does nothing.
            if (couponModel != null) {
                new AlertDialog.Builder(activity)
                        .setTitle("クーポン削除")
                        .setMessage("クーポンを削除します")
                        .setCancelable(false)
                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK restores the row's default name and zero money, then drops
                                // the coupon so Enter returns null for it.
                                row.setPaymentTypeName("クーポン");
                                row.setMoney("0");
                                couponModel = null;
                                refresh();
                            }
                        })
                        .setNeutralButton(R.string.button_cancel, null)
                        .show();
            }
            return;
        }
        position = index;
        // The row's own money is added back because getTotalMoney already includes it. Example:
        // amount 10,000, total 7,000 with this row at 2,000 gives rest 5,000, and the total then
        // becomes 10,000.
        long rest = model.getAmount() - adapter.getTotalMoney() + CommaUtil.intValue(row.getMoney());
        // The max with 0 stops overpayment on other rows from writing a negative value into this
        // row.
        row.setMoney(CommaUtil.withComma((int) Math.max(rest, 0)));
        refresh();
    }

    /**
     * 入力中の行の金額を変更します。
     */
    private void setMoney(int money) {
        // Canceled bills and out-of-range positions ignore all key input.
        if (position < 0 || position >= rows().size() || model.getBillType() == PosBillType.CANCEL) {
            return;
        }
        PaymentTypeModel row = rows().get(position);
        // A coupon row's money comes only from a scan, so typed amounts are ignored.
        if (row.getCashType() == CASH_TYPE_COUPON) {
            return;
        }
        row.setMoney(CommaUtil.withComma(money));
        refresh();
    }

    private int currentMoney() {
        if (position < 0 || position >= rows().size()) {
            return 0;
        }
        // An out-of-range position reads as 0, so key handlers always start from a valid number.
        return CommaUtil.intValue(rows().get(position).getMoney());
    }

    /**
     * 一覧と合計・預り・釣銭の表示を更新します。
     */
    private void refresh() {
        adapter.notifyDataSetChanged();
        int keep = adapter.getTotalMoney();
        ((TextView) popupView.findViewById(R.id.totalText)).setText(CommaUtil.withComma((int) model.getAmount()));
        ((TextView) popupView.findViewById(R.id.keep)).setText(CommaUtil.withComma(keep));
        ((TextView) popupView.findViewById(R.id.change)).setText(CommaUtil.withComma((int) Math.max(keep - model.getAmount(), 0)));
    }

    /**
     * 金額入力用のテンキー処理
     */
    private class PaymentTenKeyListener implements TenKeyListener {

        /**
         * The caller's listener, fired only from onEnter.
         */
        private ResultListener listener;

        private PaymentTenKeyListener(ResultListener listener) {
            this.listener = listener;
        }

        @Override
        public void onNumber(int value) {
            int money = currentMoney();
            // 8桁まで入力できる
            if (money < 10000000) {
                setMoney(money * 10 + value);
            }
        }

        @Override
        public void onZero() {
            // Appends two zeros as two digit presses. Example: 5 becomes 500. From 9,999,999 only
            // the first zero is taken, giving 99,999,990.
            onNumber(0);
            onNumber(0);
        }

        @Override
        public void onThousand() {
            // 万券（1万円を加算）
            int money = currentMoney();
            // The sum must stay under 100,000,000, the same 8-digit limit as onNumber. Example:
            // 99,995,000 is left unchanged.
            if (money + 10000 < 100000000) {
                setMoney(money + 10000);
            }
        }

        @Override
        public void onBackSpace() {
            // Integer division drops the last digit. Example: 1,234 becomes 123, and 0 stays 0.
            setMoney(currentMoney() / 10);
        }

        @Override
        public void onClear() {
            setMoney(0);
        }

        @Override
        public void onEnter() {
            // Argument 0 is the live row list and argument 1 is the coupon, which may be null.
            listener.setArgs(rows(), couponModel);
            listener.getResult();
            // The listener runs before dismiss, so the caller sees the result while the popup is
            // still showing.
            dismiss();
        }

        @Override
        public void onPersent() {
        }

        @Override
        public void dispose() {
        }
    }
}
