package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import java.util.Calendar;
import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.ProductDto;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.constant.AnimationType;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.constant.TaxType;
import jp.co.nordalio.pos.common.util.ColorUtil;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.entity.MConfig;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.model.PicListModel;
import jp.co.nordalio.pos.model.PurchaseCancelModel;
import jp.co.nordalio.pos.model.PurchaseListModel;
import jp.co.nordalio.pos.model.PurchaseModel;
import jp.co.nordalio.pos.view.DsToast;

import org.apache.commons.lang3.StringUtils;

/**
 * レジ画面
 */
public class ProductActivity extends CustomerDisplayActivity {
	/** 軽減税率ボタンのデフォルト背景色 */
	private static String         defaultHexColor;
	private CustomerModel         customerModel;
	PicListModel                  picListModel;
	PurchaseListModel             purchaseListModel;
	PurchaseCancelModel           purchaseCancelModel = new PurchaseCancelModel();
	PosBillType                   mode            = PosBillType.SALE;
	private int                   viewModeFlg     = 1;
	private boolean               useReducedTax   = true;             //軽減税率対応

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
								// Retrying looks up the customer again with the card number from
								// the bill being cancelled.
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
		if (disp) {
			((PosQuery) q.id(R.id.taxRateChangeDiv)).visible();
			// The sale-date area appears only when OM_FLG is set. Hiding the areas also clears any
			// sale date already chosen.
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
								// After this error, OK reopens the picker so a sale date can be
								// chosen.
								showDatePicker(R.id.saleDateTxt);
							}
						}).show();
	}

	private void showDatePicker(final int id) {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);

		final DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker picker, int years,
							int monthOfYear, int dayOfMonth) {
						// "Now" comes from the Calendar taken when the picker was opened. Any date
						// after that day is rejected with a toast and the text is left unchanged.
						int nowYear = calendar.get(Calendar.YEAR);
						int nowMonth = calendar.get(Calendar.MONTH) + 1;
						int nowDay = calendar.get(Calendar.DATE);
						// DatePicker months start at 0, so this shifts the month to match
						// nowMonth, which is 1-based.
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
							// The date is written as year/MM/dd with zero padding, so month 3, day
							// 7 becomes "/03/07".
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
	 * 商品名表示用Toast
	 */
	protected Toast limetedToast;

	/**
	 * 表示中のToastを消す
	 */
	protected void toastCancel() {
		// Only one product toast is shown at a time. The previous one is cancelled before a new
		// one is made.
		if (limetedToast != null) {
			limetedToast.cancel();
		}
	}

	/* (非 Javadoc)
	 * @see jp.co.nordalio.pos.common.activity.CustomerDisplayActivity#showCustomerDisplayMessage()
	 */
	@Override
	public void showCustomerDisplayMessage() {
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
			// The layout is chosen only when a new row is inflated. Recycled rows keep whichever
			// layout they were first given.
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
				// Listeners and texts are set again on every call because a recycled row may still
				// hold another item's state.
				AQuery aq = new AQuery(view);
				((AQuery) aq.id(R.id.product_name).text(item.getProductName()))
						.clicked(new View.OnClickListener() {
							public void onClick(View v) {
								int[] anchorPos = new int[2];
								v.getLocationOnScreen(anchorPos);
								toastCancel();
								limetedToast = DsToast.makeText(
										ProductActivity.this,
										item.getProductName(),
										Toast.LENGTH_LONG, 20.0F);
								// The toast is placed at the tapped name's position on screen.
								limetedToast.setGravity(Gravity.TOP
										| Gravity.LEFT, anchorPos[0],
										anchorPos[1]);
								limetedToast.show();
							}
						});

				int unitPrice;

				// The price shown is the discount price if one is set, else the modified price,
				// else the list price; -1 means "not set" for both overrides.
				if (item.getDiscountPrice() == -1) {
					if (item.getModificationPrice() == -1) {
						unitPrice = item.getUnitPrice();

					} else {
						unitPrice = item.getModificationPrice();
					}
				} else {
					unitPrice = item.getDiscountPrice();
				}
				// Tax type 1 (tax-included) adds the item's tax to the shown unit price. For
				// example, a unit price of 1000 with a tax price of 100 shows as ¥1,100, and a
				// quantity of 3 then shows a total of ¥3,300.
				if (item.getTaxType() == 1) {
					unitPrice += item.getTaxPrice();
				}

				((AQuery) aq.id(R.id.unit_price).text(
						"\u00A5" + CommaUtil.withComma(unitPrice)))
						.clicked(new View.OnClickListener() {
							public void onClick(View v) {
								// Price editing, quantity changes and toggles are all ignored in
								// cancel mode.
								if (mode != PosBillType.CANCEL) {
									// Discount type 2 items cannot be discounted, so a toast is
									// shown instead of opening the discount screen.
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

				((AQuery) aq.id(R.id.taxTypeTextView)).text(taxType);

				((AQuery) aq.id(R.id.product_num)).text(String.valueOf(item
						.getProductNum()));

				if (PrefKey.PRICE_SETTING_OPTION.getBoolean(ProductActivity.this)) {
					MConfig priceSettingData = getPriceSettingData(item.getPriceSegment(), false, false);
					aq.id(R.id.priceSettingRowLabelTextView).getTextView().setText(priceSettingData.getId());
					aq.id(R.id.priceSettingRowLabelTextView).clicked(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mode != PosBillType.CANCEL) {
								PurchaseModel model = item;
								MConfig priceSettingData = getPriceSettingData(model.getPriceSegment(), false, true, model.getDivisionId());
								((AQuery) aq.id(R.id.priceSettingRowLabelTextView)).getTextView().setText(priceSettingData != null ? priceSettingData.getId() : "");

								// The chosen price segment comes from the config value and must be
								// numeric. It is stored on the model before the price is
								// recalculated.
								int seg = Integer.parseInt(priceSettingData.getValue());
								model.setPriceSegment(seg);
								model = decideProductPrice(model);
								if (PrefKey.STORES_USE_FLG.getBoolean(ProductActivity.this) && customerModel != null) {
									// For point-target types 0 and 2 the item is never a point
									// target. For type 1 it is a target unless segment 2 was
									// chosen. Any other type makes it a target.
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
								// The entry is read back from the list at this position after
								// saving, not taken from the local model.
								outputChangePrice(purchaseListModel.purchaseList.get(position));
							}
						}
					});
				} else {
					// With the price-setting option off, the label is removed from the layout.
					aq.id(R.id.priceSettingRowLabelTextView).getTextView().setVisibility(View.GONE);
				}

				((AQuery) aq.id(R.id.price)).text("\u00A5"
						+ CommaUtil.withComma(item.getProductNum()
								* unitPrice));

				((AQuery) aq.id(R.id.minus))
						.clicked(new View.OnClickListener() {
							public void onClick(View v) {
								if (mode != PosBillType.CANCEL) {


									PurchaseModel model = purchaseListModel.purchaseList
											.get(position);
									final int num = model.getProductNum();

									// The confirmation dialog is used only when one or fewer are
									// left and confirmation is enabled. While it is open, operable
									// stays false, so further minus taps do nothing until OK,
									// Cancel or dismissal sets it back to true.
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
														// The tax-rate change button is enabled only once
														// the list is empty.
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

										// This is set after show(), so the dialog's own buttons
										// and the dismiss listener are what clear it.
										operable = false;

									} else {
										if (operable) {
											// This path runs with no confirmation. It is still
											// blocked while a delete confirmation is open.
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

				((AQuery) aq.id(R.id.plus)).clicked(new View.OnClickListener() {
					public void onClick(View v) {
						if (mode != PosBillType.CANCEL) {
							increment(position);

						}
					}
				});

				if (useReducedTax) {

					String hexColor;

					if (item.getHexColor() == null) {
						hexColor = defaultHexColor;
					} else {
						hexColor = item.getHexColor();
					}
					// The resolved color is written back so the item keeps the default color from
					// here on.
					item.setHexColor(hexColor);

					// 軽減税率ボタン表示/非表示制御
					String caption;

					if(item.getReducedTaxId() == null) {
						caption = "標準";
					} else {
						caption = item.getTaxName();
					}

					// Tax-free items hide the reduced-tax toggle entirely.
					if(item.getTaxType() == TaxType.TAX_FREE.getValue()) {
						((AQuery) aq.id(R.id.taxToggleButton)).invisible();
					} else {
						int rgb = Integer.parseInt(hexColor.replace("#", ""), 16);

						// The comparison uses the packed RGB integer, so the red channel decides
						// almost every case. "#b00000" is at or above 0xa0a0a0 and gets dark text,
						// while "#90ffff" is below it and gets white text.
						String textHexColor = rgb >= Integer.parseInt("a0a0a0", 16) ? "#303030" : "#ffffff";

						((AQuery) aq.id(R.id.taxToggleButton).backgroundColor(ColorUtil.getRGB(hexColor, ProductActivity.this))
								.textColor(ColorUtil.getRGB(textHexColor, ProductActivity.this)).text(caption).visible())
								.clicked(new View.OnClickListener() {
									public void onClick(View v) {
										if (mode != PosBillType.CANCEL) {
											changeToggle(item, v, aq);
										}
									}
								});
					}

				}

				if (PrefKey.STORES_USE_FLG.getBoolean(ProductActivity.this) && customerModel != null) {
					dispPointTarget(aq.id(R.id.pointTargetText).getTextView(), item);
					((AQuery) aq.id(R.id.pointTargetText).visible()).clicked(new View.OnClickListener() {
						public void onClick(View v) {
							// Items with point-target type 2 are fixed and cannot be toggled. In
							// the display they get a transparent background instead of the
							// tap-area drawable.
							if (item.getExPointTargetType() != 2
									&& mode != PosBillType.CANCEL) {
								item.setPointTargetFlg(item.getPointTargetFlg() == 1 ? 0 : 1);
								dispPointTarget(((AQuery) aq.id(R.id.pointTargetText)).getTextView(), item);
							}
						}
					});
				} else {
					((AQuery) aq.id(R.id.pointTargetText)).gone();
				}

				// Both branches set the background so a recycled row does not keep a previous
				// item's discount highlight.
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

				((AQuery) aq.id(R.id.holdTimeTextView)).text(item.getRegistTime());
				((AQuery) aq.id(R.id.product)).text(item.purchaseList.get(0).getProductName());
				((AQuery) aq.id(R.id.num)).text(item.purchaseList.get(0).getProductNum() + "点");
				// When there is more than one item, "他数点" marks the others.
				if (1 < item.purchaseList.size()) {
					((AQuery) aq.id(R.id.etc)).text("他数点");
				} else {
					((AQuery) aq.id(R.id.etc)).text("");
				}
			}
			return view;

		}
	}

}
