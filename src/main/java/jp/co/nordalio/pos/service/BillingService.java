/*
 * Uploads locally stored bills that have not been sent yet to the server, one HTTP request per
 * bill, and records each outcome on the bill row. process() reads up to 100 unsent TBill rows in
 * receipt-number order, turns each into a BillingModel, then loads every child table for those
 * receipt numbers and attaches each row to its parent model by receipt number. Each model is
 * posted on its own; the success callback marks the bill sent or conflicted, refreshes the
 * remaining-bill count in PosData, calls a follow-up update API chosen by preferences, and
 * broadcasts the result. The num field counts outstanding requests, and process() sleeps until
 * callbacks bring it to zero.
 */
package jp.co.nordalio.pos.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.co.nordalio.pos.PosApplication;
import jp.co.nordalio.pos.PosData;
import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.AppConfig;
import jp.co.nordalio.pos.common.JsonCallback;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.constant.SendType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.model.BillPaymentModel;
import jp.co.nordalio.pos.common.model.BillUploadResultJsonModel;
import jp.co.nordalio.pos.common.model.BillingCalculateModel;
import jp.co.nordalio.pos.common.model.BillingCouponModel;
import jp.co.nordalio.pos.common.model.BillingDetailModel;
import jp.co.nordalio.pos.common.model.BillingDetailTaxModel;
import jp.co.nordalio.pos.common.model.BillingDiscountModel;
import jp.co.nordalio.pos.common.model.BillingModel;
import jp.co.nordalio.pos.common.model.BillingPointModel;
import jp.co.nordalio.pos.common.model.BillingStoresDetailModel;
import jp.co.nordalio.pos.common.model.BillingUploadJsonModel;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.common.util.JsonUtil;
import jp.co.nordalio.pos.common.util.PrefUtil;
import jp.co.nordalio.pos.entity.MRegister;
import jp.co.nordalio.pos.entity.TBill;
import jp.co.nordalio.pos.entity.TBillCalculate;
import jp.co.nordalio.pos.entity.TBillDetail;
import jp.co.nordalio.pos.entity.TBillOmCampaign;
import jp.co.nordalio.pos.entity.TBillOmInfo;
import jp.co.nordalio.pos.entity.TBillStoresDetail;
import jp.co.nordalio.pos.entity.TCoupon;
import jp.co.nordalio.pos.entity.TDetailDiscount;
import jp.co.nordalio.pos.entity.TDetailTax;
import jp.co.nordalio.pos.entity.TDiscount;
import jp.co.nordalio.pos.entity.TPayment;
import jp.co.nordalio.pos.entity.TPointHistory;
import jp.co.nordalio.pos.entity.TPointReceipt;
import jp.co.nordalio.pos.manager.BillSendManager;
import jp.co.nordalio.pos.manager.RegisterManager;
import jp.co.nordalio.pos.view.DsToast;

import org.apache.commons.lang3.StringUtils;

public class BillingService extends IntentService {

	/**
	 * Action of the broadcast sent by broadcastMessage; listeners read its "result" extra, which
	 * is "OK" or "ERROR".
	 */
	public static final String BILLING_SERVICE_EVENT_KEY= "BILLING_SERVICE_EVENT_KEY";

	/**キューに入ってる伝票の数*/
	private int num = 0;

	public BillingService(String name) { super(name); }

	public BillingService() { this("BillingService"); }

	@Override
	protected void onHandleIntent(Intent intent) {
		  // Runs on the IntentService worker thread; an exception escaping process() is printed
		  // and shown as an error toast rather than propagated.
		  try {
			  process();
		  } catch (Exception e){
			  e.printStackTrace();
			  Toast toast = DsToast.makeText(this, R.string.toast_error_alert, Toast.LENGTH_LONG , 20);
			  toast.show();
		  };
	}

