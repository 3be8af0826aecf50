/*
 * Shows the bills of one chosen past day and opens a bill's details on tap. The date field starts
 * at today. Choosing a date after the current moment is rejected with a toast. A date is taken
 * only if it has bills: showBillList then stores it in app data as yyyyMMdd, shows it and fills
 * the list. back clears the stored date before leaving.
 */
package jp.co.nordalio.pos.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.entity.TBill;
import jp.co.nordalio.pos.manager.SellingListManager;
import jp.co.nordalio.pos.model.BillListModel;
import jp.co.nordalio.pos.model.BillModel;
import jp.co.nordalio.pos.view.DsToast;
import jp.co.nordalio.pos.view.adapter.BillCheckAdapter;

/**
 * 過去レシート画面（指定日の会計一覧）
 */
public class PastBillActivity extends PosActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_past_bill);
        setPosTitle(R.string.title_past_bill);
        addPublicBackBtn();

        // Never changed afterwards, so the picker dialog always opens at today's date rather than
        // the last chosen one.
        final Calendar calendar = Calendar.getInstance();
        q.id(R.id.datePicker).text(DateUtil.format(calendar, DateUtil.Format.FORMAT_YYYYMMDD_WITH_SEPARATE));
        q.id(R.id.datePicker).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(PastBillActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar selected = Calendar.getInstance();
                        // clear zeroes the time fields, so the chosen day is compared at midnight:
                        // today's midnight is before now and passes, tomorrow's midnight is after
                        // now and is rejected.
                        selected.clear();
                        selected.set(year, monthOfYear, dayOfMonth);
                        // 当日より後の日は選択できない
                        if (selected.getTime().after(new Date())) {
                            DsToast.makeText(PastBillActivity.this, R.string.toast_dateSelect_error, Toast.LENGTH_LONG, 20).show();
                            return;
                        }
                        showBillList(selected.getTime());
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();
            }
        });

        q.id(R.id.billCheckList).itemClicked(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list row only gives the receipt number; the full TBill is reloaded by that
                // number before building the detail DTO.
                BillModel bill = (BillModel) parent.getItemAtPosition(position);
                TBill tBill = new SellingListManager(PastBillActivity.this).findBillByReceiptNo(bill.getReceiptNo());
                next(BillDetailActivity.class, BillCheckActivity.toBillDto(tBill, false));
            }
        });
    }

    /**
     * 指定日の会計を一覧表示し、指定日として保持する
     */
    private void showBillList(Date date) {
        BillListModel listModel = BillCheckActivity.findBillList(this, date, null);
        // With no bills the toast is shown, and the previous date text, stored date and list all
        // stay unchanged.
        if (listModel.billList.isEmpty()) {
            DsToast.makeText(this, R.string.toast_no_pastBill_error, Toast.LENGTH_LONG, 20).show();
            return;
        }
        // The date is stored only once bills were found, and it stays in app data until back
        // clears it.
        getAppData().setSelectedDate(DateUtil.format(date, DateUtil.Format.FORMAT_YYYYMMDD));
        q.id(R.id.datePicker).text(DateUtil.format(date, DateUtil.Format.FORMAT_YYYYMMDD_WITH_SEPARATE));
        q.id(R.id.billCheckList).getListView().setAdapter(new BillCheckAdapter(this, listModel.billList));
    }

    @Override
    public void back() {
        // 指定日を解除して戻る
        getAppData().setSelectedDate(null);
        // The date is cleared before super.back so it no longer holds once the screen is left.
        super.back();
    }

    @Override
    protected boolean isRegisterPrinter() {
        // Returns false for the PosActivity hook.
        return false;
    }
}
