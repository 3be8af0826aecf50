/*
 * Binds payment-type rows (a name, an amount and a small button) to a list, highlights one
 * selected row, and routes taps to two caller-supplied ResultListeners. A name tap on a row with
 * several candidate payments, or an amount or button tap on a row whose payment id is zero, opens
 * showDialog to pick a candidate. Picking one copies the candidate's fields into that row's model,
 * selects the row and fires the listener that the tap carried. selectPosition is the shared state:
 * taps and dialog picks change it, and getView reads it after notifyDataSetChanged to place the
 * highlight. When billType is CANCEL every tap is ignored; getAllItem and getTotalMoney read the
 * rows back for the caller.
 */
package jp.co.nordalio.pos.view.adapter;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.model.PaymentModel;
import jp.co.nordalio.pos.model.PaymentTypeModel;
import jp.co.nordalio.pos.view.listener.CustomOnClickListener;
import jp.co.nordalio.pos.view.listener.ResultListener;

/**
 * classNm  : PaymentTypeAdapter<br>
 * describe : 支払方法アダプターｸﾗｽ<br>
 */
public class PaymentTypeAdapter extends ArrayAdapter<PaymentTypeModel> {

    private LayoutInflater inflater;
    private PosBillType billType;
    /**
     * Index of the row whose amount is highlighted; it starts at 1 when the activity's
     * checkCoupon() returns true and at 0 otherwise, then moves to whichever row a tap or dialog
     * pick selects.
     */
    private int selectPosition = 0;
    /**
     * Fired by amount taps and by dialog picks that an amount or name tap opened; it receives the
     * row index and that row's amount view.
     */
    private ResultListener selectListener;
    /**
     * Fired by button taps and by dialog picks that a button tap opened, with the same arguments
     * as selectListener.
     */
    private ResultListener justListener;
    /**
     * Holds the dialog most recently built by showDialog so its item click can dismiss it; each
     * new dialog replaces the reference.
     */
    private AlertDialog paymentDialog;

    private PosActivity activity;

    /**
     * method   : PaymentTypeAdapter<br>
     * describe : CONSTRUCT<br>
     *
     * @param activity       {@link jp.co.nordalio.pos.common.activity.PosActivity PosActivity}
     * @param billType       {@link jp.co.nordalio.pos.common.constant.PosBillType PosBillType}
     * @param paymentTypes   list
     * @param selectListener listener
     * @param justListener   listener
     */
    public PaymentTypeAdapter(PosActivity activity, PosBillType billType, List<PaymentTypeModel> paymentTypes, ResultListener selectListener, ResultListener justListener) {
        // Resource id 0 is passed because getView inflates view_payment itself rather than letting
        // ArrayAdapter build the row.
        super(activity, 0, paymentTypes);
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.billType = billType;
        selectPosition = activity.checkCoupon() ? 1 : 0;
        this.selectListener = selectListener;
        this.justListener = justListener;
    }

