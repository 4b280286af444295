/*
 * One pass over buyMoves keeps the best affordable and the best unaffordable move under compare,
 * and pursue is used when nothing can be bought; on a full tie the earlier move in buyMoves stays.
 */
package com.vellavan.prestige.arena.bot;

import com.vellavan.prestige.model.enums.Player;
import com.vellavan.prestige.model.game.BaseGameState;
import com.vellavan.prestige.model.game.Card;
import com.vellavan.prestige.model.game.Move;

/*
 * Keeps its bonuses even: of the cards it can pay it buys the one whose bonus colour it has fewest of (then the
 * one worth most); else it works toward such a card (then the one it lacks the fewest coins for).
 */
public class EqualBonusBot extends Bot
{
  public EqualBonusBot(Player playerId)
  {
    super(playerId);
  }

  @Override
  public Move makeMove(BaseGameState gameState)
  {
    Move best = null;
    Move target = null;
    for (Move buy : buyMoves(gameState))
    {
      if (canBuy(gameState, buy))
      {
        if (best == null || compare(gameState, buy, best, true) < 0)
          best = buy;
      }
      else if (target == null || compare(gameState, buy, target, false) < 0)
        target = buy;
    }
    return best != null ? best : pursue(gameState, target);
  }

  /*
   * Below zero when a is preferred to b: fewer bonuses of its colour, then more points when it can be paid,
   * fewer coins lacking when not.
   */
  private int compare(BaseGameState state, Move a, Move b, boolean canPay)
  {
    Card ca = cardOf(state, a);
    Card cb = cardOf(state, b);
    // Two green bonuses against none in blue gives 2, so the blue card is preferred; only on equal
    // counts does the tie-break below run.
    int diff = bonus(state, ca.getBonus()) - bonus(state, cb.getBonus());
    if (diff != 0)
      return diff;
    // Each subtraction is ordered so that a negative result marks a as better: more points when
    // both can be paid, a smaller shortfall when neither can.
    return canPay ? cb.getPrestigePoints() - ca.getPrestigePoints() : shortfall(state, ca) - shortfall(state, cb);
  }
}
