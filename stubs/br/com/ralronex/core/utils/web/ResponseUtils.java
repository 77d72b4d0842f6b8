/*
 * Stand-in for the maker's core web utilities: writes a PDF to the HTTP response.
 */
package br.com.ralronex.core.utils.web;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

public final class ResponseUtils {

  private ResponseUtils() {
    super();
  }

  public static void writePdfToResponse(final HttpServletResponse response, final byte[] bytes, final String fileName)
      throws IOException {
    response.setContentType(MediaType.APPLICATION_PDF_VALUE);
    response.setHeader(HttpHeaders.CONTENT_DISPOSITION, ContentDisposition.attachment().filename(fileName).build().toString());
    response.setContentLength(bytes.length);
    response.getOutputStream().write(bytes);
    response.flushBuffer();
  }
}
