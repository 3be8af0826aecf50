/*
 * Static helpers that seed the state the bill restore and resend tests need. They write
 * preferences, insert master rows with raw SQL, and create bill, line and payment rows through
 * ORMLite DAOs over the app's DatabaseHelper. openRegister must run first, because bill() writes
 * rows that refer to shop 1, register 10 and employee 100, all inserted there. server() stores a
 * host and reinitialises AppConfig from it, and upload() posts chosen bills to that server so it
 * holds data the device later loses or holds differently. count and sendServer read back results.
 */
package jp.co.nordalio.pos.activity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.nordalio.pos.PosApplication;
import jp.co.nordalio.pos.activity.dto.EmployeeDto;
import jp.co.nordalio.pos.common.AppConfig;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.model.BillingModel;
import jp.co.nordalio.pos.common.model.BillingUploadJsonModel;
import jp.co.nordalio.pos.common.util.JsonUtil;
import jp.co.nordalio.pos.common.util.PrefUtil;
import jp.co.nordalio.pos.entity.MEmployee;
import jp.co.nordalio.pos.entity.MServer;
import jp.co.nordalio.pos.entity.TBill;
import jp.co.nordalio.pos.entity.TBillDetail;
import jp.co.nordalio.pos.entity.TPayment;
import jp.co.nordalio.pos.entity.TStartService;
import jp.co.nordalio.pos.manager.BillSendManager;

/** State of an opened register with stored bills, written through the app's own DB and prefs. */
final class BillFixture {

    /**
     * Shop code (6 characters) and register number (3 characters) are also the middle parts of
     * every receipt number bill() builds.
     */
    static final String SHOP_CODE = "000002";
    static final String REGISTER_NO = "001";

    private BillFixture() {
    }

    /**
     * Today shifted by whole days of 86,400,000 ms, formatted in the default time zone; offset -3
     * subtracts 259,200,000 ms. The L suffix makes the product long, so large offsets do not
     * overflow int.
     */
    static String day(int offset) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    static void pref(Context ctx, PrefKey key, String value) {
        PrefUtil.setPrefValue(PreferenceManager.getDefaultSharedPreferences(ctx), key, value);
    }

    /**
     * Each call opens a new DatabaseHelper and returns its writable database.
     */
    static SQLiteDatabase db(Context ctx) {
        return new DatabaseHelper(ctx).getWritableDatabase();
    }

    /** Shop and register masters, one staff member, the register opened today and that staff logged in. */
    static void openRegister(Context ctx) throws Exception {
        // The shop and register preferences must match the master rows below; the service start
        // date is set to today.
        pref(ctx, PrefKey.SHOP_ID, "1");
        pref(ctx, PrefKey.SHOP_CODE, SHOP_CODE);
        pref(ctx, PrefKey.REGISTER_NO, REGISTER_NO);
        pref(ctx, PrefKey.START_SERVICE_DATE, day(0));
        SQLiteDatabase db = db(ctx);
        // Shop 1 is inserted with customerViewFlg 0 and receiptPrintFlg 1.
        db.execSQL("INSERT INTO m_shop (shopId, shopCode, shopName, searchName, tel, delFlg, sellerFlg, receiptPrintFlg, telPointUseFlg, customerViewFlg, outerLimitsUseFlg)"
                + " VALUES (1, ?, 'テスト店', 'テスト店', '03-0000-0000', 0, 0, 1, 0, 0, 0)", new Object[]{SHOP_CODE});
        db.execSQL("INSERT INTO m_register (registerId, shopId, registerNo, delFlg) VALUES (10, 1, ?, 0)", new Object[]{REGISTER_NO});
        // Employee 100 with code 0001 is the id and code that bill() writes into every bill and
        // line.
        db.execSQL("INSERT INTO m_employee (employeeId, employeeCode, employeeName, receiptDispName, registerType, password, admin, delFlg)"
                + " VALUES (100, '0001', 'テスト太郎', 'テスト', 1, '1', 0, 0)");
        db.execSQL("INSERT INTO m_payment_type (paymentTypeId, paymentTypeName, securitiesFlg, sortNo, receiptPrintDiscreteType, delFlg)"
                + " VALUES (1, '現金', 0, 1, 0, 0)");

        // One connection source serves all DAOs in this method and is closed at its end.
        AndroidConnectionSource cs = new AndroidConnectionSource(new DatabaseHelper(ctx));
        Dao<TStartService, Integer> startDao = DaoManager.createDao(cs, TStartService.class);
        TStartService start = new TStartService();
        start.setShopId(1L);
        start.setRegisterId(10L);
        start.setShopCode(SHOP_CODE);
        start.setRegisterNo(REGISTER_NO);
        start.setEmployeeCode("0001");
        start.setEmployeeName("テスト太郎");
        start.setStartDatetime(new Timestamp(System.currentTimeMillis()));
        // The receipt date is today's yyyyMMdd parsed back, which gives midnight in the default
        // zone.
        start.setReceiptDate(new SimpleDateFormat("yyyyMMdd").parse(day(0)));
        start.setSendServer(1);
        startDao.create(start);

        // get(0) takes the only employee row inserted above as the logged-in register employee.
        Dao<MEmployee, Integer> empDao = DaoManager.createDao(cs, MEmployee.class);
        ((PosApplication) ctx.getApplicationContext()).getPosData()
                .setRegisterEmployee(new EmployeeDto(empDao.queryForAll().get(0)));
        cs.close();
    }

