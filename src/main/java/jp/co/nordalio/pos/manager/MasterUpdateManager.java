/*
 * Runs one master-data sync. It fetches the server date, then builds a list of per-table
 * MasterUpdater jobs chosen by admin login and preference flags. Each job downloads its table page
 * by page into a scratch table named after its URL segment plus _tmp. All scratch tables are then
 * handed to their update logic inside one database transaction, and the outcome is reported.
 * Control runs from updateMaster to the server-date callback, which builds and starts the
 * updaters; each updater's last page or network failure calls checkAllCompleteLoad, whose winning
 * thread applies every table and then calls checkAllComplete. The fields nowLoading, infos,
 * updateDate and checkAllCompleteLoadCalled are shared by HTTP callbacks, pool threads and the
 * apply thread, and the manager's monitor guards the final two phases.
 */
package jp.co.nordalio.pos.manager;

import android.database.sqlite.SQLiteDatabase;

import com.androidquery.callback.AjaxStatus;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.nordalio.pos.common.AppConfig;
import jp.co.nordalio.pos.common.JsonCallback;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.dto.ShopProductPriceListJsonModel;
import jp.co.nordalio.pos.common.model.BillCalculateJsonListModel;
import jp.co.nordalio.pos.common.model.BillCouponJsonListModel;
import jp.co.nordalio.pos.common.model.BillDetailJsonListModel;
import jp.co.nordalio.pos.common.model.BillDetailTaxJsonListModel;
import jp.co.nordalio.pos.common.model.BillDiscountDetailJsonListModel;
import jp.co.nordalio.pos.common.model.BillDiscountJsonListModel;
import jp.co.nordalio.pos.common.model.BillJsonListModel;
import jp.co.nordalio.pos.common.model.BillOmCampaignJsonListModel;
import jp.co.nordalio.pos.common.model.BillOmInfoJsonListModel;
import jp.co.nordalio.pos.common.model.BillPaymentJsonListModel;
import jp.co.nordalio.pos.common.model.BillPointReceiptJsonListModel;
import jp.co.nordalio.pos.common.model.CampaignListJsonModel;
import jp.co.nordalio.pos.common.model.ClassificationListJsonModel;
import jp.co.nordalio.pos.common.model.ClassificationTypeListJsonModel;
import jp.co.nordalio.pos.common.model.CommonProductListJsonModel;
import jp.co.nordalio.pos.common.model.CommonProductUnitPriceListJsonModel;
import jp.co.nordalio.pos.common.model.ConfigListJsonModel;
import jp.co.nordalio.pos.common.model.CouponListJsonModel;
import jp.co.nordalio.pos.common.model.CustomerDisplayListJsonModel;
import jp.co.nordalio.pos.common.model.DiscountListJsonModel;
import jp.co.nordalio.pos.common.model.DivisionListJsonModel;
import jp.co.nordalio.pos.common.model.EmployeeListJsonModel;
import jp.co.nordalio.pos.common.model.ImgListJsonModel;
import jp.co.nordalio.pos.common.model.JsonListModel;
import jp.co.nordalio.pos.common.model.OmGreenCampaignListJsonModel;
import jp.co.nordalio.pos.common.model.PaymentListJsonModel;
import jp.co.nordalio.pos.common.model.PaymentTypeListJsonModel;
import jp.co.nordalio.pos.common.model.PointApplicationListJsonModel;
import jp.co.nordalio.pos.common.model.PointCampaignListJsonModel;
import jp.co.nordalio.pos.common.model.PointDetailPaymentListJsonModel;
import jp.co.nordalio.pos.common.model.PointNaProductListJsonModel;
import jp.co.nordalio.pos.common.model.ProdCatRefListJsonModel;
import jp.co.nordalio.pos.common.model.ProductCategoryListJsonModel;
import jp.co.nordalio.pos.common.model.ProductListJsonModel;
import jp.co.nordalio.pos.common.model.ProductSaleUnitPriceListJsonModel;
import jp.co.nordalio.pos.common.model.ProductUnitPriceListJsonModel;
import jp.co.nordalio.pos.common.model.ReducedTaxListJsonModel;
import jp.co.nordalio.pos.common.model.RegisterListJsonModel;
import jp.co.nordalio.pos.common.model.RegisterMoneyJsonListModel;
import jp.co.nordalio.pos.common.model.RegistrationNoListJsonModel;
import jp.co.nordalio.pos.common.model.SalesTaxListJsonModel;
import jp.co.nordalio.pos.common.model.ServerDateJsonModel;
import jp.co.nordalio.pos.common.model.ShopListJsonModel;
import jp.co.nordalio.pos.common.model.ShopPriceListJsonModel;
import jp.co.nordalio.pos.common.model.ShopProductUnitPriceListJsonModel;
import jp.co.nordalio.pos.common.model.StartServiceJsonListModel;
import jp.co.nordalio.pos.common.model.om.OmGreenCampaignAddListModel;
import jp.co.nordalio.pos.common.model.om.OmGreenCampaignDetailAddListModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateListener;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogicFactory;
import jp.co.nordalio.pos.manager.master.MasterUpdateProgressListener;
import jp.co.nordalio.pos.manager.master.MasterUpdateResult;

import org.apache.commons.lang3.StringUtils;

/**
 * マスタ更新機能の司令塔クラス
 * 実行　→　取得　→　適応　.....という流れを制御する
 *
 */
public class MasterUpdateManager {
    /**
     * Suffix added to each updater's URL segment, not its table name, to name the scratch table;
     * "product" becomes product_tmp and "commonProduct" becomes commonProduct_tmp, so two updaters
     * that share m_product still get separate scratch tables.
     */
    private static final String TEMP = "_tmp";
    private static final String NOW_DOWNLOAD_MESSAGE = "ファイルダウンロード中";
    private PosActivity activity;
    private MasterUpdateListener allUpdateListener;

