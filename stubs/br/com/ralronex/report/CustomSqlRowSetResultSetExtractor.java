/*
 * Stand-in for the maker's report library: turns the rows of a query into a CachedRowSet that subclasses
 * may change in modifySqlRowSet. The row set runs the query itself on the connection, so that it takes
 * the database's locatorsUpdateCopy and accepts updateBlob.
 */
package br.com.ralronex.report;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

public class CustomSqlRowSetResultSetExtractor {

  public CachedRowSet extractData(final Connection connection, final String sql, final Object... valores)
      throws SQLException {
    final CachedRowSet rowSet = RowSetProvider.newFactory().createCachedRowSet();
    rowSet.setCommand(sql);
    for (int i = 0; i < valores.length; i++) {
      rowSet.setObject(i + 1, valores[i]);
    }
    rowSet.execute(connection);
    final CachedRowSet modificado = modifySqlRowSet(rowSet);
    modificado.beforeFirst();
    return modificado;
  }

  protected CachedRowSet modifySqlRowSet(final CachedRowSet rowSet) throws SQLException {
    return rowSet;
  }
}
