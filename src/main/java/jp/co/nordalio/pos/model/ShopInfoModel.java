/*
 * Loads the current shop's receipt details from the local database when it is constructed, so
 * callers read ready values through getters. The shop row is matched on the shop code stored in
 * preferences, and its zip code, address, phone, name and receipt name are copied. If the shop has
 * a registration id, a second query fetches the matching registration number. A missing shop or an
 * SQLException leaves fields at their defaults: null, and "" for the registration number. The
 * database helper is closed on every path.
 */
package jp.co.nordalio.pos.model;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.entity.MRegistrationNo;
import jp.co.nordalio.pos.entity.MShop;

/**
 * 店舗情報を保持するModelクラス
 *
 * 印刷機能使用時の店舗情報をDBから取得して保持し、
 * 各Activityで使用する
 *
 */
public class ShopInfoModel {
    /**郵便番号*/
    private String shopZipCode;
    /**住所1*/
    private String shopAddress1;
    /**住所2*/
    private String shopAddress2;
    /**電話番号*/
    private String shopTel;
    /**店舗名*/
    private String shopName;
    /**レシート表示名2*/
    private String shopReceiptDispName2;
    /**適格請求書発行事業者登録番号の登録ID*/
    private Long registrationId;
    /**登録番号*/
    private String registrationNo = "";

    /**
     * Runs both queries on the caller's thread; a new helper and connection source are made for
     * each instance.
     */
    public ShopInfoModel(PosActivity activitiy) {
        DatabaseHelper helper = new DatabaseHelper(activitiy);
        AndroidConnectionSource connectionSource = new AndroidConnectionSource(helper);
        try {
            Dao<MShop, Integer> shopDao = DaoManager.createDao(connectionSource, MShop.class);
            QueryBuilder<MShop, Integer> shopBuilder = shopDao.queryBuilder();
            Where<MShop, Integer> shopWhere = shopBuilder.where();

            // 条件の追加
            shopWhere.eq("shopCode", PrefKey.SHOP_CODE.getString(activitiy));
            PreparedQuery<MShop> shopQuery = shopWhere.prepare();
            MShop shop = shopDao.queryForFirst(shopQuery);
            // With no matching shop every field stays null except registrationNo, which stays "".
            // The finally block still closes the helper.
            if (shop == null) {
                DaoManager.unregisterDao(connectionSource, shopDao);
                return;
            }

            // Only the first zip part is checked; the two parts are joined with a hyphen, so 123
            // and 4567 give 123-4567.
            if (shop.getShopZipCode1() != null) this.shopZipCode = shop.getShopZipCode1() + "-" + shop.getShopZipCode2();
            if (shop.getShopAddress1() != null) this.shopAddress1 = shop.getShopAddress1();
            if (shop.getShopAddress2() != null) this.shopAddress2 = shop.getShopAddress2();
            // Phone, name and registration id are copied even when null; the address fields and
            // receipt name are set only when non-null.
            this.shopTel = shop.getTel();
            this.shopName = shop.getSearchName();
            if (shop.getShopReceiptDispName2() != null) this.shopReceiptDispName2 = shop.getShopReceiptDispName2();
            this.registrationId = shop.getRegistrationId();

            // The registration lookup runs only when the shop has an id, and only the first
            // matching row is used.
            if (this.registrationId != null) {
                Dao<MRegistrationNo, Integer> registrationNoDao = DaoManager.createDao(connectionSource, MRegistrationNo.class);
                QueryBuilder<MRegistrationNo, Integer> registrationNoQueryBuilder = registrationNoDao.queryBuilder();
                Where<MRegistrationNo, Integer> registrationNoWhere = registrationNoQueryBuilder.where();

                registrationNoWhere.eq("registrationId", shop.getRegistrationId());
                PreparedQuery<MRegistrationNo> registrationNoQuery = registrationNoWhere.prepare();
                MRegistrationNo registrationNo = registrationNoDao.queryForFirst(registrationNoQuery);

                // If no row matches, registrationNo keeps its default "".
                if (registrationNo != null) this.registrationNo = registrationNo.getRegistrationNo();
            }

            // DAOの登録解除
            DaoManager.unregisterDao(connectionSource, shopDao);

        }catch (SQLException e) {
            // The error is printed and swallowed, so the object keeps whatever fields were filled
            // before the failure.
            e.printStackTrace();
        } finally {
            // Runs after the early return, after success and after an SQLException, so the helper
            // is always closed.
            helper.close();
        }
    }

    public String getShopZipCode() {
        return shopZipCode;
    }

    public void setShopZipCode(String shopZipCode) {
        this.shopZipCode = shopZipCode;
    }

    public String getShopAddress1() {
        return shopAddress1;
    }

    public void setShopAddress1(String shopAddress1) {
        this.shopAddress1 = shopAddress1;
    }

    public String getShopAddress2() {
        return shopAddress2;
    }

    public void setShopAddress2(String shopAddress2) {
        this.shopAddress2 = shopAddress2;
    }

    public String getShopTel() {
        return shopTel;
    }

    public void setShopTel(String shopTel) {
        this.shopTel = shopTel;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopReceiptDispName2() {
        return shopReceiptDispName2;
    }

    public void setShopReceiptDispName2(String shopReceiptDispName2) {
        this.shopReceiptDispName2 = shopReceiptDispName2;
    }

    public Long getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(Long registrationId) {
        this.registrationId = registrationId;
    }

    /**
     * Returns "" when the shop has no registration id or no row matches, and null only when the
     * entity returns null or a setter stores it.
     */
    public String getRegistrationNo() {
        return registrationNo;
    }

    public void setRegistrationNo(String registrationNo) {
        this.registrationNo = registrationNo;
    }

}
