/*
 * Counts and looks up coupon rows through ORMLite. Each method creates a DAO for MCoupon on the
 * stored connection source, runs one query, and then unregisters that DAO, so no cached instance
 * outlives the call.
 */
package jp.co.nordalio.pos.dao;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;

import jp.co.nordalio.pos.entity.MCoupon;

public class CouponDao {
	private AndroidConnectionSource connectionSource = null;
	
	public CouponDao(AndroidConnectionSource connectionSource) {
		this.connectionSource = connectionSource;
	}
	
	public long countOf() throws SQLException {
		Dao<MCoupon, Integer> dao = DaoManager.createDao(connectionSource, MCoupon.class);
		
		// Only rows whose delete flag equals 0 are counted.
		long count = dao.queryBuilder().where().eq(MCoupon.DEL_FLG, "0").countOf();
		
		DaoManager.unregisterDao(connectionSource, dao);
		
		return count;
	}
	
	
	public MCoupon findByCode(String code) throws SQLException {
		Dao<MCoupon, Integer> dao = DaoManager.createDao(connectionSource, MCoupon.class);
		
		// Returns the first undeleted row whose coupon code matches, or null when none does.
		MCoupon entity = dao.queryBuilder().where().eq(MCoupon.COUPON_CODE, code).and().eq(MCoupon.DEL_FLG, 0).queryForFirst();
		
		DaoManager.unregisterDao(connectionSource, dao);
		
		return entity;
	}
}
