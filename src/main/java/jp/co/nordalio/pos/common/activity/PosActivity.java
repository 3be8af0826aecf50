/*
 * Base for every screen of the register app. onCreate sets up the window, turns off the soft
 * keyboard unless a subclass opts in, and starts the shared register printer. setContentView then
 * builds the header from a HeaderMode. Which header parts are shown depends on startServiceCheck,
 * a database query for the newest opening record of this shop and register, and on isLogined,
 * which also needs the employee held in the shared PosData. Screens move through next(), which
 * passes the calling class and a serializable DTO in intent extras for getTransitionDto to read.
 * finish() and back() send a logged-in user back to product entry, and getResources snaps the
 * screen density to 160 or 240 dpi.
 */
package jp.co.nordalio.pos.common.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.nordalio.pos.PosApplication;
import jp.co.nordalio.pos.PosData;
import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.MainActivity;
import jp.co.nordalio.pos.activity.ProductActivity;
import jp.co.nordalio.pos.activity.ProductTouchSelectActivity;
import jp.co.nordalio.pos.activity.StartupActivity;
import jp.co.nordalio.pos.activity.SubtotalActivity;
import jp.co.nordalio.pos.activity.SubtotalForSmallActivity;
import jp.co.nordalio.pos.activity.SupportLoginActivity;
import jp.co.nordalio.pos.activity.dto.ExitDto;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.constant.AnimationType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.common.util.PrefUtil;
import jp.co.nordalio.pos.dao.CouponDao;
import jp.co.nordalio.pos.entity.MShop;
import jp.co.nordalio.pos.entity.TStartService;
import jp.co.nordalio.pos.manager.MaintenanceBarManager;
import jp.co.nordalio.pos.printer.CustomerDisplayType;
import jp.co.nordalio.pos.printer.PosPrinter;
import jp.co.nordalio.pos.printer.PrinterType;
import jp.co.nordalio.pos.view.DsToast;

import org.apache.commons.lang3.StringUtils;

/**
 * アクティビティ共通の抽象クラスです。
 */
public abstract class PosActivity extends Activity {
	/** ヘッダー表示モード */
	public static enum HeaderMode {
		/** デフォルト */
		NOMAL(true, true, true, true),
		/** 担当者表示のみ */
		EMPLOYEE_ONLY(false, false, true, false),
		/** 戻るボタン以外 */
		NO_BACK(false, true, true, true),
		/** 担当者、メンテナンス、戻るボタンなし */
		FIRST(false, false, false, false),
		/** 戻るとログアウトのみ */
		BACK_AND_LOGOFF(true, false, false, true),
		/** ログアウトのみ */
		LOGOFF_ONLY(false, false, false, true), ;

		/**
		 * The four flags come from the constructor in the order back, maintenance, emp, logoff.
		 * For example, EMPLOYEE_ONLY is (false, false, true, false), so only the employee area can
		 * appear.
		 */
		private boolean back;
		private boolean maintenance;
		private boolean emp;
		private boolean logoff;

		private HeaderMode(boolean back, boolean maintenance, boolean emp, boolean logoff) {
			this.back = back;
			this.maintenance = maintenance;
			this.emp = emp;
			this.logoff = logoff;
		}

		/**
		 * ログアウトを表示するか？
		 * @return
		 */
		public boolean isViewLogoff() {
			return this.logoff;
		}

		/**
		 * 戻るボタンを表示するか？
		 * @return
		 */
		public boolean isViewBack() {
			return this.back;
		}

		/**
		 * メンテナンスボタンを表示するか？
		 * @return
		 */
		public boolean isViewMaintenance() {
			return this.maintenance;
		}

		/**
		 * 担当者を表示するか？
		 * @return
		 */
		public boolean isViewEmployee() {
			return this.emp;
		}
	}

	/**
	 * Found by R.id.header in createHeaderView and set back to null by setContentView, so each new
	 * layout builds its own header. It stays null for layouts that have no header.
	 */
	private View headerView;

	/**
	 * Kept so that a title set before setContentView is still applied when the header is built
	 * later.
	 */
	private String title;

	/**
	 * Created lazily by addMaintenanceBtn the first time a maintenance button is wired, then
	 * reused by later header builds.
	 */
	MaintenanceBarManager maintenanceBarManager;

	/**
	 * Bound to the whole activity rather than the header, so lookups by id also reach header views
	 * once the content view is set.
	 */
	protected PosQuery q;

	/**
	 * Checked only by the login-gated back button from addBackBtn. The public back button, back()
	 * and finish() ignore it.
	 */
	private boolean backBtnEnableFlg = true;

	/**
	 * Assigned in onCreate, so getPrefValue and setPrefValue need onCreate to have run first.
	 */
	private SharedPreferences sharedPreferences;

	/**
	 * コンストラクタ
	 */
	public PosActivity() {
		super();
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 元のアクティビティのdata属性を持ってくる
		Intent intent = getIntent();
		intent.getExtras();

		// requestWindowFeature below has to run before any content view is set. Subclasses must
		// therefore call super.onCreate before their own setContentView.
		q = new PosQuery(this);

		// タイトルバーを消す
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		// スリープを無効化
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// ソフトキーボードを常に非表示にする
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// 設定画面を取得
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// タブレットからの入力を可能とする。
		if (!isKeyboard()) {
			// デフォルトでキーボードを無効化
			keyboardDisable();
		}

		// プリンタの場合、プリンタを初期化（初回起動)
		PosPrinter posPrinter = getRegisterPrinter();
		// The printer is stored in PosData and shared by all screens, but init runs again each
		// time a screen that reports isRegisterPrinter is created. Nothing happens when the
		// printer-type preference is NOT_USE, because getRegisterPrinter then returns null.
		if (posPrinter != null && this.isRegisterPrinter()) {
			posPrinter.init(this);
		}
	}

