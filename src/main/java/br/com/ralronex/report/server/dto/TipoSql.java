/*
 * Four SQL kinds, each written by Jackson as its one-letter code and read back by fromJson;
 * PRINCIPAL maps to "S" and SUBRELATORIO to "N".
 */
package br.com.ralronex.report.server.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoSql {

    PRINCIPAL("S"), SUBRELATORIO("N"), PARAMETRO("P"), FUNCAO("F");

    private final String codigo;

    TipoSql(String codigo) {
        this.codigo = codigo;
    }

    @JsonValue
    public String getCodigo() {
        return codigo;
    }


    /**
     * Scans all four codes in order; "F" yields FUNCAO, while null or an unknown code throws
     * IllegalArgumentException.
     */
    @JsonCreator
    public static TipoSql fromJson(String value) {
        for (TipoSql tipo : TipoSql.values()) {
            if (tipo.getCodigo().equals(value)) {
                return tipo;
            }
        }

        throw new IllegalArgumentException("TipoSql inválido com código " + value);
    }
}
