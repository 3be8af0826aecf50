/*
 * Lists sales tax entries (start date, rate and rounding option) and lets the user select one row
 * by tapping it. A tap stores the row index in selectPos and redraws the list so only that row has
 * the selected background. getSelectItem returns the stored row, or null before any tap.
 * getRoundOptName turns the stored rounding code into the label shown.
 */
package jp.co.nordalio.pos.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.entity.MSalesTax;
import jp.co.nordalio.pos.view.listener.CustomOnClickListener;

/**
 * classNm  : TaxRateAdapter<br>
 * describe : 消費税listview アダプター<br>
 */
public class TaxRateAdapter extends ArrayAdapter<MSalesTax> {

    private LayoutInflater inflater;
    /**
     * -1 means nothing is selected; it is the only value getSelectItem treats as no selection.
     */
    private int selectPos = -1;

    /**
     * method   : TaxRateAdapter<br>
     * describe : CONSTRUCT<br>
     *
     * @param context            {@link PosActivity PosActivity}
     * @param textViewResourceId int
     * @param objects            list
     */
    public TaxRateAdapter(PosActivity context, int textViewResourceId, List<MSalesTax> objects) {
        // The resource id goes to ArrayAdapter, but getView always inflates view_list_tax_rate
        // itself.
        super(context, textViewResourceId, objects);
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * method : getView<br>
     * describe : override ArrayAdapter method getView
     *
     * @param position    int
     * @param convertView {@link   View View}
     * @param parent      {@link   ViewGroup ViewGroup}
     * @return {@link   View View}
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.view_list_tax_rate, null);
            viewHolder = new ViewHolder();
            viewHolder.startDate = (TextView) convertView.findViewById(R.id.starDateTxt);
            viewHolder.taxRate = (TextView) convertView.findViewById(R.id.taxRateTxt);
            viewHolder.roundOpt = (TextView) convertView.findViewById(R.id.roundOptTxt);
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.taxListDiv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MSalesTax item = getItem(position);
        if (item != null) {
            // The start date is formatted with DateUtil's separated year-month-day pattern.
            viewHolder.startDate.setText(DateUtil.format(item.getStartDate(), DateUtil.Format.FORMAT_YYYYMMDD_WITH_SEPARATE));
            viewHolder.taxRate.setText(String.valueOf(item.getTaxRate()));
            // A rounding code outside 1 to 4 gives a null label from getRoundOptName.
            viewHolder.roundOpt.setText(getRoundOptName(item.getRoundOpt()));
            // The listener is rebuilt on each bind, so a recycled row selects the position it
            // currently shows.
            viewHolder.layout.setOnClickListener(new CustomOnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selecting only records the index; the new background appears when the list
                    // redraws.
                    selectPos = position;
                    notifyDataSetChanged();
                }
            });
            // Every row sets its background on each bind, so a recycled view never keeps another
            // row's selected colour.
            if (selectPos == position) {
                viewHolder.layout.setBackgroundResource(R.color.listSelected);
            } else {
                viewHolder.layout.setBackgroundResource(R.color.tapTextAreaStartColor);
            }
        }

        return convertView;
    }

    /**
     * method : getSelectItem<br>
     * describe : get the select item<br>
     *
     * @return {@link  MSalesTax MSalesTax}
     */
    public MSalesTax getSelectItem() {
        // Returns the row at the remembered index; the index is not cleared if the list contents
        // later change.
        return selectPos == -1 ? null : getItem(selectPos);
    }

    /**
     * method : getRoundOptName<br>
     * describe : チェック端数処理<br>
     *
     * @param roundOpt 端数処理
     * @return roundOptName 端数処理
     */
    private String getRoundOptName(int roundOpt) {
        String roundOptName;
        // Codes 1, 2, 3 and 4 each map to a fixed label, and any other value, such as 0, falls to
        // the default and yields null.
        switch (roundOpt) {
            case 1:
                roundOptName = "四捨五入";
                break;
            case 2:
                roundOptName = "五捨六入";
                break;
            case 3:
                roundOptName = "切上";
                break;
            case 4:
                roundOptName = "切捨";
                break;
            default:
                roundOptName = null;
                break;
        }
        return roundOptName;
    }

    /**
     * classNm  : ViewHolder<br>
     * describe : ViewHolder inner class<br>
     */
    private class ViewHolder {
        /**
         * The whole row layout takes the click and the selection background.
         */
        public LinearLayout layout;
        public TextView startDate;
        public TextView taxRate;
        public TextView roundOpt;
    }
}
