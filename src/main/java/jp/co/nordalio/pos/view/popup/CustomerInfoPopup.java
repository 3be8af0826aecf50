/*
 * Shows a popup with a member's card number, name, points, expiry date and, when present, OM rank
 * and point totals, taken from the receipt model. A print button sends a point-detail receipt to
 * the printer on a worker thread behind a waiting dialog, and reports printer failures with a
 * toast. The button is hidden when no printer is configured or there is no customer. The receipt
 * model given to the constructor is the one later printed.
 */
package jp.co.nordalio.pos.view.popup;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.manager.OnwardReceiptPrintManager;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.model.OmCustomerModel;
import jp.co.nordalio.pos.model.OmPointDetailReceiptModel;
import jp.co.nordalio.pos.printer.PosPrinterException;
import jp.co.nordalio.pos.printer.PrinterType;
import jp.co.nordalio.pos.printer.process.ProcessWaitingDialog;
import jp.co.nordalio.pos.view.DsToast;

/**
 * OM会員情報ポップアップ
 * 会計中の会員の情報（会員番号、氏名、ランク、保有ポイント、有効期限）を表示し、
 * ポイント明細レシートを印刷できる。
 */
public class CustomerInfoPopup extends PopupWindow {

    /**
     * Kept so the print worker can build the print manager, read preferences and post the error
     * toast back to the UI thread.
     */
    private PosActivity activity;

    /**
     * The same model supplies the fields shown and the data printed, so the two always match.
     */
    private OmPointDetailReceiptModel receiptModel;

    public CustomerInfoPopup(PosActivity activity, OmPointDetailReceiptModel receiptModel) {
        super(activity);
        this.activity = activity;
        this.receiptModel = receiptModel;
        View popupView = LayoutInflater.from(activity).inflate(R.layout.popup_customer_info, null);
        ((TextView) popupView.findViewById(R.id.popupTenkeyTitle)).setText(R.string.title_customer_info);

        // With no customer every field keeps its layout default, and the print button is hidden
        // below.
        CustomerModel customer = receiptModel.getCustomerModel();
        if (customer != null) {
            setText(popupView, R.id.cardNoTextView, customer.getCardNo());
            setText(popupView, R.id.customerNameTextView, customer.getCustomerName());
            setText(popupView, R.id.pointTextView, CommaUtil.withComma(customer.getPoint()));
            setText(popupView, R.id.expirationDateTextView, customer.getExpirationDate());
            OmCustomerModel omInfo = customer.getOmInfo();
            // Rank and the normal and limited point totals come from the OM section. Without it
            // those views keep their layout defaults.
            if (omInfo != null) {
                setText(popupView, R.id.rankTextView, omInfo.getRankName());
                setText(popupView, R.id.normalPointTextView, CommaUtil.withComma(omInfo.getNormalPointTotal()));
                setText(popupView, R.id.limitedPointAmountTextView, CommaUtil.withComma(omInfo.getLimitPointTotal()));
            }
        }

        // プリンタ未使用の場合はポイント明細を印刷できない
        View printButton = popupView.findViewById(R.id.printPointDetail);
        // INVISIBLE keeps the button's space in the layout, so the popup's size does not change
        // between members.
        if (PrefKey.PRINTER_TYPE.getInt(activity) == PrinterType.NOT_USE.getValue() || customer == null) {
            printButton.setVisibility(View.INVISIBLE);
        }
        // The listener is attached even when the button is hidden.
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printPointDetail();
            }
        });

        ImageButton cancel = (ImageButton) popupView.findViewById(R.id.tenkeyCancelImageButton);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The popup wraps its content, and setOutsideTouchable lets touches outside the window
        // reach it.
        setContentView(popupView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
    }

    /**
     * Shows the popup centred on the window holding the given view, with the shared popup
     * animation.
     */
    public void showPopupTenKey(View view) {
        setAnimationStyle(R.style.AnimationPopup);
        showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Assumes each id names a TextView inside the inflated layout.
     */
    private void setText(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    /**
     * ポイント明細レシートを印刷します（印刷中ダイアログを表示し、別スレッドで印刷）。
     */
    private void printPointDetail() {
        // The dialog is shown before the thread starts, so it is on screen for the whole print.
        final ProcessWaitingDialog dialog = new ProcessWaitingDialog(activity);
        dialog.toPointDetailReceiptDialog();
        dialog.show();
        // Printing runs off the UI thread so the dialog stays responsive while the printer is
        // contacted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new OnwardReceiptPrintManager(activity).printPointDetailReceipt(receiptModel);
                } catch (PosPrinterException e) {
                    e.printStackTrace();
                    // The toast is posted to the UI thread because the failure is caught on the
                    // worker thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DsToast.makeText(activity, R.string.toast_printer_connection_error, Toast.LENGTH_LONG, 20.0F).show();
                        }
                    });
                }
                // Runs after both success and a caught PosPrinterException, so the dialog closes
                // either way.
                dialog.dismiss();
            }
        }).start();
    }
}
