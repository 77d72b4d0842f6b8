/*
 * For each row of a subreport's cached row set, builds a QR code image from the configured URL
 * prefix followed by the row's validation code, writes it as a blob into the qrcode_documento
 * column, and then hands the row set to the inherited processing. Rows without a validation code,
 * or a row set that lacks either column, pass through without an image.
 */
package br.com.ralronex.report.server.service;

import br.com.ralronex.report.CustomSqlRowSetResultSetExtractor;
import br.com.ralronex.report.server.util.GeradorQrCodeUtil;

import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.serial.SerialBlob;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class QrCodeDocumentoGeneratorRowSetExtractor extends CustomSqlRowSetResultSetExtractor {

  private static final String QRCODE_DOCUMENTO_COLUMN = "qrcode_documento";
  private static final String CODIGOVALIDACAO_COLUMN = "codigovalidacao";

  private final String subreportName;
  private final String urlParametro;

  public QrCodeDocumentoGeneratorRowSetExtractor(final String subreportName, final String urlParametro) {
    this.subreportName = subreportName;
    this.urlParametro = urlParametro;
  }

  @Override
  protected CachedRowSet modifySqlRowSet(CachedRowSet rowSet) throws SQLException {
    // Column presence is checked once; && short-circuits, so a missing codigovalidacao skips the
    // second lookup and its log entry.
    final boolean existsFieldCodigoValidacaoAndQrCode = existsField(rowSet, CODIGOVALIDACAO_COLUMN) &&
        existsField(rowSet, QRCODE_DOCUMENTO_COLUMN);
    while (rowSet.next()) {
      if (existsFieldCodigoValidacaoAndQrCode && rowSet.getString(CODIGOVALIDACAO_COLUMN) != null) {
        // Plain concatenation with no separator: prefix P with validation code ABC gives the QR
        // text PABC.
        final String textoQrCode = urlParametro.concat(rowSet.getString(CODIGOVALIDACAO_COLUMN));
        final byte[] imagem = GeradorQrCodeUtil.gerarImagemQrCode(textoQrCode, subreportName);
        if (imagem.length > 0) {
          log.debug("A imagem do QrCode foi gerada");
          SerialBlob blobImagem = new SerialBlob(imagem);
          rowSet.updateBlob(QRCODE_DOCUMENTO_COLUMN, blobImagem);
          log.debug("A imagem do QrCode foi inserida no rowset");
        }
      }
      rowSet.updateRow();
    }
    return super.modifySqlRowSet(rowSet);
  }

  private boolean existsField(CachedRowSet rowSet, String column) {
    try {
      rowSet.findColumn(column);
      return true;
    } catch (SQLException e) {
      log.error("Campo {} não encontrado no sql do subrelatório {}", column, subreportName, e);
      return false;
    }
  }

}
