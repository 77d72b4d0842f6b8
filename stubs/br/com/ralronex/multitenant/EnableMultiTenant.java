/*
 * Stand-in for the maker's multi-tenant library: a marker annotation with no behaviour of its own.
 */
package br.com.ralronex.multitenant;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface EnableMultiTenant {

}
