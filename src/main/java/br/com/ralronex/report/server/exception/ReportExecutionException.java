/*
 * Unchecked exception that keeps the raw request text alongside the message and cause, so a
 * handler can report which input failed.
 */
package br.com.ralronex.report.server.exception;

import org.springframework.core.NestedRuntimeException;

public class ReportExecutionException extends NestedRuntimeException {
    private final String message;
    private final String requestBody;

    public ReportExecutionException(String msg, String requestBody, Throwable cause) {
        super(msg, cause);
        this.message = msg;
        this.requestBody = requestBody;
    }

    public String getRequestBody() {
        return requestBody;
    }

    /**
     * Returns the msg given to the constructor, unchanged.
     */
    @Override
    public String getMessage() {
        return message;
    }
}