    /**
     * Updaters for the current run, shared with callbacks and threads. It is reset to an empty
     * array at the start of a run, so if the server-date request fails, checkAllComplete sees no
     * unfinished updaters and can end the run at once.
     */
    private MasterUpdater<?, ?>[] infos = new MasterUpdater[0];
    /**
     * Guards against overlapping runs: updateMaster starts work only while this is false, and only
     * checkAllComplete sets it back to false once every updater is marked complete.
     */
    private boolean nowLoading;
    /**
     * Server date from the first request; it stays null when that request fails, and
     * checkAllComplete treats null as a failed run.
     */
    private Date updateDate;
    /**
     * Last update time in epoch milliseconds, 0 when none was given; updaters send it to the
     * server unless their logic reports no data.
     */
    private long lastUpdateDate;
    /**
     * Run-level result text; checkAllComplete fills in a success or failure default when it is
     * null or empty.
     */
    private String message;

    /**
     * Set once every download has finished, so only one checkAllCompleteLoad thread goes on to
     * apply the data, even though each updater starts such a thread.
     */
    private boolean checkAllCompleteLoadCalled;

    /**
     *
     * インスタンス生成
     *
     * @param activity 呼び出し元のActivity
     */
    public MasterUpdateManager(PosActivity activity) {
        this.activity = activity;
    }

