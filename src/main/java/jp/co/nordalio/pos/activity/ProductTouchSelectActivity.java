/*
 * Runs a touch register screen in which a paged product grid and barcode scans fill a running
 * purchase list. After every change, calc recomputes the item count, subtotal and tax shown on
 * screen. A mode button cycles through sale, return and cancel; in cancel mode loadReceipt
 * rebuilds the list and a PurchaseCancelModel from a stored receipt instead. The purchase, cancel,
 * PIC, customer, campaign and coupon models are shared fields, restored from a ProductDto in
 * onCreate and packed into one when another screen opens. A temporary tax override kept in the
 * TAX_RATE_TMP and ROUND_OPT_TMP preferences is restored when a non-return mode is entered or the
 * list is cleared, and each list change is also sent to the customer display through the output
 * methods.
 */
package jp.co.nordalio.pos.activity;

import static jp.co.nordalio.pos.common.constant.PosBillType.CANCEL;
import static jp.co.nordalio.pos.common.constant.PosBillType.SALE;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
import jp.co.nordalio.pos.common.AppConfig;
import jp.co.nordalio.pos.common.JsonCallback;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.AnimationType;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.constant.ResultCode;
import jp.co.nordalio.pos.common.constant.SubtotalDiscountType;
import jp.co.nordalio.pos.common.constant.TaxType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.listener.ApiResultListener;
import jp.co.nordalio.pos.common.model.BusicomReferenceResultJsonModel;
import jp.co.nordalio.pos.common.model.CustomerJsonModel;
import jp.co.nordalio.pos.common.model.DataTransferJsonModel;
import jp.co.nordalio.pos.common.model.om.json.OmCustomerPointReferenceResultJsonModel;
import jp.co.nordalio.pos.common.model.stores.StoresCustomerReferenceResultJsonModel;
import jp.co.nordalio.pos.common.util.CalculationTaxUtil;
import jp.co.nordalio.pos.common.util.ColorUtil;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.common.util.JsonUtil;
import jp.co.nordalio.pos.common.util.NumberUtil;
import jp.co.nordalio.pos.dao.ProductUnitPriceDao;
import jp.co.nordalio.pos.dao.ShopProductUnitPriceDao;
import jp.co.nordalio.pos.entity.MCampaign;
import jp.co.nordalio.pos.entity.MEmployee;
import jp.co.nordalio.pos.entity.MImg;
import jp.co.nordalio.pos.entity.MPointNaProduct;
import jp.co.nordalio.pos.entity.MProdCatRef;
import jp.co.nordalio.pos.entity.MProduct;
import jp.co.nordalio.pos.entity.MProductUnitPrice;
import jp.co.nordalio.pos.entity.MReducedTax;
import jp.co.nordalio.pos.entity.MShopProductPrice;
import jp.co.nordalio.pos.entity.MShopProductUnitPrice;
import jp.co.nordalio.pos.entity.TBill;
import jp.co.nordalio.pos.entity.TBillCalculate;
import jp.co.nordalio.pos.entity.TBillDetail;
import jp.co.nordalio.pos.entity.TBillOmCampaign;
import jp.co.nordalio.pos.entity.TBillOmInfo;
import jp.co.nordalio.pos.entity.TCoupon;
import jp.co.nordalio.pos.entity.TDetailDiscount;
import jp.co.nordalio.pos.entity.TDetailTax;
import jp.co.nordalio.pos.entity.TDiscount;
import jp.co.nordalio.pos.entity.TPayment;
import jp.co.nordalio.pos.entity.TPointHistory;
import jp.co.nordalio.pos.manager.ApiManager;
import jp.co.nordalio.pos.manager.OmManager;
import jp.co.nordalio.pos.manager.ProductLoadManager;
import jp.co.nordalio.pos.model.ApiResultModel;
import jp.co.nordalio.pos.model.BillCalculateModel;
import jp.co.nordalio.pos.model.BillDetailDataModel;
import jp.co.nordalio.pos.model.BillModel;
import jp.co.nordalio.pos.model.BillOmCampaignModel;
import jp.co.nordalio.pos.model.CampaignModel;
import jp.co.nordalio.pos.model.CategoryHistoryModel;
import jp.co.nordalio.pos.model.CouponDataModel;
import jp.co.nordalio.pos.model.CouponModel;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.model.CustomerReferenceResultJsonModel;
import jp.co.nordalio.pos.model.DetailTaxModel;
import jp.co.nordalio.pos.model.DiscountModel;
import jp.co.nordalio.pos.model.OmInfoModel;
import jp.co.nordalio.pos.model.PaymentDataModel;
import jp.co.nordalio.pos.model.PicListModel;
import jp.co.nordalio.pos.model.PicModel;
import jp.co.nordalio.pos.model.PointHistoryModel;
import jp.co.nordalio.pos.model.PointTargetModel;
import jp.co.nordalio.pos.model.PurchaseCancelModel;
import jp.co.nordalio.pos.model.PurchaseListModel;
import jp.co.nordalio.pos.model.PurchaseModel;
import jp.co.nordalio.pos.model.PurchaseResultModel;
import jp.co.nordalio.pos.view.DsToast;
import jp.co.nordalio.pos.view.SimpleSideDrawer;
import jp.co.nordalio.pos.view.listener.ResultListener;
import jp.co.nordalio.pos.view.popup.CategorySearchPopup;
import jp.co.nordalio.pos.view.popup.PopupTenKey;
import jp.co.nordalio.pos.view.popup.StoresCustomerSearchPopup;
import jp.co.nordalio.pos.view.popup.TaxRateChangePopup;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DateUtils;

public class ProductTouchSelectActivity extends CustomerDisplayActivity {

    /**
     * Static, so every instance shares it; setReducedTax refills it from the DEFAULT_HEX_COLOR
     * preference, and it is both the first entry of hexColors and the color given to lines with no
     * reduced rate.
     */
    private static String defaultHexColor;
    /**
     * Static flag written by GridViewOnScrollListener: true during a touch scroll or fling, false
     * once the grid is idle; ProductAdapter skips decoding product images while it is true.
     */
    private static boolean isScrolling = false;
    /**
     * Set by onScroll when the last grid cell is visible during a scroll and more products may
     * exist; the idle handler loads the next page only while it is true.
     */
    private static boolean isGridViewLast = false;
    /**
     * Size of the first grid page and of each category page; it is also the offset below which
     * both paging queries read nothing, so paging starts only once a full first page is shown.
     */
    private static final Long displayFirstCountMax = 18L;
    /**
     * Page size for further loads of all products; the idle scroll handler compares every fetched
     * page against it, and a shorter page marks the list complete.
     */
    private static final Long displayCountAddMax = 60L;
    /**
     * Stops onScroll from flagging the end of the grid once every product is loaded; reset to
     * false whenever the grid is refilled from its first page.
     */
    private static boolean isMaxProduct = false;

    GridView gridView;
    ListView listView;

    /**
     * Built only when held purchases exist at the time onCreate runs; it carries the right-hand
     * slide menu that lists them.
     */
    SimpleSideDrawer holdListSlidingMenu;
    HoldPurchaseAdapter holdPurchaseAdapter;

    // 会計情報
    PurchaseListModel purchaseListModel;
    /**
     * Bound to purchaseListModel.purchaseList; the paths that change that list call
     * notifyDataSetChanged on it, and it is created only after onCreate has settled which list to
     * use.
     */
    PurchaseAdapter purchaseAdapter;

    // 取消情報
    PurchaseCancelModel purchaseCancelModel = new PurchaseCancelModel();

    /**
     * Current bill type; it selects barcode routing, which buttons respond, the rate window
     * queried by setReducedTax, the mode code sent to the customer display and the background
     * color.
     */
    PosBillType mode = PosBillType.SALE;

    // 担当者情報
    PicListModel picListModel;

    /**
     * True when the screen was opened from a barcode read; addPurchase clears it, and while it is
     * set an unknown code is dropped silently instead of opening the price ten-key.
     */
    private boolean barcodeStart = false;

    /**
     * Passed to the subtotal and discount screens; when a restored ProductDto carries a value
     * other than 2 and is not reloaded held data, onCreate sends after-discount totals to the
     * customer display instead of plain bill totals.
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
    /**
     * Read in onCreate; it chooses the list row layout that has a tax toggle button, and whether
     * reduced rates are loaded before the grid is priced.
     */
    private boolean useReducedTax = true;
    /**
     * Reduced tax rows valid for the service date, ordered by tax rate descending; hexColors holds
     * the default color followed by these rows' colors, so hexColors entry k belongs to entry k −
     * 1 here.
     */
    private List<MReducedTax> mReducedTaxList = null;
    /**
     * Colors the tax toggle steps through in list rows; entry 0 is the default standard-rate
     * color.
     */
    private List<String> hexColors = new ArrayList<>();

    /**
     * Popups are kept in fields so a later tap can check isShowing, and processBarcode sends a
     * scanned code to whichever customer popup is open instead of adding a product.
     */
    private PopupTenKey popCustomer;
    private StoresCustomerSearchPopup popStoresCustomer;
    private CategorySearchPopup popSearch;

    /**
     * Point base amounts filled by calcPointTargetPrice just before the subtotal screen opens; an
     * empty model is sent when customer management is off.
     */
    private PointTargetModel pointTargetModel;
    /**
     * Product ids excluded from points, read once by setPointTargetDivision; the set exists only
     * when customer management is on, which is also the only case in which calcPointTargetPrice
     * reads it.
     */
    private Set<Long> pointNaProductSet;

    /**
     * Category last chosen in the search popup; it is handed back to the popup when reopened from
     * the search text, and the clear-search button sets it to null.
     */
    private CategoryHistoryModel categoryHistoryModel;

    /**
     * Opened in onCreate and closed in onDestroy; connectionSource wraps it, every DAO here is
     * created on that source, and the source is closed before the product list or subtotal screen
     * opens.
     */
    private DatabaseHelper dbHelper;
    private AndroidConnectionSource connectionSource;
    private ProductLoadManager productLoader;

    /**
     * Reduced tax rows keyed by reducedTaxId, rebuilt together with mReducedTaxList; it is null
     * until setReducedTax first runs, so each lookup checks it for null before calling
     * containsKey.
     */
    protected Map<Long, MReducedTax> reducedTaxMap = null;

    /**
     * The last toast shown by most handlers here; toastCancel cancels it before a new one is made,
     * so messages replace each other instead of queuing.
     */
    protected Toast limetedToast;
    private static final String DEFAULT_TAX_BTN_CAPTION = "標準";


