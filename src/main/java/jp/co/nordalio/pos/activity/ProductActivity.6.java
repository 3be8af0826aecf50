package jp.co.nordalio.pos.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.AppConfig;
import jp.co.nordalio.pos.common.JsonCallback;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.constant.ResultCode;
import jp.co.nordalio.pos.common.constant.SubtotalDiscountType;
import jp.co.nordalio.pos.common.constant.TaxType;
import jp.co.nordalio.pos.common.listener.ApiResultListener;
import jp.co.nordalio.pos.common.model.BusicomReferenceResultJsonModel;
import jp.co.nordalio.pos.common.model.CustomerJsonModel;
import jp.co.nordalio.pos.common.model.om.json.OmCustomerPointReferenceResultJsonModel;
import jp.co.nordalio.pos.common.model.stores.StoresCustomerReferenceResultJsonModel;
import jp.co.nordalio.pos.common.util.CalculationTaxUtil;
import jp.co.nordalio.pos.common.util.ColorUtil;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.common.util.JsonUtil;
import jp.co.nordalio.pos.common.util.NumberUtil;
import jp.co.nordalio.pos.entity.MReducedTax;
import jp.co.nordalio.pos.manager.ApiManager;
import jp.co.nordalio.pos.manager.OmManager;
import jp.co.nordalio.pos.model.ApiResultModel;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.model.CustomerReferenceResultJsonModel;
import jp.co.nordalio.pos.model.PurchaseModel;
import jp.co.nordalio.pos.view.DsToast;

import org.apache.commons.lang3.StringUtils;

/**
 * Product screen on the customer display. It looks up the customer from one of several sources and
 * switches each item's tax class from its toggle button.
 */
public class ProductActivity extends CustomerDisplayActivity {

    PurchaseAdapter purchaseAdapter;
    private List<MReducedTax> mReducedTaxList = null;
    /**
     * Colour codes of the tax-class toggle, indexed in step with mReducedTaxList, shifted by one.
     */
    private List<String> hexColors = new ArrayList<String>();

    /**
     * Customer from the latest lookup. Id 0 marks a placeholder that holds only the card number.
     */
    private CustomerModel customerModel;

	//顧客情報を取得する
    public void findCustomerInfo(final CustomerModel custModel) {

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("顧客情報取得");
        dialog.setMessage("顧客情報を取得しています...");
        // Cancel only closes the dialog. The request keeps running, and its callback can still
        // replace customerModel afterwards.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        dialog.show();

        String host = AppConfig.getServerHost(this);
        String url = "http://" + host + "/api/master/sync/customer";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cardNo", custModel.getCardNo());
        params.put("macAddress", PrefKey.MAC_ADDRESS.getString(this));

        JsonCallback<CustomerJsonModel> callback = new JsonCallback<CustomerJsonModel>() {
            @Override
            public void success(CustomerJsonModel model, String jsonString) {
                // A response without a card number counts as "no customer". The previous
                // customerModel is kept.
                if (model.cardNo != null) {
                    customerModel = new CustomerModel(model);
                    setCustomerInfo(customerModel);
                } else {
                    Toast toast = DsToast.makeText(getApplicationContext(),
                            R.string.toast_none_customerData_error,
                            Toast.LENGTH_LONG, 20);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                dialog.cancel();
            }

            @Override
            public void error(AjaxStatus status, Exception e) {
                // On a connection error the caller's model is shown, but customerModel is not
                // replaced.
                setCustomerInfo(custModel);
                Toast toast = DsToast.makeText(getApplicationContext(),
                        R.string.toast_server_connection_error,
                        Toast.LENGTH_LONG, 20);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                dialog.cancel();
            }
        };
        q.jsonPost(url, params, CustomerJsonModel.class, callback);
    }

    public void findCustomerInfoAMC(final String cardNo) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("顧客情報取得");
        dialog.setMessage("顧客情報を取得しています...");
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        dialog.show();
        String url = PrefKey.AMC_SELECT_CUST_URL.getString(this);
        String shopCode = PrefKey.SHOP_CODE.getString(this);
        Map<String, Object> params = new HashMap<>();
        params.put("cust_card_no", cardNo);
        // Lookup is by card number only; the phone number is sent empty.
        params.put("phone_number", "");
        params.put("shop_code", shopCode);
        String jsonParam = JsonUtil.toJson(params);

        Map<String, Object> sendParam = new HashMap<>();
        // The request body carries the parameters as one JSON string under "data".
        sendParam.put("data", jsonParam);
        final String sendCardNo = cardNo;
        JsonCallback<CustomerReferenceResultJsonModel> callback
                = new JsonCallback<CustomerReferenceResultJsonModel>() {
            @Override
            public void success(CustomerReferenceResultJsonModel model, String jsonString) {
                // Only the first match is used when several customers come back.
                if (model.cust_list == null || model.cust_list.isEmpty()) {
                    // Placeholder customer with id 0 and the scanned card number, so the card
                    // stays shown when nothing is found.
                    CustomerModel custModel = new CustomerModel();
                    custModel.setId(0L);
                    custModel.setCardNo(sendCardNo);
                    customerModel = custModel;
                    setCustomerInfo(custModel);

                    Toast toast = DsToast.makeText(getApplicationContext(),
                            R.string.toast_none_customerData_error,
                            Toast.LENGTH_LONG, 20);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    customerModel = new CustomerModel(model.cust_list.get(0));
                    setCustomerInfo(customerModel);
                }
                dialog.cancel();
            }

            @Override
            public void error(AjaxStatus status, Exception e) {
                CustomerModel custModel = new CustomerModel();
                custModel.setId(0L);
                custModel.setCardNo(sendCardNo);
                customerModel = custModel;
                setCustomerInfo(custModel);
                Toast toast = DsToast.makeText(getApplicationContext(),
                        R.string.toast_server_connection_error,
                        Toast.LENGTH_LONG, 20);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                dialog.cancel();
            }
        };
        q.jsonPost(url, sendParam, CustomerReferenceResultJsonModel.class, callback);
    }