    /**
     * 更新対象のMasterUpdater配列を作成し、一時テーブルを作り直す
     */
    private MasterUpdater<?, ?>[] createUpdaters() {
        // One factory is shared by every updater in the run; each updater asks it for its logic
        // again in update, applyModel and isCompleteData.
        MasterUpdateLogicFactory logicFactory = new MasterUpdateLogicFactory(activity);

        MasterUpdater<?, ?>[] updateAry;
        // Admin login syncs bill and register history tables, while other logins sync master
        // tables. Within each branch, preference flags decide which list is used.
        if (activity.getAppData().getIsAdminLogin()) {
            // 管理者ログインの場合
            if (PrefKey.AMC_FLG.getBoolean(activity)){
                // Used when AMC_FLG is set. This list is the plain admin list plus the bill coupon
                // table t_coupon.
                updateAry = new MasterUpdater[]{
                        // 復旧用
                        new MasterUpdater<>("会計", "bill", "t_bill", BillJsonListModel.class, logicFactory), // 会計
                        new MasterUpdater<>("会計明細", "billDetail", "t_bill_detail", BillDetailJsonListModel.class, logicFactory), // 会計明細
                        new MasterUpdater<>("割引", "billDiscount", "t_discount", BillDiscountJsonListModel.class, logicFactory), // 会計割引
                        new MasterUpdater<>("割引明細", "billDiscountDetail", "t_detail_discount", BillDiscountDetailJsonListModel.class, logicFactory), // 会計割引明細
                        new MasterUpdater<>("支払い明細", "billPayment", "t_payment", BillPaymentJsonListModel.class, logicFactory), // 会計支払い明細
                        new MasterUpdater<>("クーポン", "billCoupon", "t_coupon", BillCouponJsonListModel.class, logicFactory), // 会計クーポン
                        new MasterUpdater<>("明細消費税", "detailTax", "t_detail_tax", BillDetailTaxJsonListModel.class, logicFactory), // 明細消費税
                        new MasterUpdater<>("レジ金管理", "registerMoney", "t_register_money", RegisterMoneyJsonListModel.class, logicFactory), // 会計レジ金管理
                        new MasterUpdater<>("開局情報", "startService", "t_start_service", StartServiceJsonListModel.class, logicFactory), // 会計開局情報
                        new MasterUpdater<>("ポイントレシート", "pointReceipt", "t_point_receipt", BillPointReceiptJsonListModel.class, logicFactory), // ポイントレシート情報
                        new MasterUpdater<>("会計計算", "billCalculate", "t_bill_calculate", BillCalculateJsonListModel.class, logicFactory) // 会計計算


                };
            } else if (PrefKey.OM_FLG.getBoolean(activity)) {
                // Used when AMC_FLG is off and OM_FLG is on. It adds the four OM bill and
                // green-campaign restore tables to the plain admin list, but has no bill coupon
                // entry.
                updateAry = new MasterUpdater[]{
                        // 復旧用
                        new MasterUpdater<>("会計", "bill", "t_bill", BillJsonListModel.class, logicFactory), // 会計
                        new MasterUpdater<>("会計明細", "billDetail", "t_bill_detail", BillDetailJsonListModel.class, logicFactory), // 会計明細
                        new MasterUpdater<>("割引", "billDiscount", "t_discount", BillDiscountJsonListModel.class, logicFactory), // 会計割引
                        new MasterUpdater<>("割引明細", "billDiscountDetail", "t_detail_discount", BillDiscountDetailJsonListModel.class, logicFactory), // 会計割引明細
                        new MasterUpdater<>("支払い明細", "billPayment", "t_payment", BillPaymentJsonListModel.class, logicFactory), // 会計支払い明細
                        new MasterUpdater<>("明細消費税", "detailTax", "t_detail_tax", BillDetailTaxJsonListModel.class, logicFactory), // 明細消費税
                        new MasterUpdater<>("レジ金管理", "registerMoney", "t_register_money", RegisterMoneyJsonListModel.class, logicFactory), // 会計レジ金管理
                        new MasterUpdater<>("開局情報", "startService", "t_start_service", StartServiceJsonListModel.class, logicFactory), // 会計開局情報
                        new MasterUpdater<>("ポイントレシート", "pointReceipt", "t_point_receipt", BillPointReceiptJsonListModel.class, logicFactory), // ポイントレシート情報
                        new MasterUpdater<>("会計計算", "billCalculate", "t_bill_calculate", BillCalculateJsonListModel.class, logicFactory), // 会計計算

                        new MasterUpdater<>("会計OM情報", "billOmInfo", "t_bill_om_info", BillOmInfoJsonListModel.class, logicFactory), // om会計情報
                        new MasterUpdater<>("会計OMキャンペーン情報", "billOmCampaign", "t_bill_om_campaign", BillOmCampaignJsonListModel.class, logicFactory), // om会計キャンペーン情報
                        new MasterUpdater<>("OMグリーンキャンペーン情報", "restoreOmGreenCampaign", "t_om_green_campaign", OmGreenCampaignAddListModel.class, logicFactory), // OMグリーンキャンペーン情報
                        new MasterUpdater<>("OMグリーンキャンペーン明細情報", "restoreOmGreenCampaignDetail", "t_om_green_campaign_detail", OmGreenCampaignDetailAddListModel.class, logicFactory) // OMグリーンキャンペーン明細情報
                };
            } else {
                // Plain admin list, used when neither AMC_FLG nor OM_FLG is set.
                updateAry = new MasterUpdater[]{
                        // 復旧用
                        new MasterUpdater<>("会計", "bill", "t_bill", BillJsonListModel.class, logicFactory), // 会計
                        new MasterUpdater<>("会計明細", "billDetail", "t_bill_detail", BillDetailJsonListModel.class, logicFactory), // 会計明細
                        new MasterUpdater<>("割引", "billDiscount", "t_discount", BillDiscountJsonListModel.class, logicFactory), // 会計割引
                        new MasterUpdater<>("割引明細", "billDiscountDetail", "t_detail_discount", BillDiscountDetailJsonListModel.class, logicFactory), // 会計割引明細
                        new MasterUpdater<>("支払い明細", "billPayment", "t_payment", BillPaymentJsonListModel.class, logicFactory), // 会計支払い明細
                        new MasterUpdater<>("明細消費税", "detailTax", "t_detail_tax", BillDetailTaxJsonListModel.class, logicFactory), // 明細消費税
                        new MasterUpdater<>("レジ金管理", "registerMoney", "t_register_money", RegisterMoneyJsonListModel.class, logicFactory), // 会計レジ金管理
                        new MasterUpdater<>("開局情報", "startService", "t_start_service", StartServiceJsonListModel.class, logicFactory), // 会計開局情報
                        new MasterUpdater<>("ポイントレシート", "pointReceipt", "t_point_receipt", BillPointReceiptJsonListModel.class, logicFactory), // ポイントレシート情報
                        new MasterUpdater<>("会計計算", "billCalculate", "t_bill_calculate", BillCalculateJsonListModel.class, logicFactory) // 会計計算

                };
            }
        } else {
            // 一般ユーザーログインの場合
            if (activity.startServiceCheck() && PrefKey.START_SERVICE_UPDATE.getInt(activity) != 2) {
                // Chosen when startServiceCheck() passes and START_SERVICE_UPDATE is not 2. This
                // list leaves out register, shop, point application, payment-type point,
                // point-excluded product and config, which the other non-admin list includes.
                updateAry = new MasterUpdater[]{
                        // 参照専用マスタ
                        new MasterUpdater<>("商品", "product", "m_product", ProductListJsonModel.class, logicFactory), // 商品
                        new MasterUpdater<>("共通商品", "commonProduct", "m_product", CommonProductListJsonModel.class, logicFactory),// 共通商品
                        new MasterUpdater<>("支払種別", "paymentType", "m_payment_type", PaymentTypeListJsonModel.class, logicFactory), // 支払種別マスタ
                        new MasterUpdater<>("支払方法", "payment", "m_payment", PaymentListJsonModel.class, logicFactory), // 支払方法マスタ
                        new MasterUpdater<>("社員", "employee", "m_employee", EmployeeListJsonModel.class, logicFactory), // 社員マスタ
                        new MasterUpdater<>("部門", "division", "m_division", DivisionListJsonModel.class, logicFactory), // 部門マスタ
                        new MasterUpdater<>("店舗別セール品価格", "shopProductPrice", "m_shop_product_price", ShopProductPriceListJsonModel.class, logicFactory), // 店舗別セール品価格マスタ
                        new MasterUpdater<>("割引", "discount", "m_discount", DiscountListJsonModel.class, logicFactory), // 割引マスタ
                        new MasterUpdater<>("ユニット", "classification", "m_classification", ClassificationListJsonModel.class, logicFactory),// ユニットマスタ
                        new MasterUpdater<>("ユニットタイプ", "classificationType", "m_classification_type", ClassificationTypeListJsonModel.class, logicFactory),// ユニットタイプマスタ
                        new MasterUpdater<>("消費税", "salesTax", "m_sales_tax", SalesTaxListJsonModel.class, logicFactory), // 消費税マスタ
                        new MasterUpdater<>("カスタマーディスプレイ", "customerDisplay", "m_customer_display", CustomerDisplayListJsonModel.class, logicFactory), // カスタマーディスプレイマスタ
                        new MasterUpdater<>("商品カテゴリー", "productCategory", "m_product_category", ProductCategoryListJsonModel.class, logicFactory), // 商品カテゴリーマスタ
                        new MasterUpdater<>("商品カテゴリー関連", "prodCatRef", "m_prod_cat_ref", ProdCatRefListJsonModel.class, logicFactory), // 商品カテゴリー関連マスタ
                        new MasterUpdater<>("画像", "img", "m_img", ImgListJsonModel.class, logicFactory), // 画像マスタ
                        new MasterUpdater<>("店価格", "shopPrice", "m_shop_price", ShopPriceListJsonModel.class, logicFactory), // 店価格マスタ
                        new MasterUpdater<>("商品セール価格", "productSaleUnitPrice", "m_product_sale_unit_price", ProductSaleUnitPriceListJsonModel.class, logicFactory), // 商品セール価格マスタ
                        new MasterUpdater<>("商品本体価格", "productUnitPrice", "m_product_unit_price", ProductUnitPriceListJsonModel.class, logicFactory), // 商品本体価格マスタ
                        new MasterUpdater<>("共通商品本体価格", "commonProductUnitPrice", "m_product_unit_price", CommonProductUnitPriceListJsonModel.class, logicFactory), // 共通商品本体価格マスタ
                        new MasterUpdater<>("店舗別セール商品本体価格", "shopProductUnitPrice", "m_shop_product_unit_price", ShopProductUnitPriceListJsonModel.class, logicFactory), // 店舗別セール商品本体価格マスタ
                        new MasterUpdater<>("軽減税率", "reducedTax", "m_reduced_tax", ReducedTaxListJsonModel.class, logicFactory), // 軽減税率マスタ
                        new MasterUpdater<>("事業者登録番号", "registrationNo", "m_registration_no", RegistrationNoListJsonModel.class, logicFactory), // 事業者登録番号マスタ
                        new MasterUpdater<>("ポイントキャンペーン", "pointCampaign", "m_point_campaign", PointCampaignListJsonModel.class, logicFactory), // ポイントキャンペーンマスタ
                        new MasterUpdater<>("キャンペーン", "campaign", "m_campaign", CampaignListJsonModel.class, logicFactory), // キャンペーン
                        new MasterUpdater<>("グリーンキャンペーン", "omGreenCampaign", "m_om_green_campaign", OmGreenCampaignListJsonModel.class, logicFactory), // グリーンキャンペーン
                        new MasterUpdater<>("クーポン", "coupon", "m_coupon", CouponListJsonModel.class, logicFactory), // クーポン
                };
            } else {
                // Full non-admin list, used when startServiceCheck() fails or START_SERVICE_UPDATE
                // equals 2; it adds the register, shop, point-setting and config masters to the
                // reference set.
                updateAry = new MasterUpdater[]{
                        // 参照専用マスタ
                        new MasterUpdater<>("商品", "product", "m_product", ProductListJsonModel.class, logicFactory), // 商品
                        new MasterUpdater<>("共通商品", "commonProduct", "m_product", CommonProductListJsonModel.class, logicFactory),// 共通商品
                        new MasterUpdater<>("支払種別", "paymentType", "m_payment_type", PaymentTypeListJsonModel.class, logicFactory), // 支払種別マスタ
                        new MasterUpdater<>("支払方法", "payment", "m_payment", PaymentListJsonModel.class, logicFactory), // 支払方法マスタ
                        new MasterUpdater<>("社員", "employee", "m_employee", EmployeeListJsonModel.class, logicFactory), // 社員マスタ
                        new MasterUpdater<>("部門", "division", "m_division", DivisionListJsonModel.class, logicFactory), // 部門マスタ
                        new MasterUpdater<>("店舗別セール品価格", "shopProductPrice", "m_shop_product_price", ShopProductPriceListJsonModel.class, logicFactory), // 店舗別セール品価格マスタ


                        // 通常マスタ
                        new MasterUpdater<>("レジ", "register", "m_register", RegisterListJsonModel.class, logicFactory), // レジマスタ
                        new MasterUpdater<>("割引", "discount", "m_discount", DiscountListJsonModel.class, logicFactory), // 割引マスタ
                        new MasterUpdater<>("店舗", "shop", "m_shop", ShopListJsonModel.class, logicFactory), // 店舗マスタ
                        new MasterUpdater<>("ユニット", "classification", "m_classification", ClassificationListJsonModel.class, logicFactory),// ユニットマスタ
                        new MasterUpdater<>("ユニットタイプ", "classificationType", "m_classification_type", ClassificationTypeListJsonModel.class, logicFactory),// ユニットタイプマスタ
                        new MasterUpdater<>("消費税", "salesTax", "m_sales_tax", SalesTaxListJsonModel.class, logicFactory), // 消費税マスタ
                        new MasterUpdater<>("カスタマーディスプレイ", "customerDisplay", "m_customer_display", CustomerDisplayListJsonModel.class, logicFactory), // カスタマーディスプレイマスタ
                        new MasterUpdater<>("ポイント設定", "pointApplication", "m_point_application", PointApplicationListJsonModel.class, logicFactory), // ポイント仕様マスタ
                        new MasterUpdater<>("支払い種別ポイント設定", "pointDetailPayment", "m_point_detail_payment", PointDetailPaymentListJsonModel.class, logicFactory), // ポイント仕様マスタ
                        new MasterUpdater<>("ポイント対象外商品", "pointNaProduct", "m_point_na_product", PointNaProductListJsonModel.class, logicFactory), // ポイント仕様マスタ
                        new MasterUpdater<>("設定", "config", "m_config", ConfigListJsonModel.class, logicFactory), // 設定マスタ
                        new MasterUpdater<>("商品カテゴリー", "productCategory", "m_product_category", ProductCategoryListJsonModel.class, logicFactory), // 商品カテゴリーマスタ
                        new MasterUpdater<>("商品カテゴリー関連", "prodCatRef", "m_prod_cat_ref", ProdCatRefListJsonModel.class, logicFactory), // 商品カテゴリー関連マスタ
                        new MasterUpdater<>("画像", "img", "m_img", ImgListJsonModel.class, logicFactory), // 画像マスタ
                        new MasterUpdater<>("店価格", "shopPrice", "m_shop_price", ShopPriceListJsonModel.class, logicFactory), // 店価格マスタ
                        new MasterUpdater<>("商品セール価格", "productSaleUnitPrice", "m_product_sale_unit_price", ProductSaleUnitPriceListJsonModel.class, logicFactory), // 商品セール価格マスタ
                        new MasterUpdater<>("商品本体価格", "productUnitPrice", "m_product_unit_price", ProductUnitPriceListJsonModel.class, logicFactory), // 商品本体価格マスタ
                        new MasterUpdater<>("共通商品本体価格", "commonProductUnitPrice", "m_product_unit_price", CommonProductUnitPriceListJsonModel.class, logicFactory), // 共通商品本体価格マスタ
                        new MasterUpdater<>("店舗別セール商品本体価格", "shopProductUnitPrice", "m_shop_product_unit_price", ShopProductUnitPriceListJsonModel.class, logicFactory), // 店舗別セール商品本体価格マスタ
                        new MasterUpdater<>("軽減税率", "reducedTax", "m_reduced_tax", ReducedTaxListJsonModel.class, logicFactory), // 軽減税率マスタ
                        new MasterUpdater<>("事業者登録番号", "registrationNo", "m_registration_no", RegistrationNoListJsonModel.class, logicFactory), // 事業者登録番号マスタ
                        new MasterUpdater<>("ポイントキャンペーン", "pointCampaign", "m_point_campaign", PointCampaignListJsonModel.class, logicFactory), // ポイントキャンペーンマスタ
                        new MasterUpdater<>("キャンペーン", "campaign", "m_campaign", CampaignListJsonModel.class, logicFactory), // キャンペーン
                        new MasterUpdater<>("グリーンキャンペーン", "omGreenCampaign", "m_om_green_campaign", OmGreenCampaignListJsonModel.class, logicFactory), // グリーンキャンペーン
                        new MasterUpdater<>("クーポン", "coupon", "m_coupon", CouponListJsonModel.class, logicFactory) // クーポン
                };
            }
        }
        // Dropping first matters because CREATE TABLE fails if a scratch table left over from an
        // earlier run still exists. Creating here gives every updater an empty scratch table
        // before any page is downloaded.
        dropTmpTable(updateAry);
        createTmpTable(updateAry);
        return updateAry;
    }

