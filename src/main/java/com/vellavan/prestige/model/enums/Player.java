/*
 * Up to four seats; their ordinals index the per-player arrays, and the turn passes to the next
 * ordinal.
 */
package com.vellavan.prestige.model.enums;

public enum Player
{
  PLAYER0, PLAYER1, PLAYER2, PLAYER3
}
