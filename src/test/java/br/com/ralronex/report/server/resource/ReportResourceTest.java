/*
 * Drives the /api/report endpoints through MockMvc against the full application context, with a
 * real database reached through JdbcTemplate, and reads each returned PDF back with PDFBox to
 * check what was printed. Before every test, preparaRelatorio rewrites the TST module's rows so
 * that report 1 has two stored .rpt files, of 1 and 2 bytes, and one grouping row. Each test
 * starts its request from relatorio(), which sets the module, the report, a PEmpresa parameter and
 * an "itens" sub-report, and then overrides or adds pieces. imprime posts the request as JSON, and
 * imprimeOk also requires a 200. texto and codigosDasImagens then inspect the PDF's text or its
 * first-page images.
 */
package br.com.ralronex.report.server.resource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.matchesPattern;
import static org.hamcrest.Matchers.nullValue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.ralronex.report.server.dto.ImprimeRelatorioDTO;
import br.com.ralronex.report.server.dto.ParametroDTO;
import br.com.ralronex.report.server.dto.SubRelatorioDTO;
import br.com.ralronex.report.server.dto.TipoRelatorio;
import br.com.ralronex.report.server.dto.TipoSql;

import com.fasterxml.jackson.databind.ObjectMapper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

@SpringBootTest(properties = "eureka.client.enabled=false")
@AutoConfigureMockMvc
class ReportResourceTest {

  /**
   * Module key on every row this class writes. The setup deletes only rows with this key, so other
   * modules' data stay as they are.
   */
  private static final String MODULO = "TST";
  /**
   * Forty-four digits that the bloqueto query returns as codigobarras. One image in the PDF must
   * decode back to exactly this string.
   */
  private static final String CODIGO_BARRAS = "23791843400000010003381260000000000300000000";
  /**
   * One-row query with the columns item and nome. The print tests look for its row, printed as "1
   * | Caneta".
   */
  private static final String SQL_ITENS = "select 1 as item, 'Caneta' as nome";

  @Autowired
  private MockMvc mockMvc;
  @Autowired
  private ObjectMapper objectMapper;
  @Autowired
  private JdbcTemplate jdbcTemplate;

  @BeforeEach
  void preparaRelatorio() {
    // Clears the grouping and file rows before the report row, and the inserts below go in the
    // reverse order. Every test therefore starts from the same report 1, whatever an earlier test
    // left.
    for (String tabela : List.of("relrelatorioagrupar", "relarquivo", "relrelatorio")) {
      jdbcTemplate.update("delete from " + tabela + " where modulo = ?", MODULO);
    }
    jdbcTemplate.update("insert into relrelatorio (modulo, tiporelatorio, relatorio) values (?, 'S', 1)", MODULO);
    final String arquivo = "insert into relarquivo (modulo, tiporelatorio, relatorio, arquivo, rpt) values (?, 'S', 1, ?, ?)";
    // The two files' contents are 1 and 2 bytes long. The PDF header prints the chosen file's
    // size, so "(1 bytes)" or "(2 bytes)" in the text shows which file was picked.
    jdbcTemplate.update(arquivo, MODULO, 1, "a".getBytes());
    jdbcTemplate.update(arquivo, MODULO, 2, "bb".getBytes());
    // Grouping row for report 1 ending in the values 2 and 3.
    // sequenciaTipoEmissaoEscolheArquivoAgrupado shows that emission sequence 3 selects the 2-byte
    // file.
    jdbcTemplate.update("insert into relrelatorioagrupar values (?, 'S', 1, 2, 3)", MODULO);
  }

  @Test
  void imprimeRelatorioDoJson() throws Exception {
    // The file name "boleto" comes back with ".pdf" appended in the attachment header.
    final byte[] pdf = imprime(relatorio("boleto").build())
        .andExpect(status().isOk())
        .andExpect(content().contentType(MediaType.APPLICATION_PDF))
        .andExpect(header().string("Content-Disposition", "attachment; filename=\"boleto.pdf\""))
        .andReturn().getResponse().getContentAsByteArray();

    // Expects the PEmpresa parameter line and the single row produced by SQL_ITENS.
    assertThat(texto(pdf)).contains("PEmpresa = Ralronex", "1 | Caneta");
  }

