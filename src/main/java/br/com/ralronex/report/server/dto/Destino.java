/*
 * Report output destination, written to JSON as its one-letter code.
 */
package br.com.ralronex.report.server.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;

public enum Destino {
  EXPORT("E"),
  PRINTER("I");

  private final String codigo;

  Destino(final String codigo) {
    this.codigo = codigo;
  }

  @JsonValue
  public String getCodigo() {
    return codigo;
  }

  @JsonCreator
  public static Destino fromJson(final String value) {
    // Anything that is not "I" after trimming becomes EXPORT, including null or unknown codes. For
    // example, " I " gives PRINTER.
    if (Objects.nonNull(value) && value.trim().equals("I")) {
      return PRINTER;
    }

    return EXPORT;
  }
}
