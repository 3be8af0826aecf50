package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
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
import jp.co.nordalio.pos.common.util.CheckDigitUtil;
import jp.co.nordalio.pos.common.util.ColorUtil;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.common.util.JsonUtil;
import jp.co.nordalio.pos.common.util.NumberUtil;
import jp.co.nordalio.pos.dao.ProductUnitPriceDao;
import jp.co.nordalio.pos.dao.ShopProductUnitPriceDao;
import jp.co.nordalio.pos.entity.MCampaign;
import jp.co.nordalio.pos.entity.MConfig;
import jp.co.nordalio.pos.entity.MEmployee;
import jp.co.nordalio.pos.entity.MPointNaProduct;
import jp.co.nordalio.pos.entity.MProduct;
import jp.co.nordalio.pos.entity.MProductSaleUnitPrice;
import jp.co.nordalio.pos.entity.MProductUnitPrice;
import jp.co.nordalio.pos.entity.MReducedTax;
import jp.co.nordalio.pos.entity.MShopPrice;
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
import jp.co.nordalio.pos.view.popup.PopupTenKey;
import jp.co.nordalio.pos.view.popup.StoresCustomerSearchPopup;
import jp.co.nordalio.pos.view.popup.TaxRateChangePopup;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * q, outputStream, send and the display helpers used below are inherited from
 * CustomerDisplayActivity or its parents. PurchaseAdapter and HoldPurchaseAdapter at the end are
 * inner classes, so their row handlers call this activity's methods and read its mode, lists and
 * customer directly.
 */
public class ProductActivity extends CustomerDisplayActivity {
	/**
	 * The one toast that toastCancel() dismisses before a new message is shown, so repeated taps
	 * replace the previous message instead of queueing several toasts one after another.
	 */
	protected Toast limetedToast;

	private static final String DEFAULT_TAX_BTN_CAPTION = "標準";
    /**
     * Every DaoManager DAO in this class is created on this connection source over dbHelper; it is
     * closed just before handing over to the subtotal or touch selection screen.
     */
    private AndroidConnectionSource connectionSource;
    private DatabaseHelper dbHelper;
	private ProductLoadManager productLoader;
	/**
	 * Static, so it is shared by every instance of the screen; setReducedTax fills it from the
	 * DEFAULT_HEX_COLOR setting, and rows without a colour of their own fall back to it.
	 */
	static private String defaultHexColor;
	/**
	 * Read from USE_REDUCED_TAX in onCreate; decides whether the reduced tax header button is
	 * shown and whether rows use the layouts that carry a tax toggle button.
	 */
	private boolean useReducedTax = true;

	PurchaseAdapter purchaseAdapter;
    /**
     * Reduced tax records keyed by reducedTaxId and rebuilt by every setReducedTax call. It stays
     * null until the first load, which is why each lookup in getPurchaseData and
     * checkProductUnitPrice checks for null before containsKey.
     */
    protected Map<Long, MReducedTax> reducedTaxMap = null;

	private CouponModel couponModel;
    /**
     * Reduced tax records ordered by rate, highest first. Record k here matches colour k + 1 in
     * hexColors because slot 0 there holds the default colour, an offset changeToggle depends on.
     */
    private List<MReducedTax> mReducedTaxList = null;
	/**
	 * Colours that a row's tax toggle button cycles through: index 0 is the default (standard
	 * rate) colour, followed by one colour per mReducedTaxList record in the same order.
	 */
	private List<String> hexColors = new ArrayList<String>();

	private CampaignModel campaignModel;
	private CustomerModel customerModel;
	SimpleSideDrawer holdListSlidingMenu;
	HoldPurchaseAdapter holdPurchaseAdapter;
	ListView listView;
	PicListModel picListModel;
	/**
	 * Product ids that earn no points, filled by setPointTargetDivision. It is only created when
	 * CUSTOMER_MANAGEMENT is on, the same condition under which calcPointTargetPrice reads it.
	 */
	private Set<Long> pointNaProductSet;
	/**
	 * Point totals split by price kind, rebuilt by calcPointTargetPrice just before going to the
	 * subtotal screen and handed over in the ProductDto.
	 */
	private PointTargetModel pointTargetModel;
	private PopupTenKey popCustomer;
	private PopupTenKey popProduct;
	private StoresCustomerSearchPopup popStoresCustomer;
	/**
	 * purchaseList holds the rows shown in the list view; purchaseLog maps a row key (the JAN, or
	 * the caller's key for an unregistered item) to that row's index in purchaseList.
	 */
	PurchaseListModel purchaseListModel;
	/**
	 * Bill, detail, payment, discount, tax, coupon and point data of the receipt loaded in cancel
	 * mode; dispReceiptNo treats a related receipt number of "-1" as nothing loaded.
	 */
	PurchaseCancelModel purchaseCancelModel = new PurchaseCancelModel();
	/**
	 * Screen mode; it decides which inputs are accepted, the background colour, the reduced tax
	 * date filter and which codes are sent to the customer display.
	 */
	PosBillType mode = PosBillType.SALE;
	/**
	 * Segment choices and per-division shop price settings, loaded in onCreate only when
	 * PRICE_SETTING_OPTION is on; getPriceSettingData and getShopPriceData read them.
	 */
	private List<MConfig> priceSegmentList = null;
	private List<MShopPrice> shopPriceList = null;
	/**
	 * Currently selected price segment for new rows; 0 means none chosen yet. It is copied to and
	 * from the app data so the choice survives the screen being recreated.
	 */
	private int priceSegment = 0;
	/**
	 * Set only while a barcode handed in through ProductBarcodeDto is processed; if that code
	 * finds no product, addPurchase returns quietly instead of opening the ten-key popup.
	 */
	private boolean barcodeStart = false;
	/**
	 * Passed along in the ProductDtos built here; onCreate treats an incoming value of 2 like held
	 * data and sends the full bill to the customer display.
	 */
	private int viewModeFlg = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed when the screen opens; entry goes through the ten-key
		// popups and the Enter handling in onKey.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// checkDisplaySize picks the normal or the 600dp layout; PurchaseAdapter makes the same
		// check when inflating rows, so both choices must stay in step.
		if(checkDisplaySize()){
			setContentView(R.layout.activity_product, PosActivity.HeaderMode.NO_BACK);
		}else{
			setContentView(R.layout.activity_product_600dp, PosActivity.HeaderMode.NO_BACK);
		}
		setPosTitle(R.string.product_title);

		// The database helper and connection source must exist before any query below runs;
		// productLoader shares the same helper.
		dbHelper = new DatabaseHelper(this);				//DBヘルパーの生成
		connectionSource = new AndroidConnectionSource(dbHelper);
		productLoader = new ProductLoadManager(dbHelper);
		//環境設定フラグが"有効"ならばPos_reducedTaxテーブルから適用する税率のレコードを読み込む
		useReducedTax = PrefKey.USE_REDUCED_TAX.getBoolean(this);
		// Loading reduced tax here fills reducedTaxMap before any row is priced; mReducedTaxList
		// is still null on a freshly created activity, so this runs once per creation.
		if(useReducedTax && mReducedTaxList == null) setReducedTax();

		if(!useReducedTax){//設定フラグが無効な場合、軽減税率区分ボタン非表示
			q.id(R.id.reducedtax).gone();
		}else if(!PrefKey.PRICE_SETTING_OPTION.getBoolean(this)){//軽減税率フラグON、商品単価区分OFFの場合

		}

		// The registering employee becomes the only initial person in charge; getPurchaseData
		// later names each product row it builds after picList entry 0.
		String picName = getAppData().getRegisterEmployee().getReceiptDispName();
		String picCode = getAppData().getRegisterEmployee().getEmployeeCode();
		Long picNumber = getAppData().getRegisterEmployee().getEmployeeId();
		String picRecieptName = getAppData().getRegisterEmployee().getReceiptDispName();

		picListModel = new PicListModel();
		picListModel.picList = new ArrayList<PicModel>();
		picListModel.addedPic = new HashSet<String>();
		PicModel pic = new PicModel();
		pic.setCode(picCode);
		pic.setName(picName);
		pic.setEmployeeId(picNumber);
		pic.setReceiptDispName(picRecieptName);
		picListModel.picList.add(pic);
		// addedPic records the employee codes already placed in picList.
		picListModel.addedPic.add(picCode);

		// The list view is bound to its adapter further down, after an incoming ProductDto may
		// have replaced purchaseListModel, so the adapter wraps the list actually in use.
		listView = (ListView)findViewById(R.id.purchaseListView);

		//データの生成
		purchaseListModel = new PurchaseListModel();
		// A fresh empty list and key map; both are replaced below when a DTO carries rows.
		purchaseListModel.purchaseList = new ArrayList<PurchaseModel>();
		purchaseListModel.purchaseLog = new HashMap<String, Integer>();

		// Non-null only when another screen passed a ProductDto to this one; a plain start brings
		// none and the screen begins empty.
		ProductDto productDto = getTransitionDto(ProductDto.class);

		// 単価選択初期化
		if(PrefKey.PRICE_SETTING_OPTION.getBoolean(this)){
            // Loads the price segment choices: MConfig rows whose value2 is the fixed segment
            // label and delFlg "0", sorted by value ascending, plus every shop price row. These
            // lists must be loaded before any row is priced or any segment label is drawn.
            try {
                Dao<MConfig, Integer> configDao = DaoManager.createDao(connectionSource, MConfig.class);
                Dao<MShopPrice, Integer> shopPriceDao = DaoManager.createDao(connectionSource, MShopPrice.class);
                QueryBuilder<MConfig, Integer> priceSettingBuilder = configDao.queryBuilder();
                Where<MConfig, Integer> priceWhere = priceSettingBuilder.where();
                priceWhere.eq("value2", "商品単価区分").and().eq("delFlg", "0");
                priceSettingBuilder.orderBy("value",true);
                priceSegmentList = configDao.query(priceWhere.prepare());
                shopPriceList = shopPriceDao.queryForAll();
                // Caches are cleared and the DAOs unregistered after each use, a pattern repeated
                // throughout this class, so the next createDao call builds a fresh DAO.
                DaoManager.clearDaoCache();
                DaoManager.clearCache();
                DaoManager.unregisterDao(connectionSource, configDao);
                DaoManager.unregisterDao(connectionSource, shopPriceDao);
            } catch (SQLException e) {
                e.printStackTrace();
            }
			// A segment chosen earlier is taken from the app data; 0 there leaves the field at 0.
			if(getAppData().getPriceSegment() != 0) {
				priceSegment = getAppData().getPriceSegment();
			}
			// With no segment yet, getNextFlg advances 0 to 1 and writes it to priceSegment,
			// selecting the first choice; an existing segment is looked up without moving.
			MConfig values = priceSegment == 0?getPriceSettingData(priceSegment, true, true):getPriceSettingData(priceSegment, true, false);
			// Stored after the lookup because getPriceSettingData may have changed priceSegment,
			// for example when it wrapped back to 1.
			getAppData().setPriceSegment(priceSegment);
			q.id(R.id.priceSettingLabelTextView).getTextView().setText(values.getId());
		}else{
			q.id(R.id.priceSettingLabelTextView).gone();
		}

		//他画面からの遷移後処理
		if(productDto != null){
			if(productDto.getPurchaseListModel() != null && productDto.getPurchaseListModel().purchaseList != null){
				purchaseListModel = productDto.getPurchaseListModel();
				purchaseCancelModel = productDto.getPurchaseCancelModel();
				picListModel = productDto.getPicListModel();
				if(productDto.getCustomerModel() != null) {
					customerModel = productDto.getCustomerModel();
					setCustomerInfo(customerModel);
				}
				if(productDto.getCampaignModel() != null) {
					campaignModel = productDto.getCampaignModel();
				}
				if(productDto.getMode() != null) mode = productDto.getMode();
				if(productDto.getCouponModel() != null) couponModel = productDto.getCouponModel();
				// Line totals are recomputed from the unit values. With a discount price, price =
				// discountPrice × quantity (450 × 2 = 900). Otherwise, for tax types 1, 2 and 3,
				// price = (modification price, or the unit price when it is -1, minus the per-unit
				// discount) × quantity, e.g. (500 − 50) × 3 = 1350; rows of any other tax type
				// keep their stored price.
				for(int i=0; i<purchaseListModel.purchaseList.size(); i++){

					if(purchaseListModel.purchaseList.get(i).getDiscountPrice() != -1){	//割引金額が入っている場合
						PurchaseModel model = purchaseListModel.purchaseList.get(i);
						int price = model.getDiscountPrice();
						int productPrice = price * model.getProductNum();
						model.setPrice(productPrice);
					}else{//割引金額が入っていない場合
						PurchaseModel model = purchaseListModel.purchaseList.get(i);
						switch (model.getTaxType()){
							case 1:
								int priceExcludeTax = model.getDiscount();
								int price = model.getModificationPrice() == -1 ? model.getUnitPrice() : model.getModificationPrice();
								int productPrice = (price - priceExcludeTax) * model.getProductNum();
								model.setPrice(productPrice);
								break;
							case 2:
							case 3:
								priceExcludeTax = model.getDiscount();
								price = model.getModificationPrice() == -1 ? model.getUnitPrice() : model.getModificationPrice();
								productPrice = (price - priceExcludeTax) * model.getProductNum();
								model.setPrice(productPrice);
								break;
						}
					}
				}
				// Totals must be refreshed before the display output below, which reads them back
				// from the total labels.
				calc();
				if (mode != PosBillType.CANCEL) {
					// Held data or viewModeFlg 2 sends the full bill to the customer display;
					// otherwise the after-discount totals are sent. Cancel mode sends neither.
					if(productDto.viewModeFlg == 2 || productDto.isLordData()){//ロードデータの時
						outputBill();
					}else{
						outputDiscount();
					}
				}
			}else{//商品未購入の場合
				// No rows came back: only the mode and the customer are restored.
				if(productDto.getMode() != null) mode = productDto.getMode();
				if(productDto.getCustomerModel() != null) {
					customerModel = productDto.getCustomerModel();
					setCustomerInfo(customerModel);
				}
			}
			//オムニ連携処理
			if(PrefKey.OM_FLG.getBoolean(this) && mode == PosBillType.RETURNED){
				int orgPurchaseDateInt = productDto.getOmPointCalcDate();
				if(orgPurchaseDateInt != 0) q.id(R.id.saleDateTxt).text(DateUtil.convert(String.valueOf(orgPurchaseDateInt), DateUtil.Format.FORMAT_YYYYMMDD, DateUtil.Format.FORMAT_YYYYMMDD_WITH_SEPARATE));
			}
		}

		//ポイント連携前提対象
		if(!PrefKey.STORES_USE_FLG.getBoolean(this)||customerModel==null){
			q.id(R.id.pointTargetLabel).gone();
		}

		// The adapter wraps the very list object held by purchaseListModel, so later changes to
		// purchaseList appear after notifyDataSetChanged; assigning a new list object would leave
		// the adapter showing the old one.
		purchaseAdapter = new PurchaseAdapter(this, 0, purchaseListModel.purchaseList);
		listView.setAdapter(purchaseAdapter);

