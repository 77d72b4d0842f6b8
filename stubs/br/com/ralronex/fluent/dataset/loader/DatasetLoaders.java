/*
 * Stand-in for the maker's report library: builds the loaders of a report's data sets.
 */
package br.com.ralronex.fluent.dataset.loader;

import br.com.ralronex.report.CustomSqlRowSetResultSetExtractor;

import java.sql.ResultSet;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterUtils;
import org.springframework.jdbc.core.namedparam.ParsedSql;

public final class DatasetLoaders {

  private DatasetLoaders() {
    super();
  }

  /**
   * Loader que executa o sql, com os parâmetros nomeados, no data source quando o data set é carregado e entrega as
   * linhas ao extractor.
   */
  public static ResultSetLoader jdbc(final String sql, final Map<String, ?> params, final DataSource dataSource,
      final CustomSqlRowSetResultSetExtractor extractor) {
    return () -> {
      final ParsedSql parsedSql = NamedParameterUtils.parseSqlStatement(sql);
      final MapSqlParameterSource source = new MapSqlParameterSource(params);
      return new JdbcTemplate(dataSource).execute((ConnectionCallback<ResultSet>) connection -> extractor.extractData(
          connection,
          NamedParameterUtils.substituteNamedParameters(parsedSql, source),
          NamedParameterUtils.buildValueArray(parsedSql, source, null)));
    };
  }
}