	/**
	 * ヘッダーに表示するタイトルを設定します。
	 * @param resId string.xmlに登録されたリソースのID
	 */
	public void setPosTitle(int resId) {
		// A missing or null text clears the cached title, and the header's title view is then set
		// to null text.
		CharSequence c = getText(resId);
		if (c == null) {
			this.title = null;
		} else {
			this.title = c.toString();
		}
		// If the header already exists, the title is shown at once. Otherwise createHeaderView
		// applies the cached title later.
		if (this.headerView != null) {
			PosQuery f = new PosQuery(this.headerView);
			f.id(R.id.titleView).text(this.title);
		}
	}

	/**
	 * レイアウトに後からViewを追加します。<br>
	 * @param targetId 新しいViewを追加するレイアウトのViewID
	 * @param addView 追加するView
	 * @return 成功ならtrue
	 */
	public boolean addView(int targetId, View addView) {
		// Returns false and adds nothing when the id is missing or does not name a ViewGroup.
		// LinearLayout params are used whatever the parent's type is.
		boolean result = false;
		View targetView = findViewById(targetId);
		if (targetView instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) targetView;

			int wrapContent = LinearLayout.LayoutParams.WRAP_CONTENT;
			viewGroup.addView(addView,
					new LinearLayout.LayoutParams(wrapContent, wrapContent));
			result = true;
		}

