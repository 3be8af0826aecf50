/*
 * Builds an on-screen ten-key pad from a layout and sends each button press to whichever of three
 * listener slots (digits, enter, other keys) is currently set, while also tracking and
 * highlighting the view being edited. The constructor inflates the pad and then calls init, which
 * wires every button once. Each handler reads its listener field at click time, so a later bind
 * call takes effect without rewiring. The bind overloads that take a target view call dispose on
 * the current number listener before switching targets, and the remaining methods enable, disable,
 * hide or reshape buttons on the same inflated view.
 */
package jp.co.nordalio.pos.manager;

import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

import java.util.HashMap;
import java.util.Map;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.listener.TenKeyEnterListener;
import jp.co.nordalio.pos.common.listener.TenKeyListener;
import jp.co.nordalio.pos.common.listener.TenKeyNumberListener;
import jp.co.nordalio.pos.common.listener.TenKeyOthersListener;
import jp.co.nordalio.pos.common.util.ListenerUtil;

/**
 * テンキー管理クラス
 */
public class TenKeyManager {

    /** テンキーのクリックリスナ */
    private TenKeyNumberListener numberListener;

    /** テンキーのクリックリスナ */
    private TenKeyEnterListener enterListener;

    /** テンキーのクリックリスナ */
    private TenKeyOthersListener othresListener;

    /** テンキービュー */
    protected View view;

    /** テンキーのIDと数字のマッピング */
    final Map<Integer, Integer> numMap = new HashMap<Integer, Integer>();
    {
        // Keys are button resource ids and values are the digits they type; for example, a click
        // on no7Btn is looked up here and becomes onNumber(7).
        numMap.put(R.id.no0Btn, 0);
        numMap.put(R.id.no1Btn, 1);
        numMap.put(R.id.no2Btn, 2);
        numMap.put(R.id.no3Btn, 3);
        numMap.put(R.id.no4Btn, 4);
        numMap.put(R.id.no5Btn, 5);
        numMap.put(R.id.no6Btn, 6);
        numMap.put(R.id.no7Btn, 7);
        numMap.put(R.id.no8Btn, 8);
        numMap.put(R.id.no9Btn, 9);
    };

    /** 制御対象のview */
    private View selectionView;

    /** テンキー表示元の画面 */
    protected PosActivity activity;

    /**
     * @param activity
     *            表示元のアクティビティ
     */
    public TenKeyManager(PosActivity activity) {
        this.activity = activity;

        // The pad is inflated without a parent, so it is not on screen until a caller adds
        // getView() to a container.
        view = activity.getLayoutInflater().inflate(R.layout.view_ten_key, null);

        // init looks up buttons inside view, so it must run after the inflate above.
        init();

    }

    /**
     * @param activity
     *            表示元のアクティビティ
     * @param listener
     *            テンキーのクリックリスナ
     */
    public TenKeyManager(PosActivity activity, final TenKeyListener listener) {
        this(activity);

        // One listener object fills all three slots; see bind(TenKeyListener).
        bind(listener);
    }

    /**
     * 確定ボタンを非表示にする
     */
    public void hiddenConfirm() {
        // INVISIBLE keeps the button's grid cell, so the other keys do not shift; GONE would give
        // up the cell.
        view.findViewById(R.id.noConfirmBtn).setVisibility(View.INVISIBLE);
    }

    /**
     * 確定ボタンを無効にする
     */
    public void disableConfirm() {
        view.findViewById(R.id.noConfirmBtn).setEnabled(false);
    }

    /**
     * 確定ボタンを有効にする
     */
    public void enableConfirm() {
        view.findViewById(R.id.noConfirmBtn).setEnabled(true);
    }

