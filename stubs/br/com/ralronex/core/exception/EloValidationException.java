/*
 * Stand-in for the maker's core library: the validation exception, a runtime exception with a message.
 */
package br.com.ralronex.core.exception;

public class EloValidationException extends RuntimeException {

  public EloValidationException(final String message) {
    super(message);
  }
}
