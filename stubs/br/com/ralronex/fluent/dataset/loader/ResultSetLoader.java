/*
 * Stand-in for the maker's report library: loads one data set of a report.
 */
package br.com.ralronex.fluent.dataset.loader;

import java.sql.ResultSet;

public interface ResultSetLoader {

  ResultSet load();
}