    /**
     * Builds the screen in a fixed order: layout and database, reduced rates, the first grid page,
     * state restored from a ProductDto, the button listeners, then receipt loads from a
     * LoadProductDto or BillDto, and last a barcode from a ProductBarcodeDto. The mode label and
     * background are drawn a second time after the loads because those loads can change the mode.
     * The purchase adapter is created only after the restore, so it binds to the restored list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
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
        // The helper and connection source must exist before setReducedTax, findProductList and
        // setPointTargetDivision run below, since all of them query through connectionSource.
        dbHelper = new DatabaseHelper(this);
        connectionSource = new AndroidConnectionSource(dbHelper);
        productLoader = new ProductLoadManager(dbHelper);

        gridView = (GridView) findViewById(R.id.pruductGridView);
        listView = (ListView) findViewById(R.id.purchaseListView);
        // 画面初期表示
        productList = new ArrayList<>();
        // 会計情報のデータ持ち回し用クラスの初期化
        purchaseListModel = new PurchaseListModel();
        // purchaseLog maps a line's key, normally its JAN code, to the line's index in
        // purchaseList; addPurchase and addNoDataProduct write it, and decrement removes the entry
        // when a line reaches zero.
        purchaseListModel.purchaseList = new ArrayList<>();

        purchaseListModel.purchaseLog = new HashMap<>();

        // The register employee becomes the first PIC entry; new lines take their PIC name from
        // picList entry 0, and addedPic keeps employee codes so addPic does not add the same
        // employee twice.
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

        // Reduced rates are loaded before findProductList because the grid pricing reads
        // reducedTaxMap to pick each product's rate.
        useReducedTax = PrefKey.USE_REDUCED_TAX.getBoolean(this);
        if (useReducedTax && mReducedTaxList == null) {
            setReducedTax();
        }
        productList = findProductList();

        // isMaxProduct is static and may still be true from an earlier instance, so it is reset
        // before the grid is filled.
        isMaxProduct = false;
        productAdapter = new ProductAdapter(ProductTouchSelectActivity.this, 0, productList);
        gridView.setAdapter(productAdapter);
        gridView.setOnScrollListener(new GridViewOnScrollListener((LinearLayout) findViewById(R.id.productListLinearLayout)));

        // 他画面からの引き継ぎ
        ProductDto productDto = getTransitionDto(ProductDto.class);
        // A full restore happens only when the DTO carries a purchase list; otherwise only the
        // mode and customer are taken, as when changeMode reopens the screen in a new mode.
        if (productDto != null) {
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
                // Each line's total is recomputed here. A set discountPrice wins and is multiplied
                // by the quantity; otherwise the modification price, or the unit price when
                // modification is −1, has the per-unit discount taken off and is multiplied by the
                // quantity. Example: unit 1000, discount 100, quantity 3 gives 2700. Tax types 1,
                // 2 and 3 share the formula; any other type keeps its stored price.
                for (int i = 0; i < purchaseListModel.purchaseList.size(); i++) {
                    if (purchaseListModel.purchaseList.get(i).getDiscountPrice() != -1) {
                        PurchaseModel purchaseModel = purchaseListModel.purchaseList.get(i);
                        int unit = purchaseModel.getDiscountPrice();
                        int price = unit * purchaseModel.getProductNum();
                        purchaseModel.setPrice(price);
                    } else {
                        PurchaseModel purchaseModel = purchaseListModel.purchaseList.get(i);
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
                // Totals are refreshed before the customer display output because the output
                // methods read the totals from the on-screen text views.
                calc();
                // A restored view mode other than 2 that is not reloaded held data sends
                // after-discount totals; every other restore sends plain bill totals.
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

            // In return mode with OM_FLG set, a non-zero point calculation date from the DTO is
            // shown again in the sale date field, converted from the yyyyMMdd number to the
            // slashed form the date picker writes.
            if (PrefKey.OM_FLG.getBoolean(this) && mode == PosBillType.RETURNED) {
                int date = productDto.getOmPointCalcDate();
                if (date != 0) {
                    q.id(R.id.saleDateTxt).text(DateUtil.convert(String.valueOf(date),
                            DateUtil.Format.FORMAT_YYYYMMDD, DateUtil.Format.FORMAT_YYYYMMDD_WITH_SEPARATE));
                }
            }
        }

        // Created here, after the restore, so the adapter is bound to whichever purchase list the
        // DTO supplied.
        purchaseAdapter = new PurchaseAdapter(ProductTouchSelectActivity.this, 0, purchaseListModel.purchaseList);
        listView.setAdapter(purchaseAdapter);

        // 商品選択画面切替ボタン
        q.id(R.id.changeProductMenu).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is attached only when it has lines; the rest of the state always
                // travels, so the product list screen can hand it back.
                ProductDto productDto = new ProductDto();

                if (purchaseListModel.purchaseList.size() != 0) {
                    productDto.setPurchaseListModel(purchaseListModel);
                }

                productDto.setPicListModel(picListModel);
                productDto.setMode(mode);
                productDto.setPurchaseCancelModel(purchaseCancelModel);
                productDto.setCustomerModel(customerModel);
                productDto.setPointTargetModel(pointTargetModel);
                productDto.setCouponModel(couponModel);

                // With OM_FLG set, the point calculation date depends on the mode: the service
                // start date for sale, the chosen sale date with slashes removed for return, and
                // the cancelled bill's stored date for cancel when one was loaded.
                // NumberUtils.toInt gives 0 for blank or unparsable text, so an empty sale date
                // yields 0.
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

                // The connection source is closed before this screen is left.
                connectionSource.close();
                next(ProductActivity.class, productDto);

            }
        });

        // モードボタン
        q.id(R.id.modeButton).text(getModeName(mode));
        refreshBackGroundColor();
        // Each tap steps sale → return → cancel → sale; changeMode decides whether a confirmation
        // is needed and how the state is reset.
        q.id(R.id.modeButton).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Most handlers first clear the grid's highlighted cell, so the highlight only
                // marks the product tapped last.
                productAdapter.productNotSelected();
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
            // The exclusion set is created and filled only when customer management is on.
            pointNaProductSet = new HashSet<>();
            setPointTargetDivision();

            q.id(R.id.customerButton).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    productAdapter.productNotSelected();

                    // Customer lookup is off in cancel mode, where the customer comes from the
                    // loaded receipt. A showing ten-key popup is dismissed and a fresh one opened;
                    // a showing search popup, or return mode under STORES_USE_FLG, ends the tap
                    // without opening anything.
                    if (mode != PosBillType.CANCEL) {
                        if (popCustomer != null && popCustomer.isShowing()) {
                            popCustomer.dismiss();
                        } else if ((popStoresCustomer != null && popStoresCustomer.isShowing())
                                || (PrefKey.STORES_USE_FLG.getBoolean(ProductTouchSelectActivity.this)
                                && mode == PosBillType.RETURNED)) {
                            // 処理なし
                            return;
                        }

                        // Without STORES_USE_FLG a ten-key popup opens: the plain customer dialog
                        // when AMC_FLG, POINT_ELLEGAL_PROTECT_FLG and OM_FLG are all off,
                        // otherwise the phone-number variant. With it, the search popup opens and
                        // its result is applied through setCustomerInfo.
                        if (!PrefKey.STORES_USE_FLG.getBoolean(ProductTouchSelectActivity.this)) {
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
                // The receipt number area responds only in cancel mode, opening a ten-key popup
                // with the receipt layout.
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
                // The search button opens the category popup without history, while the search
                // text below reopens it with the last chosen category and its restored history;
                // both do nothing in cancel mode or while a popup is showing.
                productAdapter.productNotSelected();
                if (mode != PosBillType.CANCEL) {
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

            // Subtotal flow. With OM_FLG set, a cancel whose original bill has a card number and
            // stored info but no loaded customer gets an error dialog with a retry, and a return
            // with no chosen sale date asks for one. Otherwise the point bases are computed, the
            // state is packed into a ProductDto and the subtotal screen opens. An empty list only
            // shows a toast.
            @Override
            public void onClick(View v) {
                productAdapter.productNotSelected();
                if (purchaseListModel.purchaseList.size() != 0) {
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
                        // The point bases must be computed before the DTO takes pointTargetModel;
                        // without customer management an empty model replaces it.
                        calcPointTargetPrice();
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

                        // Only cancel mode forwards the coupon, which loadReceipt set from the
                        // original bill.
                        if (mode == PosBillType.CANCEL) {
                            productDto.setCouponModel(couponModel);
                        }

                        // The customer display gets the bill totals before the screen changes.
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
                // Holding is allowed only in sale mode with at least one line. The list is stamped
                // with the time, PIC and customer, stored in app data, and this screen reopens
                // with no DTO, so onCreate starts from an empty list; a clear is then sent to the
                // customer display.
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
            // The hold menu is built only when held purchases exist as the screen is created;
            // deleting the last one hides the load icon.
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
                    // One confirmation dialog is created per tap on the load icon and reused by
                    // every long press on the list; item clicks are ignored while it shows.
                    final AlertDialog alert = new AlertDialog.Builder(ProductTouchSelectActivity.this).create();
                    alert.setTitle("保留データ削除");
                    productAdapter.productNotSelected();
                    holdListView.setAdapter(holdPurchaseAdapter);
                    holdListSlidingMenu.openRightSide();

                    holdListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Loading a held list: the DTO is filled from the chosen entry and
                            // flagged as loaded data, so onCreate sends bill totals rather than
                            // after-discount totals. The entry is removed from app data, and the
                            // current list is held in its place only in sale mode and only when it
                            // has lines, then the screen reopens with the loaded data.
                            if (!holdListSlidingMenu.isClosed() && !alert.isShowing()) {

                                ProductDto productDto = new ProductDto();
                                productDto.setPurchaseListModel(getAppData().getPurchaseList().get(position));
                                productDto.setPicListModel(getAppData().getPurchaseList().get(position).getPicListModel());
                                productDto.setCustomerModel(getAppData().getPurchaseList().get(position).getCustomerModel());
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

                                // The confirmation text is built from the row's own text views:
                                // hold time, first product, its count and the more-items marker.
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
                                                // The deletion also refreshes the slide list; when
                                                // no held entries remain, the load icon is hidden.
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
                // Clearing the search empties both the visible category name and the hidden
                // category id, which the scroll listener reads to choose its paging query, then
                // reloads the first page of all products.
                productAdapter.productNotSelected();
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
                // The clear acts when there are lines or a customer is set; with
                // CONFIRM_DELETE_PRODUCT on, clearPurchaseList runs only after OK.
                productAdapter.productNotSelected();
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
            // Opening in return mode shows the return controls and reloads reduced rates for that
            // mode.
            dispReturn(true);
            setReducedTax();
        } else {
            // An override counts as active when TAX_RATE_TMP reads as anything other than the
            // string "null"; the saved rate and rounding are put back, the temporary keys are set
            // to null, and totals are recalculated.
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
        // The popup changes the tax rate setting; its result callback shows the new rate and
        // reloads reduced rates.
        q.id(R.id.taxRateChangeBtn).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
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
            // Once lines exist the rate is locked; it is enabled again when the list is cleared,
            // when the last line is removed, or when a confirmed switch leaves for a non-return
            // mode.
            q.id(R.id.taxRateChangeBtn).enabled(false);
        }

        // 他画面からのLOAD
        LoadProductDto loadProductDto = getTransitionDto(LoadProductDto.class);
        // A LoadProductDto sets the mode and, for return or cancel, loads the named receipt;
        // loadReceipt replaces any list restored above.
        if (loadProductDto != null) {
            mode = loadProductDto.getMode();

            if (loadProductDto.getReceiptNo() != null && (mode == PosBillType.RETURNED)) {
                loadReceipt(loadProductDto.getReceiptNo());
            } else if (loadProductDto.getReceiptNo() != null && (mode == PosBillType.CANCEL)) {
                loadReceipt(loadProductDto.getReceiptNo());
            }
        }

        BillDto billDto = getTransitionDto(BillDto.class);
        // A BillDto always opens the named receipt in cancel mode.
        if (billDto != null) {
            mode = PosBillType.CANCEL;
            loadReceipt(billDto.getReceiptNo());
        }

        // Drawn again because the loads above may have changed the mode after the first label was
        // set.
        q.id(R.id.modeButton).text(getModeName(mode));
        refreshBackGroundColor();

        // バーコード読取からの遷移
        ProductBarcodeDto newProductDto = getTransitionDto(ProductBarcodeDto.class);

        if (newProductDto != null) {
            // Marks the code as coming from a scan, so an unknown code is dropped instead of
            // prompting for a price.
            barcodeStart = true;
            processBarcode(newProductDto.getBarcode());
        }

        // レシート番号
        dispReceiptNo();

        // The sale date field opens the date picker only when OM_FLG is set; that date later
        // becomes the point calculation date for returns.
        if (PrefKey.OM_FLG.getBoolean(this)) {
            q.id(R.id.saleDateTxt).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDatePicker(R.id.saleDateTxt);
                }
            });
        }

    }

	@Override
	protected void onStart() {
		super.onStart();
		// The customer display connection is opened only when app data holds no socket, so an
		// existing one is reused.
		if (getAppData().getSocket() == null) {
			connectToDisplay(this);
		}
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * onKeyEvent ﾊﾞｰｺｰﾄﾞﾘｰﾀﾞｰ用
	 * @param keyCode キーコード
	 * @param event KeyEventオブジェクト
	 */
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		// Key handler for the barcode input view. Enter on key-down processes the trimmed text;
		// Enter on key-up clears the field so the next scan starts empty. Returning false leaves
		// the event unconsumed.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				String code = q.id(view).getText().toString().trim();
				processBarcode(code);
			}
		} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
			// イベントビューの入力テキスト削除
			((PosQuery) q.id(view)).text("");
		}
		return false;
	}

	/**
	 * バーコードをもとに処理を行う
	 * @param code バーコード
	 * */
	private void processBarcode(String code) {
		// Scanned codes are routed by mode. In sale mode an open ten-key or search customer popup
		// takes the code as a card number; in return mode only the ten-key popup does; otherwise
		// codes of 8 or 13 characters, the JAN/EAN lengths, are added as products. Cancel mode
		// accepts only 22-character receipt numbers, loaded once checkReceipt passes. Any other
		// length is ignored.
		productAdapter.productNotSelected();

		if (code != null) {
			if (mode == PosBillType.SALE) {
				//会計時の処理分岐
				if (popCustomer != null && popCustomer.isShowing()) {
					popCustomer.findCustomerInfo(code);
				} else if (popStoresCustomer != null && popStoresCustomer.isShowing()) {
					popStoresCustomer.findCustomerInfo(code);
				} else {
					if (code.length() == 8 || code.length() == 13) {
						addPurchase(code);
					}
				}
			} else if (mode == PosBillType.RETURNED) {
				//返品時の処理分岐
				if (popCustomer != null && popCustomer.isShowing()) {
					popCustomer.findCustomerInfo(code);
				} else if (code.length() == 8 || code.length() == 13){
					addPurchase(code);
				}
			} else if (mode == PosBillType.CANCEL) {
				//取消時の処理分岐
				if (code.length() == 22) {
					if (checkReceipt(code)) {
						loadReceipt(code);
					}
				}
			}
		}

	}

	/**
	 * レシート番号をセット
	 * @param code レシート番号
	 */
	public void setReceiptNo(String code) {
		((PosQuery) q.id(R.id.receiptNoTextView)).text(code);
		// Writes the number and loads it directly; unlike the cancel-mode scan path, checkReceipt
		// is not run first.
		loadReceipt(code);
	}

	/**
	 * 対象のレシートが取消可能か確認し、不可の場合はエラーを表示する
	 * @param code レシート番号
	 * @return 取消可能な場合true
	 */
	public boolean checkReceipt(String code) {

		// Decides whether a receipt may be cancelled and shows the reason when it may not. It is
		// refused when no bill has this number, when the bill is itself a cancellation, or when
		// another bill already names it as its related receipt. Past those checks, under
		// STORES_USE_FLG only a receipt dated after the service date is refused; otherwise the
		// receipt must fall on the service date and its first payment row must not have adjustment
		// 1.
		Boolean canCancel = true;

		try {
			Dao<TBill, Integer> billDao = DaoManager.createDao(connectionSource, TBill.class);
			QueryBuilder<TBill, Integer> billQB;
			Where<TBill, Integer> billWhere;
			billQB = billDao.queryBuilder();

			//1.対象のレシートがあるか検索
			billWhere = billQB.where();
			billWhere.eq("receiptNo", code);
			// Only the first matching payment row is read; its adjustment flag is the one checked
			// below.
			TBill receiptBill = billDao.queryForFirst(billWhere.prepare());

			Dao<TPayment, Integer> tPaymentDao = DaoManager.createDao(connectionSource, TPayment.class);
			QueryBuilder<TPayment, Integer> paymentQB;
			Where<TPayment, Integer> paymentWhere;
			paymentQB = tPaymentDao.queryBuilder();

			//1.対象のレシートの支払情報を検索
			paymentWhere = paymentQB.where();
			paymentWhere.eq("receiptNo", code);
			TPayment receiptPayment = tPaymentDao.queryForFirst(paymentWhere.prepare());


			if (receiptBill == null) {
				canCancel = false;
				AlertDialog.Builder alert = new AlertDialog.Builder(ProductTouchSelectActivity.this);
				alert.setTitle("\u30ec\u30b7\u30fc\u30c8\u30a8\u30e9\u30fc");
				alert.setMessage("\u5bfe\u8c61\u306e\u30ec\u30b7\u30fc\u30c8\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093\n\u30ec\u30b7\u30fc\u30c8\u756a\u53f7\u3092\u78ba\u8a8d\u3057\u3066\u304f\u3060\u3055\u3044");
				alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alert.setCancelable(false);
				alert.create().show();
			} else {

				int billType = receiptBill.getBillType();
				// Sale and return receipts go on to the duplicate and date checks; a receipt that
				// is itself a cancellation is refused here.
				if (billType != PosBillType.SALE.getValue() && billType != PosBillType.RETURNED.getValue()) {
					if (receiptBill.getBillType() == PosBillType.CANCEL.getValue()) {
						canCancel = false;
						AlertDialog.Builder alert = new AlertDialog.Builder(ProductTouchSelectActivity.this);
						alert.setTitle("\u30ec\u30b7\u30fc\u30c8\u30a8\u30e9\u30fc");
						alert.setMessage("\u53d6\u6d88\u4f1a\u8a08\u3092\u53d6\u308a\u6d88\u3059\u3053\u3068\u306f\u3067\u304d\u307e\u305b\u3093\n\u65b0\u305f\u306b\u5546\u54c1\u3092\u8cfc\u5165\u3057\u3066\u304f\u3060\u3055\u3044");
						alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						alert.setCancelable(false);
						alert.create().show();
					}
				} else {
					//2.対象のレシートで取消処理済みか検索
					Where<TBill, Integer> canceledBillWhere;
					// The same query builder is reused with a fresh where clause, so this query
					// finds a bill whose relatedReceiptNo is this receipt, meaning a cancellation
					// of it already exists.
					canceledBillWhere = billQB.where();
					canceledBillWhere.eq("relatedReceiptNo", code);
					TBill canceledBill = billDao.queryForFirst(canceledBillWhere.prepare());

					if (canceledBill != null) {
						canCancel = false;
						toastCancel();
						limetedToast = DsToast.makeText(ProductTouchSelectActivity.this, R.string.toast_canceledReceipt_error, Toast.LENGTH_LONG, 20.0F);
						limetedToast.setGravity(Gravity.CENTER, 0, 0);
						limetedToast.show();
					} else {
						if (PrefKey.STORES_USE_FLG.getBoolean(this)) {
							Date nowDate = DateUtil.toDate(PrefKey.START_SERVICE_DATE.getString(this), DateUtil.Format.FORMAT_YYYYMMDD);
							Date BillDate = receiptBill.getReceiptDate();
							// Compared as milliseconds: a receipt timestamp later than the service
							// start date is treated as a future sale.
							if (nowDate.getTime() < BillDate.getTime()) {
								canCancel = false;
								AlertDialog.Builder alert = new AlertDialog.Builder(ProductTouchSelectActivity.this);
								alert.setTitle("\u53d6\u6d88\u30a8\u30e9\u30fc");
								alert.setMessage("\u672a\u6765\u306e\u4f1a\u8a08\u306f\u53d6\u6d88\u3067\u304d\u307e\u305b\u3093\n\u958b\u5c40\u65e5\u3092\u898b\u76f4\u3057\u3066\u304f\u3060\u3055\u3044");
								alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								alert.setCancelable(false);
								alert.create().show();
							}
						} else {
							Date nowDate = DateUtil.toDate(PrefKey.START_SERVICE_DATE.getString(this), DateUtil.Format.FORMAT_YYYYMMDD);
							Date BillDate = receiptBill.getReceiptDate();
							// && binds tighter than ||, so the receipt is refused when it is not
							// on the service date, or when its payment row exists with adjustment
							// 1.
							if (!DateUtils.isSameDay(nowDate, BillDate)|| receiptPayment != null && receiptPayment.getAdjustment() == 1) {
								canCancel = false;
								AlertDialog.Builder alert = new AlertDialog.Builder(ProductTouchSelectActivity.this);
								alert.setTitle("\u53d6\u6d88\u671f\u9650\u30a8\u30e9\u30fc");
								alert.setMessage("\u7cbe\u7b97\u6e08\u306e\u4f1a\u8a08\u306f\u53d6\u6d88\u3067\u304d\u307e\u305b\u3093\n\u5546\u54c1\u306e\u8fd4\u54c1\u3067\u884c\u3063\u3066\u304f\u3060\u3055\u3044");
								alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								alert.setCancelable(false);
								alert.create().show();
							}
						}
					}
				}

			}
			// DAO caches are cleared and the DAOs unregistered after use, the same cleanup
			// clearDao performs.
			DaoManager.clearDaoCache();
			DaoManager.clearCache();
			DaoManager.unregisterDao(connectionSource, billDao);
			DaoManager.unregisterDao(connectionSource, tPaymentDao);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		return canCancel;
	}
	
/* ==============================================================

    	領収書読込（返品）処理

   ============================================================== */
	public void loadReceipt(String code) {

		//領収書番号
		q.id(R.id.receiptNoTextView).text(code);

		// Rebuilds the purchase list and PurchaseCancelModel from a stored receipt. Both are
		// cleared first, and old lines are recalculated away, so a second receipt replaces the
		// first instead of merging; a number that matches no bill leaves the list empty.
		purchaseCancelModel.clear();

		if(purchaseListModel.purchaseList.size() != 0) {
			purchaseListModel.purchaseList.clear();
			purchaseListModel.purchaseLog.clear();
			purchaseAdapter.notifyDataSetChanged();
			calc();
		}

		try {
			// One DAO per stored table; each query below filters on the same receipt number.
			Dao<TBill, Integer> billDao = DaoManager.createDao(connectionSource, TBill.class);
			Dao<TBillDetail, Integer> billDetailDao = DaoManager.createDao(connectionSource, TBillDetail.class);
			Dao<TPayment, Integer> paymentDao = DaoManager.createDao(connectionSource, TPayment.class);
			Dao<TDiscount, Integer> discountDao = DaoManager.createDao(connectionSource, TDiscount.class);
			Dao<TDetailDiscount, Integer> detailDiscountDao = DaoManager.createDao(connectionSource, TDetailDiscount.class);
			Dao<MEmployee, Integer> employeeDao = DaoManager.createDao(connectionSource, MEmployee.class);
			Dao<TPointHistory, Integer> pointDao = DaoManager.createDao(connectionSource, TPointHistory.class);
			Dao<TCoupon, Integer> couponDao = DaoManager.createDao(connectionSource, TCoupon.class);
			Dao<TDetailTax, Integer> detailTaxDao = DaoManager.createDao(connectionSource, TDetailTax.class);
			Dao<TBillCalculate, Integer> calculateDao = DaoManager.createDao(connectionSource, TBillCalculate.class);
			Dao<TBillOmInfo, Integer> omDao = DaoManager.createDao(connectionSource, TBillOmInfo.class);
			Dao<TBillOmCampaign, Integer> omCampaignDao = DaoManager.createDao(connectionSource, TBillOmCampaign.class);

			QueryBuilder<TBill, Integer> billQb = billDao.queryBuilder();
			Where<TBill, Integer> where = billQb.where();
			where.eq("receiptNo", code);
			QueryBuilder<TBillDetail, Integer> billDetailQb = billDetailDao.queryBuilder();
			Where<TBillDetail, Integer> billDetailWhere = billDetailQb.where();
			billDetailWhere.eq("receiptNo", code);
			QueryBuilder<TPayment, Integer> paymentQb = paymentDao.queryBuilder();
			Where<TPayment, Integer> paymentWhere = paymentQb.where();
			paymentWhere.eq("receiptNo", code);
			QueryBuilder<TDiscount, Integer> discountQb = discountDao.queryBuilder();
			Where<TDiscount, Integer> discountWhere = discountQb.where();
			discountWhere.eq("receiptNo", code);
			QueryBuilder<TDetailDiscount, Integer> detailDiscountQb = detailDiscountDao.queryBuilder();
			Where<TDetailDiscount, Integer> detailDiscountWhere = detailDiscountQb.where();
			detailDiscountWhere.eq("receiptNo", code);
			QueryBuilder<TCoupon, Integer> couponQb = couponDao.queryBuilder();
			Where<TCoupon, Integer> couponWhere = couponQb.where();
			couponWhere.eq("receiptNo", code);
			QueryBuilder<TDetailTax, Integer> taxQB = detailTaxDao.queryBuilder();
			Where<TDetailTax, Integer> taxWhere = taxQB.where();
			taxWhere.eq("receiptNo", code);
			QueryBuilder<TBillCalculate, Integer> calculateQb = calculateDao.queryBuilder();
			Where<TBillCalculate, Integer> calculateWhere = calculateQb.where();
			calculateWhere.eq("receiptNo", code);
			QueryBuilder<TBillOmInfo, Integer> omQB = omDao.queryBuilder();
			Where<TBillOmInfo, Integer> omWhere = omQB.where();
			omWhere.eq("receiptNo", code);

			TBill bill = billDao.queryForFirst(where.prepare());
			if (bill != null){

				// Cancel mode copies the bill header into a BillModel for the cancellation record.
				if (mode == CANCEL) {
					BillModel billModel = new BillModel();

					//税率が変更されていた時
					if (StringUtils.equals(PrefKey.TAX_RATE_TMP.getString(this), "null")
							&& PrefKey.TAX_RATE.getInt(this) != bill.getTaxRate()) {
						// When no override is active and the bill's rate differs from the current
						// one, the current rate and rounding are saved to the temporary keys and
						// the bill's rate becomes current, so the lines are recalculated at the
						// bill's rate. Because the save happens only when no override exists, a
						// second load does not overwrite the saved original.
						PrefKey.TAX_RATE_TMP.setString(this, PrefKey.TAX_RATE.getString(this));
						PrefKey.ROUND_OPT_TMP.setString(this, PrefKey.ROUND_OPT.getString(this));
						PrefKey.TAX_RATE.setInt(this, bill.getTaxRate());
					}

					//消費税変更時の軽減税率設定
					setReducedTax();

					// Reduced rates were reloaded just above, after the rate switch and before the
					// detail lines look them up.
					billModel.setReceiptNo(bill.getReceiptNo());
					billModel.setTotalItemCount(bill.getTotalItemCount().toString());
					billModel.setTotalSaleAmount(bill.getTotalSaleAmount().toString());
					billModel.setTaxRate(bill.getTaxRate());
					billModel.setTaxAmount(bill.getTaxAmount().toString());
					billModel.setTaxInAmount(bill.getTaxInAmount());
					billModel.setTaxOutAmount(bill.getTaxOutAmount());
					billModel.setTaxOutAmountBfr(bill.getTaxOutAmountBfr());
					billModel.setTaxExemption(bill.getTaxExemption().toString());
					billModel.setTheChange(bill.getTheChange());
					billModel.setBillDatetimeDate(bill.getBillDatetime());
					billModel.setReceiptDateDate(bill.getReceiptDate());
					billModel.setRegisterEmployeeId(bill.getRegisterEmployeeId().toString());
					billModel.setRegisterEmployeeCode(bill.getRegisterEmployeeCode());
					billModel.setRegisterEmployeeName(bill.getRegisterEmployeeName());
					billModel.setReceiptDispName(bill.getReceiptDispName());
					billModel.setBillType(bill.getBillType());
					billModel.setRelatedReceiptNo(bill.getRelatedReceiptNo());
					billModel.setReceiptCount(bill.getReceiptCount());
					billModel.setShopId(bill.getShopId());
					billModel.setShopCode(bill.getShopCode());
					billModel.setShopName(bill.getShopName());
					billModel.setRegisterNo(bill.getRegisterNo());
					billModel.setSellerId(bill.getSellerId().toString());
					billModel.setSellerCode(bill.getSellerCode());
					billModel.setSeller(bill.getSeller());
					billModel.setPointRate(bill.getPointRate());
					billModel.setVersionNo(bill.getVersionNo());
					billModel.setPointUseFlg(bill.getPointUseFlg());
					billModel.setStoresId(bill.getStoresId());
					billModel.setStoresFlg(bill.getStoresFlg());
					billModel.setStoresTotalPrice(bill.getStoresTotalPrice());

					// Point fields are copied only for a bill with a card number; a missing
					// addPoint is recorded as "0".
					if (bill.getCustCardNo() != null) {
						billModel.setCustCardNo(bill.getCustCardNo());

						if (bill.getAddPoint() != null) {
							billModel.setAddPoint(bill.getAddPoint().toString());
						} else {
							billModel.setAddPoint("0");
						}

						billModel.setTotalPoint(bill.getTotalPoint().toString());

					}

					// Point use fields are copied only when the bill used points.
					if (bill.getUsePoint() != null) {
						billModel.setUsePoint(bill.getUsePoint().toString());
						billModel.setPointUseAmount(bill.getPointUseAmount().toString());
					}
					if (bill.getDepositPoint() != null) {
						billModel.setDepositPoint(bill.getDepositPoint());
					}
					if (bill.getLossPoint() != null) {
						billModel.setLossPoint(bill.getLossPoint());
					}

					purchaseCancelModel.setBillModel(billModel);
				}

				//ポイント設定率
				purchaseListModel.setPointRate(bill.getPointRate());

				//加算されるポイント数（返品ありのためマイナス）
				purchaseListModel.setAddedPoint(bill.getAddPoint() != null ? -bill.getAddPoint() : 0);

				//会員情報
				if (mode == CANCEL) {
					// The customer is fetched from the configured source in this order:
					// STORES_USE_FLG, AMC_FLG, BCP_FLG, OM_FLG, else a local model carrying the
					// bill's total point is passed to findCustomerInfo. Each of these lookups
					// answers in a callback, so the customer may appear after this method returns.
					if (bill.getCustCardNo() != null) {
						if (PrefKey.STORES_USE_FLG.getBoolean(this)) {
							//ストアーズ顧客情報参照
							findCustomerInfoStores(bill.getCustCardNo());
						} else if (PrefKey.AMC_FLG.getBoolean(this)) {
							//AMC顧客情報参照
							findCustomerInfoAMC(bill.getCustCardNo());
						} else {
							if (PrefKey.BCP_FLG.getBoolean(this)) {
								//BCP顧客情報参照
								findCustomerInfoBCP(bill.getCustCardNo());
							} else if (PrefKey.OM_FLG.getBoolean(this)) {
								//Om顧客情報参照
								findCustomerInfoOm(bill.getCustCardNo());
							} else {
								customerModel = new CustomerModel();
								customerModel.setCardNo(bill.getCustCardNo());
								customerModel.setPoint(bill.getTotalPoint());
								this.findCustomerInfo(customerModel);
							}

							// Point history is gathered only in the branch that uses neither
							// STORES_USE_FLG nor AMC_FLG; every row for the receipt is copied for
							// the cancellation.
							QueryBuilder<TPointHistory, Integer> pointQb = pointDao.queryBuilder();
							Where<TPointHistory, Integer> pointWhere = pointQb.where();
							pointWhere.eq("receiptNo", code);

							//ポイント履歴
							TPointHistory point = pointDao.queryForFirst(pointWhere.prepare());
							// The first row is read only to test whether any history exists.
							List<TPointHistory> pointList = pointDao.query(pointWhere.prepare());
							if(mode == CANCEL && point != null){
								List<PointHistoryModel> pointHistoryList = new ArrayList<>();
								for (TPointHistory pointHistory : pointList){
									PointHistoryModel pointHistoryModel = new PointHistoryModel();

									pointHistoryModel.setCustId(pointHistory.getCustId());
									pointHistoryModel.setReceiptNo(pointHistory.getReceiptNo());
									pointHistoryModel.setCustCardNo(pointHistory.getCustCardNo());
									pointHistoryModel.setPoint(pointHistory.getPoint());
									pointHistoryModel.setUpdateType(pointHistory.getUpdateType());
									pointHistoryModel.setSeqNo(pointHistory.getSeqNo());

									pointHistoryList.add(pointHistoryModel);
								}
								purchaseCancelModel.setPointHistoryList(pointHistoryList);
							}
						}
					}
				}

				// Built once and given a new where clause for each detail row.
				QueryBuilder<MEmployee, Integer> employeeQb = employeeDao.queryBuilder();

				// Each stored detail row yields two objects: a raw BillDetailDataModel kept for
				// the cancellation record and a PurchaseModel for display and recalculation. With
				// no detail rows nothing is rebuilt and the list stays empty.
				List<TBillDetail> tBillDetail = billDetailDao.query(billDetailWhere.prepare());
				if (tBillDetail.size() != 0){
					List<BillDetailDataModel> billDetailDataModelList = new ArrayList<>();
					for (TBillDetail d : tBillDetail){
						BillDetailDataModel billDetailDataModel = new BillDetailDataModel();

						billDetailDataModel.setReceiptNo(d.getReceiptNo());
						billDetailDataModel.setSeqNo(d.getSeqNo());
						billDetailDataModel.setJanCode(d.getJanCode());
						billDetailDataModel.setProductName(d.getProductName());
						billDetailDataModel.setPrice(d.getPrice());
						billDetailDataModel.setUnitPrice(d.getUnitPrice());
						billDetailDataModel.setSellAmount(d.getSellAmount());
						billDetailDataModel.setItemCount(d.getItemCount());
						billDetailDataModel.setPs(d.getPs());
						billDetailDataModel.setDiscountAmount(d.getDiscountAmount());
						billDetailDataModel.setSubtotalDiscountedAmount(d.getSubtotalDiscountedAmount());
						billDetailDataModel.setSubtotalDiscountedAmountTaxout(d.getSubtotalDiscountedAmountTaxout());
						billDetailDataModel.setTaxType(d.getTaxType());
						billDetailDataModel.setReducedTaxId(d.getReducedTaxId());
						billDetailDataModel.setSalesEmployeeId(d.getSalesEmployeeId());
						billDetailDataModel.setReceiptDispName(d.getReceiptDispName());
						billDetailDataModel.setDivisionId(d.getDivisionId());
						billDetailDataModel.setDivisionName(d.getDivisionName());
						billDetailDataModel.setSalesFlg(d.getSalesFlg());
						billDetailDataModel.setEmployeeCode(d.getEmployeeCode());
						billDetailDataModel.setEmployeeName(d.getEmployeeName());
						billDetailDataModel.setPriceSegment(d.getPriceSegment());
						billDetailDataModel.setReducedTaxId(d.getReducedTaxId());

						billDetailDataModelList.add(billDetailDataModel);

						PurchaseModel p = new PurchaseModel();

						// The line's reduced rate is looked up in the current list; with no match
						// it keeps the default color, the standard name and a null rate.
						if (mReducedTaxList != null){
							String hexColor = defaultHexColor;
							String taxName = "標準";
							Integer taxRate = null;
                            for(MReducedTax mReducedTax : mReducedTaxList){
								if(mReducedTax.getReducedTaxId().equals(d.getReducedTaxId())){
									hexColor = mReducedTax.getHexColor();
									taxName = mReducedTax.getTaxName();
									taxRate = mReducedTax.getTaxRate();
									break;
								}
                            }
							p.setReducedTaxId(d.getReducedTaxId());
							p.setHexColor(hexColor);
							p.setReducedTaxRate(taxRate);
							p.setTaxName(taxName);
						}

						// A detail whose product is no longer in the master keeps its stored name
						// and gets discount type 1.
						MProduct mProduct = d.getMProduct();
						if (mProduct != null) {
							p.setProductName(mProduct.getProductName());
							p.setProductId(mProduct.getProductId());
							p.setJanCode(mProduct.getJanCode());
							p.setInstoreCode(mProduct.getInstoreCode());
							p.setDiscountType(mProduct.getDiscountType());
						} else {
							p.setProductName(d.getProductName());
							p.setDiscountType(1);
						}

						Where<MEmployee, Integer> employeeWhere = employeeQb.where();
						employeeWhere.eq("employeeId", d.getSalesEmployeeId());
						MEmployee employeeData = employeeDao.queryForFirst(employeeWhere.prepare());

						// When the stored sales employee still exists, the line's PIC is set to
						// the current register employee, not the stored one.
						if (employeeData != null) {
							p.setPic(getAppData().getRegisterEmployee().getEmployeeName());
							p.setSalesEmployeeId(getAppData().getRegisterEmployee().getEmployeeId());
						}

						// The per-unit discount is the line's total discount divided by its count
						// with integer division: 250 over 3 units gives 83. discountPrice is set
						// only for a non-zero discount, leaving the −1 marker otherwise.
						p.setUnitPrice(d.getPrice());
						p.setDiscount(d.getDiscountAmount() / d.getItemCount());
						if (p.getDiscount() != 0) {
							p.setDiscountPrice(d.getPrice() - p.getDiscount());
						}

						p.setProductNum(d.getItemCount());
						p.setPs(d.getPs());

						p.setTaxType(d.getTaxType());
						p.setPrice(d.getPrice());
						p.setDivisionId(d.getDivisionId());

						if (PrefKey.PRICE_SETTING_OPTION.getBoolean(this)) {
							p.setPriceSegment(d.getPriceSegment());
						}

						// Taxed lines take their tax figures from the stored tax row with the same
						// receipt and sequence number; a tax-exempt bill uses the before-tax
						// figures, and a missing row sets the tax fields to zero.
						if (p.getTaxType() != TaxType.TAX_FREE.getValue()) {
							QueryBuilder<TDetailTax, Integer> qb = detailTaxDao.queryBuilder();
							Where<TDetailTax, Integer> w = qb.where();
							w.eq("receiptNo", code).and().eq("seq_no", d.getSeqNo());

							TDetailTax detailTax = detailTaxDao.queryForFirst(w.prepare());

							if (detailTax != null) {
								p.setDiscountType(detailTax.getDiscountType());
								p.setTaxMasterPrice(detailTax.getTaxUnitPrice());
								if (bill.getTaxExemption() != 0) {
									p.setTaxPrice(detailTax.getBeforeTaxSellPrice());
									p.setTaxUnitPrice(detailTax.getBeforeTaxPrice());
								} else {
									p.setTaxPrice(detailTax.getTaxSellPrice());
									p.setTaxUnitPrice(detailTax.getTaxPrice());
								}

								// With prorated subtotal discounts on a discounted in-tax line,
								// the discounted unit becomes price + taxPrice − taxSellPrice −
								// discount. Example: 909 + 91 − 82 − 100 gives 818.
								if (PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this) == SubtotalDiscountType.PRORATED.getType() && p.getTaxType() == TaxType.IN_TAX.getValue() && p.getDiscount() != 0) {
									p.setDiscountPrice(d.getPrice() + detailTax.getTaxPrice() - detailTax.getTaxSellPrice() - p.getDiscount());
								}
							} else {
								p.setDiscountType(1);
								p.setTaxPrice(0);
								p.setTaxUnitPrice(0);
								p.setTaxMasterPrice(0);
							}
						}

						// Line discounts are collected only for lines with a non-zero discount:
						// every detail discount of the receipt is read, and those with this line's
						// sequence number are kept.
						if (d.getDiscountAmount() != null && !d.getDiscountAmount().toString().equals("0")) {
							Where<TDetailDiscount, Integer> w = detailDiscountQb.where();
							w.eq("receiptNo", code);
							List<TDetailDiscount> list = detailDiscountDao.query(w.prepare());

							List<DiscountModel> discountList = new ArrayList<>();
							for (TDetailDiscount l : list) {
								if (d.getSeqNo().equals(l.getSeqNo())) {

									DiscountModel m = new DiscountModel();
									m.setDiscountId(String.valueOf(l.getDiscountId()));
									m.setDiscountName(l.getDiscountName());
									m.setDiscountPrice(String.valueOf(l.getCalcResultAmount()));
									m.setDiscountPercent(String.valueOf(l.getAmount()));
									m.setSeqNo(l.getSeqNo());

									discountList.add(m);
								}
							}
							p.setDiscountList(discountList);
						}
						purchaseListModel.purchaseList.add(p);
					}

					purchaseCancelModel.setBillDetailDataList(billDetailDataModelList);

					// Subtotal discounts are kept only for a cancellation.
					List<DiscountModel> discountModelList = new ArrayList<>();
					if (mode == CANCEL) {

						List<TDiscount> discountList = discountDao.query(discountWhere.prepare());
						for (TDiscount td : discountList){
							DiscountModel discountModel = new DiscountModel();

							discountModel.setDiscountId(String.valueOf(td.getDiscountId()));
							discountModel.setDiscountName(td.getDiscountName());
							discountModel.setDiscountPrice(String.valueOf(td.getCalcResultAmount()));
							discountModel.setDiscountPercent(String.valueOf(td.getAmount()));

							discountModelList.add(discountModel);
						}
						purchaseCancelModel.setDiscountList(discountModelList);
					}

					// Detail discounts are stored in every mode, unlike the subtotal discounts
					// above.
					List<TDetailDiscount> detailDiscountList = detailDiscountDao.query(detailDiscountWhere.prepare());
					List<DiscountModel> discountModelList1 = new ArrayList<>();
					for (TDetailDiscount t : detailDiscountList){

						DiscountModel discountModel = new DiscountModel();
						discountModel.setDiscountId(String.valueOf(t.getDiscountId()));
						discountModel.setDiscountName(t.getDiscountName());
						discountModel.setDiscountPrice(String.valueOf(t.getCalcResultAmount()));
						discountModel.setDiscountPercent(String.valueOf(t.getAmount()));
						discountModel.setSeqNo(t.getSeqNo());

						discountModelList1.add(discountModel);
					}

					purchaseCancelModel.setDiscountDetailList(discountModelList1);

					if (mode == CANCEL) {

						// Payments and a subtotal are kept for the cancellation. The subtotal sums
						// the effective unit price times the quantity: a discounted unit of 900
						// for 2 pieces plus an undiscounted 500 gives 2300.
						List<TPayment> paymentList = paymentDao.query(paymentWhere.prepare());
						List<PaymentDataModel> paymentDataModelList = new ArrayList<>();
						for (TPayment t : paymentList) {
							PaymentDataModel paymentData = new PaymentDataModel();
							paymentData.setSeqNo(t.getSeqNo());
							paymentData.setPaymentTypeId(t.getPaymentTypeId());
							paymentData.setPaymentId(t.getPaymentId());
							paymentData.setAmount(t.getAmount());
							paymentData.setKeep(t.getKeep());
							paymentData.setChangeType(t.getPaymentChangeType());
							paymentData.setPaymentName(t.getPaymentName());

							paymentDataModelList.add(paymentData);
						}

						purchaseCancelModel.setPaymentDataList(paymentDataModelList);

						int subTotal = 0;
						for (PurchaseModel purchaseModel : purchaseListModel.getPurchaseList()) {
							subTotal += (getUnitPrice(purchaseModel) * purchaseModel.getProductNum());
						}

						purchaseCancelModel.setSubTotal(subTotal);
					}

					if (mode == CANCEL) {

						// Stored tax rows are copied for reuse by the cancellation.
						List<TDetailTax> list = detailTaxDao.query(taxWhere.prepare());

						List<DetailTaxModel> detailTaxList = new ArrayList<>();

						for (TDetailTax entity : list) {
							DetailTaxModel model = new DetailTaxModel();
							model.setSeqNo(entity.getSeqNo());
							model.setDiscountType(entity.getDiscountType());
							model.setTaxSellPrice(entity.getTaxSellPrice());
							model.setBeforeTaxSellPrice(entity.getBeforeTaxSellPrice());
							model.setTaxPrice(entity.getTaxPrice());
							model.setBeforeTaxPrice(entity.getBeforeTaxPrice());
							model.setTaxUnitPrice(entity.getTaxUnitPrice());

							detailTaxList.add(model);
						}

						purchaseCancelModel.setDetailTaxList(detailTaxList);
					}

					//Omキャンペーン
					if (mode == CANCEL && PrefKey.OM_FLG.getBoolean(this)) {

						// With OM_FLG set, the stored info row is copied, and the campaign master
						// row with the same planning number becomes campaignModel.
						TBillOmInfo entity = omDao.queryForFirst(omWhere.prepare());

						if (entity != null) {

							OmInfoModel model = new OmInfoModel();
							model.setTransactionKey(entity.getTransactionKey());
							model.setOmShopCode(entity.getOmShopCode());
							model.setBillType(entity.getBillType());
							model.setRankId(entity.getRankId());
							model.setTransactionNo(entity.getTransactionNo());
							model.setOmCustomerType(entity.getOmCustomerType());
							model.setLastTotalPoint(entity.getLastTotalPoint());
							model.setAddPointBase(entity.getAddPointBase());
							model.setAddPointBonus(entity.getAddPointBonus());
							model.setPointTargetAmount(entity.getPointTargetAmount());
							model.setPointTargetAmountWithTax(entity.getPointTargetAmountWithTax());
							model.setCampaignNo(entity.getCampaignNo());
							model.setPointLimitDate(entity.getPointLimitDate());
							model.setPointCalcDate(entity.getPointCalcDate());
							model.setPointUseFlg(entity.getPointUseFlg());
							model.setRegisterDatetime(entity.getRegisterDatetime());
							model.setRegisterUser(entity.getRegisterUser());

							Dao<MCampaign, Integer> dao = DaoManager.createDao(connectionSource, MCampaign.class);
							MCampaign campaign = dao.queryBuilder()
									.where()
									.eq("planningNo", entity.getCampaignNo())
									.queryForFirst();
							if (campaign != null) {
								campaignModel = new CampaignModel(campaign);
							}

							DaoManager.unregisterDao(connectionSource, dao);

							purchaseCancelModel.setOmInfoModel(model);
						}

						// Campaign rows of the receipt are copied only when any exist.
						List<TBillOmCampaign> list = omCampaignDao.queryBuilder()
								.where()
								.eq("receiptNo", code)
								.query();

						if (list != null && !list.isEmpty()) {
							List<BillOmCampaignModel> result = new ArrayList<>();
							for (TBillOmCampaign e : list) {
								result.add(new BillOmCampaignModel(e));
							}
							purchaseCancelModel.setOmCampaignList(result);
						}
					}

					// The related receipt number is set last, then the totals and the list view
					// are refreshed.
					purchaseCancelModel.setRelatedReceiptNo(code);
					calc();
					purchaseAdapter.notifyDataSetChanged();
				}

				//クーポン
				TCoupon coupon = couponDao.queryForFirst(couponQb.prepare());
				// The coupon is read in every mode; couponModel is set for this screen and a
				// CouponDataModel for the cancellation. A missing discount rate becomes 0 in
				// couponModel but is kept as stored in the data model.
				if (coupon != null){
					couponModel = new CouponModel();

					couponModel.setCoupon_id(coupon.getCouponId());
					couponModel.setCoupon_no(coupon.getCouponNo());
					couponModel.setCoupon_name(coupon.getCouponName());
					couponModel.setCoupon_discount(coupon.getDiscountAmount());
					couponModel.setCoupon_discount_rate((coupon.getDiscountRate() != null) ? coupon.getDiscountRate() : 0);

					CouponDataModel couponDataModel = new CouponDataModel();
					couponDataModel.setReceiptNo(coupon.getReceiptNo());
					couponDataModel.setDiscountAmount(coupon.getDiscountAmount());
					couponDataModel.setDiscountRate(coupon.getDiscountRate());
					couponDataModel.setCouponId(coupon.getCouponId());
					couponDataModel.setCouponNo(coupon.getCouponNo());
					couponDataModel.setCouponName(coupon.getCouponName());
					couponDataModel.setCouponDiscount(coupon.getDiscountAmount());

					purchaseCancelModel.setCouponDataModel(couponDataModel);
				}

				List<TBillCalculate> calcList = calculateDao.query(calculateQb.prepare());

				// Stored per-rate calculation rows are copied when present.
				if (calcList != null && calcList.size() > 0) {
					List<BillCalculateModel> list = new ArrayList<>();

					for (TBillCalculate calc : calcList) {
						BillCalculateModel model = new BillCalculateModel();
						model.setSeqNo(calc.getSeqNo());
						model.setTaxRate(calc.getTaxRate());
						model.setTaxOutSalesAmount(calc.getTaxOutSalesAmount());
						model.setTaxOutAmount(calc.getTaxOutAmount());
						model.setTaxInSalesAmount(calc.getTaxInSalesAmount());
						model.setTaxInAmount(calc.getTaxInAmount());
						model.setExcludeSalesAmount(calc.getExcludeSalesAmount());
						model.setExcludeTaxAmount(calc.getExcludeTaxAmount());

						list.add(model);
					}

					purchaseCancelModel.setCalcList(list);
				}

				// This cleanup runs only when a bill was found.
				DaoManager.clearDaoCache();
				DaoManager.clearCache();

				DaoManager.unregisterDao(connectionSource, billDao);
				DaoManager.unregisterDao(connectionSource, billDetailDao);
				DaoManager.unregisterDao(connectionSource, paymentDao);
				DaoManager.unregisterDao(connectionSource, discountDao);
				DaoManager.unregisterDao(connectionSource, detailDiscountDao);
				DaoManager.unregisterDao(connectionSource, employeeDao);
				DaoManager.unregisterDao(connectionSource, pointDao);
				DaoManager.unregisterDao(connectionSource, detailTaxDao);
 				DaoManager.unregisterDao(connectionSource, omDao);
				DaoManager.unregisterDao(connectionSource, calculateDao);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void addPic(String editPic) {
		// Adds an employee as an extra PIC by code. A code already added is ignored without a
		// message; an undeleted employee matching the code is appended, and an unknown code shows
		// a toast. The DAO is released once the query has run.
		boolean check = picListModel.addedPic.contains(editPic);
		try {
			if (!check) {
				Dao<MEmployee, Integer> dao = DaoManager.createDao(
						connectionSource, MEmployee.class);
				QueryBuilder<MEmployee, Integer> qb = dao.queryBuilder();
				Where<MEmployee, Integer> where = qb.where();
				where.like("employeeCode", editPic).and().eq("delFlg", 0);
				MEmployee obj = dao.queryForFirst(where.prepare());
				if (obj != null) {
					String editPicName = obj.getReceiptDispName();
					String editPicCode = obj.getEmployeeCode();
					Long addEmployeeId = obj.getEmployeeId();

					PicModel picModel = new PicModel();
					picModel.setCode(editPicCode);
					picModel.setName(editPicName);
					picModel.setEmployeeId(addEmployeeId);
					picListModel.picList.add(picModel);
					picListModel.addedPic.add(editPicCode);
				} else {
					Toast toastPic = DsToast.makeText(this,
							jp.co.nordalio.pos.R.string.pic_no_exist,
							Toast.LENGTH_LONG, 20.0F);
					toastPic.setGravity(Gravity.CENTER, 0, 0);
					toastPic.show();
				}
				clearDao(dao);
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}

	public void changeMode(PosBillType newModeId) {
		// Confirmation is needed when lines exist and the mode really changes, or when a customer
		// is set under STORES_USE_FLG; otherwise the mode switches in place and the list is kept.
		if ((purchaseListModel.purchaseList.size() != 0 && this.mode != newModeId)
				|| (customerModel != null && PrefKey.STORES_USE_FLG.getBoolean(this))) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			String message = "モードを切り替えますか？";
			String oldModeName = this.modeToString(mode);
			String newModeName = this.modeToString(newModeId);
			message += "\n\t" + oldModeName + "→" + newModeName;
			alert.setTitle("モード切替");
			alert.setMessage(message);
			alert.setPositiveButton(jp.co.nordalio.pos.R.string.button_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// From sale mode, a list with lines is held in app data and the screen
							// reopens in the new mode. From return or cancel, the list and cancel
							// data are discarded in place.
							if (ProductTouchSelectActivity.this.mode == PosBillType.SALE) {
								if (purchaseListModel.purchaseList.size() != 0) {
									purchaseListModel
											.setRegistTime(getCurrentTime());
									purchaseListModel
											.setPicListModel(picListModel);
									getAppData().addPurchaseList(
											purchaseListModel);
								}
								ProductDto productDto = new ProductDto();
								productDto.setMode(newModeId);
								next(ProductTouchSelectActivity.class,
										productDto);
							} else {
								// Leaving for a non-return mode restores any temporary tax
								// override, as onCreate does, and re-enables the rate button;
								// entering return mode shows the return controls instead.
								ProductTouchSelectActivity.this.mode = newModeId;
								purchaseListModel.clear();
								purchaseCancelModel.clear();
								purchaseAdapter.notifyDataSetChanged();
								calc();

								PosQuery mode = q
										.id(jp.co.nordalio.pos.R.id.modeButton);
								mode.text(getModeName(ProductTouchSelectActivity.this.mode));
								refreshBackGroundColor();
								dispReceiptNo();
								if (ProductTouchSelectActivity.this.mode == PosBillType.RETURNED) {
									dispReturn(true);
								} else {
									dispReturn(false);
									PosActivity ac = ProductTouchSelectActivity.this;
									if (!StringUtils.equals(PrefKey.TAX_RATE_TMP.getString(ac), "null")) {
										PrefKey.TAX_RATE.setInt(ac, PrefKey.TAX_RATE_TMP.getInt(ac));
										PrefKey.ROUND_OPT.setInt(ac, PrefKey.ROUND_OPT_TMP.getInt(ac));
										PrefKey.TAX_RATE_TMP.setString(ac, null);
										PrefKey.ROUND_OPT_TMP.setString(ac, null);
									}
									q.id(jp.co.nordalio.pos.R.id.taxRateChangeTxt).text(PrefKey.TAX_RATE.getString(ac));
									q.id(jp.co.nordalio.pos.R.id.taxRateChangeBtn).enabled(true);
								}
								// Reduced rates are reloaded because setReducedTax filters by
								// mode.
								setReducedTax(); // 軽減税率切替
							}
							// The customer display is cleared in both confirmed branches.
							outputClear();
						}
					});

			alert.setNegativeButton(jp.co.nordalio.pos.R.string.button_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alert.setCancelable(false);
			alert.create().show();
		} else {
			// Without confirmation the mode, label, color and return controls change, any override
			// is restored when not entering return mode, rates are reloaded and the list kept.
			this.mode = newModeId;
			PosQuery mode = q.id(jp.co.nordalio.pos.R.id.modeButton);
			mode.text(getModeName(this.mode));
			refreshBackGroundColor();
			if (this.mode == PosBillType.RETURNED) {
				dispReturn(true);
			} else {
				dispReturn(false);
				if (!StringUtils.equals(PrefKey.TAX_RATE_TMP.getString(this), "null")) {
					PrefKey.TAX_RATE.setInt(this, PrefKey.TAX_RATE_TMP.getInt(this));
					PrefKey.ROUND_OPT.setInt(this, PrefKey.ROUND_OPT_TMP.getInt(this));
					PrefKey.TAX_RATE_TMP.setString(this, null);
					PrefKey.ROUND_OPT_TMP.setString(this, null);
				}
				q.id(jp.co.nordalio.pos.R.id.taxRateChangeTxt).text(PrefKey.TAX_RATE.getString(this));
			}
			setReducedTax(); // 軽減税率切替
			purchaseAdapter.notifyDataSetChanged();
		}
		// Runs right away in both paths; the confirmed in-place switch calls it again once the
		// mode has changed.
		dispReceiptNo();
	}

	/**
	 * モードにより伝票№の有り無しを変更する
	 */
	private void dispReceiptNo() {
		// The receipt area shows only in cancel mode, and a related receipt number of "-1" leaves
		// the field's text unchanged; other modes hide and empty it.
		if (this.mode == PosBillType.CANCEL) {
			q.id(jp.co.nordalio.pos.R.id.receiptNoRelativeLayout).visibility(
					View.VISIBLE);

			String teureceiptNo = purchaseCancelModel.getRelatedReceiptNo();

			if (!teureceiptNo.equals("-1")) {
				q.id(jp.co.nordalio.pos.R.id.receiptNoTextView).text(
						teureceiptNo);
			}
		} else {
			q.id(jp.co.nordalio.pos.R.id.receiptNoRelativeLayout).visibility(
					View.GONE);
			q.id(jp.co.nordalio.pos.R.id.receiptNoTextView).text("");
		}
	}

	/**
	 * Long labels for the mode-change confirmation; a mode not listed gives null. getModeName
	 * below gives the short button labels.
	 */
	public String modeToString(PosBillType mode) {
		String modeName = null;
		switch (mode) {
		case SALE:
			modeName = "売上モード";
			break;
		case RETURNED:
			modeName = "返品モード";
			break;
		case CANCEL:
			modeName = "取消モード";
			break;
		default:
			break;
		}
		return modeName;
	}

	public String getModeName(PosBillType mode) {
		String modeName = null;
		switch (mode) {
		case SALE:
			modeName = "売上";
			break;
		case RETURNED:
			modeName = "返品";
			break;
		case CANCEL:
			modeName = "取消";
			break;
		default:
			break;
		}
		return modeName;
	}

	private void refreshBackGroundColor() {
		boolean refresh = false;
		if (mode == PosBillType.SALE) {
			// In sale mode setDefaultBackGround is tried first; when it returns false, or in other
			// modes, the layout takes the mode's own color.
			refresh = setDefaultBackGround();
		}
		if (!refresh) {
			PosQuery query = q
					.id(jp.co.nordalio.pos.R.id.productMainLinearLayout);
			View layout = query.getView();
			layout.setBackgroundColor(getResources().getColor(
					mode.getColorStyleId()));
		}
	}

	public String getCurrentTime() {
		String registerTime = null;
		Calendar c = Calendar.getInstance();

		if (c.get(Calendar.AM_PM) == Calendar.AM) {
			registerTime = "AM ";
		} else {
			registerTime = "PM ";
		}
		// Calendar.HOUR runs from 0 to 11 and the minute is padded to two digits, so 12:05 in the
		// afternoon becomes "PM 0:05" and 9:07 in the morning "AM 9:07".
		registerTime += c.get(Calendar.HOUR);

		registerTime += ":"
				+ StringUtils.leftPad(String.valueOf(c.get(Calendar.MINUTE)),
						2, '0');
		return registerTime;
	}

	public void addPurchase(String janCode) {
		try {
			// Each call adds a new line with quantity 1, so scanning the same code again appends
			// another line rather than raising the count. The shop price valid on the service
			// start date is read first because it decides the pricing branch when
			// PRICE_SETTING_OPTION is off.
			MProduct productMaster = productLoader.loadProduct(janCode);
			PurchaseModel pushData = new PurchaseModel();
			// 商品マスタに存在
			if (productMaster != null) {
				Dao<MShopProductPrice, Integer> mSPPdao = DaoManager
						.createDao(connectionSource, MShopProductPrice.class);

				/** 店舗個別単価 **/
				QueryBuilder<MShopProductPrice, Integer> qb;
				Where<MShopProductPrice, Integer> where;
				MShopProductPrice shopPrice;

				qb = mSPPdao.queryBuilder();
				where = qb.where();
				// 条件を組み立て
				Date date = DateUtil.toDate(
						PrefKey.START_SERVICE_DATE.getString(this),
						DateUtil.Format.FORMAT_YYYYMMDD);
				where.eq("productId",
						productMaster.getProductId()).and()
						.le("startDate", date.getTime())
						.and()
						.ge("endDate", date.getTime())
						.and().eq("delFlg", 0);
				// クエリー発行
				shopPrice = mSPPdao.queryForFirst(where.prepare());

				pushData.setKey(productMaster.getJanCode());
				pushData.setProductName(productMaster.getProductName());
				pushData.setProductId(productMaster.getProductId());
				pushData.setJanCode(productMaster.getJanCode());
				pushData.setInstoreCode(productMaster.getInstoreCode());
				pushData.setTaxType(productMaster.getTaxType());
				pushData.setDiscountType(productMaster.getDiscountType());
				pushData.setDivisionId(productMaster.getDivisionId());
				pushData.setProductNum(1);
				pushData.setCategoryName(productMaster.getCategory());
				pushData.setColor(productMaster.getColor());
				pushData.setSize(productMaster.getSize());
				// The product's reduced rate replaces the standard rate when that rate is loaded;
				// the shop-price branch below still uses the standard rate.
				Long reducedTaxId = productMaster.getReducedTaxId();//軽減税率ID
				// 通常税率（軽減税率の商品はその税率）
				int taxRate = PrefKey.TAX_RATE.getInt(this);
				if (reducedTaxId != null && reducedTaxMap != null && reducedTaxMap.containsKey(reducedTaxId)) {
					taxRate = reducedTaxMap.get(reducedTaxId).getTaxRate();
				}

				/**
				 * ポイント計算対象かどうかの判断
				 */
				if (PrefKey.STORES_USE_FLG.getBoolean(this)) {
					// Under STORES_USE_FLG the product's external point flag decides eligibility
					// (1 eligible, anything else not); otherwise every product is eligible.
					pushData.setExPointTargetType(productMaster
							.getExPointTargetType());
					pushData.setPointTargetFlg(productMaster
							.getExPointTargetType() == 1 ? 1 : 0);
				} else {
					pushData.setExPointTargetType(1);
					pushData.setPointTargetFlg(1);
				}

				// Three pricing branches. With PRICE_SETTING_OPTION the unit comes from
				// checkProductUnitPrice and tax is based on the master selling price; otherwise a
				// valid shop price wins (ps 2), else the master price (ps 1). Tax-free lines skip
				// the tax fields.
				if (PrefKey.PRICE_SETTING_OPTION.getBoolean(this)) {
					// 単品売価マスタ
					// 単価決定 商品マスタ、取引の種類
					int unitPrice = checkProductUnitPrice(productMaster);
					// 単品売価とマスタの前提売価 販売単価
					pushData.setUnitPrice(unitPrice);
					pushData.setProductMasterUnitPrice(unitPrice);// 商品マスタ
					int taxPrice = 0;
					// 課税
					if (pushData.getTaxType() != TaxType.TAX_FREE.getValue()) {
						// 税額設定ロジック
						taxPrice = calcTax(productMaster.getSellingPrice(),
								unitPrice, productMaster.getTaxType(),
								taxRate);

						pushData.setTaxPrice(taxPrice);// 購入税額
						pushData.setTaxUnitPrice(taxPrice);// 価格設定税額
						pushData.setTaxMasterPrice(taxPrice);// 商品マスタ
					}
					// The price with tax is the unit plus its tax: unit 1000 with tax 100 gives
					// 1100.
					pushData.setSellingPrice(unitPrice);
					/* 取引（税込売価 */
					pushData.setSellingPriceWithTax(unitPrice + taxPrice);
					// 単品売価マスタ
					pushData.setPriceSegment(1);
					pushData.setPs(1);
				} else {
					if (shopPrice != null) {

						// 単価決定 商品マスタ、取引の種類 店舗個別単価の税区分が優先
						int unitPrice = checkShopUnitPrice(shopPrice,
								productMaster.getTaxType());
						// 購入単価
						pushData.setUnitPrice(unitPrice);
						pushData.setProductMasterUnitPrice(unitPrice);// 商品マスタ

						// Tax type 3 is tax free, the numbering noted in addNoDataProduct.
						if (pushData.getTaxType() != 3) {
							// 税額設定ロジック
							int taxPrice = calcTax(shopPrice.getSellingPrice(),
									unitPrice, pushData.getTaxType(),
									PrefKey.TAX_RATE.getInt(this));

							// 価格設定税額に設定
							pushData.setTaxPrice(taxPrice);// 購入税額
							pushData.setTaxUnitPrice(taxPrice);// 価格設定税額
							pushData.setTaxMasterPrice(taxPrice);// 商品マスタ
						}

						pushData.setPs(2);
					} else {
						// 単品売価とマスタの前提売価 販売単価
						int unitPrice = checkProductUnitPrice(productMaster);
						//通常税率商品税額
						pushData.setUnitPrice(unitPrice);
						pushData.setProductMasterUnitPrice(unitPrice);// 商品マスタ

						if (pushData.getTaxType() != 3) {
							// 価格設定税額に設定
							int taxPrice = calcTax(productMaster
									.getSellingPrice(), unitPrice, pushData
									.getTaxType(), taxRate);
							pushData.setTaxPrice(taxPrice);// 購入税額
							pushData.setTaxUnitPrice(taxPrice);// 価格設定税額
							pushData.setTaxMasterPrice(taxPrice);// 商品マスタ
						}

						pushData.setPrice(unitPrice);
						pushData.setPs(1);
					}
				}
				//非軽減税率商品税込み金額
				pushData.setPriceForNormalTax(pushData.getUnitPrice() + pushData.getTaxUnitPrice());
				//軽減税率処理を追加
				if (null != reducedTaxId && null != reducedTaxMap && reducedTaxMap.containsKey(reducedTaxId)) {
					// Lines with a loaded reduced rate carry its id, rate, name and color, and
					// keep the id as defaultReducedTaxId so changeToggle can tell when the toggle
					// returns to the product's own rate; other lines store null.
					// priceForNormalTax, set above as unit plus unit tax, is what changeToggle
					// recomputes from in that case.
					MReducedTax reducedTaxEntity = reducedTaxMap.get(reducedTaxId);
					pushData.setReducedTaxId(reducedTaxId);// 軽減税率id
					pushData.setReducedTaxRate(taxRate);//軽減税率
					pushData.setTaxName(reducedTaxEntity.getTaxName());//軽減税率名
					pushData.setHexColor(reducedTaxEntity.getHexColor());//軽減税率カラーコード
					pushData.setDefaultReducedTaxId(reducedTaxId);
				} else {
					pushData.setDefaultReducedTaxId(null);
				}

				// The new line takes the first PIC's name but the register employee's id.
				pushData.setPic(picListModel.picList.get(0).getName());
				pushData.setSalesEmployeeId(getAppData().getRegisterEmployee()
						.getEmployeeId());
				purchaseListModel.purchaseList.add(pushData);
				// The log maps the JAN code to the new index, replacing any earlier line's index
				// for the same code.
				purchaseListModel.purchaseLog.put(productMaster.getJanCode(),
						purchaseListModel.purchaseList.size() - 1);
				calc();
				outputPurchase(pushData,
						getString(jp.co.nordalio.pos.R.string.output_purchase_code));
				purchaseAdapter.notifyDataSetChanged();
				// Totals are computed before the output because outputPurchase reads them from the
				// screen; the list then scrolls to the new last line.
				listView.setSelection(listView.getCount() - 1);

				if (barcodeStart == true) {
					this.barcodeStart = false;
				}
				// Any added line locks the tax rate button.
				q
						.id(jp.co.nordalio.pos.R.id.taxRateChangeBtn)
						.enabled(false);
				// 未登録商品
			} else {
				// An unknown code from the opening scan is dropped; otherwise a ten-key popup asks
				// for a price for that code.
				if (barcodeStart == true) {
					this.barcodeStart = false;
					return;
				}
				PopupTenKey pop = new PopupTenKey(
						getBaseContext(), this,
						jp.co.nordalio.pos.R.layout.popup_tenkey);
				pop.showPopupTenKey(q
						.id(jp.co.nordalio.pos.R.id.input).getView(),
						janCode);
			}
			// メモリの解放
			DaoManager.clearDaoCache();
			DaoManager.clearCache();

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void addNoDataProduct(String janCode, String addPrice, int taxType) {
		PurchaseModel pushdata = new PurchaseModel();
		String name = "未登録商品";
		// Adds a line for a product missing from the master, at a keyed price; Integer.valueOf
		// throws NumberFormatException for text that is not an integer.
		int addNoDataPrice = Integer.valueOf(addPrice);
		pushdata.setDiscountType(1);
		pushdata.setPs(1);
		pushdata.setKey(janCode);
		pushdata.setProductId(0L);
		// The JAN code is masked, while the typed code stays as the line key and log key.
		pushdata.setJanCode("*************");
		pushdata.setProductName(name);
		pushdata.setProductNum(1);
		pushdata.setPrice(addNoDataPrice);
		pushdata.setDivisionId(PrefKey.NO_DATA_PRODUCT_DIVISION_ID.getLong(this));
		pushdata.setExPointTargetType(1);
		pushdata.setPointTargetFlg(1);
		int taxRate = PrefKey.TAX_RATE.getInt(this);
		int taxRoundType = PrefKey.ROUND_OPT.getInt(this);
		int userUnitPrice = addNoDataPrice;
		int taxPrice = 0;

		// 1: 税込, 2: 税抜, 3: 非課税
		switch (taxType) {
		// In-tax: the included tax is taken out of the entered price, so if calcTaxFromWithTax
		// returns 100 for 1100, the unit becomes 1000 and the price with tax stays 1100.
		case 1:
			taxPrice = CalculationTaxUtil.calcTaxFromWithTax(addNoDataPrice, taxRate, taxRoundType);
			pushdata.setSellingPriceWithTax(addNoDataPrice);
			pushdata.setSellingPrice(addNoDataPrice - taxPrice);
			userUnitPrice = addNoDataPrice - taxPrice;
			break;
		// Out-of-tax: tax is added on top, and the entered price is the unit.
		case 2:
			taxPrice = CalculationTaxUtil.calcTaxFromWithOutTax(addNoDataPrice, taxRate, taxRoundType);
			pushdata.setSellingPriceWithTax(addNoDataPrice + taxPrice);
			pushdata.setSellingPrice(addNoDataPrice);
			break;
		// Tax free: both prices equal the entered price and tax stays 0; any other type leaves
		// both selling prices unset.
		case 3:
			pushdata.setSellingPriceWithTax(addNoDataPrice);
			pushdata.setSellingPrice(addNoDataPrice);
			break;
		default:
			break;
		}

		pushdata.setTaxType(taxType);
		pushdata.setUnitPrice(userUnitPrice);

		pushdata.setTaxPrice(taxPrice);// 取引
		pushdata.setTaxUnitPrice(taxPrice);// 価格設定税額
		pushdata.setTaxMasterPrice(taxPrice);// 商品マスタ

		// Unlike addPurchase, the PIC here is the register employee's name rather than the first
		// PIC's name.
		pushdata.setPriceForNormalTax(userUnitPrice + taxPrice);
		pushdata.setPic(getAppData().getRegisterEmployee().getEmployeeName());
		pushdata.setSalesEmployeeId(getAppData().getRegisterEmployee()
				.getEmployeeId());
		// With PRICE_SETTING_OPTION the unit is also recorded as the master unit price, with price
		// segment 1.
		if (PrefKey.PRICE_SETTING_OPTION.getBoolean(this)) {
			pushdata.setProductMasterUnitPrice(userUnitPrice);// マスタ値
			pushdata.setPriceSegment(1);
		}
		// Same order as addPurchase: log, totals, display output, scroll, then the rate button is
		// locked.
		purchaseListModel.purchaseList.add(pushdata);
		purchaseListModel.purchaseLog.put(janCode,
				purchaseListModel.purchaseList.size() - 1);
		calc();
		outputPurchase(pushdata,
				getString(jp.co.nordalio.pos.R.string.output_purchase_code));
		purchaseAdapter.notifyDataSetChanged();
		listView.setSelection(listView.getCount() - 1);
		q.id(jp.co.nordalio.pos.R.id.taxRateChangeBtn).enabled(false);
	}

	public void clearPurchaseList() {
		// View表示とモデルクリア
		purchaseListModel.clear();
		purchaseCancelModel.clear();

		// 一時的に変更された税率を本来税率に戻す
		PosActivity ac = ProductTouchSelectActivity.this;
		// The temporary tax override is restored before reduced rates reload, and the rate button
		// and label are reset to the restored rate.
		if (!StringUtils.equals(PrefKey.TAX_RATE_TMP.getString(ac), "null")) {
			PrefKey.TAX_RATE.setInt(ac, PrefKey.TAX_RATE_TMP.getInt(ac));
			PrefKey.ROUND_OPT.setInt(ac, PrefKey.ROUND_OPT_TMP.getInt(ac));
			PrefKey.TAX_RATE_TMP.setString(ac, null);
			PrefKey.ROUND_OPT_TMP.setString(ac, null);
		}
		setReducedTax(); // 軽減税率設定を追加

		String valStr = PrefKey.TAX_RATE.getString(this);
		q.id(jp.co.nordalio.pos.R.id.taxRateChangeBtn).enabled(true);

		q.id(jp.co.nordalio.pos.R.id.taxRateChangeTxt).text(valStr);

		purchaseAdapter.notifyDataSetChanged();
		// Totals are recalculated on the now empty list so the screen shows zero.
		calc();

		/* 顧客情報削除 */
		customerModel = null;
		// The customer, point unit, receipt and sale date fields are reset last, then the customer
		// display is cleared.
		q.id(R.id.cardNoTextView).text("");
		q.id(R.id.customerNameTextView).text("");
		q.id(R.id.pointTextView).text("");

		// ポイント単位トグルリセット
		q.id(R.id.pointUnitTextView).visibility(View.INVISIBLE);
		// 伝票選択リセット
		q.id(R.id.receiptNoTextView).text("");
		q.id(R.id.saleDateTxt).text("");

		// クリアログを出力
		outputClear();
	}

	public void decrement(int position) {
		int newProductNum;
		PurchaseModel pushdata = purchaseListModel.purchaseList.get(position);
		newProductNum = pushdata.getProductNum();
		// Steps a line down by one. The effective unit is the discount price, else the
		// modification price, else the unit price, and the line price becomes that unit times the
		// new count. At zero the line and its log entry are removed, and the removed model is
		// still sent to the display with count 0.
		int userUnitPrice = getUnitPrice(pushdata);
		newProductNum--;
		if (newProductNum > 0) {
			pushdata.setProductNum(newProductNum);
			pushdata.setPrice(userUnitPrice * newProductNum);
		} else {
			pushdata.setProductNum(0);
			purchaseListModel.purchaseList.remove(position);
			purchaseListModel.purchaseLog.remove(pushdata.getKey());
		}
		calc();
		outputPurchase(pushdata,
				getString(jp.co.nordalio.pos.R.string.output_decrement_code));
		// View更新
		purchaseAdapter.notifyDataSetChanged();
	}

	/**
	 * Steps a line up by one and recomputes its price from the effective unit: 900 × 3 gives 2700.
	 */
	public void increment(int position) {
		int newProductNum;
		PurchaseModel pushdata = purchaseListModel.purchaseList.get(position);
		newProductNum = pushdata.getProductNum();
		int userUnitPrice = getUnitPrice(pushdata);
		newProductNum++;
		pushdata.setProductNum(newProductNum);
		pushdata.setPrice(userUnitPrice * newProductNum);
		calc();
		outputPurchase(pushdata,
				getString(jp.co.nordalio.pos.R.string.output_increment_code));
		// View更新
		purchaseAdapter.notifyDataSetChanged();
	}

    /**
     * 金額再計算
     */
    public void calc() {

        // Totals come from CalculationTaxUtil.calcTotalPurchase with the current rate, the
        // rounding option, the per-unit calculation flag, 0 and the subtotal discount type; only
        // the count, subtotal and tax are shown. The output methods read these text views, so calc
        // must run before them.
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
            // Under STORES_USE_FLG and outside cancel mode, each line's point flag is recomputed
            // when a customer is set: external flag 1 with price segment 2 is not eligible, flag 0
            // is not eligible, other flag-1 lines are. During the restore in onCreate the adapter
            // is still null, so this step is skipped there.
            List<PurchaseModel> purchaseList = purchaseListModel.purchaseList;
            for (PurchaseModel purchaseModel : purchaseList) {
                // 外部連携ポイント取得対象フラグが「1:対象」、かつ外部連携価格区分が「2:税抜現金価格」の場合
                if (purchaseModel.getExPointTargetType() == 1
                        && purchaseModel.getPriceSegment() == 2) {
                    purchaseModel.setPointTargetFlg(0);
                    continue;
                }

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

        // Posts the card number and MAC address to the server host's customer endpoint. A reply
        // with a card number replaces the customer; a reply without one keeps the current customer
        // and shows a toast. A network error falls back to the passed model so the card number
        // still shows. Each callback closes the progress dialog.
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
        String url = "http://" + host + "/api/master/sync/customer";
        Map<String, Object> params = new HashMap<>(); // ここに内容をセットする
        params.put("cardNo", custModel.getCardNo());
        params.put("macAddress", PrefKey.MAC_ADDRESS.getString(this));

        JsonCallback<CustomerJsonModel> callback = new JsonCallback<CustomerJsonModel>(){
            @Override
            public void success(CustomerJsonModel resultJsonModel, String strModel) {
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

        // Each failure path installs a placeholder customer with id 0 and the sent card number, so
        // the card stays attached to the sale when the lookup fails or is cancelled.
        final String sendCardNo = cardNo;
        ApiManager.findStoresCustomer(cardNo, this, new ApiResultListener<StoresCustomerReferenceResultJsonModel>() {
            @Override
            public void onSuccess(StoresCustomerReferenceResultJsonModel resultJsonModel) {
                // A reply is accepted only when it carries a shop card id.
                if (StringUtils.isNotEmpty(resultJsonModel.shop_card_id)) {
                    //通信成功時の処理
                    customerModel = new CustomerModel(resultJsonModel);
                    setCustomerInfo(customerModel);
                } else {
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

        // The AMC_FLG lookup sends the card number, an empty phone number and the shop code,
        // serialized to JSON under a single "data" parameter.
        String url = PrefKey.AMC_SELECT_CUST_URL.getString(this);
        String shopCode = PrefKey.SHOP_CODE.getString(this);

        Map<String, Object> params = new HashMap<>(); // ここに内容をセットする
        params.put("cust_card_no", cardNo);
        // 電話番号は空文字
        params.put("phone_number", "");
        params.put("shop_code", shopCode);

        String jsonParam = JsonUtil.toJson(params);

        Map<String, Object> sendParam = new HashMap<>();
        sendParam.put("data", jsonParam);

        final String sendCardNo = cardNo;

        JsonCallback<CustomerReferenceResultJsonModel> callback = new JsonCallback<CustomerReferenceResultJsonModel>(){
            @Override
            public void success(CustomerReferenceResultJsonModel resultJsonModel, String strModel) {
                // The first customer in the returned list is used; an empty or missing list gets
                // the placeholder with id 0.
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
                // A network error also keeps the card with a placeholder customer.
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

        // The BCP_FLG lookup sends fixed company and shop codes with the card number, wrapped as
        // JSON under "data" with the MAC address beside it.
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
        sendParam.put("macAddress", PrefKey.MAC_ADDRESS.getString(this));

        final String sendCardNo = cardNo;

        JsonCallback<BusicomReferenceResultJsonModel> callback = new JsonCallback<BusicomReferenceResultJsonModel>(){
            @Override
            public void success(BusicomReferenceResultJsonModel resultJsonModel, String strModel) {
                // Success is judged by resultType against ResultCode.SUCCESS; any other value gets
                // the placeholder customer.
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

        // OmManager performs the request; only a success result sets the customer, while error
        // results and network failures show OmManager's dialogs and keep the current customer.
        OmManager.sendCustInfoAndPointApi(ProductTouchSelectActivity.this, cardNo,
                new ApiResultListener<OmCustomerPointReferenceResultJsonModel>() {
                    @Override
                    public void onSuccess(OmCustomerPointReferenceResultJsonModel resultJsonModel) {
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
        // Kept so the popup can reopen with this category; the hidden id field set above is what
        // the scroll listener reads to page within the category.
        this.categoryHistoryModel = categoryHistoryModel;
    }

    /**
     * 未削除の商品情報を1画面表示最大数分取得
     *
     * @return List<MProduct> 商品のリスト
     */
    private List<MProduct> findProductList() {
        // Returns the first 18 undeleted products by ascending product id with display prices
        // adjusted; on a database error it returns productList as it was.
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

            // The DAO is released before pricing, which creates its own DAOs.
            clearDao(productDao);
            // 商品金額の表示するものを選択する
            if (PrefKey.PRICE_SETTING_OPTION.getBoolean(this)) {
                // Display prices follow the same choice as addPurchase: unit price masters with
                // PRICE_SETTING_OPTION, otherwise shop prices and their unit prices.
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
            try {
                // An in-tax product whose selling price is not its unit price plus the tax
                // contained in that price gets its selling price rebuilt forward from the unit:
                // unit 1000 with a computed tax of 100 becomes 1100. A product that throws
                // SQLException is left out of the result.
                int unitPrice = checkProductUnitPrice(entity);
                Long reducedTaxId = entity.getReducedTaxId();
                int taxRate = PrefKey.TAX_RATE.getInt(this); // 税率
                if (reducedTaxId != null && reducedTaxMap != null && reducedTaxMap.containsKey(reducedTaxId)) {
                    taxRate = reducedTaxMap.get(reducedTaxId).getTaxRate();
                }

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
        // Next page of all undeleted products, starting at the current count and up to 60 rows;
        // below 18 shown, no query runs and an empty list goes through pricing.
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
                productQB.offset(displayCount).limit(displayCountAddMax);
                displayList = productDao.query(where.prepare());
            }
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

	/**
	 * 商品カテゴリを選択し、該当する商品を表示する.
	 */
	public void setSearchProduct(String categoryId) {
		// Replaces the grid with the first 18 products of a category in priority order. Each
		// reference is resolved with its own query, and references to deleted or missing products
		// are skipped; a category with no references shows the empty-result view instead.
		try {

			// 商品カテゴリー－商品参照マスタ取得
			// ・表示件数の上限を設ける
			Dao<MProdCatRef, Integer> prodCatRefDao = DaoManager.createDao(
					connectionSource, MProdCatRef.class);

			QueryBuilder<MProdCatRef, Integer> prodCatRefQB = prodCatRefDao
					.queryBuilder().orderBy("priority", true);

			prodCatRefQB.limit(displayFirstCountMax);

			Where<MProdCatRef, Integer> prodCatRefWhere = prodCatRefQB.where();

			// カテゴリーIDで検索かける
			prodCatRefWhere
					.eq("categoryId", NumberUtils.toLong(categoryId))
					.and().eq("delFlg", 0);

			List<MProdCatRef> prodCatRefList = prodCatRefDao
					.query(prodCatRefWhere.prepare());

			clearDao(prodCatRefDao);

			// 存在する場合
			if (prodCatRefList.size() != 0) {
				q.id(R.id.pruductGridView).visible();
				q.id(R.id.nonProduct).gone();

				// productList is emptied in place and refilled with the priced products; the
				// adapter is refilled from list, whose product objects the pricing step repriced
				// in place.
				productList.clear();

				List<MProduct> list = new ArrayList<MProduct>();

				for (MProdCatRef prodCatRef : prodCatRefList) {
					Dao<MProduct, Integer> productDao = DaoManager.createDao(
							connectionSource, MProduct.class);

					QueryBuilder<MProduct, Integer> productQB = productDao.queryBuilder();
					Where<MProduct, Integer> productWhere = productQB.where();

					productWhere.eq("productId", prodCatRef.getProductId())
							.and().eq("delFlg", 0);
					MProduct product = productDao.queryForFirst(productWhere
							.prepare());

					if (product != null) {
						list.add(product);
					}
				}

				// 商品価格設定オプションが有効の場合は、商品価格を置き換える
				if (PrefKey.PRICE_SETTING_OPTION.getBoolean(this)) {
					productList.addAll(getPriceSettingOptionPrice(list));
				} else {
					// 商品価格設定マスタをみて価格切替
					productList.addAll(getShopProductPriceList(list));
				}

				// The grid restarts from its first page, so paging can run again.
				isMaxProduct = false;

				productAdapter.clear();
				productAdapter.addAll(list);
				productAdapter.notifyDataSetChanged();

			} else {
				q.id(R.id.pruductGridView).gone();
				q.id(R.id.nonProduct).visible();
			}

		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("DBエラー");
		}
	}

	/**
	 * 特定のカテゴリにある商品を取得
	 *
	 * ページ化した商品を取得するために使う
	 */
	private List<MProduct> findDisplayProductListByCategoryId(String categoryId,
			Long displayCount) {
		// Next page within a category, starting at the current count and up to 18 references;
		// below 18 shown, nothing is read. Only the shop price valid on the service date is
		// applied, not the unit price reconciliation used for the first page.
		List<MProduct> displayList = new ArrayList<MProduct>();
		List<MProdCatRef> prodCatRefList = new ArrayList<MProdCatRef>();

		try {
			// 商品カテゴリー－商品参照マスタ取得
			Dao<MProdCatRef, Integer> prodCatRefDao = DaoManager.createDao(
					connectionSource, MProdCatRef.class);
			QueryBuilder<MProdCatRef, Integer> prodCatRefQB = prodCatRefDao
					.queryBuilder().orderBy("priority", true);

			if (displayCount >= displayFirstCountMax) {
				prodCatRefQB.offset(displayCount).limit(displayFirstCountMax);

				Where<MProdCatRef, Integer> prodCatRefWhere = prodCatRefQB
						.where();
				prodCatRefWhere
						.eq("categoryId", NumberUtils.toLong(categoryId))
						.and().eq("delFlg", 0);

				prodCatRefList = prodCatRefDao
						.query(prodCatRefWhere.prepare());
			}
			clearDao(prodCatRefDao);

			// 存在する場合
			if (prodCatRefList.size() != 0) {
				for (MProdCatRef prodCatRef : prodCatRefList) {
					Dao<MProduct, Integer> productDao = DaoManager.createDao(
							connectionSource, MProduct.class);
					QueryBuilder<MProduct, Integer> productQB = productDao.queryBuilder();
					Where<MProduct, Integer> productWhere = productQB.where();

					productWhere.eq("productId", prodCatRef.getProductId())
							.and().eq("delFlg", 0);

					MProduct product = productDao.queryForFirst(productWhere
							.prepare());

					// 商品価格マスタを見て現在の価格を代入する
					if (product != null) {
						product = getShopProductPrice(product);
						displayList.add(product);
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("DBエラー");
		}
		return displayList;
	}

	private List<MProduct> getShopProductPriceList(List<MProduct> productList)
			throws SQLException {

		// Applies the shop price valid on the service start date to each product and, for in-tax
		// products, reconciles the selling price with a stored unit price. The list is changed in
		// place and returned.
		ShopProductUnitPriceDao shopUnitPriceDao = new ShopProductUnitPriceDao(connectionSource);
		ProductUnitPriceDao unitPriceDao = new ProductUnitPriceDao(connectionSource);

		// 商品分ループ
		for (MProduct entity : productList) {
			Dao<MShopProductPrice, Integer> shopByPriceDao = DaoManager
					.createDao(connectionSource, MShopProductPrice.class);

			QueryBuilder<MShopProductPrice, Integer> shopByPriceQueryBuilder = shopByPriceDao
					.queryBuilder();

			Where<MShopProductPrice, Integer> shopByPriceWhere = shopByPriceQueryBuilder
					.where();

			// サービス開始日を取得(yyyyMMdd)
			Date currentDate = DateUtil.toDate(
					PrefKey.START_SERVICE_DATE.getString(this),
					DateUtil.Format.FORMAT_YYYYMMDD);

			shopByPriceWhere.eq("productId", entity.getProductId()).and()
					.le("startDate", currentDate.getTime()).and()
					.ge("endDate", currentDate.getTime()).and()
					.eq("delFlg", 0);

			MShopProductPrice shopByPriceData = shopByPriceDao
					.queryForFirst(shopByPriceWhere.prepare());

			if (shopByPriceData != null) {
				entity.setSellingPrice(shopByPriceData.getSellingPrice());
			}

			// 内税の場合のみ
			if (entity.getTaxType() == TaxType.IN_TAX.getValue().intValue()) {

				// 商品の税率を取得
				Long reducedTaxId = entity.getReducedTaxId();

				// reducedTaxIdがnull、あるいは軽減税率設定を使用しない場合
				// 税率設定の税率を使う
				int taxRate = PrefKey.TAX_RATE.getInt(this);

				// reducedTaxMapの中に商品の消費税率のデータがあるか確認
				if (reducedTaxId != null && reducedTaxMap != null && reducedTaxMap.containsKey(reducedTaxId)) {
					taxRate = reducedTaxMap.get(reducedTaxId).getTaxRate();
				}


				// In-tax reconciliation: the unit price comes from the shop unit price row keyed
				// by the shop price id, or from the product unit price row, or else from removing
				// the included tax from the selling price. If unit plus contained tax no longer
				// equals the selling price, the selling price is rebuilt forward from the unit.
				// The shop branch uses the standard rate; the other uses the product's reduced
				// rate when loaded.
				if (shopByPriceData != null) { // 店舗商品設定があった場合

					// 本体価格の取得
					int unitPrice;

					// 店舗別商品原価の取得
					MShopProductUnitPrice price = shopUnitPriceDao.findById(shopByPriceData.getId());

					// 店舗別商品原価設定があった場合
					if (price != null) {
						// 商品原価を取得
						unitPrice = price.getUnitPrice();

					} else {
						// 商品原価マスタ取得できなかった場合
						unitPrice = entity.getSellingPrice()
								- CalculationTaxUtil.calcTaxFromWithTax(entity.getSellingPrice(),
										PrefKey.TAX_RATE.getInt(this),
										PrefKey.ROUND_OPT.getInt(this));
					}

					// 本体の価格が合わなかった場合
					if (!checkSellPrice(entity.getSellingPrice(), unitPrice,
							PrefKey.TAX_RATE.getInt(this))) {
						// 再計算して、本体と税込み価格をセットする
						int taxPrice = CalculationTaxUtil.calcTaxFromWithOutTax(
								unitPrice,
								PrefKey.TAX_RATE.getInt(this),
								PrefKey.ROUND_OPT.getInt(this));

						entity.setSellingPrice(unitPrice + taxPrice);
					}

				} else { // 店舗商品設定がなかった場合

					// 本体価格の取得
					int unitPrice;

					// 商品単価の原価の取得
					MProductUnitPrice price = unitPriceDao.findById(entity.getProductId());
					// 商品原価設定があった場合
					if (price != null) {
						// 商品原価を取得
						unitPrice = price.getUnitPrice();

					} else {
						// 商品原価マスタ取得できなかった場合
						unitPrice = entity.getSellingPrice()
								- CalculationTaxUtil.calcTaxFromWithTax(entity.getSellingPrice(),
										taxRate,
										PrefKey.ROUND_OPT.getInt(this));
					}

					// 本体の価格が合わなかった場合
					if (!checkSellPrice(entity.getSellingPrice(), unitPrice, taxRate)) {
						// 再計算して、本体と税込み価格をセットする
						int taxPrice = CalculationTaxUtil.calcTaxFromWithOutTax(
								unitPrice,
								taxRate,
								PrefKey.ROUND_OPT.getInt(this));

						entity.setSellingPrice(unitPrice + taxPrice);
					}
				}
			}
		}

		return productList;
	}

	/**
	 * 本日有効な価格設定があれば、商品の現在の価格を代入する
	 *
	 * @param product
	 * @throws SQLException
	 */
	private MProduct getShopProductPrice(MProduct product) throws SQLException {
		// Replaces the selling price only when a shop price row covers the service start date; the
		// same product object is returned.
		Dao<MShopProductPrice, Integer> shopByPriceDao = DaoManager
				.createDao(connectionSource, MShopProductPrice.class);

		QueryBuilder<MShopProductPrice, Integer> shopByPriceQueryBuilder = shopByPriceDao
				.queryBuilder();

		Where<MShopProductPrice, Integer> shopByPriceWhere = shopByPriceQueryBuilder
				.where();

		// サービス開始日を取得(yyyyMMdd)
		Date currentDate = DateUtil.toDate(
				PrefKey.START_SERVICE_DATE.getString(this),
				DateUtil.Format.FORMAT_YYYYMMDD);

		shopByPriceWhere.eq("productId", product.getProductId())
				.and()
				.le("startDate", currentDate.getTime())
				.and()
				.ge("endDate", currentDate.getTime())
				.and()
				.eq("delFlg", 0);

		MShopProductPrice shopByPriceData = shopByPriceDao
				.queryForFirst(shopByPriceWhere.prepare());

		// 本日の価格設定があった場合は、商品の現在の価格を代入する
		if (shopByPriceData != null) {
			product.setSellingPrice(shopByPriceData.getSellingPrice());
		}

		return product;
	}

	/**
	 * Clears ORMLite's DAO and table caches and unregisters the DAO, so callers create a fresh DAO
	 * next time.
	 */
	private void clearDao(Dao<?, Integer> dao) {
		DaoManager.clearDaoCache();
		DaoManager.clearCache();
		DaoManager.unregisterDao(connectionSource, dao);
	}

	/**
	 * 消費税率ボタンを切り替える.
	 */
	protected void changeToggle(final PurchaseModel item, View v, AQuery aq) {
		// Steps a line's tax toggle to the next color in hexColors, wrapping back to the default,
		// then applies the matching rate and recomputes tax. The current position is found from
		// the button's background color, so a color missing from hexColors gives −1 and the toggle
		// moves to the default.
		int index;
		int offset;

		int colorInt = ((ColorDrawable) v.getBackground()).getColor();
		// The background is ARGB; dropping the first two hex digits removes the alpha byte, so an
		// opaque 0xff33aa55 gives "#33aa55". Integer.toHexString yields lower case, so matching
		// needs lower-case colors in hexColors.
		String colorCode = "#" + Integer.toHexString(colorInt).substring(2);
		index = hexColors.indexOf(colorCode);

		if (index == (hexColors.size() - 1)) {
			offset = 0;
		} else {
			offset = index + 1;
		}

		/*
		 *  カラー変更
		 */
		v.setBackgroundColor(ColorUtil.getRGB(
				hexColors.get(offset), this));
		item.setHexColor(hexColors.get(offset));

		// 今回セットされたカラー番号
		String tmpHex = hexColors.get(offset).replace("#", "");

		String color;
		// 明るい背景色の場合、フォント色は黒
		if (Integer.parseInt(tmpHex, 16) >= Integer.parseInt("a0a0a0", 16)) {
			color = "#303030";

		} else { // その他の場合は、フォント色は白
			color = "#ffffff";
		}

		((Button) v).setTextColor(ColorUtil.getRGB(color, this));

		int unitPrice = getUnitPrice(item);
		Long reducedTaxId;
		String taxName;
		Integer reducedTaxRate;
		int taxRate;

		// 標準税率含む
		if (offset != 0) {
			// offset is index + 1 here, and hexColors entry k belongs to mReducedTaxList entry k −
			// 1, so index picks the rate of the new color; offset 0 is the standard rate with no
			// reduced id.
			reducedTaxId = mReducedTaxList.get(index).getReducedTaxId();
			taxName = mReducedTaxList.get(index).getTaxName();
			reducedTaxRate = mReducedTaxList.get(index).getTaxRate();
			taxRate = mReducedTaxList.get(index).getTaxRate();
		} else {
			reducedTaxId = null;
			taxName = "標準";
			reducedTaxRate = null;
			taxRate = PrefKey.TAX_RATE.getInt(this);
		}

		item.setReducedTaxId(reducedTaxId);
		item.setReducedTaxRate(reducedTaxRate);
		item.setTaxName(taxName);

		int roundOpt = PrefKey.ROUND_OPT.getInt(this);

		// 内税時の税率変更で税込額を維持する場合
		if (PrefKey.TAX_IN_RATE_CHANGE_TYPE.getInt(this) == 2 && item.getTaxType() == TaxType.IN_TAX.getValue().intValue()) {
			// With TAX_IN_RATE_CHANGE_TYPE 2, in-tax lines keep their tax-included total and only
			// the split between unit and tax changes.
			changeTaxIn(item, taxRate);

		} else if (NumberUtil.equals(reducedTaxId, item.getDefaultReducedTaxId())) {

			// 各税額の計算
			int taxPrice = calcTax(item.getPriceForNormalTax(), unitPrice, item.getTaxType(), taxRate);

			// 負担額の計算
			int basePrice;
			// Back at the product's own rate: tax is recomputed from priceForNormalTax, and the
			// unit tax is the master tax, or the initial modification tax when the price was
			// modified.
			if (item.getModificationPrice() == -1) {
				basePrice = item.getUnitPrice();
			} else {
				basePrice = item.getModificationPrice();
			}

			// 商品単価の税額
			int taxUnitPrice;
			if (item.getModificationPrice() == -1) {
				taxUnitPrice = item.getTaxMasterPrice();
			} else {
				taxUnitPrice = item.getModificationInitTax();

			}

			// 按分 かつ 内税の場合
			if (PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this) == SubtotalDiscountType.PRORATED.getType()
					&& item.getTaxType() == TaxType.IN_TAX.getValue().intValue()) {
				// Prorated in-tax lines keep the unit tax; with a discount, the discounted gross
				// is re-split at the new rate. Example: base 1000 + tax 100 − discount 100 gives
				// 1000, whose included tax is removed to give the discounted unit.
				taxPrice = taxUnitPrice;
				// discountPriceが登録されている場合
				if (item.getDiscountPrice() != -1) {
					// 負担額 + 消費税 - 割引額
					int price = basePrice + taxUnitPrice - item.getDiscount();

					// 消費税計算
					taxPrice = CalculationTaxUtil.calcTaxFromWithTax(
						price,
						taxRate,
						roundOpt);

					// 本体価格設定
					unitPrice = price - taxPrice;
					item.setDiscountPrice(unitPrice);

				}
			}

			item.setTaxPrice(taxPrice);
			item.setTaxUnitPrice(taxUnitPrice);

			((Button) v).setText(taxName);

			if (item.getTaxType() == TaxType.IN_TAX.getValue().intValue()) {
				aq.id(R.id.unitPriceTextView).text(
					"¥" + CommaUtil.withComma(unitPrice + taxPrice));
			}
		} else {
			// Any other rate: tax is added on the effective unit at the new rate, and the unit tax
			// on the base price is recomputed the same way.
			int taxPrice = CalculationTaxUtil
					.calcTaxFromWithOutTax(unitPrice,
							taxRate,
							roundOpt);

			// 本体価格
			int unitPrice1;

			if (item.getModificationPrice() == -1) {
				unitPrice1 = item.getUnitPrice();
			} else {
				unitPrice1 = item.getModificationPrice();
			}

			// 消費税の再計算
			int taxUnitPrice = CalculationTaxUtil.calcTaxFromWithOutTax(unitPrice1, taxRate, roundOpt);

			// 按分 かつ 内税の場合
			if (PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this) == SubtotalDiscountType.PRORATED.getType()
					&& item.getTaxType() == TaxType.IN_TAX.getValue().intValue()) {

				// discountPriceが登録されている場合
				if (item.getDiscountPrice() != -1) {

					// 負担額 + 消費税 - 割引額
					int price = unitPrice1 + taxUnitPrice - item.getDiscount();

					// 消費税計算
					taxPrice = CalculationTaxUtil.calcTaxFromWithTax(
						price,
						taxRate,
						roundOpt);

					// 本体価格設定
					unitPrice = price - taxPrice;
					item.setDiscountPrice(unitPrice);

				}
			}

			// The price with tax is rewritten only in this branch.
			item.setTaxPrice(taxPrice);
			item.setTaxUnitPrice(taxUnitPrice);
			item.setSellingPriceWithTax(unitPrice + taxPrice);

			if (item.getTaxType() == TaxType.IN_TAX.getValue().intValue()) {
				aq.id(R.id.unitPriceTextView).text(
					"¥" + CommaUtil.withComma(unitPrice + taxPrice));
			}
			((Button) v).setText(taxName);
		}

		// Totals, display output and list refresh follow every toggle.
		calc();

		outputPurchase(item, getString(R.string.output_purchase_code));
		purchaseAdapter.notifyDataSetChanged();
	}

	/**
	 * 内税時の税率変更処理
	 *
	 * 税込合計は変えずに税抜額のみ変える
	 *
	 * @param item
	 * @param taxRate
	 */
	private void changeTaxIn(PurchaseModel item, int taxRate) {

		// 各価格の計算
		int roundOpt = PrefKey.ROUND_OPT.getInt(this);

		// 本体価格の設定
		int unitPrice = item.getUnitPrice();

		// 税込価格から本体価格を引いて消費税を算出する
		int tax = item.getSellingPriceWithTax() - item.getUnitPrice();
		// 税込価格
		int price = unitPrice + tax;

		// 税込価格から内税計算を行う
		tax = CalculationTaxUtil.calcTaxFromWithTax(
				price
				, taxRate
				, roundOpt
		);

		// Keeps the tax-included price and re-splits it at the new rate: price equals
		// sellingPriceWithTax, so for 1080, if calcTaxFromWithTax returns 98 at the new rate, the
		// unit becomes 982. A modified price and a discounted price are then re-split the same way
		// from their own tax-included amounts.
		unitPrice = price - tax;

		// 計算した各価格をセットする
		item.setUnitPrice(unitPrice);
		item.setSellingPrice(unitPrice);
		item.setSellingPriceWithTax(price);

		// 商品単価の再計算
		if (item.getModificationPrice() != -1) {
			// 本体価格
			unitPrice = item.getModificationPrice();
			// 商品税額を取得
			tax = item.getTaxUnitPrice();

			// 商品金額の再計算
			price = unitPrice + tax;

			// 税込金額から内税計算
			tax = CalculationTaxUtil.calcTaxFromWithTax(price, taxRate, roundOpt);
			// The modified unit plus its current unit tax gives its gross, which is re-split; the
			// unit tax stored next is this one when a modification exists, otherwise the main
			// price's tax.
			unitPrice = price - tax;

			// 計算した各価格のセット
			item.setModificationPrice(unitPrice);
		}

		// 商品税額のセット
		item.setTaxUnitPrice(tax);

		// 値引き額の再計算
		if (item.getDiscountPrice() != -1) {
			// 値引き
			unitPrice = item.getDiscountPrice();
			// 値引き税額
			tax = item.getTaxPrice();

			// 値引き金額の再計算
			price = unitPrice + tax;

			// 税込金額から内税計算を行う
			tax = CalculationTaxUtil.calcTaxFromWithTax(price, taxRate, roundOpt);
			unitPrice = price - tax;

			// The discounted unit is re-split the same way, and the last tax computed becomes the
			// line's taxPrice.
			item.setDiscountPrice(unitPrice);
		}

		// 税額のセット
		item.setTaxPrice(tax);
	}

	/**
	 * byte配列をBitmapに変換
	 */
	private Bitmap ImgToBitmap(byte[] imgByteArray){

		// Decodes in two passes: the first reads only the bounds, the second decodes with a sample
		// size chosen so the longer side comes near 100 pixels. A 400 by 300 image gives a sample
		// size of 4; an image within 100 by 100 decodes at full size.
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(imgByteArray, 0, imgByteArray.length, option);

		option.inSampleSize = 1;
		int imgWidth = option.outWidth;
        int imgHeight = option.outHeight;
        int viewWidth = 100;
        int viewHeight = 100;

        if(imgWidth > viewWidth || imgHeight > viewHeight){
            if(imgWidth > imgHeight){
            	// BitmapFactory rounds the sample size down to a power of two, so 700 wide gives
            	// 7, which decodes as 4.
            	option.inSampleSize = (int)Math.floor( (float)imgWidth / (float)viewWidth );
            }else{
            	option.inSampleSize = (int)Math.floor( (float)imgHeight / (float)viewHeight );
            }
        }

        option.inJustDecodeBounds = false;

        Bitmap bmp = BitmapFactory.decodeByteArray(imgByteArray, 0, imgByteArray.length, option);
        return bmp;
	}

	/**
	 * ポイント計算対象 / 対象外商品ID取得
	 */
	private void setPointTargetDivision() {
		// Reads every undeleted exclusion row into pointNaProductSet at startup; a database error
		// leaves the set partly or wholly empty.
		try {
			Dao<MPointNaProduct, Integer> dao = DaoManager.createDao(
					connectionSource, MPointNaProduct.class);

			QueryBuilder<MPointNaProduct, Integer> qb = dao.queryBuilder();
			Where<MPointNaProduct, Integer> where = qb.where();
			where.eq("delFlg", 0);

			// ポイント計算対象外商品IDを取得
			for (MPointNaProduct element : dao.query(where.prepare())) {
				pointNaProductSet.add(element.getProductId());
			}

			clearDao(dao);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

  private void calcPointTargetPrice() {
    if (PrefKey.CUSTOMER_MANAGEMENT.getBoolean(this)) {
      // Splits the list into point base amounts for the subtotal screen. Lines in the exclusion
      // set, or with point flag 0 under STORES_USE_FLG, only add their tax-included total to the
      // excluded amounts and are marked not eligible. Other lines add tax-included totals to
      // proper (ps 1) or sale, and sale lines whose original ps was 1 are also counted in
      // exProper.
      pointTargetModel = new PointTargetModel();

      int proper = 0; //通常値引きなし本体のみ
      int properTaxAmount = 0;
      int sale = 0; //通常値引きなし全て
      int saleTaxAmount = 0;
      int freeProper = 0; //非課税通常価格
      int freeSale = 0;
      int exProper = 0; //通常値引きなし2回戻し
      int exProperTaxAmount = 0;
      int freeExProper = 0; //通常値引あり2回戻し
      //ポイント対象外商品用
      int pointNaProductPrice = 0;
      int pointNaProductTaxPrice = 0;
      //2回戻し時使用ポイント対象外商品金額
      int exPointNaProductPrice = 0;
      int exPointNaProductTaxPrice = 0;

      //ポイントの合計
      for (PurchaseModel purchaseModel : purchaseListModel.getPurchaseList()) {
        int unitPrice = getUnitPrice(purchaseModel);
        int price = unitPrice * purchaseModel.getProductNum();
        int taxAmount = 0;
        int taxRate;
        // A line with a reduced id uses its reduced rate, otherwise the current standard rate.
        if (purchaseModel.getReducedTaxId() == null) {
          taxRate = PrefKey.TAX_RATE.getInt(this);
        } else {
          taxRate = purchaseModel.getReducedTaxRate();
        }
        //ポイント対象外商品の場合
        if(pointNaProductSet.contains(purchaseModel.getProductId()) ||
          (PrefKey.STORES_USE_FLG.getBoolean(this) && purchaseModel.getPointTargetFlg() == 0)) {
          // Tax per unit times quantity is added to the line total: unit 1000, quantity 2 and a
          // per-unit tax of 100 give 2200.
          taxAmount = calcTax(purchaseModel.getSellingPriceWithTax(), unitPrice, purchaseModel.getTaxType(), taxRate);
          price += purchaseModel.getProductNum() * taxAmount;
          pointNaProductPrice += price;
          pointNaProductTaxPrice += purchaseModel.getProductNum() * taxAmount;
          // Under STORES_USE_FLG, excluded lines whose external flag is 1 also go into the
          // ex-excluded amounts, and eligible lines with external flag 0 are subtracted from them
          // below.
          if(PrefKey.STORES_USE_FLG.getBoolean(this)) {
            if(purchaseModel.getExPointTargetType() == 1) {
              exPointNaProductPrice += price;
              exPointNaProductTaxPrice += purchaseModel.getProductNum() * taxAmount;
            }
          }
          //ポイント対象外に設定
          purchaseModel.setPointTargetFlg(0);
          continue;
        }
        //非課税の場合
        if (purchaseModel.getTaxType() == TaxType.TAX_FREE.getValue()) {
          //割引があった場合 各処理に加算する
          if (purchaseModel.getPs() == 1) {
            // Tax-free lines add one unit price, not multiplied by quantity, to the free totals,
            // then fall through with zero tax to the proper or sale totals below.
            freeProper += purchaseModel.getUnitPrice();
          } else {
            if (purchaseModel.getOrgPs() != null && purchaseModel.getOrgPs() == 1) {
              freeExProper += purchaseModel.getUnitPrice();
            }
            freeSale += purchaseModel.getUnitPrice();
          }
          //内税・外税の場合
        } else {
          //消費税を計算
          taxAmount = calcTax(purchaseModel.getSellingPriceWithTax(), unitPrice, purchaseModel.getTaxType(), taxRate);
          //消費税を加算
          price += purchaseModel.getProductNum() * taxAmount;
        }
        if (purchaseModel.getPs() == 1) {
          proper += price;
          properTaxAmount += purchaseModel.getProductNum() * taxAmount;
        } else {
          if (purchaseModel.getOrgPs() != null && purchaseModel.getOrgPs() == 1) {
            exProper += price;
            exProperTaxAmount += purchaseModel.getProductNum() * taxAmount;
          }
          sale += price;
          saleTaxAmount += purchaseModel.getProductNum() * taxAmount;
        }
        if(PrefKey.STORES_USE_FLG.getBoolean(this)) {
          if(purchaseModel.getExPointTargetType() == 0) {
            exPointNaProductPrice -= price;
            exPointNaProductTaxPrice -= purchaseModel.getProductNum() * taxAmount;
          }
        }
      }

      // Without customer management nothing is computed here, and the bill button substitutes an
      // empty model.
      pointTargetModel.setProper(proper);
      pointTargetModel.setProperTaxAmount(properTaxAmount);
      pointTargetModel.setSale(sale);
      pointTargetModel.setSaleTaxAmount(saleTaxAmount);
      pointTargetModel.setFreeProper(freeProper);
      pointTargetModel.setFreeSale(freeSale);
      pointTargetModel.setExProper(exProper);
      pointTargetModel.setExProperTaxAmount(exProperTaxAmount);
      pointTargetModel.setFreeExProper(freeExProper);

      pointTargetModel.setPointNaProductPriceAmount(pointNaProductPrice);
      pointTargetModel.setPointNaProductPriceTaxAmount(pointNaProductTaxPrice);
      pointTargetModel.setExPointNaProductPriceAmount(exPointNaProductPrice);
      pointTargetModel.setExPointNaProductPriceTaxAmount(exPointNaProductTaxPrice);

      Log.d("pfjapfjsapfjsdpfjapofja", proper + "" + sale + "" + freeProper + "" + freeSale);

    }
  }

  /**
  *
  * 単価取得(割引価格最優先)
  *
  * @param purchaseData
  *          変更対象
  * @return 単価
  */
  private int getUnitPrice(PurchaseModel purchaseData) {
    return getUnitPrice(purchaseData, false);
  }

  /**
  * 単価取得
  *
  * @param purchaseData
  *          変更対象
  * @param unuseDiscount
  *          割引優先使用無効化
  * @return 単価
  */
  private int getUnitPrice(PurchaseModel purchaseData, boolean unuseDiscount) {
    // Priority is discountPrice, then modificationPrice, then unitPrice, with −1 meaning unset;
    // unuseDiscount skips the discount so the display can show the price before discount. Unit
    // 1000, modification 950, discount 900 gives 900, or 950 with the discount skipped.
    int unitPrice;
    if (purchaseData.getDiscountPrice() != -1 && !unuseDiscount) {
      unitPrice = purchaseData.getDiscountPrice();
    } else if (purchaseData.getModificationPrice() == -1) {
      unitPrice = purchaseData.getUnitPrice();
    } else {
      unitPrice = purchaseData.getModificationPrice();
    }
    return unitPrice;
  }

  /**
  * 出力機器クリア
  */
  synchronized private void outputClear() {
    // The output methods send only when an output stream exists or the default display is not in
    // use; they are synchronized so one message is built at a time.
    if (outputStream != null || !isUseDefaultDisplay()) {
      DataTransferJsonModel d = new DataTransferJsonModel();
      d.code = getString(R.string.output_clear_code);
      send(d);
    }
  }

  /**
  * 出力機器商品出力
  *
  * @param pModel
  */
  synchronized private void outputPurchase(PurchaseModel pModel, String code) {
    if (outputStream != null || !isUseDefaultDisplay()) {
      DataTransferJsonModel d = new DataTransferJsonModel();
      d.code = code;
      // The count text "12点" becomes "12" by stripping non-digits; the subtotal text is passed
      // through CommaUtil.withComma as shown.
      d.totalItemNum = q.id(R.id.totalNumTextView).getText().toString().replaceAll("[^0-9]", "");
      d.totalAmount = CommaUtil.withComma(q.id(R.id.totalPriceTextView).getText().toString());
      d.productName = pModel.getProductName();
      d.productNum = String.valueOf(pModel.getProductNum());
      d.discountPrice = CommaUtil.withComma(pModel.getDiscount());
      // In-tax lines show the pre-discount unit plus the line's tax; others show the pre-discount
      // unit alone.
      if (pModel.getTaxType() == TaxType.IN_TAX.getValue()) {
        d.price = CommaUtil.withComma(getUnitPrice(pModel, true) + pModel.getTaxPrice());
      } else {
        d.price = CommaUtil.withComma(getUnitPrice(pModel, true));
      }
      if (mode == PosBillType.SALE) {
        d.mode = getResources().getString(R.string.output_sale_code);
      } else if (mode == PosBillType.RETURNED) {
        d.mode = getResources().getString(R.string.output_return_code);
      } else if (mode == PosBillType.CANCEL) {
        d.mode = getResources().getString(R.string.output_cancel_code);
      }
      send(d);
    }
  }

  /**
  * 出力機器金額出力
  */
  synchronized private void outputBill() {
    if (outputStream != null || !isUseDefaultDisplay()) {
      DataTransferJsonModel d = new DataTransferJsonModel();
      d.totalItemNum = CommaUtil.withComma(q.id(R.id.totalNumTextView).getText().toString());
      d.totalAmount = CommaUtil.withComma(q.id(R.id.totalPriceTextView).getText().toString());
      if (mode == PosBillType.SALE) {
        d.code = getString(R.string.output_amount_code);
      } else if (mode == PosBillType.RETURNED) {
        d.code = getString(R.string.output_return_code);
      } else if (mode == PosBillType.CANCEL) {
        d.code = getString(R.string.output_cancel_code);
        // Cancel mode sends the original bill's total sale amount instead of the on-screen
        // subtotal.
        d.totalAmount = CommaUtil.withComma(purchaseCancelModel.getBillModel().getTotalSaleAmount());
      }
      send(d);
    }
  }

  synchronized private void outputDiscount() {
    // Unlike the other outputs, this one checks only the output stream.
    if (outputStream != null) {
      DataTransferJsonModel d = new DataTransferJsonModel();
      d.code = getString(R.string.output_after_discount_code);
      d.totalItemNum = CommaUtil.withComma(q.id(R.id.totalNumTextView).getText().toString());
      d.totalAmount = CommaUtil.withComma(q.id(R.id.totalPriceTextView).getText().toString());
      send(d);
    }
  }

  /**
  * 出力機器読み込み出力
  */
  synchronized private void outputLoad() {
    if (outputStream != null || !isUseDefaultDisplay()) {
      DataTransferJsonModel d = new DataTransferJsonModel();
      d.code = getString(R.string.output_load_code);
      send(d);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Closes the database helper opened in onCreate.
    dbHelper.close();
  }

  private void test(String key) {
    try {
      MProduct productEntity = productLoader.loadProduct(key);
      PurchaseModel purchaseData = new PurchaseModel();
      if (productEntity != null) {
        purchaseData.setKey(productEntity.getJanCode());
        purchaseData.setProductName(productEntity.getProductName());
        purchaseData.setProductId(productEntity.getProductId());
        purchaseData.setJanCode(productEntity.getJanCode());
        purchaseData.setInstoreCode(productEntity.getInstoreCode());
        purchaseData.setProductNum(1);
        purchaseData.setPic(picListModel.picList.get(0).getName());
        purchaseData.setSalesEmployeeId(getAppData().getRegisterEmployee().getEmployeeId());
        purchaseData.setTaxType(productEntity.getTaxType());
        purchaseData.setDiscountType(productEntity.getDiscountType());
        purchaseData.setDivisionId(productEntity.getDivisionId());
        Date day = DateUtil.toDate(PrefKey.START_SERVICE_DATE.getString(this),
            DateUtil.Format.FORMAT_YYYYMMDD);
        Dao<MShopProductPrice, Integer> shopProductPriceDao = DaoManager.createDao(connectionSource,
            MShopProductPrice.class);
        QueryBuilder<MShopProductPrice, Integer> shopProductPriceQb = shopProductPriceDao
            .queryBuilder();
        Where<MShopProductPrice, Integer> shopProductPriceWhere = shopProductPriceQb.where();
        shopProductPriceWhere.eq("productId", productEntity.getProductId()).and()
            .le("startDate", day.getTime()).and().ge("endDate", day.getTime()).and()
            .eq("delFlg", 0);
        MShopProductPrice entity = shopProductPriceDao.queryForFirst(shopProductPriceWhere
            .prepare());
        clearDao(shopProductPriceDao);
        int taxRate = PrefKey.TAX_RATE.getInt(this);
        int taxOpt = PrefKey.ROUND_OPT.getInt(this);
        if (PrefKey.PRICE_SETTING_OPTION.getBoolean(this)) {
          int unitPrice = productEntity.getSellingPrice();
          // 安定感謝価格が無い場合は本体マスタの価格を適用する。
          purchaseData.setUnitPrice(unitPrice);
          purchaseData.setProductMasterUnitPrice(productEntity.getSellingPrice());
          // 税込み、税抜きに応じて値段設定
          if (productEntity.getTaxType() == 1) {// 内税
            // 内税　税込み値段　から　税抜き値段取得
            int price = CalculationTaxUtil.calcTaxFromWithTax(unitPrice, taxRate, taxOpt);
            purchaseData.setSellingPrice(productEntity.getSellingPrice() - price);
            purchaseData.setSellingPriceWithTax(productEntity.getSellingPrice());
          } else if (productEntity.getTaxType() == 2) {// 外税
            // 外税 税抜き値段　から　税込み値段取得
            int price = CalculationTaxUtil.calcTaxFromWithOutTax(unitPrice, taxRate, taxOpt);
            purchaseData.setSellingPrice(productEntity.getSellingPrice());
            purchaseData.setSellingPriceWithTax(productEntity.getSellingPrice() + price);
          } else {// 非課税
            purchaseData.setSellingPrice(productEntity.getSellingPrice());
            purchaseData.setSellingPriceWithTax(productEntity.getSellingPrice());
          }
          purchaseData.setPrice(unitPrice);
          purchaseData.setPriceSegment(1);
          purchaseData.setPs(1);
        } else if (entity != null) {
          // 店舗別価格を適用する。
          int unitPrice = entity.getSellingPrice();
          purchaseData.setUnitPrice(unitPrice);
          // 税込み、税抜きに応じて値段設定
          if (productEntity.getTaxType() == 1) {// 内税
            // 内税　税込み値段　から　税抜き値段取得
            int price = CalculationTaxUtil.calcTaxFromWithTax(unitPrice, taxRate, taxOpt);
            purchaseData.setSellingPrice(entity.getSellingPrice() - price);
            purchaseData.setSellingPriceWithTax(entity.getSellingPrice());
          } else if (productEntity.getTaxType() == 2) {// 外税
            // 外税 税抜き値段　から　税込み値段取得
            int price = CalculationTaxUtil.calcTaxFromWithOutTax(unitPrice, taxRate, taxOpt);
            purchaseData.setSellingPrice(entity.getSellingPrice());
            purchaseData.setSellingPriceWithTax(entity.getSellingPrice() + price);
          } else {// 非課税
            purchaseData.setSellingPrice(entity.getSellingPrice());
            purchaseData.setSellingPriceWithTax(entity.getSellingPrice());
          }
          purchaseData.setPrice(unitPrice);
          purchaseData.setPs(2);
        } else {
          // 商品マスタの値段をそのまま適用する。
          int unitPrice = productEntity.getSellingPrice();
          purchaseData.setUnitPrice(unitPrice);
          // 税込み、税抜きに応じて値段設定
          if (productEntity.getTaxType() == 1) {// 内税
            // 内税　税込み値段　から　税抜き値段取得
            int price = CalculationTaxUtil.calcTaxFromWithTax(unitPrice, taxRate, taxOpt);
            purchaseData.setSellingPrice(productEntity.getSellingPrice() - price);
            purchaseData.setSellingPriceWithTax(productEntity.getSellingPrice());
          } else if (productEntity.getTaxType() == 2) {// 外税
            // 外税 税抜き値段　から　税込み値段取得
            int price = CalculationTaxUtil.calcTaxFromWithOutTax(unitPrice, taxRate, taxOpt);
            purchaseData.setSellingPrice(productEntity.getSellingPrice());
            purchaseData.setSellingPriceWithTax(productEntity.getSellingPrice() + price);
          } else {// 非課税
            purchaseData.setSellingPrice(productEntity.getSellingPrice());
            purchaseData.setSellingPriceWithTax(productEntity.getSellingPrice());
          }
          purchaseData.setPrice(unitPrice);
          purchaseData.setPs(1);
        }
        purchaseListModel.purchaseList.add(purchaseData);
        purchaseListModel.purchaseLog.put(productEntity.getJanCode(),
            purchaseListModel.purchaseList.size() - 1);
        calc();
        outputPurchase(purchaseData, getString(R.string.output_purchase_code));
        purchaseAdapter.notifyDataSetChanged();
        listView.setSelection(listView.getCount() - 1);
        if (barcodeStart) {
          barcodeStart = false;
        }
      } else {
        if (barcodeStart) {
          barcodeStart = false;
        } else {
          PopupTenKey pop = new PopupTenKey(getBaseContext(),
              ProductTouchSelectActivity.this, R.layout.popup_tenkey);
          pop.showPopupTenKey(q.id(R.id.input).getView(), key);
        }
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /**
   * 単価取得
   */
  private int checkProductUnitPrice(MProduct productEntity) throws SQLException {
    // Unit price for pricing is the selling price, except for in-tax products, which take the unit
    // price master row or else the selling price minus its included tax at the product's rate,
    // with an alert asking for a master refresh. A database error is logged and a new SQLException
    // thrown.
    try {
      ProductUnitPriceDao productUnitPriceDao = new ProductUnitPriceDao(connectionSource);
      int unitPrice = productEntity.getSellingPrice();
      if (productEntity.getTaxType() == TaxType.IN_TAX.getValue()) {
        // 商品単価マスタに登録されている単価を取得
        MProductUnitPrice mProductUnitPrice = productUnitPriceDao.findById(productEntity.getProductId());
        Long reducedTaxId = productEntity.getReducedTaxId();
        int taxRate = PrefKey.TAX_RATE.getInt(this);
        if (reducedTaxId != null && reducedTaxMap != null && reducedTaxMap.containsKey(reducedTaxId)) {
          taxRate = reducedTaxMap.get(reducedTaxId).getTaxRate();
        }
        if (mProductUnitPrice != null) {
          unitPrice = mProductUnitPrice.getUnitPrice();
        } else {
          // 税込み価格から税抜き単価を算出
          unitPrice -= CalculationTaxUtil.calcTaxFromWithTax(unitPrice, taxRate,
              PrefKey.ROUND_OPT.getInt(this));
          // アラートダイアログを表示する
          createAlertDialog();
        }
      }
      return unitPrice;
    } catch (SQLException e) {
      e.printStackTrace();
      throw new SQLException();
    }
  }

  /**
  * 店舗別価格の単価の取得
  */
  private int checkShopUnitPrice(MShopProductPrice mShopProductPrice, int taxType) throws SQLException {
    // Same rule for a shop price: in-tax uses the shop unit price row keyed by the shop price id,
    // or else removes the included tax at the standard rate and shows the alert.
    try {
      ShopProductUnitPriceDao shopProductUnitPriceDao = new ShopProductUnitPriceDao(connectionSource);
      int unitPrice = mShopProductPrice.getSellingPrice();
      if (taxType == TaxType.IN_TAX.getValue()) {
        // 商品単価マスタに登録されている単価を取得
        MShopProductUnitPrice productUnitPrice = shopProductUnitPriceDao.findById(mShopProductPrice
            .getId());
        if (productUnitPrice != null) {
          unitPrice = productUnitPrice.getUnitPrice();
        } else {
          // 税込み価格から税抜き単価を算出
          unitPrice -= CalculationTaxUtil.calcTaxFromWithTax(unitPrice,
              PrefKey.TAX_RATE.getInt(this), PrefKey.ROUND_OPT.getInt(this));
          // アラートダイアログを表示する
          createAlertDialog();
        }
      }
      return unitPrice;
    } catch (SQLException e) {
      e.printStackTrace();
      throw new SQLException();
    }
  }

  /**
  * アラートダイアログを表示する
  * マスタを再取得してくださいダイアログ表示
  */
  private void createAlertDialog() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProductTouchSelectActivity.this );
    alertDialogBuilder.setTitle("データ取得失敗");
    alertDialogBuilder.setMessage("データの取得に失敗しました\nマスタを再更新してください");
    alertDialogBuilder.setNegativeButton(R.string.button_ok, null);
    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();

  }
  /**
  * 税額を返す。
  */
  private int calcTax(int sellPrice, int unitPrice, int taxType, int taxRate) {
    // Tax per unit. An in-tax product whose selling price equals unit plus contained tax gets the
    // tax contained in the selling price; a mismatched in-tax product and an out-of-tax product
    // get tax added on the unit price; tax free gives 0.
    int pattern = 0;
    int taxOpt = PrefKey.ROUND_OPT.getInt(this);
    if ((taxType == TaxType.IN_TAX.getValue() && checkSellPrice(sellPrice, unitPrice, taxRate))) {
      pattern = CalculationTaxUtil.calcTax(sellPrice, taxRate, taxOpt, TaxType.IN_TAX.getValue());
    } else if (!(taxType == TaxType.TAX_FREE.getValue())) {
      pattern = CalculationTaxUtil.calcTax(unitPrice, taxRate, taxOpt, TaxType.OUT_TAX.getValue());
    }
    return pattern;
  }

  /**
  * 計算が合っているか。
  */
  private boolean checkSellPrice(int sellPrice, int unitPrice, int taxRate) {
    int checkTotal = 0;
    int taxOpt = PrefKey.ROUND_OPT.getInt(this);
    // True when the selling price equals the unit plus the tax contained in the selling price:
    // 1100 passes against a unit of 1000 with 100 contained, and fails against a unit of 990.
    checkTotal = unitPrice
        + CalculationTaxUtil.calcTaxFromWithTax(sellPrice, taxRate, taxOpt);
    if (sellPrice == checkTotal) {
      return true;
    } else {
      return false;
    }
  }

  /**
  * setReducedTax<br>
  * 軽減税率マスタを取得し商品毎に割り当てる色のリストを作成する
  */
  private void setReducedTax() {
    // Reloads reduced rates and colors, ordered by tax rate descending. Sale mode keeps started
    // rows whose end date is open or not yet passed; other modes also keep rows whose end date has
    // passed.
    mReducedTaxList = new ArrayList<MReducedTax>();
    hexColors = new ArrayList<String>();
    try {
      Dao<MReducedTax, Integer> mReducedTaxDao = DaoManager.createDao(connectionSource,
          MReducedTax.class);
      QueryBuilder<MReducedTax, Integer> mReducedTaxQb = mReducedTaxDao.queryBuilder().orderBy(
          "taxRate", false);
      Where<MReducedTax, Integer> mReducedTaxWhere = mReducedTaxQb.where();

      Date startServiceDate = DateUtil.toDate(PrefKey.START_SERVICE_DATE.getString(this),
          DateUtil.Format.FORMAT_YYYYMMDD);
      if (mode == PosBillType.SALE) {
        // 売上処理の場合、終了日・開始日をチェック
        mReducedTaxWhere.or(mReducedTaxWhere.isNull("endDate"),
            mReducedTaxWhere.ge("endDate", startServiceDate.getTime())).and()
            .le("startDate", startServiceDate.getTime()).and().eq("delFlg", 0);
      } else {
        // 売上以外の場合、開始日のみ。
        mReducedTaxWhere.le("startDate", startServiceDate.getTime()).and().eq("delFlg", 0);
      }
      // If the query fails, the list stays empty, hexColors gets only the default color, and
      // reducedTaxMap keeps its previous contents.
      mReducedTaxList = mReducedTaxDao.query(mReducedTaxWhere.prepare());
      // Mapデータを作成
      reducedTaxMap = new HashMap<Long, MReducedTax>();
      for(MReducedTax data : mReducedTaxList) {
        reducedTaxMap.put(data.getReducedTaxId(), data);
      }

      // OrmLiteをクローズ処理
      DaoManager.unregisterDao(connectionSource, mReducedTaxDao);

    } catch (SQLException e) {
      e.printStackTrace();
    }
    // hexColors gets the default color first, then each rate's color in the list's order, the
    // pairing changeToggle relies on.
    if (hexColors.size() == 0) {
      defaultHexColor = PrefKey.DEFAULT_HEX_COLOR.getString(this);
      hexColors.add(defaultHexColor); // デフォルト色
      for (MReducedTax reducedTax : mReducedTaxList) {
        hexColors.add(reducedTax.getHexColor());
      }
    }
  }

	/**
	 * Slide menu rows for held purchases: hold time, the first line's name and count, and a marker
	 * when more lines exist. Entries held by this screen have at least one line, which the
	 * first-line reads rely on.
	 */
	public class HoldPurchaseAdapter extends ArrayAdapter<PurchaseListModel> {
		private LayoutInflater layoutInflater;

		/**
		 * コンストラクタ
		 *
		 * @param context
		 * @param textViewResourceId
		 * @param purchaseList
		 */
		private HoldPurchaseAdapter(Context context, int textViewResourceId,
									List<PurchaseListModel> purchaseList) {
			super(context, textViewResourceId, purchaseList);
			this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			// get current view from layout
			if (view == null) {
				view = layoutInflater.inflate(R.layout.view_hold_purchase, null);
			}

			PurchaseListModel item = getItem(position);

			if (item != null) {

				AQuery aq = new AQuery(view);

				aq.id(R.id.holdTimeTextView).text(item.getRegistTime());
				aq.id(R.id.product).text(item.purchaseList.get(0).getProductName());
				aq.id(R.id.num).text(item.purchaseList.get(0).getProductNum() + "点");
				if (1 < item.purchaseList.size()){
					aq.id(R.id.etc).text("他数点");
				} else {
					aq.id(R.id.etc).text("");
				}
			}

			return view;
		}
	}
	/**
	 * 商品リストのPurchaseAdapterクラス
	 */
	private class PurchaseAdapter extends ArrayAdapter<PurchaseModel> {

		/**
		 * Rows of the purchase list with name, count, price, plus and minus buttons and the
		 * optional tax toggle. operable blocks further minus taps while a delete confirmation is
		 * open.
		 */
		private LayoutInflater layoutInflater;
		private boolean operable = true;

		/**
		 * コンストラクタ
		 *
		 * @param context
		 * @param textViewResourceId
		 * @param productList
		 */
		private PurchaseAdapter(Context context, int textViewResourceId,
				List<PurchaseModel> productList) {
			super(context, textViewResourceId, productList);
			this.layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;

			// get current view from layout
			if (view == null) {
				// The layout is chosen only when a row view is created; recycled views keep their
				// layout.
				if (useReducedTax) {
					view = layoutInflater.inflate(R.layout.view_list_item_product_with_reduced_tax, null);
				} else {
					view = layoutInflater.inflate(R.layout.view_list_item_product, null);
				}
			}

			final PurchaseModel item = getItem(position);

			if (item != null) {

				// AQueryのフィールド、Viewを操作できる

				final AQuery aq = new AQuery(view);

				// Tapping the name shows the full name in a toast placed at the name's screen
				// position.
				aq.id(R.id.productNameTextView).text(item.getProductName()).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						productAdapter.productNotSelected();
						int[] anchorPos = new int[2];
						v.getLocationOnScreen(anchorPos);
						toastCancel();
						limetedToast = DsToast.makeText(ProductTouchSelectActivity.this,
								item.getProductName(), Toast.LENGTH_LONG, 20.0F);
						limetedToast.setGravity(Gravity.TOP | Gravity.LEFT, anchorPos[0], anchorPos[1]);
						limetedToast.show();
					}
				});

				aq.id(R.id.productNumTextView).text(String.valueOf(item.getProductNum()));

				// The displayed price is the effective unit, plus tax for in-tax (type 1) lines,
				// so unit 900 with tax 90 shows ¥990.
				int price = getUnitPrice(item);

				if (item.getTaxType() == 1){
					price += item.getTaxPrice();
				}

				aq.id(R.id.unitPriceTextView).text("¥" + CommaUtil.withComma(price)).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						productAdapter.productNotSelected();
						// A price tap opens the discount screen for that position, except in
						// cancel mode and for lines with discount type 2, which get a toast.
						if (PosBillType.CANCEL != mode){
							if(item.getDiscountType() == 2){
								toastCancel();
								limetedToast = DsToast.makeText(
										ProductTouchSelectActivity.this,
										jp.co.nordalio.pos.R.string.not_discount_message,
										Toast.LENGTH_LONG, 20.0F);
								limetedToast.setGravity(Gravity.CENTER, 0, 0);
								limetedToast.show();
							} else {
								ProductDto productDto = new ProductDto();
								productDto.setPurchaseListModel(purchaseListModel);
								productDto.setPosition(position);
								productDto.setPicListModel(picListModel);
								productDto.setMode(mode);
								productDto.setCustomerModel(customerModel);
								productDto.setViewModeFlg(viewModeFlg);

								// 値引き画面に移動
								next(DiscountActivity.class, productDto, AnimationType.SLIDE_UP);
							}
						}
					}
				});

				//未選択状態に戻す
				aq.id(R.id.minusImgButton).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						productAdapter.productNotSelected();
						/** 商品の数量を0にするとリストビューから削除する */
						if (PosBillType.CANCEL != mode) {
							// Reaching zero removes the line, so with CONFIRM_DELETE_PRODUCT on a
							// count of 1 or less asks first. operable is set false after the
							// dialog opens, and each outcome sets it back; the rate button is
							// enabled only when the list ends up empty.
							PurchaseModel model = purchaseListModel.purchaseList.get(position);

							int productNum = model.getProductNum();

							/** 削除確認が有効な場合はOKとキャンセルのダイアログを表示 */
							if (productNum <= 1
									&& PrefKey.CONFIRM_DELETE_PRODUCT.getBoolean(ProductTouchSelectActivity.this)
									&& operable) {
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(ProductTouchSelectActivity.this);
								alertDialog.setTitle(model.getProductName());
								alertDialog.setMessage(
											getString(R.string.alert_delete_product) + "\n" + getString(R.string.alert_confirm));
								alertDialog.setPositiveButton(
										R.string.button_ok,
										new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										decrement(position);
										q.id(R.id.taxRateChangeBtn).enabled(purchaseListModel.purchaseList.size() == 0);
										operable = true;
									}
								});

								alertDialog.setNegativeButton(
										R.string.button_cancel,
										new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										operable = true;
									}
								});

								AlertDialog alert = alertDialog.show();
								alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										operable = true;
									}
								});

								operable = false;
							} else if (operable){
								decrement(position);
								q.id(R.id.taxRateChangeBtn).enabled(purchaseListModel.purchaseList.size() == 0);
							}
						}
					}
				});

				//未選択状態に戻す
				aq.id(R.id.plusImgButton).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						productAdapter.productNotSelected();
						// 商品の数量をセットする
						if (PosBillType.CANCEL != mode) {
							increment(position);
						}
					}
				});

				// With reduced tax, a missing color is filled with the default and stored on the
				// line; lines without a reduced id read as the standard rate; tax-free lines hide
				// the toggle.
				if (useReducedTax) {
					String hexColor = null;
					if (item.getHexColor() == null) {
						hexColor = defaultHexColor;
					} else {
						hexColor = item.getHexColor();
					}
					item.setHexColor(hexColor);

					String text = null;
					if (item.getReducedTaxId() == null) {
						// 軽減税率が設定されていない場合は「標準」にする
						text = "標準";
					} else {
						// 軽減税率名
						text = item.getTaxName();
					}

					if (item.getTaxType() == TaxType.TAX_FREE.getValue()){
						aq.id(R.id.taxToggleButton).invisible();
					} else {

						// 16進数よりテキストの白黒切替
						String textHexColor = "#ffffff";
						// Same contrast rule as changeToggle: colors at or above 0xa0a0a0 get dark
						// text.
						if(Integer.parseInt(hexColor.replace("#", ""), 16)
								>= Integer.parseInt("a0a0a0", 16)){
							textHexColor = "#303030";
						}

						// トグルボタン初期表示
						aq.id(R.id.taxToggleButton)
								.visible()
								.backgroundColor(ColorUtil.getRGB(hexColor, ProductTouchSelectActivity.this))
								.textColor(ColorUtil.getRGB(textHexColor, ProductTouchSelectActivity.this))
								.text(text)
								.clicked(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (PosBillType.CANCEL != mode) {
											changeToggle(item, v, aq);
										}
									}
								});
					}
				}

				// A discounted line's price cell uses the discount background color.
				if (purchaseListModel.purchaseList.get(position).getDiscountPrice() != -1){
					aq.id(R.id.unitPriceTextView).getTextView()
					.setBackgroundColor(getResources().getColor(R.color.discountBackColor));
				} else {
					aq.id(R.id.unitPriceTextView).getTextView()
					.setBackgroundColor(getResources().getColor(R.color.tapTextAreaStartColor));
				}
			}

			return view;
		}
	}

	/**
	 * 商品リストのProductAdapterクラス
	 */
	private class ProductAdapter extends ArrayAdapter<MProduct> {

		/**
		 * Highlights the last tapped cell; productNotSelected sets selectedPosition back to −1 and
		 * redraws, and other controls call it before acting.
		 */
		private static final int notSelected = -1;

		private int selectedPosition =  notSelected;

		private LayoutInflater layoutInflater;

		/**
		 * コンストラクタ
		 *
		 * @param context
		 * @param textViewResourceId
		 * @param productList
		 */
		private ProductAdapter(Context context, int textViewResourceId,
				List<MProduct> productList) {
			super(context, textViewResourceId, productList);
			this.layoutInflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		public void productNotSelected(){
			selectedPosition = notSelected;

			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;

			// get current view from layout
			if (view == null) {
				// New cells cache their child views in a ViewHolder; recycled cells show the
				// loading image until this cell's image is set.
				view = layoutInflater.inflate(R.layout.view_grid_item_product, null);

				holder = new ViewHolder();
				holder.grid = (RelativeLayout)view.findViewById(R.id.productRelativeLayout);
				holder.jancode = (TextView)view.findViewById(R.id.productJanCodeHidden);
				holder.position = (TextView)view.findViewById(R.id.productPositionHidden);
				holder.productName = (TextView)view.findViewById(R.id.productNameTextView);
				holder.price = (TextView)view.findViewById(R.id.productPriceTextView);
				holder.image = (ImageView)view.findViewById(R.id.pruductImgView);

				view.setTag(holder);
			} else {
				holder = (ViewHolder)view.getTag();
				holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.image.setImageResource(R.drawable.now_loading);

			}

			// Only the tapped cell gets the selection drawable; every other cell is reset to the
			// plain color, since views are reused.
			if(position == selectedPosition){
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.grid_item_selected));

			} else {
				view.setBackgroundColor(getResources().getColor(R.color.gridItemColor));
			}

			final MProduct item = getItem(position);

			if (item != null) {

				final AQuery aq = new AQuery(view);

				// The hidden JAN and position views carry this cell's product to the click
				// handler.
				holder.jancode.setText(String.valueOf(item.getJanCode()));
				holder.position.setText(String.valueOf(position));
				holder.productName.setText(item.getProductName());
				holder.price.setText(CommaUtil.withCommaYen(item.getSellingPrice().intValue()));

				//商品画像取得
				if (item.getImgId() != null) {
					// The image is read from the image table by id and decoded only while the grid
					// is not scrolling; the idle scroll handler redraws the grid so skipped images
					// appear.
					try {
						Dao<MImg, Integer> imgDao = DaoManager.createDao(
								connectionSource, MImg.class);

						QueryBuilder<MImg, Integer> imgQB = imgDao.queryBuilder();
						Where<MImg, Integer> imgWhere = imgQB.where();
						imgWhere.eq("imgId", item.getImgId());

						MImg img = imgDao.queryForFirst(imgWhere.prepare());

						//取得したバイト配列をイメージに変換
						byte[] imgByteArray = img.getImgFile();

						holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);

						if(!isScrolling){
							// DBから画像を取得時ByteArrayからビットマップに変換して表示(スクロール中は取得しない)
							Bitmap p = ImgToBitmap(imgByteArray);
							holder.image.setImageBitmap(p);
						}


					} catch (SQLException e) {
						e.printStackTrace();
						System.out.println("DBエラー");
					}
				} else {
					// 画像が無いときはno_image画像を表示
					holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
					holder.image.setImageResource(R.drawable.no_image);
				}

				// タッチ時の挙動のリスナー
				holder.grid.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// In any mode but cancel, a tap records the highlighted position and adds
						// the product by its JAN through the same path as a scan.
						if (PosBillType.CANCEL != mode){
							CharSequence jancode = aq.id(R.id.productJanCodeHidden).getText();
							selectedPosition = Integer.valueOf((String)aq.id(R.id.productPositionHidden).getText());

							addPurchase(String.valueOf(jancode));
							notifyDataSetChanged();
						}
					}
				});
			}

			return view;
		}
	}

	/**
	 * Holds a grid cell's child views so getView does not search for them again on recycled cells.
	 */
	static class ViewHolder{
		RelativeLayout grid;
		ImageView image;
		TextView jancode;
		TextView position;
		TextView productName;
		TextView price;
	}

	/**
	 * GridViewのリスナー
	 *
	 */
	private class GridViewOnScrollListener implements AbsListView.OnScrollListener {

		/**
		 * Rooted at the product area so it can reach the hidden category id and the loading
		 * indicator.
		 */
		private AQuery aq;

		private GridViewOnScrollListener(LinearLayout rootview) {
			aq = new AQuery(rootview);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// When scrolling stops at the end of the grid, the next page is fetched from all
				// products or, when the hidden category id is set, from that category, appended to
				// the adapter, and the grid redrawn. productList's size is the query offset.
				isScrolling = false;

				if (isGridViewLast) {
					// 現在商品リストの表示数取得
					Long count = Integer.valueOf(productList.size()).longValue();

					List<MProduct> addList = null;

					// カテゴリが未選択か確認
					String scrollCategoryId = String.valueOf(aq.id(R.id.categoryIdHiddenTextView).getText());

					if(scrollCategoryId.equals("")){
						// スクロールしたとき未選択の場合まだ表示していない商品を取得
						addList = findDisplayProductList(count);
					}else{
						// カテゴリ選択時はカテゴリを選択してその状態でスクロールしたとき
						addList = findDisplayProductListByCategoryId(scrollCategoryId, count);
					}

					// 取得したリストをアダプタに充てる
					for(int index = 0; index < addList.size(); index++) {
						productAdapter.add(addList.get(index));
					}
					// 取得件数が追加取得件数に満たない場合はすべて表示したとする
					if (addList.size() < displayCountAddMax) {
						// A page shorter than 60 rows marks the list complete, so onScroll stops
						// requesting more.
						isMaxProduct = true;
					}

					productAdapter.notifyDataSetChanged();
				}
				// Redraws cells whose images were skipped during scrolling.
				gridView.invalidateViews();
				aq.id(R.id.nowLoading).visibility(View.GONE);
				break;

			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				isScrolling = true;
				break;

			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				isScrolling = true;
				break;

			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {

			//　最下部まで到達したか判断する
			if  (totalCount == firstVisible + visibleCount && isScrolling && !isMaxProduct) {
				// The end counts only during a touch scroll or fling while the list is not
				// complete; the loading indicator shows until the scroll stops.
				isGridViewLast = true;
				aq.id(R.id.nowLoading).visibility(View.VISIBLE);

			}else{
				isGridViewLast = false;
				aq.id(R.id.nowLoading).visibility(View.GONE);
			}
		}
	}

	/**
	 * Return-mode controls: the tax rate area, plus the sale date area only with OM_FLG. Hiding
	 * them also empties the sale date.
	 */
	private void dispReturn(boolean disp) {
		if (disp) {
			q.id(R.id.taxRateChangeDiv).visible();
			if (PrefKey.OM_FLG.getBoolean(this)) {
				q.id(R.id.saleDateChangeDiv).visible();
			}
		} else {
			q.id(R.id.taxRateChangeDiv).invisible();
			q.id(R.id.saleDateChangeDiv).invisible();
			q.id(R.id.saleDateTxt).text("");
		}
	}

	private void createOmErrorDialog() {

		new AlertDialog.Builder(this)
			.setTitle(R.string.alert_error_om_api_title)
			.setIcon(R.drawable.error)
			.setMessage(R.string.alert_error_om_customer_message)
			.setCancelable(false)
			.setPositiveButton(R.string.button_retry,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Retry runs the OM_FLG customer lookup again with the cancelled bill's card
					// number.
					findCustomerInfoOm(purchaseCancelModel.getBillModel().getCustCardNo());
				}
			})
			.setNegativeButton(R.string.button_cancel, null)
			.show();
	}

	private void showErrorNonSelectDate() {
		new AlertDialog.Builder(this)
			.setTitle(R.string.alert_error_om_api_title)
			.setIcon(R.drawable.error)
			.setMessage(R.string.alert_error_om_return_message)
			.setCancelable(false)
			.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// OK opens the date picker for the sale date.
					showDatePicker(R.id.saleDateTxt);
				}
			})
			.show();
	}

	/**
	 * The picker opens on today; a date later than today is refused with a toast, and an accepted
	 * date is written as yyyy/MM/dd with zero padding, the form whose slashes the subtotal and
	 * product list buttons strip.
	 */
	private void showDatePicker(final int datePickerField) {
		final Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog datePickerDialog = new DatePickerDialog(
				this,
				new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					int nowYear = calendar.get(Calendar.YEAR);
					int nowMonth = calendar.get(Calendar.MONTH) + 1;
					int nowDay = calendar.get(Calendar.DAY_OF_MONTH);

					// DatePicker months are 0-based, so one is added before comparing and
					// formatting.
					monthOfYear = monthOfYear + 1;

					if(year > nowYear){
						DsToast.makeText(getApplicationContext(),
								R.string.toast_dateSelect_error, Toast.LENGTH_LONG, 20.0F).show();
					} else if (monthOfYear > nowMonth && year == nowYear) {
						DsToast.makeText(getApplicationContext(),
								R.string.toast_dateSelect_error, Toast.LENGTH_LONG, 20.0F).show();
					} else if (dayOfMonth > nowDay && monthOfYear == nowMonth  && year == nowYear) {
						DsToast.makeText(getApplicationContext(),
								R.string.toast_dateSelect_error, Toast.LENGTH_LONG, 20.0F).show();
					} else {
						String date = year + "/"
								+ StringUtils.leftPad(String.valueOf(monthOfYear), 2, '0') + "/"
								+ StringUtils.leftPad(String.valueOf(dayOfMonth), 2, '0');

						q.id(datePickerField).text(date);
					}
				}
			}, year, month, day);
		datePickerDialog.show();
	}

	/**
	 * Cancels the current limited toast, if any, before another is shown.
	 */
	protected void toastCancel() {
		if (limetedToast != null) {
			limetedToast.cancel();
		}
	}

	@Override
	protected boolean isRegisterPrinter() {
		return true;
	}

	@Override
	public void showCustomerDisplayMessage() {

		// カスタマーディスプレイ表示
		this.outputClear();
	}
}
