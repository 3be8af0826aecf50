/*
 * Static helpers that call the POS server and related remote services, then report back through an
 * ApiResultListener. Each method builds a parameter map and posts it with PosQuery.jsonPost. Most
 * methods wrap their fields as a JSON string under the "data" key. The parsed response model goes
 * to onSuccess, and any failure goes to onFailed as a generic error result. Requests run
 * asynchronously, so a method returning boolean only says whether a request was sent. Customer
 * lookup first checks the card number against length and pattern rules read from preferences, and
 * shows a blocking alert that calls onCancel when the check fails.
 */
package jp.co.nordalio.pos.manager;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.AppConfig;
import jp.co.nordalio.pos.common.JsonCallback;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.CustCardNoErrType;
import jp.co.nordalio.pos.common.constant.CustCardNoValidateType;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.listener.ApiResultListener;
import jp.co.nordalio.pos.common.model.CouponCheckJsonModel;
import jp.co.nordalio.pos.common.model.CouponCheckResultJsonModel;
import jp.co.nordalio.pos.common.model.CustomerListJsonModel;
import jp.co.nordalio.pos.common.model.ShopListJsonModel;
import jp.co.nordalio.pos.common.model.stores.StoresCustomerReferenceResultJsonModel;
import jp.co.nordalio.pos.common.util.JsonUtil;
import jp.co.nordalio.pos.model.AmcApiModel;
import jp.co.nordalio.pos.model.ApiResultModel;
import jp.co.nordalio.pos.model.CouponIssueResultJsonModel;
import jp.co.nordalio.pos.model.InstoreCodeModel;
import jp.co.nordalio.pos.model.QRCodeItemResultJsonModel;
import jp.co.nordalio.pos.printer.process.ProcessWaitingDialog;
import jp.co.nordalio.pos.view.CustomProgressDialog;

import org.apache.commons.lang3.StringUtils;

/**
 * Apiに接続するManager
 */
public class ApiManager {

    /**
     * 電話番号の桁数
     */
    private static final int PHONE_LENGTH = 11;

    /**
     * 店舗情報を取得します。
     *
     * @param shopCode 店舗コード
     * @param activity PosActivity
     * @param listener ApiResultListener<ShopListJsonModel>
     */
    public static void findShopData(String shopCode, PosActivity activity, final ApiResultListener<ShopListJsonModel> listener) {

        // The request URL uses the configured server host over plain http, and the MAC address
        // stored in preferences identifies the device to the server.
        PosQuery q = new PosQuery(activity);

        String host = AppConfig.getServerHost(activity);
        String url = "http://" + host + "/api/master/sync/shop";

        // The shop code and MAC address go into the post map directly, not as a JSON string under
        // "data" as in the other requests here.
        Map<String, Object> sendParam = new HashMap<>();
        sendParam.put("shopCode", shopCode);
        sendParam.put("macAddress", PrefKey.MAC_ADDRESS.getString(activity));

        final CustomProgressDialog dialog = new CustomProgressDialog(activity);

        Class<ShopListJsonModel> c = ShopListJsonModel.class;
        JsonCallback<ShopListJsonModel> callback = new JsonCallback<ShopListJsonModel>() {

            @Override
            public void success(ShopListJsonModel model, String jsonString) {
                // The listener runs before the dialog is dismissed, so any dialog the listener
                // opens appears while the progress dialog is still up.
                listener.onSuccess(model);
                dialog.dismiss();
            }

            @Override
            public void error(AjaxStatus status, Exception e) {
                // Any failure, whether transport or parsing, becomes the same generic error
                // result; the AjaxStatus and exception are not passed to the listener.
                listener.onFailed(ApiResultModel.createErrorResult());
                dialog.dismiss();
            }

        };

        // The dialog is shown before posting and dismissed in both callbacks, so it covers the
        // whole round trip.
        dialog.show();

        q.jsonPost(url, sendParam, c, callback);

    }

