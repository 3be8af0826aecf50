package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.constant.ResultCode;
import jp.co.nordalio.pos.common.listener.ApiResultListener;
import jp.co.nordalio.pos.common.model.om.OmCampaignInfoResponseModel;
import jp.co.nordalio.pos.common.model.om.json.OmCalcPointResultJsonModel;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.entity.MCampaign;
import jp.co.nordalio.pos.entity.TBillDetail;
import jp.co.nordalio.pos.manager.OmManager;
import jp.co.nordalio.pos.model.ApiResultModel;
import jp.co.nordalio.pos.model.CampaignModel;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.model.OmCampaignModel;
import jp.co.nordalio.pos.model.PicModel;
import jp.co.nordalio.pos.model.PurchaseModel;

public class SubtotalActivity extends CustomerDisplayActivity implements DialogInterface.OnDismissListener {

    /** 担当者モデル */
    protected PicModel sellerModel = new PicModel();
    /** 会員モデル */
    protected CustomerModel customerModel;
    /** キャンペーンモデル */
    protected CampaignModel campaignModel;
    /** DB接続用 */
    protected AndroidConnectionSource connectionSource;
    /** 決済完了 */
    protected boolean billingEnd = false;
    /**
     * 付与ポイント
     */
    protected int addPoint = 0;
    /**
     * 使用ポイント
     */
    protected int usePoint = 0;
    /**
     * 換算金額
     */
    protected int convertedPrice = 0;
    /**
     * 正札分ポイント対象金額
     */
    protected int proper = 0;
    /**
     * セール分ポイント対象金額
     */
    protected int sale = 0;
    /**
     * 会計エラーダイアログ
     */
    protected HashMap<String, String> errorMap = new HashMap<String, String>();
    /**
     * 再計算実行
     */
    protected boolean isExeCustomerView = false;

    /**
     * Amcポイント再計算
     */
    private void updateAmcPoint() {
        // クーポンが選択されている場合のみ
        String couponName = q.id(R.id.couponNameText).getText().toString();
        // A coupon counts as selected when the displayed name differs from the default name
        // string; only then is the point recalculated.
        if (!couponName.equals(getString(R.string.subtotal_coupon_default_name))) {
            // キャンペーン反映させて再計算
            calcAmcPoint();
        }
    }

    /**
     * エラーダイアログ作成
     */
    protected void createErrorDialogOnEnter(HashMap<String, String> errorMap) {
        // メッセージデータ(エラー)
        String errorMessage = "";

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("\u4f1a\u8a08\u30a8\u30e9\u30fc");
        // HashMap iteration order is unspecified, so the order of the message lines is not fixed.
        for (String value : errorMap.values()) {
            errorMessage += value + "\n";
        }
        // 末尾改行を削除
        errorMessage = errorMessage.replaceFirst("\n$", "");
        alert.setMessage(errorMessage);
        alert.setPositiveButton(R.string.button_ok, null);
        alert.setCancelable(false);
        alert.create().show();
    }

    /**
     * 単価の取得ヘルパ。
     * 優先順位は値引き後金額→修正金額→通常単価 の優先順。
     */
    protected int acquireUnitPrice(PurchaseModel model) {
        // A value of -1 means "not set". The discount price wins over the modified price, which
        // wins over the unit price. Example: discount -1, modified 800, unit 1000 gives 800;
        // discount 700 gives 700 whatever the other two are.
        int unitPrice;
        // 値引後の単価が設定されていたらそれを使用
        if (model.getDiscountPrice() == -1) {
            // 修正単価が設定されていたらそれを使用
            if (model.getModificationPrice() == -1) {
                unitPrice = model.getUnitPrice();
            } else {
                unitPrice = model.getModificationPrice();
            }
        } else {
            unitPrice = model.getDiscountPrice();
        }
        return unitPrice;
    }

    /**
     * ポイントの使用料、及びポイント変換後の金額を０にリセットする。
     */
    private void pointReset() {
        ((PosQuery) q.id(getUsePointViewId())).text("0");
        ((PosQuery) q.id(getPointConvertedTextId())).text("0");
        // The fields are reset together with the displayed text so that state and screen agree.
        usePoint = 0;
        convertedPrice = 0;
    }

    /**
     * 支払い方法エラー
     */
    protected void showPaymentErrDialog() {
        // アラートダイアログ作成
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("\u652f\u6255\u3044\u30a8\u30e9\u30fc");
        alert.setIcon(R.drawable.error);
        alert.setMessage("正しい支払い方法を選択してください。");
        alert.setPositiveButton(R.string.button_ok, null);
        alert.setCancelable(false);
        // エラーダイアログ表示
        alert.create().show();
    }

