/*
 * Turns on multi-tenant support and monitoring only when the property multitenant.enabled equals
 * "true". If the property is missing or has any other value, neither is enabled.
 */
package br.com.ralronex.report.server.config;

import br.com.ralronex.monitoring.EnableMonitoring;
import br.com.ralronex.multitenant.EnableMultiTenant;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;

@EnableMultiTenant
@EnableMonitoring
@Configuration
@ConditionalOnProperty(
    name = "multitenant.enabled",
    havingValue = "true")
public class ReportServerMultiTenantConfiguration {

}