    /** One stored bill of one line paid in cash; receipt numbers are date8 + shop6 + register3 + seq5. */
    static String bill(Context ctx, String yyyyMMdd, int seq, int sendServer, int billType, int amount, String productName)
            throws Exception {
        // 8-digit date + 000002 + 001 + seq padded to five digits gives 22 characters; seq 7 ends
        // in 00007.
        String receiptNo = yyyyMMdd + SHOP_CODE + REGISTER_NO + String.format("%05d", seq);
        Date receiptDate = new SimpleDateFormat("yyyyMMdd").parse(yyyyMMdd);
        AndroidConnectionSource cs = new AndroidConnectionSource(new DatabaseHelper(ctx));
        TBill bill = new TBill();
        bill.setReceiptNo(receiptNo);
        bill.setTotalItemCount(1);
        bill.setTaxRate(10);
        bill.setTotalSaleAmount(amount);
        // Tax-inclusive amounts at rate 10, so the tax is amount / 11 with integer division: 1100
        // gives 100, 550 gives 50, and 330 gives 30.
        bill.setTaxAmount(amount / 11);
        bill.setTaxInAmount(amount / 11);
        bill.setTaxOutAmount(0);
        bill.setTaxOutAmountBfr(0);
        bill.setTaxExemption(0);
        // Bill time is 10:00 on the receipt date plus seq minutes, so on one day seq 2 sorts after
        // seq 1.
        bill.setBillDatetime(new Date(receiptDate.getTime() + 10 * 3600000L + seq * 60000L));
        bill.setReceiptDate(receiptDate);
        bill.setRegisterEmployeeId(100L);
        bill.setRegisterEmployeeCode("0001");
        bill.setRegisterEmployeeName("テスト太郎");
        bill.setReceiptDispName("テスト");
        bill.setSellerId(100L);
        bill.setSellerCode("0001");
        bill.setSeller("テスト太郎");
        bill.setBillType(billType);
        // The caller chooses sendServer; every test passes 1.
        bill.setSendServer(sendServer);
        bill.setShopId(1L);
        bill.setShopCode(SHOP_CODE);
        bill.setShopName("テスト店");
        bill.setRegisterNo(REGISTER_NO);
        bill.setAddPoint(0);
        bill.setUsePoint(0);
        bill.setTotalPoint(0);
        bill.setPointUseAmount(0);
        bill.setTheChange(0);
        bill.setVersionNo("1.0.0");
        bill.setRegisterDatetime(System.currentTimeMillis());
        bill.setRegisterUser("0001");
        DaoManager.createDao(cs, TBill.class).create(bill);

        TBillDetail detail = new TBillDetail();
        detail.setReceiptNo(receiptNo);
        detail.setSeqNo(1L);
        detail.setJanCode("4900000000001");
        detail.setProductName(productName);
        detail.setPrice(amount);
        detail.setUnitPrice(amount);
        detail.setSellAmount(amount);
        detail.setItemCount(1);
        detail.setPs(0);
        detail.setDiscountAmount(0);
        detail.setSubtotalDiscountedAmount(amount);
        detail.setSubtotalDiscountedAmountTaxout(0);
        detail.setTaxType(1);
        detail.setSalesEmployeeId(100L);
        detail.setDivisionId(1L);
        detail.setDivisionName("部門");
        detail.setSalesFlg(0);
        detail.setRegisterDatetime(System.currentTimeMillis());
        detail.setRegisterUser("0001");
        DaoManager.createDao(cs, TBillDetail.class).create(detail);

        TPayment payment = new TPayment();
        payment.setReceiptNo(receiptNo);
        payment.setSeqNo(1);
        payment.setPaymentTypeId(1L);
        payment.setPaymentId(1L);
        payment.setAmount(amount);
        // Cash is kept in full with no adjustment, matching theChange 0 on the bill.
        payment.setKeep(amount);
        payment.setPaymentChangeType(2);
        payment.setAdjustment(0);
        payment.setPaymentName("現金");
        payment.setRegisterDatetime(System.currentTimeMillis());
        payment.setRegisterUser("0001");
        DaoManager.createDao(cs, TPayment.class).create(payment);
        cs.close();
        return receiptNo;
    }

