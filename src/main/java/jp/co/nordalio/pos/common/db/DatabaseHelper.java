/*
 * Creates and upgrades the app's local SQLite database through ORMLite, keyed on the schema
 * version in DB_VER. On a fresh install, onCreate drops and rebuilds every table in the entity
 * list. On an existing install, onUpgrade runs a chain of version-gated blocks in ascending order,
 * so a device several versions behind gets every later block applied one after another. Most
 * upgrade steps go through a DatabaseManager built on the same ConnectionSource, using addColumn,
 * update and tableUpdate. The public recreateTables lets callers rebuild the whole schema on
 * demand and returns messages to show.
 */
package jp.co.nordalio.pos.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.nordalio.pos.entity.MCampaign;
import jp.co.nordalio.pos.entity.MClassification;
import jp.co.nordalio.pos.entity.MClassificationType;
import jp.co.nordalio.pos.entity.MConfig;
import jp.co.nordalio.pos.entity.MCoupon;
import jp.co.nordalio.pos.entity.MCustomerDisplay;
import jp.co.nordalio.pos.entity.MDiscount;
import jp.co.nordalio.pos.entity.MDivision;
import jp.co.nordalio.pos.entity.MEmployee;
import jp.co.nordalio.pos.entity.MImg;
import jp.co.nordalio.pos.entity.MOmGreenCampaign;
import jp.co.nordalio.pos.entity.MPayment;
import jp.co.nordalio.pos.entity.MPaymentType;
import jp.co.nordalio.pos.entity.MPointApplication;
import jp.co.nordalio.pos.entity.MPointCampaign;
import jp.co.nordalio.pos.entity.MPointDetailPayment;
import jp.co.nordalio.pos.entity.MPointNaProduct;
import jp.co.nordalio.pos.entity.MProdCatRef;
import jp.co.nordalio.pos.entity.MProduct;
import jp.co.nordalio.pos.entity.MProductCategory;
import jp.co.nordalio.pos.entity.MProductSaleUnitPrice;
import jp.co.nordalio.pos.entity.MProductUnitPrice;
import jp.co.nordalio.pos.entity.MReducedTax;
import jp.co.nordalio.pos.entity.MRegister;
import jp.co.nordalio.pos.entity.MRegistrationNo;
import jp.co.nordalio.pos.entity.MSalesTax;
import jp.co.nordalio.pos.entity.MServer;
import jp.co.nordalio.pos.entity.MShop;
import jp.co.nordalio.pos.entity.MShopPrice;
import jp.co.nordalio.pos.entity.MShopProductPrice;
import jp.co.nordalio.pos.entity.MShopProductUnitPrice;
import jp.co.nordalio.pos.entity.TAdjustment;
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
import jp.co.nordalio.pos.entity.TMasterUpdateTime;
import jp.co.nordalio.pos.entity.TOmExchangeHistory;
import jp.co.nordalio.pos.entity.TOmGreenCampaign;
import jp.co.nordalio.pos.entity.TOmGreenCampaignDetail;
import jp.co.nordalio.pos.entity.TOperationLog;
import jp.co.nordalio.pos.entity.TPayment;
import jp.co.nordalio.pos.entity.TPointHistory;
import jp.co.nordalio.pos.entity.TPointReceipt;
import jp.co.nordalio.pos.entity.TRegisterMoney;
import jp.co.nordalio.pos.entity.TStartService;
import jp.co.nordalio.pos.manager.BackUpListener;
import jp.co.nordalio.pos.manager.DatabaseManager;

