/*
 * Serves report generation and a report count over HTTP. Both POST variants of api/report hand
 * their bytes to executeReport, which parses them as JSON into ImprimeRelatorioDTO, runs
 * ReportExecutor and writes the resulting bytes and file name to the servlet response through
 * ResponseUtils.writePdfToResponse. A failure while parsing, executing or writing is rethrown as
 * ReportExecutionException carrying the original body as text. The count endpoint runs a native
 * SQL count through the injected EntityManager.
 */
package br.com.ralronex.report.server.resource;

import br.com.ralronex.core.utils.web.ResponseUtils;
import br.com.ralronex.report.server.dto.ImprimeRelatorioDTO;
import br.com.ralronex.report.server.exception.ReportExecutionException;
import br.com.ralronex.report.server.exception.RptNotFoundException;
import br.com.ralronex.report.server.report.ReportExecutionResult;
import br.com.ralronex.report.server.service.ReportExecutor;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Optional;

import javax.persistence.EntityManager;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RequestMapping
@Slf4j
@RestController
@RequiredArgsConstructor
public class ReportResource {

    private final ReportExecutor reportExecutor;
    private final ObjectMapper objectMapper;
    private final EntityManager entityManager;

    /**
     * Parsing and execution are wrapped separately so each failure gets its own message; new
     * String(content) decodes the body with the platform default charset.
     */
    private ReportExecutionResult executeReport(byte[] content, HttpServletResponse response) {
        ImprimeRelatorioDTO dto;
        try {
            dto = objectMapper.readValue(content, ImprimeRelatorioDTO.class);
            // A JsonProcessingException from pretty-printing is also an IOException, so a DTO that
            // cannot be written back is reported as a parse error.
            log.debug(objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(dto));
        } catch (IOException e) {
            log.error("Erro durante o parse do json", e);
            throw new ReportExecutionException("Erro durante o parse do json", new String(content), e);
        }

        try {
            ReportExecutionResult executionResult = reportExecutor.execute(dto);
            ResponseUtils.writePdfToResponse(response, executionResult.getContent(), executionResult.getFileName());
            return executionResult;
        } catch (RptNotFoundException e) {
            log.error("Erro na geração do relatório", e);
            throw new ReportExecutionException(e.getMessage(), new String(content), e);
        } catch (Exception e) {
            log.error("Erro na geração do relatório", e);
            throw new ReportExecutionException("Erro na geração do relatório", new String(content), e);
        }
    }

    @PostMapping("api/report")
    public void executeReportAsPDF(@RequestBody byte[] content, HttpServletResponse response) {
        executeReport(content, response);
    }

    /**
     * Shares the api/report path; Spring sends multipart/form-data requests here because of
     * consumes, and the bytes of the part named dto follow the same path.
     */
    @PostMapping(value = "api/report", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public void executeReportAsPDFMultiPartGzipped(@RequestParam("dto") MultipartFile file, HttpServletResponse response, HttpServletRequest request) throws IOException {
        executeReport(file.getBytes(), response);
    }

    @GetMapping("/api/report/count")
    public ResponseEntity<Object> count() {
        log.info("Buscando relatórios do banco de dados.");

        // The numeric type depends on the driver, so it is only formatted with %s: a count of 3
        // gives "Foram encontrados 3 relatórios.", and zero takes that branch too, since only null
        // reaches the fallback.
        Object count = entityManager.createNativeQuery("select count(*) from relrelatorio").getSingleResult();

        Object body = Optional.ofNullable(count)
                .map(v -> String.format("Foram encontrados %s relatórios.", v))
                .orElse("Nenhum relatório encontrado!");

        return ResponseEntity.ok(body);
    }
}
