package jp.co.nordalio.pos.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;
import com.androidquery.callback.AjaxStatus;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.AppConfig;
import jp.co.nordalio.pos.common.JsonCallback;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.constant.ResultCode;
import jp.co.nordalio.pos.common.constant.TaxType;
import jp.co.nordalio.pos.common.listener.ApiResultListener;
import jp.co.nordalio.pos.common.model.BusicomReferenceResultJsonModel;
import jp.co.nordalio.pos.common.model.CustomerJsonModel;
import jp.co.nordalio.pos.common.model.om.json.OmCustomerPointReferenceResultJsonModel;
import jp.co.nordalio.pos.common.model.stores.StoresCustomerReferenceResultJsonModel;
import jp.co.nordalio.pos.common.util.CalculationTaxUtil;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.common.util.JsonUtil;
import jp.co.nordalio.pos.entity.MProduct;
import jp.co.nordalio.pos.entity.MReducedTax;
import jp.co.nordalio.pos.manager.ApiManager;
import jp.co.nordalio.pos.manager.OmManager;
import jp.co.nordalio.pos.model.ApiResultModel;
import jp.co.nordalio.pos.model.CategoryHistoryModel;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.model.CustomerReferenceResultJsonModel;
import jp.co.nordalio.pos.model.PurchaseListModel;
import jp.co.nordalio.pos.model.PurchaseModel;
import jp.co.nordalio.pos.model.PurchaseResultModel;
import jp.co.nordalio.pos.view.DsToast;

import org.apache.commons.lang3.StringUtils;

/**
 * 商品タッチ選択画面
 */
public class ProductTouchSelectActivity extends CustomerDisplayActivity {
    /*
     * 一画面表示最大数(18件表示=初期表示レイアウト時の1画面最大表示数) Long
     */
    private static final Long displayFirstCountMax = 18L;

    /*
     * 一画面表示最大追加数(60件表示)
     */
    private static final Long displayCountAddMax = 60L;

    private AndroidConnectionSource connectionSource; // DB接続情報

    /**
     * Set by every successful lookup and by the id-0 placeholders. It is not cleared between
     * lookups.
     */
    private CustomerModel customerModel;
    private CategoryHistoryModel categoryHistoryModel; // 検索カテゴリ情報保持
    /**
     * Holds the first screen of products. findDisplayProductList loads later pages separately and
     * does not update this field.
     */
    private List<MProduct> productList; // 遅延ローディング用商品一覧取得

    // 商品明細追加用
    PurchaseAdapter purchaseAdapter;

    // 商品購入情報
    PurchaseListModel purchaseListModel;

    // 画面モード
    PosBillType mode = PosBillType.SALE;

    /**
     * Stays null until something fills it. Price lookups fall back to the preference tax rate
     * while it is null.
     */
    protected Map<Long, MReducedTax> reducedTaxMap = null;

    /**
     * 金額再計算
     */
    public void calc() {

        // Recomputes totals from the whole current purchase list and rewrites the item count,
        // subtotal and subtotal-tax labels. Call it after any change to the list so the labels do
        // not go stale.
        List<PurchaseModel> purchaseList = purchaseListModel.purchaseList;

        PurchaseResultModel resultModel = CalculationTaxUtil.calcTotalPurchase(
                purchaseList,
                PrefKey.TAX_RATE.getInt(this),
                PrefKey.ROUND_OPT.getInt(this),
                PrefKey.TAX_CLAC_UNIT.getBoolean(this),
                            0,
                PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this));

