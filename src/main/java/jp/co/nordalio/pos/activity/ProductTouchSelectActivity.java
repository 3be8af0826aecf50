package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.j256.ormlite.android.AndroidConnectionSource;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.BillDto;
import jp.co.nordalio.pos.activity.dto.LoadProductDto;
import jp.co.nordalio.pos.activity.dto.ProductBarcodeDto;
import jp.co.nordalio.pos.activity.dto.ProductDto;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.AnimationType;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.entity.MProduct;
import jp.co.nordalio.pos.entity.MReducedTax;
import jp.co.nordalio.pos.manager.ProductLoadManager;
import jp.co.nordalio.pos.model.CampaignModel;
import jp.co.nordalio.pos.model.CategoryHistoryModel;
import jp.co.nordalio.pos.model.CouponModel;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.model.PicListModel;
import jp.co.nordalio.pos.model.PicModel;
import jp.co.nordalio.pos.model.PointTargetModel;
import jp.co.nordalio.pos.model.PurchaseCancelModel;
import jp.co.nordalio.pos.model.PurchaseListModel;
import jp.co.nordalio.pos.model.PurchaseModel;
import jp.co.nordalio.pos.view.DsToast;
import jp.co.nordalio.pos.view.SimpleSideDrawer;
import jp.co.nordalio.pos.view.listener.ResultListener;
import jp.co.nordalio.pos.view.popup.CategorySearchPopup;
import jp.co.nordalio.pos.view.popup.PopupTenKey;
import jp.co.nordalio.pos.view.popup.StoresCustomerSearchPopup;
import jp.co.nordalio.pos.view.popup.TaxRateChangePopup;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Touch-based product selection screen. It keeps the purchase, staff, customer, campaign and
 * coupon state, and passes it between screens through DTOs.
 */
public class ProductTouchSelectActivity extends CustomerDisplayActivity {

    /**
     * These static fields are shared by every instance of the screen.
     */
    private static String defaultHexColor;
    private static boolean isScrolling = false;
    private static boolean isGridViewLast = false;
    private static final Long displayFirstCountMax = 18L;
    private static final Long displayCountAddMax = 60L;
    private static boolean isMaxProduct = false;

    GridView gridView;
    ListView listView;

    SimpleSideDrawer holdListSlidingMenu;
    HoldPurchaseAdapter holdPurchaseAdapter;

    // 会計情報
    PurchaseListModel purchaseListModel;
    PurchaseAdapter purchaseAdapter;

    // 取消情報
    PurchaseCancelModel purchaseCancelModel = new PurchaseCancelModel();

    PosBillType mode = PosBillType.SALE;

    // 担当者情報
    PicListModel picListModel;

    private boolean barcodeStart = false;

    /**
     * Passed to the subtotal screen. A carried-over value other than 2 selects outputDiscount() on
     * return.
     */
    private int viewModeFlg = 2;

    // 商品データ
    private List<MProduct> productList;
    ProductAdapter productAdapter;

    // キャンペーン
    private CampaignModel campaignModel;

    // クーポン
    private CouponModel couponModel;

    // 会員管理
    private CustomerModel customerModel;
    private boolean useReducedTax = true;
    private List<MReducedTax> mReducedTaxList = null;
    private List<String> hexColors = new ArrayList<>();

    private PopupTenKey popCustomer;
    private StoresCustomerSearchPopup popStoresCustomer;
    private CategorySearchPopup popSearch;

    private PointTargetModel pointTargetModel;
    /**
     * Created only when customer management is on, and null otherwise.
     */
    private Set<Long> pointNaProductSet;

    private CategoryHistoryModel categoryHistoryModel;

    private DatabaseHelper dbHelper;
    private AndroidConnectionSource connectionSource;
    private ProductLoadManager productLoader;

    protected Map<Long, MReducedTax> reducedTaxMap = null;

