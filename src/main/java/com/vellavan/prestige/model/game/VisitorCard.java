/*
 * A value type for a visitor: prestige points and a five-colour bonus requirement, read through
 * per-colour getters and compared by content in equals and hashCode.
 */
package com.vellavan.prestige.model.game;

import java.util.Arrays;

/*
 * A visitor: it comes to a player whose bought cards give at least its price in bonuses.
 */
public class VisitorCard
{
  private final int prestigePoints;
  // Red, green, blue, black and white bonuses, in TokenColor order.
  final int[] price;

  public VisitorCard(int prestigePoints, int red, int green, int blue, int black, int white)
  {
    this.prestigePoints = prestigePoints;
    // The index order matches the getters.
    price = new int[]{red, green, blue, black, white};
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
    return o instanceof VisitorCard && prestigePoints == ((VisitorCard) o).prestigePoints
        && Arrays.equals(price, ((VisitorCard) o).price);
  }

  /**
   * Built from the same fields as equals, so equal visitors share a hash: the price's content hash
   * times 31, plus the points.
   */
  @Override
  public int hashCode()
  {
    return Arrays.hashCode(price) * 31 + prestigePoints;
  }
}