    /**
     *
     * @param cardNo カード番号
     */
    public void findCustomerInfoStores(final String cardNo) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("顧客情報取得");
        dialog.setMessage("顧客情報を取得しています...");
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        dialog.show();

        final String sendCardNo = cardNo;

        ApiManager.findStoresCustomer(cardNo, this, new ApiResultListener<StoresCustomerReferenceResultJsonModel> () {
            @Override
            public void onSuccess(StoresCustomerReferenceResultJsonModel model) {
                // An empty shop_card_id counts as "not found" and falls back to the id-0
                // placeholder.
                if (StringUtils.isNotEmpty(model.shop_card_id)) {
                    customerModel = new CustomerModel(model);
                    setCustomerInfo(customerModel);
                } else {
                    CustomerModel custModel = new CustomerModel();
                    custModel.setId(0L);
                    custModel.setCardNo(sendCardNo);
                    customerModel = custModel;
                    setCustomerInfo(custModel);

                    Toast toast = DsToast.makeText(getApplicationContext(),
                            R.string.toast_server_connection_error,
                            Toast.LENGTH_LONG, 20);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                dialog.cancel();
            }

            @Override
            public void onFailed(ApiResultModel<StoresCustomerReferenceResultJsonModel> model) {
                CustomerModel custModel = new CustomerModel();
                custModel.setId(0L);
                custModel.setCardNo(sendCardNo);
                customerModel = custModel;
                setCustomerInfo(custModel);
                Toast toast = DsToast.makeText(getApplicationContext(),
                        R.string.toast_server_connection_error,
                        Toast.LENGTH_LONG, 20);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                dialog.cancel();
            }

            @Override
            public void onCancel() {
                CustomerModel custModel = new CustomerModel();
                custModel.setId(0L);
                custModel.setCardNo(sendCardNo);
                customerModel = custModel;
                setCustomerInfo(custModel);
                Toast toast = DsToast.makeText(getApplicationContext(),
                        R.string.toast_server_connection_error,
                        Toast.LENGTH_LONG, 20);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                dialog.cancel();
            }
        });
    }

    public void findCustomerInfoBCP(final String cardNo) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("顧客情報取得");
        dialog.setMessage("顧客情報を取得しています...");
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "キャンセル",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        dialog.show();

        String host = AppConfig.getServerHost(this);
        String url = "http://" + host + "/api/busicom/customerReference";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("company", "10203");
        params.put("shopCode", "019999");
        params.put("code", cardNo);

        String jsonParam = JsonUtil.toJson(params);

        Map<String, Object> sendParam = new HashMap<String, Object>();
        sendParam.put("data", jsonParam);
        // The MAC address goes beside "data", not inside the JSON string.
        sendParam.put("macAddress", PrefKey.MAC_ADDRESS.getString(this));
        final String sendCardNo = cardNo;

