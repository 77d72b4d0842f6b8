/*
 * Turns a ReportExecutionException thrown by any controller into a 400 Bad Request JSON response
 * carrying the exception message and the request body; other exceptions fall back to the handling
 * inherited from ResponseEntityExceptionHandler.
 */
package br.com.ralronex.report.server.exception;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

@ControllerAdvice
public class ReportControllerAdvice extends ResponseEntityExceptionHandler {

  @ExceptionHandler(ReportExecutionException.class)
  @ResponseBody
  ResponseEntity<ReportExecutionError> handleReportExecutionException(final HttpServletRequest request, final ReportExecutionException exception) {
    // The third argument is passed as null, so this handler never fills that field of the error
    // body.
    final ReportExecutionError reportError = new ReportExecutionError(exception.getMessage(), exception.getRequestBody(), null);
    return ResponseEntity.badRequest().contentType(MediaType.APPLICATION_JSON).body(reportError);
  }

}