/**
 * Raising DB_VER makes Android call onUpgrade with the stored version as oldVersion. Each new
 * schema change therefore needs a block gated on the new version number and, for a new entity, an
 * entry in the recreateTables list.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "pos_client_db";
    private static final int DB_VER = 37;

    // コンストラクタ
    public DatabaseHelper(Context context) {
        // The null argument is the cursor factory, so SQLite uses its default cursors.
        super(context, DB_NAME, null, DB_VER);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // The message list is discarded here, so a table that fails to create on first install
        // leaves only a stack trace.
        recreateTables(connectionSource);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // One manager serves every block below. The BackUpListener set in the version-20 block
        // stays attached to it for the later blocks that reuse it.
        DatabaseManager databaseManager = new DatabaseManager(connectionSource);
        // Each block is guarded by "oldVersion < N", not equality, so upgrading from 18 runs every
        // block in order. Each block has its own try/catch: a failure ends only that block, and
        // onUpgrade still returns normally, so the framework records the new version anyway.
        if(oldVersion < 19) {
            try {
                System.out.println("テーブルの作成処理開始");
                // Dropping and recreating these five tables discards any rows they held.
                // dropTable's true argument tells ORMLite to ignore errors, such as a table that
                // does not exist yet.
                TableUtils.dropTable(connectionSource, MProductUnitPrice.class, true);
                TableUtils.createTableIfNotExists(connectionSource, MProductUnitPrice.class);
                TableUtils.dropTable(connectionSource, MShopProductUnitPrice.class, true);
                TableUtils.createTableIfNotExists(connectionSource, MShopProductUnitPrice.class);
                TableUtils.dropTable(connectionSource, MReducedTax.class, true);
                TableUtils.createTableIfNotExists(connectionSource, MReducedTax.class);
                TableUtils.dropTable(connectionSource, MRegistrationNo.class, true);
                TableUtils.createTableIfNotExists(connectionSource, MRegistrationNo.class);
                TableUtils.dropTable(connectionSource, TDetailTax.class, true);
                TableUtils.createTableIfNotExists(connectionSource, TDetailTax.class);
                System.out.println("テーブルの作成処理終了");
                // These columns are added after the table rebuilds. If any drop or create above
                // throws, the two addColumn calls are skipped.
                databaseManager.addColumn(TBill.class,"t_bill","versionNo","text");
                databaseManager.addColumn(TBillDetail.class,"t_bill_detail","reducedTaxId","bigint");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(oldVersion < 20) {
            try {
                // The listener receives one row's values as an Object[] whose positions follow the
                // insertion order of mShopMap. For example, obj[0] is shopId and obj[20] is
                // delFlg. Adding, removing or reordering a map entry means changing these indices
                // to match. The row is written back with createOrUpdate, so an existing shopId is
                // overwritten rather than duplicated.
                databaseManager.setBackUpListener(new BackUpListener<MShop>() {
                    @Override
                    public void restore(Dao<MShop, Integer> dao, Object[] obj)  throws SQLException {
                        MShop mShop = new MShop();
                        mShop.setShopId((Long) obj[0]);
                        mShop.setShopCode((String) obj[1]);
                        mShop.setShopName((String) obj[2]);
                        mShop.setSearchName((String) obj[3]);
                        mShop.setShopReceiptDispName2((String) obj[4]);
                        mShop.setShopZipCode1((String) obj[5]);
                        mShop.setShopZipCode2((String) obj[6]);
                        mShop.setShopAddress1((String) obj[7]);
                        mShop.setShopAddress2((String) obj[8]);
                        mShop.setTel((String) obj[9]);
                        mShop.setFax((String) obj[10]);
                        mShop.setShopEmployeeId((Long) obj[11]);
                        // The byte[] cast pairs with the SERIALIZABLE type given for receiptImg in
                        // the map.
                        mShop.setReceiptImg((byte[])obj[12]);
                        mShop.setReceiptImgFilename((String) obj[13]);
                        mShop.setReceiptImgContentType((String) obj[14]);
                        mShop.setRegisterDatetime((Long) obj[15]);
                        mShop.setRegisterUser((String) obj[16]);
                        mShop.setUpdateDatetime((Long) obj[17]);
                        mShop.setUpdateUser((String) obj[18]);
                        mShop.setVersionNo((Long) obj[19]);
                        mShop.setDelFlg((Integer) obj[20]);
                        dao.createOrUpdate(mShop);
                    }
                });
                // A LinkedHashMap is required because its iteration order is what lines up column
                // names with the array positions used in restore.
                Map<String, DataType> mShopMap = new LinkedHashMap<String, DataType>();
                mShopMap.put("shopId", DataType.LONG_OBJ);
                mShopMap.put("shopCode", DataType.STRING);
                mShopMap.put("shopName", DataType.STRING);
                mShopMap.put("searchName", DataType.STRING);
                mShopMap.put("shopReceiptDispName2", DataType.STRING);
                mShopMap.put("shopZipCode1", DataType.STRING);
                mShopMap.put("shopZipCode2", DataType.STRING);
                mShopMap.put("shopAddress1", DataType.STRING);
                mShopMap.put("shopAddress2", DataType.STRING);
                mShopMap.put("tel", DataType.STRING);
                mShopMap.put("fax", DataType.STRING);
                mShopMap.put("shopEmployeeId", DataType.LONG_OBJ);
                mShopMap.put("receiptImg", DataType.SERIALIZABLE);
                mShopMap.put("receiptImgFilename", DataType.STRING);
                mShopMap.put("receiptImgContentType", DataType.STRING);
                mShopMap.put("registerDatetime", DataType.LONG_OBJ);
                mShopMap.put("registerUser", DataType.STRING);
                mShopMap.put("updateDatetime", DataType.LONG_OBJ);
                mShopMap.put("updateUser", DataType.STRING);
                mShopMap.put("versionNo", DataType.LONG_OBJ);
                mShopMap.put("delFlg", DataType.INTEGER);
                // The trailing SQL text orders by updateDatetime descending with limit 1. How it
                // is applied to the m_shop rows is decided inside tableUpdate.
                databaseManager.tableUpdate(MShop.class, "m_shop", mShopMap, "order by updateDatetime desc limit 1");
                // customerViewFlg is added only after tableUpdate has finished with m_shop.
                databaseManager.addColumn(MShop.class, "m_shop", "customerViewFlg", "int");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(oldVersion < 21) {
            try {
                databaseManager.addColumn(MShop.class, "m_shop", "sellerFlg", "int");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(oldVersion < 22) {
            try {
                databaseManager.addColumn(TRegisterMoney.class,"t_register_money","shopOpenDate","varchar(40)");
                databaseManager.addColumn(TRegisterMoney.class,"t_register_money","adjustmentId","int");
                databaseManager.addColumn(MShop.class, "m_shop", "receiptFooterComment", "text");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(oldVersion < 23) {
            try {
                // The SQL type strings are passed through as given. SQLite's type affinity accepts
                // forms such as int(1) and varchar(40).
                databaseManager.addColumn(MPaymentType.class, "m_payment_type", "securitiesFlg", "int(1)");
                databaseManager.addColumn(MDivision.class, "m_division", "salesFlg", "int");
                databaseManager.addColumn(TBillDetail.class, "t_bill_detail", "salesFlg", "int");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(oldVersion < 24) {
            try {
                // createTableIfNotExists makes this step harmless when the table already exists.
                TableUtils.createTableIfNotExists(connectionSource,TPointReceipt.class);
                TableUtils.createTableIfNotExists(connectionSource, MPointCampaign.class);
                databaseManager.addColumn(TBill.class, "t_bill", "pointReceiptNo", "text");
                databaseManager.addColumn(MShop.class, "m_shop", "receiptPrintFlg", "int");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // No block is gated on 25, so a device at version 24 goes straight from this block onward.
        if(oldVersion < 26) {
            try {
                databaseManager.addColumn(MPayment.class, "m_payment", "sortNo", "int");
                databaseManager.addColumn(MPaymentType.class, "m_payment_type", "sortNo", "int");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(oldVersion < 27) {
            try {
                databaseManager.addColumn(MPaymentType.class, "m_payment_type", "receiptPrintDiscreteType", "int");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(oldVersion < 28) {
            try {
                databaseManager.addColumn(MProduct.class, "m_product", "reducedTaxId", "bigint");
                // The table is created after the column is added. If addColumn throws, the table
                // creation in this block is skipped.
                TableUtils.createTableIfNotExists(connectionSource, TBillCalculate.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(oldVersion < 29) {
            try {
                databaseManager.addColumn(MShop.class, "m_shop", "omShopCode", "text");
                // Unlike createTableIfNotExists, createTable fails when the table already exists.
                // Any exception here skips the remaining creations in this block.
                TableUtils.createTable(connectionSource, MCampaign.class);
                TableUtils.createTable(connectionSource, TBillOmInfo.class);
                TableUtils.createTable(connectionSource, TOmExchangeHistory.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(oldVersion < 30) {
            try {
                databaseManager.addColumn(MShop.class, "m_shop","pointUseFlg","int");
                databaseManager.addColumn(TBillOmInfo.class, "t_bill_om_info","pointUseFlg","int");
                databaseManager.addColumn(TBill.class, "t_bill", "pointUseFlg", "int");
                // The column name ilndUseFlg is used exactly as written. It has to match the field
                // name MCampaign maps.
                databaseManager.addColumn(MCampaign.class, "m_campaign", "ilndUseFlg", "int");
                databaseManager.addColumn(MEmployee.class, "m_employee","admin", "int");
                TableUtils.createTable(connectionSource, TBillOmCampaign.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(oldVersion < 31) {
            try {
                databaseManager.addColumn(MShop.class, "m_shop","telPointUseFlg","int");
                // The four-argument update takes no condition, unlike the five-argument call used
                // for pointTargetFlg below. Existing shops get telPointUseFlg 1 instead of leaving
                // the new column empty.
                databaseManager.update(MShop.class,"m_shop","telPointUseFlg","1");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(oldVersion < 32) {
            try {
                // Each new column is followed by an update to 0, so bills saved before this
                // version carry a number rather than NULL in the pre-tax price columns.
                databaseManager.addColumn(TDetailTax.class, "t_detail_tax","before_tax_price","int");
                databaseManager.update(TDetailTax.class,"t_detail_tax","before_tax_price","0");
                databaseManager.addColumn(TDetailTax.class, "t_detail_tax","before_tax_sell_price","int");
                databaseManager.update(TDetailTax.class,"t_detail_tax","before_tax_sell_price","0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(oldVersion < 33) {
            try {
                // category, color and size get no default value, so existing products keep NULL in
                // them. The flag and amount columns in this block are set to 0.
                databaseManager.addColumn(MProduct.class, "m_product","category","text");
                databaseManager.addColumn(MProduct.class, "m_product","color","text");
                databaseManager.addColumn(MProduct.class, "m_product","size","text");
                databaseManager.addColumn(MShop.class, "m_shop","outerLimitsUseFlg","int");
                databaseManager.update(MShop.class,"m_shop","outerLimitsUseFlg","0");
                databaseManager.addColumn(MShop.class, "m_shop","olStoresId","bigint");
                databaseManager.addColumn(TBill.class, "t_bill","storesId","bigint");
                databaseManager.addColumn(TBill.class, "t_bill","storesFlg","int");
                databaseManager.update(TBill.class,"t_bill","storesFlg","0");
                databaseManager.addColumn(TBill.class, "t_bill","storesTotalPrice","bigint");
                databaseManager.update(TBill.class,"t_bill","storesTotalPrice","0");
                TableUtils.createTable(connectionSource, TBillStoresDetail.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(oldVersion < 34) {
            try {
                // The two updates must run in this order. The first sets every row to 1, and the
                // second, with the "salesFlg = 0" condition, turns those rows back to 0. For
                // example, a detail with salesFlg 1 ends at 1 and one with salesFlg 0 ends at 0.
                // If the condition is applied as SQL, a row whose salesFlg is NULL does not match
                // it and stays at 1.
                databaseManager.addColumn(TBillDetail.class, "t_bill_detail","pointTargetFlg","int");
                databaseManager.update(TBillDetail.class,"t_bill_detail","pointTargetFlg","1");
                databaseManager.update(TBillDetail.class,"t_bill_detail","pointTargetFlg","0", "salesFlg = 0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(oldVersion < 35) {
            try {
                // Existing products are set to exPointTargetType 1, so they all start out with the
                // same value.
                databaseManager.addColumn(MProduct.class, "m_product","exPointTargetType","int");
                databaseManager.update(MProduct.class,"m_product","exPointTargetType","1");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(oldVersion < 36) {
            try {
                // All three green-campaign tables use the if-not-exists form, so rerunning this
                // block on a database that already has them does not throw at these lines.
                TableUtils.createTableIfNotExists(connectionSource,MOmGreenCampaign.class);
                TableUtils.createTableIfNotExists(connectionSource,TOmGreenCampaign.class);
                TableUtils.createTableIfNotExists(connectionSource,TOmGreenCampaignDetail.class);
                databaseManager.addColumn(TBillOmInfo.class,"t_bill_om_info","pointTargetAmountWithTax","int");
                databaseManager.update(TBillOmInfo.class,"t_bill_om_info","pointTargetAmountWithTax","0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(oldVersion < 37) {
            try {
                // m_coupon is created before t_coupon gains discountRate and couponId. If table
                // creation throws, neither column is added.
                TableUtils.createTableIfNotExists(connectionSource,MCoupon.class);
                databaseManager.addColumn(TCoupon.class, "t_coupon","discountRate","int");
                databaseManager.addColumn(TCoupon.class, "t_coupon","couponId","bigint");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs the full drop-and-create on the helper's own connection source, discarding every row in
     * every listed table. It returns the same message list as the private overload.
     */
    public List<String> recreateTables() {
        return recreateTables(getConnectionSource());
    }

    /**
     * Works in two passes: every table is dropped first, then every table is created. A table
     * missing from targetTables is neither dropped nor created, so each new entity must be added
     * to the array.
     */
    private List<String> recreateTables(ConnectionSource connectionSource) {
        List<String> resultMessageList = new ArrayList<>();
        // The array also sets the order of the create pass, in which MProduct is created first and
        // MCoupon last.
        Class<?>[] targetTables = new Class<?>[] {
                MProduct.class,
                MEmployee.class,
                MPayment.class,
                MPaymentType.class,
                MShop.class,
                MRegister.class,
                MShopProductPrice.class,
                MDiscount.class,
                MDivision.class,
                MRegistrationNo.class,
                MClassification.class,
                MClassificationType.class,
                TBill.class,
                TBillDetail.class,
                TPayment.class,
                TDiscount.class,
                TDetailDiscount.class,
                TMasterUpdateTime.class,
                MSalesTax.class,
                MReducedTax.class,
                TRegisterMoney.class,
                TOperationLog.class,
                TStartService.class,
                TAdjustment.class,
                MCustomerDisplay.class,
                MPointApplication.class,
                MPointDetailPayment.class,
                MPointNaProduct.class,
                TPointHistory.class,
                MConfig.class,
                MProductCategory.class,
                MProdCatRef.class,
                MImg.class,
                MServer.class,
                TCoupon.class,
                MShopPrice.class,
                MProductSaleUnitPrice.class,
                MProductUnitPrice.class,
                MShopProductUnitPrice.class,
                TDetailTax.class,
                TPointReceipt.class,
                MPointCampaign.class,
                MCampaign.class,
                TBillOmInfo.class,
                TOmExchangeHistory.class,
                TBillCalculate.class,
                TBillOmCampaign.class,
                TBillStoresDetail.class,
                MOmGreenCampaign.class,
                TOmGreenCampaign.class,
                TOmGreenCampaignDetail.class,
                MCoupon.class
        };
        for (Class<?> targetTable : targetTables) {
            try {
                System.out.println(targetTable.getSimpleName() + "ドロップ処理開始");
                // With ignoreErrors set to true, a missing table is not reported. Errors caught
                // here are only printed and never reach the message list.
                TableUtils.dropTable(connectionSource, targetTable, true);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        for (Class<?> targetTable : targetTables) {
            try {
                System.out.println(targetTable.getSimpleName() + "作成処理開始");
                // A failure on one table does not stop the loop, so the remaining tables are still
                // attempted.
                TableUtils.createTableIfNotExists(connectionSource, targetTable);
                System.out.println(targetTable.getSimpleName() + "作成");
            } catch (SQLException e) {
                e.printStackTrace();
                // The message carries the entity's simple class name. For example, a failure on
                // MShop adds "テーブル作成に失敗しました。[MShop]" ("failed to create table [MShop]").
                resultMessageList.add("テーブル作成に失敗しました。[" + targetTable.getSimpleName() + "]");
            }
        }
        // The completion message is always appended last, even after failures. The list always has
        // at least one entry, and its size minus one equals the number of failed creations.
        resultMessageList.add("テーブル再作成処理を完了しました");
        return resultMessageList;
    }
}
