/*
 * Fills rows of the sales summary lists with a title, a count and an amount from each
 * SellingListModel. Recycled rows are reused, and all three fields are overwritten on every call.
 */
package jp.co.nordalio.pos.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.model.SellingListModel;

/**
 * 売上一覧（点検・レジ別売上・店舗別売上）listview アダプター<br>
 * 1行に項目名・回数（点数）・金額を表示する。
 */
public class SellingListAdapter extends ArrayAdapter<SellingListModel> {

    private LayoutInflater inflater;

    public SellingListAdapter(PosActivity context, List<SellingListModel> objects) {
        // The layout id given to the superclass is not used for rendering, because getView
        // inflates view_proceed_check itself.
        super(context, R.layout.view_proceed_check, objects);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_proceed_check, null);
        }
        // The item is used without a null check, so every position must hold a model.
        SellingListModel item = getItem(position);
        // 回数・金額のない行（見出し・空行）は空欄
        ((TextView) convertView.findViewById(R.id.itemTitle)).setText(item.getItemTitle());
        ((TextView) convertView.findViewById(R.id.itemCount)).setText(item.getItemSum());
        ((TextView) convertView.findViewById(R.id.itemValue)).setText(item.getItemValue());
        return convertView;
    }
}
