/*
 * The three card levels; their ordinals index the decks and table rows of BaseGameState.
 */
package com.vellavan.prestige.model.enums;

public enum CardLevel
{
  ONE, TWO, THREE
}
