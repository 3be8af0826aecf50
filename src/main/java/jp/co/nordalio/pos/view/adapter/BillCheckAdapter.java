/*
 * Builds each row of a bill list from a BillModel. getView reuses a recycled row when one is
 * passed in. It writes the date, receipt number, a 返品 or 取消 label, item count, product name and
 * sale amount. The send state then picks the warning icon and the row background. Every text, icon
 * and background is set on every call, so a recycled row never keeps the previous bill's look.
 */
package jp.co.nordalio.pos.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.constant.SendType;
import jp.co.nordalio.pos.model.BillModel;

/**
 * 会計一覧（会計明細・過去レシート）の行。送信状態で行の色と警告アイコンを変える。
 */
@SuppressWarnings("deprecation")
public class BillCheckAdapter extends ArrayAdapter<BillModel> {

    /**
     * Taken once from the constructor's context and used to inflate view_bill_list whenever no
     * recycled row is supplied.
     */
    private LayoutInflater layoutInflater_;

    public BillCheckAdapter(Context context, List<BillModel> objects) {
        // The layout id passed to ArrayAdapter is 0 because getView inflates its own layout and
        // never falls back to the default row.
        super(context, 0, objects);
        layoutInflater_ = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // No parent is given to inflate, so the layout's own root layout params are not
            // applied against the list.
            convertView = layoutInflater_.inflate(R.layout.view_bill_list, null);
        }
        BillModel billModel = getItem(position);
        // A null item returns the view untouched, so a recycled row would still show whatever bill
        // it last held.
        if (billModel == null) {
            return convertView;
        }

        ((TextView) convertView.findViewById(R.id.billCheckDate)).setText(billModel.getBillDatetime() + "　NO.");
        ((TextView) convertView.findViewById(R.id.billCheckNo)).setText(billModel.getReceiptNo());

        // 返品・取消の会計は種別を表示
        String type = "";
        // The type is null-checked before each comparison, so a bill with no type gets an empty
        // label instead of failing. Any type other than RETURNED or CANCEL also leaves the label
        // empty, which clears a label left by a recycled row.
        if (billModel.getBillType() != null && billModel.getBillType() == PosBillType.RETURNED.getValue()) {
            type = "返品";
        } else if (billModel.getBillType() != null && billModel.getBillType() == PosBillType.CANCEL.getValue()) {
            type = "取消";
        }
        ((TextView) convertView.findViewById(R.id.billCheckType)).setText(type);
        ((TextView) convertView.findViewById(R.id.billCheckItemCount)).setText("商品点数");
        ((TextView) convertView.findViewById(R.id.billCheckItem)).setText(billModel.getTotalItemCount() + "点");
        ((TextView) convertView.findViewById(R.id.billCheckItemName)).setText(billModel.getProductName());
        ((TextView) convertView.findViewById(R.id.billCheckSellAmount)).setText("￥" + billModel.getTotalSaleAmount());

        // 未送信・不整合は警告アイコンと行の色で示す
        View sendServerView = convertView.findViewById(R.id.billSendFlg);
        // This is the whole row's container, so its background colours the entire line, not only
        // the icon area.
        View color = convertView.findViewById(R.id.billListView);
        // CONFLICT is tested before UNSENT. Both show the same alert icon and differ only in row
        // colour.
        if (billModel.getSendServer() == SendType.CONFLICT.getValue()) {
            sendServerView.setBackgroundResource(R.drawable.alert_small);
            color.setBackgroundResource(R.drawable.bill_conflict_color);
        } else if (billModel.getSendServer() == SendType.UNSENT.getValue()) {
            sendServerView.setBackgroundResource(R.drawable.alert_small);
            color.setBackgroundResource(R.drawable.bill_unsent_color);
        } else {
            // Clearing the icon and restoring the normal tap colour is required: a recycled row
            // that last showed an unsent bill would otherwise keep its warning.
            sendServerView.setBackgroundDrawable(null);
            color.setBackgroundResource(R.drawable.tap_area_color);
        }
        return convertView;
    }
}
