/*
 * Immutable value holding an error message, the request body text and a stack trace string.
 */
package br.com.ralronex.report.server.exception;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ReportExecutionError {
    private final String message;
    private final String requestBody;
    private final String stackTrace;
}
