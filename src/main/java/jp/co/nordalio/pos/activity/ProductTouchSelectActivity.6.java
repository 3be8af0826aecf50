package jp.co.nordalio.pos.activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;

import com.androidquery.AQuery;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.constant.SubtotalDiscountType;
import jp.co.nordalio.pos.common.constant.TaxType;
import jp.co.nordalio.pos.common.util.CalculationTaxUtil;
import jp.co.nordalio.pos.common.util.ColorUtil;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.common.util.NumberUtil;
import jp.co.nordalio.pos.dao.ProductUnitPriceDao;
import jp.co.nordalio.pos.dao.ShopProductUnitPriceDao;
import jp.co.nordalio.pos.entity.MPointNaProduct;
import jp.co.nordalio.pos.entity.MProdCatRef;
import jp.co.nordalio.pos.entity.MProduct;
import jp.co.nordalio.pos.entity.MProductUnitPrice;
import jp.co.nordalio.pos.entity.MReducedTax;
import jp.co.nordalio.pos.entity.MShopProductPrice;
import jp.co.nordalio.pos.entity.MShopProductUnitPrice;
import jp.co.nordalio.pos.model.PurchaseModel;
import org.apache.commons.lang3.math.NumberUtils;

public class ProductTouchSelectActivity extends CustomerDisplayActivity {

	/**
	 * Page size for the product grid. The first page shows at most 18 products, and each later
	 * page fetches the next 18 by offset.
	 */
	private static final Long displayFirstCountMax = Long.valueOf(18);

	PurchaseAdapter purchaseAdapter;
	ProductAdapter productAdapter;

	/** DBアダプター. */
	private AndroidConnectionSource connectionSource;

	// ポイント計算対象外商品ID
	private Set<Long> pointNaProductSet;

	// 消税率が登録されたマスタ
	private List<MReducedTax> mReducedTaxList = null;

	/**
	 * Colors cycled by the tax-rate button. Entry 0 stands for the standard rate, and entry i+1
	 * pairs with mReducedTaxList entry i, so this list must be exactly one longer and in the same
	 * order. Entries must be "#" plus six lowercase hex digits to match the string built in
	 * changeToggle.
	 */
	private List<String> hexColors = new ArrayList<String>();

	// 商品リスト
	private List<MProduct> productList;

	/** 商品-税率マスタ. */
	protected Map<Long, MReducedTax> reducedTaxMap = null;

	// 最大の商品を表示
	private static boolean isMaxProduct = false;

	/**
	 * 商品カテゴリを選択し、該当する商品を表示する.
	 */
	public void setSearchProduct(String categoryId) {
		try {

			// 商品カテゴリー－商品参照マスタ取得
			// ・表示件数の上限を設ける
			Dao<MProdCatRef, Integer> prodCatRefDao = DaoManager.createDao(
					connectionSource, MProdCatRef.class);

			QueryBuilder<MProdCatRef, Integer> prodCatRefQB = prodCatRefDao
					.queryBuilder().orderBy("priority", true);

			// Only the first page is loaded here. Later pages come through
			// findDisplayProductListByCategoryId.
			prodCatRefQB.limit(displayFirstCountMax);

			Where<MProdCatRef, Integer> prodCatRefWhere = prodCatRefQB.where();

			// カテゴリーIDで検索かける
			prodCatRefWhere
					.eq("categoryId", NumberUtils.toLong(categoryId))
					.and().eq("delFlg", 0);

			List<MProdCatRef> prodCatRefList = prodCatRefDao
					.query(prodCatRefWhere.prepare());

			// Clears the ORMLite DAO caches and unregisters this DAO, so each query in this class
			// builds a fresh DAO.
			clearDao(prodCatRefDao);

			// 存在する場合
			if (prodCatRefList.size() != 0) {
				q.id(R.id.pruductGridView).visible();
				q.id(R.id.nonProduct).gone();

				// Cleared only when the category has references. An empty category keeps the
				// previous list and only swaps the visible views.
				productList.clear();

				List<MProduct> list = new ArrayList<MProduct>();

				for (MProdCatRef prodCatRef : prodCatRefList) {
					Dao<MProduct, Integer> productDao = DaoManager.createDao(
							connectionSource, MProduct.class);

					QueryBuilder<MProduct, Integer> productQB = productDao.queryBuilder();
					Where<MProduct, Integer> productWhere = productQB.where();

					productWhere.eq("productId", prodCatRef.getProductId())
							.and().eq("delFlg", 0);
					MProduct product = productDao.queryForFirst(productWhere
							.prepare());

					if (product != null) {
						list.add(product);
					}
				}

				// 商品価格設定オプションが有効の場合は、商品価格を置き換える
				if (PrefKey.PRICE_SETTING_OPTION.getBoolean(this)) {
					productList.addAll(getPriceSettingOptionPrice(list));
				} else {
					// 商品価格設定マスタをみて価格切替
					productList.addAll(getShopProductPriceList(list));
				}

				// Static, so the flag is shared by all instances. A new category always starts
				// with it off.
				isMaxProduct = false;

				productAdapter.clear();
				// The adapter receives list, not productList. On the shop-price path these are the
				// same entity objects adjusted in place, so the grid shows the switched prices.
				productAdapter.addAll(list);
				productAdapter.notifyDataSetChanged();

			} else {
				q.id(R.id.pruductGridView).gone();
				q.id(R.id.nonProduct).visible();
			}

		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("DBエラー");
		}
	}

