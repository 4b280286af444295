/*
 * Greedy bot: one pass over buyMoves keeps the affordable card with the most points and the
 * unaffordable card with the smallest shortfall, and on ties the earlier candidate stays.
 */
package com.vellavan.prestige.arena.bot;

import com.vellavan.prestige.model.enums.Player;
import com.vellavan.prestige.model.game.BaseGameState;
import com.vellavan.prestige.model.game.Move;

/*
 * Buys the card worth the most that it can pay, from the table or its reserve; else works toward the card it
 * lacks the fewest coins for.
 */
public class BuyerBot extends Bot
{
  public BuyerBot(Player playerId)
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
      if (!canBuy(gameState, buy))
      {
        if (target == null || shortfall(gameState, cardOf(gameState, buy)) < shortfall(gameState, cardOf(gameState, target)))
          target = buy;
      }
      else if (best == null || cardOf(gameState, buy).getPrestigePoints() > cardOf(gameState, best).getPrestigePoints())
        best = buy;
    }
    // target is null only when no card is in sight, and pursue then just takes coins.
    return best != null ? best : pursue(gameState, target);
  }
}
