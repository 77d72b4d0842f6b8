/*
 * Stand-in for the report engine (a Crystal Reports renderer, not rebuilt here). It reads the .rpt file it
 * is given, loads every data set and parameter of the ReportDatasource and writes, with Apache PDFBox, a PDF
 * that lists the report file, each parameter and each table's rows; blob columns are drawn as images.
 */
package br.com.ralronex.report;

import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.param.Param;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import javax.imageio.ImageIO;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;

@RequiredArgsConstructor
public class EloReport {

  private static final float MARGEM = 40;
  private static final float ALTURA_LINHA = 14;
  private static final float ALTURA_MAXIMA_IMAGEM = 100;
  private static final float ESPACO_IMAGEM = 6;

  private final File reportFile;
  private final ReportDatasource reportDatasource;

  @SneakyThrows
  public byte[] exportToPdf() {
    final byte[] rpt = Files.readAllBytes(reportFile.toPath());
    final List<ResultSet> tabelas = new ArrayList<>();
    final Map<String, ResultSet> datasets = new LinkedHashMap<>();
    for (final ReportDatasource.Dataset dataset : reportDatasource.getDatasets()) {
      final ResultSet tabela = dataset.getLoader().load();
      tabelas.add(tabela);
      datasets.put(dataset.getTableName(), tabela);
    }
    final Set<Param> params = new LinkedHashSet<>();
    reportDatasource.getParams().forEach(loader -> params.addAll(loader.apply(datasets)));

    try (PDDocument documento = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
      final Pagina pagina = new Pagina(documento);
      pagina.texto(String.format("Relatório %s (%d bytes)", reportFile.getName(), rpt.length));
      pagina.texto("Parâmetros:");
      for (final Param param : params) {
        pagina.texto(String.format("  %s = %s", param.getName(), param.getValue()));
      }
      for (int i = 0; i < tabelas.size(); i++) {
        final ReportDatasource.Dataset dataset = reportDatasource.getDatasets().get(i);
        pagina.texto(String.format("Tabela %s (subrelatório %s):", dataset.getTableName(), dataset.getSubReportName()));
        escreveTabela(pagina, tabelas.get(i));
      }
      pagina.fecha();
      documento.save(out);
      return out.toByteArray();
    }
  }

  private void escreveTabela(final Pagina pagina, final ResultSet tabela) throws SQLException, IOException {
    final ResultSetMetaData metaData = tabela.getMetaData();
    final StringJoiner colunas = new StringJoiner(" | ", "  ", "");
    for (int i = 1; i <= metaData.getColumnCount(); i++) {
      colunas.add(metaData.getColumnName(i));
    }
    pagina.texto(colunas.toString());
    while (tabela.next()) {
      final StringJoiner linha = new StringJoiner(" | ", "  ", "");
      final List<byte[]> imagens = new ArrayList<>();
      for (int i = 1; i <= metaData.getColumnCount(); i++) {
        final Object valor = tabela.getObject(i);
        if (valor instanceof Blob) {
          final Blob blob = (Blob) valor;
          imagens.add(blob.getBytes(1, (int) blob.length()));
          linha.add("[imagem]");
        } else {
          linha.add(String.valueOf(valor));
        }
      }
      pagina.texto(linha.toString());
      for (final byte[] imagem : imagens) {
        pagina.imagem(imagem);
      }
    }
  }

  /** Escreve linhas e imagens de cima para baixo, abrindo uma página nova quando a atual acaba. */
  @RequiredArgsConstructor
  private static final class Pagina {

    private final PDDocument documento;
    private final PDType1Font fonte = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
    private PDPageContentStream conteudo;
    private float y;

    void texto(final String texto) throws IOException {
      reserva(ALTURA_LINHA);
      conteudo.beginText();
      conteudo.setFont(fonte, 10);
      conteudo.newLineAtOffset(MARGEM, y);
      conteudo.showText(texto.replaceAll("\\p{Cntrl}", " "));
      conteudo.endText();
    }

    void imagem(final byte[] bytes) throws IOException {
      final BufferedImage imagem = ImageIO.read(new ByteArrayInputStream(bytes));
      if (imagem == null) {
        return;
      }
      final float largura = PDRectangle.A4.getWidth() - 2 * MARGEM;
      final float escala = Math.min(1, Math.min(ALTURA_MAXIMA_IMAGEM / imagem.getHeight(), largura / imagem.getWidth()));
      reserva(imagem.getHeight() * escala + ESPACO_IMAGEM);
      conteudo.drawImage(LosslessFactory.createFromImage(documento, imagem), MARGEM, y,
          imagem.getWidth() * escala, imagem.getHeight() * escala);
    }

    private void reserva(final float altura) throws IOException {
      if (conteudo == null || y - altura < MARGEM) {
        fecha();
        final PDPage page = new PDPage(PDRectangle.A4);
        documento.addPage(page);
        conteudo = new PDPageContentStream(documento, page);
        y = PDRectangle.A4.getHeight() - MARGEM;
      }
      y -= altura;
    }

    void fecha() throws IOException {
      if (conteudo != null) {
        conteudo.close();
      }
    }
  }
}
