/*
 * Names the three kinds of computer player.
 */
package com.vellavan.prestige.model.enums;

public enum BotTypes
{
  RANDOM, BUYER, EQUAL_BONUS
}
