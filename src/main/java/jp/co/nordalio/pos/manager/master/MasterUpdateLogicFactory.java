/*
 * Builds one instance of every update logic up front and keeps them in a fixed-order list, each
 * bound to the same activity. createUpdateLogic answers a request for a model class by scanning
 * that list and handing back the first logic whose isTargetModel accepts the class, or null when
 * none does. The list is filled once in the constructor, so every call returns the same shared
 * instances rather than new ones. Any setting a logic reads in its own constructor is therefore
 * fixed when the factory is created.
 */
package jp.co.nordalio.pos.manager.master;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.manager.master.updater.BillCalculateUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.BillCouponUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.BillDetailTaxUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.BillDetailUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.BillDiscountDetailUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.BillDiscountUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.BillOmCampaignUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.BillOmInfoUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.BillPaymentUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.BillPointReceiptUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.BillUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.CampaignUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.ClassificationTypeUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.ClassificationUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.CommonProductUnitPriceUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.CommonProductUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.ConfigUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.CouponUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.CustomerDisplayUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.DiscountUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.DivisionUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.EmployeeUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.ImgUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.OmGreenCampaignUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.PaymentTypeUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.PaymentUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.PointApplicationUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.PointCampaignUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.PointDetailPaymentUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.PointNaProductUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.ProdCatRefUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.ProductCategoryUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.ProductSaleUnitPriceUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.ProductUnitPriceUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.ProductUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.ReducedTaxUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.RegisterMoneyUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.RegisterUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.RegistrationNoUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.SalesTaxUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.ShopPriceUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.ShopProductPriceUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.ShopProductUnitPriceUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.ShopUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.StartServiceUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.TOmGreenCampaignDetailUpdateLogic;
import jp.co.nordalio.pos.manager.master.updater.TOmGreenCampaignUpdateLogic;

/**
 * マスタファイルダウンロード後の更新処理によって
 * 各更新ロジックを生成する為のファクトリークラスです。
 * 
 */
public class MasterUpdateLogicFactory {

	/** 各更新処理のロジックを格納したLogicのリスト */
	private List<MasterUpdateLogic<?, ?>> logicList;

	/**
	 * 各ロジックを初期化しリストに設定します。
	 */
	public MasterUpdateLogicFactory(PosActivity mActivity) {
		// The list is filled as a local and assigned to the field only at the end, so the field is
		// never seen holding a partly built list.
		List<MasterUpdateLogic<?, ?>> logicList = new ArrayList<MasterUpdateLogic<?, ?>>();

		// Insertion order matters: createUpdateLogic stops at the first logic that accepts the
		// class, so an earlier entry wins whenever two logics would both match.
		logicList.add(new ClassificationTypeUpdateLogic(mActivity));
		logicList.add(new ClassificationUpdateLogic(mActivity));
		logicList.add(new DiscountUpdateLogic(mActivity));
		logicList.add(new DivisionUpdateLogic(mActivity));
		logicList.add(new EmployeeUpdateLogic(mActivity));
		logicList.add(new PaymentTypeUpdateLogic(mActivity));
		logicList.add(new PaymentUpdateLogic(mActivity));
		logicList.add(new ProductUpdateLogic(mActivity));
		logicList.add(new RegisterUpdateLogic(mActivity));
		logicList.add(new SalesTaxUpdateLogic(mActivity));
		logicList.add(new ReducedTaxUpdateLogic(mActivity));
		logicList.add(new ShopProductPriceUpdateLogic(mActivity));
		logicList.add(new ShopUpdateLogic(mActivity));
		logicList.add(new CustomerDisplayUpdateLogic(mActivity));
		logicList.add(new PointApplicationUpdateLogic(mActivity));
		logicList.add(new PointDetailPaymentUpdateLogic(mActivity));
		logicList.add(new PointNaProductUpdateLogic(mActivity));
		logicList.add(new ConfigUpdateLogic(mActivity));
		logicList.add(new ProductCategoryUpdateLogic(mActivity));
		logicList.add(new ProdCatRefUpdateLogic(mActivity));
		logicList.add(new ImgUpdateLogic(mActivity));
		logicList.add(new ShopPriceUpdateLogic(mActivity));
		logicList.add(new ProductSaleUnitPriceUpdateLogic(mActivity));
		logicList.add(new RegistrationNoUpdateLogic(mActivity));
		logicList.add(new ProductUnitPriceUpdateLogic(mActivity));
		logicList.add(new ShopProductUnitPriceUpdateLogic(mActivity));
		logicList.add(new CommonProductUpdateLogic(mActivity));
		logicList.add(new CommonProductUnitPriceUpdateLogic(mActivity));
		logicList.add(new PointCampaignUpdateLogic(mActivity));
		logicList.add(new CampaignUpdateLogic(mActivity));
		logicList.add(new OmGreenCampaignUpdateLogic(mActivity));
		logicList.add(new CouponUpdateLogic(mActivity));

		// The logics from here on write rows keyed by receiptNo into t_ tables such as
		// t_bill_detail and t_detail_discount, rather than master data.
		logicList.add(new BillUpdateLogic(mActivity));
		// This constructor reads STORES_USE_FLG from the activity once, so a change to that
		// preference only reaches this logic when a new factory is built.
		logicList.add(new BillDetailUpdateLogic(mActivity));
		logicList.add(new BillDiscountUpdateLogic(mActivity));
		logicList.add(new BillDiscountDetailUpdateLogic(mActivity));
		logicList.add(new BillPaymentUpdateLogic(mActivity));
		logicList.add(new BillCouponUpdateLogic(mActivity));
		logicList.add(new BillDetailTaxUpdateLogic(mActivity));
		logicList.add(new RegisterMoneyUpdateLogic(mActivity));
		logicList.add(new StartServiceUpdateLogic(mActivity));
		logicList.add(new BillPointReceiptUpdateLogic(mActivity));
		logicList.add(new BillCalculateUpdateLogic(mActivity));
		logicList.add(new BillOmInfoUpdateLogic(mActivity));
		logicList.add(new BillOmCampaignUpdateLogic(mActivity));

		// グリーンリレーションキャンペーンJSONを登録
		logicList.add(new TOmGreenCampaignUpdateLogic(mActivity));
		logicList.add(new TOmGreenCampaignDetailUpdateLogic(mActivity));

		// After this point the list is not modified, so its contents and order stay fixed for the
		// life of the factory.
		this.logicList = logicList;
	}

	/**
	 * 各更新処理のロジックを返します。
	 * 
	 * @param modelClass
	 *            更新対象モデルクラス
	 * @return 各更新処理のロジック
	 */
	public <T> MasterUpdateLogic<?, ?> createUpdateLogic(Class<T> modelClass) {
		// Stays null unless a logic matches, and that null is what the caller receives.
		MasterUpdateLogic<?, ?> obj = null;
		// A linear scan over the whole list, in the order the constructor added the logics.
		for (MasterUpdateLogic<?, ?> logic : logicList) {
			// Each logic shown tests modelClass.isAssignableFrom(its own JSON list class), so the
			// argument must be that class or a supertype of it. For example,
			// BillCouponJsonListModel.class selects BillCouponUpdateLogic, while a broad supertype
			// such as Object.class is accepted by the first logic in the list,
			// ClassificationTypeUpdateLogic.
			if (logic.isTargetModel(modelClass)) {
				obj = logic;
				break;
			}
		}

		// Returns the shared instance held in the list, or null if no logic accepts the class, so
		// callers must check for null.
		return obj;
	}

}