        // 全体の点数表示
        ((PosQuery) q.id(R.id.totalNumTextView)).text(CommaUtil.withComma(resultModel.getTotalNum()) + "点");
        // 小計金額表示
        ((PosQuery) q.id(R.id.totalPriceTextView)).text("¥" + CommaUtil.withComma(resultModel.getSubTotal()));
        // 小計税額表示
        ((PosQuery) q.id(R.id.totalTaxTextView)).text("¥" + CommaUtil.withComma(resultModel.getSubtotalTax()));
    }

    /**
     * 顧客情報設定関数
     * @param model CustomerModel
     */
    public void setCustomerInfo(CustomerModel model) {
        //サーバーから取得した顧客情報設定
        customerModel = model;
        ((PosQuery) q.id(R.id.cardNoTextView)).text(customerModel.getCardNo());
        ((PosQuery) q.id(R.id.customerNameTextView)).text(customerModel.getCustomerName());
        ((PosQuery) q.id(R.id.pointTextView)).text(CommaUtil.withComma(customerModel.getPoint()) + "P");

        // STORES連携モードの場合
        if (PrefKey.STORES_USE_FLG.getBoolean(this) && purchaseAdapter != null && mode != PosBillType.CANCEL) {
            // The point target flag is rewritten for every line already in the purchase list each
            // time a customer is set. This only happens when STORES mode is on, the adapter exists
            // and the screen is not in cancel mode.
            List<PurchaseModel> purchaseList = purchaseListModel.purchaseList;
            for (PurchaseModel purchaseModel : purchaseList) {
                // 外部連携ポイント取得対象フラグが「1:対象」、かつ外部連携価格区分が「2:税抜現金価格」の場合
                if (purchaseModel.getExPointTargetType() == 1
                        && purchaseModel.getPriceSegment() == 2) {
                    // A point target line priced by tax-excluded cash price earns no points. The
                    // continue keeps the type-1 branch below from setting the flag back to 1.
                    purchaseModel.setPointTargetFlg(0);
                    continue;
                }

                // Types 0 and 1 map straight to flags 0 and 1. Any other type leaves the line's
                // existing flag unchanged.
                if (purchaseModel.getExPointTargetType() == 0) {
                    purchaseModel.setPointTargetFlg(0);
                } else if (purchaseModel.getExPointTargetType() == 1) {
                    purchaseModel.setPointTargetFlg(1);
                }
            }
        }
    }

    /**
     * ポスサーバー版：カード番号から顧客情報を非同期で取得
     */
    public void findCustomerInfo(final CustomerModel custModel) {

        // The dialog's cancel button only closes the dialog. The request keeps running, and its
        // callback still updates the customer.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("顧客情報取得");
        dialog.setMessage("顧客情報を取得しています...");
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.button_cancel), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // キャンセルされています
                dialog.cancel();
            }
        });
        dialog.show();

        String host = AppConfig.getServerHost(this);
        // The customer sync endpoint on the configured POS server, reached over plain HTTP.
        String url = "http://" + host + "/api/master/sync/customer";
        Map<String, Object> params = new HashMap<>(); // ここに内容をセットする
        params.put("cardNo", custModel.getCardNo());
        params.put("macAddress", PrefKey.MAC_ADDRESS.getString(this));

        JsonCallback<CustomerJsonModel> callback = new JsonCallback<CustomerJsonModel>(){
            @Override
            public void success(CustomerJsonModel resultJsonModel, String strModel) {
                // A response without cardNo counts as "no customer". The existing customerModel
                // and labels are left as they were.
                if (resultJsonModel.cardNo != null) {
                    //通信成功時の処理
                    customerModel = new CustomerModel(resultJsonModel);
                    setCustomerInfo(customerModel);
                } else {
                    //顧客情報なしエラー表示
                    Toast toast = DsToast
                            .makeText(ProductTouchSelectActivity.this.getApplicationContext(),
                                    R.string.toast_none_customerData_error, Toast.LENGTH_LONG,20);
                    toast.setGravity(Gravity.CENTER,0, 0);
                    toast.show();
                }
                dialog.cancel();
            }

            @Override
            public void error(AjaxStatus status, Exception error) {
                //通信失敗時の処理
                setCustomerInfo(custModel);
                //通信エラー表示
                Toast toast = DsToast
                        .makeText(ProductTouchSelectActivity.this.getApplicationContext(),
                                R.string.toast_server_connection_error, Toast.LENGTH_LONG,20);
                toast.setGravity(Gravity.CENTER,0, 0);
                toast.show();

                dialog.cancel();
            }
        };

        q.jsonPost(url, params, CustomerJsonModel.class, callback);
    }

    /**
     * STORES版：カード番号から顧客情報を非同期で取得
     */
    public void findCustomerInfoStores(String cardNo) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("顧客情報取得");
        dialog.setMessage("顧客情報を取得しています...");
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.button_cancel), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // キャンセルされています
                dialog.cancel();
            }
        });
        dialog.show();

        // Copied to a final local so all three callbacks can build the placeholder customer with
        // the scanned number.
        final String sendCardNo = cardNo;
        ApiManager.findStoresCustomer(cardNo, this, new ApiResultListener<StoresCustomerReferenceResultJsonModel>() {
            @Override
            public void onSuccess(StoresCustomerReferenceResultJsonModel resultJsonModel) {
                if (StringUtils.isNotEmpty(resultJsonModel.shop_card_id)) {
                    //通信成功時の処理
                    customerModel = new CustomerModel(resultJsonModel);
                    setCustomerInfo(customerModel);
                } else {
                    // When no shop card id comes back, a placeholder customer with id 0 and the
                    // scanned card number is set. This keeps the card number on screen. The toast
                    // shown here is the connection error message.
                    CustomerModel custModel = new CustomerModel();
                    custModel.setId(0L);
                    custModel.setCardNo(sendCardNo);
                    customerModel = custModel;
                    setCustomerInfo(custModel);
                    Toast toast = DsToast.makeText(ProductTouchSelectActivity.this.getApplicationContext(),
                            R.string.toast_server_connection_error, Toast.LENGTH_LONG, 20);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                dialog.cancel();
            }

            @Override
            public void onFailed(ApiResultModel<StoresCustomerReferenceResultJsonModel> errorModel) {
                CustomerModel custModel = new CustomerModel();
                custModel.setId(0L);
                custModel.setCardNo(sendCardNo);
                customerModel = custModel;
                setCustomerInfo(custModel);
                //通信エラー表示
                Toast toast = DsToast
                        .makeText(ProductTouchSelectActivity.this.getApplicationContext(),
                                R.string.toast_server_connection_error, Toast.LENGTH_LONG,20);
                toast.setGravity(Gravity.CENTER,0, 0);
                toast.show();
                dialog.cancel();
            }

            @Override
            public void onCancel() {
                // A cancelled request is handled like a failure: placeholder customer, connection
                // error toast, dialog closed.
                CustomerModel custModel = new CustomerModel();
                custModel.setId(0L);
                custModel.setCardNo(sendCardNo);
                customerModel = custModel;
                setCustomerInfo(custModel);
                //通信エラー表示
                Toast toast = DsToast
                        .makeText(ProductTouchSelectActivity.this.getApplicationContext(),
                                R.string.toast_server_connection_error, Toast.LENGTH_LONG,20);
                toast.setGravity(Gravity.CENTER,0, 0);
                toast.show();
                dialog.cancel();
            }
        });
    }

    /**
     * AMC協力サーバー版：カード番号（会員ID）から顧客情報を非同期で取得
     */
    public void findCustomerInfoAMC(String cardNo) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("顧客情報取得");
        dialog.setMessage("顧客情報を取得しています...");
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.button_cancel), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // キャンセルされています
                dialog.cancel();
            }
        });
        dialog.show();

        String url = PrefKey.AMC_SELECT_CUST_URL.getString(this);
        String shopCode = PrefKey.SHOP_CODE.getString(this);

        Map<String, Object> params = new HashMap<>(); // ここに内容をセットする
        params.put("cust_card_no", cardNo);
        // 電話番号は空文字
        params.put("phone_number", "");
        params.put("shop_code", shopCode);

        // The lookup fields are sent as a single JSON string under "data", not as separate form
        // fields.
        String jsonParam = JsonUtil.toJson(params);

        Map<String, Object> sendParam = new HashMap<>();
        sendParam.put("data", jsonParam);

        final String sendCardNo = cardNo;

        JsonCallback<CustomerReferenceResultJsonModel> callback = new JsonCallback<CustomerReferenceResultJsonModel>(){
            @Override
            public void success(CustomerReferenceResultJsonModel resultJsonModel, String strModel) {
                // Only the first entry of cust_list is used. A null or empty list falls back to an
                // id-0 placeholder with the scanned card number.
                if (resultJsonModel.cust_list != null && !resultJsonModel.cust_list.isEmpty()) {
                    //通信成功時の処理
                    customerModel = new CustomerModel(resultJsonModel.cust_list.get(0));
                    setCustomerInfo(customerModel);
                } else {
                    CustomerModel custModel = new CustomerModel();
                    custModel.setId(0L);
                    custModel.setCardNo(sendCardNo);
                    customerModel = custModel;
                    setCustomerInfo(custModel);

                    //顧客情報なしエラー表示
                    Toast toast = DsToast
                            .makeText(ProductTouchSelectActivity.this.getApplicationContext(),
                                    R.string.toast_none_customerData_error, Toast.LENGTH_LONG,20);
                    toast.setGravity(Gravity.CENTER,0, 0);
                    toast.show();
                }
                dialog.cancel();
            }

            @Override
            public void error(AjaxStatus status, Exception error) {
                //通信失敗時の処理
                CustomerModel custModel = new CustomerModel();
                custModel.setId(0L);
                custModel.setCardNo(sendCardNo);
                customerModel = custModel;
                setCustomerInfo(custModel);

                //通信エラー表示
                Toast toast = DsToast
                        .makeText(ProductTouchSelectActivity.this.getApplicationContext(),
                                R.string.toast_server_connection_error, Toast.LENGTH_LONG,20);
                toast.setGravity(Gravity.CENTER,0, 0);
                toast.show();
                dialog.cancel();
            }
        };

        q.jsonPost(url, sendParam, CustomerReferenceResultJsonModel.class, callback);
    }

    /**
     * BCP協力サーバー版：コードから顧客情報を非同期で取得
     */
    public void findCustomerInfoBCP(String cardNo) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("顧客情報取得");
        dialog.setMessage("顧客情報を取得しています...");
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "キャンセル", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // キャンセルされています
                dialog.cancel();
            }
        });
        dialog.show();

        String host = AppConfig.getServerHost(this);
        String url = "http://" + host + "/api/busicom/customerReference";
        Map<String, Object> params = new HashMap<>(); // ここに内容をセットする
        // 会社コード・店舗コードは固定値
        params.put("company", "10203");
        params.put("shopCode", "019999");
        params.put("code", cardNo);

        String jsonParam = JsonUtil.toJson(params);

        Map<String, Object> sendParam = new HashMap<>();
        sendParam.put("data", jsonParam);
        // The MAC address is sent next to "data", outside the JSON payload.
        sendParam.put("macAddress", PrefKey.MAC_ADDRESS.getString(this));

        final String sendCardNo = cardNo;

        JsonCallback<BusicomReferenceResultJsonModel> callback = new JsonCallback<BusicomReferenceResultJsonModel>(){
            @Override
            public void success(BusicomReferenceResultJsonModel resultJsonModel, String strModel) {
                // Any resultType other than SUCCESS is treated as "customer not found", not as a
                // communication error.
                if (resultJsonModel.resultType == ResultCode.SUCCESS.getInt()) {
                    //通信成功時の処理
                    customerModel = new CustomerModel(resultJsonModel);
                    setCustomerInfo(customerModel);
                } else {
                    CustomerModel custModel = new CustomerModel();
                    custModel.setId(0L);
                    custModel.setCardNo(sendCardNo);
                    customerModel = custModel;
                    setCustomerInfo(custModel);

                    //顧客情報なしエラー表示
                    Toast toast = DsToast
                            .makeText(ProductTouchSelectActivity.this.getApplicationContext(),
                                    R.string.toast_none_customerData_error, Toast.LENGTH_LONG,20);
                    toast.setGravity(Gravity.CENTER,0, 0);
                    toast.show();
                }
                dialog.cancel();
            }

            @Override
            public void error(AjaxStatus status, Exception error) {
                //通信失敗時の処理
                CustomerModel custModel = new CustomerModel();
                custModel.setId(0L);
                custModel.setCardNo(sendCardNo);
                customerModel = custModel;
                setCustomerInfo(custModel);

                //通信エラー表示
                Toast toast = DsToast
                        .makeText(ProductTouchSelectActivity.this.getApplicationContext(),
                                R.string.toast_server_connection_error, Toast.LENGTH_LONG,20);
                toast.setGravity(Gravity.CENTER,0, 0);
                toast.show();
                dialog.cancel();
            }
        };

        q.jsonPost(url, sendParam, BusicomReferenceResultJsonModel.class, callback);
    }

    /**
     * OM連携：カード番号から顧客情報を非同期で取得
     */
    public void findCustomerInfoOm(String cardNo) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("顧客情報取得");
        dialog.setMessage("顧客情報を取得しています...");
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "キャンセル", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // キャンセルされています
                dialog.cancel();
            }
        });
        dialog.show();

        OmManager.sendCustInfoAndPointApi(ProductTouchSelectActivity.this, cardNo,
                new ApiResultListener<OmCustomerPointReferenceResultJsonModel>() {
                    @Override
                    public void onSuccess(OmCustomerPointReferenceResultJsonModel resultJsonModel) {
                        // On a non-success result or a network failure, customerModel and the
                        // labels are left untouched. Only the error dialog is shown.
                        if (resultJsonModel.result == ResultCode.SUCCESS.getInt()) {
                            //通信成功時の処理
                            customerModel = new CustomerModel(resultJsonModel);
                            setCustomerInfo(customerModel);
                        } else {
                            OmManager.createOmErrorDialog(ProductTouchSelectActivity.this,
                                    resultJsonModel.error_code, resultJsonModel.error_info);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailed(ApiResultModel<OmCustomerPointReferenceResultJsonModel> errorModel) {
                        OmManager.networkError(ProductTouchSelectActivity.this);
                        dialog.dismiss();
                    }

                    // Cancel does nothing here, so the progress dialog is not dismissed by this
                    // listener.
                    @Override
                    public void onCancel() {}
                });
    }

    /**
     * 商品検索カテゴリを設定する
     * @param categoryHistoryModel CategoryHistoryModel
     */
    public void setSearchCondition(CategoryHistoryModel categoryHistoryModel) {
        ((PosQuery) q.id(R.id.searchTextView)).text(categoryHistoryModel.getCategoryName());
        ((PosQuery) q.id(R.id.categoryIdHiddenTextView)).text(categoryHistoryModel.getCategoryId());
        // Stored after the labels are set, so the field matches what the search labels show.
        this.categoryHistoryModel = categoryHistoryModel;
    }

    /**
     * 未削除の商品情報を1画面表示最大数分取得
     *
     * @return List<MProduct> 商品のリスト
     */
    private List<MProduct> findProductList() {
        // On SQLException the productList field keeps whatever it held before, and that value is
        // returned. It may be null on the first call.
        try {
            // DB接続
            Dao<MProduct, Integer> productDao = DaoManager.createDao(connectionSource, MProduct.class);

            // 並び順・表示件数最大指定
            QueryBuilder<MProduct, Integer> productQB = productDao.queryBuilder();
            productQB.orderBy("productId", true);
            // limit件数のmax値を設定 現状は18に設定
            productQB.limit(displayFirstCountMax);
            Where<MProduct, Integer> where = productQB.where();
            where.eq("delFlg", 0);

            // productDaoから削除されていない商品リストを取得
            productList = productDao.query(where.prepare());

            // The DAO is released before price conversion, so the conversion methods must not rely
            // on productDao.
            clearDao(productDao);
            // 商品金額の表示するものを選択する
            if (PrefKey.PRICE_SETTING_OPTION.getBoolean(this)) {
                productList = getPriceSettingOptionPrice(productList);
            } else {
                productList = getShopProductPriceList(productList);
            }

        } catch (SQLException e1) {
            e1.printStackTrace();
            System.out.println("DBエラー");
        }

        return productList;
    }

    /**
     * 設定毎の金額を返す
     *
     * @return List<MProduct> 商品のリスト
     */
    public List<MProduct> getPriceSettingOptionPrice(List<MProduct> productList) {

        List<MProduct> saleProductList = new ArrayList<>();
        for (MProduct entity : productList) {
            // If checkProductUnitPrice throws, that entity is not added. The returned list can
            // then be shorter than the input.
            try {
                int unitPrice = checkProductUnitPrice(entity);
                Long reducedTaxId = entity.getReducedTaxId();
                int taxRate = PrefKey.TAX_RATE.getInt(this); // 税率
                // The default tax rate comes from preferences. A product's reduced tax rate is
                // used only when it has an id and reducedTaxMap holds that id. A null map means
                // every product uses the default.
                if (reducedTaxId != null && reducedTaxMap != null && reducedTaxMap.containsKey(reducedTaxId)) {
                    taxRate = reducedTaxMap.get(reducedTaxId).getTaxRate();
                }

                // The selling price is replaced with unit price plus tax only for tax-included
                // products where checkSellPrice returns false. Other entities are added with their
                // stored selling price.
                if (!checkSellPrice(entity.getSellingPrice(), unitPrice, taxRate) && entity.getTaxType() == TaxType.IN_TAX.getValue().intValue()) {
                    // 消費税額
                    int taxPrice = CalculationTaxUtil.calcTaxFromWithOutTax(
                            unitPrice,
                            taxRate,
                            PrefKey.ROUND_OPT.getInt(this));

                    // 税込み価格
                    entity.setSellingPrice(unitPrice + taxPrice);
                }
                saleProductList.add(entity);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return saleProductList;

    }

    /**
     * 全商品に対して表示件数分の取得 必要表示分のみ取得するように設定
     */
    private List<MProduct> findDisplayProductList(Long displayCount) {
        List<MProduct> displayList = new ArrayList<>();
        try {
            // DB接続
            Dao<MProduct, Integer> productDao = DaoManager.createDao(connectionSource, MProduct.class);

            // 並び順・表示件数最大指定
            QueryBuilder<MProduct, Integer> productQB = productDao.queryBuilder();
            productQB.orderBy("productId", true);
            Where<MProduct, Integer> where = productQB.where();
            where.eq("delFlg", 0);
            //現在表示されてる件数以上取得する場合のみ取得する。
            if (displayCount >= displayFirstCountMax) {
                // Paging starts after the rows already shown. For example, displayCount 18 gives
                // offset 18 and limit 60, so rows 19 to 78 in productId order.
                productQB.offset(displayCount).limit(displayCountAddMax);
                displayList = productDao.query(where.prepare());
            }
            // The same price selection as findProductList is used, so later pages show prices the
            // same way as the first page.
            if (PrefKey.PRICE_SETTING_OPTION.getBoolean(this)) {
                displayList = getPriceSettingOptionPrice(displayList);
            } else {
                displayList = getShopProductPriceList(displayList);
            }

        } catch (SQLException e) {
            e.printStackTrace();
            System.out.println("DBエラー");
        }
        return displayList;
    }
}
