/*
 * Post-processes a cached row set before it reaches a subreport: for each row it renders the
 * barcode text into a BMP image and/or the PIX QR code text into an image, stores each as a blob
 * in that row's image column and commits the row. Which images are built depends on which column
 * pairs the row set has; with neither pair, the row set goes straight to the inherited processing.
 * The column checks run once before the loop, and the subreport name is used only for QR
 * generation and log messages.
 */
package br.com.ralronex.report.server.service;

import br.com.ralronex.core.utils.GeraImagemCodigoBarras;
import br.com.ralronex.report.CustomSqlRowSetResultSetExtractor;
import br.com.ralronex.report.server.util.GeradorQrCodeUtil;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Objects;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.serial.SerialBlob;

import lombok.extern.slf4j.Slf4j;

/**
 * Essa classe entende que o rowset possui o campo CodigoBarras, ela ira gerar o codigo de barras e adicionar a imagem em
 * um blob. Ao final retorna o Cached Rowset para que o Data Set possa utilizar a imagem em um sub relatório.
 */
@Slf4j
public class CodigoBarrasGeneratorRowSetExtractor extends CustomSqlRowSetResultSetExtractor {

  private final String subreportName;

  public CodigoBarrasGeneratorRowSetExtractor(final String subreportName) {
    this.subreportName = subreportName;
  }

  @Override
  protected CachedRowSet modifySqlRowSet(CachedRowSet rowSet) throws SQLException {

    // Both checks run before the cursor moves; a missing column is logged as an error and only
    // disables that image type instead of failing the report.
    boolean existsQrCodePix = existsFieldQrCodePix(rowSet);
    boolean existsCodigoBarras = existsFieldCodigoBarras(rowSet);
    if (log.isTraceEnabled()) {
      ResultSetMetaData metaData = rowSet.getMetaData();
      StringBuilder builder = new StringBuilder();
      for (int i = 1; i <= metaData.getColumnCount(); i++) {
        builder.append(metaData.getColumnName(i)).append(" - ");
      }
      log.trace("Colunas do rowset que está sendo processado: {}", builder);
    }
    log.trace("Possui codigo de barras: {}, possui qrcode: {}", existsCodigoBarras, existsQrCodePix);
    if (!existsCodigoBarras && !existsQrCodePix) { // campos codigoBarras e textoqrcode nao existem
      return super.modifySqlRowSet(rowSet);
    }
    // Each row is changed in place: the source text column is read, the image column is
    // overwritten, and updateRow commits the change before the cursor moves on.
    while (rowSet.next()) {
      if (existsCodigoBarras) {
        String codigoBarras = rowSet.getString("codigobarras");
        byte[] imagem = GeraImagemCodigoBarras.getImagemAsBMP(codigoBarras);
        // A null image leaves the row's barcode image column as it was loaded.
        if (Objects.nonNull(imagem)) {
          log.trace("A imagem do codigo de barras foi gerada");
          SerialBlob blobImagem = new SerialBlob(imagem);
          rowSet.updateBlob("codigobarrasimagem", blobImagem);
          log.trace("A imagem do codigo de barras foi inserida no rowset");
        }
      }
      if (existsQrCodePix) {
        String textoqrcodepix = rowSet.getString("textoqrcode");
        byte[] imagem = GeradorQrCodeUtil.gerarImagemQrCode(textoqrcodepix, subreportName);
        // Only a non-empty array is stored; an empty one leaves the QR image column unchanged.
        if (imagem.length > 0) {
          log.trace("A imagem do qr code pix foi gerada");
          SerialBlob blobImagem = new SerialBlob(imagem);
          rowSet.updateBlob("codigoqrcode", blobImagem);
          log.trace("A imagem do qr code pix foi inserida no rowset");
        }
      }
      rowSet.updateRow();
    }
    return super.modifySqlRowSet(rowSet);
  }

  private boolean existsFieldQrCodePix(CachedRowSet rowSet) {
    try {
      rowSet.findColumn("textoqrcode");
      rowSet.findColumn("codigoqrcode");
      return true;
    } catch (SQLException e) {
      log.error("Campos textoqrcode e codigoqrcode não encontrados no sql do subrelatório {}", subreportName, e);
      return false;
    }
  }

  private boolean existsFieldCodigoBarras(CachedRowSet rowSet) {
    try {
      rowSet.findColumn("CodigoBarrasImagem");
      rowSet.findColumn("CodigoBarras");
      return true;
    } catch (SQLException e) {
      log.error("Campos CodigoBarras e CodigoBarrasImagem não encontrados no sql do subrelatório {}", subreportName, e);
      return false;
    }
  }

}
