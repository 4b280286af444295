/*
 * The five kinds of move; BaseGameState.makeMove branches on these.
 */
package com.vellavan.prestige.model.enums;

public enum MoveType
{
  TAKE_COINS, BUY_CARD_FROM_TABLE, BUY_CARD_FROM_HAND, BOOK_CARD_FROM_TABLE, BOOK_CARD_FROM_DECK
}