        JsonCallback<BusicomReferenceResultJsonModel> callback = new JsonCallback<BusicomReferenceResultJsonModel>() {
            @Override
            public void success(BusicomReferenceResultJsonModel model, String jsonString) {
                // Any result type other than SUCCESS falls back to the id-0 placeholder customer.
                if (model.resultType == ResultCode.SUCCESS.getInt()) {
                    customerModel = new CustomerModel(model);
                    setCustomerInfo(customerModel);
                } else {
                    CustomerModel custModel = new CustomerModel();
                    custModel.setId(0L);
                    custModel.setCardNo(sendCardNo);
                    customerModel = custModel;
                    setCustomerInfo(custModel);

                    Toast toast = DsToast.makeText(getApplicationContext(),
                            R.string.toast_none_customerData_error,
                            Toast.LENGTH_LONG, 20);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                dialog.cancel();
            }

            @Override
            public void error(AjaxStatus status, Exception e) {
                CustomerModel custModel = new CustomerModel();
                custModel.setId(0L);
                custModel.setCardNo(sendCardNo);
                customerModel = custModel;
                setCustomerInfo(custModel);
                Toast toast = DsToast.makeText(getApplicationContext(),
                        R.string.toast_server_connection_error,
                        Toast.LENGTH_LONG, 20);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                dialog.cancel();
            }
        };
        q.jsonPost(url, sendParam, BusicomReferenceResultJsonModel.class, callback);
    }

    public void findCustomerInfoOm(final String cardNo) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("顧客情報取得");
        dialog.setMessage("顧客情報を取得しています...");
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "キャンセル",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        dialog.show();