	/**
	 * 送信処理
	 */
	private void process() {

		PosApplication pos = (PosApplication)getApplication();
		// Kept final so the upload callback can publish the remaining-bill count to this shared
		// application state.
		final PosData posData = pos.getPosData();

		// This connection source serves the batch query and all child-table lookups, and is closed
		// only after every upload has called back.
		final AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(this));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String shopCode = PrefUtil.getPrefValue(prefs, PrefKey.SHOP_CODE);
		String registerNo = PrefUtil.getPrefValue(prefs, PrefKey.REGISTER_NO);

		// The register ID goes into every bill model, so a failed lookup or a missing register
		// ends the run with a toast and an "ERROR" broadcast before any bill is read.
		final MRegister register;
		try {
			RegisterManager registerManager = new RegisterManager(this);
			register = registerManager.findRegister(shopCode, registerNo);
		}catch(Exception e){
			e.printStackTrace();
			DsToast.makeText(this, R.string.toast_error_alert, Toast.LENGTH_LONG , 20).show();
			broadcastMessage("ERROR");
			return;
		}

		if(register == null){
			DsToast.makeText(this, R.string.toast_registerPresent_error, Toast.LENGTH_LONG , 20).show();
			broadcastMessage("ERROR");
			return;
		}

		Long registerId = register.getRegisterId();

		List<TBill> tBillList;

		final Dao<TBill, Integer> billDao;
		try {
			billDao = DaoManager.createDao(connectionSource, TBill.class);

			// Selects the batch: only rows whose sendServer is UNSENT, ascending by receiptNo, at
			// most 100; any further unsent rows wait for a later run of the service.
			tBillList = TransactionManager.callInTransaction(connectionSource, new Callable<List<TBill>>() {
	            @Override
	            public List<TBill> call() throws Exception {
					QueryBuilder<TBill, Integer> queryBuilder = billDao.queryBuilder()
							.orderBy("receiptNo", true)
							.limit(100L);
					Where<TBill, Integer> where = queryBuilder.where();
					where.eq("sendServer", SendType.UNSENT.getValue());
					queryBuilder.setWhere(where);
					PreparedQuery<TBill> preparedQuery = queryBuilder.prepare();
					return billDao.query(preparedQuery);
	            }
	        });
		} catch (Exception e) {
			e.printStackTrace();
			// Database failures here become a RuntimeException, which onHandleIntent catches and
			// reports.
			throw new RuntimeException(e);
		}

		List<BillingModel> list = new ArrayList<>();

