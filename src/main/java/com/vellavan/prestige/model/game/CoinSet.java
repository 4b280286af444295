/*
 * A mutable count of six coin kinds, kept in one array that Gson may serialize through @Expose.
 * Sets are combined in place with add and subtract, and then removeNegative brings any count below
 * zero back to zero. sum, toArray and toCoinSet read the result without sharing the array.
 */
package com.vellavan.prestige.model.game;

import com.google.gson.annotations.Expose;

import java.util.Arrays;

/*
 * Counts of coins: red, green, blue, black, white and jokers, in TokenColor order.
 */
public class CoinSet
{
  @Expose
  private int[] coins;

  /*
   * No counts give an empty set; otherwise red, green, blue, black, white and jokers.
   */
  public CoinSet(int... coins)
  {
    // Shorter input is padded with zeros and longer input is cut to six, so new CoinSet(2, 1)
    // holds 2 red, 1 green and nothing else; the caller's array is copied, not kept.
    this.coins = Arrays.copyOf(coins, 6);
  }

  public int getRedCoins()
  {
    return coins[0];
  }

  public int getGreenCoins()
  {
    return coins[1];
  }

  public int getBlueCoins()
  {
    return coins[2];
  }

  public int getBlackCoins()
  {
    return coins[3];
  }

  public int getWhiteCoins()
  {
    return coins[4];
  }

  public int getJokers()
  {
    return coins[5];
  }

  public void setRedCoins(int n)
  {
    coins[0] = n;
  }

  public void setGreenCoins(int n)
  {
    coins[1] = n;
  }

  public void setBlueCoins(int n)
  {
    coins[2] = n;
  }

  public void setBlackCoins(int n)
  {
    coins[3] = n;
  }

  public void setWhiteCoins(int n)
  {
    coins[4] = n;
  }

  public void setJokers(int n)
  {
    coins[5] = n;
  }

  public void add(CoinSet other)
  {
    for (int i = 0; i < 6; i++)
      coins[i] += other.coins[i];
  }

  /*
   * Counts may go below zero; removeNegative clamps them.
   */
  public void subtract(CoinSet other)
  {
    for (int i = 0; i < 6; i++)
      coins[i] -= other.coins[i];
  }

  public void removeNegative()
  {
    for (int i = 0; i < 6; i++)
      coins[i] = Math.max(0, coins[i]);
  }

  /*
   * All coins, jokers included.
   */
  public int sum()
  {
    int sum = 0;
    for (int n : coins)
      sum += n;
    return sum;
  }

  public int[] toArray()
  {
    // A copy, so changing the returned array leaves the set as it was.
    return coins.clone();
  }

  public CoinSet toCoinSet()
  {
    return new CoinSet(coins);
  }
}
