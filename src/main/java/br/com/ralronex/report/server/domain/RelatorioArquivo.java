/*
 * Read-only JPA mapping of the relarquivo table, where each row stores one report file keyed by
 * module, report type, report number and file number through RelatorioPK.
 */
package br.com.ralronex.report.server.domain;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.Immutable;

@Data
@EqualsAndHashCode(of = {"modulo", "tipoRelatorio", "relatorio", "arquivo"})
@Entity
@Table(name = "relarquivo")
@IdClass(RelatorioPK.class)
@Immutable
public class RelatorioArquivo {

  @Id
  private String modulo;
  @Id
  @Column(name = "tiporelatorio")
  private String tipoRelatorio;
  @Id
  private Integer relatorio;
  @Id
  private Integer arquivo;
  private String path;
  private byte[] rpt;
  @Column(name = "dataarquivo")
  private LocalDateTime dataArquivo;

}
