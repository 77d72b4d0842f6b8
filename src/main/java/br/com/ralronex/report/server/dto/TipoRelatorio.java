/*
 * Two report kinds, each tied to a one-letter code that Jackson writes instead of the constant
 * name and parses back through fromJson.
 */
package br.com.ralronex.report.server.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoRelatorio {
    SISTEMA("S"),
    USUARIO("U");

    private final String codigo;

    TipoRelatorio(String codigo) {
        this.codigo = codigo;
    }

    @JsonValue
    public String getCodigo() {
        return codigo;
    }

    /**
     * Matching is exact and case-sensitive: "U" gives USUARIO, while "u", null or any other text
     * throws IllegalArgumentException.
     */
    @JsonCreator
    public static TipoRelatorio fromJson(String value) {
        for (TipoRelatorio tipo : TipoRelatorio.values()) {
            if (tipo.getCodigo().equals(value)) {
                return tipo;
            }
        }

        throw new IllegalArgumentException("TipoRelatorio inválido com código " + value);
    }
}
