package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.ProductDto;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.listener.TenKeyListener;
import jp.co.nordalio.pos.common.util.CalculationDiscountUtil;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.entity.MCoupon;
import jp.co.nordalio.pos.model.CouponModel;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.model.PaymentTypeListModel;
import jp.co.nordalio.pos.model.PaymentTypeModel;
import jp.co.nordalio.pos.view.listener.ResultListener;

public class SubtotalActivity extends CustomerDisplayActivity implements DialogInterface.OnDismissListener {

	/** 入金処理区分のリスト構造 */
	protected PaymentTypeListModel paymentTypeListModel;
	/** カスタマーモデル */
	protected CustomerModel customerModel;
	/** 会計処理モード */
	protected PosBillType mode;
	/** クーポンモデル */
	protected CouponModel couponModel;
	/** 10キーリスナー */
	private CustomTenKeyListener tenKeyListener;
	/** ビューのタッチ制御フラグ */
	protected boolean billingEnd = false;
	/** 選択中のポジション */
	protected int choicePosition = 0;
	/** 合計金額 */
	protected int totalText = 0;
	/** ポイント換算金額 */
	protected int convertedPrice = 0;
	/** 預かり金額合計 */
	protected int paymentKeepMoney = 0;
	/** 入金・出金金額合計 */
	protected int paymentTotalAmount = 0;
	/** エラーメッセージマップ */
	protected HashMap<String, String> errorMap = new HashMap<String, String>();
	/** サブディスプレー送出フラグ */
	protected boolean sendToDisplayFlg = true;
	/** カスタマー画面移行中にマニュアルボタン等のイベントを制御するためのフラグ */
	protected boolean isExeCustomerView = false;
	/** 処理中フラグ */
	protected boolean isProcessing = false;

	/**
	 *
	 * 説明　： 支払い種別のリストアダプター
	 *
	 */
	public class PaymentTypeAdapter extends ArrayAdapter<PaymentTypeModel> {

		private PaymentTypeAdapter(Context context, int textViewResourceId,
				List<PaymentTypeModel> objects) {
			super(context, textViewResourceId, objects);
			layoutInflater_ = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// クーポン行がある場合は2行目を初期選択にする
			selectPosition = checkCoupon() ? 1 : 0;
		}

		/** Reusable property. */
		private LayoutInflater layoutInflater_;

		/** ポジションで行の判定を取る */
		private Map<Integer, View> positionView = new HashMap<Integer, View>();

		/**
		 * This initial value never takes effect: field initializers run before the constructor
		 * body, so the value chosen in the constructor wins.
		 */
		private int selectPosition = 1;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v;
			if (convertView == null) {
				v = layoutInflater_.inflate(R.layout.view_subtotal, null);
				// The position tag lets a recycled row be reused only for the same position.
				// findViewWithTag autoboxes the int to an equal Integer, and a mismatch inflates a
				// fresh row.
				v.setTag(Integer.valueOf(position));
			} else {
				// 行の単位
				v = convertView.findViewWithTag(position);
				if (v == null) {
					v = layoutInflater_.inflate(R.layout.view_subtotal, null);
				}
			}
			final PaymentTypeModel record = getItem(position);
			if (record != null) {
				// 支払い種別名
				TextView paymentTypeName = (TextView) v.findViewById(R.id.paymentTypeName);
				paymentTypeName.setText(record.getPaymentTypeName());
				// 入金額
				TextView money = (TextView) v.findViewById(R.id.money);
				if (record.getMoney().replaceAll(" ", "").replace(",", "") == null) {
					money.setText("0");
				} else {
					money.setText(record.getMoney());
				}
				// 詳細判断
				if (record.paymentList.size() <= 1) {
					paymentTypeName.setBackgroundColor(0x66F0F0F0);
				} else {
					paymentTypeName.setBackgroundResource(R.drawable.tap_area_color);
				}
			}
			final AQuery aq = new AQuery(v);
			final View moneyView = aq.id(R.id.money).getView();
			final View pTypeView = aq.id(R.id.paymentTypeName).getView();
			aq.id(R.id.money).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ビューのタッチ制御
					if (billingEnd)
						return;
					// Activityのステータス制御
					ProductDto giveDto = getTransitionDto(ProductDto.class);
					// In cancel mode a tap on the amount selects nothing and opens nothing; only
					// the refresh below runs.
					if (giveDto == null || giveDto.getMode() != PosBillType.CANCEL) {
						PaymentTypeModel p = paymentTypeListModel.paymentTypeList.get(position);
						// 入金額が入ってる場合はテンキー制御　なければ列の展開
						if (p.getPaymentId() != 0L) {
							tenKeyListener.setId(v.getId(), position, v);
							selectPosition = position;
						} else if ((giveDto == null || giveDto.getMode() != PosBillType.CANCEL)
								// 細分類がない場合は展開しない
								&& p.paymentList.size() != 1) {
							if (record.getCashType() == 99) {
								showCouponScanPopup(record, new ResultListener() {
									@Override
									public void getResult() {
										// 検索リザルト
										MCoupon c = (MCoupon) getArgs()[0];
										couponModel = new CouponModel(c);
										// For coupon type 2 the discount is recomputed from the
										// displayed total. Other types keep the discount held by
										// the CouponModel.
										if (c.getCouponType() == 2) {
											int sum = CommaUtil.intValue(q.id(R.id.totalText).getText().toString());
											int discount = CalculationDiscountUtil.calcDiscount(sum, c.getPrice(), 4);
											couponModel.setCoupon_discount(discount);
										}
										record.setPaymentTypeName(c.getCouponName());
										record.setMoney(CommaUtil.withComma(couponModel
												.getCoupon_discount()));
										paymentDataSetChanged();
										calcKeep(false);
									}
								});
							} else {
								showDialog(p.paymentList, position, pTypeView, moneyView, null);
							}
						}
					}

