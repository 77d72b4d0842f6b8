/*
 * Stand-in for the maker's report library: builds a ReportDatasource.
 */
package br.com.ralronex.fluent;

import br.com.ralronex.fluent.dataset.loader.ResultSetLoader;
import br.com.ralronex.fluent.param.Param;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class ReportDatasourceBuilder {

  private final List<ReportDatasource.Dataset> datasets = new ArrayList<>();
  private final List<Function<Map<String, ResultSet>, Set<Param>>> params = new ArrayList<>();

  public ReportDatasourceBuilder params(final Function<Map<String, ResultSet>, Set<Param>> loader) {
    params.add(loader);
    return this;
  }

  public ReportDatasourceBuilder add(final String tableName, final String subReportName, final ResultSetLoader loader) {
    datasets.add(new ReportDatasource.Dataset(tableName, subReportName, loader));
    return this;
  }

  public ReportDatasource build() {
    return new ReportDatasource(List.copyOf(datasets), List.copyOf(params));
  }
}
