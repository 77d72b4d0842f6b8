/*
 * Mutable holder pairing a generated report's bytes with its file name.
 */
package br.com.ralronex.report.server.report;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ReportExecutionResult {
    private byte[] content;
    private String fileName;
}