	/**
	 * 特定のカテゴリにある商品を取得
	 *
	 * ページ化した商品を取得するために使う
	 */
	private List<MProduct> findDisplayProductListByCategoryId(String categoryId,
			Long displayCount) {
		List<MProduct> displayList = new ArrayList<MProduct>();
		List<MProdCatRef> prodCatRefList = new ArrayList<MProdCatRef>();

		try {
			// 商品カテゴリー－商品参照マスタ取得
			Dao<MProdCatRef, Integer> prodCatRefDao = DaoManager.createDao(
					connectionSource, MProdCatRef.class);
			QueryBuilder<MProdCatRef, Integer> prodCatRefQB = prodCatRefDao
					.queryBuilder().orderBy("priority", true);

			// Nothing is queried when displayCount is below 18, and an empty list is returned.
			// With displayCount 18, the rows at offsets 18 to 35 in priority order come back.
			if (displayCount >= displayFirstCountMax) {
				prodCatRefQB.offset(displayCount).limit(displayFirstCountMax);

				Where<MProdCatRef, Integer> prodCatRefWhere = prodCatRefQB
						.where();
				prodCatRefWhere
						.eq("categoryId", NumberUtils.toLong(categoryId))
						.and().eq("delFlg", 0);

				prodCatRefList = prodCatRefDao
						.query(prodCatRefWhere.prepare());
			}
			clearDao(prodCatRefDao);

			// 存在する場合
			if (prodCatRefList.size() != 0) {
				for (MProdCatRef prodCatRef : prodCatRefList) {
					Dao<MProduct, Integer> productDao = DaoManager.createDao(
							connectionSource, MProduct.class);
					QueryBuilder<MProduct, Integer> productQB = productDao.queryBuilder();
					Where<MProduct, Integer> productWhere = productQB.where();

					productWhere.eq("productId", prodCatRef.getProductId())
							.and().eq("delFlg", 0);

					MProduct product = productDao.queryForFirst(productWhere
							.prepare());

					// 商品価格マスタを見て現在の価格を代入する
					if (product != null) {
						product = getShopProductPrice(product);
						displayList.add(product);
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("DBエラー");
		}
		return displayList;
	}

	private List<MProduct> getShopProductPriceList(List<MProduct> productList)
			throws SQLException {

		ShopProductUnitPriceDao shopUnitPriceDao = new ShopProductUnitPriceDao(connectionSource);
		ProductUnitPriceDao unitPriceDao = new ProductUnitPriceDao(connectionSource);

		// 商品分ループ
		for (MProduct entity : productList) {
			Dao<MShopProductPrice, Integer> shopByPriceDao = DaoManager
					.createDao(connectionSource, MShopProductPrice.class);

			QueryBuilder<MShopProductPrice, Integer> shopByPriceQueryBuilder = shopByPriceDao
					.queryBuilder();

			Where<MShopProductPrice, Integer> shopByPriceWhere = shopByPriceQueryBuilder
					.where();

			// サービス開始日を取得(yyyyMMdd)
			Date currentDate = DateUtil.toDate(
					PrefKey.START_SERVICE_DATE.getString(this),
					DateUtil.Format.FORMAT_YYYYMMDD);

			// The service start date is used as the current date. Both ends of the price period
			// are inclusive and compared as epoch milliseconds.
			shopByPriceWhere.eq("productId", entity.getProductId()).and()
					.le("startDate", currentDate.getTime()).and()
					.ge("endDate", currentDate.getTime()).and()
					.eq("delFlg", 0);

			MShopProductPrice shopByPriceData = shopByPriceDao
					.queryForFirst(shopByPriceWhere.prepare());

			if (shopByPriceData != null) {
				entity.setSellingPrice(shopByPriceData.getSellingPrice());
			}

			// 内税の場合のみ
			if (entity.getTaxType() == TaxType.IN_TAX.getValue().intValue()) {

				// 商品の税率を取得
				Long reducedTaxId = entity.getReducedTaxId();

				// reducedTaxIdがnull、あるいは軽減税率設定を使用しない場合
				// 税率設定の税率を使う
				int taxRate = PrefKey.TAX_RATE.getInt(this);

				// reducedTaxMapの中に商品の消費税率のデータがあるか確認
				if (reducedTaxId != null && reducedTaxMap != null && reducedTaxMap.containsKey(reducedTaxId)) {
					// A matching reduced-tax entry overrides the configured rate. A null ID or
					// null map keeps TAX_RATE.
					taxRate = reducedTaxMap.get(reducedTaxId).getTaxRate();
				}


				// With a shop price, the tax-excluded price comes from the shop unit-price record
				// keyed by the shop price ID. Without that record, it is split out of the selling
				// price at the configured rate.
				if (shopByPriceData != null) { // 店舗商品設定があった場合

					// 本体価格の取得
					int unitPrice;

					// 店舗別商品原価の取得
					MShopProductUnitPrice price = shopUnitPriceDao.findById(shopByPriceData.getId());

					// 店舗別商品原価設定があった場合
					if (price != null) {
						// 商品原価を取得
						unitPrice = price.getUnitPrice();

					} else {
						// 商品原価マスタ取得できなかった場合
						unitPrice = entity.getSellingPrice()
								- CalculationTaxUtil.calcTaxFromWithTax(entity.getSellingPrice(),
										PrefKey.TAX_RATE.getInt(this),
										PrefKey.ROUND_OPT.getInt(this));
					}

					// 本体の価格が合わなかった場合
					if (!checkSellPrice(entity.getSellingPrice(), unitPrice,
							PrefKey.TAX_RATE.getInt(this))) {
						// 再計算して、本体と税込み価格をセットする
						int taxPrice = CalculationTaxUtil.calcTaxFromWithOutTax(
								unitPrice,
								PrefKey.TAX_RATE.getInt(this),
								PrefKey.ROUND_OPT.getInt(this));

						// When the two prices disagree at the rate, the selling price is rebuilt
						// as tax-excluded price plus tax, for example 1000 with a tax of 100 gives
						// 1100.
						entity.setSellingPrice(unitPrice + taxPrice);
					}

				} else { // 店舗商品設定がなかった場合

					// 本体価格の取得
					int unitPrice;

					// 商品単価の原価の取得
					MProductUnitPrice price = unitPriceDao.findById(entity.getProductId());
					// 商品原価設定があった場合
					if (price != null) {
						// 商品原価を取得
						unitPrice = price.getUnitPrice();

					} else {
						// 商品原価マスタ取得できなかった場合
						unitPrice = entity.getSellingPrice()
								- CalculationTaxUtil.calcTaxFromWithTax(entity.getSellingPrice(),
										taxRate,
										PrefKey.ROUND_OPT.getInt(this));
					}

					// 本体の価格が合わなかった場合
					if (!checkSellPrice(entity.getSellingPrice(), unitPrice, taxRate)) {
						// 再計算して、本体と税込み価格をセットする
						int taxPrice = CalculationTaxUtil.calcTaxFromWithOutTax(
								unitPrice,
								taxRate,
								PrefKey.ROUND_OPT.getInt(this));

						entity.setSellingPrice(unitPrice + taxPrice);
					}
				}
			}
		}

		return productList;
	}

	/**
	 * 本日有効な価格設定があれば、商品の現在の価格を代入する
	 *
	 * @param product
	 * @throws SQLException
	 */
	private MProduct getShopProductPrice(MProduct product) throws SQLException {
		Dao<MShopProductPrice, Integer> shopByPriceDao = DaoManager
				.createDao(connectionSource, MShopProductPrice.class);

		QueryBuilder<MShopProductPrice, Integer> shopByPriceQueryBuilder = shopByPriceDao
				.queryBuilder();

		Where<MShopProductPrice, Integer> shopByPriceWhere = shopByPriceQueryBuilder
				.where();

		// サービス開始日を取得(yyyyMMdd)
		Date currentDate = DateUtil.toDate(
				PrefKey.START_SERVICE_DATE.getString(this),
				DateUtil.Format.FORMAT_YYYYMMDD);

		shopByPriceWhere.eq("productId", product.getProductId())
				.and()
				.le("startDate", currentDate.getTime())
				.and()
				.ge("endDate", currentDate.getTime())
				.and()
				.eq("delFlg", 0);

		MShopProductPrice shopByPriceData = shopByPriceDao
				.queryForFirst(shopByPriceWhere.prepare());

		// 本日の価格設定があった場合は、商品の現在の価格を代入する
		if (shopByPriceData != null) {
			product.setSellingPrice(shopByPriceData.getSellingPrice());
		}

		return product;
	}

	private void clearDao(Dao<?, Integer> dao) {
		DaoManager.clearDaoCache();
		DaoManager.clearCache();
		DaoManager.unregisterDao(connectionSource, dao);
	}

	/**
	 * 消費税率ボタンを切り替える.
	 */
	protected void changeToggle(final PurchaseModel item, View v, AQuery aq) {
		int index;
		int offset;

		int colorInt = ((ColorDrawable) v.getBackground()).getColor();
		// getColor returns ARGB, and dropping the first two hex digits removes the alpha. For
		// 0xFF3366CC this gives "#3366cc". The string is eight digits long only when alpha is 0x10
		// or more.
		String colorCode = "#" + Integer.toHexString(colorInt).substring(2);
		index = hexColors.indexOf(colorCode);

		// The last color wraps to 0. A color not in the list gives index -1 and also lands on 0,
		// the standard rate.
		if (index == (hexColors.size() - 1)) {
			offset = 0;
		} else {
			offset = index + 1;
		}

		/*
		 *  カラー変更
		 */
		v.setBackgroundColor(ColorUtil.getRGB(
				hexColors.get(offset), this));
		item.setHexColor(hexColors.get(offset));

		// 今回セットされたカラー番号
		String tmpHex = hexColors.get(offset).replace("#", "");

		// The whole RGB value is compared as one number, so red dominates. "#a10000" counts as
		// light and gets dark text, while "#9fffff" counts as dark.
		String color;
		// 明るい背景色の場合、フォント色は黒
		if (Integer.parseInt(tmpHex, 16) >= Integer.parseInt("a0a0a0", 16)) {
			color = "#303030";

		} else { // その他の場合は、フォント色は白
			color = "#ffffff";
		}

		((Button) v).setTextColor(ColorUtil.getRGB(color, this));

		int unitPrice = getUnitPrice(item);
		Long reducedTaxId;
		String taxName;
		Integer reducedTaxRate;
		int taxRate;

		// 標準税率含む
		if (offset != 0) {
			// index is offset - 1 here, which is the reduced-tax entry paired with the new color.
			reducedTaxId = mReducedTaxList.get(index).getReducedTaxId();
			taxName = mReducedTaxList.get(index).getTaxName();
			reducedTaxRate = mReducedTaxList.get(index).getTaxRate();
			taxRate = mReducedTaxList.get(index).getTaxRate();
		} else {
			reducedTaxId = null;
			taxName = "標準";
			reducedTaxRate = null;
			taxRate = PrefKey.TAX_RATE.getInt(this);
		}

		item.setReducedTaxId(reducedTaxId);
		item.setReducedTaxRate(reducedTaxRate);
		item.setTaxName(taxName);

		int roundOpt = PrefKey.ROUND_OPT.getInt(this);

		// 内税時の税率変更で税込額を維持する場合
		if (PrefKey.TAX_IN_RATE_CHANGE_TYPE.getInt(this) == 2 && item.getTaxType() == TaxType.IN_TAX.getValue().intValue()) {
			// Setting value 2 keeps the tax-inclusive total and only re-splits it, as done in
			// changeTaxIn.
			changeTaxIn(item, taxRate);

		} else if (NumberUtil.equals(reducedTaxId, item.getDefaultReducedTaxId())) {

			// 各税額の計算
			int taxPrice = calcTax(item.getPriceForNormalTax(), unitPrice, item.getTaxType(), taxRate);

			// 負担額の計算
			int basePrice;
			// -1 means the item has no manual price change.
			if (item.getModificationPrice() == -1) {
				basePrice = item.getUnitPrice();
			} else {
				basePrice = item.getModificationPrice();
			}

			// 商品単価の税額
			int taxUnitPrice;
			if (item.getModificationPrice() == -1) {
				taxUnitPrice = item.getTaxMasterPrice();
			} else {
				taxUnitPrice = item.getModificationInitTax();

			}

			// 按分 かつ 内税の場合
			if (PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this) == SubtotalDiscountType.PRORATED.getType()
					&& item.getTaxType() == TaxType.IN_TAX.getValue().intValue()) {
				// With prorated subtotal discounts on an inclusive item, the tax comes from the
				// stored unit tax. When a discount is set, it is recomputed from the discounted
				// inclusive amount: 1000 + 100 - 200 = 900 is taxed again, and unitPrice becomes
				// 900 minus that tax.
				taxPrice = taxUnitPrice;
				// discountPriceが登録されている場合
				if (item.getDiscountPrice() != -1) {
					// 負担額 + 消費税 - 割引額
					int price = basePrice + taxUnitPrice - item.getDiscount();

					// 消費税計算
					taxPrice = CalculationTaxUtil.calcTaxFromWithTax(
						price,
						taxRate,
						roundOpt);

					// 本体価格設定
					unitPrice = price - taxPrice;
					// Holds the tax-excluded amount after the discount.
					item.setDiscountPrice(unitPrice);

				}
			}

			item.setTaxPrice(taxPrice);
			item.setTaxUnitPrice(taxUnitPrice);

			((Button) v).setText(taxName);

			if (item.getTaxType() == TaxType.IN_TAX.getValue().intValue()) {
				aq.id(R.id.unitPriceTextView).text(
					"¥" + CommaUtil.withComma(unitPrice + taxPrice));
			}
		} else {
			// The chosen rate differs from the item's default, so tax is recomputed from the
			// tax-excluded price at the new rate.
			int taxPrice = CalculationTaxUtil
					.calcTaxFromWithOutTax(unitPrice,
							taxRate,
							roundOpt);

			// 本体価格
			int unitPrice1;

			if (item.getModificationPrice() == -1) {
				unitPrice1 = item.getUnitPrice();
			} else {
				unitPrice1 = item.getModificationPrice();
			}

			// 消費税の再計算
			int taxUnitPrice = CalculationTaxUtil.calcTaxFromWithOutTax(unitPrice1, taxRate, roundOpt);

			// 按分 かつ 内税の場合
			if (PrefKey.SUBTOTAL_DISCOUNT_TYPE.getInt(this) == SubtotalDiscountType.PRORATED.getType()
					&& item.getTaxType() == TaxType.IN_TAX.getValue().intValue()) {

				// discountPriceが登録されている場合
				if (item.getDiscountPrice() != -1) {

					// 負担額 + 消費税 - 割引額
					int price = unitPrice1 + taxUnitPrice - item.getDiscount();

					// 消費税計算
					taxPrice = CalculationTaxUtil.calcTaxFromWithTax(
						price,
						taxRate,
						roundOpt);

					// 本体価格設定
					unitPrice = price - taxPrice;
					item.setDiscountPrice(unitPrice);

				}
			}

			item.setTaxPrice(taxPrice);
			item.setTaxUnitPrice(taxUnitPrice);
			// Only this branch updates the tax-inclusive selling price.
			item.setSellingPriceWithTax(unitPrice + taxPrice);

			if (item.getTaxType() == TaxType.IN_TAX.getValue().intValue()) {
				aq.id(R.id.unitPriceTextView).text(
					"¥" + CommaUtil.withComma(unitPrice + taxPrice));
			}
			((Button) v).setText(taxName);
		}

		// All item fields are set before the totals are recalculated, and output and the list
		// refresh come after.
		calc();

		outputPurchase(item, getString(R.string.output_purchase_code));
		purchaseAdapter.notifyDataSetChanged();
	}

	/**
	 * 内税時の税率変更処理
	 *
	 * 税込合計は変えずに税抜額のみ変える
	 *
	 * @param item
	 * @param taxRate
	 */
	private void changeTaxIn(PurchaseModel item, int taxRate) {

		// 各価格の計算
		int roundOpt = PrefKey.ROUND_OPT.getInt(this);

		// 本体価格の設定
		int unitPrice = item.getUnitPrice();

		// 税込価格から本体価格を引いて消費税を算出する
		int tax = item.getSellingPriceWithTax() - item.getUnitPrice();
		// 税込価格
		int price = unitPrice + tax;

		// 税込価格から内税計算を行う
		tax = CalculationTaxUtil.calcTaxFromWithTax(
				price
				, taxRate
				, roundOpt
		);

		// price equals the stored tax-inclusive price, so unitPrice + tax always equals it. Only
		// the split changes.
		unitPrice = price - tax;

		// 計算した各価格をセットする
		item.setUnitPrice(unitPrice);
		// The selling price holds the tax-excluded amount here, the same as the unit price.
		item.setSellingPrice(unitPrice);
		item.setSellingPriceWithTax(price);

		// 商品単価の再計算
		if (item.getModificationPrice() != -1) {
			// 本体価格
			unitPrice = item.getModificationPrice();
			// 商品税額を取得
			tax = item.getTaxUnitPrice();

			// 商品金額の再計算
			price = unitPrice + tax;

			// 税込金額から内税計算
			tax = CalculationTaxUtil.calcTaxFromWithTax(price, taxRate, roundOpt);
			// The manual price is re-split the same way, keeping its inclusive amount.
			unitPrice = price - tax;

			// 計算した各価格のセット
			item.setModificationPrice(unitPrice);
		}

		// 商品税額のセット
		item.setTaxUnitPrice(tax);

		// 値引き額の再計算
		if (item.getDiscountPrice() != -1) {
			// 値引き
			unitPrice = item.getDiscountPrice();
			// 値引き税額
			tax = item.getTaxPrice();

			// 値引き金額の再計算
			price = unitPrice + tax;

			// 税込金額から内税計算を行う
			tax = CalculationTaxUtil.calcTaxFromWithTax(price, taxRate, roundOpt);
			// The discount keeps its inclusive amount as well. When no discount is set, the item
			// tax ends up as the last tax computed above.
			unitPrice = price - tax;

			item.setDiscountPrice(unitPrice);
		}

		// 税額のセット
		item.setTaxPrice(tax);
	}

	/**
	 * byte配列をBitmapに変換
	 */
	private Bitmap ImgToBitmap(byte[] imgByteArray){

		// The first pass reads only the dimensions, without decoding pixels.
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(imgByteArray, 0, imgByteArray.length, option);

		option.inSampleSize = 1;
		int imgWidth = option.outWidth;
        int imgHeight = option.outHeight;
        int viewWidth = 100;
        int viewHeight = 100;

        if(imgWidth > viewWidth || imgHeight > viewHeight){
            if(imgWidth > imgHeight){
            	// The sample size is the floor of the longer side over 100. 450×300 gives 4, while
            	// 150×120 gives 1 and is not reduced.
            	option.inSampleSize = (int)Math.floor( (float)imgWidth / (float)viewWidth );
            }else{
            	option.inSampleSize = (int)Math.floor( (float)imgHeight / (float)viewHeight );
            }
        }

        option.inJustDecodeBounds = false;

        Bitmap bmp = BitmapFactory.decodeByteArray(imgByteArray, 0, imgByteArray.length, option);
        return bmp;
	}

	/**
	 * ポイント計算対象 / 対象外商品ID取得
	 */
	private void setPointTargetDivision() {
		try {
			Dao<MPointNaProduct, Integer> dao = DaoManager.createDao(
					connectionSource, MPointNaProduct.class);

			QueryBuilder<MPointNaProduct, Integer> qb = dao.queryBuilder();
			Where<MPointNaProduct, Integer> where = qb.where();
			where.eq("delFlg", 0);

			// ポイント計算対象外商品IDを取得
			for (MPointNaProduct element : dao.query(where.prepare())) {
				// The set must exist before this runs. Duplicate IDs collapse into one entry.
				pointNaProductSet.add(element.getProductId());
			}

			clearDao(dao);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
}
