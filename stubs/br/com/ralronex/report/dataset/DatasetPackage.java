/*
 * Stand-in for the maker's report library: a data set sent inside the request, as column names and rows,
 * e.g. {"columns": ["codigo", "nome"], "rows": [[1, "Ana"]]}.
 */
package br.com.ralronex.report.dataset;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.List;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

import lombok.Data;
import lombok.SneakyThrows;

@Data
public class DatasetPackage {

  private List<String> columns;
  private List<List<Object>> rows;

  @SneakyThrows
  public ResultSet toRowSet() {
    final RowSetMetaDataImpl metaData = new RowSetMetaDataImpl();
    metaData.setColumnCount(columns.size());
    for (int i = 1; i <= columns.size(); i++) {
      metaData.setColumnName(i, columns.get(i - 1));
      metaData.setColumnType(i, Types.JAVA_OBJECT);
      metaData.setNullable(i, ResultSetMetaData.columnNullable);
    }
    final CachedRowSet rowSet = RowSetProvider.newFactory().createCachedRowSet();
    rowSet.setMetaData(metaData);
    for (final List<Object> row : rows) {
      rowSet.moveToInsertRow();
      for (int i = 1; i <= columns.size(); i++) {
        rowSet.updateObject(i, row.get(i - 1));
      }
      rowSet.insertRow();
    }
    rowSet.moveToCurrentRow();
    rowSet.beforeFirst();
    return rowSet;
  }
}
