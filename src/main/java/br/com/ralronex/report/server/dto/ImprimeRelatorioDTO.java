/*
 * Request to print or export one report, identified by module, type and number, with its
 * parameters, subreports, destination and optional raw data.
 */
package br.com.ralronex.report.server.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.Singular;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class ImprimeRelatorioDTO {

  private String modulo;
  private TipoRelatorio tipoRelatorio;
  private Integer relatorio;
  private Destino destino;
  private Integer sequenciaTipoEmissao;
  private String fileName;
  private Boolean toTable;
  private List<ParametroDTO> parametros;
  @Singular
  private List<SubRelatorioDTO> subRelatorios;
  private byte[] data;

}
