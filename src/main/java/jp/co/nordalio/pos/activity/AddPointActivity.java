/*
 * Lets staff add the points of a past sale to a member afterwards. Scanning a point receipt
 * fetches that sale from the server and lists its lines. Scanning a member card after that fetches
 * the member and previews the new balance, and the enter button posts both to the server. The
 * state is the two fields bill and customer, which clear() empties and which must be filled in
 * that order: card scans are ignored until a bill is held, and addPoint() does nothing unless both
 * are set. Each request is an asynchronous JSON post whose callbacks update the screen or show an
 * error dialog.
 */
package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.AppConfig;
import jp.co.nordalio.pos.common.JsonCallback;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.AddPointResultCode;
import jp.co.nordalio.pos.common.constant.ResultCode;
import jp.co.nordalio.pos.common.model.BillSearchResultJsonModel;
import jp.co.nordalio.pos.common.model.BillingCouponModel;
import jp.co.nordalio.pos.common.model.BillingDetailModel;
import jp.co.nordalio.pos.common.model.BillingDiscountModel;
import jp.co.nordalio.pos.common.model.BillingModel;
import jp.co.nordalio.pos.common.model.CustomerJsonModel;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.common.util.JsonUtil;
import jp.co.nordalio.pos.model.AddPointPurchaseModel;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.view.DsToast;
import jp.co.nordalio.pos.view.adapter.AddPointPurchaseAdapter;

/**
 * ポイント後付画面
 * 会計時に発行したポイントレシート（"99"+日付8桁+店舗6桁+レジ3桁+連番5桁）と会員カードを読み取り、
 * サーバーに保持された会計の明細を表示して、そのポイントを会員に付与する。
 */
public class AddPointActivity extends PosActivity {

    /** ポイントレシートの桁数と接頭辞 */
    private static final int POINT_RECEIPT_LENGTH = 24;
    /**
     * A code counts as a receipt only when it is exactly 24 characters long and starts with this
     * prefix. The 24 are 2 for the prefix plus 8 date, 6 shop, 3 register and 5 sequence digits.
     */
    private static final String POINT_RECEIPT_PREFIX = "99";

    /** 読み取ったポイントレシートの会計 */
    private BillingModel bill;
    /** 読み取った会員 */
    private CustomerModel customer;

    /**
     * clear() runs at the end of setup, so the screen opens with no bill held and the enter button
     * disabled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_point);
        setPosTitle(R.string.title_add_point);
        addPublicBackBtn();

        // Cancel drops the scanned receipt and member and waits for a new receipt.
        q.id(R.id.cancelBtn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
        q.id(R.id.enterBtn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPoint();
            }
        });
        clear();
    }

    /**
     * Handles the Enter a scanner sends after a code. The field is emptied each time, so the next
     * scan starts blank.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            String code = q.id(v).getText().toString().trim();
            ((PosQuery) q.id(v)).text("");
            // A 24-character "99" code is always treated as a receipt, even while a bill is shown,
            // so a new receipt replaces the old one. Any other non-empty code counts as a member
            // card only once a bill is held; before that it is dropped.
            if (code.length() == POINT_RECEIPT_LENGTH && code.startsWith(POINT_RECEIPT_PREFIX)) {
                findPointReceipt(code);
            } else if (bill != null && code.length() > 0) {
                // ポイントレシートの次は会員カード
                findCustomer(code);
            }
        }
        // Returning false leaves the key event unconsumed, so other handlers of the view still
        // receive it.
        return false;
    }

    /**
     * ポイントレシートの会計をサーバーから取得する。発行日から有効期限（月数）を過ぎたレシートは読み取らない。
     */
    private void findPointReceipt(String pointReceiptNo) {
        // Characters 2 to 9 of the code are the issue date as yyyyMMdd. Adding the configured term
        // in months gives the last valid day in the same format.
        String expiration = DateUtil.addTimeStr(pointReceiptNo.substring(2, 10), DateUtil.Format.FORMAT_YYYYMMDD,
                Calendar.MONTH, PrefKey.POINT_RECEIPT_TERM.getInt(this));
        // Both strings are yyyyMMdd, so comparing them as text orders them by date. A positive
        // result means today is past the last valid day, and the receipt is refused without
        // contacting the server.
        if (DateUtil.getNowFormat(DateUtil.Format.FORMAT_YYYYMMDD).compareTo(expiration) > 0) {
            alert(R.string.alert_error_point_receipt_limit_title, getString(R.string.alert_error_point_receipt_limit_massage));
            return;
        }
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("pointReceiptNo", pointReceiptNo);
        post("/api/search/pointReceipt", data, new JsonCallback<BillSearchResultJsonModel>() {
            @Override
            public void success(BillSearchResultJsonModel result, String json) {
                // A non-success result code is shown through refuse(), and whatever is on screen
                // is kept.
                if (result.resultCode != ResultCode.SUCCESS) {
                    refuse(result.resultCode);
                    return;
                }
                // clear() must run before showBill(), because clear() nulls bill and showBill()
                // sets it. In the other order no bill would be held, and card scans would be
                // ignored.
                clear();
                showBill(result.bill);
            }

            @Override
            public void error(AjaxStatus status, Exception e) {
                alert(R.string.alert_network_error, getString(R.string.alert_add_point_warning));
            }
        });
    }