		return result;
	}

	/**
	 * レイアウトの1番目に後からViewを追加します。<br>
	 * デフォルトの幅、高さは WRAP_CONTENTになります<br>
	 * @param targetId 新しいViewを追加するレイアウトのViewID
	 * @param addView 追加するView
	 * @return 成功ならtrue
	 */
	public boolean addViewFirst(int targetId, View addView) {
		// The WRAP_CONTENT constant fills both width and height through the three-argument
		// overload.
		int wrapContent = LinearLayout.LayoutParams.WRAP_CONTENT;
		return addViewFirst(targetId, addView, wrapContent);
	}

	/**
	 * レイアウトの1番目に後からViewを追加します。<br>
	 * @param targetId 新しいViewを追加するレイアウトのViewID
	 * @param addView 追加するView
	 * @param width Viewの幅と高さ
	 * @return 成功ならtrue
	 */
	public boolean addViewFirst(int targetId, View addView, int width) {
		// The one width value sets both dimensions, so the view is square: 48 gives 48 by 48
		// pixels. Index 0 puts it before the existing children.
		boolean result = false;
		View targetView = findViewById(targetId);
		if (targetView instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) targetView;

			viewGroup.addView(addView, 0, new LinearLayout.LayoutParams(width,
					width));
			result = true;
		}

		return result;
	}

	/**
	 * 次画面に遷移します。
	 * @param nextActivity 次に表示したいアクティビティクラス
	 * @param dto 次画面に渡したい情報のデータオブジェクト
	 */
	public void next(Class<? extends PosActivity> nextActivity, ActivityTransitionDto dto) {
		// Uses AnimationType.DEFAULT, which matches none of the slide branches, so the system's
		// own transition plays.
		next(nextActivity, dto, AnimationType.DEFAULT);
	}

	/**
	 * 次画面に遷移します。
	 * @param nextActivity 次に表示したいアクティビティクラス
	 * @param dto 次画面に渡したい情報のデータオブジェクト
	 * @param type アニメーションタイプ
	 */
	public void next(Class<? extends PosActivity> nextActivity, ActivityTransitionDto dto,
			AnimationType type) {

		// このアクティビティの次のアクティビティを表示する前に各アクティビティで処理
		// 次のアクティビティ表示しない場合、true
		if (!preNextActivity(nextActivity, dto)) {

			/* 本来の機能を持ったインテントの作成 */
			Intent intent = new Intent(this, nextActivity);

			/* 渡したいデータをバンドルにセット */
			intent.putExtra("callActivityClass", this.getClass());
			// The calling class is always sent. The DTO is sent only when it is non-null, so
			// without one the next screen's getTransitionDto returns null.
			if (dto != null) {
				intent.putExtra("transitionDto", dto);
			}
			// With CLEAR_TOP, if the target is already in the task, the screens above it are
			// finished and it comes to the front. Going "next" to an earlier screen therefore
			// unwinds the stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			// overridePendingTransition has to follow startActivity straight away to affect this
			// transition. Each slide type picks a matching in and out animation pair.
			if (type == AnimationType.SLIDE_FRONT) {
				overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_right);
			} else if (type == AnimationType.SLIDE_BACK) {
				overridePendingTransition(R.animator.slide_in_left, R.animator.slide_out_left);
			} else if (type == AnimationType.SLIDE_UP) {
				overridePendingTransition(R.animator.slide_in_up, R.animator.slide_out_up);
			} else if (type == AnimationType.SLIDE_DOWN) {
				overridePendingTransition(R.animator.slide_in_down, R.animator.slide_out_down);
			}
		}

	}

	/**
	 * 次のアクティビティを表示する前に処理
	 * @param nextActivity
	 * @param dto
	 * @return 次のアクティビティ表示しない場合、return true;
	 */
	protected boolean preNextActivity(Class<? extends PosActivity> nextActivity,
			ActivityTransitionDto dto) {
		// The default lets every transition go ahead. A subclass returns true to cancel it, and
		// then no intent is started and no animation runs.
		return false;
	}

	/**
	 * 親のアクティビティから渡された情報を取得
	 * @param <T> ActivityTransitionDtoの派生クラス型
	 * @param clazz ActivityTransitionDtoの派生データオブジェクト
	 * @return 親のアクティビティから渡された情報
	 */
	@SuppressWarnings("unchecked")
	public <T> T getTransitionDto(Class<T> clazz) {
		// Stays null when the intent has no extras or no DTO.
		Serializable result = null;
		// 元のアクティビティのdata属性を持ってくる
		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			result = intent.getExtras().getSerializable("transitionDto");
		}
		// Returns null for a missing DTO or one of another type instead of throwing. For example,
		// an ExitDto asked for as a different DTO class gives null.
		if (result == null) {
			return null;
		} else if (!clazz.isAssignableFrom(result.getClass())) {
			return null;
		}
		return (T) result;
	}

	/**
	 * 次画面に遷移します。
	 * @param nextActivity 次に表示したいアクティビティクラス
	 */
	public void next(Class<? extends PosActivity> nextActivity) {
		// No DTO and the default animation.
		this.next(nextActivity, null);
	}

	/**
	 * メンテナンスボタンを設定します。
	 */
	private void addMaintenanceBtn() {
		// All three branches show the maintenance button, but each opens a different menu. Without
		// an opening record, showMenu runs. When logged in, only the bar opens. When opened but
		// logged out, showLogoutMenu runs.
		PosQuery hq = new PosQuery(headerView);

		// Each call queries the database. createHeaderView may already have run the same query.
		if (!startServiceCheck()) {
			if (maintenanceBarManager == null) {
				maintenanceBarManager = new MaintenanceBarManager(this);
			}

			// The counter belongs to this header build and never resets. Because it is checked
			// after the increment with > 5, the developer menu appears from the sixth tap on, and
			// only when the DEBUG preference is true.
			final AtomicInteger clickCount = new AtomicInteger();
			// メンテナンスボタンを表示
			hq.id(R.id.maintenance).visibility(View.VISIBLE).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickCount.incrementAndGet();
					maintenanceBarManager.open();
					// 開局セットされていない場合のメニューを表示
					maintenanceBarManager.showMenu();

					// 開発者モード
					if (clickCount.get() > 5) {
						if (PrefKey.DEBUG.getBoolean(PosActivity.this)) {
							maintenanceBarManager.showDevMenu();
						}
					}
				}
			});
		} else if (isLogined()) {
			if (maintenanceBarManager == null) {
				maintenanceBarManager = new MaintenanceBarManager(this);
			}

			// Same counting rule as above: the sixth and later taps open the developer menu when
			// DEBUG is on.
			final AtomicInteger clickCount = new AtomicInteger();
			// メンテナンスボタンを表示
			hq.id(R.id.maintenance).visibility(View.VISIBLE).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					clickCount.incrementAndGet();

					maintenanceBarManager.open();
					// 開発者モード
					if (clickCount.get() > 5) {
						if (PrefKey.DEBUG.getBoolean(PosActivity.this)) {
							maintenanceBarManager.showDevMenu();
						}
					}
				}
			});
		} else {
			if (maintenanceBarManager == null) {
				maintenanceBarManager = new MaintenanceBarManager(this);
			}

			// Same counting rule as above, used for the logged-out maintenance menu.
			final AtomicInteger clickCount = new AtomicInteger();
			// メンテナンスボタンを表示
			hq.id(R.id.maintenance).visibility(View.VISIBLE).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickCount.incrementAndGet();

					maintenanceBarManager.open();
					// 開局セットログアウト中のメンテナンスの場合メニュー表示
					maintenanceBarManager.showLogoutMenu();
					// 開発者モード
					if (clickCount.get() > 5) {
						if (PrefKey.DEBUG.getBoolean(PosActivity.this)) {
							maintenanceBarManager.showDevMenu();
						}
					}
				}
			});
		}

	}

	/**
	 * デバッグ用にViewの内容を表示します。
	 * @param title タイトル
	 * @param v 表示したいView
	 * @param level 表示時のタブ数
	 */
	protected void debugView(String title, View v, int level) {
		// Writes to standard output, one dash per level. Children are expanded only while level is
		// 5 or less, so starting from level 0 the deepest printed entries are at level 6.
		if (title != null) {
			System.out.print(title + ":");
		}
		for (int i = 0; i < level; i++) {
			System.out.print("-");
		}
		if (v == null) {
			System.out.println(v);
		} else {
			System.out.println(v.getClass().getName());

			if (level <= 5 && v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				int count = vg.getChildCount();
				for (int i = 0; i < count; i++) {
					View child = vg.getChildAt(i);
					debugView(title, child, level + 1);
				}

			}
		}
	}

	/**
	 * このアクティビティのヘッダーを表示します。
	 * @param layoutId 表示するレイアウトのID
	 * @param headerMode ヘッダー表示モード
	 */
	protected void createHeaderView(int layoutId, HeaderMode headerMode) {

		// The header is built once per setContentView, because that method resets the field. If
		// the layout has no R.id.header, no title, buttons or key listener are set.
		if (headerView == null) {
			headerView = findViewById(R.id.header);
			if (headerView != null) {

				PosQuery hq = new PosQuery(headerView);

				// ログオフボタンを非表示
				hq.id(R.id.logoff).visibility(View.INVISIBLE);
				// メンテナンスボタンを非表示
				hq.id(R.id.maintenance).visibility(View.INVISIBLE);
				// 開局セット担当者、開催日を非表示
				hq.id(R.id.registerManagerLayout).visibility(View.INVISIBLE);

				// 画面が小さい場合、ヘッダーの幅を縮める
				if (!checkDisplaySize()) {
					// Fixed pixel widths of 270, 100 and 150 fit the header on displays 600 px
					// tall or less. These views must exist in the layout.
					LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
					linearLayout1.getLayoutParams().width = 270;

					TextView textview = (TextView) findViewById(R.id.registerManagerTitle);
					textview.getLayoutParams().width = 100;

					textview = (TextView) findViewById(R.id.registerManagerTextView);
					textview.getLayoutParams().width = 150;
				}

				// 開局セットされている場合
				if (startServiceCheck()) {
					// Shop code, register number and shop name appear whenever an opening record
					// exists, whatever the HeaderMode.
					addRegisterData();
				}

				// ログアウトボタンを表示
				if (headerMode.isViewLogoff()) {
					// The order matters: each step checks login on its own, and the back button is
					// added last as an overlay on the content.
					addLogoff();
				}
				// 開局セット担当者、開催日を表示
				if (headerMode.isViewEmployee()) {
					addLoginEmployee();
				}
				// メンテナンスボタンを表示
				if (headerMode.isViewMaintenance()) {
					addMaintenanceBtn();
				}
				// 戻るボタンを表示
				if (headerMode.isViewBack()) {
					addBackBtn();
				}

				// タイトルをセット
				if (this.title != null) {
					PosQuery f = new PosQuery(headerView);
					f.id(R.id.titleView).text(this.title);
				}

				// キーイベントのリスナー
				EditText edit = hq.id(R.id.input).getEditText();
				// Sends keys typed into the header input field to the overridable onKey, so
				// subclasses handle key input without adding their own listener.
				edit.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						return PosActivity.this.onKey(v, keyCode, event);
					}
				});

				// 入力フィールドが表示されている場合
				View inputTextView = hq.id(R.id.input).getView();
				// 入力フィールドにフォーカスをセット
				inputTextView.requestFocus();
				// タッチでもフォーカスをセットしたい場合
				inputTextView.requestFocusFromTouch();
			}
		}
	}

	/**
	 * 開局セット済のデータをヘッダーに表示する<br>
	 */
	private void addRegisterData() {

		// A new helper and connection are opened on each call and closed in finally, including on
		// the early return for a shop code with no matching shop.
		DatabaseHelper helper = new DatabaseHelper(this);
		AndroidConnectionSource conn = new AndroidConnectionSource(helper);
		try {
			Dao<MShop, Integer> shopDao = DaoManager.createDao(conn, MShop.class);
			// 開局セットした店舗を取得
			List<MShop> shops = shopDao.queryForEq("shopCode",
					PrefKey.SHOP_CODE.getString(this));
			if (shops.isEmpty()) {
				return;
			}
			MShop shop = shops.get(0);

			// 店舗コード
			String shopCode = PrefKey.SHOP_CODE.getString(this);
			// 開局セットしたレジ番号
			String registerNo = PrefKey.REGISTER_NO.getString(this);

			// 店舗名
			String shopName = shop.getShopName();
			// Names longer than 20 characters are cut to 20 and end with "...". A 25-character
			// name becomes 23 characters.
			if (shopName.length() > 20) {
				shopName = shopName.substring(0, 20) + "...";
			}

			q.id(R.id.codeTextView).text("店舗コード:" + shopCode + " レジ番号:" + registerNo);
			q.id(R.id.shopNameTextView).text(shopName);

		} catch (SQLException ex) {
			// On a database error the trace is printed and the shop fields stay as the layout left
			// them.
			ex.printStackTrace();
		} finally {
			conn.close();
			helper.close();
		}

	}

	/**
	 * ログアウトボタンを設定します。
	 */
	private void addLogoff() {
		// Shown only for a staff or admin login. Tapping opens a confirmation that cannot be
		// dismissed, and only OK calls logoff().
		if (this.isLogined() || this.isAdminLogined()) {
			PosQuery hq = new PosQuery(headerView);
			// ログオフボタンを表示
			hq.id(R.id.logoff).visibility(View.VISIBLE);
			hq.id(R.id.logoff).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alert = new AlertDialog.Builder(PosActivity.this);
					alert.setTitle("ログアウト");
					alert.setMessage("ログアウトします\nよろしいですか？");
					alert.setPositiveButton(
							R.string.button_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									logoff();
								}
							}).setNegativeButton(R.string.button_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// キャンセルの場合、なにもしない
								}
							});
					alert.setCancelable(false);
					AlertDialog alertDialog = alert.create();
					alertDialog.show();
				}
			});
		}
	}

	/**
	 * ログイン担当者と開局日を表示します。
	 */
	private void addLoginEmployee() {
		// Only for a staff login. The employee name comes from PosData, and the date from
		// getStartServiceDate, which queries the database again.
		if (this.isLogined()) {
			PosQuery hq = new PosQuery(headerView);
			PosData appData = this.getAppData();

			// 開局セット担当者、開催日を表示
			hq.id(R.id.registerManagerLayout).visibility(View.VISIBLE);
			String manager = "";
			manager = appData.getRegisterEmployee().getEmployeeName();
			q.id(R.id.registerManagerTextView).text(manager);

			String dateStr = "";
			dateStr = DateUtil.format(getStartServiceDate(), DateUtil.Format.FORMAT_YYYYMMDD_WITH_SEPARATE);
			q.id(R.id.openDate).text("開局日:" + dateStr);

		}
	}

	/**
	 * ログイン担当者変更対応
	 **/
	public void changeEmployee() {
		// Reruns the header's employee and date fill after the logged-in employee changes. It does
		// not check the HeaderMode.
		this.addLoginEmployee();
	}

	/**
	 * 戻るボタンをActivityに追加
	 */
	private void addBackBtn() {
		// Laid over the whole screen with addContentView and aligned bottom-left. Each call adds
		// another overlay, and a tap goes to back() only while backBtnEnableFlg is true.
		if (this.isLogined() || this.isAdminLogined()) {
			LinearLayout linearLayout = new LinearLayout(this);

			linearLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);

			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(R.drawable.back);

			imageView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					if (backBtnEnableFlg) {
						back();
					}

				}

			});

			linearLayout.addView(imageView);

			addContentView(linearLayout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * 戻るボタン有効、無効切り替え 続行、中断などが押せないように
	 * @param flg true:戻るボタン押下有効
	 */
	public void changeEnableBackBtn(boolean flg) {
		this.backBtnEnableFlg = flg;
	}

	/**
	 * ログインせずすべての画面で戻るボタンをを表示するようにします。
	 */
	public void addPublicBackBtn() {
		// Same overlay as addBackBtn, but with no login check and no backBtnEnableFlg gate.
		LinearLayout linearLayout = new LinearLayout(this);

		linearLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);

		ImageView imageView = new ImageView(this);
		imageView.setBackgroundResource(R.drawable.back);

		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});

		linearLayout.addView(imageView);

		addContentView(linearLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 終了ボタンをActivityに追加
	 */
	protected void addExitBtn() {
		// Placed at the top right. The icon is scaled by the density that getResources has already
		// rewritten: 160 gives 50 by 50 px, while 240, or an unchanged 280, gives 75 by 75.
		LinearLayout linearLayout = new LinearLayout(this);

		linearLayout.setGravity(Gravity.TOP | Gravity.RIGHT);

		Resources resource = getResources();
		Bitmap backImage = BitmapFactory.decodeResource(resource, R.drawable.cancel);
		int densty = resource.getDisplayMetrics().densityDpi;
		if (densty <= 220) {
			backImage = Bitmap.createScaledBitmap(backImage, 50, 50, false);
		} else {
			backImage = Bitmap.createScaledBitmap(backImage, 75, 75, false);
		}

		ImageView imageView = new ImageView(this);
		imageView.setImageBitmap(backImage);

		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exit();
			}
		});

		linearLayout.addView(imageView);

		addContentView(linearLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * ログアウトを行い、ログイン画面に遷移します。
	 */
	protected void logoff() {
		// スタッフ権限の場合
		if (this.isLogined()) {
			// A staff login is checked first and goes to StartupActivity, and an admin login goes
			// to SupportLoginActivity. With neither, nothing is cleared and the screen does not
			// change.
			logoff(StartupActivity.class);
			// 管理者権限の場合
		} else if (this.isAdminLogined()) {
			logoff(SupportLoginActivity.class);
		}

	}

	/**
	 * ログアウトを行い、ログイン画面に遷移します。
	 */
	protected void logoff(Class<? extends PosActivity> nextActivity) {
		// Login state is cleared before navigating, so the target screen builds its header as
		// logged out. The toast is shown after the transition starts.
		logoffProcess();

		next(nextActivity);

		DsToast.makeText(this, R.string.toast_logout_alert, Toast.LENGTH_LONG, 20).show();
	}

	/**
	 * ログアウト時に行う処理
	 */
	private void logoffProcess() {
		PosData appData = getAppData();

		// The admin flag is cleared only when no staff login is active. The employee is cleared in
		// every case by the line after the branch.
		if (this.isLogined()) {
			// ログイン用のデータを消す
			appData.setRegisterEmployee(null);
		} else if (this.isAdminLogined()) {
			appData.setIsAdminLogin(false);
		}

		appData.setRegisterEmployee(null);
	}

	/**
	 * このアクティビティの画面を表示します。
	 * @param layoutResID レイアウトId
	 * @param headerMode ヘッダー表示モード
	 */
	protected void setContentView(int layoutResID, HeaderMode headerMode) {
		// The superclass inflates the layout, and the header field is reset so createHeaderView
		// searches the new layout rather than the old one.
		super.setContentView(layoutResID);
		this.headerView = null;

		createHeaderView(layoutResID, headerMode);

		// デフォルトの背景色設定
		this.setDefaultBackGround();
	}

	/**
	 * デフォルトの背景を設定します。
	 * @return 設定したか？
	 */
	protected boolean setDefaultBackGround() {
		// Needs a header and the BG_IMAGE preference. The image is tiled in both directions on the
		// header's parent. The method returns true even when that parent is not a ViewGroup and
		// nothing was set.
		boolean result = false;

		// デフォルト背景表示
		if (headerView != null && PrefKey.BG_IMAGE.getBoolean(this)) {
			ViewParent parent = headerView.getParent();
			if (parent instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) parent;
				Drawable drawable = getResources().getDrawable(R.drawable.flower);
				if (drawable instanceof BitmapDrawable) {
					((BitmapDrawable) drawable).setTileModeY(Shader.TileMode.REPEAT);
					((BitmapDrawable) drawable).setTileModeX(Shader.TileMode.REPEAT);
				}
				viewGroup.setBackgroundDrawable(drawable);
			}

			result = true;
		}

		return result;
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#setContentView(int)
	 */
	@Override
	public void setContentView(int layoutResID) {
		// The standard single-argument call gives subclasses the full NOMAL header.
		setContentView(layoutResID, HeaderMode.NOMAL);
	}

	/**
	 * このアクティビティを閉じって、一つ前のアクティビティを表示します。
	 */
	public void back() {
		this.back(false);
	}

	/**
	 * このアクティビティを閉じって、一つ前のアクティビティを表示します。<br>
	 * forceをtrueにした場合、一つ前のアクティビティが表示されず、
	 * このアクティビティを閉じます。
	 * @param force 強制
	 */
	public void back(boolean force) {
		// force closes only this screen. Otherwise a staff login is sent to product entry. This
		// screen is not finished here: CLEAR_TOP removes it only when the product screen is below
		// it in the task. With no staff login the screen simply closes.
		if (force) {
			super.finish();
		} else {
			if (this.isLogined()) {
				Intent intent;
				// A PRODUCT_REGIST_TYPE of 1 selects the touch-select screen. 0 and every other
				// value select ProductActivity.
				if (PrefKey.PRODUCT_REGIST_TYPE.getInt(this) == 0) {
					intent = new Intent(this, ProductActivity.class);
				} else if (PrefKey.PRODUCT_REGIST_TYPE.getInt(this) == 1) {
					intent = new Intent(this, ProductTouchSelectActivity.class);
				} else {
					intent = new Intent(this, ProductActivity.class);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			} else {
				super.finish();
			}
		}
	}

	/**
	 * システムに開局セットチェック（TStartService）済のデータがあるかのチェックを行います。
	 * @return 開局セット担当者があればtrue、なければfalse
	 */
	public Boolean startServiceCheck() {
		// Reads the newest row, by descending id and limit 1, for the shop code and register
		// number held in preferences. The DAO is then unregistered and the ORMLite caches are
		// cleared, so later calls build a fresh DAO.
		DatabaseHelper helper = new DatabaseHelper(this);
		AndroidConnectionSource conn = new AndroidConnectionSource(helper);
		TStartService startService = null;
		try {
			Dao<TStartService, Integer> startServiceDao = DaoManager.createDao(conn,
					TStartService.class);
			startService = startServiceDao.queryBuilder().orderBy("id", false).limit(1l).where()
					.eq("shopCode", PrefKey.SHOP_CODE.getString(this)).and().eq("registerNo", PrefKey.REGISTER_NO.getString(this)).queryForFirst();
			DaoManager.unregisterDao(conn, startServiceDao);
			DaoManager.clearDaoCache();
			DaoManager.clearCache();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			conn.close();
			helper.close();
		}

		// True only when a row exists, its employee code is not blank, and its adjustment employee
		// code is blank. A database error leaves the row null and gives false.
		if (startService == null || StringUtils.isBlank(startService.getEmployeeCode())
				|| StringUtils.isNotBlank(startService.getAdjustmentEmployeeCode())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * ログインしているか。<p>
	 * セットしている開局セット済の担当者があるか判定します。<br>
	 * @return 開局セット担当者があればtrue、なければfalse
	 */
	protected boolean isLogined() {
		// Needs both an employee in PosData and a start-service date. The date in turn needs the
		// preference set and startServiceCheck to pass, so this query hits the database.
		boolean result = false;
		PosData appData = this.getAppData();
		if (appData.getRegisterEmployee() != null) {
			Date startServiceDate = this.getStartServiceDate();
			if (startServiceDate != null) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 開局セット日を取得します。<br>
	 * @return 開局セット日の情報が格納された Dateオブジェクト
	 */
	protected Date getStartServiceDate() {
		Date date = null;
		// A blank preference returns null without touching the database. Otherwise the string is
		// parsed as FORMAT_YYYYMMDD only when an opening record passes startServiceCheck.
		String dateStr = PrefKey.START_SERVICE_DATE.getString(this);
		if (dateStr != null && dateStr.trim().length() != 0) {
			// 開設、開局セットチェック
			Boolean startServiceCheck = startServiceCheck();
			if (startServiceCheck) {
				date = DateUtil.toDate(dateStr, DateUtil.Format.FORMAT_YYYYMMDD);
			}
		}
		return date;
	}

	/**
	 * 管理者権限でログインしているか。<p>
	 * @return trueなら管理者権限
	 */
	protected Boolean isAdminLogined() {
		// Returns the boxed value from PosData, which is unboxed wherever it is used in a
		// condition.
		return this.getAppData().getIsAdminLogin();
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#finish()
	 */
	public void finish() {
		// Sends a plain finish() through back(), so a logged-in screen returns to product entry
		// instead of closing. back(true) calls super.finish directly, which avoids recursing into
		// this method.
		try {
			this.back();
		} catch (Exception e) {
			e.printStackTrace();
			super.finish();
		}
	}

	/**
	 * Application共通データクラスを取得します<p>
	 * ログイン者名、ログイン店舗、開催日などのログインに関する情報や
	 * バーコード、カテゴリーの情報などが格納されています。
	 * @return PosData アプリデータオブジェクト
	 */
	public PosData getAppData() {
		// The PosData lives in the Application object, so every activity reads and changes the
		// same login, printer and date state.
		PosApplication pos = (PosApplication) getApplication();
		return pos.getPosData();
	}

	/**
	 * キーを押したときの処理を追加します。
	 * @param v a View the key has been dispatched to
	 * @param keyCode the code for the physical key that was pressed
	 * @param event the KeyEvent object containing full information about the event
	 * @return true: キーボタンを押したとき内部で処理を行う false:続行
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// The default leaves every key unhandled. Subclasses override it to take keys from the
		// header input field.
		return false;
	}

	/**
	 * タブレットからの入力を可能とするか
	 * @return
	 */
	protected boolean isKeyboard() {
		// The default is false, so keyboardDisable runs in onCreate for every subclass that does
		// not override this.
		return false;
	}

	/**
	 * キーボードを無効化。
	 */
	private void keyboardDisable() {
		// FLAG_ALT_FOCUSABLE_IM makes the focusable window act as if it does not need the input
		// method, so focused fields do not bring up the on-screen keyboard.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	/**
	 * 設定画面で保存された値をキーから取得
	 * @param key 設定でセットしたキー
	 * @return 設定値
	 */
	public String getPrefValue(PrefKey key) {
		// Reads from the default preferences loaded in onCreate.
		return PrefUtil.getPrefValue(sharedPreferences, key);
	}

	/**
	 * 設定画面で保存
	 * @param key 設定でセットしたキー
	 * @param value 保存する値
	 * @return 保存する前の値
	 */
	public String setPrefValue(PrefKey key, String value) {
		return PrefUtil.setPrefValue(sharedPreferences, key, value);
	}

	/**
	 *<p>
	 * 例外発生時のデバッグ用ログ出力
	 * @param e
	 */
	public void debugTrace(Exception e) {
		// Acts only when DEBUG is on. The full stack trace is added as text on top of the screen,
		// and each call adds another view.
		if (PrefKey.DEBUG.getBoolean(this)) {
			StringWriter sw = new StringWriter();
			PrintWriter err = new PrintWriter(sw);
			e.printStackTrace(err);
			err.flush();

			String errorMessage = sw.toString();
			TextView textView = new TextView(this);
			textView.setText(errorMessage);
			addContentView(textView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * アプリケーションの終了
	 */
	protected void exit() {
		// The ExitDto goes to MainActivity after login state is cleared, so the main screen
		// receives a logged-out app together with the exit request.
		ExitDto exitDto = new ExitDto(true);

		logoffProcess();

		next(MainActivity.class, exitDto);
	}

	/**
	 * ハードウェアの戻るボタンを無効化
	 */
	@Override
	public void onBackPressed() {

	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#getResources()
	 */
	@Override
	public Resources getResources() {
		// Every resource lookup through this activity first rewrites the display metrics, so
		// inflated layouts and decoded images use the snapped density.
		Resources res = super.getResources();

		overwriteDensity(res);

		return res;
	}

	/**
	 * densityが220以下なら160に、320以上なら240に変更します。
	 * @param res
	 */
	public static void overwriteDensity(Resources res) {
		// Changes the DisplayMetrics object in place. Densities of 220 or less become 160, where 1
		// dp is 1 px. Densities of 320 or more become 240, where 100 dp is 150 px. Values from 221
		// to 319 stay as they are.
		DisplayMetrics dm = res.getDisplayMetrics();
		int dpi = dm.densityDpi;
		if (dpi <= 220) {
			dm.densityDpi = 160;
			dm.density = 1f;
			dm.xdpi = 160f;
			dm.ydpi = 160f;
			dm.scaledDensity = 1f;
		}

		if (dpi >= 320) {
			dm.densityDpi = 240;
			dm.density = 1.5f;
			dm.xdpi = 240f;
			dm.ydpi = 240f;
			dm.scaledDensity = 1.5f;
		}
	}

	/*
	 * リソースIDから文字列を取得して返します
	 */
	public String getResourceString(int id) {
		// Returns null for an unknown id instead of throwing.
		String text = null;
		try {
			text = getResources().getString(id);
		} catch (Resources.NotFoundException e) {
			// 例外が発生した場合はnullが返る
		}
		return text;
	}

	/**
	 * ディスプレイの高さが600以下の場合、リサイズ対応する<br>
	 * @return 高さが600より大きければtrue、600以下ならfalse
	 */
	public boolean checkDisplaySize() {
		// ディスプレイサイズを取得
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// getSize gives the usable display area in pixels. A height of exactly 600 counts as
		// small.
		Display disp = wm.getDefaultDisplay();
		Point size = new Point();
		disp.getSize(size);

		if (size.y <= 600) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 高さが600pxより大きければSubtotalActivityを取得、
	 * 600px以下ならSubtotalForSmallActivityを取得
	 * @return 合計小の遷移先クラス
	 */
	public Class<? extends PosActivity> getSubtotalActivityClass() {

		Class<? extends PosActivity> activity;

		// A height over 600 px gives SubtotalActivity. A height of 600 px or less gives
		// SubtotalForSmallActivity.
		boolean result = checkDisplaySize();
		if (result == true) {
			activity = SubtotalActivity.class;
		} else {
			activity = SubtotalForSmallActivity.class;
		}

		return activity;
	}

	/**
	 * レジのプリンタを取得します。<br>
	 * なければ作成します。
	 * @return レジプリンタ
	 */
	public PosPrinter getRegisterPrinter() {
		// The printer is created once from the PRINTER_TYPE preference and cached in PosData.
		// Later changes to that preference do not replace a cached printer here. NOT_USE with no
		// cached printer returns null.
		PosPrinter posPrinter = this.getAppData().getPosPrinter();
		if (posPrinter == null) {
			if (PrefKey.PRINTER_TYPE.getInt(this) != PrinterType.NOT_USE.getValue()) {
				posPrinter = new PosPrinter(PrinterType.of(PrefKey.PRINTER_TYPE.getInt(this)));
				this.getAppData().setPosPrinter(posPrinter);
			}
		}
		return posPrinter;
	}

	/**
	 * カスタマーディスプレイの種類がデフォルトか判定します。
	 * @return デフォルトならtrue
	 */
	public boolean isUseDefaultDisplay() {
		// True only when the CUSTOMER_DISPLAY_TYPE preference equals CustomerDisplayType.DEFAULT's
		// value.
		boolean result = false;
		if (PrefKey.CUSTOMER_DISPLAY_TYPE.getInt(this) == CustomerDisplayType.DEFAULT
				.getValue()) {
			result = true;
		}
		return result;
	}

	/**
	 * カスタマーディスプレイへのメッセージ表示
	 */
	public void showCustomerDisplayMessage() {
	}

	/**
	 * @return レジのプリンタを使用するアクティビティの場合、trueを返す。
	 */
	protected abstract boolean isRegisterPrinter();

	/**
	 * Android10,11,12対応 位置情報、Bluetoothの権限をリクエスト
	 */
	protected void requestRuntimePermission() {
		// Android 6, API 23以上でパーミッシンの確認
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Nothing is requested below API 23, where permissions are granted at install time.
			List<String> requestPermissions = new ArrayList<String>();

			// API 31 and up asks for Bluetooth scan, Bluetooth connect and fine location. API 29
			// and 30 ask only for fine location. API 23 to 28 ask for coarse location.
			if (Build.VERSION_CODES.S <= Build.VERSION.SDK_INT) {
				// Bluetooth
				int permissionBluetoothScan = ActivityCompat.checkSelfPermission(this,
						Manifest.permission.BLUETOOTH_SCAN);
				int permissionBluetoothConnect = ActivityCompat.checkSelfPermission(this,
						Manifest.permission.BLUETOOTH_CONNECT);

				if (permissionBluetoothScan == PackageManager.PERMISSION_DENIED) {
					// 許可されていない場合は許可をリクエストする
					requestPermissions.add(Manifest.permission.BLUETOOTH_SCAN);
				}

				if (permissionBluetoothConnect == PackageManager.PERMISSION_DENIED) {
					// 許可されていない場合は許可をリクエストする
					requestPermissions.add(Manifest.permission.BLUETOOTH_CONNECT);
				}

				int permissionLocationFine = ActivityCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_FINE_LOCATION);
				if (permissionLocationFine == PackageManager.PERMISSION_DENIED) {
					// 許可されていない場合は許可をリクエストする
					requestPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
				}

			} else if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT
					&& Build.VERSION.SDK_INT <= (Build.VERSION_CODES.R)) {
				int permissionLocationFine = ActivityCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_FINE_LOCATION);
				if (permissionLocationFine == PackageManager.PERMISSION_DENIED) {
					// 許可されていない場合は許可をリクエストする
					requestPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
				}
			} else {
				// 位置情報
				int permissionLocationCoarse = ActivityCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_COARSE_LOCATION);
				if (permissionLocationCoarse == PackageManager.PERMISSION_DENIED) {
					// 許可されていない場合は許可をリクエストする
					requestPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
				}
			}

			// Only denied permissions are requested, all in one call with request code 1. The
			// answers come back through the activity's permission-result callback.
			if (!requestPermissions.isEmpty()) {
				// 許可をリクエストする
				ActivityCompat.requestPermissions(this,
						requestPermissions.toArray(new String[requestPermissions.size()]), 1);
			}
		}
	}

	/**
	 * クーポンのマスタがあるか調べます。
	 * @return クーポンのマスタのレコードが0よりも大きい場合はtrueを返します。
	 */
	public boolean checkCoupon() {
		// Returns false without touching the database when COUPON_USE_FLG is off. Otherwise it
		// returns true for one or more coupon rows, and false on a database error.
		boolean result = false;
		if (PrefKey.COUPON_USE_FLG.getBoolean(this)) {
			DatabaseHelper helper = new DatabaseHelper(this);
			AndroidConnectionSource conn = new AndroidConnectionSource(helper);
			CouponDao dao;
			try {
				dao = new CouponDao(conn);

				if (dao.countOf() > 0) {
					result = true;
				}

			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				conn.close();
				helper.close();
			}
		}
		return result;
	}

	/*
	 * 日付が指定されているか判定します。
	 * @return 指定した日付であればtrue,現在時刻であればfalse
	 */
	public boolean isPastActivity() {
		// Any non-null selected date in PosData counts as working on a past date.
		PosData appData = this.getAppData();
		String date = appData.getSelectedDate();
		if (date != null) {
			return true;
		}
		return false;
	}
}
