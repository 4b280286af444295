/*
 * Helpers shared by the computer players, whose makeMove reads a BaseGameState without changing it
 * and builds a Move. buyMoves lists candidate purchases, and canBuy, need and shortfall rate them.
 * takeOptions lists the legal coin takes. takeMove and bookMove turn a choice into a Move whose
 * returned coins keep the total at 10, and pursue combines them for turns with nothing to buy. The
 * rules followed here (legal takes, the joker on a reserve, the 10-coin cap) are the ones
 * BaseGameState.makeMove checks.
 */
package com.vellavan.prestige.arena.bot;

import com.vellavan.prestige.model.enums.CardLevel;
import com.vellavan.prestige.model.enums.MoveType;
import com.vellavan.prestige.model.enums.Player;
import com.vellavan.prestige.model.enums.TokenColor;
import com.vellavan.prestige.model.game.BaseGameState;
import com.vellavan.prestige.model.game.Card;
import com.vellavan.prestige.model.game.CoinSet;
import com.vellavan.prestige.model.game.Move;

import java.util.ArrayList;
import java.util.List;

/*
 * A computer player of one seat. makeMove only reads the state and returns a legal move for the seat, with the
 * coins it gives back when it would pass 10; the game gives it the first visitor that comes.
 */
public abstract class Bot
{
  /**
   * The seat whose coins, bonuses and reserve every helper reads, and which every built move
   * names.
   */
  protected final Player playerId;

  public Bot(Player playerId)
  {
    this.playerId = playerId;
  }

  public Player getPlayerId()
  {
    return playerId;
  }

  public abstract Move makeMove(BaseGameState gameState);

  /*
   * A purchase of every card the bot sees: the table level by level, then its reserve.
   */
  protected List<Move> buyMoves(BaseGameState state)
  {
    // Nothing is checked for affordability here, so callers split the list with canBuy. Table
    // moves come first, by level and then slot, and the bots' strict comparisons keep the earlier
    // move on ties.
    List<Move> moves = new ArrayList<>();
    for (CardLevel level : CardLevel.values())
    {
      Card[] cards = state.getTableCards(level);
      for (int i = 0; i < cards.length; i++)
        if (cards[i] != null)
          moves.add(Move.getMoveBuyCardFromTable(playerId, level, i));
    }
    for (int i = 0; i < state.checkHowManyCardsInHand(playerId); i++)
      moves.add(Move.getMoveBuyCardFromHand(playerId, i));
    return moves;
  }

  protected Card cardOf(BaseGameState state, Move buy)
  {
    // The reserve array always has 3 slots with nulls after the filled ones, so a hand index must
    // be below checkHowManyCardsInHand.
    if (buy.getMoveType() == MoveType.BUY_CARD_FROM_HAND)
      return state.getPlayerBookedCards(playerId)[buy.getTableOrHandIndex()];
    return state.getTableCards(buy.getCardLevel())[buy.getTableOrHandIndex()];
  }

  protected boolean canBuy(BaseGameState state, Move buy)
  {
    if (buy.getMoveType() == MoveType.BUY_CARD_FROM_HAND)
      return state.canBuyCardFromHand(playerId, buy.getTableOrHandIndex()) != null;
    return state.canBuyCardFromTable(playerId, buy.getCardLevel(), buy.getTableOrHandIndex()) != null;
  }

  protected int bonus(BaseGameState state, TokenColor color)
  {
    return state.getPlayerTableCardsWithBonusColor(playerId, color).size();
  }

  /*
   * Per colour, the coins the card asks for after the bot's bonuses.
   */
  protected int[] need(BaseGameState state, Card card)
  {
    int[] price = {card.getRedPrice(), card.getGreenPrice(), card.getBluePrice(), card.getBlackPrice(), card.getWhitePrice()};
    // Clamping at zero keeps surplus bonuses of one colour from lowering another colour's need; a
    // red price of 2 with 3 red bonuses needs 0 red coins.
    for (int c = 0; c < 5; c++)
      price[c] = Math.max(0, price[c] - bonus(state, TokenColor.values()[c]));
    return price;
  }

  /*
   * The coins still lacking to pay the card, after the bot's coins and jokers.
   */
  protected int shortfall(BaseGameState state, Card card)
  {
    int[] need = need(state, card);
    int[] coins = state.getPlayerCoins(playerId).toArray();
    // Jokers start the count below zero, since each one covers a missing coin of any colour. With
    // need {2,0,1,0,0} and coins {1,0,0,0,0,1} the result is -1 + 1 + 1 = 1; zero or less means
    // the card can be paid.
    int lack = -coins[5];
    for (int c = 0; c < 5; c++)
      lack += Math.max(0, need[c] - coins[c]);
    return lack;
  }

