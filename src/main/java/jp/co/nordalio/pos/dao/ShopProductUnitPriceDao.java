/*
 * Reads shop product unit-price rows either through a DAO built from a given connection source or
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
import jp.co.nordalio.pos.entity.MShopProductUnitPrice;

public class ShopProductUnitPriceDao {
	Dao<MShopProductUnitPrice, Integer> dao;
	DatabaseHelper helper;

	public ShopProductUnitPriceDao(AndroidConnectionSource connectionSource) throws SQLException {
		dao = DaoManager.createDao(connectionSource, MShopProductUnitPrice.class);
	}

	/**
	 * Builds a helper only; getCount or findById fetches the DAO from it on first use.
	 */
	public ShopProductUnitPriceDao(PosActivity activity){
		helper = new DatabaseHelper(activity.getApplicationContext());
	}

	public long getCount() throws SQLException {
		try {
			if(dao == null) {
				dao =helper.getDao(MShopProductUnitPrice.class);
			}
			return dao.countOf();
		} catch (SQLException e) {
			// On failure the stack trace is printed, and a new SQLException without the original
			// cause is thrown in its place.
			e.printStackTrace();
		}
		throw new SQLException();
	}

	public MShopProductUnitPrice findById(long id) throws SQLException {
		if(dao == null) {
			dao =helper.getDao(MShopProductUnitPrice.class);
		}
		// Returns the first row whose id column matches, or null when none does.
		return dao.queryBuilder().where().eq("id", id).queryForFirst();
	}

}