    /** Points the app at the shop-server stand-in, as the connection screen would. */
    static void server(Context ctx, String host) throws Exception {
        AndroidConnectionSource cs = new AndroidConnectionSource(new DatabaseHelper(ctx));
        MServer server = new MServer();
        // One server row with the given host, after which AppConfig.initServerHost reads it from
        // the database.
        server.setServerHost(host);
        server.setRegisterDatetime(new Date());
        DaoManager.createDao(cs, MServer.class).create(server);
        cs.close();
        AppConfig.initServerHost(ctx);
    }

    /** Sends stored bills (lines and payments) to the server as a register's bill upload does. */
    static void upload(Context ctx, String baseUrl, String... receiptNos) throws Exception {
        AndroidConnectionSource cs = new AndroidConnectionSource(new DatabaseHelper(ctx));
        BillingUploadJsonModel data = new BillingUploadJsonModel();
        // Register id 10 matches the m_register row from openRegister.
        data.registerId = 10L;
        data.list = new ArrayList<>();
        for (String no : receiptNos) {
            // Each bill is converted with the app's own BillSendManager converters, together with
            // its lines and payments looked up by receipt number.
            BillingModel model = BillSendManager.toBillModel(
                    DaoManager.createDao(cs, TBill.class).queryBuilder().where().eq("receiptNo", no).queryForFirst(), 10L);
            model.detailList = new ArrayList<>();
            for (TBillDetail d : DaoManager.createDao(cs, TBillDetail.class).queryBuilder().where().eq("receiptNo", no).query()) {
                model.detailList.add(BillSendManager.toBillDetailModel(d));
            }
            model.paymentList = new ArrayList<>();
            for (TPayment p : DaoManager.createDao(cs, TPayment.class).queryBuilder().where().eq("receiptNo", no).query()) {
                model.paymentList.add(BillSendManager.toBillPaymentModel(p));
            }
            data.list.add(model);
        }
        cs.close();
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + "/api/bill/upload").openConnection();
        c.setDoOutput(true);
        // The body is form style: data= followed by the URL-encoded JSON, all in UTF-8.
        try (OutputStream os = c.getOutputStream()) {
            os.write(("data=" + URLEncoder.encode(JsonUtil.toJson(data), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // A status other than 200 stops the test here, before later assertions read the server.
        if (c.getResponseCode() != 200) {
            throw new IllegalStateException("upload " + c.getResponseCode());
        }
        c.disconnect();
    }

    static int count(Context ctx, String table) {
        // A count query always yields one row, so moveToFirst then getInt(0) reads the total.
        android.database.Cursor c = db(ctx).rawQuery("SELECT count(*) FROM " + table, null);
        c.moveToFirst();
        int v = c.getInt(0);
        c.close();
        return v;
    }

    static int sendServer(Context ctx, String receiptNo) {
        // The receipt must exist; with no matching row the cursor is not on a row, and getInt
        // fails.
        android.database.Cursor c = db(ctx).rawQuery("SELECT sendServer FROM t_bill WHERE receiptNo = ?", new String[]{receiptNo});
        c.moveToFirst();
        int v = c.getInt(0);
        c.close();
        return v;
    }
}