    /**
     * 会員をサーバーから取得する
     */
    private void findCustomer(String cardNo) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cardNo", cardNo);
        params.put("macAddress", PrefKey.MAC_ADDRESS.getString(this));
        // The member lookup posts its parameters flat rather than through post(), because its
        // reply is a CustomerJsonModel rather than a bill search result.
        q.jsonPost("http://" + AppConfig.getServerHost(this) + "/api/master/sync/customer", params,
                CustomerJsonModel.class, new JsonCallback<CustomerJsonModel>() {
            @Override
            public void success(CustomerJsonModel model, String json) {
                // 該当なし・削除済みの会員には付与しない
                if (model.cardNo == null || model.delFlg != 0) {
                    DsToast.makeText(AddPointActivity.this, R.string.toast_none_customerData_error, Toast.LENGTH_LONG, 20).show();
                    return;
                }
                // Holding the member here is what lets addPoint() proceed.
                customer = new CustomerModel(model);
                q.id(R.id.cardNo).text(customer.getCardNo());
                q.id(R.id.customerName).text(customer.getCustomerName());
                q.id(R.id.normalPointTextView).text(CommaUtil.withComma(customer.getPoint()));
                // The preview is the member's current points plus the receipt's points, so 1,200
                // held and 35 on the receipt shows 1,235. Nothing is stored until enter is
                // pressed.
                q.id(R.id.totalPointTextView).text(CommaUtil.withComma(customer.getPoint() + bill.pointReceipt.addPoint));
                // Enter becomes usable only here, once both a bill and a member are held.
                q.id(R.id.enterBtn).enabled(true);
            }

            @Override
            public void error(AjaxStatus status, Exception e) {
                alert(R.string.alert_network_error, getString(R.string.alert_add_point_warning));
            }
        });
    }

    /**
     * ポイントレシートのポイントを会員に付与する
     */
    private void addPoint() {
        // Ignores an enter press when nothing has been read.
        if (bill == null || customer == null) {
            return;
        }
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("pointReceiptNo", bill.pointReceipt.pointReceiptNo);
        data.put("cardNo", customer.getCardNo());
        data.put("shopCode", PrefKey.SHOP_CODE.getString(this));
        data.put("registerNo", PrefKey.REGISTER_NO.getString(this));
        data.put("employeeCode", getAppData().getRegisterEmployee().getEmployeeCode());
        // The button stays disabled while the request is pending, so a second press cannot post
        // the same receipt again. Each failure path turns it back on so the user can retry.
        q.id(R.id.enterBtn).enabled(false);
        post("/api/bill/addPoint", data, new JsonCallback<BillSearchResultJsonModel>() {
            @Override
            public void success(BillSearchResultJsonModel result, String json) {
                if (result.resultCode != ResultCode.SUCCESS) {
                    q.id(R.id.enterBtn).enabled(true);
                    refuse(result.resultCode);
                    return;
                }
                // After success the screen is cleared for the next receipt.
                DsToast.makeText(AddPointActivity.this, "ポイントを付与しました", Toast.LENGTH_LONG, 20).show();
                clear();
            }

            @Override
            public void error(AjaxStatus status, Exception e) {
                q.id(R.id.enterBtn).enabled(true);
                alert(R.string.alert_network_error, getString(R.string.alert_add_point_warning));
            }
        });
    }

    /**
     * Sends the request map as one JSON string under "data", together with the terminal's MAC
     * address, to the configured server host and path. Only the receipt search and the point grant
     * use it; both answer with a BillSearchResultJsonModel.
     */
    private void post(String path, Map<String, Object> data, JsonCallback<BillSearchResultJsonModel> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("data", JsonUtil.toJson(data));
        params.put("macAddress", PrefKey.MAC_ADDRESS.getString(this));
        q.jsonPost("http://" + AppConfig.getServerHost(this) + path, params, BillSearchResultJsonModel.class, callback);
    }

    /**
     * 会計の明細（商品と値引・クーポン）とポイントを表示する
     */
    private void showBill(BillingModel model) {
        // The bill is stored before the list is built, so later card scans are accepted.
        bill = model;
        List<AddPointPurchaseModel> list = new ArrayList<AddPointPurchaseModel>();
        if (model.detailList != null) {
            for (BillingDetailModel detail : model.detailList) {
                // Rows are typed 0 for items, 1 for discounts and 2 for coupons. Null amounts,
                // counts and tax types become 0, and discount and coupon rows carry a count and
                // tax type of 0. A null list adds no rows.
                list.add(purchase(0, detail.productName, detail.janCode,
                        detail.sellAmount == null ? 0 : detail.sellAmount.intValue(),
                        detail.itemCount == null ? 0 : detail.itemCount, detail.taxType == null ? 0 : detail.taxType));
            }
        }
        if (model.discountList != null) {
            for (BillingDiscountModel discount : model.discountList) {
                list.add(purchase(1, discount.discountName, "", discount.calcResultAmount == null ? 0 : discount.calcResultAmount, 0, 0));
            }
        }
        if (model.couponList != null) {
            for (BillingCouponModel coupon : model.couponList) {
                list.add(purchase(2, coupon.couponName, coupon.couponNo, coupon.discountAmount == null ? 0 : coupon.discountAmount, 0, 0));
            }
        }
        q.id(R.id.productListView).adapter(new AddPointPurchaseAdapter(this, 0, list));
        q.id(R.id.pointReceiptNo).text(model.pointReceipt.pointReceiptNo);
        q.id(R.id.shopCodeText).text(model.shopCode);
        q.id(R.id.shopNameText).text(model.shopName);
        q.id(R.id.receiptNo).text(model.receiptNo);
        q.id(R.id.receiptDate).text(DateUtil.format(model.receiptDate, DateUtil.Format.FORMAT_YYYYMMDD_WITH_SEPARATE));
        q.id(R.id.sellerName).text(model.seller);
        q.id(R.id.totalItemCount).text(getString(R.string.bill_count, CommaUtil.withComma(model.totalItemCount)));
        q.id(R.id.amount).text(CommaUtil.withCommaYen(model.totalSaleAmount));
        q.id(R.id.addPoint).text(CommaUtil.withComma(model.pointReceipt.addPoint));
    }

    /**
     * Builds one row for AddPointPurchaseAdapter from the given values as they are.
     */
    private static AddPointPurchaseModel purchase(int type, String name, String janCode, int price, int itemCount, int taxType) {
        AddPointPurchaseModel m = new AddPointPurchaseModel();
        m.setType(type);
        m.setName(name);
        m.setJanCode(janCode);
        m.setPrice(price);
        m.setItemCount(itemCount);
        m.setTaxType(taxType);
        return m;
    }

    /**
     * 読み取り内容を消して次のレシートを待つ
     */
    private void clear() {
        // Resetting both fields puts onKey() back to accepting only receipts and makes addPoint()
        // do nothing.
        bill = null;
        customer = null;
        int[] ids = {R.id.pointReceiptNo, R.id.shopCodeText, R.id.shopNameText, R.id.receiptNo, R.id.receiptDate,
                R.id.sellerName, R.id.totalItemCount, R.id.amount, R.id.cardNo, R.id.customerName,
                R.id.normalPointTextView, R.id.addPoint, R.id.totalPointTextView};
        for (int id : ids) {
            q.id(id).text("");
        }
        // An empty adapter replaces the rows of the previous bill.
        q.id(R.id.productListView).adapter(new AddPointPurchaseAdapter(this, 0, new ArrayList<AddPointPurchaseModel>()));
        q.id(R.id.enterBtn).enabled(false);
    }

    /**
     * サーバーが付与を断った理由（取消済・該当なし・付与済・期限切れ）を表示する
     */
    private void refuse(ResultCode code) {
        // Maps the server's result code to its message. When there is no mapping, or the mapping
        // has no message resource (id 0), the general warning text is shown instead.
        AddPointResultCode result = AddPointResultCode.of(code);
        String message = (result == null || result.getId() == 0) ? getString(R.string.alert_add_point_warning) : getString(result.getId());
        alert(R.string.alert_error_receipt_scan_title, message);
    }

    /**
     * The dialog cannot be cancelled, so it closes only through its OK button.
     */
    private void alert(int title, String message) {
        new AlertDialog.Builder(this).setIcon(R.drawable.error).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.button_ok, null).setCancelable(false).show();
    }

    @Override
    protected boolean isRegisterPrinter() {
        return false;
    }
}