        OmManager.sendCustInfoAndPointApi(this, cardNo, new ApiResultListener<OmCustomerPointReferenceResultJsonModel>() {
            @Override
            public void onSuccess(OmCustomerPointReferenceResultJsonModel model) {
                // On a non-success result no customer is set. The OM error code and text are shown
                // instead, and customerModel keeps its earlier value.
                if (model.result == ResultCode.SUCCESS.getInt()) {
                    customerModel = new CustomerModel(model);
                    setCustomerInfo(customerModel);
                } else {
                    OmManager.createOmErrorDialog(ProductActivity.this, model.error_code, model.error_info);
                }
                dialog.dismiss();
            }

            @Override
            public void onFailed(ApiResultModel<OmCustomerPointReferenceResultJsonModel> model) {
                // A network failure leaves customerModel unchanged.
                OmManager.networkError(ProductActivity.this);
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Advances the item's tax class to the next colour, then updates its tax fields, price text
     * and the purchase list.
     */
    protected void changeToggle(PurchaseModel item, View v, AQuery aq) {
        ColorDrawable colorDrawable = ((ColorDrawable) v.getBackground());
        int colorInt = colorDrawable.getColor();
        // Drops the first two hex digits (the alpha byte). This needs an opaque background whose
        // hex form has eight digits. For example, 0xFFA0A0A0 gives "#a0a0a0". toHexString yields
        // lowercase, so hexColors must hold lowercase codes or indexOf returns -1.
        String colorCode = "#" + Integer.toHexString(colorInt).substring(2);
        int index = hexColors.indexOf(colorCode);
        int i;

        //カラーの経過
        if (index == hexColors.size() - 1) {
            i = 0;
        } else {
            i = index + 1;
        }

        v.setBackgroundColor(ColorUtil.getRGB(hexColors.get(i), this));
        item.setHexColor(hexColors.get(i));

        String colorCodeStr = "";
        String tmpHex = hexColors.get(i).replace("#", "");
        int hex = Integer.parseInt(tmpHex, 16);
        int hexStandard = Integer.parseInt("a0a0a0", 16);
        // Compares the whole RGB value as one number, so the red digits decide first. "#a0a0a0"
        // and "#ffffff" get dark text, while "#99ffff" (below 0xa0a0a0) gets white text.
        if (hex >= hexStandard) {
            colorCodeStr = "#303030";
        } else {
            colorCodeStr = "#ffffff";
        }

        ((Button) v).setTextColor(ColorUtil.getRGB(colorCodeStr, this));

        //商品単価のセット
        int unitPrice = getUnitPrice(item);

        Long reducedTaxId;
        String taxName;
        Integer reducedTaxRate;
        int taxstd;

        if (i != 0) {
            // カラーの経過 != 標準
            reducedTaxId = mReducedTaxList.get(index).getReducedTaxId();
            taxName = mReducedTaxList.get(index).getTaxName();
            reducedTaxRate = mReducedTaxList.get(index).getTaxRate();
            taxstd = mReducedTaxList.get(index).getTaxRate();
        } else {
            // A null reduced-tax id and rate mark the standard class.
            reducedTaxId = null;
            taxName = "標準";
            reducedTaxRate = null;
            // The standard rate comes from preferences; reduced classes carry their own rate.
            taxstd = PrefKey.TAX_RATE.getInt(this);
        }

        item.setReducedTaxId(reducedTaxId);
        item.setReducedTaxRate(reducedTaxRate);
        item.setTaxName(taxName);

        int roundOpt = PrefKey.ROUND_OPT.getInt(this);
        // Mode 2 hands tax-inclusive items entirely to changeTaxIn. The branches below then do not
        // run for them.
        if (PrefKey.TAX_IN_RATE_CHANGE_TYPE.getInt(this) == 2
                && item.getTaxType() == TaxType.IN_TAX.getValue()) {
            changeTaxIn(item, taxstd);
        } else if (NumberUtil.equals(reducedTaxId, item.getDefaultReducedTaxId())) {
            int taxPrice = 0;
            int sellprice = item.getPriceForNormalTax();
            int taxUnitPrice = 0;
            // 既定の税区分に戻す
            taxPrice = calcTax(sellprice, unitPrice, item.getTaxType(),taxstd);

            // A modification price of -1 means the price was not changed by hand. In that case the
            // master price and master tax are used, not the modified ones.
            int price = (item.getModificationPrice() == -1)? item.getUnitPrice(): item.getModificationPrice();
            taxUnitPrice = (item.getModificationPrice() == -1)? item.getTaxMasterPrice(): item.getModificationInitTax();
            if (PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this) == SubtotalDiscountType.PRORATED.getType()) {
                if(item.getTaxType() == TaxType.IN_TAX.getValue()) {
                    taxPrice = taxUnitPrice;

                    // A discount price of -1 means no discount. With one, tax is taken back out of
                    // the discounted tax-inclusive total. Example at rate 10: price 1000 + tax 100
                    // − discount 110 = 990, tax 90, unit price 900, before rounding by roundOpt.
                    if (item.getDiscountPrice() != -1) {
                        int totalMoney = price + taxUnitPrice - item.getDiscount();
                        taxPrice = CalculationTaxUtil.calcTaxFromWithTax(totalMoney, taxstd, roundOpt);
                        unitPrice = totalMoney - taxPrice;
                        item.setDiscountPrice(unitPrice);
                    }
                }
            }

            item.setTaxPrice(taxPrice);
            item.setTaxUnitPrice(taxUnitPrice);
            // ボタンのString変化
            ((Button) v).setText(taxName);

            if (item.getTaxType() == TaxType.IN_TAX.getValue()) {
                // The unit price label shows the tax-inclusive amount, and only for tax-inclusive
                // items.
                aq.id(R.id.unitPriceTextView).text("¥" + CommaUtil.withComma(unitPrice + taxPrice));
            }


        } else {
            // Any other class recomputes the tax from the net price at the new rate. For example,
            // 1000 at rate 8 gives 80.
            int taxPrice = CalculationTaxUtil.calcTaxFromWithOutTax(unitPrice, taxstd, roundOpt);
            int price = (item.getModificationPrice() == -1) ? item.getUnitPrice() : item.getModificationPrice();
            // Tax on the undiscounted price, kept as the item's tax unit price even when a
            // prorated discount changes taxPrice below.
            int modificationInitTax = CalculationTaxUtil.calcTaxFromWithOutTax(price, taxstd, roundOpt);
            if (PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this) == SubtotalDiscountType.PRORATED.getType()) {
                if (item.getTaxType() == TaxType.IN_TAX.getValue()) {
                    if (item.getDiscountPrice() != -1) {
                        int totalMoney = price + modificationInitTax - item.getDiscount();
                        taxPrice = CalculationTaxUtil.calcTaxFromWithTax(totalMoney, taxstd, roundOpt);
                        unitPrice = totalMoney - taxPrice;
                        item.setDiscountPrice(unitPrice);
                    }
                }
            }
            item.setTaxPrice(taxPrice);
            item.setTaxUnitPrice(modificationInitTax);
            // 税込
            item.setSellingPriceWithTax(unitPrice + taxPrice);
            if (item.getTaxType() == TaxType.IN_TAX.getValue()) {
                aq.id(R.id.unitPriceTextView).text("¥" + CommaUtil.withComma(unitPrice + taxPrice));
            }
            // ボタンのString変化
            ((Button) v).setText(taxName);
        }
        // Totals are recomputed after the item has its new tax fields and before the line is
        // output and the list redrawn.
        calc();

        outputPurchase(item, getString(R.string.output_purchase_code));
        purchaseAdapter.notifyDataSetChanged();
    }
}
