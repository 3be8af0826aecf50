/*
 * Sizes the buttons of an inflated ten-key layout so the keypad fits a screen area, then hands the
 * view to the parent manager's init and bind. Each button's height is one square button size, and
 * its width is its keyMap multiple of that size. The size either comes from the caller or is
 * computed by calcSize. calcSize defers the work to the ten-key view's first global layout pass,
 * because the area's width and height are only known after layout. buttonSize and padding keep the
 * applied values, which a caller can later pass to the four-argument constructor.
 */
package jp.co.nordalio.pos.manager;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;

import java.util.HashMap;
import java.util.Map;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.listener.TenKeyListener;

/**
 * テンキー画面の表示を管理する。
 *
 */
public class CustomTenKeyManager extends TenKeyManager {

	/**
	 * Maps each ten-key button ID to its width in button units: the 0 key spans two units, the
	 * confirm key four, and every other key one.
	 */
	final Map<Integer, Integer> keyMap = new HashMap<Integer, Integer>();
	{
		keyMap.put(R.id.no00Btn, 1);
		keyMap.put(R.id.no0Btn, 2);
		keyMap.put(R.id.no1Btn, 1);
		keyMap.put(R.id.no2Btn, 1);
		keyMap.put(R.id.no3Btn, 1);
		keyMap.put(R.id.no4Btn, 1);
		keyMap.put(R.id.no5Btn, 1);
		keyMap.put(R.id.no6Btn, 1);
		keyMap.put(R.id.no7Btn, 1);
		keyMap.put(R.id.no8Btn, 1);
		keyMap.put(R.id.no9Btn, 1);
		keyMap.put(R.id.noClearBtn, 1);
		keyMap.put(R.id.noBackSpaceBtn, 1);
		keyMap.put(R.id.noPersentBtn, 1);
		keyMap.put(R.id.noThousandBtn, 1);
		keyMap.put(R.id.noConfirmBtn, 4);
	}

	/**
	 * Both stay 0 until a size or padding is applied, so the getters return 0 when no size was
	 * given or calcSize found the area large enough.
	 */
	private int buttonSize = 0;
	private int padding = 0;

	/**
	 * An area at least this tall and this wide keeps the layout's own button sizes.
	 */
	private int MAX_HEIGHT = 500;
	private int MAX_WIDTH = 400;

	/**
	 * コンストラクタ。<BR>
	 * PosActivityのインスタンスを指定してレイアウトViewの取得を行う。
	 * @param posActivity PosActivity (not null)
	 */
	public CustomTenKeyManager(PosActivity posActivity) {
		super(posActivity);
		// The view must exist before init runs and before calcSize registers its layout listener
		// on it.
		view = posActivity.getLayoutInflater().inflate(R.layout.view_ten_key, null);
		init();
	}

	/**
	 * コンストラクタ。<BR>
	 * PosActivityのインスタンスと、ボタンサイズを計算するレイアウトViewのリソースIDを指定してレイアウトViewの取得を行う。
	 * @param posActivity PosActivity (not null)
	 * @param layoutViewId R.id.XXXX
	 */
	public CustomTenKeyManager(PosActivity posActivity, int layoutViewId) {
		super(posActivity);
		view = posActivity.getLayoutInflater().inflate(R.layout.view_ten_key, null);
		calcSize(posActivity.findViewById(layoutViewId));
		init();
	}

	/**
	 * コンストラクタ。<BR>
	 * PosActivityのインスタンスと、ボタンサイズを計算するレイアウトViewのリソースIDを指定してレイアウトViewの取得を行う。
	 * ボタンサイズが0以外の場合は、計算せずに指定されたボタンサイズと左paddingを設定する。
	 * @param posActivity PosActivity (not null)
	 * @param layoutViewId R.id.XXXX
	 * @param buttonSize ボタンサイズ（0の場合は計算する）
	 * @param padding 左padding
	 */
	public CustomTenKeyManager(PosActivity posActivity, int layoutViewId, int buttonSize, int padding) {
		super(posActivity);
		view = posActivity.getLayoutInflater().inflate(R.layout.view_ten_key, null);
		this.buttonSize = buttonSize;
		// A zero size falls back to measuring the area; any other size is applied at once without
		// waiting for layout.
		if (buttonSize == 0) {
			calcSize(posActivity.findViewById(layoutViewId));
		} else {
			for (Map.Entry<Integer, Integer> entry : keyMap.entrySet()) {
				Button btn = (Button)view.findViewById(entry.getKey());
				ViewGroup.LayoutParams params = btn.getLayoutParams();
				params.width = entry.getValue() * buttonSize;
				params.height = buttonSize;
				btn.setLayoutParams(params);
			}
			// Only a positive padding replaces the left padding; otherwise the layout keeps its
			// own and the padding field stays 0.
			if (padding > 0) {
				this.padding = padding;
				View tenkeyLayout = view.findViewById(R.id.tenkeyLayout);
				tenkeyLayout.setPadding(padding, tenkeyLayout.getPaddingTop(), tenkeyLayout.getPaddingRight(), tenkeyLayout.getPaddingBottom());
			}
		}
		init();
	}

