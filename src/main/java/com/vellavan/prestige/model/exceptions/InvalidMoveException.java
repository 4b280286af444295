/*
 * Unchecked exception, so makeMove throws it without a throws clause; each of its checks runs
 * before the game's fields are assigned.
 */
package com.vellavan.prestige.model.exceptions;

/*
 * Thrown for a move that breaks a rule of the game.
 */
public class InvalidMoveException extends RuntimeException
{
  public InvalidMoveException(String message)
  {
    super(message);
  }
}
