/*
 * Collects a JAN code from a ten-key pad and shows the matching product name as the code is typed.
 * Every key handler goes through setCode, which updates the text and then runs showProductName.
 * The product lookup starts once the code is one digit short of full length. Enter with a
 * non-empty code hands the raw typed string to the caller's ResultListener and closes the popup.
 */
package jp.co.nordalio.pos.view.popup;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.listener.TenKeyListener;
import jp.co.nordalio.pos.common.util.CheckDigitUtil;
import jp.co.nordalio.pos.entity.MProduct;
import jp.co.nordalio.pos.manager.CustomTenKeyManager;
import jp.co.nordalio.pos.view.listener.ResultListener;

/**
 * JANコード入力ポップアップ
 * テンキーでJANコードを入力し、確定するとResultListenerの引数[0]に入力したJANコードを渡して閉じる。
 * 入力中、商品マスタに該当する商品があれば商品名を表示する。
 */
public class ProductPopupTenKey extends PopupWindow {

    /**
     * The largest number of digits the pad accepts. One less than this is the length at which the
     * product lookup starts.
     */
    private static final int JAN_LENGTH = 13;

    private PosActivity activity;

    /**
     * Used to build a product DAO for each lookup.
     */
    private AndroidConnectionSource connectionSource;

    private ResultListener listener;

    /**
     * Holds the code being typed and is also the only place that code is stored: each key handler
     * reads it back from here.
     */
    private TextView codeView;

    private TextView productNameView;

    public ProductPopupTenKey(PosActivity activity, AndroidConnectionSource connectionSource, ResultListener listener) {
        super(activity);
        this.activity = activity;
        this.connectionSource = connectionSource;
        this.listener = listener;

        View popupView = LayoutInflater.from(activity).inflate(R.layout.popup_code_tenkey, null);
        ((TextView) popupView.findViewById(R.id.popupTenkeyTitle)).setText(R.string.input_product_code_title);
        // JANコードのみ入力するため、コード種別の選択は表示しない
        popupView.findViewById(R.id.selectRadioGroup).setVisibility(View.GONE);
        // The layout's price view is reused to show the code.
        codeView = (TextView) popupView.findViewById(R.id.priceTextView);
        codeView.setText("");
        codeView.setBackgroundResource(R.drawable.choice_area_color);
        productNameView = (TextView) popupView.findViewById(R.id.productNameTextView);

        CustomTenKeyManager tenKeyManager = new CustomTenKeyManager(activity, new JanTenKeyListener());
        tenKeyManager.calcSize(popupView.findViewById(R.id.popupTenKeyLinearLayout), false);
        ((ViewGroup) popupView.findViewById(R.id.popupTenKeyLinearLayout)).addView(tenKeyManager.getView());

        ImageButton cancel = (ImageButton) popupView.findViewById(R.id.tenkeyCancelImageButton);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(popupView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void showPopupTenKey(View view) {
        setAnimationStyle(R.style.AnimationPopup);
        showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * 入力中のコードで商品を検索し、商品名を表示します（該当なしの場合は空欄）。
     */
    private void showProductName(String code) {
        String name = "";
        // Codes shorter than 12 digits never query, so the name stays hidden until at least 12
        // digits are typed.
        if (code.length() >= JAN_LENGTH - 1) {
            try {
                // A new DAO is created for every lookup, so at 12 digits and above each keystroke
                // runs a database query.
                Dao<MProduct, Long> dao = DaoManager.createDao(connectionSource, MProduct.class);
                MProduct product = dao.queryBuilder().where()
                        .eq("janCode", CheckDigitUtil.addCheckDigit(code)).and().eq("delFlg", 0).queryForFirst();
                if (product != null) {
                    name = product.getProductName();
                }
            } catch (SQLException e) {
                e.printStackTrace();
                activity.debugTrace(e);
            }
        }
        productNameView.setText(name);
        // The name view is collapsed when no product matched, when the query failed, or when the
        // code is too short.
        productNameView.setVisibility(name.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Every code change goes through here, so the shown name always follows the current text.
     */
    private void setCode(String code) {
        codeView.setText(code);
        showProductName(code);
    }

    /**
     * JANコード入力用のテンキー処理
     */
    private class JanTenKeyListener implements TenKeyListener {

        @Override
        public void onNumber(int value) {
            String code = codeView.getText().toString();
            // A 13-digit code ignores further digits.
            if (code.length() < JAN_LENGTH) {
                setCode(code + value);
            }
        }

        @Override
        public void onZero() {
            // Appends two zeros as two digit presses. At 12 digits only one zero is added.
            onNumber(0);
            onNumber(0);
        }

        @Override
        public void onBackSpace() {
            String code = codeView.getText().toString();
            // Backspace on an empty code does nothing.
            if (code.length() > 0) {
                setCode(code.substring(0, code.length() - 1));
            }
        }

        @Override
        public void onClear() {
            setCode("");
        }

        @Override
        public void onEnter() {
            String code = codeView.getText().toString();
            // 未入力の場合は何もしない
            if (code.length() == 0) {
                return;
            }
            // The typed code is returned as shown, without the check-digit step used for the
            // lookup.
            listener.setArgs(code);
            listener.getResult();
            dismiss();
        }

        /**
         * The thousand and percent keys do nothing in code entry.
         */
        @Override
        public void onThousand() {
        }

        @Override
        public void onPersent() {
        }

        @Override
        public void dispose() {
        }
    }
}
