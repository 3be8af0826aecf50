/*
 * Lists the sales-tax master rows that are not deleted, newest start date first. On OK it switches
 * the TAX_RATE and ROUND_OPT preferences to the chosen row and keeps the earlier values in
 * TAX_RATE_TMP and ROUND_OPT_TMP. The rows are read once, when the popup is built, through an
 * ORMLite DAO on the connection source passed in. OK with no row selected does nothing; otherwise
 * the preferences are written, the listener is called and the popup closes.
 */
package jp.co.nordalio.pos.view.popup;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.entity.MSalesTax;
import jp.co.nordalio.pos.view.adapter.TaxRateAdapter;
import jp.co.nordalio.pos.view.listener.ResultListener;

import org.apache.commons.lang3.StringUtils;

/**
 * 消費税率変更ポップアップ
 * 消費税マスタ(m_sales_tax)から選んだ税率と端数処理を、この会計の間だけ使う設定にする。
 * 元の設定はTAX_RATE_TMP / ROUND_OPT_TMPに退避し、会計後や画面遷移時に呼び出し側で戻す。
 */
public class TaxRateChangePopup extends PopupWindow {

    private PosActivity activity;

    private TaxRateAdapter adapter;

    public TaxRateChangePopup(final PosActivity activity, AndroidConnectionSource connectionSource, final ResultListener listener) {
        super(activity);
        this.activity = activity;
        View popupView = LayoutInflater.from(activity).inflate(R.layout.popup_tax_rate_change, null);

        // The rows are read only here, so a later change to the master table is seen only by a
        // newly built popup.
        adapter = new TaxRateAdapter(activity, 0, findSalesTax(connectionSource));
        ((ListView) popupView.findViewById(R.id.taxRateList)).setAdapter(adapter);

        popupView.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MSalesTax salesTax = adapter.getSelectItem();
                // 未選択の場合は何もしない
                if (salesTax == null) {
                    return;
                }
                // The preferences are written before getResult, so the listener already reads the
                // new rate.
                changeTaxRate(salesTax);
                // No arguments are set, so the result reaches the caller only through the
                // preferences.
                listener.getResult();
                dismiss();
            }
        });
        popupView.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(popupView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
    }

    public void showPopup(View view) {
        setAnimationStyle(R.style.AnimationPopup);
        showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * 有効な消費税マスタを適用開始日の新しい順に取得します。
     */
    private List<MSalesTax> findSalesTax(AndroidConnectionSource connectionSource) {
        List<MSalesTax> list = new ArrayList<MSalesTax>();
        try {
            Dao<MSalesTax, Integer> dao = DaoManager.createDao(connectionSource, MSalesTax.class);
            // Passing false to orderBy sorts startDate in descending order. The filter is on
            // delFlg alone.
            list = dao.queryBuilder().orderBy("startDate", false).where().eq("delFlg", 0).query();
        } catch (SQLException e) {
            // On a query failure the empty list made above is returned, so the popup shows no rows
            // and OK has nothing to act on.
            e.printStackTrace();
            activity.debugTrace(e);
        }
        return list;
    }

    /**
     * 選択した税率と端数処理に切り替えます。
     * 退避されていない場合のみ現在の設定を退避する（2回目以降の変更で元の設定を上書きしない）。
     */
    private void changeTaxRate(MSalesTax salesTax) {
        // The copy is taken only while TAX_RATE_TMP holds the string "null". Example: with
        // TAX_RATE "10" and TMP "null", choosing a row saves "10" to TAX_RATE_TMP and sets
        // TAX_RATE to that row's rate. Choosing another row later leaves TAX_RATE_TMP at "10".
        if (StringUtils.equals(PrefKey.TAX_RATE_TMP.getString(activity), "null")) {
            PrefKey.TAX_RATE_TMP.setString(activity, PrefKey.TAX_RATE.getString(activity));
            PrefKey.ROUND_OPT_TMP.setString(activity, PrefKey.ROUND_OPT.getString(activity));
        }
        // Both values are stored in their String.valueOf form.
        PrefKey.TAX_RATE.setString(activity, String.valueOf(salesTax.getTaxRate()));
        PrefKey.ROUND_OPT.setString(activity, String.valueOf(salesTax.getRoundOpt()));
    }
}