    /**
     * <ul>
     * <li> 入力エラーがあるかチェックする
     * <li> エラー件数が０件以上だった場合、エラーダイアログを表示する
     * </ul>
     */
    protected boolean checkErrorMessage() {
        // エラーハッシュの重複チェック回避のため削除
        errorMap.remove("totalKeepShortageError");
        errorMap.remove("inputSellerError");

        // 担当者関連エラー
        if (PrefKey.SELLER_SELECT.getBoolean(this)){
            if (sellerModel.getEmloyeeId() == null){
                errorMap.put("inputSellerError", getString(R.string.toast_input_seller_error));
            }
        }

        // Any remaining entry, not only the seller error, shows the dialog and clears billingEnd.
        // A true return means there are errors.
        if (errorMap.size() > 0) {
            // エラーメッセージ表示
            createErrorDialogOnEnter(errorMap);
            billingEnd = false;
            return true;
        }
        return false;
    }

    /**
     * DBからキャンペーン情報取得
     */
    private List<CampaignModel> getCampaignList() {

        // LinkedHashMap keeps the query order (campaignId ascending). If two rows share a planning
        // number, the later row's model replaces the earlier one but keeps the earlier one's
        // position.
        Map<String, CampaignModel> campaignMap = new LinkedHashMap<>();

        try {
            // キャンペーン情報取得
            Dao<MCampaign, Integer> campaignDao = DaoManager.createDao(connectionSource, MCampaign.class);

            // OMポイント計算日を取得
            Date today = DateUtil.toDate(String.valueOf(getAppData().productDto.getOmPointCalcDate()), DateUtil.Format.FORMAT_YYYYMMDD );

            // 適用期間内かつ利用可のキャンペーンをキャンペーンIDの昇順で取得
            List<MCampaign> entityList = campaignDao.queryBuilder().orderBy("campaignId", true).where().ge("applyEndDate", today.getTime()).and().le("applyStartDate", today.getTime()).and()
                    .eq("ilndUseFlg", 1).and().eq("delFlg", 0).query();
            for (MCampaign entity : entityList) {
                campaignMap.put(entity.getPlanningNo(), new CampaignModel(entity));
            }
            DaoManager.unregisterDao(connectionSource, campaignDao);
        } catch (SQLException sqe) {
            sqe.printStackTrace();
        }

        return sortCampaignModel(new ArrayList<>(campaignMap.values()));
    }

    /**
     * キャンペーン情報をセット
     */
    protected void setCampaign(List<OmCampaignInfoResponseModel> responseCampaigns) {
        // With no customer selected, the response is ignored and the OM info stays as it was.
        if (customerModel != null) {

            // This query has no date or flag filter, so expired or deleted campaigns can still
            // supply display names. With duplicate planning numbers, the row with the highest
            // campaignId wins because later puts overwrite.
            Map<String, MCampaign> campaignMap = new HashMap<String, MCampaign>();
            try {
                // キャンペーン情報取得
                Dao<MCampaign, Integer> campaignDao = DaoManager.createDao(connectionSource, MCampaign.class);

                List<MCampaign> entityList = campaignDao.queryBuilder().orderBy("campaignId", true).query();
                for (MCampaign entity : entityList) {
                    campaignMap.put(entity.getPlanningNo(), entity);
                }
            } catch (SQLException sqe) {
                sqe.printStackTrace();
            }
            // Adapter用データ
            List<OmCampaignModel> campaigns = new ArrayList<OmCampaignModel>();
            OmCampaignModel model;

            // Stays null if the list is empty, which would clear the stored point limit date.
            Integer pointLimitDate = null;

            // responseCampaigns must not be null. Both callers only pass a non-empty list.
            for (OmCampaignInfoResponseModel campaign : responseCampaigns) {
                model = new OmCampaignModel(campaign);

                // アプリ側に登録されていないキャンペーンは仮の名前を使用
                String campaignName = "未登録キャンペーン_" + model.getCampaignNo();
                if (campaignMap.containsKey(model.getCampaignNo())) {
                    // アプリ側にキャンペーン情報が存在する場合はキャンペーン名を設定
                    campaignName = campaignMap.get(model.getCampaignNo()).getCampaignDispName();
                }
                model.setCampaignName(campaignName);

                // ポイント利用期限を保存（最後のキャンペーンの値）
                pointLimitDate = model.getPointLimitDate();

                campaigns.add(model);
            }

            // Replaces the whole campaign list rather than merging with the previous one.
            customerModel.getOmInfo().setCampaign(campaigns);
            customerModel.getOmInfo().setPointLimitDate(pointLimitDate);
        }
    }