    protected Toast limetedToast;
    private static final String DEFAULT_TAX_BTN_CAPTION = "標準";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The soft keyboard stays hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The narrow layout's header must sit in a LinearLayout for this cast to hold. Its bottom
        // margin is zeroed.
        if (checkDisplaySize()) {
            setContentView(R.layout.activity_product_touch_select, PosActivity.HeaderMode.NO_BACK);
        } else {
            setContentView(R.layout.activity_product_touch_select_600dp, PosActivity.HeaderMode.NO_BACK);
            View header = q.id(R.id.header).getView();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) header.getLayoutParams();
            params.bottomMargin = 0;
            header.setLayoutParams(params);

        }
        setPosTitle(R.string.product_title);
        dbHelper = new DatabaseHelper(this);
        connectionSource = new AndroidConnectionSource(dbHelper);
        productLoader = new ProductLoadManager(dbHelper);

        gridView = (GridView) findViewById(R.id.pruductGridView);
        listView = (ListView) findViewById(R.id.purchaseListView);
        // 画面初期表示
        productList = new ArrayList<>();
        // 会計情報のデータ持ち回し用クラスの初期化
        purchaseListModel = new PurchaseListModel();
        purchaseListModel.purchaseList = new ArrayList<>();

        purchaseListModel.purchaseLog = new HashMap<>();

        // picName and receiptDispName both take the receipt display name.
        String picName = getAppData().getRegisterEmployee().getReceiptDispName();
        String picCode = getAppData().getRegisterEmployee().getEmployeeCode();
        Long employeeId = getAppData().getRegisterEmployee().getEmployeeId();
        String receiptDispName = getAppData().getRegisterEmployee().getReceiptDispName();
        // 会計情報のPICのデータ持ち回し用クラスの初期化
        picListModel = new PicListModel();
        picListModel.picList = new ArrayList<>();
        picListModel.addedPic = new HashSet<>();

        PicModel picModel = new PicModel();
        picModel.setCode(picCode);
        picModel.setName(picName);
        picModel.setEmployeeId(employeeId);
        picModel.setReceiptDispName(receiptDispName);
        picListModel.picList.add(picModel);
        picListModel.addedPic.add(picCode);

        // This replaces the empty list created above.
        productList = findProductList();
        useReducedTax = PrefKey.USE_REDUCED_TAX.getBoolean(this);
        // Reduced tax rates are loaded only when the preference enables them.
        if (useReducedTax && mReducedTaxList == null) {
            setReducedTax();
        }

        // isMaxProduct is static and outlives instances, so it must be reset for each new screen.
        isMaxProduct = false;
        productAdapter = new ProductAdapter(ProductTouchSelectActivity.this, 0, productList);
        gridView.setAdapter(productAdapter);
        gridView.setOnScrollListener(new GridViewOnScrollListener((LinearLayout) findViewById(R.id.productListLinearLayout)));

        // 他画面からの引き継ぎ
        ProductDto productDto = getTransitionDto(ProductDto.class);
        if (productDto != null) {
            // A full restore happens only when a purchase list came with the DTO. Otherwise only
            // the mode and customer are taken over.
            if (productDto.getPurchaseListModel() != null && productDto.getPurchaseListModel().purchaseList != null) {
                // 会計情報
                purchaseListModel = productDto.getPurchaseListModel();
                purchaseCancelModel = productDto.getPurchaseCancelModel();
                // 会計情報のPICのデータ持ち回し用クラスのデータ取得
                picListModel = productDto.getPicListModel();

                if (productDto.getCustomerModel() != null) {
                    customerModel = productDto.getCustomerModel();
                    setCustomerInfo(customerModel);
                }
                if (productDto.getCampaignModel() != null) {
                    campaignModel = productDto.getCampaignModel();
                }
                if (productDto.getMode() != null) {
                    mode = productDto.getMode();
                }
                if (productDto.getCouponModel() != null) {
                    couponModel = productDto.getCouponModel();
                }
                // Each carried-over line gets its price recomputed before calc() runs. A discount
                // price other than -1 replaces the unit price outright, so price = discountPrice ×
                // quantity, e.g. 300 × 2 = 600.
                for (int i = 0; i < purchaseListModel.purchaseList.size(); i++) {
                    if (purchaseListModel.purchaseList.get(i).getDiscountPrice() != -1) {
                        PurchaseModel purchaseModel = purchaseListModel.purchaseList.get(i);
                        int unit = purchaseModel.getDiscountPrice();
                        int price = unit * purchaseModel.getProductNum();
                        purchaseModel.setPrice(price);
                    } else {
                        PurchaseModel purchaseModel = purchaseListModel.purchaseList.get(i);
                        // For tax types 1, 2 and 3 the price is (unit price − per-unit discount) ×
                        // quantity. The modification price is used instead of the unit price
                        // whenever it is not -1, e.g. (500 − 50) × 3 = 1350. Any other tax type
                        // keeps the price it arrived with.
                        switch (purchaseModel.getTaxType()) {
                            case 1:
                                int discountPrice = purchaseModel.getDiscount();
                                int unitPrice;
                                if (purchaseModel.getModificationPrice() == -1) {
                                    unitPrice = purchaseModel.getUnitPrice();
                                } else {
                                    unitPrice = purchaseModel.getModificationPrice();
                                }
                                int priceWithTax = (unitPrice - discountPrice) * purchaseModel.getProductNum();
                                purchaseModel.setPrice(priceWithTax);
                                break;
                            // Types 2 and 3 use the same formula as type 1, so a change to one
                            // branch must be repeated in the other.
                            case 2:
                            case 3:
                                discountPrice = purchaseModel.getDiscount();
                                int price;
                                if (purchaseModel.getModificationPrice() == -1) {
                                    unitPrice = purchaseModel.getUnitPrice();
                                } else {
                                    unitPrice = purchaseModel.getModificationPrice();
                                }
                                price = (unitPrice - discountPrice) * purchaseModel.getProductNum();
                                purchaseModel.setPrice(price);
                                break;
                            default:
                                break;
                        }

                    }
                }
                calc();
                // outputDiscount() runs only when the flag is not 2 and the data was not loaded
                // from hold. Every other case goes to outputBill().
                if (productDto.viewModeFlg != 2 && !productDto.isLordData()) {
                    outputDiscount();
                } else {
                    outputBill();
                }
            } else {

                if (productDto.getMode() != null) {
                    mode = productDto.getMode();
                }

                if (productDto.getCustomerModel() != null) {
                    customerModel = productDto.getCustomerModel();
                    setCustomerInfo(customerModel);
                }
            }

            // For an OM return, a non-zero calculation date (yyyyMMdd as an int) is shown as the
            // sale date in the separated format.
            if (PrefKey.OM_FLG.getBoolean(this) && mode == PosBillType.RETURNED) {
                int date = productDto.getOmPointCalcDate();
                if (date != 0) {
                    q.id(R.id.saleDateTxt).text(DateUtil.convert(String.valueOf(date),
                            DateUtil.Format.FORMAT_YYYYMMDD, DateUtil.Format.FORMAT_YYYYMMDD_WITH_SEPARATE));
                }
            }
        }

        // The adapter is bound only after purchaseListModel may have been replaced by the
        // carried-over one. Binding it earlier would leave the list view on the discarded empty
        // list.
        purchaseAdapter = new PurchaseAdapter(ProductTouchSelectActivity.this, 0, purchaseListModel.purchaseList);
        listView.setAdapter(purchaseAdapter);

        // 商品選択画面切替ボタン
        q.id(R.id.changeProductMenu).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductDto productDto = new ProductDto();

                // The list is passed only when it is non-empty. A receiving screen that checks for
                // a carried-over list then restores only the mode and customer.
                if (purchaseListModel.purchaseList.size() != 0) {
                    productDto.setPurchaseListModel(purchaseListModel);
                }

                productDto.setPicListModel(picListModel);
                productDto.setMode(mode);
                productDto.setPurchaseCancelModel(purchaseCancelModel);
                productDto.setCustomerModel(customerModel);
                productDto.setPointTargetModel(pointTargetModel);
                productDto.setCouponModel(couponModel);

                // The point calculation date depends on the mode. SALE uses the service start
                // preference, RETURNED uses the on-screen sale date with "/" removed, and CANCEL
                // uses the loaded bill's date when present. NumberUtils.toInt yields 0 for text it
                // cannot parse. The bill button repeats this switch, and the two must stay in
                // step.
                if (PrefKey.OM_FLG.getBoolean(ProductTouchSelectActivity.this)) {
                    int date;
                    switch (mode) {
                        case SALE:
                            date = NumberUtils.toInt(PrefKey.START_SERVICE_DATE.getString(ProductTouchSelectActivity.this));
                            break;
                        case RETURNED:
                            date = NumberUtils.toInt(q.id(R.id.saleDateTxt).getText().toString().replace("/", ""));
                            break;
                        case CANCEL:
                            if (purchaseCancelModel.getOmInfoModel() != null) {
                                date = purchaseCancelModel.getOmInfoModel().getPointCalcDate();
                            } else {
                                date = NumberUtils.toInt(PrefKey.START_SERVICE_DATE.getString(ProductTouchSelectActivity.this));
                            }
                            break;
                        default:
                            date = NumberUtils.toInt(PrefKey.START_SERVICE_DATE.getString(ProductTouchSelectActivity.this));
                    }
                    productDto.setOmPointCalcDate(date);
                }

                // The connection is closed before leaving this screen.
                connectionSource.close();
                next(ProductActivity.class, productDto);

            }
        });

        // モードボタン
        q.id(R.id.modeButton).text(getModeName(mode));
        refreshBackGroundColor();
        q.id(R.id.modeButton).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any product selection is cleared before each button action.
                productAdapter.productNotSelected();
                // The mode cycles SALE → RETURNED → CANCEL → SALE.
                switch (mode) {
                    case SALE:
                        changeMode(PosBillType.RETURNED);
                        break;
                    case RETURNED:
                        changeMode(PosBillType.CANCEL);
                        break;
                    case CANCEL:
                        changeMode(PosBillType.SALE);
                        break;
                }
            }
        });

        // 客情報
        if (PrefKey.CUSTOMER_MANAGEMENT.getBoolean(this)) {
            pointNaProductSet = new HashSet<>();
            setPointTargetDivision();

            q.id(R.id.customerButton).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    productAdapter.productNotSelected();

                    // The customer button does nothing in CANCEL mode. An open ten-key popup is
                    // dismissed and then replaced by a new one rather than toggled.
                    if (mode != PosBillType.CANCEL) {
                        if (popCustomer != null && popCustomer.isShowing()) {
                            popCustomer.dismiss();
                        } else if ((popStoresCustomer != null && popStoresCustomer.isShowing())
                                || (PrefKey.STORES_USE_FLG.getBoolean(ProductTouchSelectActivity.this)
                                && mode == PosBillType.RETURNED)) {
                            // 処理なし
                            return;
                        }

                        if (!PrefKey.STORES_USE_FLG.getBoolean(ProductTouchSelectActivity.this)) {
                            // The phone-number layout is used whenever any of the AMC, point
                            // protect or OM flags is set.
                            if (!PrefKey.AMC_FLG.getBoolean(ProductTouchSelectActivity.this)
                                    && !PrefKey.POINT_ELLEGAL_PROTECT_FLG.getBoolean(ProductTouchSelectActivity.this)
                                    && !PrefKey.OM_FLG.getBoolean(ProductTouchSelectActivity.this))
                            {
                                popCustomer = new PopupTenKey(ProductTouchSelectActivity.this.getBaseContext(), ProductTouchSelectActivity.this,
                                        R.layout.dialog_customer);
                                popCustomer.setPosQuery(q);
                                popCustomer.showPopupTenKey(v, null);
                            } else {
                                popCustomer = new PopupTenKey(ProductTouchSelectActivity.this.getBaseContext(), ProductTouchSelectActivity.this,
                                        R.layout.dialog_customer_phone);
                                popCustomer.setPosQuery(q);
                                popCustomer.showPopupTenKey(v, null);
                            }
                        } else {
                            popStoresCustomer = new StoresCustomerSearchPopup(ProductTouchSelectActivity.this, new ResultListener() {
                                @Override
                                public void getResult() {
                                    // The Stores search returns the chosen customer as its first
                                    // argument.
                                    CustomerModel model = (CustomerModel) getArgs()[0];
                                    setCustomerInfo(model);
                                }
                            });
                            popStoresCustomer.showPopupTenKey(v);
                        }
                    }

                }
            });
        } else {
            q.id(R.id.customerInfoRelativeLayout).invisible();
            q.id(R.id.customerButton).invisible();
        }

        // 伝票番号
        q.id(R.id.receiptNoRelativeLayout).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Receipt-number entry is available only in CANCEL mode, and it replaces any open
                // ten-key popup.
                if (mode == PosBillType.CANCEL) {
                    if (popCustomer != null && popCustomer.isShowing()) {
                        popCustomer.dismiss();
                    }

                    popCustomer = new PopupTenKey(ProductTouchSelectActivity.this.getBaseContext(),
                            ProductTouchSelectActivity.this, R.layout.dialog_receipt);
                    popCustomer.setPosQuery(q);
                    popCustomer.showPopupTenKey(v, null);

                }
            }
        });

        // 商品絞り込み
        q.id(R.id.searchButton).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                productAdapter.productNotSelected();
                if (mode != PosBillType.CANCEL) {
                    // A new search popup is created only when none is showing. The search button
                    // starts it without history, while the text view passes categoryHistoryModel
                    // and restores the saved list.
                    if (popSearch == null || !popSearch.isShowing()) {
                        popSearch = new CategorySearchPopup(ProductTouchSelectActivity.this.getBaseContext(),
                                ProductTouchSelectActivity.this, R.layout.popup_search, null);
                        popSearch.setFocusable(true);
                        popSearch.showPopupWindow(v);
                    }
                }
            }
        });

        q.id(R.id.searchTextView).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                productAdapter.productNotSelected();
                if (mode != PosBillType.CANCEL) {
                    if (popSearch == null || !popSearch.isShowing()) {
                        popSearch = new CategorySearchPopup(ProductTouchSelectActivity.this.getBaseContext(),
                                ProductTouchSelectActivity.this, R.layout.popup_search, categoryHistoryModel);
                        if (popSearch.restoredCategoryHistoryListModel != null) {
                            popSearch.setCategoryHistoryListModel(popSearch.restoredCategoryHistoryListModel);
                        }
                        popSearch.setFocusable(true);
                        popSearch.showPopupWindow(v);
                    }
                }
            }
        });

        // 小計ボタン
        q.id(R.id.billButton).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                productAdapter.productNotSelected();
                if (purchaseListModel.purchaseList.size() != 0) {
                    // In OM mode, a cancel whose bill carries a customer card number cannot go on
                    // while no customer is set.
                    if (PrefKey.OM_FLG.getBoolean(ProductTouchSelectActivity.this)
                            && mode == PosBillType.CANCEL && customerModel == null
                            && purchaseCancelModel.getOmInfoModel() != null
                            && StringUtils.isNotEmpty(purchaseCancelModel.getBillModel().getCustCardNo())) {

                        createOmErrorDialog();

                    } else if (PrefKey.OM_FLG.getBoolean(ProductTouchSelectActivity.this)
                            && mode == PosBillType.RETURNED
                            && StringUtils.isEmpty(q.id(R.id.saleDateTxt).getText())) {

                        showErrorNonSelectDate();

                    } else {
                        connectionSource.close();
                        calcPointTargetPrice();
                        // Without customer management, a fresh empty PointTargetModel is passed,
                        // so the next screen never gets null.
                        if (!PrefKey.CUSTOMER_MANAGEMENT.getBoolean(ProductTouchSelectActivity.this)) {
                            pointTargetModel = new PointTargetModel();
                        }
                        ProductDto productDto = new ProductDto();
                        productDto.setPurchaseListModel(purchaseListModel);
                        productDto.setPicListModel(picListModel);
                        productDto.setMode(mode);
                        productDto.setPurchaseCancelModel(purchaseCancelModel);
                        productDto.setCustomerModel(customerModel);
                        productDto.setCampaignModel(campaignModel);
                        productDto.setPointTargetModel(pointTargetModel);
                        productDto.setViewModeFlg(viewModeFlg);

                        // The coupon is handed on only for cancels.
                        if (mode == PosBillType.CANCEL) {
                            productDto.setCouponModel(couponModel);
                        }

                        outputBill();

                        if (PrefKey.OM_FLG.getBoolean(ProductTouchSelectActivity.this)) {
                            int date;
                            switch (mode) {
                                case SALE:
                                    date = NumberUtils.toInt(PrefKey.START_SERVICE_DATE.getString(ProductTouchSelectActivity.this));
                                    break;
                                case RETURNED:
                                    date = NumberUtils.toInt(q.id(R.id.saleDateTxt).getText().toString().replace("/", ""));
                                    break;
                                case CANCEL:
                                    if (purchaseCancelModel.getOmInfoModel() != null) {
                                        date = purchaseCancelModel.getOmInfoModel().getPointCalcDate();
                                    } else {
                                        date = NumberUtils.toInt(PrefKey.START_SERVICE_DATE.getString(ProductTouchSelectActivity.this));
                                    }
                                    break;
                                default:
                                    date = NumberUtils.toInt(PrefKey.START_SERVICE_DATE.getString(ProductTouchSelectActivity.this));
                            }
                            productDto.setOmPointCalcDate(date);
                        }


                        next(getSubtotalActivityClass(), productDto);
                    }
                } else {
                    toastCancel();
                    limetedToast = DsToast.makeText(ProductTouchSelectActivity.this, R.string.toast_product_none,
                            Toast.LENGTH_LONG, 20);
                    limetedToast.setGravity(Gravity.CENTER, 0, 0);
                    limetedToast.show();
                }
            }
        });

        // 保留ボタン
        q.id(R.id.holdButton).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Holding is allowed only in SALE mode and only with at least one line.
                if (mode != PosBillType.SALE) {
                    toastCancel();
                    limetedToast = DsToast.makeText(ProductTouchSelectActivity.this, R.string.not_hold_message, Toast.LENGTH_LONG, 20);
                    limetedToast.setGravity(Gravity.CENTER, 0, 0);
                    limetedToast.show();

                } else if (purchaseListModel.purchaseList.isEmpty()) {
                    toastCancel();
                    limetedToast = DsToast.makeText(ProductTouchSelectActivity.this,
                            R.string.toast_ifProductPresent_save, Toast.LENGTH_LONG, 20);
                    limetedToast.setGravity(Gravity.CENTER, 0, 0);
                    limetedToast.show();

                } else {
                    // Holding stamps the time, staff and customer onto the current purchase and
                    // stores it in app data. The screen then restarts with no DTO, which means it
                    // comes back with an empty purchase list.
                    purchaseListModel.setRegistTime(getCurrentTime());
                    purchaseListModel.setPicListModel(picListModel);
                    purchaseListModel.setCustomerModel(customerModel);
                    getAppData().addPurchaseList(purchaseListModel);
                    ProductTouchSelectActivity.this.next(ProductTouchSelectActivity.class);

                    Toast toast = DsToast.makeText(ProductTouchSelectActivity.this, R.string.hold_message, Toast.LENGTH_LONG, 20);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    outputClear();
                }
            }
        });

        // 保留メニュー
        if (!getAppData().getPurchaseList().isEmpty()) {
            holdListSlidingMenu = new SimpleSideDrawer(this);
            holdListSlidingMenu.setRightBehindContentView(R.layout.slide_hold_purchase);
            final ListView holdListView = q.id(R.id.hold_list).getListView();
            holdPurchaseAdapter = new HoldPurchaseAdapter(ProductTouchSelectActivity.this, 0,
                    getAppData().getPurchaseList());

            final ImageView imageView = q.id(R.id.loadButton).getImageView();
            imageView.setImageResource(R.drawable.load);

            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // One dialog is created per open of the drawer. The long-press handler fills
                    // it, and the click handler checks it.
                    final AlertDialog alert = new AlertDialog.Builder(ProductTouchSelectActivity.this).create();
                    alert.setTitle("保留データ削除");
                    productAdapter.productNotSelected();
                    holdListView.setAdapter(holdPurchaseAdapter);
                    holdListSlidingMenu.openRightSide();

                    holdListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Taps are ignored while the drawer is closed or the delete dialog is
                            // up. This keeps a long press that falls through from also loading the
                            // row.
                            if (!holdListSlidingMenu.isClosed() && !alert.isShowing()) {

                                ProductDto productDto = new ProductDto();
                                // The chosen held purchase is read first and then removed from the
                                // held list. In SALE mode a non-empty current purchase takes its
                                // place in the held list, so loading works as a swap.
                                productDto.setPurchaseListModel(getAppData().getPurchaseList().get(position));
                                productDto.setPicListModel(getAppData().getPurchaseList().get(position).getPicListModel());
                                productDto.setCustomerModel(getAppData().getPurchaseList().get(position).getCustomerModel());
                                // The load flag makes the restarted screen call outputBill()
                                // instead of outputDiscount().
                                productDto.setLordData(true);

                                getAppData().removePurchaseList(position);

                                if (!purchaseListModel.purchaseList.isEmpty() && mode == PosBillType.SALE) {
                                    purchaseListModel.setRegistTime(getCurrentTime());
                                    purchaseListModel.setPicListModel(picListModel);
                                    getAppData().addPurchaseList(purchaseListModel);
                                }

                                outputLoad();

                                next(ProductTouchSelectActivity.class, productDto, AnimationType.SLIDE_FRONT);

                            }

                        }
                    });

                    // 長押しで保留データ削除
                    holdListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                            if (!holdListSlidingMenu.isClosed()) {

                                AQuery aq = new AQuery(view);
                                String message = aq.id(R.id.holdTimeTextView).getText().toString();
                                message = message + "\n\t" + aq.id(R.id.product).getText().toString();
                                message = message + "\t" + aq.id(R.id.num).getText().toString();
                                message = message + "\t" + aq.id(R.id.etc).getText().toString();
                                message = message + "\n\n" + "このデータを削除しますか？";

                                alert.setMessage(message);

                                alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The position is captured when the long press
                                                // happens. Once the last held entry is gone, the
                                                // load button is hidden and the drawer closed.
                                                getAppData().removePurchaseList(position);
                                                holdPurchaseAdapter.notifyDataSetChanged();
                                                if (getAppData().getPurchaseList().isEmpty()) {
                                                    imageView.setVisibility(View.INVISIBLE);
                                                    holdListSlidingMenu.closeLeftSide();
                                                }
                                            }
                                        });
                                alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // 処理なし
                                            }
                                        });

                                alert.show();
                            }
                            // Returning false leaves the long press unconsumed, so an item click
                            // can follow it. Because alert.show() has already run, the
                            // !alert.isShowing() check in onItemClick stops that click from
                            // loading the entry.
                            return false;
                        }
                    });
                }
            });
        }

        // 商品絞り込み解除
        q.id(R.id.clearSearchConditionButton).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                productAdapter.productNotSelected();
                // Clearing the search drops the category and its history and reloads the full
                // product list. isMaxProduct is reset so the grid can grow again.
                q.id(R.id.searchTextView).text("");
                q.id(R.id.categoryIdHiddenTextView).text("");
                q.id(R.id.pruductGridView).visible();
                q.id(R.id.nonProduct).gone();
                categoryHistoryModel = null;
                productList = findProductList();
                isMaxProduct = false;
                productAdapter.clear();
                productAdapter.addAll(productList);
                productAdapter.notifyDataSetChanged();
            }
        });

        // 会計クリアボタン
        q.id(R.id.clearPurchaseListButton).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                productAdapter.productNotSelected();
                // The clear action does anything only when there are lines or a customer. The
                // confirmation depends on a preference.
                if ((purchaseListModel.purchaseList != null && purchaseListModel.purchaseList.size() != 0)
                        || customerModel != null) {
                    if (PrefKey.CONFIRM_DELETE_PRODUCT.getBoolean(ProductTouchSelectActivity.this)) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(ProductTouchSelectActivity.this);
                        builder.setTitle(R.string.clear);
                        builder.setMessage(getString(R.string.alert_clear) + "\n" + getString(R.string.alert_confirm));
                        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                clearPurchaseList();
                            }
                        });
                        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // 処理なし
                            }
                        });
                        // ダイアログ表示
                        AlertDialog alertDialog = builder.show();
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // 処理なし
                            }
                        });

                    } else {
                        clearPurchaseList();
                    }
                }
            }
        });

        // 返品
        if (mode == PosBillType.RETURNED) {
            // RETURNED mode reloads the reduced tax rates after switching the return display on.
            dispReturn(true);
            setReducedTax();
        } else {
            // Outside RETURNED mode, a temporary tax rate other than the string "null" is copied
            // back into TAX_RATE and ROUND_OPT. The temporary values are then emptied and totals
            // recalculated.
            if (!StringUtils.equals(PrefKey.TAX_RATE_TMP.getString(this), "null")) {
                PrefKey.TAX_RATE.setInt(this, PrefKey.TAX_RATE_TMP.getInt(this));
                PrefKey.ROUND_OPT.setInt(this, PrefKey.ROUND_OPT_TMP.getInt(this));
                PrefKey.TAX_RATE_TMP.setString(this, null);
                PrefKey.ROUND_OPT_TMP.setString(this, null);
                calc();
            }
        }

        // 税率ボタン
        q.id(R.id.taxRateChangeTxt).text(PrefKey.TAX_RATE.getString(this));
        q.id(R.id.taxRateChangeBtn).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // After a rate change, the caption is refreshed and the reduced tax rates are
                // reloaded.
                TaxRateChangePopup popup = new TaxRateChangePopup(ProductTouchSelectActivity.this, connectionSource, new ResultListener() {
                    @Override
                    public void getResult() {
                        q.id(R.id.taxRateChangeTxt).text(PrefKey.TAX_RATE.getString(ProductTouchSelectActivity.this));
                        setReducedTax();
                    }
                });
                popup.showPopup(view);
            }
        });
        // 商品登録済みの場合は税率変更不可
        if (purchaseListModel.purchaseList.size() > 0) {
            // This is checked only once, while the screen is being created.
            q.id(R.id.taxRateChangeBtn).enabled(false);
        }

        // 他画面からのLOAD
        LoadProductDto loadProductDto = getTransitionDto(LoadProductDto.class);
        // A receipt is loaded only in RETURNED or CANCEL mode. The mode is taken from the DTO in
        // every case, even when no receipt is loaded.
        if (loadProductDto != null) {
            mode = loadProductDto.getMode();

            if (loadProductDto.getReceiptNo() != null && (mode == PosBillType.RETURNED)) {
                loadReceipt(loadProductDto.getReceiptNo());
            } else if (loadProductDto.getReceiptNo() != null && (mode == PosBillType.CANCEL)) {
                loadReceipt(loadProductDto.getReceiptNo());
            }
        }

        // Arriving with a BillDto always forces CANCEL mode and loads that receipt.
        BillDto billDto = getTransitionDto(BillDto.class);
        if (billDto != null) {
            mode = PosBillType.CANCEL;
            loadReceipt(billDto.getReceiptNo());
        }

        // The mode may have been changed by the load DTOs above, so the mode label and background
        // are set again here.
        q.id(R.id.modeButton).text(getModeName(mode));
        refreshBackGroundColor();

        // バーコード読取からの遷移
        ProductBarcodeDto newProductDto = getTransitionDto(ProductBarcodeDto.class);

        // The barcode is processed last, after the mode and any loaded receipt are in place.
        if (newProductDto != null) {
            barcodeStart = true;
            processBarcode(newProductDto.getBarcode());
        }

        // レシート番号
        dispReceiptNo();

        if (PrefKey.OM_FLG.getBoolean(this)) {
            q.id(R.id.saleDateTxt).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDatePicker(R.id.saleDateTxt);
                }
            });
        }

    }
}
