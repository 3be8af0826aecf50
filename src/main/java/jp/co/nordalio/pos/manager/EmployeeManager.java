/*
 * Holds the employee currently entered on a screen and checks that employee's login. loadEmployee
 * looks up an active employee by code, stores the result as the shared employeeDto and writes the
 * code into the target view. validLogin, validRegisterTypeCheck, isLoadedEmployee and
 * getLoadedEmployee read that stored employee, and deleteEmployee clears it. Each database access
 * opens its own helper and connection source and closes both in finally. When the debug preference
 * is on and a target view is given, a long press on that view loads the first employee row as a
 * shortcut.
 */
package jp.co.nordalio.pos.manager;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import jp.co.nordalio.pos.activity.SandboxActivity;
import jp.co.nordalio.pos.activity.dto.EmployeeDto;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.entity.MEmployee;

import org.apache.commons.lang3.StringUtils;

/**
 * 担当者の入力を制御するクラス。
 *
 */
public class EmployeeManager {

	private PosActivity posActivity;
	private int targetViewId;

	/**
	 * Set only by a successful lookup and cleared only by deleteEmployee; a lookup that finds
	 * nothing or fails leaves the previous employee in place.
	 */
	private EmployeeDto employeeDto;


	/**
	 * コンストラクタ。
	 * @param posActivity PosActivity (not null)
	 * @param targetViewId バーコード入力のEditText
	 */
	public EmployeeManager(final PosActivity posActivity, final int targetViewId) {
		this.posActivity = posActivity;
		this.targetViewId = targetViewId;

		// Without a target view, or outside debug mode, the fields are set but no touch handling
		// is attached.
		if (targetViewId == 0 || PrefKey.DEBUG.getBoolean(posActivity) == false) {
			return;
		}

		final PosQuery q = new PosQuery(posActivity);
		View view = posActivity.findViewById(targetViewId);

		// デバッグ時は長押しで先頭の担当者を読み込む
		final GestureDetector gestureDetector = new GestureDetector(posActivity, new GestureDetector.OnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) { return false; }
			@Override
			public void onShowPress(MotionEvent e) { }
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return false; }
			@Override
			public boolean onDown(MotionEvent e) { return false; }
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { return false; }