  /*
   * Every legal way to take coins from the table, each as five counts; the only one on a table without colour
   * coins is taking none.
   */
  protected static List<int[]> takeOptions(CoinSet tableCoins)
  {
    int[] table = tableCoins.toArray();
    int colorsLeft = 0;
    for (int c = 0; c < 5; c++)
      if (table[c] > 0)
        colorsLeft++;
    List<int[]> options = new ArrayList<>();
    // The 32 masks are the subsets of the 5 colours. A subset qualifies when its size is min(3,
    // colours left) and every colour in it is on the table, which is the same rule as
    // BaseGameState.isValidTake, so with all 5 colours present there are 10 three-colour picks.
    for (int mask = 0; mask < 32; mask++)
    {
      int[] take = new int[5];
      boolean ok = Integer.bitCount(mask) == Math.min(3, colorsLeft);
      for (int c = 0; c < 5; c++)
        if ((mask >> c & 1) != 0)
        {
          take[c] = 1;
          ok &= table[c] > 0;
        }
      if (ok)
        options.add(take);
    }
    for (int c = 0; c < 5; c++)
      if (table[c] >= 4)
      {
        int[] take = new int[5];
        take[c] = 2;
        options.add(take);
      }
    return options;
  }

  /*
   * The coins to give back to keep 10: first those of the colours held most beyond what keep asks for,
   * jokers last.
   */
  private static int[] returns(int[] coins, int[] keep)
  {
    int[] back = new int[6];
    // One coin goes back for each coin over 10. The coins array is changed in place, so callers
    // pass a fresh array.
    for (int over = new CoinSet(coins).sum() - 10; over > 0; over--)
    {
      // pick starts at the joker slot, so the first colour held replaces it, and a later colour
      // needs a strictly larger surplus, which means ties go to the earlier colour. With coins
      // {4,3,2,1,0} and keep {0,3,0,0,0} the surpluses are 4,0,2,1, so red goes back; a joker goes
      // back only when no colour coin is left.
      int pick = 5;
      for (int c = 0; c < 5; c++)
        if (coins[c] > 0 && (pick == 5 || coins[c] - keep[c] > coins[pick] - keep[pick]))
          pick = c;
      coins[pick]--;
      back[pick]++;
    }
    return back;
  }

  protected Move takeMove(BaseGameState state, int[] take, int[] keep)
  {
    int[] coins = state.getPlayerCoins(playerId).toArray();
    for (int c = 0; c < 5; c++)
      coins[c] += take[c];
    int[] r = returns(coins, keep);
    return Move.getMoveTakeCoins(playerId, take[0], take[1], take[2], take[3], take[4], r[0], r[1], r[2], r[3], r[4], r[5]);
  }

  /*
   * Reserves the card at index of the level's table row, or the top of its deck for index -1.
   */
  protected Move bookMove(BaseGameState state, CardLevel level, int index, int[] keep)
  {
    int[] coins = state.getPlayerCoins(playerId).toArray();
    // makeMove gives a joker on a reserve whenever the table has one, so the count for returns
    // must include it.
    if (state.getTableCoins().getJokers() > 0)
      coins[5]++;
    int[] r = returns(coins, keep);
    if (index < 0)
      return Move.getMoveBookCardFromDeck(playerId, level, r[0], r[1], r[2], r[3], r[4], r[5]);
    return Move.getMoveBookCardFromTable(playerId, level, index, r[0], r[1], r[2], r[3], r[4], r[5]);
  }

  /*
   * Works toward the card of the purchase target: takes the coins that bring it nearest, else reserves it (or
   * the top of its deck when it is already reserved), else takes any coins.
   */
  protected Move pursue(BaseGameState state, Move target)
  {
    Card card = target == null ? null : cardOf(state, target);
    int[] keep = card == null ? new int[5] : need(state, card);
    int[] coins = state.getPlayerCoins(playerId).toArray();
    int[] best = null;
    int bestUse = 0;
    for (int[] take : takeOptions(state.getTableCoins()))
    {
      // use counts only the coins still lacking in each colour. With a need of 2 blue and 1 blue
      // held, a blue take adds 1 and a second blue adds nothing; with no target keep is all zeros,
      // so every use is 0.
      int use = 0;
      for (int c = 0; c < 5; c++)
        use += Math.min(take[c], Math.max(0, keep[c] - coins[c]));
      // Strict > keeps the first best option. takeOptions is never empty, so best is always set by
      // the end of the loop.
      if (best == null || use > bestUse)
      {
        best = take;
        bestUse = use;
      }
    }
    // A reserve is made only when no take helps and a slot is free. A target that is already
    // reserved leads to the top card of its level's deck instead, if that deck still has cards.
    if (bestUse == 0 && card != null && state.checkHowManyCardsInHand(playerId) < 3)
    {
      if (target.getMoveType() == MoveType.BUY_CARD_FROM_TABLE)
        return bookMove(state, target.getCardLevel(), target.getTableOrHandIndex(), keep);
      if (state.getCardsLeftNo(card.getLevel()) > 0)
        return bookMove(state, card.getLevel(), -1, keep);
    }
    return takeMove(state, best, keep);
  }
}