	/**
	 * コンストラクタ。<BR>
	 * PosActivityのインスタンスと、テンキーの入力を制御するリスナーのインスタンスを指定してレイアウトViewの取得を行う。
	 * @param posActivity PosActivity (not null)
	 * @param listener TenKeyListener (not null)
	 */
	public CustomTenKeyManager(PosActivity posActivity, TenKeyListener listener) {
		this(posActivity);
		bind(listener);
	}

	/**
	 * コンストラクタ。<BR>
	 * PosActivityのインスタンスと、テンキーの入力を制御するリスナーのインスタンスと、ボタンサイズを計算するレイアウトViewのリソースIDを指定してレイアウトViewの取得を行う。
	 * @param posActivity PosActivity (not null)
	 * @param listener TenKeyListener (not null)
	 * @param layoutViewId R.id.XXXX
	 */
	public CustomTenKeyManager(PosActivity posActivity, TenKeyListener listener, int layoutViewId) {
		this(posActivity, listener);
		// Runs after init and bind; the resize itself still waits for the next layout pass.
		calcSize(posActivity.findViewById(layoutViewId));
	}
	
	public int getButtonSize() {
		return buttonSize;
	}
	
	public int getPadding() {
		return padding;
	}

	/**
	 * 画面の大きさからテンキーのボタンサイズを計算する。
	 * @param layout テンキーのボタンサイズを計算するレイアウトView
	 */
	public void calcSize(View layout) {
		calcSize(layout, true);
	}

	/**
	 * 画面の大きさからテンキーのボタンサイズを計算する。
	 * @param layoutView テンキーのボタンサイズを計算するレイアウトView
	 * @param isPadding
	 */
	public void calcSize(final View layoutView, final boolean isPadding) {
		ViewTreeObserver vto = view.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			boolean change = false;
			@Override
			public void onGlobalLayout() {
				// The flag keeps the resize from running twice if a second callback arrives before
				// the removal takes effect.
				if (change == false) { // 一度だけ実行する。
					change = true;
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					if (MAX_HEIGHT <= layoutView.getHeight() && MAX_WIDTH <= layoutView.getWidth()) {
						// 十分な大きさがあるためボタンサイズの計算は不要とする
					} else {
						// 横のボタン数4、縦のボタン数5、5の倍数に切捨て
						int thin = Math.min(layoutView.getWidth() / 4, layoutView.getHeight() / 5);
						// Example: a 300 by 400 area gives min(75, 80) = 75, already a multiple of
						// 5; a 310 by 420 area gives min(77, 84) = 77, which rounds down to 75.
						thin = (thin / 5) * 5;
						for (Map.Entry<Integer, Integer> entry : keyMap.entrySet()) {
							Button btn = (Button)layoutView.findViewById(entry.getKey());
							ViewGroup.LayoutParams params = btn.getLayoutParams();
							params.width = entry.getValue() * thin;
							params.height = thin;
							btn.setLayoutParams(params);
						}
						buttonSize = thin;
						
						// 画面からボタンがはみ出してしまっている場合は横方向にpaddingを設定する
						int overflow = (thin * 4) + 30 - layoutView.getWidth();
						// Four button widths plus 30 are compared with the area width; with thin
						// 75 in a 300-wide area, overflow is 300 + 30 - 300 = 30.
						if (overflow > 0) {
							View tenkeyLayout = view.findViewById(R.id.tenkeyLayout);
							// With overflow 30 and a current left padding of 20, the result is
							// max(20 - 30 - 5, 5) = 5, so the left padding never drops below 5.
							padding = Math.max(tenkeyLayout.getPaddingLeft() - overflow - 5, 5);
							tenkeyLayout.setPadding(padding, tenkeyLayout.getPaddingTop(), tenkeyLayout.getPaddingRight(), tenkeyLayout.getPaddingBottom());
						}
					}
				}
			}
		});
	}

}
