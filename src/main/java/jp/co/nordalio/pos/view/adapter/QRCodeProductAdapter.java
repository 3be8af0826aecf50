/*
 * Shows products chosen for QR printing, each with its JAN code, name and a delete button that
 * removes it from the adapter. Every change to the data, including deletes, goes through the
 * overridden notifyDataSetChanged. That override also broadcasts OBSERVER_KEY through DsObserver
 * so other screens can react to the new list.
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
import jp.co.nordalio.pos.common.util.DsObserver;
import jp.co.nordalio.pos.model.ProductModel;
import jp.co.nordalio.pos.view.listener.CustomOnClickListener;

/**
 * QRコード印刷対象の商品一覧アダプター
 * 行の削除ボタンで商品を一覧から外す。一覧が変わるたびに
 * "QRCodeProductAdapter.notifyDataSetChanged()" の監視者へ通知する。
 */
public class QRCodeProductAdapter extends ArrayAdapter<ProductModel> {

    /** 一覧の変更を通知するキー */
    private static final String OBSERVER_KEY = "QRCodeProductAdapter.notifyDataSetChanged()";

    private LayoutInflater inflater;

    public QRCodeProductAdapter(Context context, List<ProductModel> products) {
        super(context, 0, products);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder caches the three child views in the row's tag. Recycled rows then skip the
        // findViewById calls.
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_qr_product, null);
            viewHolder = new ViewHolder();
            viewHolder.janCode = (TextView) convertView.findViewById(R.id.code);
            viewHolder.productName = (TextView) convertView.findViewById(R.id.name);
            viewHolder.delete = convertView.findViewById(R.id.delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ProductModel item = getItem(position);
        if (item != null) {
            viewHolder.janCode.setText(item.getJanCode());
            viewHolder.productName.setText(item.getProductName());
            // A fresh listener is attached on every bind and carries this row's product as its
            // argument. A recycled row's delete button therefore removes the product now shown in
            // it, not the one it held before.
            viewHolder.delete.setOnClickListener(new CustomOnClickListener(item) {
                @Override
                public void onClick(View view) {
                    // ArrayAdapter.remove calls notifyDataSetChanged by default, which reaches the
                    // override below and fires the observer.
                    remove((ProductModel) getArgs()[0]);
                }
            });
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The observer is notified after the list has redrawn, so listeners read the updated
        // contents.
        DsObserver.notify(OBSERVER_KEY);
    }

    /**
     * Holds only the row's child views and no product, so a recycled row carries no stale data.
     */
    private class ViewHolder {
        private TextView janCode;
        private TextView productName;
        private View delete;
    }
}
