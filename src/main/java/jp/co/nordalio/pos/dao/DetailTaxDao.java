/*
 * Looks up one detail-tax row by receipt number and sequence number, using a DAO that is created
 * once in the constructor and kept for the object's life.
 */
package jp.co.nordalio.pos.dao;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;

import jp.co.nordalio.pos.entity.TDetailTax;

public class DetailTaxDao {
  private Dao<TDetailTax, Integer> dao;
  public DetailTaxDao(AndroidConnectionSource connectionSource) throws SQLException {
    dao = DaoManager.createDao(connectionSource, TDetailTax.class);
  }

  public TDetailTax find(String receiptNo, long seqNo) throws SQLException {
    // queryForFirst yields null when no row matches both columns.
    return dao.queryBuilder()
        .where().eq("receiptNo", receiptNo)
        .and().eq("seq_no", seqNo)
        .queryForFirst();
  }
}