    /**
     * 指定したマスタDBのコピーを作成
     *
     * @param updateAry updateAry
     */
    private void createTmpTable(MasterUpdater<?, ?>[] updateAry) {
        // No try block here, so a failed CREATE propagates out of createUpdaters and out of the
        // server-date success callback before any download starts.
        SQLiteDatabase db = new DatabaseHelper(activity).getWritableDatabase();
        for (MasterUpdater<?, ?> up : updateAry) {
            // 一時テーブルを作成
            String sql = ("CREATE TABLE " + up.getAppendUrl() + TEMP + " AS SELECT * FROM " + up.getTableName() + " WHERE 1 = 2;");
            System.out.println("CREATE FOR SQL : " + sql);
            // For m_product with segment "product" this runs CREATE TABLE product_tmp AS SELECT *
            // FROM m_product WHERE 1 = 2. The false condition copies no rows, so only the column
            // layout is reproduced, without keys or constraints, as SQLite does for CREATE TABLE
            // AS.
            db.execSQL(sql);
            System.out.println(up.getAppendUrl() + "_tmp 作成完了");
        }
    }

    /**
     * 指定したマスタDBのコピーを削除
     *
     * @param updateAry updateAry
     */
    private void dropTmpTable(MasterUpdater<?, ?>[] updateAry) {
        // Called both before creation and, from checkAllComplete, on the UI thread after a run;
        // every drop runs inside one transaction.
        SQLiteDatabase db = new DatabaseHelper(activity).getWritableDatabase();
        db.beginTransaction();
        for (MasterUpdater<?, ?> up : updateAry) {
            // Each DROP is caught on its own, so a missing scratch table only prints a note, and
            // the rest of the list is still dropped and committed.
            try {
                String sql = ("DROP  TABLE " + up.getAppendUrl() + TEMP + ";");
                System.out.println("DROP FOR SQL : " + sql);
                db.execSQL(sql);
                System.out.println(up.getAppendUrl() + "_tmp 削除完了");
            } catch (Exception e) {
                System.out.println(up.getAppendUrl() + "_tmp は存在しません。");
            }
        }
        // Committed even if some drops failed, because those failures were already caught.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * メイン処理
     * サーバー日時を取得→マスタ取得→適応
     * ※管理者ログイン時は処理内容を変える（管理者ログインフラグで判定）
     *
     * @param lastUpdateDate 最終更新日時
     */
    public void updateMaster(Date lastUpdateDate) {
        // 最終更新日時を保持（未指定なら0）
        if (lastUpdateDate == null) {
            // A null date becomes 0 and is sent as lastUpdateDate. Because this field is written
            // before the nowLoading check, a call made during a run still replaces the value that
            // later update() calls read.
            this.lastUpdateDate = 0;
        } else {
            this.lastUpdateDate = lastUpdateDate.getTime();
        }

        // ダウンロード中フラグがOFFだったら
        if (!nowLoading) {
            // ダウンロード中フラグをON →ローディング
            nowLoading = true;
            // All per-run state is cleared before the request, so stale updaters or a stale server
            // date from a previous run cannot leak into the completion check.
            checkAllCompleteLoadCalled = false;
            updateDate = null;
            infos = new MasterUpdater[0];
            message = null;
            // 自作クエリクラスクエリ作成
            PosQuery posQuery = new PosQuery(activity);

            // サーバIPアドレス定数＆URL定数
            String host = AppConfig.getServerHost(activity);
            final String ROOT = "http://" + host + "/api/master/sync/";

            // 取得処理→レスポンスのJSONを変数modelに格納
            JsonCallback<ServerDateJsonModel> callback = new JsonCallback<ServerDateJsonModel>() {

                // Runs when the server date arrives. It records the date, rebuilds the scratch
                // tables, reports 0 of infos.length, and starts every updater's first request. The
                // writable database and a four-thread pool are shared by all updaters for their
                // scratch inserts.
                @Override
                // JSONパース成功時
                public void success(ServerDateJsonModel model, String jsonString) {
                    // サーバー日時を取得
                    updateDate = model.serverDate;

                    // マスタ更新コードを記載したMasterUpdaterの配列を作成
                    infos = createUpdaters();

                    // Download progress is counted in updaters, not rows: the total is the number
                    // of updaters and the count starts at 0.
                    if (allUpdateListener != null) {
                        allUpdateListener.progress(NOW_DOWNLOAD_MESSAGE, infos.length, 0);
                    }

                    // データベースヘルパークラスから書き込み可能なデータベースを取得
                    SQLiteDatabase db = new DatabaseHelper(activity).getWritableDatabase();

                    //レスパフォーマンス向上
                    ExecutorService ex = Executors.newFixedThreadPool(4);

                    // update only sends the first request and returns, so this loop starts every
                    // table's download before any of them finishes. The pool is shut down later in
                    // checkAllCompleteLoad.
                    for (MasterUpdater<?, ?> updater : infos) {
                        updater.update(ROOT, db, ex);
                    }
                }

                // Fires when the server-date request fails; no updaters exist yet, and infos is
                // still the empty array set in updateMaster.
                @Override
                public void error(AjaxStatus status, Exception exception) {
                    if (exception != null) {
                        exception.printStackTrace();
                    } else {
                        System.out.println("時間取得ネットワークエラー");
                    }
                    // With infos empty, the completeness loop in checkAllComplete has nothing to
                    // wait for. nowLoading is cleared at once, and because updateDate is null the
                    // listener gets a failure with an empty result list.
                    checkAllComplete();
                }
            };
            // This request starts the whole chain; nothing else happens until its success or error
            // callback runs.
            posQuery.json(ROOT + "serverdate", ServerDateJsonModel.class, callback, 600000);

        }
    }

    /**
     * Optional listener. When it is null, no progress is reported and checkAllComplete neither
     * notifies nor drops the scratch tables; the next createUpdaters drops them before recreating.
     */
    public void setMasterUpdateListener(MasterUpdateListener masterUpdateListener) {
        this.allUpdateListener = masterUpdateListener;
    }

    /**
     * 全件ロードが行われたかチェックする
     */
    private void checkAllCompleteLoad(ExecutorService ex) {
        // Each updater starts one of these threads when its download ends. Most return at once
        // because some updater is still loading, the run has ended, or another thread has already
        // claimed the apply step.
        Thread thread = new Thread() {
            @Override
            public void run() {
                int completeCount = 0;
                boolean error = false;
                // The manager monitor is held for the whole wait below, including the sleeps, so
                // checkAllComplete and other checker threads block until this one leaves the
                // block.
                synchronized (MasterUpdateManager.this) {
                    // ダウンロード中じゃない状態の場合はreturn
                    if (!nowLoading) {
                        return;
                    }
                    // 既にチェック済みなら終了
                    if (checkAllCompleteLoadCalled) {
                        return;
                    }
                    // infosのロードが全て終了したか（成功 or 失敗）を確認（全て終了しなかったらその場で終了）
                    for (MasterUpdater<?, ?> updater : infos) {
                        // Every updater must have finished downloading, by success or by network
                        // error; any updater still loading ends this thread, and a later finisher
                        // will try again.
                        if (updater.isCompleteLoad()) {
                            completeCount++;
                            if (updater.error) {
                                error = true;
                            }
                        } else {
                            // Leaving here does not set checkAllCompleteLoadCalled, so the thread
                            // of the last updater to finish can still pass.
                            return;
                        }
                    }
                    // From here on this thread is the only one that applies data or marks updaters
                    // complete for this run.
                    checkAllCompleteLoadCalled = true;

                    if (!error) {
                        boolean oneLoadOver = true;
                        // Downloads can finish before their queued scratch inserts do, because
                        // each page is inserted by a pool task, so this loop polls each logic's
                        // check() until all report done or an error flag appears.
                        while (!error && oneLoadOver) {
                            int completeDownloadCount = 0;
                            // Counts the updaters, in list order, whose check() passes, and stops
                            // at the first one that does not. With three updaters where the third
                            // is not ready, the count is 2, not 3.
                            for (MasterUpdater<?, ?> updater : infos) {
                                if (updater.error) {
                                    error = true;
                                    break;
                                }
                                if (updater.isCompleteData()) {
                                    completeDownloadCount++;
                                    if (updater.error) {
                                        error = true;
                                    }
                                } else {
                                    // Stopping at the first unfinished updater means only an
                                    // unbroken run of finished updaters from the start of the list
                                    // reaches completeCount.
                                    break;
                                }
                            }
                            // テーブル作成が完了した場合ループ終了
                            if (completeCount == completeDownloadCount) {
                                // completeCount equals infos.length here, because the earlier loop
                                // only got this far when every updater had loaded.
                                oneLoadOver = false;
                            } else {
                                try {
                                    // Waits two seconds between polls. An interrupt is only
                                    // printed, and the loop carries on.
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                // Stops the pool taking new tasks; queued scratch inserts still run to the end.
                if (ex != null) {
                    ex.shutdown();
                }

                System.out.println("実行開始！ (" + completeCount + ")");

                // Apply runs only when every download and every polled scratch insert succeeded;
                // otherwise all updaters are marked complete below without touching the live
                // tables.
                if (!error) {
                    // 適応処理
                    SQLiteDatabase db = new DatabaseHelper(activity).getWritableDatabase();
                    try {
                        // Every updater's applyModel shares one transaction, so the live tables
                        // change together or not at all.
                        db.beginTransaction();
                        boolean errorApplyModel = false;

                        long start = System.currentTimeMillis();
                        try {
                            // マスタDBの更新の実行
                            for (MasterUpdater<?, ?> updater : infos) {
                                // applyModel marks its updater complete in a finally block, so
                                // after a clean pass all updaters are complete.
                                updater.applyModel(db);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorApplyModel = true;
                            // After a failure, the updaters after the failing one never ran
                            // applyModel, so they are marked complete here to let checkAllComplete
                            // finish the run.
                            for (MasterUpdater<?, ?> updater : infos) {
                                updater.complete();
                            }
                        }
                        long end = System.currentTimeMillis();
                        System.out.println("■マスタ適応の処理時間:" + (end - start) + "ms");

                        if (errorApplyModel) {
                            // Throwing skips setTransactionSuccessful; the outer catch only prints
                            // it, and endTransaction then rolls back every table applied so far.
                            throw new RuntimeException("マスタDBへの適応エラー");
                        }
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Without a prior setTransactionSuccessful, this ends the transaction as a
                        // rollback.
                        db.endTransaction();
                    }
                }

                if (error) {
                    // A download or scratch-insert error skipped the apply step, so nothing has
                    // marked these updaters complete yet.
                    for (MasterUpdater<?, ?> updater : infos) {
                        updater.complete();
                    }
                }
                // Runs after both the success and the failure paths; it reports once every updater
                // is complete.
                checkAllComplete();
            }
        };
        // The polling, apply and completion run off the caller's thread, which is an HTTP
        // callback.
        thread.start();
        System.out.println("DB更新スレッド呼び出し！実行中・・・");
    }

    /**
     * 全件ロード処理が完了したかチェックする
     */
    private synchronized void checkAllComplete() {
        // ダウンロード中じゃなかったらreturn
        if (!nowLoading) {
            // Protects against a second report after the run has already ended.
            return;
        }
        // 全てのMasterUpdaterのcomplete処理が終了していたら（falseを返した場合に終了）
        for (MasterUpdater<?, ?> updater : infos) {
            // Returns while any updater has not passed through applyModel's finally block or one
            // of the bulk complete() loops.
            if (!updater.isComplete()) {
                return;
            }
        }

        // ダウンロード中フラグOFF
        nowLoading = false;

        // エラー結果をリストにする
        List<MasterUpdateResult> resultList = new ArrayList<>();
        boolean error = false;

        // A missing server date means the run never got past its first request, so the per-updater
        // results are left empty.
        if (updateDate == null) {
            // 初回時など、日付も更新されない場合エラー扱い
            error = true;
        } else {
            // Gathers one result per updater, in list order. The run fails if any single updater
            // has its error flag set.
            for (MasterUpdater<?, ?> updater : infos) {
                boolean updateError = updater.error;
                if (updateError) {
                    error = true;
                }
                MasterUpdateResult updateResult = new MasterUpdateResult(updateError, updater.message);
                resultList.add(updateResult);
            }
        }

        // Both the final message and the scratch-table cleanup depend on a listener being set.
        if (allUpdateListener != null) {
            // 結果メッセージを設定
            if (StringUtils.isEmpty(message)) {
                // A message already present is kept; only a null or empty one gets the default
                // success or failure text.
                if (error) {
                    message = "管理データ更新が失敗しました";
                } else {
                    message = "管理データ更新が完了しました";
                }
            }
            final MasterUpdateResult result = new MasterUpdateResult(error, message);

            // UIスレッドで一時テーブル削除と完了通知
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Drops the scratch tables of the run that just ended, then hands the server
                    // date, overall result and per-table results to the listener on the UI thread.
                    dropTmpTable(infos);
                    allUpdateListener.complete(updateDate, result, resultList);
                }
            });
        }
    }

    /**
     * jsonからデータをダウンロードして参照専用マスタと会計を作成するクラス
     *
     * @param <E> jsonパース用リストModelの要素型
     * @param <T> jsonパース用のリストModel
     */
    private class MasterUpdater<E, T extends JsonListModel<E>> {

        /**
         * Display name used in progress labels and result messages.
         */
        private String name;
        private final String appendUrl;
        private String tableName;
        private Class<T> jsonModelClazz;
        private MasterUpdateLogicFactory logicFactory;

        /**
         * Set by applyModel's finally block or by the manager's bulk complete() loops;
         * checkAllComplete waits on it.
         */
        private boolean complete;
        /**
         * Set when the last page arrives or the request fails; it does not mean the scratch
         * inserts have run.
         */
        private boolean completeLoad;
        /**
         * Read directly by the manager; it can be set by completeLoad, a failed scratch-insert
         * task or a failed apply.
         */
        private boolean error;
        /**
         * Per-table result text; the first error message recorded is kept.
         */
        private String message;

        /**
         * @param name           マスタ名称
         * @param url            マスタ用の抽出URL
         * @param tableName      マスタテーブル名
         * @param jsonModelClazz リストモデルクラス
         * @param logicFactory   マスタ適応ロジックファクトリー
         */
        public MasterUpdater(String name, String url, String tableName, Class<T> jsonModelClazz, MasterUpdateLogicFactory logicFactory) {
            // url is the path segment after the sync root, and it is also the base of the scratch
            // table name.
            this.name = name;
            this.appendUrl = url;
            this.tableName = tableName;
            this.jsonModelClazz = jsonModelClazz;
            this.logicFactory = logicFactory;
        }

        public String getTableName() {
            return this.tableName;
        }

        /**
         * マスタ取得用の抽出URLを返す
         *
         * @return マスタ取得用の抽出URL
         */
        private String getAppendUrl() {
            // The URL segment doubles as the scratch table prefix, as in product_tmp.
            return appendUrl;
        }

        /**
         * ダウンロード処理
         *
         * @param rootPath マスタ取得用ROOTURL
         */
        public void update(final String rootPath, final SQLiteDatabase db, final ExecutorService ex) {

            // ダウンロード対象マスタのマスタ適応ロジックを作成
            final MasterUpdateLogic<?, ?> logic = logicFactory.createUpdateLogic(jsonModelClazz);
            // Row-level progress during download, labelled with this updater's name. Counts come
            // from the logic's own callbacks.
            if (allUpdateListener != null) {
                logic.setMasterUpdateProgressListener(new MasterUpdateProgressListener() {
                    @Override
                    public void progress(int progressMaxCount, int progressCount) {
                        final String text = "" + name + "データ取込";
                        allUpdateListener.progress(text, progressMaxCount, progressCount);
                    }
                });
            }

            // One map is reused for every page of this table, so paging keys from one response
            // carry into the next request.
            final Map<String, Object> params = new HashMap<>();

            Map<String, ?> appendParams = logic.getParams();
            if (appendParams != null) {
                params.putAll(appendParams);
            }

            // nextKey starts as "0" and is replaced by the value each paged response returns.
            params.put("nextKey", "0");

            PosQuery q = new PosQuery(activity);

            final long updateTime;
            // When the logic reports no data, 0 is sent in place of the last update time, so the
            // server is asked for everything.
            if (logic.isNotFoundData()) {
                updateTime = 0;
            } else {
                updateTime = lastUpdateDate;
            }

            // One callback object serves every page of this table, because the paging request
            // passes itself back in.
            final JsonCallback<T> callback = new JsonCallback<T>() {

                @Override
                public void success(final T model, final String jsonString) {
                    // Adds this page's row count to the logic's progress total before the rows are
                    // inserted.
                    logic.addMaxCnt(model.getList().size());
                    try {
                        Runnable thread = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Parses this page's JSON again and inserts it into the
                                    // scratch table on a pool thread, so the HTTP callback returns
                                    // at once.
                                    logic.tempInsertList(db, jsonString, appendUrl + TEMP);
                                } catch (Exception e) {
                                    // エラー終了
                                    e.printStackTrace();
                                    MasterUpdater.this.message = name + "データの一時保存に失敗しました";
                                    MasterUpdater.this.error = true;
                                    // The flag and message are set before the throw, and that is
                                    // how the manager learns of the failure; the exception itself
                                    // only ends the pool task.
                                    throw new RuntimeException();
                                }
                            }
                        };
                        // Pages are queued as separate tasks on the four-thread pool, so the final
                        // page can arrive before earlier pages are stored.
                        ex.execute(thread);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }


                    String nextKey = model.getNextKey();
                    long nextIndex = model.getNextIndex();

                    // 次の取得インデックスが入っている場合、残り件数があるのでさらに再発行する
                    if (nextIndex > 0L) {
                        // A positive nextIndex means more rows remain. For example, if 1000 rows
                        // have been sent, the next request carries nextIndex 1000, the returned
                        // nextKey and the same lastUpdateDate, and this repeats until a page
                        // returns 0.
                        System.out.println(name + "の件数が多いため分割取得中[" + nextIndex + "件取得済]");
                        params.put("nextIndex", nextIndex);
                        params.put("lastUpdateDate", updateTime);
                        params.put("nextKey", nextKey);
                        // Restore keys are put again on every page so that the paged request keeps
                        // the admin's register and date range.
                        if (activity.getAppData().getIsAdminLogin()) {
                            // 管理者ログインの場合、復旧パラメータを設定
                            setRestoreKey(params);
                        }

                        // 引き続きリクエスト
                        q.jsonPost(rootPath + appendUrl, params, jsonModelClazz, this, 600000);
                        // Returning here keeps a middle page from marking the load as finished.
                        return;
                    }

                    // Only the final page reaches this point. A scratch-insert error recorded
                    // earlier is not cleared by this success call.
                    completeLoad(true, name + "のロード成功");
                    progressDownload();
                    // Tries to move the run to the apply step; it proceeds only if this was the
                    // last updater still loading.
                    checkAllCompleteLoad(ex);
                }

                @Override
                public void error(AjaxStatus status, Exception e) {
                    // The message includes the HTTP status code and, when present, the full stack
                    // trace so it can be shown as the table's result.
                    String text = "ネットワークエラーにより" + name + "データが取得できませんでした[" + status.getCode() + "]";
                    if (e != null) {
                        e.printStackTrace();
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        e.printStackTrace(pw);
                        text += "\n" + sw.getBuffer();
                    }
                    // A network failure still counts as a finished load, so the run can move on
                    // and report the failure without waiting.
                    completeLoad(false, text);
                    progressDownload();
                    checkAllCompleteLoad(ex);
                }

                /**
                 * ダウンロードの進捗
                 */
                private synchronized void progressDownload() {
                    // The method lock belongs to this callback object only; the inner lock on the
                    // shared listener is what orders progress reports across updaters.
                    if (allUpdateListener != null) {
                        synchronized (allUpdateListener) {
                            int completeCount = 0;
                            // Reports how many updaters have finished downloading out of all of
                            // them, for example 3 of 26.
                            int progressMaxCount = infos.length;
                            for (MasterUpdater<?, ?> updater : infos) {
                                if (updater.isCompleteLoad()) {
                                    completeCount++;
                                }
                            }
                            allUpdateListener.progress(NOW_DOWNLOAD_MESSAGE, progressMaxCount, completeCount);
                        }
                    }
                }
            };

            // 初期の取得のため0
            params.put("nextIndex", 0);
            // 最終更新日付を付加
            params.put("lastUpdateDate", updateTime);

            // Admin runs send register id and restore date range so the server returns that
            // register's history for the period.
            if (activity.getAppData().getIsAdminLogin()) {
                // 管理者ログインの場合、復旧パラメータを設定
                this.setRestoreKey(params);
            }

            // 取得API呼び出し
            q.jsonPost(rootPath + appendUrl, params, jsonModelClazz, callback, 600000);
        }

        /**
         * 適応処理
         */
        private void applyModel(SQLiteDatabase db) {
            try {
                // Asks the factory for the logic again, typed to this updater's element and list
                // model, to move the scratch table's rows into the live table.
                MasterUpdateLogic<E, T> logic = (MasterUpdateLogic<E, T>) logicFactory.createUpdateLogic(jsonModelClazz);
                if (allUpdateListener != null) {
                    logic.setMasterUpdateProgressListener(new MasterUpdateProgressListener() {
                        @Override
                        public void progress(int progressMaxCount, int progressCount) {
                            final String text = name + "データ適応中";
                            // The counts from the logic are ignored; -1 for both is passed to the
                            // listener with this table's apply label.
                            allUpdateListener.progress(text, -1, -1);
                        }
                    });
                }

                Runtime rt = Runtime.getRuntime();
                // Reads from appendUrl plus _tmp, the same scratch table the download tasks
                // filled.
                logic.updateList(db, appendUrl + TEMP);
                // Requests garbage collection after each table's apply, between tables.
                rt.gc();
            } catch (Exception e) {
                // Any apply failure is recorded as a format error for this table and rethrown, so
                // checkAllCompleteLoad rolls back the whole transaction.
                message = "ファイルフォーマットエラーにより" + name + "データを適応できませんでした";
                error = true;
                throw new RuntimeException(e);
            } finally {
                // Marks this updater complete whether the apply succeeded or failed.
                complete();
            }
        }

        /**
         * ロードの完了処理
         *
         * @param message 表示メッセージ
         */
        private void completeLoad(boolean success, String message) {
            // Marks the download phase finished whether it succeeded or not.
            completeLoad = true;
            // The first failure wins. If a scratch insert has already failed, a later success or
            // network error leaves the existing flag and message alone.
            if (!error) {
                error = !success;
                this.message = message;
            }

            System.out.println(message);
        }

        /**
         * 全ての処理の完了処理
         */
        private void complete() {
            // Used by checkAllComplete to tell when every updater is past apply or has been given
            // up.
            this.complete = true;
        }

        public boolean isCompleteLoad() {
            return completeLoad;
        }

        public boolean isCompleteData() {
            // Asks the factory for the logic again on each call and returns its check(), which
            // checkAllCompleteLoad polls to decide whether the scratch inserts are done.
            MasterUpdateLogic<?, ?> logic = logicFactory.createUpdateLogic(jsonModelClazz);
            return logic.check();
        }

        private boolean isComplete() {
            return this.complete;
        }

        private void setRestoreKey(Map<String, Object> params) {
            // Values come from the activity's app data each time, so every page of an admin run
            // sends the current register id and restore range.
            long registerId = activity.getAppData().getRegisterId();
            String restoreFromDate = activity.getAppData().getRestoreFromDate();
            String restoreToDate = activity.getAppData().getRestoreToDate();

            params.put("registerId", registerId);
            params.put("restoreFromDate", restoreFromDate);
            params.put("restoreToDate", restoreToDate);
        }
    }

}
