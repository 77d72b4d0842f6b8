package br.com.ralronex.report.server.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;
import java.util.EnumMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
public final class GeradorQrCodeUtil {

    private GeradorQrCodeUtil() {
        super();
    }

    /**
     * Width and height in pixels.
     */
    private static final int TAMANHO_IMAGEM_QRCODE = 300;

    /**
     * Método para gerar a imagem do QrCode
     *
     * @param textoqrcode texto a ser codificado no QrCode
     * @param reportName nome do relatório, usado no log de erro
     * @return bytes da imagem BMP, ou um array vazio se o texto for vazio ou ocorrer erro
     */
    public static byte[] gerarImagemQrCode(String textoqrcode, String reportName){
        // Null or empty text yields an empty array.
        if (StringUtils.isEmpty(textoqrcode)) {
            return new byte[0];
        }

        try (final ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // Level M lets a reader recover roughly 15% of damaged codewords.
            final Map<EncodeHintType, ErrorCorrectionLevel> hintMap = new EnumMap<>(EncodeHintType.class);

            // Tratativa dos níveis de correção
            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);

            // Criar uma matriz de bits
            final BitMatrix matrix = new MultiFormatWriter().encode(textoqrcode, BarcodeFormat.QR_CODE, TAMANHO_IMAGEM_QRCODE, TAMANHO_IMAGEM_QRCODE,
                hintMap);

            // Encoded as BMP.
            MatrixToImageWriter.writeToStream(matrix, "bmp", out);

            return out.toByteArray();
        } catch (Exception e) {
            // Failures are logged with the report name and the stack trace, then fall through to
            // the empty array, so callers cannot tell a failure from empty input.
            log.error("Erro ao gerar a imagem do qrcode, {}", reportName, e);
        }

        return new byte[0];
    }
}
