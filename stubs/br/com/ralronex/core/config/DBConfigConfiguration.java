/*
 * Stand-in for the maker's database configuration library: a plain configuration; the data source
 * comes from the Spring settings (spring.datasource.*).
 */
package br.com.ralronex.core.config;

import org.springframework.context.annotation.Configuration;

@Configuration
public class DBConfigConfiguration {

}