		// Receipt numbers of this batch; they are the IN filter for every child-table query, so
		// only rows belonging to these bills are loaded.
		List<String> receiptNoList = new ArrayList<String>();
		for (TBill tBill : tBillList) {
			receiptNoList.add(tBill.getReceiptNo());

			BillingModel bill = BillSendManager.toBillModel(tBill, registerId);
			try {
				// Each bill carries the installed app's versionName.
				bill.sendVersionNo = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			list.add(bill);
		}

		// Each child table is queried once for the whole batch, not once per bill; the loops below
		// then match rows to parents with findParentBill, a linear scan over the batch.
		List<TBillDetail> tBillDetailList = findByReceiptNo(connectionSource, receiptNoList, TBillDetail.class);
		List<TDiscount> tDiscountList = findByReceiptNo(connectionSource, receiptNoList, TDiscount.class);
		List<TDetailDiscount> tDetailDiscountList = findByReceiptNo(connectionSource, receiptNoList, TDetailDiscount.class);
		List<TPayment> tPaymentList = findByReceiptNo(connectionSource, receiptNoList, TPayment.class);
		List<TPointHistory> tPointHistoryList = findByReceiptNo(connectionSource, receiptNoList, TPointHistory.class);
		List<TCoupon> tCouponList = findByReceiptNo(connectionSource, receiptNoList, TCoupon.class);
		List<TDetailTax> tdetailTaxList = findByReceiptNo(connectionSource, receiptNoList, TDetailTax.class);
		List<TPointReceipt> tPointReceiptList = findByReceiptNo(connectionSource, receiptNoList, TPointReceipt.class);
		List<TBillCalculate> tBillCalculateList = findByReceiptNo(connectionSource, receiptNoList, TBillCalculate.class);
		List<TBillOmInfo> tOmInfoList = findByReceiptNo(connectionSource, receiptNoList, TBillOmInfo.class);
		List<TBillOmCampaign> tOmCampaignList = findByReceiptNo(connectionSource, receiptNoList, TBillOmCampaign.class);
		List<TBillStoresDetail> tStoreDetailList = findByReceiptNo(connectionSource, receiptNoList, TBillStoresDetail.class);

		// Details must be attached before the detail-discount loop, which searches each bill's
		// detailList for the matching line.
		for (TBillDetail tBillDetail : tBillDetailList) {

			BillingModel parentBill = findParentBill(list, tBillDetail.getReceiptNo());
			if(parentBill == null){
				continue;
			}

			List<BillingDetailModel> detailList = parentBill.detailList;
			// Child lists on a model stay null until their first row arrives, so a bill with no
			// rows of a kind keeps a null list.
			if(detailList == null){
				detailList = new ArrayList<BillingDetailModel>();
				parentBill.detailList = detailList;
			}

			BillingDetailModel billDetail = BillSendManager.toBillDetailModel(tBillDetail);
			detailList.add(billDetail);
		}

		for (TDetailTax entity : tdetailTaxList) {

			BillingModel parentBill = findParentBill(list, entity.getReceiptNo());
			if(parentBill == null){
				continue;
			}

			List<BillingDetailTaxModel> detailTaxList = parentBill.detailTaxList;
			if(detailTaxList == null){
				detailTaxList = new ArrayList<BillingDetailTaxModel>();
				parentBill.detailTaxList = detailTaxList;
			}
			BillingDetailTaxModel model = BillSendManager.toBillDetailTaxModel(entity);
			detailTaxList.add(model);
		}

		for (TDiscount tDiscount : tDiscountList) {

			BillingModel parentBill = findParentBill(list, tDiscount.getReceiptNo());
			if(parentBill == null){
				continue;
			}

			List<BillingDiscountModel> discountList = parentBill.discountList;
			if(discountList == null){
				discountList = new ArrayList<BillingDiscountModel>();
				parentBill.discountList = discountList;
			}
			BillingDiscountModel discount = BillSendManager.toBillDiscountModel(tDiscount);
			discountList.add(discount);
		}

		// Detail discounts hang on a detail line, not on the bill: the bill is found by receiptNo,
		// then the line by seqNo. For example, a discount with receipt R1 and seqNo 2 goes to the
		// detail of R1 whose seqNo is 2; with no such line it is skipped.
		for (TDetailDiscount tDetailDiscount : tDetailDiscountList) {

			BillingDetailModel parentDetailBill = null;
			for (BillingModel tBill : list) {
				if(tDetailDiscount.getReceiptNo().equals(tBill.receiptNo)){
					for (BillingDetailModel detailBill : tBill.detailList) {
						if (detailBill.seqNo == tDetailDiscount.getSeqNo()) {
							parentDetailBill = detailBill;
							break;
						}
					}
					// Stops after the first bill with this receipt number, whether or not a
					// matching detail was found.
					break;
				}
			}

			if(parentDetailBill == null){
				continue;
			}

			List<BillingDiscountModel> discountList = parentDetailBill.discountList;
			if(discountList == null){
				discountList = new ArrayList<BillingDiscountModel>();
				parentDetailBill.discountList = discountList;
			}
			BillingDiscountModel discount = BillSendManager.toBillDetailDiscountModel(tDetailDiscount);
			discountList.add(discount);
		}

		for (TPayment tPayment : tPaymentList) {

			BillingModel parentBill = findParentBill(list, tPayment.getReceiptNo());
			if(parentBill == null){
				continue;
			}

			List<BillPaymentModel> paymentList = parentBill.paymentList;
			if(paymentList == null){
				paymentList = new ArrayList<BillPaymentModel>();
				parentBill.paymentList = paymentList;
			}
			BillPaymentModel payment = BillSendManager.toBillPaymentModel(tPayment);
			paymentList.add(payment);
		}

		for (TPointHistory tPointHistory : tPointHistoryList) {

			BillingModel parentBill = findParentBill(list, tPointHistory.getReceiptNo());
			if(parentBill == null){
				continue;
			}

			List<BillingPointModel> pointList = parentBill.pointList;
			if(pointList == null){
				pointList = new ArrayList<BillingPointModel>();
				parentBill.pointList = pointList;
			}
			BillingPointModel point = BillSendManager.toBillPointModel(tPointHistory);
			pointList.add(point);
		}

		for (TCoupon tCoupon : tCouponList) {

			BillingModel parentBill = findParentBill(list, tCoupon.getReceiptNo());
			if(parentBill == null){
				continue;
			}

			List<BillingCouponModel> couponList = parentBill.couponList;
			if(couponList == null){
				couponList = new ArrayList<BillingCouponModel>();
				parentBill.couponList = couponList;
			}
			BillingCouponModel coupon = BillSendManager.toBillCouponModel(tCoupon);
			couponList.add(coupon);
		}

		for (TPointReceipt receipt : tPointReceiptList) {

			BillingModel parentBill = findParentBill(list, receipt.getReceiptNo());
			if(parentBill == null){
				continue;
			}

			// A bill holds one point receipt; if several rows share a receipt number, the last one
			// read replaces the earlier ones.
			parentBill.pointReceipt = BillSendManager.toBillPointModel(receipt);
		}

		for (TBillOmInfo omInfo : tOmInfoList) {

			BillingModel parentBill = findParentBill(list, omInfo.getReceiptNo());
			if(parentBill == null){
				continue;
			}

			// Like the point receipt, only one OM info is kept per bill, the last row read.
			parentBill.omInfo = BillSendManager.toBillOmModel(omInfo);
		}

		for (TBillOmCampaign omCampaign : tOmCampaignList) {

			BillingModel parentBill = findParentBill(list, omCampaign.getReceiptNo());
			if(parentBill == null){
				continue;
			}

			if(parentBill.omCampaignList == null){
				parentBill.omCampaignList = new ArrayList<>();
			}

			parentBill.omCampaignList.add(BillSendManager.toBillOmCampaignModel(omCampaign));
		}

		for (TBillCalculate receipt : tBillCalculateList) {

			BillingModel parentBill = findParentBill(list, receipt.getReceiptNo());
			List<BillingCalculateModel> calculateList = parentBill.calculateList;
			if(calculateList == null){
				calculateList = new ArrayList<BillingCalculateModel>();
				parentBill.calculateList = calculateList;
			}

			BillingCalculateModel model = BillSendManager.toBillCalculateModel(receipt);
			calculateList.add(model);
		}

		for (TBillStoresDetail tStoreDetail : tStoreDetailList) {

			BillingModel parentBill = findParentBill(list, tStoreDetail.getReceiptNo());
			if(parentBill == null){
				continue;
			}

			List<BillingStoresDetailModel> detailList = parentBill.storesDetailList;
			if(detailList == null){
				detailList = new ArrayList<BillingStoresDetailModel>();
				parentBill.storesDetailList = detailList;
			}

			BillingStoresDetailModel billStoreDetail = BillSendManager.toBillStoresDetailModel(tStoreDetail);
			detailList.add(billStoreDetail);
		}

		// Wraps the whole batch only to count it; each upload uses its own one-bill wrapper built
		// below.
		final BillingUploadJsonModel data = new BillingUploadJsonModel();
		data.list = list;

		//キューに入ってる数を数える
		num = data.list.size();

		// One request per bill so that a success or conflict can be written back to exactly that
		// receipt number; num starts at the batch size and each callback lowers it once.
		for(final BillingModel sendModel : data.list){

			final BillingUploadJsonModel sendData = new BillingUploadJsonModel();
			sendData.list = new ArrayList<BillingModel>();
			sendData.list.add(sendModel);
			sendData.registerId = registerId;
			sendData.beforeUploadDate = DateUtil.createToday();

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("macAddress", PrefUtil.getPrefValue(prefs, PrefKey.MAC_ADDRESS));
			// Form parameters: the MAC address from preferences and the one-bill wrapper as JSON
			// under "data".
			params.put("data", JsonUtil.toJson(sendData));

			String host = AppConfig.getServerHost(this);
			String url =  "http://" + host + "/api/bill/upload";
			PosQuery query = new PosQuery(getBaseContext());

			@SuppressWarnings("rawtypes")
			JsonCallback callback = new JsonCallback<BillUploadResultJsonModel>() {
				@Override
				public void success(BillUploadResultJsonModel jsonObject, String jsonString) {

					// The callback opens its own connection source and closes it once the status
					// update is done.
					final AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(BillingService.this));

					num = num - 1;

					try {
						final Dao<TBill, Integer> billDao = DaoManager.createDao(connectionSource, TBill.class);
						TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
				            public Void call() throws Exception {

								UpdateBuilder<TBill, Integer> updateBuilder = billDao.updateBuilder();
								// An empty conflictReceiptNoList in the response marks the bill
								// SENT, any entry marks it CONFLICT; either way it leaves UNSENT
								// and is not selected by a later run.
								if (jsonObject.conflictReceiptNoList.size() == 0) {
									updateBuilder.updateColumnValue("sendServer", SendType.SENT.getValue());
								} else {
									updateBuilder.updateColumnValue("sendServer", SendType.CONFLICT.getValue());
								}
								Where<TBill, Integer> where = updateBuilder.where();
								where.eq("receiptNo", sendData.list.get(0).receiptNo);
								// The update touches only the one receipt number this request
								// carried.
								updateBuilder.setWhere(where);
								billDao.update(updateBuilder.prepare());
								return null;
				            }
				        });
					} catch (SQLException e) {
						throw new RuntimeException(e);
					}
					connectionSource.close();

					// Recounts UNSENT rows in the whole table, not only this batch, and publishes
					// the figure to PosData.
					long remainBillCount = findRemainBillCount();
					posData.setBillRemainCount(remainBillCount);

					// Runs after each successful bill, so a batch with N successes triggers up to
					// N follow-up calls.
					sendApi();

					broadcastMessage("OK");
				}

