/*
 * Applies when the cloud profile is not active. It makes Spring Security skip its filter chain for
 * public and actuator paths, and it lets every other request through without authentication or
 * CSRF checks.
 */
package br.com.ralronex.report.server.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.security.config.annotation.web.WebSecurityConfigurer;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.builders.WebSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;

@EnableWebSecurity
@Configuration
@Profile("!cloud")
public class OnPremiseSecurityConfiguration extends WebSecurityConfigurerAdapter
    implements WebSecurityConfigurer<WebSecurity> {

  @Override
  public void configure(final WebSecurity web) {
    web.ignoring().antMatchers("/public/*").antMatchers("/actuator/**");
  }

  @Override
  protected void configure(final HttpSecurity http) throws Exception {
    http.csrf().disable().authorizeRequests().anyRequest().permitAll();
  }

}