					notifyDataSetChanged();
				}
			});

			aq.id(R.id.justButton).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ビューのタッチ制御
					if (billingEnd)
						return;
					// Activityのステータス制御
					if (mode == PosBillType.CANCEL)
						return;

					if (record.getCashType() == 99) {
						// クーポン削除
						deleteCouponConf(record, new ResultListener() {
							@Override
							public void getResult() {
								record.setPaymentTypeName("クーポン");
								record.setMoney("0");
								couponModel = null;
								paymentDataSetChanged();
								calcKeep(false);
							}
						});
					} else {
						// タップエリア制御
						tenKeyListener.justButton(pTypeView, moneyView, position);
						ProductDto giveDto = getTransitionDto(ProductDto.class);
						// 返品のときは選択しない
						if (giveDto == null || giveDto.getMode() != PosBillType.CANCEL) {
							PaymentTypeModel p = paymentTypeListModel.paymentTypeList.get(position);
							if (p.getPaymentId() != 0L) {
								selectPosition = position;
							}
						}
					}
					notifyDataSetChanged();
				}
			});

			aq.id(R.id.paymentTypeName).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ビューのタッチ制御
					if (billingEnd)
						return;
					// Activityのステータス制御
					if (getTransitionDto(ProductDto.class) != null
							&& getTransitionDto(ProductDto.class).getMode() == PosBillType.CANCEL)
						return;
					// 細分類がある場合のみ展開
					if (paymentTypeListModel.paymentTypeList.get(position).paymentList.size() > 1) {
						// 詳細選択画面
						showDialog(paymentTypeListModel.paymentTypeList.get(position).paymentList,
								position, pTypeView, moneyView, null);
					}
				}
			});
			// 右側のボタンの表示を変更
			if (record.getCashType() == 99) {
				aq.id(R.id.justButton).text("×");
			} else {
				aq.id(R.id.justButton).text("☆");
			}
			// テンキー入力開始後、選択中の行であれば選択状態にする
			if (tenKeyListener.hasStarted && choicePosition == position && mode != PosBillType.CANCEL) {
				moneyView.setBackgroundResource(R.drawable.choice_area_color);
				tenKeyListener.setId(moneyView.getId(), position, moneyView);
			}
			// ポジションの判定
			if (selectPosition == position) {
				moneyView.setBackgroundResource(R.drawable.choice_area_color);
			} else {
				moneyView.setBackgroundResource(R.drawable.tap_area_color);
			}
			positionView.put(position, v);
			return v;
		}

		/** 選択中のポジションを設定する */
		public void setSelectPosition(int position) {
			selectPosition = position;
		}
	}

	/**
	 * テンキー入力のリスナー
	 */
	private class CustomTenKeyListener implements TenKeyListener {

		/** ポジション */
		int position = -1;
		int viewId = 0;
		/**
		 * This is resolved once, when the listener is built, so q must already be bound by then.
		 */
		TextView usePointTextView = q.id(getUsePointViewId()).getTextView();
		String tenThousandTickets = ""; // 万券キーで入力した金額

		/** View */
		View view;

		/** テンキー入力開始フラグ */
		private boolean hasStarted = false;
		/** 00キー入力中フラグ */
		private boolean zero = false;

		@Override
		public void dispose() {
		}

		@Override
		public void onZero() {
			// ビューのタッチ制御
			if (billingEnd || isExeCustomerView)
				return;

			// The flag marks the two zeros as one "00" key press. Nothing is entered unless an
			// amount field is selected.
			zero = true;
			if (viewId != 0) {
				onNumber(0);
				onNumber(0);
			}
			zero = false;
		}

		@Override
		public void onEnter() {
			// ビューのタッチ制御
			if (billingEnd || isExeCustomerView || isProcessing)
				return;

			// ポイント有効期限が未設定の顧客でポイントを利用する場合
			if (PrefKey.OM_FLG.getBoolean(SubtotalActivity.this) && customerModel != null
					&& customerModel.getOmInfo().getPointLimitDate() == null
					&& PrefKey.POINT_USE_FLG.getBoolean(SubtotalActivity.this)) {
				showOnwardErrorDialog();
			} else {
				// ポイント利用額の確認
				int pointUseAmount = 0;
				if ((PrefKey.OM_FLG.getBoolean(SubtotalActivity.this))
						|| PrefKey.STORES_USE_FLG.getBoolean(SubtotalActivity.this)) {
					// The converted point amount may be held as negative, so its magnitude is
					// used.
					pointUseAmount = Math.abs(convertedPrice);
				}
				// クーポン利用額の確認
				int couponUseAmount = 0;
				if (PrefKey.COUPON_USE_FLG.getBoolean(SubtotalActivity.this)
						&& (couponModel != null)) {
					couponUseAmount = couponModel.getCoupon_discount();
				}

				// The total tendered must cover the bill amount before any overpayment check or
				// billing.
				if (paymentKeepMoney >= paymentTotalAmount) {
					long beforeTotal = 0;
					long couponAmount = 0;
					for (PaymentTypeModel paymentTypeModel : paymentTypeListModel.paymentTypeList) {
						// The coupon row (cash type 99) is left out here; its discount is counted
						// through couponUseAmount instead.
						if (paymentTypeModel.getCashType() == 99) {
							// クーポン例外
						} else if (paymentTypeModel.getPaymentChangeType() == 1
								&& paymentTypeModel.getPaymentTypeId() != 2) {
							beforeTotal += CommaUtil.intValue(paymentTypeModel.getMoney());
						} else if (paymentTypeModel.getPaymentTypeId() == 2) {
							// This is assigned, not added, so only the last row with payment type
							// id 2 counts.
							couponAmount = CommaUtil.intValue(paymentTypeModel.getMoney());
						}
					}
					// Overpayment is judged only outside cancel mode. Point and coupon amounts in
					// excess are a hard error, then type-2 amounts in excess are a hard error, and
					// any other excess in no-change tenders only asks for confirmation before
					// billing.
					if (paymentTotalAmount < (beforeTotal + couponAmount + pointUseAmount
							+ couponUseAmount) && mode != PosBillType.CANCEL) {
						if (paymentTotalAmount < (pointUseAmount + couponUseAmount)) {
							new AlertDialog.Builder(SubtotalActivity.this)
									.setTitle("支払い金額エラー")
									.setIcon(R.drawable.error)
									.setMessage(
											"支払い金額が会計金額を超えています。\n入力し直して下さい。")
									.setCancelable(false).setPositiveButton("OK", null).show();
						} else if (paymentTotalAmount < (pointUseAmount + couponAmount + couponUseAmount)) {
							new AlertDialog.Builder(SubtotalActivity.this)
									.setTitle("支払い金額エラー")
									.setIcon(R.drawable.error)
									.setMessage(
											"クレジットカードの支払い金額が会計金額を超えています。\n入力し直して下さい。")
									.setCancelable(false).setPositiveButton("OK", null).show();
						} else {
							new AlertDialog.Builder(SubtotalActivity.this)
									.setTitle("支払い金額警告")
									.setIcon(R.drawable.alert)
									.setMessage(
											"釣り無し金種の支払い金額が会計金額を超えています\n会計に進んでもよろしいですか？")
									.setCancelable(false)
									.setPositiveButton(R.string.button_ok,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int whichButton) {
													bill();
												}
											})
									.setNegativeButton(R.string.button_cancel, null).show();
						}
					} else {
						bill();
					}
				} else {
					errorMap.put("totalKeepShortageError",
							getString(R.string.toast_totalKeep_shortage_error));
					createErrorDialogOnEnter(errorMap);
				}
			}
		}

		@Override
		public void onThousand() {
			// ビューのタッチ制御
			if (billingEnd || viewId == R.id.usePointTextView
					|| viewId == R.id.addPointTextView  || isExeCustomerView)
				return;

			start();
			if (viewId != 0) {

				PaymentTypeModel p = paymentTypeListModel.paymentTypeList.get(position);
				String minus = "";
				// 金種変化処理をしたときnull(未入力)になるために制御を入れる
				if (p.getMoney().replaceAll(" ", "").replace(",", "") == null) {
					p.setMoney("0");
				}
				// 0の時だけ別の処理(1枚目の処理を入れ間違える可能性を減らす処理)
				if (p.getMoney().replaceAll(" ", "").replace(",", "").equals("0")) {
					minus = "10000";
					p.setMoney(CommaUtil.withComma(Integer.parseInt(minus)));
				} else if (CommaUtil.intValue(p.getMoney()) % 10000 == 0) {
					minus = String.valueOf(CommaUtil.intValue(p.getMoney()) + 10000);
					if (minus.length() >= 9)
						return;
					p.setMoney(CommaUtil.withComma(Integer.parseInt(minus)));
				} else if (p.getMoney().replaceAll(" ", "").replace(",", "").length() <= 4) {
					minus = (p.getMoney().replaceAll(" ", "").replace(",", "") + "0000");
					p.setMoney(CommaUtil.withComma(Integer.parseInt(minus)));
				} else if (p.getMoney().replaceAll(" ", "").replace(",", "").length() >= 5) {
					return;
				}
				tenThousandTickets = minus;
				((PosQuery) q.id(view)).text(CommaUtil.withComma(minus));
				calcKeep(false);
			}
		}

		// 選択中の入力欄を切り替える
		public void setId(int id, int pos, View v) {
			// 選択行が変わったときは前の行の選択表示を戻す
			if (position != pos) {
				if (position != -1) {
					view.setBackgroundResource(R.drawable.tap_area_color);
				}
				v.setBackgroundResource(R.drawable.choice_area_color);
				tenThousandTickets = "";
			} else {
				v.setBackgroundResource(R.drawable.choice_area_color);
			}
			viewId = id;
			position = pos;
			// This keeps choicePosition in step so getView reselects this row after a redraw.
			choicePosition = pos;
			view = v;
		}

		public void start() {
			hasStarted = true;
		}

		public void justButton(final View pTypeView, final View moneyView, final int pos) {
			start();

			// Activityのステータス制御
			ProductDto giveDto = getTransitionDto(ProductDto.class);

			// The flag is cleared before any early return below.
			sendToDisplayFlg = false;

			// 返品のときは展開なし
			if (giveDto != null && giveDto.getMode() == PosBillType.CANCEL && isExeCustomerView)
				return;

			final PaymentTypeModel paymentTypeModel = paymentTypeListModel.paymentTypeList.get(pos);

			Runnable action = new Runnable() {
				public void run() {
					// 残額に現在の入力額を足した金額をセットする
					int beforeMoney = 0;
					if (paymentTypeModel.getMoney().replaceAll(" ", "").replace(",", "") == null) {
						beforeMoney = 0;
					} else {
						beforeMoney = CommaUtil.intValue(paymentTypeModel.getMoney());
					}
					// This fills the row with the remaining balance. The row's own amount is added
					// back because the tendered total already includes it. Example: total 5,000,
					// tendered 3,000 of which this row holds 1,000, gives 5,000 - 3,000 + 1,000 =
					// 3,000.
					int plus = CommaUtil.intValue(q.id(R.id.totalText).getText().toString())
							- CommaUtil.intValue(q.id(R.id.keep).getText().toString()) + beforeMoney;

					// マイナスの場合は0にする
					if (plus < 0) {
						plus = 0;
					}
					paymentTypeModel.setMoney(CommaUtil.withComma(plus));
					if (moneyView != null) {
						((PosQuery) q.id(moneyView)).text(CommaUtil.withComma(plus));
						setId(moneyView.getId(), pos, moneyView);
					}
					calcKeep(false);
				}
			};

			// A row that already has a payment id is filled at once. Otherwise the fill action is
			// handed to the sub-type dialog, unless in cancel mode or the row has exactly one
			// sub-type.
			if (paymentTypeModel.getPaymentId() != 0L) {
				action.run();
			} else {
				// 返品のときは展開なし
				if (giveDto != null && giveDto.getMode() == PosBillType.CANCEL)
					return;
				// 細分類がない場合の対応
				if (paymentTypeModel.paymentList.size() == 1)
					return;

				showDialog(paymentTypeModel.paymentList, pos, pTypeView, moneyView, action);
			}
		}
	}

}
