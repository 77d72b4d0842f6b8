/*
 * Contract that turns one ImprimeRelatorioDTO request into a ReportExecutionResult;
 * implementations decide how.
 */
package br.com.ralronex.report.server.service;

import br.com.ralronex.report.server.dto.ImprimeRelatorioDTO;
import br.com.ralronex.report.server.report.ReportExecutionResult;

public interface ReportExecutor {

    ReportExecutionResult execute(ImprimeRelatorioDTO imprimeRelatorioDTO);
}
