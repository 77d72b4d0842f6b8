/*
 * Stand-in for the maker's report library: the data sets and parameter loaders handed to the report engine.
 */
package br.com.ralronex.fluent;

import br.com.ralronex.fluent.dataset.loader.ResultSetLoader;
import br.com.ralronex.fluent.param.Param;

import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;
import lombok.Value;

@Getter
@ToString
@RequiredArgsConstructor
public class ReportDatasource {

  private final List<Dataset> datasets;
  /** Cada loader recebe os data sets já carregados, por nome da tabela. */
  private final List<Function<Map<String, ResultSet>, Set<Param>>> params;

  public static ReportDatasourceBuilder builder() {
    return new ReportDatasourceBuilder();
  }

  @Value
  public static class Dataset {

    String tableName;
    String subReportName;
    ResultSetLoader loader;
  }
}
