package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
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
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.AnimationType;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.entity.MConfig;
import jp.co.nordalio.pos.entity.MReducedTax;
import jp.co.nordalio.pos.entity.MShopPrice;
import jp.co.nordalio.pos.manager.ProductLoadManager;
import jp.co.nordalio.pos.model.CampaignModel;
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
import jp.co.nordalio.pos.view.popup.PopupTenKey;
import jp.co.nordalio.pos.view.popup.StoresCustomerSearchPopup;
import jp.co.nordalio.pos.view.popup.TaxRateChangePopup;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class ProductActivity extends CustomerDisplayActivity {
	protected Toast limetedToast;

	private static final String DEFAULT_TAX_BTN_CAPTION = "標準";
    private AndroidConnectionSource connectionSource;
    private DatabaseHelper dbHelper;
	private ProductLoadManager productLoader;
	static private String defaultHexColor;
	private boolean useReducedTax = true;

	PurchaseAdapter purchaseAdapter;
    protected Map<Long, MReducedTax> reducedTaxMap = null;

	private CouponModel couponModel;
	private List<MReducedTax> mReducedTaxList;
	private List<String> hexColors = new ArrayList<String>();

	private CampaignModel campaignModel;
	private CustomerModel customerModel;
	SimpleSideDrawer holdListSlidingMenu;
	HoldPurchaseAdapter holdPurchaseAdapter;
	ListView listView;
	PicListModel picListModel;
	private Set<Long> pointNaProductSet;
	private PointTargetModel pointTargetModel;
	private PopupTenKey popCustomer;
	private PopupTenKey popProduct;
	private StoresCustomerSearchPopup popStoresCustomer;
	PurchaseListModel purchaseListModel;
	PurchaseCancelModel purchaseCancelModel = new PurchaseCancelModel();
	PosBillType mode = PosBillType.SALE;
	private List<MConfig> priceSegmentList = null;
	private List<MShopPrice> shopPriceList = null;
	private int priceSegment = 0;
	private boolean barcodeStart = false;
	private int viewModeFlg = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The layout is chosen by display size.
		if(checkDisplaySize()){
			setContentView(R.layout.activity_product, PosActivity.HeaderMode.NO_BACK);
		}else{
			setContentView(R.layout.activity_product_600dp, PosActivity.HeaderMode.NO_BACK);
		}
		setPosTitle(R.string.product_title);

		dbHelper = new DatabaseHelper(this);				//DBヘルパーの生成
		connectionSource = new AndroidConnectionSource(dbHelper);
		productLoader = new ProductLoadManager(dbHelper);
		//環境設定フラグが"有効"ならばPos_reducedTaxテーブルから適用する税率のレコードを読み込む
		useReducedTax = PrefKey.USE_REDUCED_TAX.getBoolean(this);
		// The reduced tax list is read only on first use while the setting is on.
		if(useReducedTax && mReducedTaxList == null) setReducedTax();

		if(!useReducedTax){//設定フラグが無効な場合、軽減税率区分ボタン非表示
			q.id(R.id.reducedtax).gone();
		}else if(!PrefKey.PRICE_SETTING_OPTION.getBoolean(this)){//軽減税率フラグON、商品単価区分OFFの場合

		}

		// The register employee is always the first staff entry, and the code is recorded in
		// addedPic.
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
		picListModel.addedPic.add(picCode);

		listView = (ListView)findViewById(R.id.purchaseListView);

		//データの生成
		purchaseListModel = new PurchaseListModel();
		purchaseListModel.purchaseList = new ArrayList<PurchaseModel>();
		purchaseListModel.purchaseLog = new HashMap<String, PurchaseModel>();

		ProductDto productDto = getTransitionDto(ProductDto.class);

		// 単価選択初期化
		if(PrefKey.PRICE_SETTING_OPTION.getBoolean(this)){
            try {
                Dao<MConfig, Integer> configDao = DaoManager.createDao(connectionSource, MConfig.class);
                Dao<MShopPrice, Integer> shopPriceDao = DaoManager.createDao(connectionSource, MShopPrice.class);
                QueryBuilder<MConfig, Integer> priceSettingBuilder = configDao.queryBuilder();
                Where<MConfig, Integer> priceWhere = priceSettingBuilder.where();
                // Only undeleted price category rows are read, in ascending order of value.
                priceWhere.eq("value2", "商品単価区分").and().eq("delFlg", "0");
                priceSettingBuilder.orderBy("value",true);
                priceSegmentList = configDao.query(priceWhere.prepare());
                shopPriceList = shopPriceDao.queryForAll();
                // The two DAOs serve only these queries, so they are dropped from DaoManager's
                // caches once the lists are read.
                DaoManager.clearDaoCache();
                DaoManager.clearCache();
                DaoManager.unregisterDao(connectionSource, configDao);
                DaoManager.unregisterDao(connectionSource, shopPriceDao);
            } catch (SQLException e) {
                e.printStackTrace();
            }
			// The chosen price segment lives in app data across screens, and 0 means none was
			// chosen yet.
			if(getAppData().getPriceSegment() != 0) {
				priceSegment = getAppData().getPriceSegment();
			}
			// Segment 0 and an already chosen segment call getPriceSettingData with different
			// third arguments. The result is stored back so the next screen sees the same segment.
			MConfig values = priceSegment == 0?getPriceSettingData(priceSegment, true, true):getPriceSettingData(priceSegment, true, false);
			getAppData().setPriceSegment(priceSegment);
			q.id(R.id.priceSettingLabelTextView).getTextView().setText(values.getId());
		}else{
			q.id(R.id.priceSettingLabelTextView).gone();
		}

		//他画面からの遷移後処理
		if(productDto != null){
			// Models are restored only when the DTO carries a purchase list. Otherwise only mode
			// and customer carry over.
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
				for(int i=0; i<purchaseListModel.purchaseList.size(); i++){

					// A stored discount price replaces the per-unit calculation. For example,
					// discountPrice 300 with productNum 2 gives a line price of 600; -1 means no
					// discount price is set.
					if(purchaseListModel.purchaseList.get(i).getDiscountPrice() != -1){	//割引金額が入っている場合
						PurchaseModel model = purchaseListModel.purchaseList.get(i);
						int price = model.getDiscountPrice();
						int productPrice = price * model.getProductNum();
						model.setPrice(productPrice);
					}else{//割引金額が入っていない場合
						PurchaseModel model = purchaseListModel.purchaseList.get(i);
						switch (model.getTaxType()){
							case 1:
								// For tax types 1 to 3, the line price is (unit price minus
								// per-unit discount) times quantity. A modification price of -1
								// means the unit price applies. For example, unitPrice 500,
								// discount 50 and productNum 3 give 1350. Other tax types keep
								// their stored price.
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
				calc();
				// Nothing is sent in CANCEL mode. Load data and view mode 2 send the bill, and
				// every other case sends the discount view.
				if (mode != PosBillType.CANCEL) {
					if(productDto.viewModeFlg == 2 || productDto.isLordData()){//ロードデータの時
						outputBill();
					}else{
						outputDiscount();
					}
				}
			}else{//商品未購入の場合
				if(productDto.getMode() != null) mode = productDto.getMode();
				if(productDto.getCustomerModel() != null) {
					customerModel = productDto.getCustomerModel();
					setCustomerInfo(customerModel);
				}
			}
			//オムニ連携処理
			if(PrefKey.OM_FLG.getBoolean(this) && mode == PosBillType.RETURNED){
				int orgPurchaseDateInt = productDto.getOmPointCalcDate();
				// A date of 0 means no original purchase date. Any other value is yyyyMMdd and is
				// shown with separators.
				if(orgPurchaseDateInt != 0) q.id(R.id.saleDateTxt).text(DateUtil.convert(String.valueOf(orgPurchaseDateInt), DateUtil.Format.FORMAT_YYYYMMDD, DateUtil.Format.FORMAT_YYYYMMDD_WITH_SEPARATE));
			}
		}

		//ポイント連携前提対象
		if(!PrefKey.STORES_USE_FLG.getBoolean(this)||customerModel==null){
			q.id(R.id.pointTargetLabel).gone();
		}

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
            setPointTargetDivision();
            //顧客情報ボタンの設定
			q.id(R.id.customerButton).clicked(new View.OnClickListener() {
				public void onClick(View v) {
					if (mode != PosBillType.CANCEL) {
						if (popCustomer != null && popCustomer.isShowing()) {
							popCustomer.dismiss();
						} else if ((popStoresCustomer != null && popStoresCustomer.isShowing()) || (PrefKey.STORES_USE_FLG.getBoolean(ProductActivity.this) && mode == PosBillType.RETURNED)) {
							return;
						}
						if (!PrefKey.STORES_USE_FLG.getBoolean(ProductActivity.this)) {
							int layout;
							// The AMC, omni and point protection flags all use the phone layout.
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
				// Clearing does nothing when there are no items and no customer.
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
				// Payment needs at least one item, and otherwise a toast is shown.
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
						return;
					}
					// オムニ利用設定フラグが有効で日付が選択されていない場合
					if (PrefKey.OM_FLG.getBoolean(ProductActivity.this)
							&& mode == PosBillType.RETURNED /* 返品モード */
							&& StringUtils.isEmpty(q.id(R.id.saleDateTxt).getText())) {
						// 日付選択エラーダイアログ表示メソッド
						showErrorNonSelectDate();
						return;
					}
					// The connection is closed before leaving for the subtotal screen.
					connectionSource.close();

					calcPointTargetPrice();

					// Without customer management, an empty PointTargetModel is passed so the next
					// screen never receives null.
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
					outputBill();
					// オムニ利用設定フラグが有効の場合：購買時間、返品時間
					if (PrefKey.OM_FLG.getBoolean(ProductActivity.this)) {
						// The point calculation date depends on mode. SALE uses the service start
						// date. RETURNED uses the chosen sale date. CANCEL uses the original
						// bill's date when omni info exists and otherwise the service start date.
						int calcData = 0;
						switch (mode) {
							case SALE:
								calcData = NumberUtils.toInt(PrefKey.START_SERVICE_DATE.getString(ProductActivity.this));
								break;
							case RETURNED:
								// The separators are stripped so the displayed date becomes the
								// plain yyyyMMdd digits. NumberUtils.toInt returns 0 for text it
								// cannot parse.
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
				ProductDto productDto = new ProductDto();
				// The purchase list is passed only when it has items.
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
				// The connection is closed before moving to the touch selection screen.
				connectionSource.close();
				//商品タッチ画面選択画面に遷移
				next(ProductTouchSelectActivity.class, productDto);
			}
		});

		//保留
		q.id(R.id.hold).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				if(mode == PosBillType.SALE){
					if(!purchaseListModel.purchaseList.isEmpty()){
						// The held list is stamped with the time and carries its staff list and
						// customer. The screen then restarts with no DTO, so it opens empty.
						purchaseListModel.setRegistTime(getCurrentTime());
						purchaseListModel.setPicListModel(picListModel);
						purchaseListModel.setCustomerModel(customerModel);
						getAppData().addPurchaseList(purchaseListModel);
						next(ProductActivity.class);
						Toast limetedToast = DsToast.makeText(ProductActivity.this, R.string.hold_message, Toast.LENGTH_LONG, 20);
						limetedToast.setGravity(Gravity.CENTER, 0, 0);
						limetedToast.show();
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
					// The price segment cannot be changed in cancel mode.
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
			// The hold drawer is built only when app data already holds at least one list.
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
								// Every field is read by position before removePurchaseList shifts
								// the list. The current non-empty sale is added back only after
								// the removal, so the chosen entry and the held cart swap places.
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
										// When the last held entry is deleted, the icon is hidden
										// and the drawer closed, since there is nothing left to
										// open.
										getAppData().removePurchaseList(position);
										holdPurchaseAdapter.notifyDataSetChanged();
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
							// Returning false leaves the long press unconsumed, so an item click
							// can follow it. The click listener checks alert.isShowing() so that
							// this click does not load the entry whose deletion is being
							// confirmed.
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
		// A LoadProductDto overrides the mode. A receipt loads only when a receipt number is
		// present and the mode is RETURNED or CANCEL.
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
		// Coming back from a bill always means cancel mode for that receipt.
		if(billDto != null){
			mode = PosBillType.CANCEL;
			loadReceipt(billDto.getReceiptNo());
		}
		// The label and background follow whichever mode was set last above, including one set by
		// a loaded receipt.
		q.id(R.id.modeButton).text(getModeName(mode));
		refreshBackGroundColor();

		//バーコード呼び出し
		ProductBarcodeDto newProductDto = getTransitionDto(ProductBarcodeDto.class);
		if(newProductDto != null){
			// The flag is set before processing, so processBarcode runs with it already true.
			barcodeStart = true;
			processBarcode(newProductDto.getBarcode());
		}

		//領収書番号表示
		dispReceiptNo();

		// オムニ対応初期化：日付選択領域クリック
		if (PrefKey.OM_FLG.getBoolean(this)) {
			q.id(R.id.saleDateTxt).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					/**日付選択ダイアログ表示メソッド呼び出し**/
					showDatePicker(R.id.saleDateTxt);
				}
			});
		}

	}

}
