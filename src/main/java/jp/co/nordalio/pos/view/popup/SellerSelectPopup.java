/*
 * Reuses StaffSelectPopup with the seller title and a callback that passes the chosen employee to
 * SubtotalActivity.setSeller. The callback wraps the employee in an EmployeeDto, and a null
 * employee is passed on to setSeller as null.
 */
package jp.co.nordalio.pos.view.popup;

import android.content.Context;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.SubtotalActivity;
import jp.co.nordalio.pos.activity.dto.EmployeeDto;
import jp.co.nordalio.pos.entity.MEmployee;
import jp.co.nordalio.pos.view.listener.ResultListener;

/**
 * 販売員選択ポップアップ
 * 入力した社員コードの担当者を会計画面の販売員に設定する（SubtotalActivity.setSeller）。
 * 該当する担当者がいない場合は会計画面がメッセージを表示し、販売員は変わらない。
 */
public class SellerSelectPopup extends StaffSelectPopup {

    public SellerSelectPopup(Context context, final SubtotalActivity activity) {
        super(context, activity, R.string.change_seller_title, new ResultListener() {
            @Override
            public void getResult() {
                // Argument 0 is the MEmployee the base popup supplies, or null.
                MEmployee employee = (MEmployee) getArgs()[0];
                activity.setSeller(employee == null ? null : new EmployeeDto(employee));
            }
        });
    }
}
