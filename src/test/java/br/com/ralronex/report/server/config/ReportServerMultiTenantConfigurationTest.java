/*
 * Starts the whole Spring Boot application with service discovery off and multitenant.enabled set
 * to true, then checks that the context holds exactly one ReportServerMultiTenantConfiguration
 * bean.
 */
package br.com.ralronex.report.server.config;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

@SpringBootTest(properties = {"eureka.client.enabled=false", "multitenant.enabled=true"})
class ReportServerMultiTenantConfigurationTest {

  @Autowired
  private ApplicationContext context;

  @Test
  void carregaConfiguracaoMultiTenant() {
    assertThat(context.getBeansOfType(ReportServerMultiTenantConfiguration.class)).hasSize(1);
  }
}
