/*
 * Unchecked exception wrapping a message and the exception that caused it.
 */
package br.com.ralronex.report.server.exception;

public class RptNotFoundException extends RuntimeException {

    public RptNotFoundException(final String message, final Exception e) {
        super(message, e);
    }
}
