/*
 * Stand-in for the maker's report library: a report parameter, name and value.
 */
package br.com.ralronex.fluent.param;

import lombok.Value;

@Value(staticConstructor = "of")
public class Param {

  String name;
  Object value;
}