    /**
     * method   : getView<br>
     * describe : ArrayAdapter getView override method<br>
     *
     * @param position    position
     * @param convertView view to return
     * @param parent      parent
     * @return convertView {@link View convertView}
     * @access public
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder in its tag, so views are looked up only
        // when a row is first inflated.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.view_payment, null);
            viewHolder = new ViewHolder();
            viewHolder.paymentName = (TextView) convertView.findViewById(R.id.paymentTypeName);
            viewHolder.money = (TextView) convertView.findViewById(R.id.money);
            viewHolder.justButton = (Button) convertView.findViewById(R.id.justButton);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final PaymentTypeModel item = getItem(position);
        if (item != null) {
            viewHolder.paymentName.setText(item.getPaymentTypeName());
            // A row with one or no candidates has nothing to choose, so its name gets a flat
            // background; otherwise it gets the tappable one, matching the name-tap rule below
            // that opens the dialog only when there is more than one candidate.
            if (item.paymentList.size() <= 1) {
                viewHolder.paymentName.setBackgroundColor(0x66F0F0F0);
            } else {
                viewHolder.paymentName.setBackgroundResource(R.drawable.tap_area_color);
            }
            // An amount that is empty once spaces and commas are removed is shown as "0"; for
            // example " , " shows "0", while "1,200" is shown unchanged.
            if (item.getMoney().replaceAll(" ", "").replace(",", "").isEmpty()) {
                viewHolder.money.setText("0");
            } else {
                viewHolder.money.setText(item.getMoney());
            }
            if (this.selectPosition == position) {
                viewHolder.money.setBackgroundResource(R.drawable.choice_area_color);
            } else {
                viewHolder.money.setBackgroundResource(R.drawable.tap_area_color);
            }
            // cashType 99 chooses the button label, and the same value makes the amount and button
            // taps fire their listener directly without the payment-id check.
            if (item.getCashType() == 99) {
                viewHolder.justButton.setText("\u00d7");
            } else {
                viewHolder.justButton.setText("\u2606");
            }
            // Each listener is rebuilt on every bind, so a recycled row always acts on the
            // position it currently shows; getArgs() is read back as that position and holder.
            viewHolder.paymentName.setOnClickListener(new CustomOnClickListener(position, viewHolder) {
                @Override
                public void onClick(View view) {
                    if (PaymentTypeAdapter.this.billType != PosBillType.CANCEL) {
                        final int paymentTypeIndex = (int) getArgs()[0];
                        ViewHolder viewHolder = (ViewHolder) getArgs()[1];
                        final PaymentTypeModel paymentType = getItem(paymentTypeIndex);
                        if ((paymentType != null) && (paymentType.paymentList.size() > 1)) {
                            showDialog(paymentType.paymentList, paymentTypeIndex, viewHolder.paymentName, viewHolder.money, selectListener);
                        }
                    }
                }
            });
            // An amount tap has three outcomes: cashType 99 fires selectListener without moving
            // the selection, a nonzero payment id fires it and selects the row, and a zero id
            // opens the dialog first.
            viewHolder.money.setOnClickListener(new CustomOnClickListener(position, viewHolder) {
                @Override
                public void onClick(View view) {
                    if (PaymentTypeAdapter.this.billType != PosBillType.CANCEL) {
                        final int paymentTypeIndex = (int) getArgs()[0];
                        ViewHolder viewHolder = (ViewHolder) getArgs()[1];
                        final PaymentTypeModel paymentType = getItem(paymentTypeIndex);
                        if (paymentType != null) {
                            if (paymentType.getCashType() == 99) {
                                selectListener.setArgs(paymentTypeIndex, viewHolder.money);
                                selectListener.getResult();
                            } else {
                                // A zero payment id means no concrete payment is set on the row
                                // yet, so the choice is asked for before any listener runs; the
                                // dialog pick then selects the row.
                                if (paymentType.getPaymentId() != 0L) {
                                    selectListener.setArgs(paymentTypeIndex, viewHolder.money);
                                    selectListener.getResult();
                                    selectPosition = paymentTypeIndex;
                                } else {
                                    showDialog(paymentType.paymentList, paymentTypeIndex, viewHolder.paymentName, viewHolder.money, selectListener);
                                }
                            }
                            // Redraws every row so the highlight follows selectPosition after the
                            // listener has run.
                            notifyDataSetChanged();
                        }
                    }
                }
            });
            // Follows the same three outcomes as the amount tap, but with justListener.
            viewHolder.justButton.setOnClickListener(new CustomOnClickListener(position, viewHolder) {
                @Override
                public void onClick(View view) {
                    if (PaymentTypeAdapter.this.billType != PosBillType.CANCEL) {
                        final int paymentTypeIndex = (int) getArgs()[0];
                        ViewHolder viewHolder = (ViewHolder) getArgs()[1];
                        final PaymentTypeModel paymentType = getItem(paymentTypeIndex);
                        if (paymentType != null) {
                            if (paymentType.getCashType() == 99) {
                                justListener.setArgs(paymentTypeIndex, viewHolder.money);
                                justListener.getResult();
                            } else {
                                if (paymentType.getPaymentId() != 0L) {
                                    justListener.setArgs(paymentTypeIndex, viewHolder.money);
                                    justListener.getResult();
                                    selectPosition = paymentTypeIndex;
                                } else {
                                    showDialog(paymentType.paymentList, paymentTypeIndex, viewHolder.paymentName, viewHolder.money, justListener);
                                }
                            }
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * method   : showDialog<br>
     * describe : show the dialog<br>
     *
     * @param rows            list
     * @param position        position
     * @param paymentTypeView {@link TextView TextView}
     * @param moneyView       {@link View View}
     * @param listener        {@link ResultListener ResultListener}
     * @access private
     */
    private void showDialog(final ArrayList<PaymentModel> rows, final int position, final TextView paymentTypeView, final View moneyView, final ResultListener listener) {
        // The dialog lists candidate names in the same order as rows, so the clicked itemPosition
        // indexes rows directly.
        final List<String> payment = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            payment.add((rows.get(i)).getPaymentName());
        }

