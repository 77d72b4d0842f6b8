/*
 * Stand-in for the maker's core utilities: draws a boleto's barcode (Interleaved 2 of 5) with ZXing.
 */
package br.com.ralronex.core.utils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.j2se.MatrixToImageWriter;

import java.io.ByteArrayOutputStream;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class GeraImagemCodigoBarras {

  private static final int ALTURA_IMAGEM = 50;

  private GeraImagemCodigoBarras() {
    super();
  }

  /**
   * @return bytes da imagem BMP do código de barras, ou null se não puder ser desenhado
   */
  public static byte[] getImagemAsBMP(final String codigoBarras) {
    try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
      MatrixToImageWriter.writeToStream(
          new MultiFormatWriter().encode(codigoBarras, BarcodeFormat.ITF, 0, ALTURA_IMAGEM), "bmp", out);
      return out.toByteArray();
    } catch (Exception e) {
      log.error("Erro ao gerar a imagem do código de barras {}", codigoBarras, e);
      return null;
    }
  }
}
