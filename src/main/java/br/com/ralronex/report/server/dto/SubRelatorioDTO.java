/*
 * Mutable holder for one sub-report entry, built through Lombok's builder or either constructor
 * and read through generated getters; tipoSql holds a TipoSql constant.
 */
package br.com.ralronex.report.server.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Setter
@Getter
public class SubRelatorioDTO {

    private Integer codigo;

    private String subReportName;

    private String tableName;

    private String sqlText;

    private Boolean internalData;

    private Boolean principal;

    private String data;

    private TipoSql tipoSql;

    private String params;
}
