/*
 * Five coin and bonus colours plus the joker, which in the dealt cards is a coin and never a
 * bonus.
 */
package com.vellavan.prestige.model.enums;

// The order is the slot order of CoinSet.toArray(): the app indexes coin arrays by ordinal.
public enum TokenColor
{
  RED, GREEN, BLUE, BLACK, WHITE, JOKER
}
