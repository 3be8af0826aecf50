package jp.co.nordalio.pos.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.ProductDto;
import jp.co.nordalio.pos.activity.dto.SubtotalDto;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.entity.MPayment;
import jp.co.nordalio.pos.entity.MPaymentType;
import jp.co.nordalio.pos.entity.MPointCampaign;
import jp.co.nordalio.pos.model.CouponModel;
import jp.co.nordalio.pos.model.PaymentDataModel;
import jp.co.nordalio.pos.model.PaymentModel;
import jp.co.nordalio.pos.model.PaymentTypeListModel;
import jp.co.nordalio.pos.model.PaymentTypeModel;
import jp.co.nordalio.pos.model.PointTargetModel;
import jp.co.nordalio.pos.model.PurchaseListModel;

/**
 * 合計金額入力画面クラス
 *
 * 金種、金額の入力可能。
 *
 */
public class SubtotalActivity extends CustomerDisplayActivity implements DialogInterface.OnDismissListener {

	/** 伝票種別 */
	protected PosBillType mode;
	/** 購入品リストモデル */
	protected PurchaseListModel purchaseListModel;
	/** 決済リストモデル */
	protected PaymentTypeListModel paymentTypeListModel;

	/** ポイントターゲットモデル */
	protected PointTargetModel pointTargetModel;
	/** 決済種別アダプタ */
	private PaymentTypeAdapter paymenttypeadapter;
	/** テンキーリスナ */
	private CustomTenKeyListener tenKeyListener;


	protected static ProductDto pDto;
	/** 会計終了フラグ */
	protected boolean billingEnd = false;
	/** 加算ポイント */
	protected int addPoint = 0;
	/** ポイント倍率 */
	protected int pointUp = 1;
	protected int POINT_UP_MAX = 3;

	protected CouponModel couponModel;
	protected AndroidConnectionSource connectionSource;

	protected boolean sendToDisplayFlg = true;
	protected int pointAddType;

