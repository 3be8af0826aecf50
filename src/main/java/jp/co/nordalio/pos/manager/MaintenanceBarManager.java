/*
 * Builds the maintenance side menu of a POS activity and switches each entry between a clickable
 * view and a disabled twin. The constructor puts the maintenance layout into a SimpleSideDrawer
 * and calls init. init gives each clickable entry a listener from createListener and hides its
 * twin, or hides both when a preference flag switches the feature off. showLogoutMenu and showMenu
 * later swap most entries to their disabled twins, and showDevMenu reveals the sandbox entry. The
 * open button runs openDrawer, which on a worker thread connects to the printer, opens its drawer,
 * writes an operation log and closes the connection while a waiting dialog is shown.
 */
package jp.co.nordalio.pos.manager;

import android.os.Handler;
import android.view.View;

import java.sql.SQLException;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.AddPointActivity;
import jp.co.nordalio.pos.activity.AdjustmentActivity;
import jp.co.nordalio.pos.activity.AmcQRCodeActivity;
import jp.co.nordalio.pos.activity.BillCheckActivity;
import jp.co.nordalio.pos.activity.CouponIssuanceActivity;
import jp.co.nordalio.pos.activity.CustomerExchangeActivity;
import jp.co.nordalio.pos.activity.CustomerTmpRegisterActivity;
import jp.co.nordalio.pos.activity.InformationActivity;
import jp.co.nordalio.pos.activity.InspectActivity;
import jp.co.nordalio.pos.activity.MasterUpdateActivity;
import jp.co.nordalio.pos.activity.OmGreenCampaignAddActivity;
import jp.co.nordalio.pos.activity.OmGreenCampaignCheckActivity;
import jp.co.nordalio.pos.activity.PastBillActivity;
import jp.co.nordalio.pos.activity.PrefSettingActivity;
import jp.co.nordalio.pos.activity.ProceedCheckCashierActivity;
import jp.co.nordalio.pos.activity.ProceedCheckShopActivity;
import jp.co.nordalio.pos.activity.SandboxActivity;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.OperationType;
import jp.co.nordalio.pos.common.util.JsonUtil;
import jp.co.nordalio.pos.printer.PosPrinter;
import jp.co.nordalio.pos.printer.PosPrinterException;
import jp.co.nordalio.pos.printer.PrinterConnectionHelper;
import jp.co.nordalio.pos.printer.PrinterType;
import jp.co.nordalio.pos.printer.process.ProcessWaitingDialog;
import jp.co.nordalio.pos.view.SimpleSideDrawer;

import org.apache.commons.lang3.StringUtils;

/**
 * Every method looks up views through a new PosQuery over the same activity, so a later call such
 * as showMenu acts on the very views init configured and leaves untouched any view it does not
 * name.
 */
public class MaintenanceBarManager {

    /**
     * Side drawer whose left side holds the maintenance layout; open() slides that side out, and
     * every listener from createListener checks its closed state before doing anything.
     */
    private SimpleSideDrawer sideDrawer;

    PosPrinter printer;
    PrinterConnectionHelper printerConnectionHelper;

    /**
     * Guard that only the open button wired in init reads: a tap clears it and a delayed task sets
     * it back after 1000 ms. The open buttons wired by showLogoutMenu and showMenu call openDrawer
     * without checking it.
     */
    private boolean drawerBtnEnabled = true;

    /**
     * Activity that supplies preferences, app data, resources and navigation to every method, and
     * the context passed to the printer and the operation log.
     */
    private PosActivity activity;

    /**
     * The layout is set on the drawer before init runs, because init looks up the menu entries by
     * id.
     */
    public MaintenanceBarManager(PosActivity activity) {
        this.activity = activity;
        sideDrawer = new SimpleSideDrawer(activity);
        sideDrawer.setLeftBehindContentView(R.layout.view_maintenance);
        init();
    }