  @Test
  void imprimeRelatorioDoMultipart() throws Exception {
    final byte[] json = objectMapper.writeValueAsBytes(relatorio("boleto").build());
    // Sends the same JSON as a multipart part named "dto" instead of as the request body, and
    // expects the same printed content.
    final byte[] pdf = mockMvc.perform(multipart("/api/report").file(new MockMultipartFile("dto", json)))
        .andExpect(status().isOk())
        .andReturn().getResponse().getContentAsByteArray();

    assertThat(texto(pdf)).contains("PEmpresa = Ralronex", "1 | Caneta");
  }

  @Test
  void contaRelatorios() throws Exception {
    // Counts every row of relrelatorio, not only TST's, so the expected message matches whatever
    // the database holds.
    final Long total = jdbcTemplate.queryForObject("select count(*) from relrelatorio", Long.class);

    mockMvc.perform(get("/api/report/count"))
        .andExpect(status().isOk())
        .andExpect(content().string(String.format("Foram encontrados %d relatórios.", total)));
  }

  @Test
  void respondeErroDoJsonIlegivel() throws Exception {
    // A body that is not JSON must give 400 with the parse message, echo the raw body and return
    // no stack trace.
    mockMvc.perform(post("/api/report").contentType(MediaType.APPLICATION_JSON).content("nao e json"))
        .andExpect(status().isBadRequest())
        .andExpect(jsonPath("$.message").value("Erro durante o parse do json"))
        .andExpect(jsonPath("$.requestBody").value("nao e json"))
        .andExpect(jsonPath("$.stackTrace").value(nullValue()));
  }

  @Test
  void respondeErroSemArquivoRpt() throws Exception {
    // TST has no file rows for report 99, so printing it must give 400 with this message.
    imprime(relatorio("x").relatorio(99).build())
        .andExpect(status().isBadRequest())
        .andExpect(jsonPath("$.message").value("Arquivo RTP não encontrado."));
  }

  @Test
  void sequenciaTipoEmissaoEscolheArquivoAgrupado() throws Exception {
    // Without an emission sequence the 1-byte file is printed. With sequence 3 the grouping row
    // leads to the 2-byte file.
    assertThat(texto(imprimeOk(relatorio("x").build()))).contains("(1 bytes)");
    assertThat(texto(imprimeOk(relatorio("x").sequenciaTipoEmissao(3).build()))).contains("(2 bytes)");
  }

  @Test
  void subRelatorioDeParametroDaValoresAosNomes() throws Exception {
    final ImprimeRelatorioDTO dto = relatorio("x")
        .subRelatorio(parametros("select 'Rua A' as endereco, 42 as numero", "PEndereco;PNumero"))
        .build();

    // A PARAMETRO sub-report maps the query's columns, in order, onto the names separated by ";".
    // Here endereco becomes PEndereco = Rua A and numero becomes PNumero = 42. A null column value
    // prints as "null".
    assertThat(texto(imprimeOk(dto))).contains("PEndereco = Rua A", "PNumero = 42");
    assertThat(texto(imprimeOk(relatorio("x").subRelatorio(parametros("select cast(null as text)", "PVazio")).build())))
        .contains("PVazio = null");
  }

  @Test
  void subRelatorioDeParametroComContagemDiferenteRespondeErro() throws Exception {
    final ImprimeRelatorioDTO dto = relatorio("x")
        .subRelatorio(parametros("select 'Rua A' as endereco, 42 as numero", "PEndereco"))
        .build();

    // Two columns but only one name must fail with 400 and the generic generation message.
    imprime(dto)
        .andExpect(status().isBadRequest())
        .andExpect(jsonPath("$.message").value("Erro na geração do relatório"));
  }

  @Test
  void subRelatorioComDadosInternos() throws Exception {
    // Internal data bypass SQL: the JSON's columns and rows become the "Dados" table, printed with
    // a header line and one line per row.
    final ImprimeRelatorioDTO dto = relatorio("x")
        .subRelatorio(SubRelatorioDTO.builder().subReportName("dados").tableName("Dados").internalData(true)
            .data("{\"columns\": [\"codigo\", \"nome\"], \"rows\": [[7, \"Ana\"]]}").build())
        .build();

    assertThat(texto(imprimeOk(dto))).contains("Tabela Dados (subrelatório dados):", "codigo | nome", "7 | Ana");
  }