    /**
     * OM-同期-会計ポイント計算API呼出
     */
    protected void exeSyncOmCalcPointApi() {
        // customerModel must be non-null here. When OM info is null nothing runs, so
        // isExeCustomerView is not reset and the ten-key state is not refreshed.
        if (customerModel.getOmInfo() != null) {
            // ポイント計算を行うか否かを判定
            if(!PrefKey.POINT_USE_FLG.getBoolean(this)) {
                // Even with point calculation turned off, this resets the flag and refreshes the
                // ten-key on the main thread, ending in the same UI state as a successful
                // calculation.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 再計算実行フラグをリセット
                        isExeCustomerView = false;

                        // 10キー状態更新
                        tenKeyOnEnter();
                    }
                });
            } else {
                if (campaignModel != null && customerModel != null) {
                    customerModel.getOmInfo().setSelectCampaign(campaignModel);
                }
                /**
                 * OMAPIアクセス時刻の設定
                 */
                customerModel.getOmInfo().setCalcDate(getAppData().productDto.getOmPointCalcDate());

                OmManager.sendSyncCalcPointApi(this, customerModel.getOmInfo(), proper, sale, new ApiResultListener<OmCalcPointResultJsonModel>() {

                    @Override
                    public void onSuccess(final OmCalcPointResultJsonModel resultModel) {
                        // A non-success result is handled like a network failure, except for the
                        // dialog shown. Granted, used and converted points become 0, campaigns and
                        // the limit date are cleared, the noOm view is shown and calcKeep(false)
                        // runs.
                        if (resultModel.result == ResultCode.SUCCESS.getInt()) {
                            addPoint = resultModel.grant_point_total;
                            customerModel.getOmInfo().setAddPointBase(resultModel.base_point_total);
                            customerModel.getOmInfo().setAddPointBonus(resultModel.bonus_point_total);

                            // キャンペーン情報更新
                            if (resultModel.rs_cmpn_info != null && !resultModel.rs_cmpn_info.isEmpty()) {
                                // When the response has no campaign info, the previously stored
                                // campaigns are kept.
                                setCampaign(resultModel.rs_cmpn_info);
                            }

                            // Fields are written on the callback's thread; only view updates and
                            // the ten-key refresh are posted to the main looper.
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 表示を更新
                                    ((PosQuery) q.id(R.id.addPointTextView)).text(CommaUtil.withComma(addPoint));

                                    // 再計算実行フラグをリセット
                                    isExeCustomerView = false;

                                    // 10キー状態更新
                                    tenKeyOnEnter();
                                }
                            });
                        } else {
                            // 失敗したら0をセット
                            addPoint = 0;
                            usePoint = 0;
                            convertedPrice = 0;
                            customerModel.getOmInfo().setAddPointBase(0);
                            customerModel.getOmInfo().setAddPointBonus(0);
                            customerModel.getOmInfo().setPointLimitDate(null);
                            customerModel.getOmInfo().setCampaign(new ArrayList<OmCampaignModel>());

                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 表示を更新
                                    ((PosQuery) q.id(R.id.addPointTextView)).text(CommaUtil.withComma(addPoint));
                                    ((PosQuery) q.id(getUsePointViewId())).text(CommaUtil.withComma(usePoint));
                                    ((PosQuery) q.id(getPointConvertedTextId())).text(CommaUtil.withComma(convertedPrice));
                                    OmManager.createOmErrorDialog(SubtotalActivity.this, resultModel.error_code, resultModel.error_info, R.string.common_not_use_point);
                                    ((PosQuery) q.id(R.id.noOm)).visible();
                                    calcKeep(false);

                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed(ApiResultModel<OmCalcPointResultJsonModel> apiResultModel) {
                        // 失敗したら0をセット
                        addPoint = 0;
                        usePoint = 0;
                        convertedPrice = 0;
                        customerModel.getOmInfo().setAddPointBase(0);
                        customerModel.getOmInfo().setAddPointBonus(0);
                        customerModel.getOmInfo().setPointLimitDate(null);
                        customerModel.getOmInfo().setCampaign(new ArrayList<OmCampaignModel>());

                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 表示を更新
                                ((PosQuery) q.id(R.id.addPointTextView)).text(CommaUtil.withComma(addPoint));
                                ((PosQuery) q.id(getUsePointViewId())).text(CommaUtil.withComma(usePoint));
                                ((PosQuery) q.id(getPointConvertedTextId())).text(CommaUtil.withComma(convertedPrice));
                                OmManager.networkError(SubtotalActivity.this, R.string.common_not_use_point);
                                ((PosQuery) q.id(R.id.noOm)).visible();
                                calcKeep(false);

                            }
                        });
                    }

                    // Cancel changes nothing: isExeCustomerView and the point values keep their
                    // current values.
                    @Override
                    public void onCancel() {

                    }
                });
            }
        }
    }

    /**
     * OM-会計ポイント計算API呼出
     */
    protected void exeOmCalcPointApi() {
        // Unlike the sync variant, nothing at all happens when point use is turned off.
        if (customerModel.getOmInfo() != null && PrefKey.POINT_USE_FLG.getBoolean(this)) {
            if (campaignModel != null && customerModel != null) {
                customerModel.getOmInfo().setSelectCampaign(campaignModel);
            }
            /**
             * OMAPIアクセス時刻の設定
             */
            customerModel.getOmInfo().setCalcDate(getAppData().productDto.getOmPointCalcDate());

            // This variant updates views directly inside the callback. It never resets
            // isExeCustomerView or calls tenKeyOnEnter, and on success it hides the noOm view.
            OmManager.sendCalcPointApi(this, customerModel.getOmInfo(), proper, sale, new ApiResultListener<OmCalcPointResultJsonModel>() {

                @Override
                public void onSuccess(OmCalcPointResultJsonModel resultModel) {
                    if (resultModel.result == ResultCode.SUCCESS.getInt()) {
                        addPoint = resultModel.grant_point_total;
                        customerModel.getOmInfo().setAddPointBase(resultModel.base_point_total);
                        customerModel.getOmInfo().setAddPointBonus(resultModel.bonus_point_total);

                        // キャンペーン情報更新
                        if (resultModel.rs_cmpn_info != null && !resultModel.rs_cmpn_info.isEmpty()) {
                            setCampaign(resultModel.rs_cmpn_info);
                        }

                        // 表示を更新
                        ((PosQuery) q.id(R.id.addPointTextView)).text(CommaUtil.withComma(addPoint));
                        ((PosQuery) q.id(R.id.noOm)).gone();
                    } else {
                        // 失敗したら0をセット
                        addPoint = 0;
                        usePoint = 0;
                        convertedPrice = 0;
                        customerModel.getOmInfo().setAddPointBase(0);
                        customerModel.getOmInfo().setAddPointBonus(0);
                        customerModel.getOmInfo().setPointLimitDate(null);
                        customerModel.getOmInfo().setCampaign(new ArrayList<OmCampaignModel>());

                        // 表示を更新
                        ((PosQuery) q.id(R.id.addPointTextView)).text(CommaUtil.withComma(addPoint));
                        ((PosQuery) q.id(getUsePointViewId())).text(CommaUtil.withComma(usePoint));
                        ((PosQuery) q.id(getPointConvertedTextId())).text(CommaUtil.withComma(convertedPrice));
                        OmManager.createOmErrorDialog(SubtotalActivity.this, resultModel.error_code, resultModel.error_info, R.string.common_not_use_point);
                        ((PosQuery) q.id(R.id.noOm)).visible();
                        calcKeep(false);
                    }
                }

                @Override
                public void onFailed(ApiResultModel<OmCalcPointResultJsonModel> apiResultModel) {
                    // 失敗したら0をセット
                    addPoint = 0;
                    usePoint = 0;
                    convertedPrice = 0;
                    customerModel.getOmInfo().setAddPointBase(0);
                    customerModel.getOmInfo().setAddPointBonus(0);
                    customerModel.getOmInfo().setPointLimitDate(null);
                    customerModel.getOmInfo().setCampaign(new ArrayList<OmCampaignModel>());

                    // 表示を更新
                    ((PosQuery) q.id(R.id.addPointTextView)).text(CommaUtil.withComma(addPoint));
                    ((PosQuery) q.id(getUsePointViewId())).text(CommaUtil.withComma(usePoint));
                    ((PosQuery) q.id(getPointConvertedTextId())).text(CommaUtil.withComma(convertedPrice));
                    OmManager.networkError(SubtotalActivity.this, R.string.common_not_use_point);
                    ((PosQuery) q.id(R.id.noOm)).visible();
                    calcKeep(false);
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * 金額計算（値引き種別は設定値を使用）
     */
    private void calcAmount(List<TBillDetail> billDetails, int total, int taxOut, int taxIn) {
        // The discount type is read from preferences on every call, so a settings change applies
        // at the next calculation.
        calcAmount(billDetails, total, taxOut, taxIn, PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this));
    }

}
