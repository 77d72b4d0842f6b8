/*
 * Boots the report server as a Spring Boot application, registers it with a Eureka service
 * registry as a client and imports DBConfigConfiguration into the context.
 */
package br.com.ralronex.report.server;

import br.com.ralronex.core.config.DBConfigConfiguration;

import java.net.UnknownHostException;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.security.servlet.SecurityAutoConfiguration;
import org.springframework.cloud.netflix.eureka.EnableEurekaClient;
import org.springframework.context.annotation.Import;

/**
 * Excluding SecurityAutoConfiguration drops Boot's default servlet security, so web security comes
 * from explicitly declared configuration classes instead.
 */
@SpringBootApplication(exclude = SecurityAutoConfiguration.class)
@Import(value = {DBConfigConfiguration.class})
@EnableEurekaClient
@SuppressWarnings("squid:S1118")
public class ReportServerApplication {

  /**
   * Método principal.
   *
   * @param args lista de argumentos
   * @throws UnknownHostException em caso de falha
   */
  public static void main(final String[] args) throws UnknownHostException {
    SpringApplication.run(ReportServerApplication.class, args);
  }
}