  @Test
  void bloquetoEPrincipalDesenhamCodigoDeBarrasEQrCodes() throws Exception {
    // The barcode and QR code image columns are null in both queries, so every image checked below
    // has to be drawn from the text columns.
    final ImprimeRelatorioDTO dto = relatorio("x")
        .parametros(List.of(new ParametroDTO("PUrlQRCode", "https://valida.test/")))
        .subRelatorio(SubRelatorioDTO.builder().subReportName("boleto").tableName("Bloqueto").tipoSql(TipoSql.SUBRELATORIO)
            .sqlText("select '" + CODIGO_BARRAS + "' as codigobarras, null::bytea as codigobarrasimagem, "
                + "'pix-texto' as textoqrcode, null::bytea as codigoqrcode").build())
        .subRelatorio(SubRelatorioDTO.builder().subReportName("documento").tableName("Documento").principal(true)
            .tipoSql(TipoSql.PRINCIPAL)
            .sqlText("select 'ABC123' as codigovalidacao, null::bytea as qrcode_documento"
                + " union all select null, null").build())
        .build();

    assertThat(codigosDasImagens(imprimeOk(dto)))
        .containsExactlyInAnyOrder(CODIGO_BARRAS, "pix-texto", "https://valida.test/ABC123");
  }

  @Test
  void nomeDoArquivo() throws Exception {
    // A name that already ends in ".pdf" is kept as it is.
    imprime(relatorio("nota.pdf").build())
        .andExpect(header().string("Content-Disposition", "attachment; filename=\"nota.pdf\""));
    // A blank name is replaced by 36 hex digits and dashes followed by ".pdf".
    imprime(relatorio(" ").build())
        .andExpect(header().string("Content-Disposition",
            matchesPattern("attachment; filename=\"[0-9a-f-]{36}\\.pdf\"")));
  }

  /**
   * Returns the builder unbuilt, so each test can override fields or add sub-reports before
   * calling build.
   */
  private ImprimeRelatorioDTO.ImprimeRelatorioDTOBuilder relatorio(final String fileName) {
    return ImprimeRelatorioDTO.builder()
        .modulo(MODULO)
        .tipoRelatorio(TipoRelatorio.SISTEMA)
        .relatorio(1)
        .fileName(fileName)
        .parametros(List.of(new ParametroDTO("PEmpresa", "Ralronex")))
        .subRelatorio(SubRelatorioDTO.builder().subReportName("itens").tableName("Itens").tipoSql(TipoSql.SUBRELATORIO)
            .sqlText(SQL_ITENS).build());
  }

  private SubRelatorioDTO parametros(final String sql, final String nomes) {
    // Builds a PARAMETRO sub-report whose params string lists the parameter names separated by
    // ";".
    return SubRelatorioDTO.builder().subReportName("param").tipoSql(TipoSql.PARAMETRO).sqlText(sql).params(nomes).build();
  }

  private ResultActions imprime(final ImprimeRelatorioDTO dto) throws Exception {
    return mockMvc.perform(post("/api/report").contentType(MediaType.APPLICATION_JSON)
        .content(objectMapper.writeValueAsBytes(dto)));
  }

  private byte[] imprimeOk(final ImprimeRelatorioDTO dto) throws Exception {
    return imprime(dto).andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
  }

  /**
   * Decodes every XObject on page 1 as a barcode or QR code. A non-image XObject fails the cast,
   * and an image ZXing cannot read makes decode throw; either way the test fails.
   */
  private List<String> codigosDasImagens(final byte[] pdf) throws Exception {
    final List<String> codigos = new ArrayList<>();
    try (PDDocument documento = Loader.loadPDF(pdf)) {
      final PDResources recursos = documento.getPage(0).getResources();
      for (COSName nome : recursos.getXObjectNames()) {
        final BufferedImage imagem = ((PDImageXObject) recursos.getXObject(nome)).getImage();
        codigos.add(new MultiFormatReader().decode(
            new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(imagem)))).getText());
      }
    }
    return codigos;
  }

  private String texto(final byte[] pdf) throws Exception {
    try (PDDocument documento = Loader.loadPDF(pdf)) {
      // Extracts the text of every page, in reading order, for the substring checks.
      return new PDFTextStripper().getText(documento);
    }
  }
}
