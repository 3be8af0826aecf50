/*
 * Static helpers for a point-of-sale app that call a membership and points service and manage the
 * local green campaign receipt table. Each send method fills a JSON request model from its
 * arguments and from preference values. It serializes the model into a "data" form parameter and
 * hands it to post, which shows a blocking progress dialog and passes either the parsed reply or a
 * generic error result to the caller's listener. sendSyncCalcPointApi goes through syncPost
 * instead, which shows no dialog. The receipt helpers read and number green campaign rows through
 * ORMLite, and the dialog helpers show modal errors that only an OK button closes.
 */
package jp.co.nordalio.pos.manager;

import android.app.AlertDialog;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.JsonCallback;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.OmApiType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.listener.ApiResultListener;
import jp.co.nordalio.pos.common.model.om.OmCampaignInfoDetailRequestModel;
import jp.co.nordalio.pos.common.model.om.OmCampaignInfoRequestModel;
import jp.co.nordalio.pos.common.model.om.json.OmCalcPointJsonModel;
import jp.co.nordalio.pos.common.model.om.json.OmCalcPointResultJsonModel;
import jp.co.nordalio.pos.common.model.om.json.OmCustomerCodeReferenceJsonModel;
import jp.co.nordalio.pos.common.model.om.json.OmCustomerCodeReferenceResultJsonModel;
import jp.co.nordalio.pos.common.model.om.json.OmCustomerPhoneReferenceJsonModel;
import jp.co.nordalio.pos.common.model.om.json.OmCustomerPhoneReferenceResultJsonModel;
import jp.co.nordalio.pos.common.model.om.json.OmCustomerPointReferenceResultJsonModel;
import jp.co.nordalio.pos.common.model.om.json.OmExchangeCustomerJsonModel;
import jp.co.nordalio.pos.common.model.om.json.OmExchangeCustomerResultJsonModel;
import jp.co.nordalio.pos.common.model.om.json.OmPointReferenceJsonModel;
import jp.co.nordalio.pos.common.model.om.json.OmPointReferenceResultJsonModel;
import jp.co.nordalio.pos.common.model.om.json.OmTempCustomerJsonModel;
import jp.co.nordalio.pos.common.model.om.json.OmTempCustomerResultJsonModel;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.common.util.JsonUtil;
import jp.co.nordalio.pos.common.util.OnwardUtil;
import jp.co.nordalio.pos.entity.MOmGreenCampaign;
import jp.co.nordalio.pos.entity.TOmGreenCampaign;
import jp.co.nordalio.pos.model.ApiResultModel;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.model.OmCustomerModel;
import jp.co.nordalio.pos.model.OmPointModel;
import jp.co.nordalio.pos.view.CustomProgressDialog;
import jp.co.nordalio.pos.view.DsToast;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class OmManager {

	/**
	 * Maximum phone length sent to the phone lookup; longer input is cut to this length and
	 * shorter input is sent unchanged.
	 */
	private static final int PHONE_LENGTH = 11;

	/**
	 * Shows the same dialog as the four-argument form, with no extra resource text appended.
	 */
	public static void createOmErrorDialog(final PosActivity activity, String errorCode, String errorMsg) {
		createOmErrorDialog(activity, errorCode, errorMsg, null);
	}

	/**
	 * Returns true only when the receipt row exists, has addType 0, has no other row naming it in
	 * relatedReceiptNo, and has an adjustment value other than 1. Every other outcome, including a
	 * database error, shows a message and returns false, so the activity must be able to show
	 * dialogs.
	 */
	public static boolean checkGreenReceipt(final PosActivity activity, String code) {

		Boolean canCancel = true;

		DatabaseHelper helper = null;
		try {

			// A new helper is opened on each call and closed in the finally block, so the database
			// is not left open after the method returns.
			helper = new DatabaseHelper(activity.getApplicationContext());
			Dao<TOmGreenCampaign, Integer> dao = helper.getDao(TOmGreenCampaign.class);
			// Only the first matching row is used; any other rows with the same receipt number are
			// ignored.
			TOmGreenCampaign receiptExistence = dao.queryBuilder().where().eq("receiptNo", code).queryForFirst();

			if(receiptExistence == null) {

				// 該当する領収書なし
				canCancel = false;

				showReceiptError(activity, "レシートエラー", "対象のレシートが見つかりません\nレシート番号を確認してください");

			} else if (receiptExistence.getAddType() == 0) {

				// 入力したレシートに対する取消データがあるかを確認
				TOmGreenCampaign reissue = dao.queryBuilder().where().eq("relatedReceiptNo", code).queryForFirst();

				// Any row whose relatedReceiptNo equals code is enough to refuse the cancellation,
				// whatever that row's own fields hold.
				if (reissue != null){

					canCancel = false;

					// エラーメッセージ
					Toast toast = DsToast.makeText(activity.getApplicationContext(), "このレシートは既に取り消しされています", Toast.LENGTH_LONG, 20);
					// This is the only rejection reported with a centred toast instead of a modal
					// dialog, so the user does not have to press OK.
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				} else {

					// Adjustment 1 is refused as a settled receipt; any other value leaves
					// canCancel true and the receipt can be cancelled.
					if (receiptExistence.getAdjustment() == 1) {

						canCancel = false;

						showReceiptError(activity, "取消期限エラー", "精算済のレシートは取消できません");

					}
				}
			} else {

				// A nonzero addType marks a cancellation row itself, and this method refuses to
				// cancel it again.
				canCancel = false;

				showReceiptError(activity, "レシートエラー", "取消レシートを取り消すことはできません");
			}

		} catch (SQLException e) {

			e.printStackTrace();

			// A failed query counts as a refusal, so the caller gets false rather than an
			// unchecked true.
			canCancel = false;

			showReceiptError(activity, "レシートエラー", "レシートの確認に失敗しました");
		} finally {
			if (helper != null) {
				helper.close();
			}
		}

		return canCancel;
	}

	/** Shows a receipt check error with an OK button only. */
	private static void showReceiptError(PosActivity activity, String title, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.setCancelable(false);
		alert.create().show();
	}

	/**
	 * Builds the message as the error code line, then errorMsg, and, when res is not null, a blank
	 * line followed by the text of that string resource. For example, code E1 and message M with a
	 * null res give just two lines.
	 */
	public static void createOmErrorDialog(PosActivity activity, String errorCode, String errorMsg, Integer res) {

		String message = "エラーコード：" + errorCode + "\n" + errorMsg;

		if (res != null) {

			String header = activity.getResourceString(res);
			message += "\n\n" + header;
		}

		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setIcon(R.drawable.error);
        alert.setTitle(R.string.alert_error_om_title);
        alert.setMessage(message);
        // A null listener means the button does nothing but close the dialog.
        alert.setPositiveButton("OK", null);
        alert.setCancelable(false);
        alert.create().show();
	}

	public static void sendSearchPhoneApi(
			PosActivity activity,
			String phone,
			ApiResultListener<OmCustomerPhoneReferenceResultJsonModel> listener) {

		// 11桁より多く入力されたら11桁にカットする
		String s = phone;
		// For example, a 13-digit input keeps only its first 11 digits. phone must not be null,
		// because length() is called on it.
		if (phone.length() > PHONE_LENGTH) {
			s = phone.substring(0, PHONE_LENGTH);
		}

		String url = PrefKey.OM_SEARCH_PHONE_URL.getString(activity);

		OmCustomerPhoneReferenceJsonModel json = new OmCustomerPhoneReferenceJsonModel();
		json.tel_no = s;

		String jsonParam = JsonUtil.toJson(json);
		Map<String, Object> sendParam = new HashMap<String, Object>();
		// Every request in this class carries its serialized model as one JSON string under the
		// form key "data".
		sendParam.put("data", jsonParam);

		post(activity, url, sendParam, OmCustomerPhoneReferenceResultJsonModel.class, listener);
	}

	public static void sendCustInfoApi(
			PosActivity activity,
			String cardNo,
			ApiResultListener<OmCustomerCodeReferenceResultJsonModel> listener) {

		String url = PrefKey.OM_CUST_INFO_URL.getString(activity);

		OmCustomerCodeReferenceJsonModel json = new OmCustomerCodeReferenceJsonModel();
		json.kaiin_no = cardNo;

		String jsonParam = JsonUtil.toJson(json);
		Map<String, Object> sendParam = new HashMap<String, Object>();
		sendParam.put("data", jsonParam);

		post(activity, url, sendParam, OmCustomerCodeReferenceResultJsonModel.class, listener);
	}

	public static void sendCustInfoAndPointApi(
			PosActivity activity,
			String cardNo,
			ApiResultListener<OmCustomerPointReferenceResultJsonModel> listener) {

		String url = PrefKey.OM_CUST_POINT_URL.getString(activity);

		OmCustomerCodeReferenceJsonModel json = new OmCustomerCodeReferenceJsonModel();
		json.kaiin_no = cardNo;

		String jsonParam = JsonUtil.toJson(json);
		Map<String, Object> sendParam = new HashMap<String, Object>();
		sendParam.put("data", jsonParam);
		// Unlike the other lookups, this request also sends the store code as its own form field
		// next to "data".
		sendParam.put("shopCode", PrefKey.OM_SHOP_CODE.getString(activity));

		post(activity, url, sendParam, OmCustomerPointReferenceResultJsonModel.class, listener);
	}

	public static void sendCalcPointApi(
			PosActivity activity,
			OmCustomerModel model,
			int proper,
			int sale,
			ApiResultListener<OmCalcPointResultJsonModel> listener) {

		// The default campaign from preferences is used unless the customer model has a selected
		// campaign, whose planning number then replaces it.
		String campaignNo = PrefKey.OM_DEFAULT_CAMPAIGN.getString(activity);

		// 選択したキャンペーンのプランニング番号をセットする
		if (model.getSelectCampaign() != null) {
			campaignNo = model.getSelectCampaign().getPlanningNo();
		}

		String url = PrefKey.OM_CALC_POINT_URL.getString(activity);

		// Today's date as a yyyyMMdd number; NumberUtils.toInt gives 0 if the formatted text
		// cannot be parsed.
		int exeDate = NumberUtils.toInt(DateUtil.getNowFormat(DateUtil.Format.FORMAT_YYYYMMDD));

		OmCalcPointJsonModel json = new OmCalcPointJsonModel();
		json.kaiin_no = model.getCardNo();
		// The base date comes from the model, but the base time is always the current clock time
		// in HHmm format.
		json.point_cal_base_date = model.getCalcDate();
		json.point_cal_base_time = DateUtil.format(System.currentTimeMillis(), DateUtil.Format.FORMAT_HHMM);
		json.point_limit_base_date = exeDate;
		json.store_no = PrefKey.OM_SHOP_CODE.getString(activity);

		OmCampaignInfoDetailRequestModel detail = new OmCampaignInfoDetailRequestModel();
		detail.cmpn_no = campaignNo;
		detail.proper_point_amt_total = proper;
		detail.sale_point_amt_total = sale;

		OmCampaignInfoRequestModel req = new OmCampaignInfoRequestModel();
		req.rq_cmpn_info_rec = new ArrayList<OmCampaignInfoDetailRequestModel>();
		// count has to match the number of records in rq_cmpn_info_rec, which here is the single
		// record built from proper and sale.
		req.count = 1;
		req.rq_cmpn_info_rec.add(detail);

		json.rq_cmpn_info = req;

		String jsonParam = JsonUtil.toJson(json);
		Map<String, Object> sendParam = new HashMap<String, Object>();
		sendParam.put("data", jsonParam);

		post(activity, url, sendParam, OmCalcPointResultJsonModel.class, listener);
	}

	/**
	 * Builds exactly the same request as sendCalcPointApi but sends it through syncPost, which
	 * shows no progress dialog.
	 */
	public static void sendSyncCalcPointApi(
			PosActivity activity,
			OmCustomerModel model,
			int proper,
			int sale,
			ApiResultListener<OmCalcPointResultJsonModel> listener) {

		String campaignNo = PrefKey.OM_DEFAULT_CAMPAIGN.getString(activity);

		// 選択したキャンペーンのプランニング番号をセットする
		if (model.getSelectCampaign() != null) {
			campaignNo = model.getSelectCampaign().getPlanningNo();
		}

		String url = PrefKey.OM_CALC_POINT_URL.getString(activity);

		int exeDate = NumberUtils.toInt(DateUtil.getNowFormat(DateUtil.Format.FORMAT_YYYYMMDD));

		OmCalcPointJsonModel json = new OmCalcPointJsonModel();
		json.kaiin_no = model.getCardNo();
		json.point_cal_base_date = model.getCalcDate();
		json.point_cal_base_time = DateUtil.format(System.currentTimeMillis(), DateUtil.Format.FORMAT_HHMM);
		json.point_limit_base_date = exeDate;
		json.store_no = PrefKey.OM_SHOP_CODE.getString(activity);

		OmCampaignInfoDetailRequestModel detail = new OmCampaignInfoDetailRequestModel();
		detail.cmpn_no = campaignNo;
		detail.proper_point_amt_total = proper;
		detail.sale_point_amt_total = sale;

		OmCampaignInfoRequestModel req = new OmCampaignInfoRequestModel();
		req.rq_cmpn_info_rec = new ArrayList<OmCampaignInfoDetailRequestModel>();
		req.count = 1;
		req.rq_cmpn_info_rec.add(detail);

		json.rq_cmpn_info = req;

		String jsonParam = JsonUtil.toJson(json);
		// The map holds String values here, not Object values, because syncPost takes a
		// String-to-String map.
		Map<String, String> sendParam = new HashMap<String, String>();
		sendParam.put("data", jsonParam);

		syncPost(activity, url, sendParam, OmCalcPointResultJsonModel.class, listener);
	}

	public static void sendCurrentPointApi(
			PosActivity activity,
			String cardNo,
			ApiResultListener<OmPointReferenceResultJsonModel> listener) {

		String url = PrefKey.OM_CURRENT_POINT_URL.getString(activity);

		OmPointReferenceJsonModel json = new OmPointReferenceJsonModel();
		json.kaiin_no = cardNo;
		json.store_no = PrefKey.OM_SHOP_CODE.getString(activity);

		String jsonParam = JsonUtil.toJson(json);
		Map<String, Object> sendParam = new HashMap<String, Object>();
		sendParam.put("data", jsonParam);

		post(activity, url, sendParam, OmPointReferenceResultJsonModel.class, listener);
	}

	public static void sendRegTmpApi(
			PosActivity activity,
			String cardNo,
			ApiResultListener<OmTempCustomerResultJsonModel> listener) {

		String url = PrefKey.OM_REG_TMP_URL.getString(activity);

		OmTempCustomerJsonModel json = new OmTempCustomerJsonModel();
		json.company_code = PrefKey.OM_COMPANY_CODE.getString(activity);
		json.reg_sys_code = PrefKey.OM_COMPANY_SYSTEM_CODE.getString(activity);
		json.kaiin_no = cardNo;
		json.store_code_n = PrefKey.OM_SHOP_CODE.getString(activity);
		// The GUID uses the SHOP_CODE preference, while store_code_n above uses the separate
		// OM_SHOP_CODE preference.
		json.guid = createGuid(OmApiType.TMP_REG.getType(), activity, cardNo);

		String jsonParam = JsonUtil.toJson(json);
		Map<String, Object> sendParam = new HashMap<String, Object>();
		sendParam.put("data", jsonParam);

		post(activity, url, sendParam, OmTempCustomerResultJsonModel.class, listener);
	}

	public static void sendExchangeCustomerApi(
			PosActivity activity,
			CustomerModel model,
			String exchangeCode,
			ApiResultListener<OmExchangeCustomerResultJsonModel> listener) {

		String url = PrefKey.OM_EXCHANGE_CUSTOMER_URL.getString(activity);

		// model.getOmInfo() must not be null, because every name and yearly-sum field below is
		// read from it without a check. The yearly sums are narrowed to int by casts before they
		// are sent.
		OmExchangeCustomerJsonModel json = new OmExchangeCustomerJsonModel();
		// The GUID is built from exchangeCode, the source card number, not from the destination
		// card in the model.
		json.guid = createGuid(OmApiType.EXCHANGE.getType(), activity, exchangeCode);
		// input_route is always the string "1" for exchanges sent from here.
		json.input_route = "1";

		// 移行先会員番号
		json.kaiin_no_des = model.getCardNo();

		// 現カード番号
		json.kaiin_no_src = exchangeCode;

		// 付与ポイント
		json.grant_point = model.getPoint();

		// 当年度累計消費金額
		json.current_year_summary = (int)model.getOmInfo().getCurrentYearSum();

		// 前年度累計消費金額
		json.last_year_summary = (int)model.getOmInfo().getLastYearSum();

		// 姓
		json.name_kn_1 = model.getOmInfo().getLastName();

		// 名
		json.name_kn_2 = model.getOmInfo().getFirstName();

		// 姓カナ
		json.name_kj_1 = model.getOmInfo().getLastNameKana();

		// 名カナ
		json.name_kj_2 = model.getOmInfo().getFirstNameKana();

		// 店コード
		json.store_code_n = PrefKey.OM_SHOP_CODE.getString(activity);

		// 会社コード
		json.company_code = PrefKey.OM_COMPANY_CODE.getString(activity);

		// システムコード
		json.reg_sys_code = PrefKey.OM_COMPANY_SYSTEM_CODE.getString(activity);

		String jsonParam = JsonUtil.toJson(json);
		Map<String, Object> sendParam = new HashMap<String, Object>();
		sendParam.put("data", jsonParam);

		post(activity, url, sendParam, OmExchangeCustomerResultJsonModel.class, listener);
	}

	/**
	 * Shared asynchronous sender. The progress dialog is shown before the request is made, and
	 * both callbacks dismiss it before they call the listener, so neither outcome leaves it on
	 * screen.
	 */
	private static <T> void post(
			PosActivity activity,
			String url,
			Map<String, Object> sendParam,
			Class<T> clazz,
			final ApiResultListener<T> listener) {

		PosQuery q = new PosQuery(activity);

		final CustomProgressDialog dialog = new CustomProgressDialog(activity);
		dialog.setCancelable(false);
		dialog.show();

        JsonCallback<T> callback = new JsonCallback<T>() {

			@Override
			public void success(T model, String jsonString) {

				dialog.dismiss();

				listener.onSuccess(model);
			}

			@Override
			public void error(AjaxStatus status, Exception e) {

				dialog.dismiss();

				// The AjaxStatus and the exception are dropped; the listener only learns that the
				// call failed, through the generic error result.
				ApiResultModel<T> model = ApiResultModel.createErrorResult();
				listener.onFailed(model);
			}
        };

        q.jsonPost(url, sendParam, clazz, callback);
	}

	/**
	 * Uses the same success and error mapping as post, but shows no progress dialog and calls
	 * syncJsonPost on PosQuery.
	 */
	private static <T> void syncPost(
			PosActivity activity,
			String url,
			Map<String, String> sendParam,
			Class<T> clazz,
			final ApiResultListener<T> listener) {

		PosQuery q = new PosQuery(activity);

        JsonCallback<T> callback = new JsonCallback<T>() {

			@Override
			public void success(T model, String jsonString) {

				listener.onSuccess(model);
			}

			@Override
			public void error(AjaxStatus status, Exception e) {

				ApiResultModel<T> model = ApiResultModel.createErrorResult();
				listener.onFailed(model);
			}
        };

        q.syncJsonPost(url, sendParam, clazz, callback);
	}

	/**
	 * Uses the default network error message resource.
	 */
	public static void networkError(PosActivity activity) {
		networkError(activity, R.string.alert_network_error_msg);
	}

	/**
	 * msg is a string resource id, not literal text.
	 */
	public static void networkError(PosActivity activity, int msg) {

		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setIcon(R.drawable.error);
		alert.setTitle(R.string.alert_network_error);
		alert.setMessage(msg);
		alert.setPositiveButton("OK", null);
		alert.setCancelable(false);
		alert.create().show();
	}

	/**
	 * Adds up the points of entries that have a nonzero useFlg and a campaign number found in
	 * greenCampaignList. For example, entries of 100 (flag 1, listed campaign), 50 (flag 0) and 30
	 * (flag 1, unlisted campaign) give 100. Returns 0 for a null model or a null or empty point or
	 * campaign list. A non-null model must also have a non-null getOmInfo().
	 */
	public static int getGreenPoint(CustomerModel model, List<MOmGreenCampaign> greenCampaignList) {

		int greenPoint = 0;

		if (model == null || model.getOmInfo().getPointInfo() == null ||
				model.getOmInfo().getPointInfo().size() == 0 ||
				greenCampaignList == null || greenCampaignList.size() == 0) return greenPoint;

		for (OmPointModel point : model.getOmInfo().getPointInfo()) {

			if (point.getUseFlg() != 0) {
				if (checkGreenPoint(point, greenCampaignList)) {
					greenPoint += point.getPoint();
				}
			}
		}

		return greenPoint;
	}

	/**
	 * Builds the next receipt number from the service date, the six-digit shop code, the register
	 * number and a seven-digit sequence. The sequence starts at 0000001 when no row for that date
	 * exists. Returns "0" when a database error is caught.
	 */
	public static String createGreenCampaignReceiptNo(PosActivity activity, AndroidConnectionSource connectionSource) {
	        String receiptNo = "0";
	        try {
	            Dao<TOmGreenCampaign, Integer> dao = DaoManager.createDao(connectionSource, TOmGreenCampaign.class);

	            // 店舗コード　6桁固定（左側0埋め）
	            String shopCode = PrefKey.SHOP_CODE.getString(activity);
	            // Codes shorter than 6 characters are left-padded with zeros, for example "123"
	            // becomes "000123". Longer codes are kept whole.
	            if(shopCode.length() < 6) {
	            	int diff = 6 - shopCode.length();
	                String prefix = StringUtils.repeat("0", diff);
	                shopCode = prefix + shopCode;
	            }

	            // 集計日
	            Date startServiceDay = new Date(DateUtil.toTimestamp(PrefKey.START_SERVICE_DATE.getString(activity), DateUtil.Format.FORMAT_YYYYMMDD).getTime());
	            // The date comes from the START_SERVICE_DATE preference, not the system clock, and
	            // is reformatted as yyyyMMdd.
	            String toDayStr = DateUtil.format(startServiceDay, DateUtil.Format.FORMAT_YYYYMMDD);

	            // 端末No
	            String no = PrefKey.REGISTER_NO.getString(activity);
	            // For example, date D, shop code 000123 and register 01 give D + "000123" + "01" +
	            // "0000001", so the sequence begins at character 16.
	            receiptNo = toDayStr + shopCode + no + "0000001";
	            // 本日すでに取引がある場合はその番号の次の枝番にするので本日の取引を取得

	            QueryBuilder<TOmGreenCampaign, Integer> billDetailQb = dao.queryBuilder().orderBy("receiptNo", false).limit(1l);
	            Where<TOmGreenCampaign, Integer> billDetailWhere = billDetailQb.where();
	            billDetailWhere.like("receiptNo", toDayStr + "%");

	            // 結果整合性判定
	            TOmGreenCampaign maxReceiptNoBill = dao.queryForFirst(billDetailWhere.prepare());
	            // The 7-digit sequence follows the date + shop code + register number prefix. For
	            // example, a stored sequence of "0000041" becomes "0000042" and keeps the prefix.
	            // Only SQLException is caught, so a non-numeric tail makes parseInt throw to the
	            // caller.
	            if(maxReceiptNoBill != null && maxReceiptNoBill.getReceiptNo().substring(0, 8).equals(toDayStr)) {
	            	// The sequence offset is recomputed from the current settings and then applied
	            	// to the stored number, so the stored prefix must have the same length as the
	            	// current one.
	            	int seqStart = (toDayStr + shopCode + no).length();
	            	String front = maxReceiptNoBill.getReceiptNo().substring(0, seqStart);
	            	String back = maxReceiptNoBill.getReceiptNo().substring(seqStart, seqStart + 7);
	            	back = String.format("%1$07d", Integer.parseInt(back) + 1);
	            	receiptNo = front + back;
	            }

	            // Once the query is done, ORMLite's cached DAOs and table configs are cleared and
	            // this DAO is unregistered, so a later createDao on this connection source builds
	            // a new one.
	            DaoManager.clearDaoCache();
	            DaoManager.clearCache();
	            DaoManager.unregisterDao(connectionSource, dao);

	        } catch (SQLException e) {
	            e.printStackTrace();
	        }

			return receiptNo;
	}

	/**
	 * Builds a transaction number from the OM shop code padded to five digits, the register number
	 * padded to four, the last six characters of the service date, a literal 9, and the last three
	 * characters of receiptNo. For example, shop 42, register 7 and a receipt ending in 0000042
	 * give "00042" + "0007" + the six date characters + "9" + "042". receiptNo must have at least
	 * three characters.
	 */
	public static String createGreenCampaignTransactionNo(PosActivity activity, String receiptNo) {

		// 店舗コード
        String shopCode = PrefKey.OM_SHOP_CODE.getString(activity);
        // This uses OM_SHOP_CODE padded to five digits, unlike the six-digit SHOP_CODE in receipt
        // numbers; longer codes pass unchanged and make the result longer.
        if (shopCode.length() < 5) {

        	int diff = 5 - shopCode.length();
            String prefix = StringUtils.repeat("0", diff);
            shopCode = prefix + shopCode;
        }

		// 集計日
		Date startServiceDay = new Date(DateUtil.toTimestamp(PrefKey.START_SERVICE_DATE.getString(activity), DateUtil.Format.FORMAT_YYYYMMDD).getTime());
		String toDayStr = DateUtil.format(startServiceDay, DateUtil.Format.FORMAT_YYYYMMDD);

		// 端末No ４桁
		String no = PrefKey.REGISTER_NO.getString(activity);
		if (no.length() < 4) {

			int diff = 4 - no.length();
            String prefix = StringUtils.repeat("0", diff);
            no = prefix + no;
		}

		// Taking the last six characters of the yyyyMMdd date drops the first two year digits,
		// which leaves yyMMdd.
		String transactionNo = shopCode + no + toDayStr.substring(toDayStr.length() - 6) + "9" + receiptNo.substring(receiptNo.length() - 3);

		return transactionNo;
	}

	/**
	 * Linear scan over the campaign list. StringUtils.equals is null-safe and treats two nulls as
	 * equal, so a point with no campaign number matches a campaign entry that also has none.
	 */
	private static boolean checkGreenPoint(OmPointModel point, List<MOmGreenCampaign> greenCampaignList) {

		for (MOmGreenCampaign entity : greenCampaignList) {

			if (StringUtils.equals(point.getCampaignNo(), entity.getCampaignNo())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Passes the process type, the current time in milliseconds, the shop code and register number
	 * from preferences, and the given card number to OnwardUtil.createGuid.
	 */
	private static String createGuid(String processType, PosActivity ac, String cardNo) {

		return OnwardUtil.createGuid(
        		processType,
        		System.currentTimeMillis(),
        		PrefKey.SHOP_CODE.getString(ac),
        		PrefKey.REGISTER_NO.getString(ac),
        		cardNo);
	}
}