				@Override
				public void error(AjaxStatus status, Exception e) {

					// The bill stays UNSENT and is picked up again on a later run; the decrement
					// is still needed so the wait loop below can end.
					num = num - 1;

					System.out.println("エラー:" + status.getError() + " [" + status.getMessage() + "]");
					if (e != null){
						e.printStackTrace();
					}
					DsToast.makeText(getApplicationContext(), R.string.toast_sent_error, Toast.LENGTH_LONG , 20).show();

					broadcastMessage("ERROR");
				}
			};

			query.jsonPost(url, params, BillUploadResultJsonModel.class, callback);
		}
		// Blocks the worker thread, polling every 2 seconds, until every request has called back;
		// the service does not finish and the connection source stays open until then, and if a
		// callback never fires the loop keeps waiting.
		while (num > 0) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}

		connectionSource.close();
	}

	/**
	 * Sends the result string under the "result" extra with BILLING_SERVICE_EVENT_KEY as the
	 * action.
	 */
	private void broadcastMessage(String message) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.putExtra("result", message);
		broadcastIntent.setAction(BILLING_SERVICE_EVENT_KEY);
		getBaseContext().sendBroadcast(broadcastIntent);
	}

	/**
	 * Loads all rows of entityClass whose receiptNo is in the list, then unregisters the DAO so
	 * DaoManager keeps no cached DAO for this connection source; SQL errors become
	 * RuntimeException.
	 */
	private <T> List<T> findByReceiptNo(AndroidConnectionSource connectionSource, List<String> receiptNoList, Class<T> entityClass) {
		try {
			Dao<T, Integer> dao = DaoManager.createDao(connectionSource, entityClass);
			QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
			Where<T, Integer> where = queryBuilder.where();
			where.in("receiptNo", receiptNoList);
			queryBuilder.setWhere(where);
			PreparedQuery<T> preparedQuery = queryBuilder.prepare();
			List<T> list = dao.query(preparedQuery);
			DaoManager.unregisterDao(connectionSource, dao);
			return list;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Counts UNSENT bills on a fresh connection source that the finally block closes even when the
	 * query fails.
	 */
	private long findRemainBillCount() {

		AndroidConnectionSource connectionSource = null;
		try {
			connectionSource = new AndroidConnectionSource(new DatabaseHelper(BillingService.this));
			Dao<TBill, Integer> billDao = DaoManager.createDao(connectionSource, TBill.class);
			QueryBuilder<TBill, Integer> queryBuilder = billDao.queryBuilder();
			queryBuilder.setCountOf(true);

			Where<TBill, Integer> where = queryBuilder.where();
			where.eq("sendServer", SendType.UNSENT.getValue());
			long count = billDao.countOf(where.prepare());
			return count;

		} catch (Exception e) {
			throw new RuntimeException(e);

		} finally {
			if (connectionSource != null) {
				connectionSource.close();
			}
		}
	}

	/**
	 * Returns the first model whose receiptNo equals the given one, or null when the batch has
	 * none.
	 */
	private BillingModel findParentBill(List<BillingModel> list, String receiptNo) {

		for (BillingModel billModel : list) {
			if (receiptNo.equals(billModel.receiptNo)) {
				return billModel;
			}
		}
		return null;
	}


	/**
	 * 送信処理
	 */
	private void sendApi() {

		// Checks OM_FLG, then BCP_FLG, then STORES_USE_FLG, and calls only the first whose value
		// is the string "true"; with both OM and STORES set, only "onward" is called.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		if (StringUtils.equals(PrefUtil.getPrefValue(sharedPreferences, PrefKey.OM_FLG), "true")) {
			//onward
			api("onward");

		} else if (StringUtils.equals(PrefUtil.getPrefValue(sharedPreferences, PrefKey.BCP_FLG), "true")) {
			//BusiCom
			api("busicom");

		} else if (StringUtils.equals(PrefUtil.getPrefValue(sharedPreferences, PrefKey.STORES_USE_FLG), "true")) {
			//STORES
			api("stores");
		}

	}


	/**
	 * Posts the MAC address to /api/{method}/update; the outcome is only printed, not stored or
	 * broadcast.
	 */
	private void api(String method) {

		Map<String, Object> params = new HashMap<String, Object>();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		params.put("macAddress", PrefUtil.getPrefValue(sharedPreferences, PrefKey.MAC_ADDRESS));

		String host = AppConfig.getServerHost(this);
		String url =  "http://" + host + "/api/" + method + "/update";
		PosQuery query = new PosQuery(getBaseContext());

		@SuppressWarnings("rawtypes")
		JsonCallback callback = new JsonCallback<BillUploadResultJsonModel>() {
			@Override
			public void success(BillUploadResultJsonModel jsonObject, String jsonString) {

				System.out.println("成功");

			}

			@Override
			public void error(AjaxStatus status, Exception e) {

				System.out.println("失敗");
			}
		};

		query.jsonPost(url, params, BillUploadResultJsonModel.class, callback);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
