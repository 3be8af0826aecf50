/*
 * Reads product unit-price rows either through a DAO built from a given connection source or
 * through one fetched lazily from a DatabaseHelper. Each constructor fills exactly one of dao and
 * helper, and both methods make sure dao is set before querying.
 */
package jp.co.nordalio.pos.dao;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.entity.MProductUnitPrice;

public class ProductUnitPriceDao {
	Dao<MProductUnitPrice , Integer> dao;
	DatabaseHelper helper;
	
	public ProductUnitPriceDao(AndroidConnectionSource connectionSource) throws SQLException {
		dao = DaoManager.createDao(connectionSource, MProductUnitPrice.class);
	}
	
	/**
	 * Builds a helper only; getCount or findById fetches the DAO from it on first use.
	 */
	public ProductUnitPriceDao(PosActivity activity){
		helper = new DatabaseHelper(activity.getApplicationContext());
	}
	
	public long getCount() throws SQLException {
		try {
			if(dao == null) {
				dao =helper.getDao(MProductUnitPrice.class);
			}
			return dao.countOf();
		} catch (SQLException e) {
			// On failure the stack trace is printed, and a new SQLException without the original
			// cause is thrown in its place.
			e.printStackTrace();
		}
		throw new SQLException();
	}
	
	public MProductUnitPrice findById(long productId) throws SQLException {
		if(dao == null) {
			dao =helper.getDao(MProductUnitPrice.class);
		}
		// Returns the first row with this product_id, or null when none matches.
		return dao.queryBuilder().where().eq("product_id", productId).queryForFirst();
	}

}
