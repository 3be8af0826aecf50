/*
 * Fetches reduced-tax rows by id, or by a date string parsed with DateUtil's FORMAT_YYYYMMDD,
 * through ORMLite. Each call creates a DAO and unregisters it after the query. The date methods
 * keep only undeleted rows in force at the given instant, highest tax rate first.
 */
package jp.co.nordalio.pos.dao;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.entity.MReducedTax;

public class ReducedTaxDao {
	private AndroidConnectionSource connectionSource = null;

	public ReducedTaxDao(AndroidConnectionSource connectionSource) throws SQLException {
		this.connectionSource = connectionSource;
	}

	public MReducedTax findById(long id) throws SQLException {
		Dao<MReducedTax, Integer> dao = DaoManager.createDao(connectionSource,
				MReducedTax.class);

		// Null when no row has this reducedTaxId.
		MReducedTax entity = dao.queryBuilder().where()
										.eq("reducedTaxId", id)
										.queryForFirst();

		DaoManager.unregisterDao(connectionSource, dao);
		return entity;
	}

	public List<MReducedTax> findByBetweenDate(String date) throws SQLException {
		Dao<MReducedTax, Integer> dao = DaoManager.createDao(connectionSource,
				MReducedTax.class);

    // Both bounds are compared against this instant in milliseconds, so stored startDate and
    // endDate must use the same unit.
    Date today = DateUtil.toDate(date, DateUtil.Format.FORMAT_YYYYMMDD);

		QueryBuilder<MReducedTax, Integer> reducedTaxQB = dao.queryBuilder().orderBy("taxRate", false);
		Where<MReducedTax, Integer> reducedTaxWhere = reducedTaxQB.where();
		// Builds (endDate IS NULL OR endDate >= t) AND startDate <= t AND delFlg = 0. A row
		// starting at t with no end matches, while a row whose endDate is one millisecond before t
		// is excluded.
		reducedTaxWhere.or(reducedTaxWhere.isNull("endDate"), reducedTaxWhere.ge("endDate", today.getTime())).and()
				.le("startDate", today.getTime()).and()
				.eq("delFlg", 0);

		// prepare() on the Where prepares the whole builder, so the descending taxRate order is
		// kept.
		List<MReducedTax> list = dao.query(reducedTaxWhere.prepare());
		DaoManager.unregisterDao(connectionSource, dao);
		return list;
	}

  /**
   * Runs the same query as findByBetweenDate.
   */
  public List<MReducedTax> findByStartDate(String date) throws SQLException {
		Dao<MReducedTax, Integer> dao = DaoManager.createDao(connectionSource,
				MReducedTax.class);

    Date today = DateUtil.toDate(date, DateUtil.Format.FORMAT_YYYYMMDD);

		QueryBuilder<MReducedTax, Integer> reducedTaxQB = dao.queryBuilder().orderBy("taxRate", false);
		Where<MReducedTax, Integer> reducedTaxWhere = reducedTaxQB.where();
		reducedTaxWhere.or(reducedTaxWhere.isNull("endDate"), reducedTaxWhere.ge("endDate", today.getTime())).and()
				.le("startDate", today.getTime()).and()
				.eq("delFlg", 0);

		List<MReducedTax> list = dao.query(reducedTaxWhere.prepare());
		DaoManager.unregisterDao(connectionSource, dao);
		return list;
	}
}
