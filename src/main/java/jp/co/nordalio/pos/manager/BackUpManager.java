/*
 * Abstract pair: backUp works on E records via an ORMLite Dao; merge applies one E model to T
 * records.
 */
package jp.co.nordalio.pos.manager;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Backup/復元を実装するクラス
 */
public abstract class BackUpManager<T, E> {

    public abstract void backUp(Dao<E, Integer> dao, Object[] params) throws SQLException;

    public abstract void merge(Dao<T, Integer> dao, E model) throws SQLException;
}
