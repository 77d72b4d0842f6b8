/*
 * Report parameter held as a name and value string pair and converted to the reporting library's
 * Param by toCrystalParam.
 */
package br.com.ralronex.report.server.dto;

import br.com.ralronex.fluent.param.Param;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class ParametroDTO {

  private String nome;
  private String valor;

  public Param toCrystalParam() {
    return Param.of(nome, valor);
  }
}
