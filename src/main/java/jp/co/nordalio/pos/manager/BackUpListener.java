/*
 * Abstract hook that restores T records through an Integer-keyed ORMLite Dao.
 */
package jp.co.nordalio.pos.manager;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Backup/復元を実装するクラス
 */
public abstract class BackUpListener<T> {

    public abstract void restore(Dao<T, Integer> dao, Object[] params) throws SQLException;
}
