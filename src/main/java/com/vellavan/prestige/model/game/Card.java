/*
 * A value type for one development card: level, bonus colour, prestige points and a five-colour
 * price read through per-colour getters. equals and hashCode both use all four, comparing the
 * price array by content, so two cards built from the same arguments are equal and hash alike.
 */
package com.vellavan.prestige.model.game;

import com.vellavan.prestige.model.enums.CardLevel;
import com.vellavan.prestige.model.enums.TokenColor;

import java.util.Arrays;

/*
 * A development card. Equal cards have equal values, so the look the app derives from hashCode stays the same
 * on every device and run.
 */
public class Card
{
  private final CardLevel level;
  private final TokenColor bonus;
  private final int prestigePoints;
  // Red, green, blue, black and white, in TokenColor order.
  final int[] price;

  public Card(CardLevel level, TokenColor bonus, int prestigePoints, int red, int green, int blue, int black, int white)
  {
    this.level = level;
    this.bonus = bonus;
    this.prestigePoints = prestigePoints;
    // The getters read fixed indices, so the constructor's argument order of red, green, blue,
    // black, white fixes this layout.
    price = new int[]{red, green, blue, black, white};
  }

  public CardLevel getLevel()
  {
    return level;
  }

  public TokenColor getBonus()
  {
    return bonus;
  }

  public int getPrestigePoints()
  {
    return prestigePoints;
  }

  public int getRedPrice()
  {
    return price[0];
  }

  public int getGreenPrice()
  {
    return price[1];
  }

  public int getBluePrice()
  {
    return price[2];
  }

  public int getBlackPrice()
  {
    return price[3];
  }

  public int getWhitePrice()
  {
    return price[4];
  }

  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof Card))
      return false;
    Card c = (Card) o;
    return level == c.level && bonus == c.bonus && prestigePoints == c.prestigePoints && Arrays.equals(price, c.price);
  }

  /**
   * Example: level ordinal 1, bonus ordinal 2 and 3 points add (1*5+2)*6+3 = 45 to 31 times the
   * price's content hash.
   */
  @Override
  public int hashCode()
  {
    // Ordinals, not the enums' own hash codes, which differ from run to run.
    return Arrays.hashCode(price) * 31 + (level.ordinal() * 5 + bonus.ordinal()) * 6 + prestigePoints;
  }
}