			@Override
			public void onLongPress(MotionEvent e) {
				DatabaseHelper databaseHelper = new DatabaseHelper(posActivity);
				AndroidConnectionSource connectionSource = new AndroidConnectionSource(databaseHelper);
				try {
					Dao<MEmployee, Integer> dao = DaoManager.createDao(connectionSource, MEmployee.class);
					QueryBuilder<MEmployee, Integer> builder = dao.queryBuilder();
					// Takes the first row with no filter on code or delFlg, unlike loadEmployee.
					MEmployee mEmployee = dao.queryForFirst(builder.prepare());
					employeeDto = new EmployeeDto(mEmployee);
					q.id(EmployeeManager.this.targetViewId).text(employeeDto.getEmployeeCode());
				} catch (SQLException e2) {
					e2.printStackTrace();
					posActivity.debugTrace(e2);
					posActivity.next(SandboxActivity.class);
				} finally {
					connectionSource.closeQuietly();
					databaseHelper.close();
				}
			}
		});

		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch on the target view is passed to the detector so that a long press
				// can be recognized.
				return gestureDetector.onTouchEvent(event);
			}
		});

	}

	/**
	 * @param posActivity PosActivity (not null)
	 * @param html バーコードの文字列を解析しやすいようにする
	 * @return String
	 */
	public String EmployeeCodeCut(PosActivity posActivity, String html) {
		// Keeps only the last miniNum characters: with 4 digits, 00012345 gives 2345, and any
		// input shorter than 4 characters gives null.
		int miniNum = PrefKey.EMPLOYEE_CODE_DIGITS.getInt(posActivity);
		if(html.length() >= miniNum){
			int strNum = html.length() - miniNum;
			html = html.substring(strNum, html.length());
		}else{
			html = null;
		}
		return html;
	}

	/**
	 * 該当する担当者のEmployeeDtoを返す。 また、リクエストされたviewに担当者のemployeeCodeを設定する。
	 *
	 * @param employeeCode
	 * @return EmployeeDto
	 */
	public EmployeeDto loadEmployee(String employeeCode) {
		// An empty or null code returns null without touching the database or the stored employee.
		if (StringUtils.isEmpty(employeeCode)) {
			return null;
		}
		PosQuery q = new PosQuery(posActivity);
		DatabaseHelper databaseHelper = new DatabaseHelper(posActivity);
		AndroidConnectionSource connectionSource = new AndroidConnectionSource(databaseHelper);
		try {
			Dao<MEmployee, Integer> dao = DaoManager.createDao(connectionSource, MEmployee.class);
			QueryBuilder<MEmployee, Integer> builder = dao.queryBuilder();
			Where<MEmployee, Integer> where = builder.where();
			where.eq("employeeCode", employeeCode);
			where.and();
			where.eq("delFlg", 0);
			// Only a row whose code matches and whose delFlg is 0 counts.
			MEmployee mEmployee = dao.queryForFirst(where.prepare());
			// A missing row returns null but keeps any employee loaded earlier, so
			// isLoadedEmployee can still be true afterwards.
			if (mEmployee == null) {
				return null;
			}
			employeeDto = new EmployeeDto(mEmployee);
			q.id(targetViewId).text(employeeDto.getEmployeeCode());
		} catch (SQLException e) {
			e.printStackTrace();
			posActivity.debugTrace(e);
			return null;
		} finally {
			connectionSource.closeQuietly();
			databaseHelper.close();
		}
		return employeeDto;
	}

	/**
	 * employeeCodeを保持している情報の担当者が保持しているパスワードと入力されたパスワードが同じか判定する。
	 * @param password
	 * @return boolean
	 */
	public boolean validLogin(String password) {
		// Without a loaded employee the result is false and no query runs.
		if (employeeDto != null) {
			DatabaseHelper databaseHelper = new DatabaseHelper(posActivity);
			AndroidConnectionSource connectionSource = new AndroidConnectionSource(databaseHelper);
			try {
				Dao<MEmployee, Integer> dao = DaoManager.createDao(connectionSource, MEmployee.class);
				QueryBuilder<MEmployee, Integer> builder = dao.queryBuilder();
				Where<MEmployee, Integer> where = builder.where();
				where.eq("employeeCode", employeeDto.getEmployeeCode());
				// Looks up the stored code again without the delFlg filter that loadEmployee uses,
				// so the password is read from the current row.
				MEmployee mEmployee = dao.queryForFirst(where.prepare());
				if (mEmployee != null) {
					// StringUtils.equals treats two nulls as equal, and a null compared with a
					// non-null value as different.
					if (StringUtils.equals(password, mEmployee.getPassword())) {
						return true;
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
				posActivity.debugTrace(e);
			} finally {
				connectionSource.closeQuietly();
				databaseHelper.close();
			}
		}
		// Reached on no matching row, a wrong password or a query failure.
		return false;
	}

	/**
	 * 指定された担当者の担当者権限が管理者権限(registerType=1)かチェックする。
	 * @return boolean
	 */
	public boolean validRegisterTypeCheck() {
		// True only when an employee is loaded and its register type is 1.
		if (employeeDto != null && employeeDto.getRegisterType() == 1) {
			return true;
		}
		return false;
	}

	/**
	 * ログインしている担当者情報を保持しているかチェックする。
	 * @return boolean
	 */
	public boolean isLoadedEmployee() {
		if (employeeDto != null) {
			return true;
		}
		return false;
	}

	/**
	 * ログインしている担当者情報を取得する。
	 * @return EmployeeDto
	 */
	public EmployeeDto getLoadedEmployee() {
		return employeeDto;
	}

	/**
	 * ログインしている担当者情報を破棄する。
	 */
	public void deleteEmployee() {
		// Afterwards isLoadedEmployee and validLogin return false until loadEmployee succeeds
		// again.
		employeeDto = null;
	}

}