        ListView lv = new ListView(activity);
        lv.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, payment));
        lv.setScrollingCacheEnabled(false);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View itemView, int itemPosition, long itemId) {
                // position is the row in this adapter and itemPosition the picked candidate;
                // picking the third entry copies rows.get(2)'s values into the model at position,
                // so later taps see the picked payment id.
                final PaymentTypeModel paymentTypeModel = getItem(position);
                final PaymentModel paymentModel = rows.get(itemPosition);
                paymentTypeModel.setPaymentTypeName(paymentModel.getPaymentName());
                paymentTypeModel.setPaymentId(paymentModel.getPaymentId());
                paymentTypeModel.setPaymentName(paymentModel.getPaymentTypeName());
                paymentTypeModel.setPaymentChangeType(paymentModel.getPaymentChangeType());
                paymentTypeModel.setCashType(paymentModel.getCashType());
                paymentTypeView.setText(paymentModel.getPaymentName());
                // The dialog is closed before the listener runs, and the row is selected whichever
                // tap opened it.
                paymentDialog.dismiss();
                selectPosition = position;
                // A null listener is tolerated here, so a pick without one still updates the row
                // and the highlight.
                if (listener != null) {
                    listener.setArgs(position, moneyView);
                    listener.getResult();
                }
                notifyDataSetChanged();
            }
        });

        // The cancel button has no click handler, so pressing it only closes the dialog and leaves
        // the row and the selection unchanged.
        paymentDialog = new AlertDialog.Builder(activity)
                .setTitle("支払方法を選択")
                .setPositiveButton(R.string.button_cancel, null)
                .setView(lv)
                .create();
        paymentDialog.show();
    }

    /**
     * method   : getAllItem<br>
     * describe : get the all item<br>
     *
     * @return list
     * @access public
     */
    public List<PaymentTypeModel> getAllItem() {
        // Rows that getItem returns as null are skipped, so the list can be shorter than
        // getCount().
        final int cnt = this.getCount();
        List<PaymentTypeModel> list = new ArrayList<>();
        for (int i = 0; i < cnt; i++) {
            PaymentTypeModel model = this.getItem(i);
            if (model != null) {
                list.add(model);
            }
        }
        return list;
    }

    /**
     * method   : getTotalMoney<br>
     * describe : get the total money<br>
     *
     * @return money
     * @access public
     */
    public int getTotalMoney() {
        // Adds each row's amount as parsed by CommaUtil.intValue; the sum is an int, so a total
        // past Integer.MAX_VALUE wraps around.
        final int cnt = this.getCount();
        int totalMoney = 0;
        for (int i = 0; i < cnt; i++) {
            PaymentTypeModel model = this.getItem(i);
            if (model != null) {
                totalMoney += CommaUtil.intValue(model.getMoney());
            }
        }
        return totalMoney;
    }

    /**
     * classNm  : ViewHolder<br>
     * describe : ViewHolder inner class<br>
     */
    private class ViewHolder {
        /**
         * These views are found once at inflation and travel with the recycled row through its
         * tag.
         */
        public TextView paymentName;
        public TextView money;
        public Button justButton;
    }
}
