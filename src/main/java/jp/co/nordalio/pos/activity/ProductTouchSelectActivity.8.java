package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.ProductDto;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.constant.AnimationType;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.constant.TaxType;
import jp.co.nordalio.pos.common.util.ColorUtil;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.entity.MImg;
import jp.co.nordalio.pos.entity.MProduct;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.model.PicListModel;
import jp.co.nordalio.pos.model.PurchaseCancelModel;
import jp.co.nordalio.pos.model.PurchaseListModel;
import jp.co.nordalio.pos.model.PurchaseModel;
import jp.co.nordalio.pos.view.DsToast;

import org.apache.commons.lang3.StringUtils;

public class ProductTouchSelectActivity extends CustomerDisplayActivity {

	private static String defaultHexColor;

	/** GridViewがスクロール中かどうか */
	private static boolean isScrolling = false;

	/** GridViewが最下部に到達したかどうか */
	private static boolean isGridViewLast = false;

	/** 全商品を表示済みかどうか */
	private static boolean isMaxProduct = false;

	// 各種変数
	private AndroidConnectionSource connectionSource;

	private CustomerModel customerModel;

	GridView gridView;

	PicListModel picListModel;

	/** GridViewの商品Adapter */
	ProductAdapter productAdapter;

	private List<MProduct> productList;

	PurchaseListModel purchaseListModel;

	PurchaseCancelModel purchaseCancelModel = new PurchaseCancelModel();

	/** GridViewの商品リストの追加取得件数 */
	private static final Long displayCountAddMax = 60L;

	/** 会計のフラグ */
	PosBillType mode = PosBillType.SALE;

	/** プルダウンの変更フラグ */
	private int viewModeFlg = 2;

	/** 軽減税率を表示するかどうかのフラグ */
	private boolean useReducedTax = true;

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