    /**
     * Builds one listener per target screen, so each menu entry differs only in the activity class
     * it passes to activity.next.
     */
    private View.OnClickListener createListener(final Class<? extends PosActivity> activityClass) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that arrive while the drawer reports itself closed are ignored, so only an
                // open menu can navigate.
                if(!sideDrawer.isClosed()) {
                    // The selected date kept in app data is cleared before leaving, so the next
                    // screen does not inherit it.
                    activity.getAppData().setSelectedDate(null);

                    // 一時保存されたシステムの税設定を戻す
                    // nullから別の画面へ遷移するときは何もしない
                    if(!StringUtils.equals(PrefKey.TAX_RATE_TMP.getString(activity), "null")){
                        // 税率と税計算タイミングを上書き
                        PrefKey.TAX_RATE.setInt(activity, PrefKey.TAX_RATE_TMP.getInt(activity));
                        // The rounding option is restored together with the tax rate, so the two
                        // settings always come back as a pair.
                        PrefKey.ROUND_OPT.setInt(activity, PrefKey.ROUND_OPT_TMP.getInt(activity));
                        // 一時保存用
                        PrefKey.TAX_RATE_TMP.setString(activity, null);
                        // Clearing both temporary keys means the restore runs at most once until
                        // something stores new temporary values. The check above compares against
                        // the literal text "null", not a Java null.
                        PrefKey.ROUND_OPT_TMP.setString(activity, null);
                    }

                    // The customer display is updated before navigation, and both happen only in
                    // the open-drawer branch above.
                    activity.showCustomerDisplayMessage();
                    activity.next(activityClass);
                }
            }
        };
    }

    /**
     * Sets the menu to its usable state. The loyalty-related entries are only considered when
     * OM_FLG is on. For example, with OM_FLG on and OM_EXCHANGE_FLG off, customerTmpRegisterView
     * is clickable while both exchange views are hidden. With OM_FLG off, all eight of those views
     * are hidden whatever the inner flags say.
     */
    public void init() {
        // One query object serves every lookup in this method; each q.id call retargets it before
        // the cast and the following call.
        PosQuery q = new PosQuery(activity);

        //おもてなしフラグがONの場合
        if(PrefKey.OM_FLG.getBoolean(activity)) {
            ((PosQuery) q.id(R.id.customerTmpRegisterView)).clicked(createListener(CustomerTmpRegisterActivity.class));
            ((PosQuery) q.id(R.id.disabledCustomerTmpRegisterView)).visibility(View.GONE);

            //おもてなし交換券運用フラグがONの場合
            if(PrefKey.OM_EXCHANGE_FLG.getBoolean(activity)) {
                ((PosQuery)q.id(R.id.customerExchangeView)).clicked(createListener(CustomerExchangeActivity.class));
                ((PosQuery)q.id(R.id.disabledCustomerExchangeView)).visibility(View.GONE);
            } else {
                ((PosQuery)q.id(R.id.customerExchangeView)).visibility(View.GONE);
                ((PosQuery)q.id(R.id.disabledCustomerExchangeView)).visibility(View.GONE);
            }

            //おもてなしグリーンキャンペーンフラグがONの場合
            if(PrefKey.OM_GREEN_CAMPAIGN_FLG.getBoolean(activity)) {
                ((PosQuery)q.id(R.id.omGreenCampaignAddView)).clicked(createListener(OmGreenCampaignAddActivity.class));
                ((PosQuery)q.id(R.id.disabledOmGreenCampaignAddView)).visibility(View.GONE);
                ((PosQuery)q.id(R.id.omGreenCampaignDetailView)).clicked(createListener(OmGreenCampaignCheckActivity.class));
                ((PosQuery)q.id(R.id.disabledOmGreenCampaignDetailView)).visibility(View.GONE);
            } else {
                ((PosQuery)q.id(R.id.omGreenCampaignAddView)).visibility(View.GONE);
                ((PosQuery)q.id(R.id.disabledOmGreenCampaignAddView)).visibility(View.GONE);
                ((PosQuery)q.id(R.id.omGreenCampaignDetailView)).visibility(View.GONE);
                ((PosQuery)q.id(R.id.disabledOmGreenCampaignDetailView)).visibility(View.GONE);
            }

        } else {
            ((PosQuery)q.id(R.id.customerTmpRegisterView)).visibility(View.GONE);
            ((PosQuery)q.id(R.id.disabledCustomerTmpRegisterView)).visibility(View.GONE);
            ((PosQuery)q.id(R.id.customerExchangeView)).visibility(View.GONE);
            ((PosQuery)q.id(R.id.disabledCustomerExchangeView)).visibility(View.GONE);
            ((PosQuery)q.id(R.id.omGreenCampaignAddView)).visibility(View.GONE);
            ((PosQuery)q.id(R.id.disabledOmGreenCampaignAddView)).visibility(View.GONE);
            ((PosQuery)q.id(R.id.omGreenCampaignDetailView)).visibility(View.GONE);
            ((PosQuery)q.id(R.id.disabledOmGreenCampaignDetailView)).visibility(View.GONE);
        }
        ((PosQuery) q.id(R.id.inspectView)).clicked(createListener(InspectActivity.class));
        ((PosQuery) q.id(R.id.disabledInspectView)).visibility(View.GONE);
        ((PosQuery) q.id(R.id.proceedShopView)).clicked(createListener(ProceedCheckShopActivity.class));
        ((PosQuery) q.id(R.id.disabledProceedShopView)).visibility(View.GONE);
        ((PosQuery) q.id(R.id.proceedRegisterView)).clicked(createListener(ProceedCheckCashierActivity.class));
        ((PosQuery) q.id(R.id.disabledProceedRegisterView)).visibility(View.GONE);
        ((PosQuery) q.id(R.id.billDetailView)).clicked(createListener(BillCheckActivity.class));
        ((PosQuery) q.id(R.id.disabledBillDetailView)).visibility(View.GONE);
        ((PosQuery) q.id(R.id.adjustmentView)).clicked(createListener(AdjustmentActivity.class));
        ((PosQuery) q.id(R.id.disabledAdjustmentView)).visibility(View.GONE);

        // The add-point entry and its twin are shown as a clickable pair only when this flag is
        // on; otherwise both are removed. The AMC block after it also removes its entries when
        // STORES_USE_FLG is on, even if AMC_FLG is on. The lines that follow always wire master
        // update, preferences and information. The sandbox entry is wired but left INVISIBLE.
        if(PrefKey.ADD_POINT_VIEW_FLG.getBoolean(activity)){
            ((PosQuery) q.id(R.id.addPointView)).clicked(createListener(AddPointActivity.class));
            ((PosQuery) q.id(R.id.disabledAddPointView)).visibility(View.GONE);
        } else {
            ((PosQuery)q.id(R.id.addPointView)).gone();
            ((PosQuery)q.id(R.id.disabledAddPointView)).gone();
        }

        // AMCフラグがOFFの場合、AMCメニュー非表示
        if(PrefKey.AMC_FLG.getBoolean(activity)
            && !PrefKey.STORES_USE_FLG.getBoolean(activity)) {
            ((PosQuery)q.id(R.id.amcQRCodeView)).clicked(createListener(AmcQRCodeActivity.class));
            ((PosQuery)q.id(R.id.disabledAmcQRCodeView)).visibility(View.GONE);
            ((PosQuery)q.id(R.id.couponIssuanceView)).clicked(createListener(CouponIssuanceActivity.class));
            ((PosQuery)q.id(R.id.disabledCouponIssuanceView)).visibility(View.GONE);
        } else {
            ((PosQuery)q.id(R.id.amcQRCodeView)).gone();
            ((PosQuery)q.id(R.id.disabledAmcQRCodeView)).gone();
            ((PosQuery)q.id(R.id.couponIssuanceView)).gone();
            ((PosQuery)q.id(R.id.disabledCouponIssuanceView)).gone();
        }

        ((PosQuery)q.id(R.id.masterUpdateView)).clicked(createListener(MasterUpdateActivity.class));
        ((PosQuery)q.id(R.id.prefView).visibility(View.VISIBLE)).clicked(createListener(PrefSettingActivity.class));
        ((PosQuery)q.id(R.id.disabledPrefView)).visibility(View.GONE);
        ((PosQuery)q.id(R.id.informationView)).clicked(createListener(InformationActivity.class));
        ((PosQuery)q.id(R.id.sandboxView).visibility(View.INVISIBLE)).clicked(createListener(SandboxActivity.class));

        // The open button works only when a printer type other than NOT_USE is stored. For
        // example, with a stored type equal to NOT_USE, openButton is hidden and
        // disabledOpenButton is shown, so no drawer can be opened from here.
        if(PrefKey.PRINTER_TYPE.getInt(activity) != PrinterType.NOT_USE.getValue()) {
            ((PosQuery)q.id(R.id.openButton)).clicked(new View.OnClickListener() {
                // Listener for the open button. It is the only path into openDrawer that is
                // throttled.
                @Override
                public void onClick(View v) {
                    // ドロワー開成ボタン連打対策
                    if(drawerBtnEnabled) {
                        // Cleared before openDrawer starts, so a second tap within the next 1000
                        // ms falls through the check and does nothing.
                        drawerBtnEnabled = false;
                        // The Handler is created inside onClick and so bound to the thread running
                        // the click, and the flag is restored on that same thread.
                        new Handler().postDelayed(new Runnable() {
                            // Delayed task that ends the 1000 ms block.
                            @Override
                            public void run() {
                                // After this, the next tap opens the drawer again.
                                drawerBtnEnabled = true;
                            }
                        }, 1000);
                        // Called after the timer is scheduled, so the block lasts 1000 ms from the
                        // tap however long the printer work takes on its own thread.
                        openDrawer();
                    }
                }
            });
            ((PosQuery)q.id(R.id.disabledOpenButton)).visibility(View.GONE);

        } else {
            ((PosQuery)q.id(R.id.openButton)).visibility(View.GONE);
            ((PosQuery)q.id(R.id.disabledOpenButton)).visibility(View.VISIBLE);
        }

        ((PosQuery) q.id(R.id.pastBillView)).clicked(createListener(PastBillActivity.class));
    }

    /**
     * The sandbox entry that init wires but leaves INVISIBLE becomes visible here; nothing in this
     * class hides it again.
     */
    public void showDevMenu() {
        // Only sandboxView is touched; every other entry keeps the state set earlier.
        PosQuery q = new PosQuery(activity);
        ((PosQuery)q.id(R.id.sandboxView)).visibility(View.VISIBLE);

    }

    /**
     * Only slides the drawer out; it does not re-evaluate which entries are enabled.
     */
    public void open() {
        sideDrawer.openLeftSide();
    }

    /**
     * Hides each clickable entry and shows its disabled twin, following the same flag checks as
     * init, so features switched off stay fully hidden. The hidden views still get fresh
     * listeners. Preferences, master update, information, past bill and sandbox entries are not
     * touched.
     */
    public void showLogoutMenu() {
        PosQuery q = new PosQuery(activity);
        // With OM_FLG off, all eight loyalty views are hidden here as in init.
        if(PrefKey.OM_FLG.getBoolean(activity)) {
            ((PosQuery)q.id(R.id.customerTmpRegisterView).visibility(View.GONE)).clicked(createListener(CustomerTmpRegisterActivity.class));
            ((PosQuery)q.id(R.id.disabledCustomerTmpRegisterView)).visibility(View.VISIBLE);

            // With OM_EXCHANGE_FLG on, the exchange entry is shown only as its disabled twin; with
            // it off, neither view shows.
            if (PrefKey.OM_EXCHANGE_FLG.getBoolean(activity)) {
                ((PosQuery)q.id(R.id.customerExchangeView).visibility(View.GONE)).clicked(createListener(CustomerExchangeActivity.class));
                ((PosQuery)q.id(R.id.disabledCustomerExchangeView)).visibility(View.VISIBLE);
            } else {
                ((PosQuery)q.id(R.id.customerExchangeView)).visibility(View.GONE);
                ((PosQuery)q.id(R.id.disabledCustomerExchangeView)).visibility(View.GONE);
            }

            // Both green campaign entries switch to their disabled twins only when this flag is
            // on.
            if(PrefKey.OM_GREEN_CAMPAIGN_FLG.getBoolean(activity)) {
                ((PosQuery)q.id(R.id.omGreenCampaignAddView).visibility(View.GONE)).clicked(createListener(OmGreenCampaignAddActivity.class));
                ((PosQuery)q.id(R.id.disabledOmGreenCampaignAddView)).visibility(View.VISIBLE);
                ((PosQuery)q.id(R.id.omGreenCampaignDetailView).visibility(View.GONE)).clicked(createListener(OmGreenCampaignCheckActivity.class));
                ((PosQuery)q.id(R.id.disabledOmGreenCampaignDetailView)).visibility(View.VISIBLE);
            } else {
                ((PosQuery)q.id(R.id.omGreenCampaignAddView)).visibility(View.GONE);
                ((PosQuery)q.id(R.id.disabledOmGreenCampaignAddView)).visibility(View.GONE);
                ((PosQuery)q.id(R.id.omGreenCampaignDetailView)).visibility(View.GONE);
                ((PosQuery)q.id(R.id.disabledOmGreenCampaignDetailView)).visibility(View.GONE);
            }

        } else {
            ((PosQuery)q.id(R.id.customerTmpRegisterView)).visibility(View.GONE);
            ((PosQuery)q.id(R.id.disabledCustomerTmpRegisterView)).visibility(View.GONE);
            ((PosQuery)q.id(R.id.customerExchangeView)).visibility(View.GONE);
            ((PosQuery)q.id(R.id.disabledCustomerExchangeView)).visibility(View.GONE);
            ((PosQuery)q.id(R.id.omGreenCampaignAddView)).visibility(View.GONE);
            ((PosQuery)q.id(R.id.disabledOmGreenCampaignAddView)).visibility(View.GONE);
            ((PosQuery)q.id(R.id.omGreenCampaignDetailView)).visibility(View.GONE);
            ((PosQuery)q.id(R.id.disabledOmGreenCampaignDetailView)).visibility(View.GONE);
        }
        ((PosQuery) q.id(R.id.inspectView).visibility(View.GONE)).clicked(createListener(InspectActivity.class));
        ((PosQuery) q.id(R.id.disabledInspectView)).visibility(View.VISIBLE);
        ((PosQuery) q.id(R.id.proceedShopView).visibility(View.GONE)).clicked(createListener(ProceedCheckShopActivity.class));
        ((PosQuery) q.id(R.id.disabledProceedShopView)).visibility(View.VISIBLE);
        ((PosQuery) q.id(R.id.proceedRegisterView).visibility(View.GONE)).clicked(createListener(ProceedCheckCashierActivity.class));
        ((PosQuery) q.id(R.id.disabledProceedRegisterView)).visibility(View.VISIBLE);
        ((PosQuery) q.id(R.id.billDetailView).visibility(View.GONE)).clicked(createListener(BillCheckActivity.class));
        ((PosQuery) q.id(R.id.disabledBillDetailView)).visibility(View.VISIBLE);
        ((PosQuery) q.id(R.id.adjustmentView).visibility(View.GONE)).clicked(createListener(AdjustmentActivity.class));
        ((PosQuery) q.id(R.id.disabledAdjustmentView)).visibility(View.VISIBLE);

        // With the flag on, only the greyed twin appears; with it off, both views are removed as
        // in init.
        if(PrefKey.ADD_POINT_VIEW_FLG.getBoolean(activity)){
            //ポイント加入はグレーアウトで表示
            ((PosQuery) q.id(R.id.addPointView)).visibility(View.GONE);
            ((PosQuery) q.id(R.id.disabledAddPointView)).visibility(View.VISIBLE);
        } else {
            ((PosQuery)q.id(R.id.addPointView)).gone();
            ((PosQuery)q.id(R.id.disabledAddPointView)).gone();
        }

        // AMCフラグがOFFの場合、AMCメニュー非表示
        if(PrefKey.AMC_FLG.getBoolean(activity)
            && !PrefKey.STORES_USE_FLG.getBoolean(activity)) {
            ((PosQuery)q.id(R.id.amcQRCodeView)).visibility(View.GONE);
            ((PosQuery)q.id(R.id.disabledAmcQRCodeView)).visibility(View.VISIBLE);
            ((PosQuery)q.id(R.id.couponIssuanceView)).visibility(View.GONE);
            ((PosQuery)q.id(R.id.disabledCouponIssuanceView)).visibility(View.VISIBLE);
        } else {
            ((PosQuery)q.id(R.id.amcQRCodeView)).gone();
            ((PosQuery)q.id(R.id.disabledAmcQRCodeView)).gone();
            ((PosQuery)q.id(R.id.couponIssuanceView)).gone();
            ((PosQuery)q.id(R.id.disabledCouponIssuanceView)).gone();
        }

        ((PosQuery)q.id(R.id.openButton).visibility(View.GONE)).clicked(new View.OnClickListener() {
            // This open-button listener calls openDrawer directly, without the 1000 ms guard that
            // init adds.
            @Override
            public void onClick(View v) {
                // openButton is hidden by the call that installs this listener.
                openDrawer();
            }
        });
        ((PosQuery)q.id(R.id.disabledOpenButton)).visibility(View.VISIBLE);
    }
    /**
     * Same swaps as showLogoutMenu, plus one addition: the preferences entry is made visible and
     * its disabled twin hidden, so settings stay reachable while the other entries are disabled.
     */
    public void showMenu() {
        // Fresh query over the activity; views not named below keep their earlier state.
        PosQuery q = new PosQuery(activity);
        // Loyalty entries follow the same OM_FLG nesting as in init and showLogoutMenu.
        if(PrefKey.OM_FLG.getBoolean(activity)) {
            ((PosQuery)q.id(R.id.customerTmpRegisterView).visibility(View.GONE)).clicked(createListener(CustomerTmpRegisterActivity.class));
            ((PosQuery)q.id(R.id.disabledCustomerTmpRegisterView)).visibility(View.VISIBLE);

            // Exchange entry shown only as its disabled twin when the exchange flag is on.
            if (PrefKey.OM_EXCHANGE_FLG.getBoolean(activity)) {
                ((PosQuery)q.id(R.id.customerExchangeView).visibility(View.GONE)).clicked(createListener(CustomerExchangeActivity.class));
                ((PosQuery)q.id(R.id.disabledCustomerExchangeView)).visibility(View.VISIBLE);
            } else {
                ((PosQuery)q.id(R.id.customerExchangeView)).visibility(View.GONE);
                ((PosQuery)q.id(R.id.disabledCustomerExchangeView)).visibility(View.GONE);
            }

            // Green campaign add and detail entries switch to their disabled twins together.
            if(PrefKey.OM_GREEN_CAMPAIGN_FLG.getBoolean(activity)) {
                ((PosQuery)q.id(R.id.omGreenCampaignAddView).visibility(View.GONE)).clicked(createListener(OmGreenCampaignAddActivity.class));
                ((PosQuery)q.id(R.id.disabledOmGreenCampaignAddView)).visibility(View.VISIBLE);
                ((PosQuery)q.id(R.id.omGreenCampaignDetailView).visibility(View.GONE)).clicked(createListener(OmGreenCampaignCheckActivity.class));
                ((PosQuery)q.id(R.id.disabledOmGreenCampaignDetailView)).visibility(View.VISIBLE);
            } else {
                ((PosQuery)q.id(R.id.omGreenCampaignAddView)).visibility(View.GONE);
                ((PosQuery)q.id(R.id.disabledOmGreenCampaignAddView)).visibility(View.GONE);
                ((PosQuery)q.id(R.id.omGreenCampaignDetailView)).visibility(View.GONE);
                ((PosQuery)q.id(R.id.disabledOmGreenCampaignDetailView)).visibility(View.GONE);
            }

        } else {
            ((PosQuery)q.id(R.id.customerTmpRegisterView)).visibility(View.GONE);
            ((PosQuery)q.id(R.id.disabledCustomerTmpRegisterView)).visibility(View.GONE);
            ((PosQuery)q.id(R.id.customerExchangeView)).visibility(View.GONE);
            ((PosQuery)q.id(R.id.disabledCustomerExchangeView)).visibility(View.GONE);
            ((PosQuery)q.id(R.id.omGreenCampaignAddView)).visibility(View.GONE);
            ((PosQuery)q.id(R.id.disabledOmGreenCampaignAddView)).visibility(View.GONE);
            ((PosQuery)q.id(R.id.omGreenCampaignDetailView)).visibility(View.GONE);
            ((PosQuery)q.id(R.id.disabledOmGreenCampaignDetailView)).visibility(View.GONE);
        }

        ((PosQuery) q.id(R.id.inspectView).visibility(View.GONE)).clicked(createListener(InspectActivity.class));
        ((PosQuery) q.id(R.id.disabledInspectView)).visibility(View.VISIBLE);
        ((PosQuery) q.id(R.id.proceedShopView).visibility(View.GONE)).clicked(createListener(ProceedCheckShopActivity.class));
        ((PosQuery) q.id(R.id.disabledProceedShopView)).visibility(View.VISIBLE);
        ((PosQuery) q.id(R.id.proceedRegisterView).visibility(View.GONE)).clicked(createListener(ProceedCheckCashierActivity.class));
        ((PosQuery) q.id(R.id.disabledProceedRegisterView)).visibility(View.VISIBLE);
        ((PosQuery) q.id(R.id.billDetailView).visibility(View.GONE)).clicked(createListener(BillCheckActivity.class));
        ((PosQuery) q.id(R.id.disabledBillDetailView)).visibility(View.VISIBLE);
        ((PosQuery) q.id(R.id.adjustmentView).visibility(View.GONE)).clicked(createListener(AdjustmentActivity.class));
        ((PosQuery) q.id(R.id.disabledAdjustmentView)).visibility(View.VISIBLE);

        // The add-point twin is shown greyed only when the entry is enabled by preference at all.
        if(PrefKey.ADD_POINT_VIEW_FLG.getBoolean(activity)){
            //ポイント加入はグレーアウトで表示
            ((PosQuery) q.id(R.id.addPointView)).visibility(View.GONE);
            ((PosQuery) q.id(R.id.disabledAddPointView)).visibility(View.VISIBLE);
        } else {
            ((PosQuery)q.id(R.id.addPointView)).gone();
            ((PosQuery)q.id(R.id.disabledAddPointView)).gone();
        }

        // AMCフラグがOFFの場合、AMCメニュー非表示
        if(PrefKey.AMC_FLG.getBoolean(activity)
            && !PrefKey.STORES_USE_FLG.getBoolean(activity)) {
            ((PosQuery)q.id(R.id.amcQRCodeView)).visibility(View.GONE);
            ((PosQuery)q.id(R.id.disabledAmcQRCodeView)).visibility(View.VISIBLE);
            ((PosQuery)q.id(R.id.couponIssuanceView)).visibility(View.GONE);
            ((PosQuery)q.id(R.id.disabledCouponIssuanceView)).visibility(View.VISIBLE);
        } else {
            ((PosQuery)q.id(R.id.amcQRCodeView)).gone();
            ((PosQuery)q.id(R.id.disabledAmcQRCodeView)).gone();
            ((PosQuery)q.id(R.id.couponIssuanceView)).gone();
            ((PosQuery)q.id(R.id.disabledCouponIssuanceView)).gone();
        }

        ((PosQuery)q.id(R.id.prefView)).visibility(View.VISIBLE);
        ((PosQuery)q.id(R.id.disabledPrefView)).visibility(View.GONE);
        ((PosQuery)q.id(R.id.openButton).visibility(View.GONE)).clicked(new View.OnClickListener() {
            // Unthrottled open-button listener, as in showLogoutMenu.
            @Override
            public void onClick(View v) {
                // Reaches openDrawer only if openButton is made visible again elsewhere, since the
                // chained call hides it.
                openDrawer();
            }
        });
        ((PosQuery)q.id(R.id.disabledOpenButton)).visibility(View.VISIBLE);
    }

    /**
     * ドロワーをオープンする処理を実行する
     */
    private void openDrawer() {
        // ドロワー開成時の待機中ダイアログ表示
        final ProcessWaitingDialog dialog = new ProcessWaitingDialog(activity);
        // Title and message come from string resources, so they follow the device locale.
        dialog.setTitle(activity.getResources().getString(R.string.printer_connecting));
        dialog.setMessage(activity.getResources().getString(R.string.printer_connecting_message));
        // The dialog is shown on the calling thread before the worker starts, so it is on screen
        // for the whole printer exchange.
        dialog.show();

        // The connection, drawer command and database write all run off the calling thread, and
        // this method returns as soon as the thread is started.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The printer is shared through app data, so a connection object created on an
                // earlier tap is reused here.
                PosPrinter printer = activity.getAppData().getPosPrinter();
                // A new printer is built only when none is cached and a printer type other than
                // NOT_USE is stored. It is then stored in app data for later taps.
                if (printer == null && PrefKey.PRINTER_TYPE.getInt(activity) != PrinterType.NOT_USE.getValue()) {
                    // The stored integer is mapped back to a PrinterType before constructing the
                    // printer.
                    PrinterType printerType = PrinterType.of(PrefKey.PRINTER_TYPE.getInt(activity));
                    printer = new PosPrinter(printerType);
                    activity.getAppData().setPosPrinter(printer);
                }

                // The address is reloaded before every connect, so a change made in preferences
                // takes effect on the next tap without restarting.
                try {
                    // 接続前に毎回IPアドレスを設定し直す
                    printer.setIpAdress(activity);

                    // A PosPrinterException from setIpAdress or connect ends up in the catch
                    // below.
                    printer.connect(activity);

                } catch (PosPrinterException e) {

                    // ドロワー開成時の待機中ダイアログ非表示
                    dialog.dismiss();

                    // Ends the worker without sending the drawer command or calling close, and
                    // without logging.
                    return;

                }
                // The drawer command, the log write and the close share one handler for printer
                // errors.
                try {
                    // The log below is written only when this call returns without throwing, so a
                    // failed open leaves no drawer-open record.
                    printer.openDrawer();

                    // Built on the worker thread, so the log write does not block the calling
                    // thread.
                    OperationLogManager opeLogManager = new OperationLogManager(activity);
                    // The log payload is a fixed label serialized with JsonUtil, the same for
                    // every opening.
                    String jsonStr = JsonUtil.toJson("ドロアーオープン");
                    try {
                        // Records the operation under the DRAWER_OPEN type value.
                        opeLogManager.registerLog(OperationType.DRAWER_OPEN.getValue(), jsonStr);
                    } catch (SQLException e) {

                        // The connection is closed before the dialog is dismissed, matching the
                        // normal path.
                        printer.close();

                        // ドロワー開成時の待機中ダイアログ非表示
                        dialog.dismiss();

                        // If writing the log fails, the connection is closed and the thread ends
                        // here after hiding the dialog.
                        return;
                    }

                    // Normal end of the exchange: the connection is closed after both the drawer
                    // command and the log write succeed.
                    printer.close();

                } catch (PosPrinterException e) {
                    // A printer error while opening or closing is printed and the connection is
                    // closed. Execution still falls through so the waiting dialog is dismissed.
                    e.printStackTrace();
                    // Any exception from this second close is caught and printed, so execution
                    // still reaches the dismiss below.
                    try {
                        printer.close();
                    } catch (Exception closeError) {
                        // Only printed; the original printer error is not rethrown.
                        closeError.printStackTrace();
                    }
                }

                // ドロワー開成時の待機中ダイアログ非表示
                dialog.dismiss();

            }
        }).start();
    }
}