    /**
     * Stores会員情報を取得します。
     *
     * @param cardNo   会員番号
     * @param activity PosActivity
     * @param listener ApiResultListener<StoresCustomerReferenceResultJsonModel>
     * @return APIが実行されたかどうか
     */
    public static boolean findStoresCustomer(final String cardNo, PosActivity activity, final ApiResultListener<StoresCustomerReferenceResultJsonModel> listener) {
        // With a null or empty card number no request is sent, the listener is never called, and
        // false tells the caller so.
        if (StringUtils.isEmpty(cardNo)) {
            return false;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("user_identifier", cardNo);

        PosQuery q = new PosQuery(activity);

        String jsonParam = JsonUtil.toJson(params);
        // The endpoint comes whole from preferences, so no server host or MAC address is added to
        // this request.
        String url = PrefKey.STORES_SELECT_CUST_URL.getString(activity);
        Map<String, Object> sendParam = new HashMap<>();
        // The single-field JSON object with "user_identifier" travels as a string value under
        // "data".
        sendParam.put("data", jsonParam);

        Class<StoresCustomerReferenceResultJsonModel> c = StoresCustomerReferenceResultJsonModel.class;

        JsonCallback<StoresCustomerReferenceResultJsonModel> callback = new JsonCallback<StoresCustomerReferenceResultJsonModel>() {
            // No progress dialog is shown for this lookup; the listener is the only sign that it
            // has finished.
            @Override
            public void success(StoresCustomerReferenceResultJsonModel model, String jsonString) {
                listener.onSuccess(model);
            }

            @Override
            public void error(AjaxStatus status, Exception e) {
                listener.onFailed(ApiResultModel.createErrorResult());
            }
        };

        q.jsonPost(url, sendParam, c, callback);
        // True only means the request was queued; the result arrives later through the listener.
        return true;
    }

    /**
     * 会員情報を取得します。
     *
     * @param cardNo      会員番号
     * @param phoneNumber 電話番号
     * @param activity    PosActivity
     * @param listener    ApiResultListener<CustomerListJsonModel>
     * @return APIが実行されたかどうか
     */
    public static boolean findCustomerOmInfo(final String cardNo, String phoneNumber, PosActivity activity, final ApiResultListener<CustomerListJsonModel> listener) {
        // Card checks run only when a card number is given, so a search by phone number alone
        // skips them.
        if (!StringUtils.isEmpty(cardNo)) {
            // When the validation flag is on, a card shorter than the configured digit count is
            // rejected; e.g. with 10 digits configured, "12345" fails here and the length alert
            // appears.
            if (PrefKey.CUST_CARD_NO_VALIDATE_FLG.getBoolean(activity) && cardNo.length() < PrefKey.CUST_CARD_NO_DIGITS.getInt(activity)) {
                // The alert calls listener.onCancel when OK is pressed, and false is returned at
                // once without sending anything.
                errDialog(activity, listener);
                return false;
            }

            // The pattern check comes after the length check, so a card that is both too short and
            // off-pattern gets only the length message.
            if (!checkValidate(cardNo, activity)) {
                errValidateDialog(activity, listener);
                return false;
            }
        }
        // phoneNumber must not be null, since length() is called before any empty check; a
        // 13-digit input keeps only its first 11 digits.
        if (phoneNumber.length() > PHONE_LENGTH) {
            phoneNumber = phoneNumber.substring(0, PHONE_LENGTH);
        }
        // With neither a card number nor a phone number there is nothing to search on, so false is
        // returned and the listener is not called.
        if (StringUtils.isEmpty(cardNo) && StringUtils.isEmpty(phoneNumber)) {
            return false;
        }
        String c = cardNo;
        // Longer card numbers keep only their trailing configured digits; e.g. with 10 digits,
        // "1234567890123" becomes "4567890123". Shorter or equal ones are sent unchanged, and a
        // null card stays null.
        if (cardNo != null && cardNo.length() > PrefKey.CUST_CARD_NO_DIGITS.getInt(activity))
            c = cardNo.substring(cardNo.length() - PrefKey.CUST_CARD_NO_DIGITS.getInt(activity));


        Map<String, Object> params = new HashMap<>();
        params.put("cardNo", c);
        // Both keys are always sent, even when one of them is empty.
        params.put("phone", phoneNumber);

        PosQuery q = new PosQuery(activity);

        String jsonParam = JsonUtil.toJson(params);
        String host = AppConfig.getServerHost(activity);
        String url = "http://" + host + "/api/search/customerOmInfo";
        Map<String, Object> sendParam = new HashMap<>();
        sendParam.put("data", jsonParam);
        // The JSON data and the device MAC address are posted side by side as two fields.
        sendParam.put("macAddress", PrefKey.MAC_ADDRESS.getString(activity));

        Class<CustomerListJsonModel> classType = CustomerListJsonModel.class;

        JsonCallback<CustomerListJsonModel> jsonCallback = new JsonCallback<CustomerListJsonModel>() {
            @Override
            public void success(CustomerListJsonModel model, String jsonString) {
                listener.onSuccess(model);
            }

            @Override
            public void error(AjaxStatus status, Exception e) {
                listener.onFailed(ApiResultModel.createErrorResult());
            }
        };

        q.jsonPost(url, sendParam, classType, jsonCallback);
        // True means the search request was sent; the outcome comes through the listener.
        return true;
    }

    /**
     * QRレスポンス生成 APIに接続します。
     *
     * @param cardNo          会員番号
     * @param receiptNo       伝票No
     * @param chargeItemModel 課金商品リスト
     * @param activity        PosActivity
     * @param listener        ApiResultListener<QRCodeItemResultJsonModel>
     */
    public static void findAmcBillQRData(final String cardNo,
                                         final String receiptNo,
                                         List<? extends AmcApiModel> chargeItemModel,
                                         PosActivity activity,
                                         final ApiResultListener<QRCodeItemResultJsonModel> listener) {
        // The seller code is the employee code of the register employee in the activity's app
        // data; use the other overload to send a different one.
        findAmcBillQRData(cardNo,
                receiptNo,
                activity.getAppData().getRegisterEmployee().getEmployeeCode(),
                chargeItemModel,
                activity,
                listener);
    }

    /**
     * QRレスポンス生成 APIに接続します。
     *
     * @param cardNo          会員番号
     * @param receiptNo       伝票No
     * @param employeeCode    社員コード
     * @param chargeItemModel 課金商品リスト
     * @param activity        PosActivity
     * @param listener        ApiResultListener<QRCodeItemResultJsonModel>
     */
    public static void findAmcBillQRData(final String cardNo,
                                         final String receiptNo,
                                         String employeeCode,
                                         List<? extends AmcApiModel> chargeItemModel,
                                         PosActivity activity,
                                         final ApiResultListener<QRCodeItemResultJsonModel> listener) {
        // Each charge item becomes one entry per unit; e.g. an item with a product count of 3
        // yields three entries that share its JAN code and API price. A count of zero or less adds
        // no entries.
        List<InstoreCodeModel> items = new ArrayList<>();
        for (AmcApiModel m : chargeItemModel) {
            for (int i = 0; i < m.getProductNum(); i++) {
                InstoreCodeModel model = new InstoreCodeModel();
                model.skuCd = m.getJanCode();
                model.price = m.getApiPrice();
                items.add(model);
            }
        }

        // The endpoint URL and shop code both come from preferences; this request carries no MAC
        // address.
        String url = PrefKey.AMC_BILL_QR_CODE_URL.getString(activity);

        String shopCode = PrefKey.SHOP_CODE.getString(activity);//店パラメータ作成

        //パラメータ
        Map<String, Object> params = new HashMap<>();
        params.put("sellerCd", employeeCode);
        params.put("items", items);

        params.put("shopCd", shopCode);
        params.put("receiptNo", receiptNo);
        // When the card number is empty, memberId is left out of the request entirely rather than
        // sent as an empty value.
        if (StringUtils.isNotEmpty(cardNo))
            params.put("memberId", cardNo);
        String jsonParam = JsonUtil.toJson(params);
        Map<String, Object> sendParam = new HashMap<>();
        sendParam.put("data", jsonParam);

        // The waiting dialog is set up with its title and message first, and shown just before the
        // post.
        final ProcessWaitingDialog dialog = new ProcessWaitingDialog(activity);
        dialog.setTitle("データ取得");
        dialog.setMessage("データ取得中...");

        PosQuery q = new PosQuery(activity);

        Class<QRCodeItemResultJsonModel> classType = QRCodeItemResultJsonModel.class;
        JsonCallback<QRCodeItemResultJsonModel> jsonCallback = new JsonCallback<QRCodeItemResultJsonModel>() {
            @Override
            public void success(QRCodeItemResultJsonModel model, String jsonString) {
                // Here the dialog is dismissed before the listener runs, so a dialog the listener
                // opens does not overlap it.
                dialog.dismiss();
                listener.onSuccess(model);
            }

            @Override
            public void error(AjaxStatus status, Exception e) {
                dialog.dismiss();
                listener.onFailed(ApiResultModel.createErrorResult());
            }
        };
        dialog.show();
        q.jsonPost(url, sendParam, classType, jsonCallback);
    }

    /**
     * クーポン発行
     *
     * @param cardNo       会員番号
     * @param employeeCode レジ担当者番号
     * @param activity     PosActivity
     * @param listener     ApiResultListener<CouponIssueResultJsonModel>
     */
    public static void issueCoupon(final String cardNo,
                                   String employeeCode,
                                   PosActivity activity,
                                   final ApiResultListener<CouponIssueResultJsonModel> listener) {
        // The coupon endpoint comes from preferences, and this request uses snake_case keys in its
        // JSON data.
        String url = PrefKey.AMC_ISSURE_COUPON_URL.getString(activity);

        String shopCode = PrefKey.SHOP_CODE.getString(activity);//店パラメータ作成

        //パラメータ
        Map<String, Object> params = new HashMap<>();
        params.put("staff_id", employeeCode);
        params.put("store_id", shopCode);
        // member_id is always sent, even when cardNo is empty or null, unlike memberId in the QR
        // request.
        params.put("member_id", cardNo);
        String jsonParam = JsonUtil.toJson(params);
        Map<String, Object> sendParam = new HashMap<>();
        sendParam.put("data", jsonParam);

        // The dialog is dismissed in both callbacks before the listener runs.
        final ProcessWaitingDialog dialog = new ProcessWaitingDialog(activity);
        dialog.setTitle("クーポン発行");
        dialog.setMessage("クーポン発行中...");

        PosQuery q = new PosQuery(activity);

        Class<CouponIssueResultJsonModel> classType = CouponIssueResultJsonModel.class;
        JsonCallback<CouponIssueResultJsonModel> jsonCallback = new JsonCallback<CouponIssueResultJsonModel>() {
            @Override
            public void success(CouponIssueResultJsonModel model, String jsonString) {
                dialog.dismiss();
                listener.onSuccess(model);
            }

            @Override
            public void error(AjaxStatus status, Exception e) {
                dialog.dismiss();
                listener.onFailed(ApiResultModel.createErrorResult());
            }
        };
        dialog.show();
        q.jsonPost(url, sendParam, classType, jsonCallback);
    }

    /**
     * クーポンチェック
     *
     * @param cardNo     会員番号
     * @param couponCode 発行されたクーポンコード
     * @param mode       取引種別
     * @param activity   PosActivity
     * @param listener   ApiResultListener<CouponCheckResultJsonModel>
     */
    public static void checkCouponHistory(final String cardNo,
                                          final String couponCode,
                                          PosBillType mode,
                                          PosActivity activity,
                                          final ApiResultListener<CouponCheckResultJsonModel> listener) {
        // The parameters are a typed model, not a map, and JsonUtil serialises it into the "data"
        // string.
        CouponCheckJsonModel params = new CouponCheckJsonModel();
        params.cardNo = cardNo;
        params.couponCode = couponCode;
        // Only the RETURNED bill type marks the check as a return; every other type sends false.
        params.isReturn = mode == PosBillType.RETURNED;

        PosQuery q = new PosQuery(activity);

        String jsonParam = JsonUtil.toJson(params);
        String host = AppConfig.getServerHost(activity);
        String url = "http://" + host + "/api/search/checkUseCoupon";
        Map<String, Object> sendParam = new HashMap<>();
        sendParam.put("data", jsonParam);
        sendParam.put("macAddress", PrefKey.MAC_ADDRESS.getString(activity));

        Class<CouponCheckResultJsonModel> classType = CouponCheckResultJsonModel.class;

        JsonCallback<CouponCheckResultJsonModel> jsonCallback = new JsonCallback<CouponCheckResultJsonModel>() {
            @Override
            public void success(CouponCheckResultJsonModel model, String jsonString) {
                listener.onSuccess(model);
            }

            @Override
            public void error(AjaxStatus status, Exception e) {
                listener.onFailed(ApiResultModel.createErrorResult());
            }
        };

        // No progress dialog is shown; the caller learns the result only through the listener.
        q.jsonPost(url, sendParam, classType, jsonCallback);

    }

    /**
     * 会員番号のバリデーションチェック
     *@param cardNo 会員番号
     *@param ac     PosActivity
     **/
    private static boolean checkValidate(String cardNo, PosActivity ac) {

        String type = PrefKey.CUST_CARD_NO_VALIDATE_TYPE.getString(ac);

        // Validate type "1" skips pattern matching. For any other value, the type is resolved with
        // CustCardNoValidateType.of, and String.matches requires the whole card number to match
        // its pattern.
        if (type.equals("1")) {
            return true;
        } else {
            CustCardNoValidateType validateType = CustCardNoValidateType.of(type);
            return cardNo.matches(validateType.getPattern());
        }

    }

    private static void errValidateDialog(PosActivity activity, final ApiResultListener<CustomerListJsonModel> listener) {
        String type = PrefKey.CUST_CARD_NO_VALIDATE_TYPE.getString(activity);

        // The validate type is read again so that the error message matches the pattern that
        // failed.
        CustCardNoValidateType validateType = CustCardNoValidateType.of(type);

        // CustCardNoErrType maps the validate type to the string resource shown as the alert
        // message.
        CustCardNoErrType err = CustCardNoErrType.of(validateType);

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setIcon(R.drawable.error);
        alert.setTitle(R.string.alert_scan_validate_title);
        alert.setMessage(err.getId());

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // onCancel is called before the dialog is dismissed, so the caller hears that the
                // lookup was abandoned.
                listener.onCancel();

                dialog.dismiss();

            }
        });

        // The alert cannot be cancelled, so only the OK button closes it, which makes sure
        // onCancel fires.
        alert.setCancelable(false);

        alert.create().show();

    }

    private static void errDialog(PosActivity activity, final ApiResultListener<CustomerListJsonModel> listener) {
        String msg = activity.getResources().getString(R.string.alert_scan_validate);

        // String.replace swaps every "X" in the resource text for the configured digit count; e.g.
        // with 10 digits, each "X" becomes "10".
        msg = msg.replace("X", String.valueOf(PrefKey.CUST_CARD_NO_DIGITS.getInt(activity)));

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setIcon(R.drawable.error);
        alert.setTitle(R.string.alert_scan_validate_title);
        alert.setMessage(msg);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                listener.onCancel();

                dialog.dismiss();

            }
        });

        alert.setCancelable(false);

        alert.create().show();

    }

    /**
     * Resolves both string resource ids to text and passes them to the String overload.
     */
    public static void showErrorDialog(PosActivity activity, int title, int msg) {

        showErrorDialog(activity, activity.getResources().getString(title), activity.getResources().getString(msg));

    }

    public static void showErrorDialog(PosActivity activity, String title, String msg) {

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(title);
        alert.setMessage(msg);
        // The single OK button has no click listener, so it only closes the dialog and nobody is
        // notified.
        alert.setNegativeButton(R.string.button_ok, null);
        alert.setCancelable(false);
        alert.create().show();

    }

}
