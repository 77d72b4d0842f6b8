/*
 * Stand-in for the maker's report library: builds the report of the engine stand-in, EloReport.
 */
package br.com.ralronex.report;

import br.com.ralronex.fluent.ReportDatasource;

import java.io.File;
import java.util.function.Supplier;

public final class EloReportFactory {

  private EloReportFactory() {
    super();
  }

  public static Builder crystal() {
    return new Builder();
  }

  public static final class Builder {

    private Supplier<File> reportFile;
    private ReportDatasource reportDatasource;

    public Builder reportFile(final Supplier<File> reportFile) {
      this.reportFile = reportFile;
      return this;
    }

    public Builder setReportDatasource(final ReportDatasource reportDatasource) {
      this.reportDatasource = reportDatasource;
      return this;
    }

    public EloReport build() {
      return new EloReport(reportFile.get(), reportDatasource);
    }
  }
}