		//モード切替ボタン
		q.id(R.id.modeButton).clicked(new View.OnClickListener() {
			public void onClick(View v) {

				//モード切替
				switch(mode){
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

		//顧客情報ボタン
		if (PrefKey.CUSTOMER_MANAGEMENT.getBoolean(this)) {
            //対象事業部情報の設定
            pointNaProductSet = new HashSet<>();
            // Excluded product ids are loaded once here, before calcPointTargetPrice can need
            // them.
            setPointTargetDivision();
            //顧客情報ボタンの設定
			q.id(R.id.customerButton).clicked(new View.OnClickListener() {
				public void onClick(View v) {
					// No customer entry in cancel mode; there the customer comes from the loaded
					// receipt.
					if (mode != PosBillType.CANCEL) {
						// An open ten-key customer popup is closed and a fresh one opened below;
						// an open search popup, or STORES_USE_FLG while in returned mode, makes
						// the tap do nothing.
						if (popCustomer != null && popCustomer.isShowing()) {
							popCustomer.dismiss();
						} else if ((popStoresCustomer != null && popStoresCustomer.isShowing()) || (PrefKey.STORES_USE_FLG.getBoolean(ProductActivity.this) && mode == PosBillType.RETURNED)) {
							return;
						}
						if (!PrefKey.STORES_USE_FLG.getBoolean(ProductActivity.this)) {
							// AMC_FLG, OM_FLG and POINT_ELLEGAL_PROTECT_FLG each choose the phone
							// number dialog; with none of them set the plain customer dialog is
							// used.
							int layout;
							if (PrefKey.AMC_FLG.getBoolean(ProductActivity.this)) {
								layout = R.layout.dialog_customer_phone;
							} else if (PrefKey.OM_FLG.getBoolean(ProductActivity.this)) {
								layout = R.layout.dialog_customer_phone;
							} else if (PrefKey.POINT_ELLEGAL_PROTECT_FLG.getBoolean(ProductActivity.this)) {
								layout = R.layout.dialog_customer_phone;
							} else {
								layout = R.layout.dialog_customer;
							}
							popCustomer = new PopupTenKey(getBaseContext(), ProductActivity.this, layout);
							popCustomer.setPosQuery(q);
							popCustomer.showPopupTenKey(v, null);
						} else {
							// With STORES_USE_FLG on, the search popup reports its choice through
							// the ResultListener, whose first argument is the chosen
							// CustomerModel.
							popStoresCustomer = new StoresCustomerSearchPopup(ProductActivity.this, new ResultListener() {
								@Override
								public void getResult() {
									CustomerModel result = (CustomerModel) getArgs()[0];
									setCustomerInfo(result);
								}
							});
							popStoresCustomer.showPopupTenKey(v);
						}
					}
				}
			});
		} else {
			q.id(R.id.customerInfoRelativeLayout).invisible();
		}

		//商品選択ボタン
		q.id(R.id.productNameLabelTextView).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				if(mode != PosBillType.CANCEL){
					// Only one product entry popup at a time, and none in cancel mode.
					if(popProduct == null || !popProduct.isShowing()){
						popProduct = new PopupTenKey(getBaseContext(), ProductActivity.this, R.layout.popup_code_tenkey);
						popProduct.showPopupTenKey(v, null);
					}
				}
			}
		});

		//領収証ボタン
		q.id(R.id.receiptNoRelativeLayout).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				// Receipt number entry is only offered in cancel mode; it reuses popCustomer,
				// closing any customer popup first.
				if(mode == PosBillType.CANCEL){
					if(popCustomer != null && popCustomer.isShowing()) popCustomer.dismiss();
					popCustomer = new PopupTenKey(getBaseContext(), ProductActivity.this, R.layout.dialog_receipt);
					popCustomer.setPosQuery(q);
					popCustomer.showPopupTenKey(v, null);
				}
			}
		});

		// 取消ボタン
		q.id(R.id.clearButton).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing to clear when there are no rows and no customer.
				if((purchaseListModel.purchaseList == null || purchaseListModel.purchaseList.size() == 0) && customerModel == null){
					return;
				}
				// 取消確認をする設定の場合アラートダイアログを表示
				if(PrefKey.CONFIRM_DELETE_PRODUCT.getBoolean(ProductActivity.this)){
					AlertDialog.Builder dialog = new AlertDialog.Builder(ProductActivity.this);
					dialog.setTitle(R.string.clear);
					String text = getString(R.string.alert_clear) + "\n" +  getString(R.string.alert_confirm);
					dialog.setMessage(text);
					dialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton) {
							clear();
						}
					});
					dialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
					AlertDialog alertDialog = dialog.show();
					alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
						}
					});
				}else{
					clear();
				}
			}
		});

		//支払いボタン
		q.id(R.id.billButton).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				// Payment needs at least one row. With OM_FLG on two checks come first: cancelling
				// a receipt that has a card number while no customer could be loaded shows the OM
				// error dialog, and a return without a sale date asks for the date.
				if(purchaseListModel.purchaseList.size() != 0){
					/**********************************************************************************
					 * オムニチャネル利用フラグが有効かつ、取消モード(CANCEL)、顧客情報が未登録で入力された場合
					 **********************************************************************************/
					if(PrefKey.OM_FLG.getBoolean(ProductActivity.this)
					&& mode == PosBillType.CANCEL
					&& customerModel == null
					&& purchaseCancelModel.getOmInfoModel() != null
					&& StringUtils.isNotEmpty(purchaseCancelModel.getBillModel().getCustCardNo())
					){
						//紐づく顧客情報が無い旨の警告ダイアログを表示する。
						createOmErrorDialog();
						// Stops here; the dialog's retry button repeats the OM customer lookup.
						return;
					}
					// オムニ利用設定フラグが有効で日付が選択されていない場合
					if (PrefKey.OM_FLG.getBoolean(ProductActivity.this)
							&& mode == PosBillType.RETURNED /* 返品モード */
							&& StringUtils.isEmpty(q.id(R.id.saleDateTxt).getText())) {
						// 日付選択エラーダイアログ表示メソッド
						showErrorNonSelectDate();
						// Stops until a date is chosen; the error dialog's button opens the date
						// picker.
						return;
					}
					// The connection is closed before handing over to the subtotal screen.
					connectionSource.close();

					// Builds pointTargetModel from the current rows; when CUSTOMER_MANAGEMENT is
					// off nothing is built there, so an empty model is sent instead.
					calcPointTargetPrice();

					if(!PrefKey.CUSTOMER_MANAGEMENT.getBoolean(ProductActivity.this)) pointTargetModel = new PointTargetModel();
					ProductDto productDto = new ProductDto();
					productDto.setPurchaseListModel(purchaseListModel);
					productDto.setPicListModel(picListModel);
					productDto.setMode(mode);
					productDto.setCustomerModel(customerModel);
					productDto.setCampaignModel(campaignModel);
					productDto.setPurchaseCancelModel(purchaseCancelModel);
					productDto.setPointTargetModel(pointTargetModel);
					productDto.setViewModeFlg(viewModeFlg);
					if(mode == PosBillType.CANCEL){
						productDto.setCouponModel(couponModel);// 取消時にポイント情報を返すのでセットする
					}
					// The customer display shows the bill total before the screen changes.
					outputBill();
					// オムニ利用設定フラグが有効の場合：購買時間、返品時間
					if (PrefKey.OM_FLG.getBoolean(ProductActivity.this)) {
						// Point calculation date as a yyyyMMdd integer: SALE uses
						// START_SERVICE_DATE, RETURNED the chosen sale date with its slashes
						// removed, CANCEL the date stored with the receipt's OM info or else
						// START_SERVICE_DATE. NumberUtils.toInt gives 0 for empty or non-numeric
						// text.
						int calcData = 0;
						switch (mode) {
							case SALE:
								calcData = NumberUtils.toInt(PrefKey.START_SERVICE_DATE.getString(ProductActivity.this));
								break;
							case RETURNED:
								calcData = NumberUtils.toInt(q.id(R.id.saleDateTxt).getText().toString().replace("/", ""));
								break;
							case CANCEL:
								if (purchaseCancelModel.getOmInfoModel() != null)
									calcData = purchaseCancelModel.getOmInfoModel().getPointCalcDate();
								else
									calcData = NumberUtils.toInt(PrefKey.START_SERVICE_DATE.getString(ProductActivity.this));
								break;
							default:
								calcData = NumberUtils.toInt(PrefKey.START_SERVICE_DATE.getString(ProductActivity.this));
								break;
						}
						productDto.setOmPointCalcDate(calcData);
					}
					next(getSubtotalActivityClass(), productDto);
				}else{
					toastCancel();
					limetedToast = DsToast.makeText(ProductActivity.this, R.string.toast_product_none, Toast.LENGTH_LONG, 20);
					limetedToast.setGravity(Gravity.CENTER, 0, 0);
					limetedToast.show();
				}
			}
		});

		//商品タッチ選択画面へ
		q.id(R.id.changeProductMenu).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				// Rows are only attached when there are some; people in charge, mode, cancel data,
				// customer, points and coupon go along regardless.
				ProductDto productDto = new ProductDto();
				if(purchaseListModel.purchaseList.size() != 0){
					productDto.setPurchaseListModel(purchaseListModel);
				}
				productDto.setPicListModel(picListModel);
				productDto.setMode(mode);
				productDto.setPurchaseCancelModel(purchaseCancelModel);
				productDto.setCustomerModel(customerModel);
				productDto.setPointTargetModel(pointTargetModel);
				productDto.setCouponModel(couponModel);
				// オムニ利用設定フラグが有効の場合：購買時間、返品時間
				if (PrefKey.OM_FLG.getBoolean(ProductActivity.this)) {
					// Same point calculation date rules as the payment button uses.
					int calcData = 0;
					switch (mode) {
						case SALE:
							calcData = NumberUtils.toInt(PrefKey.START_SERVICE_DATE.getString(ProductActivity.this));
							break;
						case RETURNED:
							calcData = NumberUtils.toInt(q.id(R.id.saleDateTxt).getText().toString().replace("/", ""));
							break;
						case CANCEL:
							if (purchaseCancelModel.getOmInfoModel() != null)
								calcData = purchaseCancelModel.getOmInfoModel().getPointCalcDate();
							else
								calcData = NumberUtils.toInt(PrefKey.START_SERVICE_DATE.getString(ProductActivity.this));
							break;
						default:
							calcData = NumberUtils.toInt(PrefKey.START_SERVICE_DATE.getString(ProductActivity.this));
							break;
					}
					productDto.setOmPointCalcDate(calcData);
				}
				// The connection is closed before handing over to the touch selection screen.
				connectionSource.close();
				//商品タッチ画面選択画面に遷移
				next(ProductTouchSelectActivity.class, productDto);
			}
		});

		//保留
		q.id(R.id.hold).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				// Holding is only allowed in SALE mode with at least one row. The list, stamped
				// with an "AM h:mm" or "PM h:mm" time, its people in charge and its customer, is
				// added to the app data, and the screen restarts empty.
				if(mode == PosBillType.SALE){
					if(!purchaseListModel.purchaseList.isEmpty()){
						purchaseListModel.setRegistTime(getCurrentTime());
						purchaseListModel.setPicListModel(picListModel);
						purchaseListModel.setCustomerModel(customerModel);
						getAppData().addPurchaseList(purchaseListModel);
						next(ProductActivity.class);
						Toast limetedToast = DsToast.makeText(ProductActivity.this, R.string.hold_message, Toast.LENGTH_LONG, 20);
						limetedToast.setGravity(Gravity.CENTER, 0, 0);
						limetedToast.show();
						// Clears the customer display after the sale is held.
						outputClear();
					}else{
						toastCancel();
						limetedToast = DsToast.makeText(ProductActivity.this, R.string.toast_ifProductPresent_save, Toast.LENGTH_LONG, 20);
						limetedToast.setGravity(Gravity.CENTER, 0, 0);
						limetedToast.show();
					}
				}else{
					toastCancel();
					limetedToast = DsToast.makeText(ProductActivity.this, R.string.not_hold_message, Toast.LENGTH_LONG, 20);
					limetedToast.setGravity(Gravity.CENTER, 0, 0);
					limetedToast.show();
				}

			}
		});

		//	商品単価特別設定
		if(PrefKey.PRICE_SETTING_OPTION.getBoolean(this)){
			q.id(R.id.priceSettingLabelTextView).clicked(new View.OnClickListener() {
				public void onClick(View v) {
					// Each tap advances the screen-wide segment to the next choice, wrapping to 1
					// past the last; new rows use it, while existing rows keep their own segment.
					if(mode != PosBillType.CANCEL) {
						MConfig values = getPriceSettingData(priceSegment, true, true);
						getAppData().setPriceSegment(priceSegment);
						q.id(R.id.priceSettingLabelTextView).getTextView().setText(values.getId());
					}
				}
			});
		}

		//	保留リスト
		if (!getAppData().getPurchaseList().isEmpty()) {
			holdListSlidingMenu = new SimpleSideDrawer(this);
			holdListSlidingMenu.setLeftBehindContentView(R.layout.slide_hold_purchase);
			final ListView holdListView = q.id(R.id.hold_list).getListView();
			holdPurchaseAdapter = new HoldPurchaseAdapter(this, 0, getAppData().getPurchaseList());
			final ImageView imageView = q.id(R.id.holdImgView).getImageView();
			imageView.setImageResource(R.drawable.load);
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//AlertDialog
					final AlertDialog alert = new AlertDialog.Builder(ProductActivity.this).create();
					alert.setTitle("保留データ削除");
					holdListView.setAdapter(holdPurchaseAdapter);
					holdListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							//メニューが開いていて削除確認中でなければ呼び出す
							if (!holdListSlidingMenu.isClosed() && !alert.isShowing()) {
								//呼び出し
								ProductDto productDto = new ProductDto();
								productDto.setPurchaseListModel(getAppData().getPurchaseList().get(position));
								productDto.setPicListModel(getAppData().getPurchaseList().get(position).getPicListModel());
								productDto.setCustomerModel(getAppData().getPurchaseList().get(position).getCustomerModel());
								productDto.setLordData(true);
								getAppData().removePurchaseList(position);
								if(!purchaseListModel.purchaseList.isEmpty() && mode == PosBillType.SALE){
									purchaseListModel.setRegistTime(getCurrentTime());
									purchaseListModel.setPicListModel(picListModel);
									getAppData().addPurchaseList(purchaseListModel);
								}
								outputLoad();
								next(ProductActivity.class, productDto, AnimationType.SLIDE_FRONT);
							}
						}
					});
					holdListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

							// A long press asks whether to delete that held sale, quoting the
							// row's time, product, count and extra marker in the message.
							if (!holdListSlidingMenu.isClosed()) {
								AQuery list = new AQuery(view);
								String message = list.id(R.id.holdTimeTextView).getText().toString();
								message += "\n\t" + list.id(R.id.product).getText().toString();
								message += "\t" + list.id(R.id.num).getText().toString();
								message += "\t" + list.id(R.id.etc).getText().toString();
								message += "\n\n" + "このデータを削除しますか？";
								alert.setMessage(message);

								alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.button_ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										getAppData().removePurchaseList(position);
										holdPurchaseAdapter.notifyDataSetChanged();
										// Once the last held sale is deleted the drawer closes and
										// its icon is hidden.
										if(getAppData().getPurchaseList().isEmpty()){
											imageView.setVisibility(View.INVISIBLE);
											holdListSlidingMenu.closeLeftSide();
										}
									}
								});
								alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialogInterface, int i) {
									}
								});
								alert.show();
							}
							// Returns false, leaving the long press unconsumed.
							return false;
						}
					});
					holdListSlidingMenu.openLeftSide();
				}
			});
		}

		// 返品時の処理
		if(mode==PosBillType.RETURNED){
			dispReturn(true);
			setReducedTax();//税率リストの設定
		} else {
			// 返品モード以外では一時保存した消費税を元に戻す
			// nullだった場合のハンドリング
			if(!StringUtils.equals(PrefKey.TAX_RATE_TMP.getString(ProductActivity.this), "null")) {
				PrefKey.TAX_RATE.setInt(this, PrefKey.TAX_RATE_TMP.getInt(this));
				PrefKey.ROUND_OPT.setInt(this, PrefKey.ROUND_OPT_TMP.getInt(this));
				PrefKey.TAX_RATE_TMP.setString(this, null);
				PrefKey.ROUND_OPT_TMP.setString(this, null);
				calc();
			}

		}
		// Shows the rate in use; the popup works on the same connection source, and after it
		// reports a result the label reads TAX_RATE again.
		q.id(R.id.taxRateChangeTxt).text(PrefKey.TAX_RATE.getString(this));
		q.id(R.id.taxRateChangeBtn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TaxRateChangePopup popup = new TaxRateChangePopup(ProductActivity.this, connectionSource, new ResultListener(){
					@Override
					public void getResult() {
						q.id(R.id.taxRateChangeTxt).text(PrefKey.TAX_RATE.getString(ProductActivity.this));
					}
				});
				popup.showPopup(view);
			}
		});

		// 購入情報が最低一件あるか.
		if(purchaseListModel.purchaseList.size() > 0) {
			q.id(R.id.taxRateChangeBtn).enabled(false);
		}

		//領収証参照モードのときのみ、ロードの受け取る
		LoadProductDto loadProductDto = getTransitionDto(LoadProductDto.class);
		if(loadProductDto != null){
			mode = loadProductDto.getMode();
			if(loadProductDto.getReceiptNo() != null && mode == PosBillType.RETURNED){
				loadReceipt(loadProductDto.getReceiptNo());
			}else if(loadProductDto.getReceiptNo() != null && mode == PosBillType.CANCEL){
				// 取消
				loadReceipt(loadProductDto.getReceiptNo());
			}
		}

		//領収書戻りの場合
		BillDto billDto = getTransitionDto(BillDto.class);
		// Returning from the bill screen forces cancel mode and loads that receipt.
		if(billDto != null){
			mode = PosBillType.CANCEL;
			loadReceipt(billDto.getReceiptNo());
		}
		// Button text and background are set after each source of the mode above has been applied.
		q.id(R.id.modeButton).text(getModeName(mode));
		refreshBackGroundColor();

		//バーコード呼び出し
		ProductBarcodeDto newProductDto = getTransitionDto(ProductBarcodeDto.class);
		// A barcode handed over from another screen; barcodeStart makes an unknown code fail
		// silently.
		if(newProductDto != null){
			barcodeStart = true;
			processBarcode(newProductDto.getBarcode());
		}

		//領収書番号表示
		dispReceiptNo();

		// オムニ対応初期化：日付選択領域クリック
		if (PrefKey.OM_FLG.getBoolean(this)) {
			// The sale date field opens the date picker only when OM_FLG is on.
			q.id(R.id.saleDateTxt).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					/**日付選択ダイアログ表示メソッド呼び出し**/
					showDatePicker(R.id.saleDateTxt);
				}
			});
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Connects to the customer display only when the app data holds no socket yet, so restarts
		// of this screen reuse an existing connection.
		if (getAppData().getSocket() == null) {
			connectToDisplay(this);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter key down submits the field's trimmed text; any other Enter event, such as the key
		// up, empties the field. Returning false leaves the event to the view.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
			String code = q.id(v).getText().toString().trim();
			processBarcode(code);
		} else {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				((PosQuery) q.id(v)).text("");
			}
		}
		return false;
	}

	private void processBarcode(String code) {
		// SALE: an open customer popup takes the code as a card number, otherwise 8 or 13
		// characters are treated as a product code. RETURNED does the same but only checks the
		// ten-key customer popup. CANCEL only accepts a 22-character receipt number that passes
		// checkReceipt. Other lengths are ignored.
		if (code != null) {
			if (mode == PosBillType.SALE) {
				if (popCustomer != null && popCustomer.isShowing()) {
					popCustomer.findCustomerInfo(code);
				} else if (popStoresCustomer != null && popStoresCustomer.isShowing()) {
					popStoresCustomer.findCustomerInfo(code);
				} else {
					if ((code.length() == 8) || (code.length() == 13)) {
						addPurchase(code);
					}
				}
			} else if (mode == PosBillType.RETURNED) {
				if (popCustomer != null && popCustomer.isShowing()) {
					popCustomer.findCustomerInfo(code);
				} else {
					if ((code.length() == 8) || (code.length() == 13)) {
						addPurchase(code);
					}
				}
			} else if (mode == PosBillType.CANCEL) {
				if (code.length() == 22 && checkReceipt(code)) {
					loadReceipt(code);
				}
			}
		}
	}

	/**
	 * Called from the receipt number dialog; shows the number and loads it without the checks made
	 * by checkReceipt.
	 */
	public void setReceiptNo(String code) {
		((PosQuery) q.id(R.id.receiptNoTextView)).text(code);
		loadReceipt(code);
	}

	public boolean checkReceipt(final String code) {
		// Returns whether the receipt may be cancelled, showing a dialog or toast for each
		// refusal: receipt not found; the receipt is itself a cancellation; another bill already
		// names it as its related receipt; with STORES_USE_FLG, a receipt dated after
		// START_SERVICE_DATE; without it, a receipt not issued on START_SERVICE_DATE or whose
		// payment row has adjustment 1. Any other bill type passes.
		Boolean canCancel = true;
		try {
			// DBオブジェクト生成
			// TBillのDAO
			Dao<TBill, Integer> billDao = DaoManager.createDao(connectionSource, TBill.class);
			QueryBuilder<TBill, Integer> billQB = billDao.queryBuilder();

			Where<TBill, Integer> billWhere = billQB.where();
			billWhere.eq("receiptNo", code);
			TBill receiptBill = (TBill) billDao.queryForFirst(billWhere.prepare());

			// TPaymentのDAO
			Dao<TPayment, Integer> tPaymentDao = DaoManager.createDao(connectionSource, TPayment.class);
			QueryBuilder<TPayment, Integer> paymentQB = tPaymentDao.queryBuilder();

			Where<TPayment, Integer> paymentWhere = paymentQB.where();
			paymentWhere.eq("receiptNo", code);
			TPayment receiptPayment = tPaymentDao.queryForFirst(paymentWhere.prepare());

			if (receiptBill == null) {
				canCancel = false;
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("レシートエラー");
				alert.setMessage("対象のレシートが見つかりません\nレシート番号を確認してください");

				alert.setPositiveButton(R.string.button_ok, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog, int whichButton) {

					}
				});
				alert.setCancelable(false);
				alert.create().show();
			}
			// レシートがどのbillTypeに当てはまるか(売上 or 返品 or 取消)
			else if (receiptBill.getBillType() == PosBillType.SALE.getValue() || receiptBill.getBillType() == PosBillType.RETURNED.getValue()) { // 売上もしくは返品にする処理

				// Calling where() again on the same builder starts a new condition, so this query
				// looks for a bill that refers to the code rather than the code's own bill.
				Where<TBill, Integer> canceledBillWhere = billQB.where();
				canceledBillWhere.eq("relatedReceiptNo", code);
				TBill canceledReceipt = (TBill) billDao.queryForFirst(canceledBillWhere.prepare());

				// 既に取り消されていないか判定
				if (canceledReceipt != null) { // 既に取り消されている
					canCancel = false;

					toastCancel();
					limetedToast = DsToast.makeText(ProductActivity.this, R.string.toast_canceledReceipt_error,
							Toast.LENGTH_LONG, 20.0F);
					limetedToast.setGravity(Gravity.CENTER, 0, 0);
					limetedToast.show();
				}
				// STORES利用時はレシートの日付が開局日より未来かどうか判定
				else if (PrefKey.STORES_USE_FLG.getBoolean(this)) {
					Date nowDate = DateUtil.toDate(PrefKey.START_SERVICE_DATE.getString(this),
							DateUtil.Format.FORMAT_YYYYMMDD); // 開局日を取得
					Date receiptDate = receiptBill.getReceiptDate(); // レシートの発行日(取引日)を取得

					// 未来の日付の場合
					if (nowDate.getTime() < receiptDate.getTime()) {
						canCancel = false;

						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setTitle("取消エラー");
						alert.setMessage("未来の会計は取消できません\n開局日を見直してください");

						alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						});
						alert.setCancelable(false);
						alert.create().show();
					}
				}
				// レシートが開局日の発行で未精算かどうか判定
				else {
					Date nowDate = DateUtil.toDate(PrefKey.START_SERVICE_DATE.getString(this),
							DateUtil.Format.FORMAT_YYYYMMDD); // 開局日を取得
					Date receiptDate = receiptBill.getReceiptDate(); // レシートの発行日(取引日)を取得

					// 開局日と発行日が異なる場合、または精算済みの場合は取消不可
					if (receiptPayment != null) { // 精算情報あり
						// With a payment row, a receipt from another day or with adjustment 1 is
						// refused; DateUtils.isSameDay compares calendar days only, ignoring the
						// time.
						if (!DateUtils.isSameDay(nowDate,
								receiptDate) || receiptPayment.getAdjustment() == 1) {
							canCancel = false;

							AlertDialog.Builder alert = new AlertDialog.Builder(this);
							alert.setTitle("取消期限エラー");
							alert.setMessage("精算済の会計は取消できません\n商品の返品で行ってください");

							alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							});
							alert.setCancelable(false);
							alert.create().show();
						}
					} else {
						// Without a payment row only the day is checked.
						if (!DateUtils.isSameDay(nowDate, receiptDate)) {
							canCancel = false;

							AlertDialog.Builder alert = new AlertDialog.Builder(this);
							alert.setTitle("取消期限エラー");
							alert.setMessage("精算済の会計は取消できません\n商品の返品で行ってください");

							alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							});
							alert.setCancelable(false);
							alert.create().show();
						}
					}
				}
			} else if (receiptBill.getBillType() == PosBillType.CANCEL.getValue()) { // 取消
																						// アラートを表示して処理を終了
				canCancel = false;

				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("レシートエラー");
				alert.setMessage("取消会計を取り消すことはできません\n新たに商品を購入してください");

				alert.setPositiveButton(R.string.button_ok, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog, int whichButton) {

					}
				});
				alert.setCancelable(false);
				alert.create().show();
			}

			DaoManager.clearDaoCache();
			DaoManager.clearCache();
			DaoManager.unregisterDao(connectionSource, billDao);
			DaoManager.unregisterDao(connectionSource, tPaymentDao);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return canCancel;
	}

	/**
	 * Asks for confirmation when rows exist and the mode really changes, or when a customer is set
	 * with STORES_USE_FLG on. Without confirmation the mode is simply switched, leaving rows and
	 * customer as they are.
	 */
	public void changeMode(final PosBillType mode) {
		if ((this.purchaseListModel.purchaseList.size() != 0 && this.mode != mode)
				|| (customerModel != null && PrefKey.STORES_USE_FLG.getBoolean(this))) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			String message = "モードを切り替えますか？";
			String before = modeToString(this.mode);
			String after = modeToString(mode);
			message += "\n\t" + before + "→" + after;
			alert.setTitle("モード切替");
			alert.setMessage(message);

			alert.setPositiveButton(R.string.button_ok, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(android.content.DialogInterface dialog, int whichButton) {
					// Leaving SALE holds any current rows and restarts the screen in the new mode;
					// from other modes the rows and cancel data are cleared in place and the
					// screen is redrawn.
					if (ProductActivity.this.mode == PosBillType.SALE) {
						if (ProductActivity.this.purchaseListModel.purchaseList.size() != 0) {
							ProductActivity.this.purchaseListModel.setRegistTime(ProductActivity.this.getCurrentTime());
							ProductActivity.this.purchaseListModel.setPicListModel(ProductActivity.this.picListModel);
							getAppData().addPurchaseList(purchaseListModel);
						}
						ProductDto productDto = new ProductDto();
						productDto.setMode(mode);
						ProductActivity.this.next(ProductActivity.class, productDto);
					} else {
						ProductActivity.this.mode = mode;
						ProductActivity.this.purchaseListModel.clear();
						ProductActivity.this.purchaseCancelModel.clear();
						ProductActivity.this.purchaseAdapter.notifyDataSetChanged();
						ProductActivity.this.calc();
						((PosQuery) q.id(R.id.modeButton)).text(getModeName(ProductActivity.this.mode));
						ProductActivity.this.refreshBackGroundColor();
						ProductActivity.this.dispReceiptNo();
						// Returned mode shows the rate area; leaving it restores the regular rate
						// and enables the rate button again.
						if (ProductActivity.this.mode == PosBillType.RETURNED) {
							dispReturn(true);
						} else {
							dispReturn(false);
							// 一時保存していた税率データを本来のデータに戻す
							PosActivity ac = ProductActivity.this;
							if (!StringUtils.equals(PrefKey.TAX_RATE_TMP.getString(ac), "null")) {
								PrefKey.TAX_RATE.setInt(ac, PrefKey.TAX_RATE_TMP.getInt(ac));
								PrefKey.ROUND_OPT.setInt(ac, PrefKey.ROUND_OPT_TMP.getInt(ac));
								PrefKey.TAX_RATE_TMP.setString(ac, null);
								PrefKey.ROUND_OPT_TMP.setString(ac, null);
							}
							((PosQuery) q.id(R.id.taxRateChangeTxt)).text(PrefKey.TAX_RATE.getString(ac));
							((PosQuery) q.id(R.id.taxRateChangeBtn)).enabled(true);
						}

						// Reduced tax is reloaded because its date filter depends on the mode.
						setReducedTax();
					}
					// The customer display is cleared whichever branch ran.
					outputClear();
				}
			});

			alert.setNegativeButton(R.string.button_cancel, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(android.content.DialogInterface dialog, int whichButton) {

				}
			});
			alert.setCancelable(false);
			alert.create().show();
		} else {
			// No confirmation needed: the mode changes in place with the same display and rate
			// handling as the confirmed path.
			this.mode = mode;

			((PosQuery) q.id(R.id.modeButton)).text(getModeName(this.mode));
			refreshBackGroundColor();
			if (this.mode == PosBillType.RETURNED) {
				dispReturn(true);
			} else {
				dispReturn(false);
				// 一時保存していた税率データを本来のデータに戻す
				if (!StringUtils.equals(PrefKey.TAX_RATE_TMP.getString(this),
						"null")) {
					PrefKey.TAX_RATE.setInt(this, PrefKey.TAX_RATE_TMP.getInt(this));
					PrefKey.ROUND_OPT.setInt(this, PrefKey.ROUND_OPT_TMP.getInt(this));
					PrefKey.TAX_RATE_TMP.setString(this, null);
					PrefKey.ROUND_OPT_TMP.setString(this, null);
				}
				((PosQuery) q.id(R.id.taxRateChangeTxt)).text(PrefKey.TAX_RATE.getString(this));
			}

			setReducedTax();
			purchaseAdapter.notifyDataSetChanged();
		}

		// The receipt number area follows the new mode.
		dispReceiptNo();
	}

	private void dispReceiptNo() {
		// The receipt number area is visible only in cancel mode; a related receipt number of "-1"
		// leaves the number text as it was.
		if (this.mode == PosBillType.CANCEL) {
			((PosQuery) q.id(R.id.receiptNoRelativeLayout)).visibility(View.VISIBLE);
			String receiptNo = this.purchaseCancelModel.getRelatedReceiptNo();
			if (!receiptNo.equals("-1")) {
				((PosQuery) q.id(R.id.receiptNoTextView)).text(receiptNo);
			}
		} else {
			((PosQuery) q.id(R.id.receiptNoRelativeLayout)).visibility(View.GONE);
			((PosQuery) q.id(R.id.receiptNoRelativeLayout)).text("");
		}
	}

	public String modeToString(PosBillType mode) {
		// Labels for the mode switch confirmation; an unlisted mode gives null.
		String result = null;
		switch (mode) {
		case SALE:
			result = "売上モード";
			break;
		case RETURNED:
			result = "返品モード";
			break;
		case CANCEL:
			result = "取消モード";
			break;
		default:
			break;
		}
		return result;
	}

	public String getCurrentTime() {
		// Hold time as 12-hour text with padded minutes, e.g. 14:05 gives "PM 2:05". Calendar.HOUR
		// is 0 at noon and midnight, so 12:30 gives "PM 0:30".
		Calendar now = Calendar.getInstance();
		String registerTime;
		if (now.get(Calendar.AM_PM) == 0) {
			registerTime = "AM ";
		} else {
			registerTime = "PM ";
		}
		registerTime += now.get(Calendar.HOUR) + ":"
				+ StringUtils.leftPad(String.valueOf(now.get(Calendar.MINUTE)), 2, '0');
		return registerTime;
	}

    /**
     * Loads a stored receipt into the purchase list; in cancel mode the bill data
     * needed for the cancellation is also collected into purchaseCancelModel.
     */
    public void loadReceipt(String receiptNo) {
        // RECEIPT NO = receiptNo
        q.id(R.id.receiptNoTextView).text(receiptNo);
        // Cancel data and any current rows are cleared first, so the receipt replaces what was on
        // screen.
        purchaseCancelModel.clear();
        if (purchaseListModel.purchaseList.size() != 0) {
            purchaseListModel.purchaseList.clear();
            purchaseListModel.purchaseLog.clear();
            purchaseAdapter.notifyDataSetChanged();
            calc();
        }

        try {
            final Dao<TBill, Integer> daoTBill = DaoManager.createDao(
                    connectionSource, TBill.class);
            Dao<MEmployee, Integer> daomEmployee = DaoManager.createDao(
                    connectionSource, MEmployee.class);

            final Dao<TBillDetail, Integer> daoTBillDetail = DaoManager
                    .createDao(connectionSource, TBillDetail.class);
            Dao<TPayment, Integer> daoTPayment = DaoManager.createDao(
                    connectionSource, TPayment.class);
            Dao<TDiscount, Integer> daoTDiscount = DaoManager.createDao(connectionSource, TDiscount.class);
            Dao<TDetailDiscount, Integer> daoTDetailDiscount = DaoManager.createDao(connectionSource, TDetailDiscount.class);
            Dao<TPointHistory, Integer> daoTPointHistory = DaoManager.createDao(connectionSource, TPointHistory.class);
            Dao<TCoupon, Integer> tCouponDao = DaoManager.createDao(connectionSource,
                    TCoupon.class);
            Dao<TDetailTax, Integer> daoTDetailTax = (Dao<TDetailTax, Integer>) DaoManager
                    .createDao(connectionSource, TDetailTax.class);
            Dao<TBillOmInfo, Integer> daoTBillOmInfo = DaoManager.createDao(connectionSource, TBillOmInfo.class);
            Dao<TBillOmCampaign, Integer> daoTBillOmCampaign = DaoManager.createDao(connectionSource, TBillOmCampaign.class);
            Dao<TBillCalculate, Integer> daoTBillCalculate = DaoManager.createDao(connectionSource, TBillCalculate.class);
            // Every query prepared below is filtered on the same receipt number.
            QueryBuilder<TBill, Integer> qbb = daoTBill.queryBuilder();
            Where<TBill, Integer> whh = qbb.where();
            whh.eq("receiptNo", receiptNo);

            QueryBuilder<TBillDetail, Integer> qbb2 = daoTBillDetail
                    .queryBuilder();
            Where<TBillDetail, Integer> whh2 = qbb2.where();
            whh2.eq("receiptNo", receiptNo);

            QueryBuilder<TPayment, Integer> qbb3 = daoTPayment.queryBuilder();
            Where<TPayment, Integer> whh3 = qbb3.where();
            whh3.eq("receiptNo", receiptNo);

            QueryBuilder<TDiscount, Integer> qbb4 = daoTDiscount.queryBuilder();
            Where<TDiscount, Integer> whh4 = qbb4.where();
            whh4.eq("receiptNo", receiptNo);

            QueryBuilder<TDetailDiscount, Integer> qbb6 = daoTDetailDiscount.queryBuilder();
            Where<TDetailDiscount, Integer> whh6 = qbb6.where();
            whh6.eq("receiptNo", receiptNo);

            QueryBuilder<TCoupon, Integer> qbb7 = tCouponDao.queryBuilder();
            Where<TCoupon, Integer> whh7 = qbb7.where();
            whh7.eq("receiptNo", receiptNo);

            QueryBuilder<TDetailTax, Integer> qbb8 = daoTDetailTax.queryBuilder();
            Where<TDetailTax, Integer> whh8 = qbb8.where();
            whh8.eq("receiptNo", receiptNo);

            QueryBuilder<TBillCalculate, Integer> qbb9 = daoTBillCalculate.queryBuilder();
            Where<TBillCalculate, Integer> wh9 = qbb9.where();
            wh9.eq("receiptNo", receiptNo);

            QueryBuilder<TBillOmInfo, Integer> qbb10 = daoTBillOmInfo.queryBuilder();
            Where<TBillOmInfo, Integer> wh10 = qbb10.where();
            wh10.eq("receiptNo", receiptNo);

            TBill tBill = daoTBill.queryForFirst(qbb.prepare());
            // An unknown receipt number loads nothing further.
            if (tBill != null) {
                // Cancel mode copies the bill header into a BillModel for the cancellation.
                if (mode == PosBillType.CANCEL) {
                    BillModel billModel = new BillModel();
                    // If no regular rate is parked yet and the receipt used another rate, the
                    // current rate and rounding are saved to the temporary settings and TAX_RATE
                    // takes the receipt's rate; reduced tax is then reloaded.
                    if (StringUtils.equals(PrefKey.TAX_RATE_TMP.getString(this), "null") &&
                            PrefKey.TAX_RATE.getInt(this) != tBill.getTaxRate()) {
                        PrefKey.TAX_RATE_TMP.setString(this, PrefKey.TAX_RATE.getString(this));
                        PrefKey.ROUND_OPT_TMP.setString(this, PrefKey.ROUND_OPT.getString(this));
                        PrefKey.TAX_RATE.setInt(this, tBill.getTaxRate());
                    }
                    setReducedTax();

                    billModel.setReceiptNo(tBill.getReceiptNo());
                    billModel.setTotalItemCount(tBill.getTotalItemCount()
                            .toString());
					billModel.setTotalSaleAmount(tBill.getTotalSaleAmount()
							.toString());
					billModel.setTaxRate(tBill.getTaxRate());
					billModel.setTaxAmount(tBill.getTaxAmount()
							.toString());
					billModel.setTaxInAmount(tBill.getTaxInAmount());
					billModel.setTaxOutAmount(tBill.getTaxOutAmount());
					billModel.setTaxOutAmountBfr(tBill.getTaxOutAmountBfr());
					billModel.setTaxExemption(tBill.getTaxExemption()
							.toString());
					billModel.setTheChange(tBill.getTheChange());
					billModel.setBillDatetimeDate(tBill.getBillDatetime());
					billModel.setReceiptDateDate(tBill.getReceiptDate());
					billModel.setRegisterEmployeeId(tBill
							.getRegisterEmployeeId().toString());
					billModel.setRegisterEmployeeCode(tBill
							.getRegisterEmployeeCode());
					billModel.setRegisterEmployeeName(tBill
							.getRegisterEmployeeName());
                    billModel.setReceiptDispName(tBill.getReceiptDispName());
                    billModel.setBillType(tBill.getBillType());
                    billModel.setRelatedReceiptNo(tBill.getRelatedReceiptNo());
                    billModel.setReceiptCount(tBill.getReceiptCount());
                    billModel.setShopId(tBill.getShopId());
                    billModel.setShopCode(tBill.getShopCode());
                    billModel.setShopName(tBill.getShopName());
                    billModel.setRegisterNo(tBill.getRegisterNo());
                    billModel.setSellerId(tBill.getSellerId().toString());
                    billModel.setSellerCode(tBill.getSellerCode());
                    billModel.setSeller(tBill.getSeller());
					billModel.setPointRate(tBill.getPointRate());
					billModel.setVersionNo(tBill.getVersionNo());
					billModel.setPointUseFlg(tBill.getPointUseFlg());
					// stores table information
					billModel.setStoresId(tBill.getStoresId());
					billModel.setStoresFlg(tBill.getStoresFlg());
					billModel.setStoresTotalPrice(tBill.getStoresTotalPrice());
					// Card number, added and total points are only copied when the bill had a
					// card; a missing added point value becomes "0".
					if(tBill.getCustCardNo() != null){
						billModel.setCustCardNo(tBill.getCustCardNo());
						if(tBill.getAddPoint() != null){
							billModel.setAddPoint(tBill.getAddPoint().toString());
						}else{
							billModel.setAddPoint("0");
						}
						billModel.setTotalPoint(tBill.getTotalPoint().toString());
					}
					if(tBill.getUsePoint() != null){
						billModel.setUsePoint(tBill.getUsePoint().toString());
						billModel.setPointUseAmount(tBill.getPointUseAmount().toString());
					}
					if(tBill.getDepositPoint() != null){
						billModel.setDepositPoint(tBill.getDepositPoint());
					}
					if(tBill.getLossPoint() != null){
						billModel.setLossPoint(tBill.getLossPoint());
					}

                    purchaseCancelModel.setBillModel(billModel);
                }

				// Added points are kept negated for the reversal, e.g. 30 becomes -30; a bill
				// without added points gives 0.
				purchaseListModel.setPointRate(tBill.getPointRate());
				purchaseListModel.setAddedPoint(tBill.getAddPoint() != null ? -1 * tBill.getAddPoint() : 0);
                // Customer lookup follows the first set flag: STORES, AMC, BCP, OM, else the
                // server lookup seeded with the card and points from the bill. These requests
                // answer asynchronously. Point history is only copied in the branch after AMC.
                if (mode == PosBillType.CANCEL && tBill.getCustCardNo() != null) {
                    if (PrefKey.STORES_USE_FLG.getBoolean(this)) {
                        findCustomerInfoStores(tBill.getCustCardNo());
                    } else if (PrefKey.AMC_FLG.getBoolean(this)) {
                        findCustomerInfoAMC(tBill.getCustCardNo());
                    } else {
                        if (PrefKey.BCP_FLG.getBoolean(this)) {
                            findCustomerInfoBCP(tBill.getCustCardNo());
                        } else if (PrefKey.OM_FLG.getBoolean(this)) {
                            findCustomerInfoOm(tBill.getCustCardNo());
                        } else {
                            customerModel = new CustomerModel();
                            customerModel.setCardNo(tBill.getCustCardNo());
                            customerModel.setPoint(tBill.getTotalPoint());
                            findCustomerInfo(customerModel);
                        }

                        QueryBuilder<TPointHistory, Integer> qb = daoTPointHistory.queryBuilder();
                        Where<TPointHistory, Integer> wh = qb.where();
                        wh.eq("receiptNo", receiptNo);

                        TPointHistory tPointHistory = daoTPointHistory.queryForFirst(wh.prepare());

                        // When at least one point history row exists, each row for the receipt is
                        // copied.
                        List<TPointHistory> tPointHistoryList = daoTPointHistory.query(wh.prepare());
                        if (mode == PosBillType.CANCEL && tPointHistory != null) {
                            List<PointHistoryModel> lstPointHistory = new ArrayList<>();
                            for (TPointHistory tPoint: tPointHistoryList) {
                                PointHistoryModel mPointHistory = new PointHistoryModel();
                                mPointHistory.setCustId(tPoint.getCustId());
                                mPointHistory.setReceiptNo(tPoint.getReceiptNo());
                                mPointHistory.setCustCardNo(tPoint.getCustCardNo());
                                mPointHistory.setPoint(tPoint.getPoint());
                                mPointHistory.setUpdateType(tPoint.getUpdateType());
                                mPointHistory.setSeqNo(tPoint.getSeqNo());

                                lstPointHistory.add(mPointHistory);
                            }
                            purchaseCancelModel.setPointHistoryList(lstPointHistory);
                        }
                    }
                }

                // One builder is reused for every detail row; each where() call replaces the
                // previous employee condition.
                QueryBuilder<MEmployee, Integer> qbeID = daomEmployee
                        .queryBuilder();

                List<TBillDetail> tBillDetail = daoTBillDetail.query(whh2
                        .prepare());

                // Rows and the remaining cancel data are only built when the receipt has detail
                // rows.
                if (tBillDetail.size() != 0) {
                    List<BillDetailDataModel> lstBillDetail = new ArrayList<>();
                    for (TBillDetail billDetail: tBillDetail) {
                        BillDetailDataModel detailDataModel = new BillDetailDataModel();
                        detailDataModel.setReceiptNo(billDetail.getReceiptNo());
                        detailDataModel.setSeqNo(billDetail.getSeqNo());
                        detailDataModel.setJanCode(billDetail.getJanCode());
                        detailDataModel.setProductName(billDetail.getProductName());
                        detailDataModel.setPrice(billDetail.getPrice());
                        detailDataModel.setUnitPrice(billDetail.getUnitPrice());
                        detailDataModel.setSellAmount(billDetail.getSellAmount());
                        detailDataModel.setItemCount(billDetail.getItemCount());
                        detailDataModel.setPs(billDetail.getPs());
                        detailDataModel.setDiscountAmount(billDetail.getDiscountAmount());
                        detailDataModel.setSubtotalDiscountedAmount(billDetail.getSubtotalDiscountedAmount());
                        detailDataModel.setSubtotalDiscountedAmountTaxout(billDetail.getSubtotalDiscountedAmountTaxout());
                        detailDataModel.setTaxType(billDetail.getTaxType());
                        detailDataModel.setReducedTaxId(billDetail.getReducedTaxId());
                        detailDataModel.setSalesEmployeeId(billDetail.getSalesEmployeeId());
                        detailDataModel.setReceiptDispName(billDetail.getReceiptDispName());
                        detailDataModel.setDivisionId(billDetail.getDivisionId());
                        detailDataModel.setDivisionName(billDetail.getDivisionName());
                        detailDataModel.setSalesFlg(billDetail.getSalesFlg());
                        detailDataModel.setEmployeeCode(billDetail.getEmployeeCode());
                        detailDataModel.setEmployeeName(billDetail.getEmployeeName());
                        detailDataModel.setPriceSegment(billDetail.getPriceSegment());
                        detailDataModel.setPointTargetFlg(billDetail.getPointTargetFlg());
                        lstBillDetail.add(detailDataModel);

                        PurchaseModel purchase = new PurchaseModel();
                        // Colour, name and rate come from the matching reduced tax record; with no
                        // match the row keeps the default colour and the standard caption with a
                        // null rate.
                        if( mReducedTaxList != null ) {
                            String strHexColor= defaultHexColor;
                            String taxName = "標準";
                            Integer taxRate=null;
                            for( MReducedTax mReducedTax: mReducedTaxList ){
                                if(mReducedTax.getReducedTaxId().equals(billDetail.getReducedTaxId())){
                                    strHexColor= mReducedTax.getHexColor();
                                    taxName = mReducedTax.getTaxName();
                                    taxRate=mReducedTax.getTaxRate();
                                    break;
                                }
                            }

                            purchase.setReducedTaxId(billDetail.getReducedTaxId());
                            purchase.setHexColor(strHexColor);
                            purchase.setReducedTaxRate(taxRate);
                            purchase.setTaxName(taxName);
                        }

                        // Without a linked product the stored name is used and discounting is
                        // allowed (discount type 1).
                        MProduct product = billDetail.getMProduct();
                        if (product != null) {
                            purchase.setProductName(product.getProductName());
                            purchase.setProductId(product.getProductId());
                            purchase.setJanCode(product.getJanCode());
                            purchase.setInstoreCode(product.getInstoreCode());
                            purchase.setDiscountType(product.getDiscountType());
                        } else {
                            purchase.setProductName(billDetail.getProductName());
                            purchase.setDiscountType(1);
                        }

                        Where<MEmployee, Integer> wheMEmployee = qbeID.where();
                        wheMEmployee.eq("employeeId",
                                billDetail.getSalesEmployeeId());
                        MEmployee mEmployee = daomEmployee
                                .queryForFirst(qbeID.prepare());
                        // When the stored sales employee exists, the row is attributed to the
                        // employee registering now.
                        if (mEmployee != null) {
                            purchase.setPic(getAppData().getRegisterEmployee().getEmployeeName());
                            purchase.setSalesEmployeeId(getAppData().getRegisterEmployee().getEmployeeId());
                        }
                        // Per-unit discount uses integer division, e.g. 100 off 3 items gives 33,
                        // and for a price of 500 the discount price is then 500 − 33 = 467.
                        purchase.setDiscount(billDetail.getDiscountAmount()
                                .intValue() / billDetail.getItemCount());
                        purchase.setUnitPrice(billDetail.getPrice());
                        // 割引が発生のときだけ値入する。
                        if (purchase.getDiscount() != 0) {
                            purchase.setDiscountPrice(billDetail.getPrice() - purchase.getDiscount());
                        }
                        purchase.setProductNum(billDetail.getItemCount());
                        purchase.setPs(billDetail.getPs());
                        purchase.setTaxType(billDetail.getTaxType());
                        purchase.setPrice(billDetail.getPrice());
                        purchase.setDivisionId(billDetail.getDivisionId());
                        purchase.setSalesFlg(billDetail.getSalesFlg());
                        purchase.setPointTargetFlg(billDetail.getPointTargetFlg());
                        if (PrefKey.PRICE_SETTING_OPTION.getBoolean(this)) {
                            purchase.setPriceSegment(billDetail.getPriceSegment());
                        }
                        // Taxed rows take tax values from the TDetailTax row with the same
                        // sequence number; a tax-exempt bill uses the before-tax values.
                        if (purchase.getTaxType() != TaxType.TAX_FREE.getValue()) {
                            QueryBuilder<TDetailTax, Integer> qbTax = daoTDetailTax.queryBuilder();
                            Where<TDetailTax, Integer> wheTDetailTax = qbTax
                                    .where();
                            wheTDetailTax.eq("receiptNo", receiptNo).and().eq("seq_no", billDetail.getSeqNo());
                            TDetailTax tdetailTax = daoTDetailTax.queryForFirst(wheTDetailTax.prepare());
                            if (tdetailTax != null) {
                                purchase.setDiscountType(tdetailTax.getDiscountType());
                                purchase.setTaxMasterPrice(tdetailTax.getTaxUnitPrice());
                                if (tBill.getTaxExemption() != 0) {
                                    purchase.setTaxPrice(tdetailTax.getBeforeTaxSellPrice());
                                    purchase.setTaxUnitPrice(tdetailTax.getBeforeTaxPrice());
                                } else {
                                    purchase.setTaxPrice(tdetailTax.getTaxSellPrice());
                                    purchase.setTaxUnitPrice(tdetailTax.getTaxPrice());
                                }
                                // With prorated subtotal discounts on a discounted inclusive row,
                                // the discount price becomes price + tax − tax on the sold price −
                                // discount, e.g. 1000 + 100 − 90 − 50 = 960.
                                if (PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this) == SubtotalDiscountType.PRORATED.getType() &&
                                    purchase.getTaxType() == TaxType.IN_TAX.getValue() && purchase.getDiscount() != 0) {
                                    purchase.setDiscountPrice(billDetail.getPrice()+ tdetailTax.getTaxPrice()
                                        - tdetailTax.getTaxSellPrice()- purchase.getDiscount());
                                }
                            } else {
                                // Without a tax row the tax values are zero.
                                purchase.setDiscountType(1);
                                purchase.setTaxPrice(0);
                                purchase.setTaxUnitPrice(0);
                                purchase.setTaxMasterPrice(0);
                            }
                        }
                        // All detail discounts of the receipt are read and only those with this
                        // row's sequence number are kept.
                        if (billDetail.getDiscountAmount() != null && !billDetail.getDiscountAmount().toString().equals("0")) {
                        	Where<TDetailDiscount, Integer> whh6a = qbb6.where();
                            whh6a.eq("receiptNo", receiptNo);
                            List<TDetailDiscount> detailDiscounts = daoTDetailDiscount.query(qbb6.prepare());
                            List<DiscountModel> discountList = new ArrayList<>();
                            for (TDetailDiscount detailDiscount: detailDiscounts) {
                                if (billDetail.getSeqNo().equals(detailDiscount.getSeqNo())) {
                                    DiscountModel discountModel = new DiscountModel();
                                    discountModel.setDiscountId(String.valueOf(detailDiscount.getDiscountId()));
                                    discountModel.setDiscountName(detailDiscount.getDiscountName());
                                    discountModel.setDiscountPrice(String.valueOf(detailDiscount.getCalcResultAmount()));
                                    discountModel.setDiscountPercent(String.valueOf(detailDiscount.getAmount()));
                                    discountModel.setSeqNo(detailDiscount.getSeqNo());
                                    discountList.add(discountModel);
                                }
                            }
                            purchase.setDiscountList(discountList);
                        }

                        purchaseListModel.purchaseList.add(purchase);
                    }
                    purchaseCancelModel.setBillDetailDataList(lstBillDetail);
                    List<DiscountModel> discounts = new ArrayList<>();
                    // Bill-level discounts are only needed for a cancellation; detail discounts
                    // are collected in every mode.
                    if (mode == PosBillType.CANCEL) {
                        List<TDiscount> tDiscount = daoTDiscount.query(whh4.prepare());
                        for (TDiscount tDiscount2 : tDiscount) {
                            DiscountModel discountModel = new DiscountModel();
                            discountModel.setDiscountId(String.valueOf(tDiscount2.getDiscountId()));
                            discountModel.setDiscountName(tDiscount2.getDiscountName());
                            discountModel.setDiscountPrice(String.valueOf(tDiscount2.getCalcResultAmount()));
                            discountModel.setDiscountPercent(String.valueOf(tDiscount2.getAmount()));
                            discounts.add(discountModel);
                        }
                        purchaseCancelModel.setDiscountList(discounts);
                    }
                    List<TDetailDiscount> detailDiscount = daoTDetailDiscount.query(whh6.prepare());
                    List<DiscountModel> discounts2 = new ArrayList<>();
                    for (TDetailDiscount tDetailDiscount : detailDiscount) {
                        DiscountModel discountModel = new DiscountModel();
                        discountModel.setDiscountId(String.valueOf(tDetailDiscount.getDiscountId()));
                        discountModel.setDiscountName(tDetailDiscount.getDiscountName());
                        discountModel.setDiscountPrice(String.valueOf(tDetailDiscount.getCalcResultAmount()));
                        discountModel.setDiscountPercent(String.valueOf(tDetailDiscount.getAmount()));
                        discountModel.setSeqNo(tDetailDiscount.getSeqNo());
                        discounts2.add(discountModel);
                    }
                    purchaseCancelModel.setDiscountDetailList(discounts2);
                    if (mode == PosBillType.CANCEL) {
                        List<TPayment> tPayment = daoTPayment.query(whh3.prepare());
                        List<PaymentDataModel> paymentDataModelList = new ArrayList<>();
                        for (TPayment payment: tPayment) {
                            PaymentDataModel paymentDataModel = new PaymentDataModel();
                            paymentDataModel.setSeqNo(payment.getSeqNo());
                            paymentDataModel.setPaymentTypeId(payment.getPaymentTypeId());
                            paymentDataModel.setPaymentId(payment.getPaymentId());
                            paymentDataModel.setAmount(payment.getAmount());
                            paymentDataModel.setKeep(payment.getKeep());
                            paymentDataModel.setChangeType(payment.getPaymentChangeType());
                            paymentDataModel.setPaymentName(payment.getPaymentName());
                            paymentDataModelList.add(paymentDataModel);
                        }
                        purchaseCancelModel.setPaymentDataList(paymentDataModelList);

                        // Subtotal is the sum of effective unit price × quantity, taking the
                        // discount price first, then the modification price, then the unit price.
                        int subTotal = 0;
                        for (PurchaseModel purchaseModel: purchaseListModel.getPurchaseList()) {
                            subTotal += getUnitPrice(purchaseModel) * purchaseModel.getProductNum();
                        }
                        purchaseCancelModel.setSubTotal(subTotal);
                    }

                    if (mode == PosBillType.CANCEL) {
                        List<TDetailTax> tDetailTax = daoTDetailTax.query(whh8.prepare());
                        List<DetailTaxModel> purchaseCancelModelList = new ArrayList<>();
                        for (TDetailTax dataTax: tDetailTax) {
                            DetailTaxModel mDetailTax = new DetailTaxModel();
                            mDetailTax.setSeqNo(dataTax.getSeqNo());
                            mDetailTax.setDiscountType(dataTax.getDiscountType());
                            mDetailTax.setTaxSellPrice(dataTax.getTaxSellPrice());
                            mDetailTax.setBeforeTaxSellPrice(dataTax.getBeforeTaxSellPrice());
                            mDetailTax.setTaxPrice(dataTax.getTaxPrice());
                            mDetailTax.setBeforeTaxPrice(dataTax.getBeforeTaxPrice());
                            mDetailTax.setTaxUnitPrice(dataTax.getTaxUnitPrice());
                            purchaseCancelModelList.add(mDetailTax);
                        }
                        purchaseCancelModel.setDetailTaxList(purchaseCancelModelList);
                    }
                    // OM transaction data and the campaign named by its planning number are copied
                    // when OM_FLG is on.
                    if (mode == PosBillType.CANCEL && PrefKey.OM_FLG.getBoolean(this)) {
                        TBillOmInfo tBillOmInfo = daoTBillOmInfo.queryForFirst(wh10.prepare());
                        if (tBillOmInfo != null) {
                            OmInfoModel omInfoModel = new OmInfoModel();
                            omInfoModel.setTransactionKey(tBillOmInfo.getTransactionKey());
                            omInfoModel.setOmShopCode(tBillOmInfo.getOmShopCode());
                            omInfoModel.setBillType(tBillOmInfo.getBillType());
                            omInfoModel.setRankId(tBillOmInfo.getRankId());
                            omInfoModel.setTransactionNo(tBillOmInfo.getTransactionNo());
                            omInfoModel.setOmCustomerType(tBillOmInfo.getOmCustomerType());
                            omInfoModel.setLastTotalPoint(tBillOmInfo.getLastTotalPoint());
                            omInfoModel.setAddPointBase(tBillOmInfo.getAddPointBase());
                            omInfoModel.setAddPointBonus(tBillOmInfo.getAddPointBonus());
                            omInfoModel.setPointTargetAmount(tBillOmInfo.getPointTargetAmount());
                            omInfoModel.setPointTargetAmountWithTax(tBillOmInfo.getPointTargetAmountWithTax());
                            omInfoModel.setCampaignNo(tBillOmInfo.getCampaignNo());
                            omInfoModel.setPointLimitDate(tBillOmInfo.getPointLimitDate());
                            omInfoModel.setPointCalcDate(tBillOmInfo.getPointCalcDate());
                            omInfoModel.setPointUseFlg(tBillOmInfo.getPointUseFlg());
                            omInfoModel.setRegisterDatetime(tBillOmInfo.getRegisterDatetime());
                            omInfoModel.setRegisterUser(tBillOmInfo.getRegisterUser());

                            Dao<MCampaign, Integer> mCampaignDao = DaoManager.createDao(connectionSource, MCampaign.class);
                            MCampaign campaign = mCampaignDao.queryBuilder().where().eq("planningNo", tBillOmInfo.getCampaignNo()).queryForFirst();
                            if (campaign != null) {
                                campaignModel = new CampaignModel(campaign);
                            }
                            DaoManager.unregisterDao(connectionSource, mCampaignDao);
                            purchaseCancelModel.setOmInfoModel(omInfoModel);
                        }

                        List<TBillOmCampaign> lstBillOmCampaign = daoTBillOmCampaign.queryBuilder().where().eq("receiptNo", receiptNo).query();
                        if (lstBillOmCampaign != null && !lstBillOmCampaign.isEmpty()) {
                            List<BillOmCampaignModel> lstBillOmCampaignModel = new ArrayList<>();
                            for (TBillOmCampaign tCampaign: lstBillOmCampaign) {
                                lstBillOmCampaignModel.add(new BillOmCampaignModel(tCampaign));
                            }
                            purchaseCancelModel.setOmCampaignList(lstBillOmCampaignModel);

                        }
                    }

                    // Marks the receipt as loaded; dispReceiptNo and the cancellation read this
                    // number.
                    purchaseCancelModel.setRelatedReceiptNo(receiptNo);

                    calc();
                    purchaseAdapter.notifyDataSetChanged();
                }

                // A coupon used on the receipt is copied in any mode.
                TCoupon tCoupon = tCouponDao.queryForFirst(qbb7.prepare());
                if (tCoupon != null) {
                    couponModel = new CouponModel();
                    couponModel.setCoupon_id(tCoupon.getCouponId());
                    couponModel.setCoupon_no(tCoupon.getCouponNo());
                    couponModel.setCoupon_name(tCoupon.getCouponName());
                    couponModel.setCoupon_discount(tCoupon.getDiscountAmount());
                    couponModel.setCoupon_discount_rate(tCoupon
                            .getDiscountRate() != null ? tCoupon
                            .getDiscountRate().intValue() : 0);

                    CouponDataModel couponDataModel = new CouponDataModel();
                    couponDataModel.setReceiptNo(tCoupon.getReceiptNo());
                    couponDataModel.setDiscountAmount(tCoupon.getDiscountAmount());
                    couponDataModel.setDiscountRate(tCoupon.getDiscountRate());
                    couponDataModel.setCouponId(tCoupon.getCouponId());
                    couponDataModel.setCouponNo(tCoupon.getCouponNo());
                    couponDataModel.setCouponName(tCoupon.getCouponName());
                    couponDataModel.setCouponDiscount(tCoupon.getDiscountAmount());
                    purchaseCancelModel.setCouponDataModel(couponDataModel);
                }

                // Per-rate tax breakdown rows of the receipt.
                List<TBillCalculate> tBillCalculates = daoTBillCalculate.query(qbb9.prepare());
                if (tBillCalculates != null && tBillCalculates.size() > 0) {
                    List<BillCalculateModel> lstcalculate = new ArrayList<>();
                    for (TBillCalculate tbillCalculate: tBillCalculates) {
                        BillCalculateModel mBillCalculate = new BillCalculateModel();
                        mBillCalculate.setSeqNo(tbillCalculate.getSeqNo());
                        mBillCalculate.setTaxRate(tbillCalculate.getTaxRate());
                        mBillCalculate.setTaxOutSalesAmount(tbillCalculate.getTaxOutSalesAmount());
                        mBillCalculate.setTaxOutAmount(tbillCalculate.getTaxOutAmount());
                        mBillCalculate.setTaxInSalesAmount(tbillCalculate.getTaxInSalesAmount());
                        mBillCalculate.setTaxInAmount(tbillCalculate.getTaxInAmount());
                        mBillCalculate.setExcludeSalesAmount(tbillCalculate.getExcludeSalesAmount());
                        mBillCalculate.setExcludeTaxAmount(tbillCalculate.getExcludeTaxAmount());
                        lstcalculate.add(mBillCalculate);
                    }
                    purchaseCancelModel.setCalcList(lstcalculate);

                }

                DaoManager.clearDaoCache();
                DaoManager.clearCache();
                DaoManager.unregisterDao(connectionSource, daoTBill);
                DaoManager.unregisterDao(connectionSource, daoTBillDetail);
                DaoManager.unregisterDao(connectionSource, daoTPayment);
                DaoManager.unregisterDao(connectionSource, daoTDiscount);
                DaoManager.unregisterDao(connectionSource, daoTDetailDiscount);
                DaoManager.unregisterDao(connectionSource, daomEmployee);
                DaoManager.unregisterDao(connectionSource, daoTPointHistory);
                DaoManager.unregisterDao(connectionSource, tCouponDao);
                DaoManager.unregisterDao(connectionSource, daoTDetailTax);
                DaoManager.unregisterDao(connectionSource, daoTBillCalculate);
                DaoManager.unregisterDao(connectionSource, daoTBillOmInfo);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


  /**
   * @param mode 印刷モード
   * @return モード名
   */
  public String getModeName(PosBillType mode) {
    // Short mode label for the mode button; an unlisted mode gives null.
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
    }
    return modeName;
  }



  private MConfig getPriceSettingData(int value, boolean headerCheckFlg, boolean getNextFlg) {

    // Returns the segment choice whose numeric value equals value, or value + 1 when getNextFlg is
    // set. A target beyond the list size wraps to 1, so values are expected to run 1..n.
    // headerCheckFlg writes the target into priceSegment when advancing or wrapping. Example:
    // three choices, value 3 with getNextFlg gives 4, which wraps to 1. No matching row yields an
    // empty MConfig.
    int listSize = priceSegmentList.size();

    int getValue = value;
    if (getNextFlg) {
      getValue += 1;
    }

    MConfig mConfig = new MConfig();

    if (listSize < getValue) {

      if (headerCheckFlg) {
        priceSegment = 1;
      }
      getValue = 1;

    } else if (headerCheckFlg && getNextFlg) {
      priceSegment = getValue;
    }


    for (MConfig mc : priceSegmentList) {
      if (Integer.parseInt(mc.getValue()) == getValue) {

        mConfig = mc;

        break;

      }
    }


    Log.d("tag_name", String.valueOf(value));
    return mConfig;
  }

  private MConfig getPriceSettingData(int value, boolean headerCheckFlg, boolean getNextFlg, Long divisionID) {

    // Same as the overload above, but when advancing it skips choices whose shop price setting for
    // the division is negative. Example: value 1 advances to 2; if that division's sale unit price
    // number is -1, skipValue moves it to 3.
    MShopPrice shopPriceData = getShopPriceData(divisionID);

    int listSize = priceSegmentList.size();

    if (getNextFlg) {
      value += 1;
      value = skipValue(value, shopPriceData);
    }

    MConfig mConfig = new MConfig();

    if (listSize < value) {

      if (headerCheckFlg) {
        priceSegment = 1;
      }
      value = 1;

    } else if (headerCheckFlg && getNextFlg) {
      priceSegment = value;
    }


    for (MConfig mc : priceSegmentList) {
      if (Integer.parseInt(mc.getValue()) == value) {
        mConfig = mc;
        break;
      }
    }
    return mConfig;
  }

  private int skipValue(int value, MShopPrice shopPriceData) {

    // Checks run in order and each may add one, so a run of unset choices is passed in one call: 2
    // with the sale unit price number and discount 1 both negative becomes 4. The result can reach
    // 8, which the caller wraps to 1 when fewer choices exist.
    if (value == 2 && minusCheck(shopPriceData.getSaleUnitPriceNo())) {
      value += 1;
    }

    if (value == 3 && minusCheck(shopPriceData.getCourtesyDiscount1())) {
      value += 1;
    }

    if (value == 4 && minusCheck(shopPriceData.getCourtesyDiscount2())) {
      value += 1;
    }

    if (value == 5 && minusCheck(shopPriceData.getCourtesyDiscount3())) {
      value += 1;
    }

    if (value == 6 && minusCheck(shopPriceData.getCourtesyDiscount4())) {
      value += 1;
    }

    if (value == 7 && minusCheck(shopPriceData.getCourtesyDiscount5())) {
      value += 1;
    }

    return value;
  }

  private int JumpProper(int value, MShopPrice shopPriceData) {

    // Falls back to segment 1 when the current segment's setting for the division is negative;
    // once set to 1 no later check matches, e.g. 4 with discount 2 at -1 gives 1.
    if (value == 2 && minusCheck(shopPriceData.getSaleUnitPriceNo())) {
      value = 1;
    }

    if (value == 3 && minusCheck(shopPriceData.getCourtesyDiscount1())) {
      value = 1;
    }

    if (value == 4 && minusCheck(shopPriceData.getCourtesyDiscount2())) {
      value = 1;
    }

    if (value == 5 && minusCheck(shopPriceData.getCourtesyDiscount3())) {
      value = 1;
    }

    if (value == 6 && minusCheck(shopPriceData.getCourtesyDiscount4())) {
      value = 1;
    }

    if (value == 7 && minusCheck(shopPriceData.getCourtesyDiscount5())) {
      value = 1;
    }

    return value;
  }

  private boolean minusCheck(int num) {
    // Negative settings mean not configured; getShopPriceData fills -1 for a division without a
    // row.
    return num < 0;
  }


  /**
   * 全クリアします。
   */
  private void clear() {
    //データクリア
    purchaseListModel.purchaseList.clear();
    // Both rows and the key map are emptied, and customer and cancel data are dropped with them.
    purchaseListModel.purchaseLog.clear();
    customerModel = null;
    purchaseCancelModel = new PurchaseCancelModel();
    //画面クリア
    purchaseAdapter.notifyDataSetChanged();
    //税率クリア
    if (!StringUtils.equals(PrefKey.TAX_RATE_TMP.getString(this), "null")) {
      // Restores the parked regular rate the same way onCreate and changeMode do.
      PrefKey.TAX_RATE.setInt(this, PrefKey.TAX_RATE_TMP.getInt(this));
      PrefKey.ROUND_OPT.setInt(this, PrefKey.ROUND_OPT_TMP.getInt(this));
      PrefKey.TAX_RATE_TMP.setString(this, null);
      PrefKey.ROUND_OPT_TMP.setString(this, null);
    }
    // Reduced tax is reloaded after the rate is restored.
    this.setReducedTax();

    //税率変更ボタンを有効化
    q.id(R.id.taxRateChangeBtn).enabled(true);
    q.id(R.id.taxRateChangeTxt).text(PrefKey.TAX_RATE.getString(this));

    //カード番号非表示
    q.id(R.id.cardNoTextView).text("");
    //顧客情報非表示
    q.id(R.id.customerNameTextView).text("");
    q.id(R.id.pointTextView).text("");
    q.id(R.id.pointUnitTextView).visibility(View.INVISIBLE);

    //領収書NO非表示
    q.id(R.id.receiptNoTextView).text("");
    //売上日付非表示
    q.id(R.id.saleDateTxt).text("");

    // ポイント対象種別機能使用フラグ
    if (PrefKey.STORES_USE_FLG.getBoolean(this)) {
      // 商品のポイント対象表示
      q.id(R.id.pointTargetLabel).gone();
    }

    //計算処理
    this.calc();

    // 出力のクリア
    this.outputClear();

  }

  /**
   * 商品データを取得します。
   *
   * @param code JANコード
   * @return 商品データ
   */
  private MProduct loadProduct(String code) {
    // Product lookup by code is delegated to ProductLoadManager.
    return productLoader.loadProduct(code);
  }


  public List<PurchaseModel> loadProducts(String colName, String val) {
    // Finds undeleted products whose colName column equals val and prices each through
    // getPurchaseData by its JAN; a product getPurchaseData cannot price adds a null entry.
    List<PurchaseModel> result = new ArrayList<PurchaseModel>();
    try {
      Dao<MProduct, Integer> dao = DaoManager.createDao(connectionSource, MProduct.class);
      QueryBuilder<MProduct, Integer> queryBuilder = dao.queryBuilder();
      Where<MProduct, Integer> where = queryBuilder.where();
      where.eq(colName, val).and().eq("delFlg", 0);
      List<MProduct> product = dao.query(where.prepare());
      DaoManager.clearDaoCache();
      DaoManager.clearCache();
      DaoManager.unregisterDao(connectionSource, dao);
      for (MProduct e : product) {
        result.add(this.getPurchaseData(e.getJanCode()));
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }

    return result;
  }

  /**
   * 商品を追加します。
   *
   * @param code JANコード
   */
  public void addPurchase(String code) {
    // Unknown codes open the popup_tenkey popup with the code filled in; found products are
    // appended as new rows, even for a JAN already listed, and purchaseLog then points at the
    // newest row.
    PurchaseModel model = this.getPurchaseData(code);
    if (model != null) {
      purchaseListModel.purchaseList.add(model);
      purchaseListModel.purchaseLog.put(model.getJanCode(), purchaseListModel.purchaseList.size() - 1);
      calc();
      //印字する
      this.outputPurchase(model, getString(R.string.output_purchase_code));
      purchaseAdapter.notifyDataSetChanged();
      //リスト末尾へスクロール
      listView.setSelection(listView.getCount() - 1);
      if (barcodeStart) {
        barcodeStart = false;
      }

      // 税率変更ボタンを無効化
      q.id(R.id.taxRateChangeBtn).enabled(false);
    } else {
      if (barcodeStart) {
        barcodeStart = false;
        return;
      }
      PopupTenKey pop = new PopupTenKey(this.getBaseContext(), this, R.layout.popup_tenkey);
      pop.showPopupTenKey(q.id(R.id.input).getView(), code);
    }
    //メモリ解放
    DaoManager.clearDaoCache();
    DaoManager.clearCache();
  }

  /**
   * 購入データを取得します。
   *
   * @param code JANコード
   * @return 購入データ（商品が存在しない場合やエラー時はnull）
   */
  private PurchaseModel getPurchaseData(String code) {
    try {
      // The code passes through CheckDigitUtil.addCheckDigit before the lookup.
      String janCode = CheckDigitUtil.addCheckDigit(code);

      MProduct product = loadProduct(janCode);

      PurchaseModel purchaseData = new PurchaseModel();

      if (product != null) {

        // 該当商品の店別価格を取得
        Dao<MShopProductPrice, Integer> shopByPriceDao = DaoManager.createDao(connectionSource, MShopProductPrice.class);
        QueryBuilder<MShopProductPrice, Integer> shopByPriceQueryBuilder = shopByPriceDao.queryBuilder();
        Where<MShopProductPrice, Integer> shopByPriceWhere = shopByPriceQueryBuilder.where();
        // A shop price row applies when START_SERVICE_DATE lies between its start and end dates
        // and it is not deleted; the first such row is used.
        Date currentDate = DateUtil.toDate(PrefKey.START_SERVICE_DATE.getString(this), DateUtil.Format.FORMAT_YYYYMMDD);
        shopByPriceWhere.eq("productId", product.getProductId()).and()
            .le("startDate", currentDate.getTime()).and()
            .ge("endDate", currentDate.getTime()).and().eq("delFlg", 0);
        MShopProductPrice shopByPriceData = shopByPriceDao.queryForFirst(shopByPriceWhere.prepare());

        //PurchaseModelにまとめる
        purchaseData.setKey(product.getJanCode());
        purchaseData.setProductName(product.getProductName());
        purchaseData.setProductId(product.getProductId());
        purchaseData.setJanCode(product.getJanCode());
        purchaseData.setInstoreCode(product.getInstoreCode());
        purchaseData.setTaxType(product.getTaxType());
        purchaseData.setDiscountType(product.getDiscountType());
        purchaseData.setDivisionId(product.getDivisionId());
        purchaseData.setProductNum(1);
        purchaseData.setCategoryName(product.getCategory());
        purchaseData.setColor(product.getColor());
        purchaseData.setSize(product.getSize());

        // 軽減税率の設定
        Long reducedTaxId = product.getReducedTaxId();
        // The settings rate is replaced by the product's reduced rate when its id is known to
        // reducedTaxMap.
        int taxRate = PrefKey.TAX_RATE.getInt(this);
        if (reducedTaxId != null && reducedTaxMap != null && reducedTaxMap.containsKey(reducedTaxId)) {
          taxRate = reducedTaxMap.get(reducedTaxId).getTaxRate();
        }

        // ポイント対象種別機能使用フラグ
        if (PrefKey.STORES_USE_FLG.getBoolean(this)) {
          // ポイント対象種別（摘要設定優先フラグ）
          purchaseData.setExPointTargetType(product.getExPointTargetType());
          // ポイント対象
          purchaseData.setPointTargetFlg(product.getExPointTargetType() == 1 ? 1 : 0);
        } else {
          // ポイント対象種別（摘要設定優先フラグ）
          purchaseData.setExPointTargetType(1);
          // ポイント対象
          purchaseData.setPointTargetFlg(1);
        }

        //価格設定オプションを使うかの判定
        //使う場合は[店舗価格一覧]を利用しない
        if (PrefKey.PRICE_SETTING_OPTION.getBoolean(this)) {
          // Price segment branch: the master unit price (tax removed for inclusive products) is
          // the starting point, the screen's segment falls back to 1 if unset for this division,
          // and decideProductPrice applies the segment.
          int unitPrice = this.checkProductUnitPrice(product);



          purchaseData.setUnitPrice(unitPrice);
          purchaseData.setProductMasterUnitPrice(unitPrice);
          MShopPrice shopPriceData = getShopPriceData(purchaseData.getDivisionId());

          int getValue = JumpProper(priceSegment, shopPriceData);
          purchaseData.setPriceSegment(getValue);

          if (reducedTaxId != null && reducedTaxMap != null && reducedTaxMap.containsKey(reducedTaxId)) {
            purchaseData.setReducedTaxRate(taxRate);
          }
          // Tax per unit on the master price; priceForNormalTax is the tax-inclusive master price
          // that calcProductShopPrice later compares against.
          int tax = calcTax(product.getSellingPrice(), unitPrice, product.getTaxType(), taxRate);

          purchaseData.setPriceForNormalTax(unitPrice + tax);

          // Inclusive products get their price fields filled now, so decideProductPrice can keep
          // the original tax when the segment leaves the price unchanged.
          if (product.getTaxType() == TaxType.IN_TAX.getValue().intValue()) {
            setPurchasePrice(purchaseData, unitPrice, tax);
          }

          PurchaseModel model = this.decideProductPrice(purchaseData);
          purchaseData.setSellingPrice(model.getSellingPrice());
          purchaseData.setSellingPriceWithTax(model.getSellingPriceWithTax());
          purchaseData.setUnitPrice(model.getUnitPrice());
          purchaseData.setPrice(model.getPrice());

          //税区分が「非課税」以外の場合
          if (purchaseData.getTaxType() != 3) {
            purchaseData.setTaxPrice(model.getTaxPrice());
            purchaseData.setTaxUnitPrice(model.getTaxUnitPrice());
            purchaseData.setTaxMasterPrice(model.getTaxUnitPrice());
          }

          purchaseData.setPs(model.getPs());

          // With STORES_USE_FLG, a product whose point type is 1 follows the point flag
          // decideProductPrice chose for the segment.
          if (purchaseData.getExPointTargetType() == 1 && PrefKey.STORES_USE_FLG.getBoolean(this)) {
            purchaseData.setPointTargetFlg(model.getPointTargetFlg());
          }

        } else {
          //店舗商品マスタが存在していた場合
          if (shopByPriceData != null) {
            // Shop price branch: the settings rate is used rather than the reduced rate, and ps 2
            // marks the row as priced from the shop price.
            int unitPrice = this.checkShopUnitPrice(shopByPriceData, product.getTaxType());

            purchaseData.setUnitPrice(unitPrice);

            //税区分が「非課税」以外の場合
            int tax = 0;
            if (purchaseData.getTaxType() != 3) {
              tax = this.calcTax(shopByPriceData.getSellingPrice(), unitPrice,
                  purchaseData.getTaxType(), PrefKey.TAX_RATE.getInt(this));//※設定の税率を使用
              purchaseData.setTaxPrice(tax);
              purchaseData.setTaxUnitPrice(tax);
              purchaseData.setTaxMasterPrice(tax);
            }

            purchaseData.setSellingPrice(unitPrice);
            purchaseData.setSellingPriceWithTax(unitPrice + tax);
            purchaseData.setPrice(unitPrice);
            purchaseData.setPs(2);
            purchaseData.setPriceForNormalTax(purchaseData.getUnitPrice() + purchaseData.getTaxUnitPrice());
          } else {
            // Product master branch at the product's own rate; ps 1 marks the regular price.
            int unitPrice = this.checkProductUnitPrice(product);

            //税区分が「非課税」以外の場合

            purchaseData.setUnitPrice(unitPrice);
            int tax = 0;
            if (purchaseData.getTaxType() != 3) {
              tax = this.calcTax(product.getSellingPrice(), unitPrice,
                  purchaseData.getTaxType(), taxRate);
              purchaseData.setTaxPrice(tax);
              purchaseData.setTaxUnitPrice(tax);
              purchaseData.setTaxMasterPrice(tax);
            }

            purchaseData.setSellingPrice(unitPrice);
            purchaseData.setSellingPriceWithTax(unitPrice + tax);
            purchaseData.setPrice(unitPrice);
            purchaseData.setPs(1);
            purchaseData.setPriceForNormalTax(purchaseData.getUnitPrice() + purchaseData.getTaxUnitPrice());
          }
        }
        //担当者
        purchaseData.setPic(picListModel.picList.get(0).getName());

        // 売上従業員ID
        purchaseData.setSalesEmployeeId(getAppData().getRegisterEmployee()
                                                    .getEmployeeId());

        // マスタデフォルトの軽減税率
        if (reducedTaxId != null && reducedTaxMap != null && reducedTaxMap.containsKey(reducedTaxId)) {
          // defaultReducedTaxId remembers the master's reduced tax so changeToggle can tell when a
          // row returns to it; rows without one store null.
          MReducedTax taxEntity = reducedTaxMap.get(reducedTaxId);
          purchaseData.setReducedTaxId(reducedTaxId);
          purchaseData.setReducedTaxRate(taxRate);
          purchaseData.setTaxName(taxEntity.getTaxName());
          purchaseData.setHexColor(taxEntity.getHexColor());
          purchaseData.setDefaultReducedTaxId(reducedTaxId);
        } else {
          purchaseData.setDefaultReducedTaxId(null);
        }

      } else {
        purchaseData = null;
      }

      return purchaseData;
    } catch (SQLException e) {
      e.printStackTrace();
    }

    // Reached only after an SQLException, which is printed.
    return null;

  }

    /**
     * データなし商品明細を追加する
     * 
     * @param key
     * @param result
     * @param taxType
     * @param productName
     */
    public void addNoDataProduct(String key, String result, int taxType, String productName) {

        PurchaseModel purchaseData = new PurchaseModel();

        // The product name falls back to a fixed default text when none is given.
        String pName = (productName != null) ? productName : "\u672a\u767b\u9332\u5546\u54c1";
        // result is the entered price; Integer.valueOf throws on non-numeric text.
        int price = Integer.valueOf(result);

        // 商品明細を作成する
        purchaseData.setDiscountType(1);
        purchaseData.setPs(1);
        purchaseData.setKey(key);
        // Unregistered items carry product id 0, a JAN made of asterisks and the division from
        // NO_DATA_PRODUCT_DIVISION_ID; the key identifies the row in purchaseLog.
        purchaseData.setProductId(0L);
        purchaseData.setJanCode("*************");
        purchaseData.setProductName(pName);
        purchaseData.setProductNum(1);
        purchaseData.setDivisionId(PrefKey.NO_DATA_PRODUCT_DIVISION_ID.getLong(this));
        purchaseData.setTaxType(taxType);
        purchaseData.setExPointTargetType(1);
        purchaseData.setPointTargetFlg(1);

        // 商品金額設定オプションの処理を分ける
        int taxRate = PrefKey.TAX_RATE.getInt(this);
        int roundOpt = PrefKey.ROUND_OPT.getInt(this);
        // For tax type 1 the entered price includes tax and calcUnitPrice removes it; other types
        // use it as is. If calcTaxFromWithTax gives 100 for 1100, the unit price is 1000.
        int unitPrice = calcUnitPrice(taxType, price, taxRate, roundOpt);
        int tax = 0;

        if (PrefKey.PRICE_SETTING_OPTION.getBoolean(this) == true) {

            purchaseData.setUnitPrice(unitPrice);
            purchaseData.setProductMasterUnitPrice(unitPrice);


            // 店舗商品使用金額
            MShopPrice shopPriceData = getShopPriceData(purchaseData.getDivisionId());
            // The segment falls back to 1 when unset for this division.
            int segmentValue = JumpProper(priceSegment, shopPriceData);
            purchaseData.setPriceSegment(segmentValue);

            // 内税を考慮する
            if (taxType == TaxType.IN_TAX.getValue()) {

                // 税[1点につき]
                int taxPrice = price - unitPrice;

                // 通常商品金額を設定
                purchaseData.setSellingPrice(unitPrice);
                purchaseData.setSellingPriceWithTax(unitPrice + taxPrice);

                // 外税用商品金額
                purchaseData.setPriceForNormalTax(unitPrice + taxPrice);

                // 税を設定
                purchaseData.setTaxPrice(taxPrice);
                purchaseData.setTaxUnitPrice(taxPrice);
                purchaseData.setTaxMasterPrice(taxPrice);
            }

            // 商品金額設定
            PurchaseModel model = decideProductPrice(purchaseData);

            // 税と商品金額を設定
            purchaseData.setSellingPrice(model.getSellingPrice());
            // Values recomputed for the segment replace the entered ones.
            purchaseData.setSellingPriceWithTax(model.getSellingPriceWithTax());
            purchaseData.setUnitPrice(model.getUnitPrice());
            purchaseData.setTaxPrice(model.getTaxPrice());
            purchaseData.setTaxMasterPrice(model.getTaxMasterPrice());
            purchaseData.setTaxUnitPrice(model.getTaxUnitPrice());

            // 単価金額
            purchaseData.setPs(model.getPs());

            // ポイント対象商品時の処理
            if (purchaseData.getExPointTargetType() == 1 && PrefKey.STORES_USE_FLG.getBoolean(this)) {
                purchaseData.setPointTargetFlg(model.getPointTargetFlg());
            }

        } else {

            // 税区分3以外は税額を計算する
            if (taxType != 3) {
                // 税消費計算
                tax = CalculationTaxUtil.calcTax(price, taxRate, roundOpt, taxType);

                // デフォルトカラー
                purchaseData.setHexColor(PrefKey.DEFAULT_HEX_COLOR.getString(this));

                // 税率(標準)
                purchaseData.setTaxName("標準");
            }

            // 商品単価を設定
            purchaseData.setUnitPrice(unitPrice);
            // The master unit price is also set, so later segment changes start from the entered
            // price.
            purchaseData.setProductMasterUnitPrice(unitPrice);

            // 税額
            purchaseData.setTaxPrice(tax);
            purchaseData.setTaxMasterPrice(tax);
            purchaseData.setTaxUnitPrice(tax);

            // 外税用商品金額(1点)
            purchaseData.setPriceForNormalTax(purchaseData.getUnitPrice() + purchaseData.getTaxUnitPrice());
        }

        // 担当者・レジ別紐づけ
        purchaseData.setPic(getAppData().getRegisterEmployee().getEmployeeName());
        purchaseData.setSalesEmployeeId(getAppData().getRegisterEmployee().getEmployeeId());

        // 商品明細に追加する
        purchaseListModel.purchaseList.add(purchaseData);
        // The caller's key maps to the new row's index.
        purchaseListModel.purchaseLog.put(key, purchaseListModel.purchaseList.size() - 1);

        // 計算
        calc();

        // ログ出力
        outputPurchase(purchaseData, getString(R.string.output_purchase_code));

        // リストビューを更新する
        purchaseAdapter.notifyDataSetChanged();
        listView.setSelection(listView.getCount() - 1);

        // 消費税変更ボタン無効化
        ((PosQuery) q.id(R.id.taxRateChangeBtn)).enabled(false);
    }

    /**
     * 商品単価を変更
     * 
     * @param price
     * @param position
     */
    public void changePrice(String price, int position) {

        // Sets a new unit price for the row and its line total to unit × quantity, e.g. 300 × 4 =
        // 1200; discount and modification prices stay as they were.
        int unitPrice = Integer.parseInt(price);

        // 商品金額を設定する
        purchaseListModel.purchaseList.get(position).setUnitPrice(unitPrice);

        // 個数
        int num = purchaseListModel.purchaseList.get(position).getProductNum();

        // 商品金額を変更する
        purchaseListModel.purchaseList.get(position).setPrice(unitPrice * num);

        purchaseAdapter.notifyDataSetChanged();

        // 計算
        calc();
    }

    /**
     * 商品購入個数--
     * 
     * @param position
     */
    public void decrement(int position) {

        // Effective unit price is the discount price, else the modification price, else the unit
        // price; the line total is that × the new quantity.
        PurchaseModel model = purchaseListModel.purchaseList.get(position);

        // 個数
        int num = model.getProductNum();

        // 金額
        int unitPrice;

        // 割引
        if (model.getDiscountPrice() == -1) {
            // 変更
            if (model.getModificationPrice() == -1) {
                unitPrice = model.getUnitPrice();
            } else {
                unitPrice = model.getModificationPrice();
            }
        } else {
            unitPrice = model.getDiscountPrice();
        }

        num = num - 1;

        // At zero the row is removed and its key dropped from purchaseLog; the removed model is
        // still sent to the display with quantity 0.
        if (num > 0) {

            model.setProductNum(num);

            // 商品金額を変更する
            model.setPrice(unitPrice * num);

        } else {
            // 商品個数を変更する
            model.setProductNum(0);

            // リストから削除を行う
            purchaseListModel.purchaseList.remove(position);
            purchaseListModel.purchaseLog.remove(model.getKey());
        }

        // 計算
        calc();
        // ログ出力
        outputPurchase(model, getString(R.string.output_decrement_code));
        purchaseAdapter.notifyDataSetChanged();
    }

    /**
     * 商品購入個数++
     * 
     * @param position
     */
    public void increment(int position) {

        // Adds one with the same unit price precedence as decrement, e.g. 3 at 200 becomes 4 with
        // a total of 800.
        PurchaseModel purchaseData = purchaseListModel.purchaseList.get(position);

        // 個数
        int num = purchaseData.getProductNum();

        // 金額
        int unitPrice;

        // 割引
        if (purchaseData.getDiscountPrice() == -1) {
            // 変更
            if (purchaseData.getModificationPrice() == -1) {
                unitPrice = purchaseData.getUnitPrice();
            } else {
                unitPrice = purchaseData.getModificationPrice();
            }
        } else {
            unitPrice = purchaseData.getDiscountPrice();
        }

        // 商品個数を変更する
        purchaseData.setProductNum(num + 1);

        // 商品金額を変更する
        purchaseData.setPrice(unitPrice * (num + 1));

        // 計算
        calc();

        // ログ出力
        outputPurchase(purchaseData, getString(R.string.output_increment_code));
        purchaseAdapter.notifyDataSetChanged();

    }

    /**
     * 商品金額データに変更データを同期する
     * 
     * @param position
     * @param model
     */
    public void saveProductPriceData(int position, PurchaseModel model) {

        // Copies the prices recomputed for a new segment onto the row at position.
        PurchaseModel purchaseData = purchaseListModel.purchaseList.get(position);

        // 商品金額
        purchaseData.setUnitPrice(model.getUnitPrice());
        purchaseData.setPrice(model.getPrice());

        purchaseData.setTaxPrice(model.getTaxPrice());
        purchaseData.setTaxUnitPrice(model.getTaxUnitPrice());
        purchaseData.setTaxMasterPrice(model.getTaxMasterPrice());

        purchaseData.setSellingPrice(model.getSellingPrice());
        purchaseData.setSellingPriceWithTax(model.getSellingPriceWithTax());

        purchaseData.setPriceSegment(model.getPriceSegment());
        purchaseData.setPs(model.getPs());

        // 割り増しや割引をリセットする
        purchaseData.setOrgPs(null);
        // Discounts and price changes are reset for the new price; -1 is the not-set marker for
        // discount and modification prices.
        purchaseData.setDiscount(0);
        purchaseData.setDiscountList(null);
        purchaseData.setDiscountPrice(-1);
        purchaseData.setModificationPrice(-1);


        // 税額を再設定
        purchaseData.setTaxMasterPrice(model.getTaxMasterPrice());
        purchaseData.setTaxPrice(model.getTaxPrice());
        purchaseData.setTaxUnitPrice(model.getTaxUnitPrice());

        // ポイント対象商品時の処理
        if (PrefKey.STORES_USE_FLG.getBoolean(this) && customerModel != null) {
            // The point flag is only taken over when STORES_USE_FLG is on and a customer is set.
            purchaseData.setPointTargetFlg(model.getPointTargetFlg());
        }

        // 計算
        calc();

        // リストビューを更新する
        purchaseAdapter.notifyDataSetChanged();

    }

    /**
     * 商品の金額設定処理
     * 
     * @param productData
     * @return
     */
    public PurchaseModel decideProductPrice(PurchaseModel productData) {

        // 商品マスタの商品金額取得
        int productPrice = productData.getProductMasterUnitPrice();

        // 商品金額区分取得
        int priceSegment = productData.getPriceSegment();
        // ps 1 marks a regular price; only segment 2 marks it as a sale unit price.
        int ps = 1;// 単価

        // 商品金額設定タイプ決定
        MShopPrice shopPriceData = getShopPriceData(productData.getDivisionId());

        // Segment 1 keeps the master price, 2 uses the product's sale unit price with the number
        // set for the division, and 3 to 7 apply that division's courtesy discount percentages 1
        // to 5, e.g. 1000 at 80 gives 800. Callers pass the segment through JumpProper or
        // skipValue first so negative settings are avoided.
        if (shopPriceData != null) {
            switch (priceSegment) {

                case 1:
                    // そのままの商品金額を使う
                    break;

                case 2:
                    // 商品マスターの売上単価1～5の指定番号のデータを使用
                    int saleUnitPriceNo = shopPriceData.getSaleUnitPriceNo();
                    productPrice = getProductSaleUnitPrice(productData.getJanCode(), saleUnitPriceNo);
                    ps = 2;

                    break;

                case 3:
                    // 商品金額に”割引率1”を適用させる
                    productPrice = calcCourtesyDiscountPrice(productPrice, shopPriceData.getCourtesyDiscount1());
                    break;

                case 4:
                    // 商品金額に”割引率2”を適用させる
                    productPrice = calcCourtesyDiscountPrice(productPrice, shopPriceData.getCourtesyDiscount2());
                    break;

                case 5:
                    // 商品金額に”割引率3”を適用させる
                    productPrice = calcCourtesyDiscountPrice(productPrice, shopPriceData.getCourtesyDiscount3());
                    break;

                case 6:
                    // 商品金額に”割引率4”を適用させる
                    productPrice = calcCourtesyDiscountPrice(productPrice, shopPriceData.getCourtesyDiscount4());
                    break;

                case 7:
                    // 商品金額に”割引率5”を適用させる
                    productPrice = calcCourtesyDiscountPrice(productPrice, shopPriceData.getCourtesyDiscount5());
                    break;
            }
        } else {
            // 店舗商品使用価格が無く、区分1以外は0にする
            if (priceSegment != 1) {
                productPrice = 0;
            }
        }

        // calcProductShopPrice may return productData itself, in which case the settings below
        // land on the caller's row too.
        PurchaseModel model = calcProductShopPrice(productPrice, productData);

        // 単価
        model.setPriceSegment(priceSegment);
        model.setPs(ps);

        // ポイント対象商品時の処理
        if (productData.getExPointTargetType() == 1 && PrefKey.STORES_USE_FLG.getBoolean(this)) {
            // With STORES_USE_FLG, sale unit prices earn no points for products whose point type
            // is 1.
            model.setPointTargetFlg((ps == 2) ? 0 : 1);
        }

        return model;
    }

    /**
     * 店舗商品用の金額を加味した商品情報を計算する。
     * 
     */
    public PurchaseModel calcProductShopPrice(int unitPrice, PurchaseModel purchase) {

        int taxType = purchase.getTaxType();
        // 消費税率マスタ
        // 軽減税率も考慮する
        Integer reducedTaxRate = purchase.getReducedTaxRate();
        // The rate is the row's reduced rate, or the settings rate when it has none.
        int taxRate = (reducedTaxRate == null) ? PrefKey.TAX_RATE.getInt(this) : reducedTaxRate;
        int roundOpt = PrefKey.ROUND_OPT.getInt(this);
        // basePrice is the master price with tax removed; an inclusive row priced at exactly that
        // keeps its original tax split and is updated in place, e.g. 1100 with a base of 1000
        // keeps tax 100.
        int basePrice = calcUnitPrice(taxType, purchase.getPriceForNormalTax(), taxRate, roundOpt);

        PurchaseModel purchaseData;

        // 内税を考慮する
        if ((taxType == TaxType.IN_TAX.getValue() && unitPrice == basePrice)) {

            // 税引いた単価金額
            int tax = purchase.getPriceForNormalTax() - unitPrice;

            purchaseData = purchase;
            setPurchasePrice(purchaseData, unitPrice, tax);

        } else {
            // Any other price is treated as tax-exclusive and a new model gets the tax added on
            // top; TAX_FREE rows get 0.
            purchaseData = new PurchaseModel();
            int tax = (taxType == TaxType.TAX_FREE.getValue()) ? 0 : CalculationTaxUtil.calcTaxFromWithOutTax(unitPrice, taxRate, roundOpt);
            setPurchasePrice(purchaseData, unitPrice, tax);
        }

        return purchaseData;
    }

    /**
     * 割引率を使った店頭対応
     * 
     * @param productPrice
     * @param courtesyDiscount
     * @return
     */
    public int calcCourtesyDiscountPrice(double productPrice, int courtesyDiscount) {
        // Percentage of the price, truncated toward zero: 999 at 50 gives 499.5, returned as 499.
        double percentage = (double) courtesyDiscount / 100;
        return (int) (productPrice * percentage);
    }

    /**
     * 店舗商品使用価格取得
     * 
     * @return
     */
    public MShopPrice getShopPriceData(Long divisionId) {

        // 店舗商品使用価格情報取得
        MShopPrice mShopPrice = null;

        // Linear search of the shop price rows loaded in onCreate for the division.
        for(MShopPrice mShop : shopPriceList){
            if(mShop.getDivisionId().equals(divisionId)){
                mShopPrice = mShop;
                break;
            }
        }

        // 空の場合
        if (mShopPrice == null) {

            // 未設定値で作成
            mShopPrice = new MShopPrice();
            // A division without a row gets -1 everywhere, which minusCheck reads as not
            // configured.
            mShopPrice.setSaleUnitPriceNo(-1);
            mShopPrice.setCourtesyDiscount1(-1);
            mShopPrice.setCourtesyDiscount2(-1);
            mShopPrice.setCourtesyDiscount3(-1);
            mShopPrice.setCourtesyDiscount4(-1);
            mShopPrice.setCourtesyDiscount5(-1);

        }
        return mShopPrice;
    }

    /**
     * 商品マスターの売上単価1～5の指定番号のデータを使用
     * 
     * @param janCode
     * @param saleUnitPriceNo
     * @return
     */
    public int getProductSaleUnitPrice(String janCode, int saleUnitPriceNo) {

        MProductSaleUnitPrice mProductSaleUnitPrice = new MProductSaleUnitPrice();
        // Stays 0 when no row exists, the number is outside 1 to 5, or the query fails.
        int productSaleUnitPrice = 0;

        try {

            Dao<MProductSaleUnitPrice, Integer> dao = DaoManager.createDao(connectionSource, MProductSaleUnitPrice.class);

            QueryBuilder<MProductSaleUnitPrice, Integer> qb = dao.queryBuilder();
            Where<MProductSaleUnitPrice, Integer> where = qb.where();
            where.eq("janCode", janCode).and().eq("delFlg", 0);

            // クエリ実行
            mProductSaleUnitPrice = dao.queryForFirst(where.prepare());

            DaoManager.clearDaoCache();
            DaoManager.clearCache();
            DaoManager.unregisterDao(connectionSource, dao);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // 検索結果あり
        if (mProductSaleUnitPrice != null) {
            switch (saleUnitPriceNo) {
                case 1:
                    productSaleUnitPrice = mProductSaleUnitPrice.getSaleUnitPrice1();
                    break;
                case 2:
                    productSaleUnitPrice = mProductSaleUnitPrice.getSaleUnitPrice2();
                    break;
                case 3:
                    productSaleUnitPrice = mProductSaleUnitPrice.getSaleUnitPrice3();
                    break;
                case 4:
                    productSaleUnitPrice = mProductSaleUnitPrice.getSaleUnitPrice4();
                    break;
                case 5:
                    productSaleUnitPrice = mProductSaleUnitPrice.getSaleUnitPrice5();
                    break;
                default:
                    productSaleUnitPrice = 0;
                    break;
            }
        }

        return productSaleUnitPrice;
    }

    /**
     * 計算
     */
    public void calc() {

        List<PurchaseModel> purchaseList = purchaseListModel.purchaseList;

        // Totals come from CalculationTaxUtil using the settings rate, rounding, per-unit flag and
        // subtotal discount type; the count gets a 点 suffix, the subtotal goes to
        // totalWithTaxTextView and the tax to totalWithOutTaxTextView. The output methods read
        // these labels back, so calc must run before them.
        PurchaseResultModel resultModel = CalculationTaxUtil.calcTotalPurchase(purchaseList, PrefKey.TAX_RATE.getInt(this), PrefKey.ROUND_OPT.getInt(this),
        		Boolean.valueOf(PrefKey.TAX_CLAC_UNIT.getBoolean(this)), 0, PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this));

        ((PosQuery) q.id(R.id.totalNumTextView)).text(CommaUtil.withComma(resultModel.getTotalNum()) + "点");
        ((PosQuery) q.id(R.id.totalWithTaxTextView)).text("¥" + CommaUtil.withComma(resultModel.getSubTotal()));
        ((PosQuery) q.id(R.id.totalWithOutTaxTextView)).text("¥" + CommaUtil.withComma(resultModel.getSubtotalTax()));
    }

    /**
     * 担当者をセット
     */
    public void decidePic(View v, String name, Long id, String receiptDispName, int position) {

        // Changes the row's person in charge and updates the tapped view's text.
        purchaseListModel.purchaseList.get(position).setPic(name);
        purchaseListModel.purchaseList.get(position).setSalesEmployeeId(id);
        purchaseListModel.purchaseList.get(position).setReceiptDispName(receiptDispName);

        ((PosQuery) q.id(v)).text(name);
    }

    /**
     * コード入力による商品追加・レシート情報取得
     */
    public void inputCode(String code) {

        // JANコードのセット
        if (code.length() == 8 || code.length() == 13 || code.length() == 12) {

            // 8, 12 or 13 characters add a product outside cancel mode; a single character loads a
            // receipt outside sale mode; other lengths are ignored.
            if (mode != PosBillType.CANCEL) {
                addPurchase(code);
            }

        } else if (code.length() == 1) {
            if (mode != PosBillType.SALE) {
                loadReceipt(code);
            }
        }

    }

    /*
     * 客情報タブ
     */
    public void setCustomerInfo(CustomerModel model) {

        // Shows card, name and points; the kana name only with AMC_FLG.
        customerModel = model;

        // 会員カード
        ((PosQuery) q.id(R.id.cardNoTextView)).text(customerModel.getCardNo());

        // 名前
        ((PosQuery) q.id(R.id.customerNameTextView)).text(customerModel.getCustomerName());

        if (PrefKey.AMC_FLG.getBoolean(this)) {
            // 名前(フリカナ)
            ((PosQuery) q.id(R.id.customerKanaNameLabelTextView)).text(customerModel.customerKanaName);
        }

        // ポイント
        ((PosQuery) q.id(R.id.pointTextView)).text(CommaUtil.withComma(customerModel.getPoint()));
        // ポイント単位
        ((PosQuery) q.id(R.id.pointUnitTextView)).visibility(View.VISIBLE);

        // ポイント対象商品選択時の処理
        if (PrefKey.STORES_USE_FLG.getBoolean(this) && purchaseAdapter != null) {

            ((PosQuery) q.id(R.id.pointTargetLabel)).visible();

            // Outside cancel mode each row's point flag is recomputed: type 0, or type 1 at
            // segment 2, earns none; other type 1 rows earn points; type 2 rows keep their flag.
            // purchaseAdapter is null while onCreate is still restoring, so that path is skipped
            // then.
            if (mode != PosBillType.CANCEL) {
                for (PurchaseModel item : purchaseListModel.purchaseList) {
                    // 区分1 かつ 金額区分2の場合、または区分0の場合はポイント対象外
                    if (item.getExPointTargetType() == 1 && item.getPriceSegment() == 2
                            || item.getExPointTargetType() == 0) {
                        item.setPointTargetFlg(0);
                    }
                    // それ以外の区分1はポイント対象
                    else if (item.getExPointTargetType() == 1) {
                        item.setPointTargetFlg(1);
                    }
                }
            }

            purchaseAdapter.notifyDataSetChanged();
        }

    }

	//顧客情報を取得する
    public void findCustomerInfo(final CustomerModel custModel) {

        // A cancellable progress dialog shows while the request runs; each callback closes it.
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

        // Posts the card number and the MAC_ADDRESS setting to the server's customer sync
        // endpoint.
        String host = AppConfig.getServerHost(this);
        String url = "http://" + host + "/api/master/sync/customer";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cardNo", custModel.getCardNo());
        params.put("macAddress", PrefKey.MAC_ADDRESS.getString(this));

        JsonCallback<CustomerJsonModel> callback = new JsonCallback<CustomerJsonModel>() {
            @Override
            public void success(CustomerJsonModel model, String jsonString) {
                // A reply without a card number keeps the current customer and only shows a toast.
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
                // On error the model passed in, holding the card and points from the bill, is
                // shown instead.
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
        // The parameters are JSON-encoded and sent as the single field "data" to the URL from
        // AMC_SELECT_CUST_URL.
        String url = PrefKey.AMC_SELECT_CUST_URL.getString(this);
        String shopCode = PrefKey.SHOP_CODE.getString(this);
        Map<String, Object> params = new HashMap<>();
        params.put("cust_card_no", cardNo);
        params.put("phone_number", "");
        params.put("shop_code", shopCode);
        String jsonParam = JsonUtil.toJson(params);

        Map<String, Object> sendParam = new HashMap<>();
        sendParam.put("data", jsonParam);
        final String sendCardNo = cardNo;
        JsonCallback<CustomerReferenceResultJsonModel> callback
                = new JsonCallback<CustomerReferenceResultJsonModel>() {
            @Override
            public void success(CustomerReferenceResultJsonModel model, String jsonString) {
                // No match still sets a placeholder customer with id 0 and the entered card
                // number, as does an error.
                if (model.cust_list == null || model.cust_list.isEmpty()) {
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

        // ApiManager performs the lookup; an empty shop_card_id, a failure and a cancel all leave
        // a placeholder customer with id 0 and the card number.
        ApiManager.findStoresCustomer(cardNo, this, new ApiResultListener<StoresCustomerReferenceResultJsonModel> () {
            @Override
            public void onSuccess(StoresCustomerReferenceResultJsonModel model) {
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

        // Fixed company and shop codes are sent with the card number, JSON-encoded as "data"
        // together with the MAC_ADDRESS setting.
        String host = AppConfig.getServerHost(this);
        String url = "http://" + host + "/api/busicom/customerReference";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("company", "10203");
        params.put("shopCode", "019999");
        params.put("code", cardNo);

        String jsonParam = JsonUtil.toJson(params);

        Map<String, Object> sendParam = new HashMap<String, Object>();
        sendParam.put("data", jsonParam);
        sendParam.put("macAddress", PrefKey.MAC_ADDRESS.getString(this));
        final String sendCardNo = cardNo;

        JsonCallback<BusicomReferenceResultJsonModel> callback = new JsonCallback<BusicomReferenceResultJsonModel>() {
            @Override
            public void success(BusicomReferenceResultJsonModel model, String jsonString) {
                // Only a SUCCESS result type replaces the customer; any other result leaves a
                // placeholder with id 0 and the card number.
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

        // OmManager fetches customer and points; a non-success result shows OmManager's error
        // dialog with the returned code, and a failure its network error.
        OmManager.sendCustInfoAndPointApi(this, cardNo, new ApiResultListener<OmCustomerPointReferenceResultJsonModel>() {
            @Override
            public void onSuccess(OmCustomerPointReferenceResultJsonModel model) {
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
                OmManager.networkError(ProductActivity.this);
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    protected void changeToggle(PurchaseModel item, View v, AQuery aq) {
        // The button's current background, with the alpha byte dropped by substring(2), is looked
        // up in hexColors as "#rrggbb" text.
        ColorDrawable colorDrawable = ((ColorDrawable) v.getBackground());
        int colorInt = colorDrawable.getColor();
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
        // Text is dark when the colour's hex value is at least a0a0a0 and white otherwise;
        // PurchaseAdapter uses the same rule.
        String tmpHex = hexColors.get(i).replace("#", "");
        int hex = Integer.parseInt(tmpHex, 16);
        int hexStandard = Integer.parseInt("a0a0a0", 16);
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

        // For a non-default colour i = index + 1, and since hexColors is one ahead of
        // mReducedTaxList, record index is the one matching colour i. The default colour clears
        // the reduced tax and uses the settings rate.
        if (i != 0) {
            // カラーの経過 != 標準
            reducedTaxId = mReducedTaxList.get(index).getReducedTaxId();
            taxName = mReducedTaxList.get(index).getTaxName();
            reducedTaxRate = mReducedTaxList.get(index).getTaxRate();
            taxstd = mReducedTaxList.get(index).getTaxRate();
        } else {
            reducedTaxId = null;
            taxName = "標準";
            reducedTaxRate = null;
            taxstd = PrefKey.TAX_RATE.getInt(this);
        }

        item.setReducedTaxId(reducedTaxId);
        item.setReducedTaxRate(reducedTaxRate);
        item.setTaxName(taxName);

        int roundOpt = PrefKey.ROUND_OPT.getInt(this);
        // TAX_IN_RATE_CHANGE_TYPE 2 keeps an inclusive row's tax-inclusive price fixed and
        // re-splits it at the new rate.
        if (PrefKey.TAX_IN_RATE_CHANGE_TYPE.getInt(this) == 2
                && item.getTaxType() == TaxType.IN_TAX.getValue()) {
            changeTaxIn(item, taxstd);
        } else if (NumberUtil.equals(reducedTaxId, item.getDefaultReducedTaxId())) {
            int taxPrice = 0;
            int sellprice = item.getPriceForNormalTax();
            int taxUnitPrice = 0;
            // 既定の税区分に戻す
            taxPrice = calcTax(sellprice, unitPrice, item.getTaxType(),taxstd);

            int price = (item.getModificationPrice() == -1)? item.getUnitPrice(): item.getModificationPrice();
            taxUnitPrice = (item.getModificationPrice() == -1)? item.getTaxMasterPrice(): item.getModificationInitTax();
            // With prorated subtotal discounts a discounted inclusive row gets its discount price
            // rebuilt from the tax-inclusive total, (price + tax − discount), split again at the
            // new rate.
            if (PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this) == SubtotalDiscountType.PRORATED.getType()) {
                if(item.getTaxType() == TaxType.IN_TAX.getValue()) {
                    taxPrice = taxUnitPrice;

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
                aq.id(R.id.unitPriceTextView).text("¥" + CommaUtil.withComma(unitPrice + taxPrice));
            }


        } else {
            // Any other choice treats the effective unit price as tax-exclusive and adds tax at
            // the new rate; the tax on the modified or unit price is stored as the per-unit tax.
            int taxPrice = CalculationTaxUtil.calcTaxFromWithOutTax(unitPrice, taxstd, roundOpt);
            int price = (item.getModificationPrice() == -1) ? item.getUnitPrice() : item.getModificationPrice();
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
        // Totals, display and list are refreshed after the rate change.
        calc();

        outputPurchase(item, getString(R.string.output_purchase_code));
        purchaseAdapter.notifyDataSetChanged();
    }

    /***
     * 税込価格を保ったまま、指定税率で単価と税額を再計算する
     */
    private void changeTaxIn(PurchaseModel p, int taxRate) {
        int roundOpt = PrefKey.ROUND_OPT.getInt(this);
        int unitPrice = p.getUnitPrice();
        // Keeps the tax-inclusive price and re-splits it: if sellingPriceWithTax is 1080 and the
        // new rate's calcTaxFromWithTax gives 98, the unit price becomes 982.
        int tax = p.getSellingPriceWithTax() - p.getUnitPrice();
        int priceWithTax = unitPrice + tax;
        tax = CalculationTaxUtil.calcTaxFromWithTax(priceWithTax, taxRate, roundOpt);
        unitPrice = priceWithTax - tax;
        p.setUnitPrice(unitPrice);
        p.setSellingPrice(unitPrice);
        p.setSellingPriceWithTax(priceWithTax);

        // A modified price is re-split the same way using the current per-unit tax.
        if (p.getModificationPrice() != -1) {
            unitPrice = p.getModificationPrice();
            tax = p.getTaxUnitPrice();
            priceWithTax = unitPrice + tax;
            tax = CalculationTaxUtil.calcTaxFromWithTax(priceWithTax, taxRate, roundOpt);
            unitPrice = priceWithTax - tax;
            p.setModificationPrice(unitPrice);
        }
        // Per-unit tax ends up as the modified price's tax when there is one, otherwise the base
        // price's.
        p.setTaxUnitPrice(tax);

        // A discount price is re-split with the row's current tax; taxPrice takes that result, or
        // otherwise the last tax computed above.
        if (p.getDiscountPrice() != -1) {
            unitPrice = p.getDiscountPrice();
            tax = p.getTaxPrice();
            priceWithTax = unitPrice + tax;
            tax = CalculationTaxUtil.calcTaxFromWithTax(priceWithTax, taxRate, roundOpt);
            unitPrice = priceWithTax - tax;
            p.setDiscountPrice(unitPrice);
        }
        p.setTaxPrice(tax);
    }

    @SuppressWarnings("deprecation")
    private void refreshBackGroundColor() {
        // SALE mode first tries the inherited default background; if that reports false, or in
        // other modes, the mode's colour resource is used.
        boolean result = false;
        if (mode == PosBillType.SALE) {
            result = setDefaultBackGround();
        }
        if (!result) {
            View linearLayout = q.id(R.id.productMainLinearLayout).getView();
            int color = getResources().getColor(mode.getColorStyleId());
            linearLayout.setBackgroundColor(color);
        }
    }

    @Override
    public void back() {
        // Leaving this screen logs the employee off.
        logoff();
    }

    private void setPointTargetDivision() {
        try {
            // Collects the product ids of each undeleted MPointNaProduct row.
            Dao<MPointNaProduct, Integer> mGradeDao = DaoManager.createDao(connectionSource, MPointNaProduct.class);
            QueryBuilder<MPointNaProduct, Integer> mGradeDaoBuilder = mGradeDao.queryBuilder();
            Where<MPointNaProduct, Integer> mGradeDaoWhere = mGradeDaoBuilder.where();
            mGradeDaoWhere.eq("delFlg", 0);
            List<MPointNaProduct> pointNaProductList = mGradeDao.query(mGradeDaoWhere.prepare());
            for (MPointNaProduct p : pointNaProductList) {
                pointNaProductSet.add(p.getProductId());
            }

            DaoManager.clearDaoCache();
            DaoManager.clearCache();
            DaoManager.unregisterDao(connectionSource, mGradeDao);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /***
     * ポイント対象と非対象の商品と金額をまとめるロジック
     */
    private void calcPointTargetPrice() {
        if (PrefKey.CUSTOMER_MANAGEMENT.getBoolean(this)) {
            pointTargetModel = new PointTargetModel();
            int proper = 0;
            int properTaxAmount = 0;
            int sale = 0;
            int saleTaxAmount = 0;
            int freeProper = 0;
            int freeSale = 0;
            int exProper = 0;
            int exProperTaxAmount = 0;
            int freeExProper = 0;
            int pointNaProductPrice = 0;
            int pointNaProductTaxPrice = 0;
            int exPointNaProductPrice = 0;
            int exPointNaProductTaxPrice = 0;

            // Each row's cost is effective unit price × quantity plus quantity × per-unit tax.
            // Example: 1000 × 2 with tax 100 gives 2200, added to proper with 200 to
            // properTaxAmount when ps is 1, or to sale otherwise, and also to exProper when the
            // original ps was 1.
            for (PurchaseModel p : purchaseListModel.getPurchaseList()) {
                int price = getUnitPrice(p);
                int cost = price * p.getProductNum();
                int tax = 0;
                int taxRate;
                if (p.getReducedTaxId() == null) {
                    taxRate = PrefKey.TAX_RATE.getInt(this);
                } else {
                    taxRate = p.getReducedTaxRate();
                }
                // Excluded products, or rows switched off with STORES_USE_FLG, go to the
                // point-excluded totals and have their flag forced to 0.
                if (pointNaProductSet.contains(p.getProductId()) || (PrefKey.STORES_USE_FLG.getBoolean(this) && p.getPointTargetFlg() == 0)) {
                    tax = calcTax(p.getSellingPriceWithTax(), price, p.getTaxType(), taxRate);
                    cost += p.getProductNum() * tax;
                    pointNaProductPrice += cost;
                    pointNaProductTaxPrice += p.getProductNum() * tax;
                    if (PrefKey.STORES_USE_FLG.getBoolean(this) && p.getExPointTargetType() == 1) {
                        exPointNaProductPrice += cost;
                        exPointNaProductTaxPrice += p.getProductNum() * tax;
                    }
                    p.setPointTargetFlg(0);
                } else {
                    // Tax-free rows add their unit price once, not per item, to the free totals;
                    // their cost (no tax) still goes to proper or sale below.
                    if (p.getTaxType() == TaxType.TAX_FREE.getValue().intValue()) {
                        if (p.getPs() == 1) {
                            freeProper += p.getUnitPrice();
                        } else {
                            if (p.getOrgPs() != null && p.getOrgPs() == 1) {
                                freeExProper += p.getUnitPrice();
                            }
                            freeSale += p.getUnitPrice();
                        }
                    } else {
                        tax = calcTax(p.getSellingPriceWithTax(), price, p.getTaxType(), taxRate);
                        cost += p.getProductNum() * tax;
                    }

                    if (p.getPs() == 1) {
                        proper += cost;
                        properTaxAmount += p.getProductNum() * tax;
                    } else {
                        if (p.getOrgPs() != null && p.getOrgPs() == 1) {
                            exProper += cost;
                            exProperTaxAmount += p.getProductNum() * tax;
                        }
                        sale += cost;
                        saleTaxAmount += p.getProductNum() * tax;
                    }

                    // With STORES_USE_FLG, counted rows of point type 0 are subtracted from the
                    // extended excluded totals.
                    if (PrefKey.STORES_USE_FLG.getBoolean(this) && p.getExPointTargetType() == 0) {
                        exPointNaProductPrice -= cost;
                        exPointNaProductTaxPrice -= p.getProductNum() * tax;
                    }
                }
            }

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

            Log.d("pfjapfjsapfjsdpfjapofja", "" + proper + "" + sale + "" + freeProper + "" + freeSale + "" + exProper);
        }
    }

    /**
     * 参照単価を返す関数
     */
    private int getUnitPrice(PurchaseModel p) {
        return getUnitPrice(p, false);
    }

    /**
     * 参照単価を返す関数
     *
     * @param flg 割引前の単価が欲しいときはtrue
     */
    private int getUnitPrice(PurchaseModel p, boolean flg) {
        // Discount price first (unless flg asks for the price before discount), then the
        // modification price, then the unit price; -1 means not set.
        int price;
        if (p.getDiscountPrice() != -1 && !flg) {
            price = p.getDiscountPrice();
        } else if (p.getModificationPrice() != -1) {
            price = p.getModificationPrice();
        } else {
            price = p.getUnitPrice();
        }
        return price;
    }

    /***
     * 商品出力
     */

    private void outputClear() {
        // Sends only when a display stream is open or a non-default display is in use.
        if (outputStream != null || !isUseDefaultDisplay()) {
            DataTransferJsonModel transferModel = new DataTransferJsonModel();
            transferModel.code = getString(R.string.output_clear_code);
            send(transferModel);
        }
    }

    private synchronized void outputPurchase(PurchaseModel purchaseData, String code) {
        if (outputStream != null || !isUseDefaultDisplay()) {
            DataTransferJsonModel transferModel = new DataTransferJsonModel();
            transferModel.code = code;
            // Item count is the digits of the count label and the amount comes from the total
            // label, so calc must have run.
            transferModel.totalItemNum = q.id(R.id.totalNumTextView).getText().toString().replaceAll("[^0-9]", "");
            transferModel.totalAmount = CommaUtil.withComma(q.id(R.id.totalWithTaxTextView).getText().toString());
            transferModel.productName = purchaseData.getProductName();
            transferModel.productNum = String.valueOf(purchaseData.getProductNum());
            transferModel.discountPrice = CommaUtil.withComma(purchaseData.getDiscount());
            //税区分が1のときは税額を加算する
            if (purchaseData.getTaxType() == 1) {
                transferModel.price = CommaUtil.withComma(getUnitPrice(purchaseData, true) + purchaseData.getTaxPrice());
            } else {
                transferModel.price = CommaUtil.withComma(getUnitPrice(purchaseData, true));
            }
            if (mode == PosBillType.SALE) {
                transferModel.mode = getResources().getString(R.string.output_sale_code);
            } else if (mode == PosBillType.RETURNED) {
                transferModel.mode = getResources().getString(R.string.output_return_code);
            } else if (mode == PosBillType.CANCEL) {
                transferModel.mode = getResources().getString(R.string.output_cancel_code);
            }
            send(transferModel);

        }
    }

    private synchronized void outputBill() {
        if (outputStream != null || !isUseDefaultDisplay()) {
            DataTransferJsonModel transferModel = new DataTransferJsonModel();
            transferModel.totalItemNum = CommaUtil.withComma(q.id(R.id.totalNumTextView).getText().toString());
            transferModel.totalAmount = CommaUtil.withComma(q.id(R.id.totalWithTaxTextView).getText().toString());
            if (mode == PosBillType.SALE) {
                transferModel.code = getString(R.string.output_amount_code);
            } else if (mode == PosBillType.RETURNED) {
                transferModel.code = getString(R.string.output_return_code);
            } else if (mode == PosBillType.CANCEL) {
                transferModel.code = getString(R.string.output_cancel_code);
                // Cancel mode sends the receipt's total rather than the label.
                transferModel.totalAmount = CommaUtil.withComma(purchaseCancelModel.getBillModel().getTotalSaleAmount());
            }
            transferModel.mode = getResources().getString(mode.getCdMsgId());
            send(transferModel);
        }
    }

    private synchronized void outputDiscount() {
        // Unlike the other output methods this checks only for an open stream.
        if (outputStream != null) {
            DataTransferJsonModel transferModel = new DataTransferJsonModel();
            transferModel.code = getString(R.string.output_after_discount_code);
            transferModel.totalItemNum = CommaUtil.withComma(q.id(R.id.totalNumTextView).getText().toString());
            transferModel.totalAmount = CommaUtil.withComma(q.id(R.id.totalWithTaxTextView).getText().toString());
            send(transferModel);
        }
    }

    private synchronized void outputLoad() {
        if (outputStream != null || !isUseDefaultDisplay()) {
            DataTransferJsonModel transferModel = new DataTransferJsonModel();
            transferModel.code = getString(R.string.output_load_code);
            send(transferModel);
        }
    }

    private void outputChangePrice(PurchaseModel purchase) {
        if (outputStream != null || !isUseDefaultDisplay()) {
            DataTransferJsonModel transferModel = new DataTransferJsonModel();
            // The code depends on the display kind; the after-discount totals follow in a second
            // message.
            transferModel.code = isUseDefaultDisplay() ? getString(R.string.output_discount_code) : getString(R.string.output_change_price_code);
            if (purchase.getTaxType() == 1) {
                transferModel.price = CommaUtil.withComma(getUnitPrice(purchase, true) + purchase.getTaxPrice());
            } else {
                transferModel.price = CommaUtil.withComma(getUnitPrice(purchase, true));
            }
            transferModel.productName = purchase.getProductName();
            transferModel.productNum = String.valueOf(purchase.getProductNum());
            transferModel.discountPrice = "0";
            transferModel.totalItemNum = q.id(R.id.totalNumTextView).getText().toString().replaceAll("[^0-9]", "");
            transferModel.totalAmount = CommaUtil.withComma(q.id(R.id.totalWithTaxTextView).getText().toString());
            transferModel.mode = getResources().getString(mode.getCdMsgId());
            send(transferModel);
            outputDiscount();
        }
    }

    /**
     * データベース系
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper after the activity is destroyed.
        dbHelper.close();
    }

    private int calcUnitPrice(int taxType, int sellingPriceWithTax, int taxRate, int roundOpt) {
        // Tax type 1 prices include tax, which is removed; others are returned unchanged.
        if (taxType == 1) {
            return sellingPriceWithTax - CalculationTaxUtil.calcTaxFromWithTax(sellingPriceWithTax, taxRate, roundOpt);
        } else {
            return sellingPriceWithTax;
        }
    }

    private int checkProductUnitPrice(MProduct product) throws SQLException {
        try {
            ProductUnitPriceDao productUnitPriceDao = new ProductUnitPriceDao(connectionSource);
            MProductUnitPrice mProductUnitPrice;
            int price = product.getSellingPrice();

            // Inclusive products use the stored unit price from MProductUnitPrice; without one the
            // tax is taken off the selling price at the product's rate and an alert asks for a
            // master update. Other products return the selling price.
            if (product.getTaxType() == TaxType.IN_TAX.getValue().intValue()) {
                mProductUnitPrice = productUnitPriceDao.findById(product.getProductId());

                Long reducedTaxId = product.getReducedTaxId();
                int taxRate = PrefKey.TAX_RATE.getInt(this);
                if (reducedTaxId != null && reducedTaxMap != null && reducedTaxMap.containsKey(reducedTaxId)) {
                    taxRate = reducedTaxMap.get(reducedTaxId).getTaxRate();
                }

                if (mProductUnitPrice != null) {
                    price = mProductUnitPrice.getUnitPrice();
                } else {
                    price -= CalculationTaxUtil.calcTaxFromWithTax(price, taxRate,
                            PrefKey.ROUND_OPT.getInt(this));
                    createAlertDialog();
                }
            }

            return price;
        } catch (SQLException e) {
            e.printStackTrace();
            // Failures are printed and rethrown as a new SQLException.
            throw new SQLException();
        }
    }

    private int checkShopUnitPrice(MShopProductPrice shopProductPrice, int taxType) throws SQLException {

        try {
            ShopProductUnitPriceDao shopProductUnitPriceDao = new ShopProductUnitPriceDao(connectionSource);
            MShopProductUnitPrice mShopProductUnitPrice;
            int price = shopProductPrice.getSellingPrice();
            // Same rule for a shop price, but a missing unit price row is derived at the settings
            // rate.
            if (taxType == TaxType.IN_TAX.getValue()) {
                mShopProductUnitPrice = shopProductUnitPriceDao.findById(shopProductPrice.getProductId());
                if (mShopProductUnitPrice != null) {
                    price = mShopProductUnitPrice.getUnitPrice();
                } else {
                    price -= CalculationTaxUtil.calcTaxFromWithTax(price, PrefKey.TAX_RATE.getInt(this),
                            PrefKey.ROUND_OPT.getInt(this));
                    createAlertDialog();
                }
            }
            return price;

        } catch (SQLException e) {
            e.printStackTrace();
            throw new SQLException();
        }
    }

    private void createAlertDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("データの取得に失敗しました\nマスタを再更新してください");
        alert.setTitle("データ取得失敗");
        alert.setNegativeButton(R.string.button_ok, null);
        alert.create().show();
    }

    private int calcTax(int sellingPriceWithTax, int unitPrice, int taxType, int taxRate) {
        int tax = 0;
        int roundOpt = PrefKey.ROUND_OPT.getInt(this);
        // Inclusive price consistent with the unit price: tax taken from the inclusive price;
        // otherwise any taxed row gets tax on the unit price as exclusive; TAX_FREE gets 0.
        if (taxType == TaxType.IN_TAX.getValue() && checkSellPrice(sellingPriceWithTax, unitPrice, taxRate)) {
            tax = CalculationTaxUtil.calcTax(sellingPriceWithTax, taxRate, roundOpt, TaxType.IN_TAX.getValue());
        } else if (taxType != TaxType.TAX_FREE.getValue()) {
            tax = CalculationTaxUtil.calcTax(unitPrice, taxRate, roundOpt, TaxType.OUT_TAX.getValue());
        }
        return tax;
    }

    private boolean checkSellPrice(int sellPriceWithTax, int productPrice, int taxRate) {
        // Consistent when the selling price equals unit price plus the tax extracted from it; if
        // the extracted tax is 100, 1100 matches a unit price of 1000 and 1099 does not.
        int taxPrice = CalculationTaxUtil.calcTaxFromWithTax(sellPriceWithTax, taxRate, PrefKey.ROUND_OPT.getInt(this));
        return sellPriceWithTax == productPrice + taxPrice;
    }

    /***
     * 価格セット
     */

    private void setPurchasePrice(PurchaseModel p, int unitPrice, int tax) {
        // Selling price equals the unit price; the tax is stored in all three tax fields.
        p.setUnitPrice(unitPrice);
        p.setSellingPrice(unitPrice);
        p.setSellingPriceWithTax(unitPrice + tax);
        p.setTaxPrice(tax);
        p.setTaxUnitPrice(tax);
        p.setTaxMasterPrice(tax);
    }

    /***
     * 軽減税率セット
     */

    private void setReducedTax() {
        mReducedTaxList = new ArrayList<>();
        hexColors = new ArrayList<>();

        try {
            Dao<MReducedTax, Integer> mReducedTaxDao = DaoManager.createDao(connectionSource, MReducedTax.class);
            QueryBuilder<MReducedTax, Integer> mReducedTaxDaoBuilder = mReducedTaxDao.queryBuilder().orderBy("taxRate", false);
            Where<MReducedTax, Integer> mReducedTaxDaoWhere = mReducedTaxDaoBuilder.where();
            Date today = DateUtil.toDate(PrefKey.START_SERVICE_DATE.getString(this), DateUtil.Format.FORMAT_YYYYMMDD);
            // SALE mode loads records active on START_SERVICE_DATE: started on or before it, with
            // no end date or an end on or after it. Other modes drop the end date check, so
            // expired rates remain available for returns and cancellations.
            if (mode == PosBillType.SALE) {
                mReducedTaxDaoWhere
                        .or(mReducedTaxDaoWhere.isNull("endDate"), mReducedTaxDaoWhere.ge("endDate",
                                today.getTime())).and()
                        .le("startDate", today.getTime()).and()
                        .eq("delFlg", 0);
            } else {
                mReducedTaxDaoWhere
                        .le("startDate", today.getTime()).and()
                        .eq("delFlg", 0);
            }

            mReducedTaxList = mReducedTaxDao.query(mReducedTaxDaoWhere.prepare());
            // The map is rebuilt from the new list, so records no longer loaded disappear from it.
            this.reducedTaxMap = new HashMap<Long, MReducedTax>();
            for (MReducedTax reducedTax : mReducedTaxList) {
                this.reducedTaxMap.put(reducedTax.getReducedTaxId(), reducedTax);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // hexColors was emptied above, so the colours are rebuilt here: the default first, then
        // one per record.
        if (hexColors.size() == 0) {
            defaultHexColor = PrefKey.DEFAULT_HEX_COLOR.getString(this);
            hexColors.add(defaultHexColor);
            for (MReducedTax record : mReducedTaxList) {
                hexColors.add(record.getHexColor());
            }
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
							public void onClick(DialogInterface dialog,
									int which) {
								// Retry repeats the OM lookup for the card number on the loaded
								// receipt.
								findCustomerInfoOm(purchaseCancelModel
										.getBillModel().getCustCardNo());
							}
						}).setNegativeButton(R.string.button_cancel, null)
				.show();
	}
	
	/**
	 * 税率変更・売上日変更エリアの表示切り替え
	 * 
	 * @param disp
	 *            表示する場合true
	 */
	private void dispReturn(boolean disp) {
		// Hiding also clears the sale date, so the return date check starts empty next time.
		if (disp) {
			((PosQuery) q.id(R.id.taxRateChangeDiv)).visible();
			if (PrefKey.OM_FLG.getBoolean(this)) {
				((PosQuery) q.id(R.id.saleDateChangeDiv)).visible();
			}
		} else {
			((PosQuery) q.id(R.id.taxRateChangeDiv)).invisible();
			((PosQuery) q.id(R.id.saleDateChangeDiv)).invisible();
			((PosQuery) q.id(R.id.saleDateTxt)).text("");
		}
	}
	private void showErrorNonSelectDate() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.alert_error_om_api_title)
				.setIcon(R.drawable.error)
				.setMessage(R.string.alert_error_om_return_message)
				.setCancelable(false)
				.setPositiveButton(R.string.button_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// OK opens the picker for the sale date.
								showDatePicker(R.id.saleDateTxt);
							}
						}).show();
	}

	private void showDatePicker(final int id) {
		// The picker opens on today, read once; that same calendar is the limit for a chosen date.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);

		final DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker picker, int years,
							int monthOfYear, int dayOfMonth) {
						// Rejects any date after today by comparing year, then month in the same
						// year, then day in the same month; an accepted date is written as
						// yyyy/MM/dd with padded month and day.
						int nowYear = calendar.get(Calendar.YEAR);
						int nowMonth = calendar.get(Calendar.MONTH) + 1;
						int nowDay = calendar.get(Calendar.DATE);
						// DatePicker months start at 0.
						monthOfYear++;// 1始まり
						if (years > nowYear) {
							DsToast.makeText(getApplicationContext(),
									R.string.toast_dateSelect_error,
									Toast.LENGTH_LONG, 20.0F).show();
						} else if (monthOfYear > nowMonth && years == nowYear) {
							DsToast.makeText(getApplicationContext(),
									R.string.toast_dateSelect_error,
									Toast.LENGTH_LONG, 20.0F).show();
						} else if (dayOfMonth > nowDay
								&& monthOfYear == nowMonth && years == nowYear) {
							DsToast.makeText(getApplicationContext(),
									R.string.toast_dateSelect_error,
									Toast.LENGTH_LONG, 20.0F).show();
						} else {
							String SaleDate = years
									+ "/"
									+ StringUtils.leftPad(
											String.valueOf(monthOfYear), 2, '0')
									+ "/"
									+ StringUtils.leftPad(
											String.valueOf(dayOfMonth), 2, '0');
							((PosQuery) q.id(id)).text(SaleDate);
						}

					}
				}, year, month, day);
		datePickerDialog.show();
	}

	/**
	 * 表示中のToastを消す
	 */
	protected void toastCancel() {
		// Only the toast held in limetedToast can be dismissed here.
		if (limetedToast != null) {
			limetedToast.cancel();
		}
	}

	/* (非 Javadoc)
	 * @see jp.co.nordalio.pos.common.activity.CustomerDisplayActivity#showCustomerDisplayMessage()
	 */
	@Override
	public void showCustomerDisplayMessage() {
		// Clears the customer display.
		outputClear();
	}

	@Override
	protected boolean isRegisterPrinter() {
		return true;
	}
	
	/**
	 * 会計リスト用ViwAdapter
	 */
	private class PurchaseAdapter extends ArrayAdapter<PurchaseModel> {
		private LayoutInflater layoutInflater;
		/**
		 * False while a delete confirmation is open, so further minus taps are ignored until it
		 * closes.
		 */
		private boolean        operable = true;

		private PurchaseAdapter(Context context, int resource,
				List<PurchaseModel> purchaseList) {
			super(context, resource, purchaseList);
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			// Recycled views are reused; new ones follow the reduced tax setting and display size.
			if (view == null) {
				if (useReducedTax) {
					if (checkDisplaySize()) {
						view = layoutInflater.inflate(R.layout.view_product_with_reduced_tax, null);
					} else {
						view = layoutInflater.inflate(R.layout.view_product_with_reduced_tax_600dp, null);
					}
				} else {
					view = layoutInflater
							.inflate(R.layout.view_product, null);
				}
			}

			final PurchaseModel item = getItem(position);
			if (item != null) {
				AQuery aq = new AQuery(view);
				aq.id(R.id.product_name).text(item.getProductName())
						.clicked(new View.OnClickListener() {
							public void onClick(View v) {
								int[] anchorPos = new int[2];
								v.getLocationOnScreen(anchorPos);
								toastCancel();
								limetedToast = DsToast.makeText(
										ProductActivity.this,
										item.getProductName(),
										Toast.LENGTH_LONG, 20.0F);
								limetedToast.setGravity(Gravity.TOP
										| Gravity.LEFT, anchorPos[0],
										anchorPos[1]);
								limetedToast.show();
							}
						});

				int unitPrice;

				// Shown unit price: discount, else modification, else unit price, with tax added
				// for tax type 1; the line total below is quantity × this.
				if (item.getDiscountPrice() == -1) {
					if (item.getModificationPrice() == -1) {
						unitPrice = item.getUnitPrice();

					} else {
						unitPrice = item.getModificationPrice();
					}
				} else {
					unitPrice = item.getDiscountPrice();
				}
				if (item.getTaxType() == 1) {
					unitPrice += item.getTaxPrice();
				}

				aq.id(R.id.unit_price).text(
						"\u00A5" + CommaUtil.withComma(unitPrice))
						.clicked(new View.OnClickListener() {
							public void onClick(View v) {
								if (mode != PosBillType.CANCEL) {
									// Discount type 2 products cannot be discounted; others open
									// the discount screen for this row.
									if (item.getDiscountType() == 2) {
										toastCancel();
										limetedToast = DsToast.makeText(
												ProductActivity.this,
												R.string.not_discount_message,
												Toast.LENGTH_LONG, 20.0F);
										limetedToast.setGravity(Gravity.CENTER,
												0, 0);
										limetedToast.show();
									} else {
										ProductDto productDto = new ProductDto();
										productDto
												.setPurchaseListModel(purchaseListModel);
										productDto.setPosition(position);
										productDto
												.setPicListModel(picListModel);
										productDto.setMode(mode);
										productDto
												.setCustomerModel(customerModel);
										productDto.setViewModeFlg(viewModeFlg);
										next(DiscountActivity.class,
												productDto,
												AnimationType.SLIDE_UP);
									}

								}
							}
						});

				String taxType;
				switch (item.getTaxType()) {
				case 1:
					taxType = "(税込)";
					break;
				case 2:
					taxType = "(税抜)";
					break;
				case 3:
					taxType = "(非課)";
					break;
				default:
					taxType = "";
				}

				aq.id(R.id.taxTypeTextView).text(taxType);

				aq.id(R.id.product_num).text(String.valueOf(item
						.getProductNum()));

				// Each tap moves the row to the next segment set for its division, reprices it
				// through decideProductPrice, sets its point flag by point type (type 1 earns none
				// at segment 2) and saves it, which resets its discounts.
				if (PrefKey.PRICE_SETTING_OPTION.getBoolean(ProductActivity.this)) {
					MConfig priceSettingData = getPriceSettingData(item.getPriceSegment(), false, false);
					aq.id(R.id.priceSettingRowLabelTextView).getTextView().setText(priceSettingData.getId());
					aq.id(R.id.priceSettingRowLabelTextView).clicked(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mode != PosBillType.CANCEL) {
								PurchaseModel model = item;
								MConfig priceSettingData = getPriceSettingData(model.getPriceSegment(), false, true, model.getDivisionId());
								aq.id(R.id.priceSettingRowLabelTextView).getTextView().setText(priceSettingData != null ? priceSettingData.getId() : "");

								int seg = Integer.parseInt(priceSettingData.getValue());
								model.setPriceSegment(seg);
								model = decideProductPrice(model);
								if (PrefKey.STORES_USE_FLG.getBoolean(ProductActivity.this) && customerModel != null) {
									switch (item.getExPointTargetType()) { //拡張ポイ対象区分チェック
										case 0:
											model.setPointTargetFlg(0);
											break;
										case 1:
											model.setPointTargetFlg(seg == 2 ? 0 : 1);
											break;
										case 2:
											model.setPointTargetFlg(0);
											break;
										default:
											model.setPointTargetFlg(1);
											break;
									}
								}
								saveProductPriceData(position, model);
								outputChangePrice(purchaseListModel.purchaseList.get(position));
							}
						}
					});
				} else {
					aq.id(R.id.priceSettingRowLabelTextView).getTextView().setVisibility(View.GONE);
				}

				aq.id(R.id.price).text("\u00A5"
						+ CommaUtil.withComma(item.getProductNum()
								* unitPrice));

				aq.id(R.id.minus)
						.clicked(new View.OnClickListener() {
							public void onClick(View v) {
								if (mode != PosBillType.CANCEL) {


									PurchaseModel model = purchaseListModel.purchaseList
											.get(position);
									final int num = model.getProductNum();

									// The last item of a row asks before removal when
									// CONFIRM_DELETE_PRODUCT is on.
									if (num <= 1
											&& PrefKey.CONFIRM_DELETE_PRODUCT
													.getBoolean(ProductActivity.this)
											&& operable) {

										AlertDialog.Builder builder = new AlertDialog.Builder(
												ProductActivity.this);
										builder.setTitle(model.getProductName());
										builder.setMessage(getString(R.string.alert_delete_product)
												+ "\n"
												+ getString(R.string.alert_confirm));
										builder.setPositiveButton(
												R.string.button_ok,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// The rate button is enabled again only once no rows
														// remain.
														decrement(position);

														// 商品が無い時だけ税率変更ボタンを有効にする
														((PosQuery) q.id(R.id.taxRateChangeBtn))
																.enabled(purchaseListModel.purchaseList
																		.size() == 0);
														operable = true;
													}
												});
										builder.setNegativeButton(
												R.string.button_cancel,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														operable = true;
													}
												});

										AlertDialog dialog = builder.show();
										dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(
													DialogInterface dialog) {
												operable = true;
											}
										});

										// Set after showing the dialog, so taps while it is open
										// are ignored.
										operable = false;

									} else {
										if (operable) {
											decrement(position);

											// 商品が無い時だけ税率変更ボタンを有効にする
											((PosQuery) q.id(R.id.taxRateChangeBtn))
													.enabled(purchaseListModel.purchaseList
															.size() == 0);
										}
									}



								}
							}
						});

				aq.id(R.id.plus).clicked(new View.OnClickListener() {
					public void onClick(View v) {
						if (mode != PosBillType.CANCEL) {
							increment(position);

						}
					}
				});

				if (useReducedTax) {

					String hexColor;

					// Rows without a colour get the default one stored on them.
					if (item.getHexColor() == null) {
						hexColor = defaultHexColor;
					} else {
						hexColor = item.getHexColor();
					}
					item.setHexColor(hexColor);

					// 軽減税率ボタン表示/非表示制御
					String caption;

					if(item.getReducedTaxId() == null) {
						caption = "標準";
					} else {
						caption = item.getTaxName();
					}

					// Tax-free rows get no toggle button.
					if(item.getTaxType() == TaxType.TAX_FREE.getValue()) {
						aq.id(R.id.taxToggleButton).invisible();
					} else {
						int rgb = Integer.parseInt(hexColor.replace("#", ""), 16);

						String textHexColor = rgb >= Integer.parseInt("a0a0a0", 16) ? "#303030" : "#ffffff";

						aq.id(R.id.taxToggleButton).backgroundColor(ColorUtil.getRGB(hexColor, ProductActivity.this))
								.textColor(ColorUtil.getRGB(textHexColor, ProductActivity.this)).text(caption).visible()
								.clicked(new View.OnClickListener() {
									public void onClick(View v) {
										if (mode != PosBillType.CANCEL) {
											changeToggle(item, v, aq);
										}
									}
								});
					}

				}

				// Point target text appears only with STORES_USE_FLG and a customer; tapping flips
				// the flag unless the row's point type is 2.
				if (PrefKey.STORES_USE_FLG.getBoolean(ProductActivity.this) && customerModel != null) {
					dispPointTarget(aq.id(R.id.pointTargetText).getTextView(), item);
					aq.id(R.id.pointTargetText).visible().clicked(new View.OnClickListener() {
						public void onClick(View v) {
							if (item.getExPointTargetType() != 2
									&& mode != PosBillType.CANCEL) {
								item.setPointTargetFlg(item.getPointTargetFlg() == 1 ? 0 : 1);
								dispPointTarget(aq.id(R.id.pointTargetText).getTextView(), item);
							}
						}
					});
				} else {
					aq.id(R.id.pointTargetText).gone();
				}

				// Discounted rows highlight their unit price.
				if (purchaseListModel.purchaseList.get(position).getDiscountPrice() != -1) {
					aq.id(R.id.unit_price)
							.getTextView()
							.setBackgroundColor(
									getResources().getColor(
											R.color.discountBackColor));
				} else {
					aq.id(R.id.unit_price)
							.getTextView()
							.setBackgroundColor(
									getResources().getColor(
											R.color.tapTextAreaStartColor));
				}

			}

			return view;
		}

		/**
		 * ポイント対象・対象外の切り替えの表示処理
		 */
		private void dispPointTarget(TextView v, PurchaseModel item) {
			//表示による背景表示
			if (item.getExPointTargetType() != 2) {
				// Point type 2 rows get a transparent background instead of the tap area look.
				v.setBackground(getResources().getDrawable(R.drawable.tap_area_color));
			} else {
				v.setBackgroundColor(Color.TRANSPARENT);
			}

			//表示による文字色表示
			if (item.getPointTargetFlg() == 1) {
				v.setText("対象");
				v.setTextColor(Color.RED);
			} else {
				v.setText("対象外");
				v.setTextColor(Color.BLACK);
			}
		}
	}

	/**
	 * 商品情報表示クラス
	 */
	private class HoldPurchaseAdapter extends ArrayAdapter<PurchaseListModel> {
		private LayoutInflater layoutInflater;

		private HoldPurchaseAdapter(Context context, int resource,
				List<PurchaseListModel> purchaseList) {
			super(context, resource, purchaseList);


			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = layoutInflater.inflate(
						R.layout.view_hold_purchase, null);
			}

			final PurchaseListModel item = getItem(position);
			if (item != null) {
				AQuery aq = new AQuery(view);

				// Shows the hold time, the first row's name and count, and a marker when more rows
				// follow; only non-empty lists are ever held, so row 0 exists.
				aq.id(R.id.holdTimeTextView).text(item.getRegistTime());
				aq.id(R.id.product).text(item.purchaseList.get(0).getProductName());
				aq.id(R.id.num).text(item.purchaseList.get(0).getProductNum() + "点");
				if (1 < item.purchaseList.size()) {
					aq.id(R.id.etc).text("他数点");
				} else {
					aq.id(R.id.etc).text("");
				}
			}
			return view;

		}
	}

}
