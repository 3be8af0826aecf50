/*
 * Builds a digit string in one view from ten-key presses, reading and rewriting its text through
 * tq on each key. The zero shortcuts go through onNumber, so its length cap and leading-zero rule
 * apply to every digit; onEnter is left to subclasses.
 */
package jp.co.nordalio.pos.common.listener;

import android.app.Activity;
import android.view.View;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PosQuery;

import org.apache.commons.lang3.StringUtils;

/**
 * テンキーのイベントリスナー
 */
public abstract class TenkeyDefaultListener implements TenKeyListener
{
    /** アクティビティ */
    protected Activity activity;
    /**PosQuery*/
    protected PosQuery tq;

    /**
     * コンストラクタ
     *
     * @param activity アクティビティ
     * @param v 文字を表示するための{@link TextView}を所有するView
     */
    public TenkeyDefaultListener(Activity activity, View v)
    {
        this.activity = activity;
        tq = new PosQuery(v);
    }

    /**
     * コンストラクタ
     *
     * @param activity アクティビティ
     * @param control 文字を表示するための{@link TextView}のID
     */
    public TenkeyDefaultListener(Activity activity, int control)
    {
        // Looks the view up by ID in the activity, then delegates.
        this(activity, new PosQuery(activity).id(control).getView());
    }

    /* (非 Javadoc)
     * @see jp.co.nordalio.pos.common.listener.TenKeyNumberListener#onNumber(int)
     */
    @Override
    public void onNumber(int value)
    {
        String text = tq.getText().toString();
        // Appends only while the text has at most 8 characters, so "12345678" becomes "123456789"
        // and later presses are ignored.
        if (text.length() <= 8)
        {
            // A lone "0" is replaced, so "0" then 5 gives "5", not "05".
            if(text.equals("0"))
            {
                text = "";
            }
            text += value;
            tq.text(text);
        }
    }

    /* (非 Javadoc)
     * @see jp.co.nordalio.pos.common.listener.TenKeyOthersListener#onThousand()
     */
    @Override
    public void onThousand()
    {
        // Each call is capped separately: "5" becomes "50000".
        onNumber(0);
        onNumber(0);
        onNumber(0);
        onNumber(0);
    }

    /* (非 Javadoc)
     * @see jp.co.nordalio.pos.common.listener.TenKeyOthersListener#onPersent()
     */
    @Override
    public void onPersent()
    {

    }

    /* (非 Javadoc)
     * @see jp.co.nordalio.pos.common.listener.TenKeyOthersListener#onBackSpace()
     */
    @Override
    public void onBackSpace()
    {
        String text = tq.getText().toString();
        // Skips empty text, where substring would get an end index of -1.
        if (!StringUtils.isEmpty(text))
        {
            text = text.substring(0, text.length() - 1);
            tq.text(text);
        }
    }

    /* (非 Javadoc)
     * @see jp.co.nordalio.pos.common.listener.TenKeyOthersListener#onClear()
     */
    @Override
    public void onClear()
    {
        tq.text("");
    }

    /* (非 Javadoc)
     * @see jp.co.nordalio.pos.common.listener.TenKeyNumberListener#onZero()
     */
    @Override
    public void onZero()
    {
        // From empty text this yields "0", since the second call replaces the lone zero.
        onNumber(0);
        onNumber(0);
    }

    /* (非 Javadoc)
     * @see jp.co.nordalio.pos.common.listener.TenKeyOthersListener#dispose()
     */
    @Override
    public void dispose()
    {
        this.tq.getView().setBackgroundResource(R.drawable.tap_area_color);
    }
}