    /**
     * テンキーの初期化
     */
    protected void init() {

        // One shared handler serves all ten digit buttons and tells them apart by the clicked
        // view's id through numMap.
        final View.OnClickListener numListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A press with no number listener bound is ignored rather than failing.
                if (numberListener != null) {
                    Integer num = numMap.get(v.getId());
                    numberListener.onNumber(num);
                }
            }
        };

        ListenerUtil.setOnClickListener(view, R.id.no0Btn, numListener);
        ListenerUtil.setOnClickListener(view, R.id.no1Btn, numListener);
        ListenerUtil.setOnClickListener(view, R.id.no2Btn, numListener);
        ListenerUtil.setOnClickListener(view, R.id.no3Btn, numListener);
        ListenerUtil.setOnClickListener(view, R.id.no4Btn, numListener);
        ListenerUtil.setOnClickListener(view, R.id.no5Btn, numListener);
        ListenerUtil.setOnClickListener(view, R.id.no6Btn, numListener);
        ListenerUtil.setOnClickListener(view, R.id.no7Btn, numListener);
        ListenerUtil.setOnClickListener(view, R.id.no8Btn, numListener);
        ListenerUtil.setOnClickListener(view, R.id.no9Btn, numListener);

        // Clear, backspace, percent and thousand all go to the others slot, and each is
        // null-checked, so a pad bound only to digits ignores them.
        ListenerUtil.setOnClickListener(view, R.id.noClearBtn, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {

                if (othresListener != null) {
                    othresListener.onClear();
                }
            }
        });
        ListenerUtil.setOnClickListener(view, R.id.noBackSpaceBtn, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (othresListener != null) {
                    othresListener.onBackSpace();
                }
            }
        });
        ListenerUtil.setOnClickListener(view, R.id.noPersentBtn, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (othresListener != null) {
                    othresListener.onPersent();
                }
            }
        });
        // Only the confirm button reaches the enter slot.
        ListenerUtil.setOnClickListener(view, R.id.noConfirmBtn, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (enterListener != null) {
                    enterListener.onEnter();
                }
            }
        });

        ListenerUtil.setOnClickListener(view, R.id.noThousandBtn, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {

                if (othresListener != null) {
                    othresListener.onThousand();
                }
            }
        });
        // The 00 key is not in numMap, so it calls onZero instead of onNumber.
        ListenerUtil.setOnClickListener(view, R.id.no00Btn, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {

                if (numberListener != null) {
                    numberListener.onZero();
                }
            }
        });
    }

    /**
     * The id is resolved in the activity's layout, not in the pad; the local variable hides the
     * pad's view field.
     */
    public void bind(int viewId) {
        View view = activity.findViewById(viewId);
        bind(view);
    }

    public void bind(View view) {
        // The outgoing number listener is disposed before the target changes, but the listener
        // fields stay as they are, so the same listener keeps receiving input.
        if (numberListener != null) {
            numberListener.dispose();
        }

        // The highlight marks which view the pad is editing; the previously selected view's
        // background is not reset here.
        view.setBackgroundResource(R.drawable.choice_area_color);
        this.selectionView = view;
    }

    /**
     * Sets all three slots at once, so the argument must implement all the handler interfaces.
     */
    public void bind(TenKeyListener bindListener) {
        this.numberListener = bindListener;
        this.enterListener = bindListener;
        this.othresListener = bindListener;
    }

    /**
     * Each single-slot overload replaces just that slot and leaves the other two unchanged.
     */
    public void bind(TenKeyEnterListener bindListener) {
        this.enterListener = bindListener;
    }

    public void bind(TenKeyNumberListener bindListener) {
        this.numberListener = bindListener;
    }

    public void bind(TenKeyOthersListener bindListener) {
        this.othresListener = bindListener;
    }

    /**
     * @return view
     */
    public View getView() {
        return view;
    }

    /**
     * 該viewを紐付けとみなし、viewへの入力はlistenerが取得する
     * 
     * @param viewId
     *            viewのID
     * @param tenKeyListener
     *            イベントリスナ
     */
    public void bind(int viewId, TenKeyListener tenKeyListener) {
        // Works like bind(View) but finds the target through PosQuery and also installs one
        // listener into all three slots.
        if (numberListener != null) {
            numberListener.dispose();
        }

        PosQuery query = new PosQuery(activity);
        this.selectionView = query.id(viewId).getView();
        this.selectionView.setBackgroundResource(R.drawable.choice_area_color);

        this.numberListener = tenKeyListener;
        this.enterListener = tenKeyListener;
        this.othresListener = tenKeyListener;
    }

    /**
     * @return selectionView
     */
    public View getSelectionView() {
        return selectionView;
    }

    /**
     * テンキーを無効にする
     */
    public void disable() {

        // Turns off every button that init wires; taps on disabled buttons are not delivered until
        // able() is called.
        view.findViewById(R.id.noConfirmBtn).setEnabled(false);
        view.findViewById(R.id.no0Btn).setEnabled(false);
        view.findViewById(R.id.no1Btn).setEnabled(false);
        view.findViewById(R.id.no2Btn).setEnabled(false);
        view.findViewById(R.id.no3Btn).setEnabled(false);
        view.findViewById(R.id.no4Btn).setEnabled(false);
        view.findViewById(R.id.no5Btn).setEnabled(false);
        view.findViewById(R.id.no6Btn).setEnabled(false);
        view.findViewById(R.id.no7Btn).setEnabled(false);
        view.findViewById(R.id.no8Btn).setEnabled(false);
        view.findViewById(R.id.no9Btn).setEnabled(false);
        view.findViewById(R.id.noClearBtn).setEnabled(false);
        view.findViewById(R.id.noBackSpaceBtn).setEnabled(false);
        view.findViewById(R.id.noPersentBtn).setEnabled(false);
        view.findViewById(R.id.noConfirmBtn).setEnabled(false);
        view.findViewById(R.id.noThousandBtn).setEnabled(false);
        view.findViewById(R.id.no00Btn).setEnabled(false);
    }

    /**
     * テンキーを有効にする
     */
    public void able() {

        // Re-enables every button, including confirm, so it also undoes an earlier
        // disableConfirm() but not hiddenConfirm().
        view.findViewById(R.id.noConfirmBtn).setEnabled(true);
        view.findViewById(R.id.no0Btn).setEnabled(true);
        view.findViewById(R.id.no1Btn).setEnabled(true);
        view.findViewById(R.id.no2Btn).setEnabled(true);
        view.findViewById(R.id.no3Btn).setEnabled(true);
        view.findViewById(R.id.no4Btn).setEnabled(true);
        view.findViewById(R.id.no5Btn).setEnabled(true);
        view.findViewById(R.id.no6Btn).setEnabled(true);
        view.findViewById(R.id.no7Btn).setEnabled(true);
        view.findViewById(R.id.no8Btn).setEnabled(true);
        view.findViewById(R.id.no9Btn).setEnabled(true);
        view.findViewById(R.id.noClearBtn).setEnabled(true);
        view.findViewById(R.id.noBackSpaceBtn).setEnabled(true);
        view.findViewById(R.id.noPersentBtn).setEnabled(true);
        view.findViewById(R.id.noConfirmBtn).setEnabled(true);
        view.findViewById(R.id.noThousandBtn).setEnabled(true);
        view.findViewById(R.id.no00Btn).setEnabled(true);
    }

    /**
     * 【Cancel】モード
     */
    public void setCancelMode() {

        // GONE frees the thousand key's cell so the 00 key can widen into it.
        view.findViewById(R.id.noThousandBtn).setVisibility(View.GONE);

        final Button no00Btn = (Button) view.findViewById(R.id.no00Btn);
        no00Btn.setWidth(no00Btn.getWidth() * 2);
        // The cast requires the layout's root view to be a GridLayout; any other root throws
        // ClassCastException.
        GridLayout gridLayout = (GridLayout) view;
        GridLayout.LayoutParams params = (GridLayout.LayoutParams) no00Btn.getLayoutParams();
        // spec(2, 2) starts at column index 2 and spans two columns, so the key covers columns 2
        // and 3.
        params.columnSpec = GridLayout.spec(2, 2);
        params.width = params.width * 2;
        // Only the label changes; a press still runs the onZero handler set up in init.
        no00Btn.setText("Cancel");
        // The changed span and width take effect only when the parameters are given back to the
        // grid here.
        gridLayout.updateViewLayout(no00Btn, params);
    }

    /**
     * Takes a View constant such as View.GONE and applies it to the whole pad at once.
     */
    public void visibility(int visibility) {
        view.setVisibility(visibility);
    }

}
