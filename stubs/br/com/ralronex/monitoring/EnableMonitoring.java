/*
 * Stand-in for the maker's monitoring library: a marker annotation with no behaviour of its own.
 */
package br.com.ralronex.monitoring;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface EnableMonitoring {

}