	/**
	 * 決済種別を取得する
	 */
	protected void setPaymentList() {
		try {
			/** 決済種別を抽出 */
			Dao<MPaymentType, Integer> dao = DaoManager.createDao(connectionSource, MPaymentType.class);
			/** 決済メイン情報を抽出 */
			Dao<MPayment, Integer> payment = DaoManager.createDao(connectionSource, MPayment.class);

			List<MPaymentType> mPaymentTypeList;
			List<MPayment> mPaymentList;

			boolean cancelFlg = false;

			// Cancel mode is recognised from either the static product DTO or the subtotal DTO
			// carried over from the previous screen.
			if ((pDto != null && pDto.mode == PosBillType.CANCEL)
					|| (getTransitionDto(SubtotalDto.class) != null && PosBillType.of(getTransitionDto(SubtotalDto.class).getMode()) == PosBillType.CANCEL)) {
				cancelFlg = true;
			}

			// In cancel mode deleted payment types and payments are loaded too, so the original
			// bill's payments can still be matched even if they were deleted since.
			if (cancelFlg) {
				mPaymentTypeList = dao.queryBuilder().orderBy("sortNo", true).query();
			} else {
				QueryBuilder<MPaymentType, Integer> paymentTypeQb = dao.queryBuilder().orderBy("sortNo", true);
				Where<MPaymentType, Integer> paymentTypeWhere = paymentTypeQb.where();
				paymentTypeWhere.eq("delFlg", 0);
				mPaymentTypeList = dao.query(paymentTypeWhere.prepare());
			}

			if (cancelFlg) {
				mPaymentList = payment.queryBuilder().orderBy("sortNo", true).query();
			} else {
				QueryBuilder<MPayment, Integer> paymentQb = payment.queryBuilder().orderBy("sortNo", true);
				Where<MPayment, Integer> paymentWhere = paymentQb.where();
				paymentWhere.eq("delFlg", 0);
				mPaymentList = payment.query(paymentWhere.prepare());
			}

			/** 取得したデータをModelにセット */
			PaymentTypeListModel paymentTypeListModel = new PaymentTypeListModel();
			paymentTypeListModel.paymentTypeList = new ArrayList<PaymentTypeModel>();

			// The coupon row always goes first, with type ID 0 and cash type 99; the ten-key start
			// index of 1 below depends on this position.
			if (this.checkCoupon()) {
				PaymentTypeModel c = new PaymentTypeModel();
				c.paymentList = new ArrayList<PaymentModel>();

				c.setPaymentTypeName("クーポン");
				c.setPaymentTypeId(0L);
				c.setCashType(99);

				CouponModel couponModel = null;
				if (cancelFlg) {
					couponModel = pDto.getCouponModel();
				}

				// A coupon from the subtotal DTO overrides the one taken from the cancelled bill.
				SubtotalDto dto = getTransitionDto(SubtotalDto.class);
				if(dto != null) {
					couponModel = dto.getCouponModel();
				}

				if (couponModel != null) {
					c.setPaymentTypeName(couponModel.getCoupon_name());
					c.setMoney(CommaUtil.withComma(couponModel.getCoupon_discount()));
				}

				paymentTypeListModel.paymentTypeList.add(c);
			}

			for (MPaymentType mpt : mPaymentTypeList) {
				PaymentTypeModel paymentType = new PaymentTypeModel();
				paymentType.paymentList = new ArrayList<PaymentModel>();
				paymentType.setPaymentTypeName(mpt.getPaymentTypeName());
				paymentType.setPaymentTypeId(mpt.getPaymentTypeId());
				paymentType.setReceiptPrintDiscreteType(mpt.getReceiptPrintDiscreteType());
				// デフォルト釣銭発生可
				paymentType.setPaymentId(0L);
				paymentType.setPaymentChangeType(1);

				for (MPayment mp : mPaymentList) {
					if (mp.getPaymentTypeId() == mpt.getPaymentTypeId()) {
						PaymentModel paymentList = new PaymentModel();

						paymentList.setPaymentName(mp.getPaymentName());
						paymentList.setPaymentTypeName(mpt.getPaymentTypeName());
						paymentList.setPaymentId(mp.getPaymentId());
						paymentList.setPaymentChangeType(mp.getPaymentChangeType());
						paymentList.setCashType(mp.getCashType());

						paymentType.paymentList.add(paymentList);

						// When an original bill is present, the type row takes the name, amount
						// and settings of the matching payment; if several payments of one type
						// match, the last one in sort order wins.
						if (pDto != null) {
							for (PaymentDataModel paymentData : pDto.getPurchaseCancelModel().getPaymentDataList()) {
								if (mp.getPaymentId().longValue() == paymentData.getPaymentId()) {
									paymentType.setPaymentTypeName(mp.getPaymentName());
									paymentType.setMoney(CommaUtil.withComma(paymentData.getKeep()));
									paymentType.setCashType(mp.getCashType());
									paymentType.setPaymentChangeType(mp.getPaymentChangeType());
									paymentType.setPaymentId(mp.getPaymentId());
								}
							}
						}
					}
				}

				// 決済種別に１つしか決済情報がない場合、決済種別は表示せず、決済情報だけ表示
				if (paymentType.paymentList.size() == 1) {
					paymentType.setPaymentId(paymentType.paymentList.get(0).getPaymentId());
					paymentType.setPaymentChangeType(paymentType.paymentList.get(0).getPaymentChangeType());
					paymentType.setCashType(paymentType.paymentList.get(0).getCashType());
				}

				paymentTypeListModel.paymentTypeList.add(paymentType);
			}

			// 決済種別と決済情報を内包するModelを設定
			this.paymentTypeListModel = paymentTypeListModel;

			// A model carried over in the subtotal DTO replaces the freshly built one, keeping
			// amounts entered before leaving this screen.
			if (getTransitionDto(SubtotalDto.class) != null && getTransitionDto(SubtotalDto.class).getPaymentTypeListModel() != null) {
				this.paymentTypeListModel = getTransitionDto(SubtotalDto.class).getPaymentTypeListModel();
			}

			// Caches are cleared and the DAOs unregistered so later screens read current master
			// data.
			DaoManager.clearDaoCache();
			DaoManager.clearCache();
			DaoManager.unregisterDao(connectionSource, dao);
			DaoManager.unregisterDao(connectionSource, payment);
		/** エラーキャッチ */
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Viewに決済リストをセットする
	 */
	private void setPaymentAdapter() {
		// レイアウトに決済種別内包リストをセット
		this.paymenttypeadapter = new PaymentTypeAdapter(this, 0, this.paymentTypeListModel.paymentTypeList);

		// レイアウトに決済内包リストをセット
		ListView listView = q.id(R.id.paymentType).getListView();
		listView.setAdapter(paymenttypeadapter);
		// Posted so the refresh runs after the list view has been laid out.
		listView.post(new Runnable() {
			@Override
			public void run() {
				if (paymenttypeadapter != null) {
					paymentDataSetChanged();
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change restarts the ten-key listener, since list rows are
				// recycled while scrolling.
				tenKeyListener.start();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		if (getTransitionDto(ProductDto.class) == null || getTransitionDto(ProductDto.class).getMode() != PosBillType.CANCEL) {
			// テンキーの初期化
			listView.post(new Runnable() {
				@Override
				public void run() {
					// Skip the coupon row, which is not an input target.
					int i = checkCoupon() ? 1 : 0;
					tenKeyListener.setId(q.id(R.id.money).getView().getId(), i, q.id(R.id.money).getView());
				}
			});
		}
	}

	/**
	 * ポイント情報取得処理
	 */
	private void initPointData() {

		pointAddType = PrefKey.POINT_ADD_TYPE.getInt(this);

		// Tax is subtracted only on first arrival; a model coming back through the subtotal DTO
		// already has it removed. Example: proper 1,100 with tax 100 becomes 1,000.
		if (getTransitionDto(SubtotalDto.class) == null) {
			pointTargetModel = getTransitionDto(ProductDto.class).getPointTargetModel();
			// 外税の場合はポイントターゲットから税を引く
			if (pointAddType == getResources().getInteger(R.integer.point_add_type_taxout)) {
				pointTargetModel.setProper(pointTargetModel.getProper() - pointTargetModel.getProperTaxAmount());
				pointTargetModel.setSale(pointTargetModel.getSale() - pointTargetModel.getSaleTaxAmount());
				pointTargetModel.setExProper(pointTargetModel.getExProper() - pointTargetModel.getExProperTaxAmount());
			}
		} else {
			this.pointUp = getTransitionDto(SubtotalDto.class).getPointUp();
		}

		try {
			/** ﾎﾟｲﾝﾄｷｬﾝﾍﾟｰﾝ情報を抽出 */
			Dao<MPointCampaign, Integer> dao = DaoManager.createDao(this.connectionSource, MPointCampaign.class);

			// A campaign is active when it started on or before the service date and ends no
			// earlier than one second before it.
			Date startServiceDate = DateUtil.toDate(PrefKey.START_SERVICE_DATE.getString(this), DateUtil.Format.FORMAT_YYYYMMDD);
			/** ﾎﾟｲﾝﾄｷｬﾝﾍﾟｰﾝ情報を取得 */
			MPointCampaign entity = dao.queryBuilder().where()
					.eq("shopCode", PrefKey.SHOP_CODE.getString(this)).and()
					.le("startDate", startServiceDate).and()
					.ge("endDate", DateUtil.addTime(startServiceDate, Calendar.SECOND, -1)).and()
					.eq("delFlg", 0)
					.queryForFirst();

			boolean insertFlg = false;
			if (dao.queryBuilder().where()
					.eq("shopCode", PrefKey.SHOP_CODE.getString(this)).and()
					.eq("delFlg", 0)
					.countOf() > 0) {
				insertFlg = true;
			}

			// Rate limit: the active campaign's rate type, where 0 also forces the rate to 0;
			// otherwise 1 if the shop has any campaign, or 3 if it has none.
			if (entity != null) {
				this.POINT_UP_MAX = entity.getPointRateType();
				if (POINT_UP_MAX == 0) {
					pointUp = 0;
				}
			} else {
				if (insertFlg) {
					this.POINT_UP_MAX = 1;
				} else {
					this.POINT_UP_MAX = 3;
				}
			}

			// Returns always allow up to ×3, whatever the campaign says.
			if (mode == PosBillType.RETURNED) {
				this.POINT_UP_MAX = 3;
			}

			DaoManager.unregisterDao(this.connectionSource, dao);
		/** エラーをキャッチ */
		} catch (SQLException e) {

		}

		if (PrefKey.AMC_FLG.getBoolean(this)) {
			q.id(R.id.doublePointButton).invisible();
		}

		// ボタンの初期化
		(q.id(R.id.doublePointButton)).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mode != PosBillType.CANCEL && !billingEnd && !PrefKey.OM_FLG.getBoolean(SubtotalActivity.this)) {
					// The rate cycles upward then wraps to 0: with a limit of 3, 1→2→3→0→1; with a
					// limit of 1, 1→0→1.
					if (pointUp < POINT_UP_MAX) {
						pointUp++;
					} else {
						pointUp = 0;
					}
					sendToDisplayFlg = false;
					setPointUpButton();
					calcPoint();
				}
			}
		});

		if (purchaseListModel != null) {
			addPoint = purchaseListModel.getAddedPoint();
		}

		// For a cancel, the sign follows the original bill: a cancelled sale shows the points as
		// negative, any other bill type as positive.
		if (mode != PosBillType.CANCEL) {
			((PosQuery) q.id(R.id.addPointTextView))
				.text(CommaUtil.withComma(addPoint));
		} else {
			if (getTransitionDto(ProductDto.class).getPurchaseCancelModel().getBillModel().getBillType() == PosBillType.SALE.getValue()) {
				((PosQuery) q.id(R.id.addPointTextView))
					.text(CommaUtil.withComma(-Math.abs(addPoint)));
			} else {
				((PosQuery) q.id(R.id.addPointTextView))
					.text(CommaUtil.withComma(Math.abs(addPoint)));
			}
		}

		setPointUpButton();
	}

	/**
	 * ポイントボタンの外観設定処理
	 */
	private void setPointUpButton() {
		// ポイント倍率ボタンのレイアウト設定
		Button btn = q.id(R.id.doublePointButton).getButton();

		// Only rates 0 to 3 have a look; any other value leaves the button unchanged.
		switch (pointUp) {
		case 0:
			btn.setBackgroundResource(R.drawable.nothing_btn_selector);
			btn.setText("× 0");
			break;
		case 1:
			btn.setBackgroundResource(R.drawable.btn_selector);
			btn.setText("× 1");
			break;
		case 2:
			btn.setBackgroundResource(R.drawable.double_btn_selector);
			btn.setText("× 2");
			break;
		case 3:
			btn.setBackgroundResource(R.drawable.triple_btn_selector);
			btn.setText("× 3");
			break;
		}
	}
}
