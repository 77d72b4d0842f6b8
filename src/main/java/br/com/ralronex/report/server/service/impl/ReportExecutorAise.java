/*
 * Produces a PDF for a print request by building a report data source and running a stored Crystal
 * report template against it. Parameters come from the request; each subreport is fed from JSON
 * data embedded in the request, from a native parameter query, or from its SQL run over JDBC
 * through a row set extractor chosen by table name and the PUrlQRCode parameter. The template
 * bytes are loaded from RelArquivo, written to a temporary .rpt file for the export and deleted
 * afterwards; the result pairs the PDF bytes with a file name ending in .pdf.
 */
package br.com.ralronex.report.server.service.impl;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.ReportDatasourceBuilder;
import br.com.ralronex.fluent.dataset.loader.DatasetLoaders;
import br.com.ralronex.fluent.dataset.loader.ResultSetLoader;
import br.com.ralronex.fluent.param.Param;
import br.com.ralronex.report.CustomSqlRowSetResultSetExtractor;
import br.com.ralronex.report.EloReport;
import br.com.ralronex.report.EloReportFactory;
import br.com.ralronex.report.dataset.DatasetPackage;
import br.com.ralronex.report.server.domain.RelatorioArquivo;
import br.com.ralronex.report.server.dto.ImprimeRelatorioDTO;
import br.com.ralronex.report.server.dto.ParametroDTO;
import br.com.ralronex.report.server.dto.SubRelatorioDTO;
import br.com.ralronex.report.server.dto.TipoSql;
import br.com.ralronex.report.server.exception.RptNotFoundException;
import br.com.ralronex.report.server.report.ReportExecutionResult;
import br.com.ralronex.report.server.service.CodigoBarrasGeneratorRowSetExtractor;
import br.com.ralronex.report.server.service.QrCodeDocumentoGeneratorRowSetExtractor;
import br.com.ralronex.report.server.service.ReportExecutor;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.sql.DataSource;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class ReportExecutorAise implements ReportExecutor {

  private final EntityManager em;
  private final DataSource dataSource;
  private final ObjectMapper objectMapper;

  public ReportExecutorAise(final EntityManager em, final DataSource dataSource, final ObjectMapper objectMapper) {
    this.em = em;
    this.dataSource = dataSource;
    this.objectMapper = objectMapper;
  }

  @Override
  public ReportExecutionResult execute(final ImprimeRelatorioDTO imprimeRelatorioDTO) {
    // Request parameters are registered first; parameter subreports below call params again with
    // their own sets.
    ReportDatasourceBuilder builder = ReportDatasource
        .builder()
        .params(datasets -> loadParams(imprimeRelatorioDTO));

    final String paramQrCodeDocumento = extraiParametroQrCodeDocumento(imprimeRelatorioDTO);

    for (SubRelatorioDTO subRelatorioDTO : imprimeRelatorioDTO.getSubRelatorios()) {
      // Subreports flagged as internal data take their rows from JSON in the request, which is
      // deserialized once into a DatasetPackage; the loader converts it to a row set on each load
      // call. A null flag counts as false.
      if (BooleanUtils.isTrue(subRelatorioDTO.getInternalData())) {
        try {
          final DatasetPackage datasetPackage = objectMapper.readValue(subRelatorioDTO.getData(), DatasetPackage.class);
          ResultSetLoader loader = new ResultSetLoader() {
            @Override
            public ResultSet load() {
              return datasetPackage.toRowSet();
            }
          };
          builder.add(subRelatorioDTO.getTableName(), subRelatorioDTO.getSubReportName(), loader);
        } catch (IOException e) {
          // Malformed JSON aborts the whole report, and the message names the subreport.
          throw new UncheckedIOException(
              String.format("Erro ao carregar o DatasetPackage para o subrelatório %s", subRelatorioDTO.getSubReportName()), e);
        }
        continue;
      }

      // Parameter subreports add no dataset; the single row their query returns becomes extra
      // report parameters.
      if (TipoSql.PARAMETRO.equals(subRelatorioDTO.getTipoSql())) {
        builder.params(datasets -> loadSubReportParameter(subRelatorioDTO));
        continue;
      }

      CustomSqlRowSetResultSetExtractor extractor = new CustomSqlRowSetResultSetExtractor();
      // Assignment order sets the priority: a principal subreport gets the QR-document extractor
      // whenever PUrlQRCode is present, replacing the barcode extractor even when its table is
      // Bloqueto.
      if (isSubRelatorioBloqueto(subRelatorioDTO) || isSubRelatorioBloquetoAgrupado(subRelatorioDTO)) {
        log.trace("Usando row set extractor do codigo de barras.");
        extractor = new CodigoBarrasGeneratorRowSetExtractor(subRelatorioDTO.getSubReportName());
      }
      if( Objects.nonNull(paramQrCodeDocumento) && Boolean.TRUE.equals(subRelatorioDTO.getPrincipal())) {
        log.trace("Usando row set extractor do QrCode de Documentos.");
        extractor = new QrCodeDocumentoGeneratorRowSetExtractor(subRelatorioDTO.getSubReportName(), paramQrCodeDocumento);
      }
      builder.add(
        subRelatorioDTO.getTableName(),
        subRelatorioDTO.getSubReportName(),
        DatasetLoaders.jdbc(subRelatorioDTO.getSqlText(), Collections.emptyMap(), dataSource, extractor));
    }

    log.trace("montando data source");
    ReportDatasource datasource = builder.build();
    log.trace("finalizou datasource: {}", datasource);
    // The template file is created only after the data source is built, and the finally block
    // deletes it whether the export succeeds or throws; a failed delete is only logged.
    Path file = createTempReportFile(imprimeRelatorioDTO);
    log.trace("criou arquivo temporario");
    byte[] bytes;
    try {
      EloReport eloReport = EloReportFactory
          .crystal()
          .reportFile(file::toFile)
          .setReportDatasource(datasource)
          .build();
      log.trace("montou eloReport");
      bytes = eloReport.exportToPdf();
      log.trace("exportou o pdf para bytes");
    } finally {
      try {
        Files.delete(file);
      } catch (IOException e) {
        log.error("Erro ao remover arquivo temporário {}", file, e);
      }
    }

    // Checked after cleanup, so a null export still removes the template file.
    if (bytes == null) {
      throw new EloValidationException("Foi gerado um relatório vazio.");
    }

    return ReportExecutionResult.builder().content(bytes).fileName(getFileName(imprimeRelatorioDTO)).build();
  }

  /**
   * Returns the value of the first parameter named exactly PUrlQRCode (case-sensitive), or null
   * when there is none, which disables the QR-document extractor.
   */
  private String extraiParametroQrCodeDocumento(final ImprimeRelatorioDTO imprimeRelatorioDTO) {
    return imprimeRelatorioDTO.getParametros()
        .stream()
        .filter(p -> p.getNome().equals("PUrlQRCode"))
        .map(ParametroDTO::getValor)
        .findFirst()
        .orElse(null);
  }

  /**
   * The table name match ignores case, so BLOQUETO also selects the barcode extractor.
   */
  private boolean isSubRelatorioBloqueto(SubRelatorioDTO subRelatorioDTO) {
    String tableName = subRelatorioDTO.getTableName();
    return "Bloqueto".equalsIgnoreCase(tableName);
  }

  private boolean isSubRelatorioBloquetoAgrupado(SubRelatorioDTO subRelatorioDTO) {
    String tableName = subRelatorioDTO.getTableName();
    return "Bloqueto_Agrupado".equalsIgnoreCase(tableName);
  }

  /**
   * Blank names get a random UUID, and .pdf is appended unless already present: boleto becomes
   * boleto.pdf while a.pdf is kept. The suffix check is case-sensitive, so a.PDF becomes
   * a.PDF.pdf.
   */
  private String getFileName(ImprimeRelatorioDTO imprimeRelatorioDTO) {
    String fileName = imprimeRelatorioDTO.getFileName();
    if (StringUtils.isBlank(fileName)) {
      fileName = UUID.randomUUID().toString();
    }
    if (!fileName.endsWith(".pdf")) {
      return String.format("%s.pdf", fileName);
    }
    log.trace("File name resolvido: {}", fileName);
    return fileName;
  }

  /**
   * The parameters are collected into a set, so any that toCrystalParam maps to equal Param values
   * collapse into one.
   */
  private Set<Param> loadParams(final ImprimeRelatorioDTO imprimeRelatorioDTO) {
    return imprimeRelatorioDTO.getParametros().stream().map(ParametroDTO::toCrystalParam).collect(Collectors.toSet());
  }

  @SneakyThrows
  private Path createTempReportFile(ImprimeRelatorioDTO imprimeRelatorioDTO) {
    // Joins each template file with its grouping sequence; the sequence filter is appended only
    // for a positive sequenciaTipoEmissao, and ordering by arquivo with one max result picks the
    // lowest-named file.
    StringBuilder sql = new StringBuilder()
        .append("       Select arq.modulo, arq.tiporelatorio, arq.relatorio, arq.arquivo, arq.path, arq.rpt, arq.dataarquivo ")
        .append("    from RelArquivo arq")
        .append("      left outer join RelRelatorioAgrupar sequencia")
        .append("        on arq.Modulo = sequencia.Modulo and")
        .append("           arq.TipoRelatorio = sequencia.TipoRelatorio and")
        .append("           arq.Relatorio = sequencia.Relatorio and")
        .append("           arq.Arquivo = sequencia.arquivo")
        .append("      Where arq.Modulo = :modulo")
        .append("        and arq.TipoRelatorio = :tiporelatorio")
        .append("        and arq.Relatorio = :relatorio");
    if (hasSequenciaEmissao(imprimeRelatorioDTO)) {
      sql.append(" and sequencia.sequencia = :sequencia");
    }
    sql.append(" Order by arq.arquivo");
    Query query = em.createNativeQuery(sql.toString(), RelatorioArquivo.class)
        .setParameter("modulo", imprimeRelatorioDTO.getModulo())
        .setParameter("tiporelatorio", imprimeRelatorioDTO.getTipoRelatorio().getCodigo())
        .setParameter("relatorio", imprimeRelatorioDTO.getRelatorio())
        .setMaxResults(1);
    // Same condition as above, so the :sequencia placeholder and its value are always added
    // together.
    if (hasSequenciaEmissao(imprimeRelatorioDTO)) {
      query.setParameter("sequencia", imprimeRelatorioDTO.getSequenciaTipoEmissao());
    }
    RelatorioArquivo relatorioArquivo;
    try {
      relatorioArquivo = (RelatorioArquivo) query.getSingleResult();
    } catch (NoResultException e) {
      // No matching row surfaces as RptNotFoundException.
      throw new RptNotFoundException("Arquivo RTP não encontrado.", e);
    }
    byte[] rpt = relatorioArquivo.getRpt();
    // The relative directory resolves against the process working directory, and createTempFile
    // gives each request a unique file name there.
    Path baseDir = Paths.get("rpts");
    if (!Files.exists(baseDir)) {
      baseDir = Files.createDirectories(baseDir);
    }
    Path file = Files.createTempFile(baseDir, "", ".rpt");
    Files.write(file, rpt);
    return file;
  }

  private boolean hasSequenciaEmissao(ImprimeRelatorioDTO dto) {
    return Objects.nonNull(dto.getSequenciaTipoEmissao()) && dto.getSequenciaTipoEmissao() > 0;
  }

  /**
   * The params string holds field names separated by semicolons, matched by position to the
   * columns of the query's single row: PNome;PValor with a row (x, 5) gives PNome=x and PValor=5.
   * A single-column result arrives as a non-array (a null result included) and is wrapped in a
   * one-element array; a count mismatch is logged and thrown.
   */
  @SneakyThrows
  private Set<Param> loadSubReportParameter(final SubRelatorioDTO subRelatorioDTO) {
    String[] fields = subRelatorioDTO.getParams().split(";");
    Object result = em.createNativeQuery(subRelatorioDTO.getSqlText()).getSingleResult();
    Object[] values;
    if (result != null && result.getClass().isArray()) {
      values = (Object[]) result;
    } else {
      values = new Object[] { result };
    }
    if (fields.length != values.length) {
      if (log.isErrorEnabled()) {
        log.error(String.format(
            "Erro ao executar query do SubReport de Parâmetro: %s. Número de campos parametrizados: %d. Número de " +
                "campos retornados do select: %d",
            subRelatorioDTO.getSubReportName(), fields.length, values.length));
      }
      throw new IllegalArgumentException(String.format(
          "SubReport de Parâmetro inconsistente: %s. Número de campos parametrizados: %d. Número de " +
              "campos retornados do select: %d",
          subRelatorioDTO.getSubReportName(), fields.length, values.length));
    }
    Set<Param> params = new HashSet<>();
    for (int i = 0; i < fields.length; i++) {
      params.add(Param.of(fields[i], values[i]));
    }
    return params;
  }

}