				((AQuery)aq.id(R.id.holdTimeTextView)).text(item.getRegistTime());
				((AQuery)aq.id(R.id.product)).text(item.purchaseList.get(0).getProductName());
				((AQuery)aq.id(R.id.num)).text(item.purchaseList.get(0).getProductNum() + "点");
				// With more than one line, "他数点" marks the rest.
				if (1 < item.purchaseList.size()){
					((AQuery)aq.id(R.id.etc)).text("他数点");
				} else {
					((AQuery)aq.id(R.id.etc)).text("");
				}
			}

			return view;
		}
	}
	/**
	 * 商品リストのPurchaseAdapterクラス
	 */
	private class PurchaseAdapter extends ArrayAdapter<PurchaseModel> {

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
				// The layout is picked only when a row is first inflated. Recycled rows keep
				// theirs, so changing useReducedTax affects only new rows.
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

				((AQuery) aq.id(R.id.productNameTextView).text(item.getProductName())).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						productAdapter.productNotSelected();
						int[] anchorPos = new int[2];
						v.getLocationOnScreen(anchorPos);
						toastCancel();
						// Shows the full product name next to the tapped cell. Any previous toast
						// is cancelled first, so only one is visible.
						limetedToast = DsToast.makeText(ProductTouchSelectActivity.this,
								item.getProductName(), Toast.LENGTH_LONG, 20.0F);
						limetedToast.setGravity(Gravity.TOP | Gravity.LEFT, anchorPos[0], anchorPos[1]);
						limetedToast.show();
					}
				});

				((AQuery)aq.id(R.id.productNumTextView)).text(String.valueOf(item.getProductNum()));

				int price = getUnitPrice(item);

				// Tax type 1 shows a tax-included price. A unit price of 1000 with taxPrice 80
				// displays as 1080 with the yen sign.
				if (item.getTaxType() == 1){
					price += item.getTaxPrice();
				}

				((AQuery)aq.id(R.id.unitPriceTextView).text("¥" + CommaUtil.withComma(price))).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						productAdapter.productNotSelected();
						if (PosBillType.CANCEL != mode){
							// Discount type 2 cannot be discounted, so a message is shown instead
							// of the discount screen.
							if(item.getDiscountType() == 2){
								toastCancel();
								limetedToast = DsToast.makeText(
										ProductTouchSelectActivity.this,
										jp.co.nordalio.pos.R.string.not_discount_message,
										Toast.LENGTH_LONG, 20.0F);
								limetedToast.setGravity(Gravity.CENTER, 0, 0);
								limetedToast.show();
							} else {
								// The discount screen gets the whole cart and screen state, so it
								// can return to this same state.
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
				((AQuery) aq.id(R.id.minusImgButton)).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						productAdapter.productNotSelected();
						/** 商品の数量を0にするとリストビューから削除する */
						if (PosBillType.CANCEL != mode) {
							// Reads the cart by adapter position, so this adapter's list must stay
							// index-aligned with purchaseListModel.purchaseList.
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
										// Changing the tax rate is allowed only while the cart is
										// empty.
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
								// Any close, including back or outside tap, re-enables the minus
								// buttons, so operable can never stay false.
								alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										operable = true;
									}
								});

								// Set after show(), so further minus taps on any row are ignored
								// until the dialog closes.
								operable = false;
							} else if (operable){
								decrement(position);
								q.id(R.id.taxRateChangeBtn).enabled(purchaseListModel.purchaseList.size() == 0);
							}
						}
					}
				});

				//未選択状態に戻す
				((AQuery)aq.id(R.id.plusImgButton)).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						productAdapter.productNotSelected();
						// 商品の数量をセットする
						if (PosBillType.CANCEL != mode) {
							increment(position);
						}
					}
				});

				if (useReducedTax) {
					String hexColor = null;
					if (item.getHexColor() == null) {
						hexColor = defaultHexColor;
					} else {
						hexColor = item.getHexColor();
					}
					// The default colour is written back to the item, so later reads see a colour
					// and not null.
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
						// Text colour is chosen by comparing the whole 24-bit value, so the red
						// byte dominates. "#b00000" is above 0xa0a0a0 and gets dark text, while
						// "#9fffff" is below it and gets white. hexColor must be plain hex digits,
						// with or without '#'. Null or non-hex text throws NumberFormatException.
						if(Integer.parseInt(hexColor.replace("#", ""), 16)
								>= Integer.parseInt("a0a0a0", 16)){
							textHexColor = "#303030";
						}

						// トグルボタン初期表示
						((AQuery)aq.id(R.id.taxToggleButton)
								.visible()
								.backgroundColor(ColorUtil.getRGB(hexColor, ProductTouchSelectActivity.this))
								.textColor(ColorUtil.getRGB(textHexColor, ProductTouchSelectActivity.this))
								.text(text))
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

				// A discount price of -1 means no discount. Any other value tints the price cell.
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
		 * -1 means no tile is highlighted.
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

		/**
		 * Each cart row tap calls this first, so any grid highlight is cleared.
		 */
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
				// A recycled tile is reset to the loading image first, so the previous product's
				// picture is never shown for this one.
				holder = (ViewHolder)view.getTag();
				holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.image.setImageResource(R.drawable.now_loading);

			}

			if(position == selectedPosition){
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.grid_item_selected));

			} else {
				view.setBackgroundColor(getResources().getColor(R.color.gridItemColor));
			}

			final MProduct item = getItem(position);

			if (item != null) {

				final AQuery aq = new AQuery(view);

				holder.jancode.setText(String.valueOf(item.getJanCode()));
				// The position is stored in a hidden field and parsed back on click. The
				// highlighted tile therefore follows the tile tapped, not the item it later shows.
				holder.position.setText(String.valueOf(position));
				holder.productName.setText(item.getProductName());
				holder.price.setText(CommaUtil.withCommaYen(item.getSellingPrice().intValue()));

				//商品画像取得
				if (item.getImgId() != null) {
					try {
						Dao<MImg, Integer> imgDao = DaoManager.createDao(
								connectionSource, MImg.class);

						QueryBuilder<MImg, Integer> imgQB = imgDao.queryBuilder();
						Where<MImg, Integer> imgWhere = imgQB.where();
						imgWhere.eq("imgId", item.getImgId());

						// Assumes a row exists for every imgId. The result is dereferenced without
						// a check.
						MImg img = imgDao.queryForFirst(imgWhere.prepare());

						//取得したバイト配列をイメージに変換
						byte[] imgByteArray = img.getImgFile();

						holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);

						// While scrolling, the tile keeps the loading image. invalidateViews on
						// idle rebinds the tiles and loads their images.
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
						if (PosBillType.CANCEL != mode){
							CharSequence jancode = aq.id(R.id.productJanCodeHidden).getText();
							// Must be set before notifyDataSetChanged so the redraw highlights the
							// tapped tile.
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

		private AQuery aq;

		private GridViewOnScrollListener(LinearLayout rootview) {
			aq = new AQuery(rootview);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				isScrolling = false;

				if (isGridViewLast) {
					// 現在商品リストの表示数取得
					Long count = Integer.valueOf(productList.size()).longValue();

					List<MProduct> addList = null;

					// カテゴリが未選択か確認
					String scrollCategoryId = String.valueOf(aq.id(R.id.categoryIdHiddenTextView).getText());

					// An empty hidden category id means no category is selected, so paging runs
					// over all products.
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
						isMaxProduct = true;
					}

					productAdapter.notifyDataSetChanged();
				}
				// Rebinds the visible tiles so images skipped during scrolling are loaded.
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
				isGridViewLast = true;
				aq.id(R.id.nowLoading).visibility(View.VISIBLE);

			}else{
				isGridViewLast = false;
				aq.id(R.id.nowLoading).visibility(View.GONE);
			}
		}
	}

	/**
	 * The sale date row appears only when OM_FLG is on. Hiding the rows also clears the chosen
	 * date.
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
					// Retry repeats the customer lookup with the bill's card number. Cancel just
					// closes the dialog.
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
					// OK reopens the date picker for the sale date field.
					showDatePicker(R.id.saleDateTxt);
				}
			})
			.show();
	}

	private void showDatePicker(final int datePickerField) {
		// "Now" is taken once, when the picker opens, and later choices are checked against it.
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

					// The picker's month is 0-based. After +1 it is compared with nowMonth, which
					// was raised the same way.
					monthOfYear = monthOfYear + 1;

					// Future dates are rejected year first, then month, then day, and the field is
					// left unchanged.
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
						// Written as year/MM/dd. Month index 2 with day 5 becomes "/03/05".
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
	 * Holds the last toast so toastCancel can close it before a new one is shown.
	 */
	protected Toast limetedToast;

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
