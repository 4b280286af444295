/*
 * Gathers every move this bot can legally play (affordable buys, each coin take and each
 * reservation) and picks one with equal odds per list entry, so a kind of move with more entries
 * comes up more often.
 */
package com.vellavan.prestige.arena.bot;

import com.vellavan.prestige.model.enums.CardLevel;
import com.vellavan.prestige.model.enums.Player;
import com.vellavan.prestige.model.game.BaseGameState;
import com.vellavan.prestige.model.game.Card;
import com.vellavan.prestige.model.game.Move;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/*
 * Plays one of its legal moves, at random.
 */
public class RandomBot extends Bot
{
  private final Random random = new Random();

  public RandomBot(Player playerId)
  {
    super(playerId);
  }

  @Override
  public Move makeMove(BaseGameState gameState)
  {
    List<Move> moves = new ArrayList<>();
    for (Move buy : buyMoves(gameState))
      if (canBuy(gameState, buy))
        moves.add(buy);
    // A zero keep makes returns give back the colours held most.
    int[] keep = new int[5];
    for (int[] take : takeOptions(gameState.getTableCoins()))
      moves.add(takeMove(gameState, take, keep));
    // Reserves are added only while a slot is free. The list is never empty, since takeOptions
    // always has at least one option.
    if (gameState.checkHowManyCardsInHand(playerId) < 3)
      for (CardLevel level : CardLevel.values())
      {
        Card[] cards = gameState.getTableCards(level);
        for (int i = 0; i < cards.length; i++)
          if (cards[i] != null)
            moves.add(bookMove(gameState, level, i, keep));
        if (gameState.getCardsLeftNo(level) > 0)
          moves.add(bookMove(gameState, level, -1, keep));
      }
    return moves.get(random.nextInt(moves.size()));
  }
}
