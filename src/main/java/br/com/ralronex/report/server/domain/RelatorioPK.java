/*
 * Composite key class for RelatorioArquivo; its field names and column mapping must match that
 * entity's four @Id fields.
 */
package br.com.ralronex.report.server.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.Data;

@Data
@Embeddable
public class RelatorioPK implements Serializable {

  private String modulo;
  @Column(name = "tiporelatorio")
  private String tipoRelatorio;
  private Integer relatorio;
  private Integer arquivo;

}
