// Stand-in for AHibernate's BaseDao (not the real library): the data access calls on one
// entity type.
package com.tgb.lk.ahibernate.dao;

import java.util.List;

public interface BaseDao<T> {
    /** Every row of the entity's table. */
    List<T> find();

    /** Runs the query and maps each row's columns onto the entity's fields of the same names. */
    List<T> rawQuery(String sql, String[] selectionArgs);

    /** The row with this id, or null. */
    T get(Integer id);

    /** With autoIncrement the database picks the id; otherwise the entity's own id is stored. */
    void insert(T entity, boolean autoIncrement);

    void delete(int id);

    void deleteAll();
}
