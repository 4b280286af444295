/*
 * Checks the bots against the game model with no Android UI. Mixed teams of two to four bots must
 * finish each game within 1000 moves, and a bot must never change the state it reads. The move
 * history must also replay from the starting JSON to the same final JSON. Two smaller tests deal a
 * few chosen cards through `game` and check which move BuyerBot and EqualBonusBot pick.
 */
package com.vellavan.prestige.arena.bot;

import com.vellavan.prestige.app.modeladdon.AndroidGameState;
import com.vellavan.prestige.app.modeladdon.MoveExtended;
import com.vellavan.prestige.model.enums.BotTypes;
import com.vellavan.prestige.model.enums.CardLevel;
import com.vellavan.prestige.model.enums.MoveType;
import com.vellavan.prestige.model.enums.Player;
import com.vellavan.prestige.model.enums.TokenColor;
import com.vellavan.prestige.model.game.Card;
import com.vellavan.prestige.model.game.Move;
import com.vellavan.prestige.model.game.VisitorCard;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class BotTest
{
  private static final Player P0 = Player.PLAYER0;

  // Two bot seats with the cards dealt in the given order.
  private static AndroidGameState game(Card... cards)
  {
    // The cards are dealt in the given order; there are no visitors.
    return new AndroidGameState(0, 2, new BotTypes[]{BotTypes.BUYER, BotTypes.BUYER}, cards, new VisitorCard[0], 0);
  }

  private static Card card(CardLevel level, TokenColor bonus, int points, int... price)
  {
    // The price is five colour counts in the Card constructor's order; the last one is white, as
    // the TAKE_COINS check below shows.
    return new Card(level, bonus, points, price[0], price[1], price[2], price[3], price[4]);
  }

  private static void assertMove(Move move, MoveType type, CardLevel level, int index)
  {
    assertEquals(type, move.getMoveType());
    assertEquals(level, move.getCardLevel());
    assertEquals(index, move.getTableOrHandIndex());
  }

  @Test
  public void botsPlayWholeGamesForTwoToFourSeats()
  {
    BotTypes[][] games = {{BotTypes.BUYER, BotTypes.EQUAL_BONUS}, {BotTypes.RANDOM, BotTypes.BUYER, BotTypes.EQUAL_BONUS},
        {BotTypes.EQUAL_BONUS, BotTypes.RANDOM, BotTypes.BUYER, BotTypes.RANDOM}};
    for (BotTypes[] types : games)
    {
      AndroidGameState state = new AndroidGameState(0, types.length, types, 0);
      String start = state.toJson();
      Bot[] bots = new Bot[types.length];
      for (int i = 0; i < bots.length; i++)
      {
        Player p = Player.values()[i];
        bots[i] = types[i] == BotTypes.RANDOM ? new RandomBot(p) : types[i] == BotTypes.BUYER ? new BuyerBot(p) : new EqualBonusBot(p);
      }
      // Bots keep moving until getWinners is non-null; the 1000-move bound turns a game that never
      // ends into a failure.
      for (int moves = 0; state.getWinners() == null; moves++)
      {
        assertTrue(moves < 1000);
        Bot bot = bots[state.getTurnTakingPlayer().ordinal()];
        assertEquals(state.getTurnTakingPlayer(), bot.getPlayerId());
        String before = state.toJson();
        Move move = bot.makeMove(state);
        // The JSON is identical before and after makeMove, so choosing a move only reads the
        // state.
        assertEquals(before, state.toJson());
        assertNotNull(move);
        state.makeMove(move);
      }
      // The game must end with the turn back on the first seat, and the top winner must hold at
      // least 15 prestige.
      assertEquals(P0, state.getTurnTakingPlayer());
      int top = state.getPrestige(state.getWinners().get(0));
      assertTrue(top >= 15);
      for (int i = 0; i < types.length; i++)
        assertTrue(state.getPrestige(Player.values()[i]) <= top);
      // Replays the recorded history on a fresh copy of the starting state and requires the same
      // final JSON.
      AndroidGameState replayed = AndroidGameState.deserialize(start);
      for (MoveExtended move : state.getMoveHistory())
        replayed.makeMove(move);
      assertEquals(state.toJson(), replayed.toJson());
    }
  }

  @Test
  public void buyerBuysTheCardWorthMostElseTakesCoinsTowardTheCheapest()
  {
    AndroidGameState state = game(card(CardLevel.ONE, TokenColor.RED, 0, 0, 0, 0, 0, 0),
        card(CardLevel.TWO, TokenColor.GREEN, 2, 0, 0, 0, 0, 0), card(CardLevel.THREE, TokenColor.BLUE, 5, 0, 0, 0, 0, 7));
    // Level two is free and worth 2 points; level three costs 7 white. So the free level-two card
    // at index 0 is bought.
    assertMove(new BuyerBot(P0).makeMove(state), MoveType.BUY_CARD_FROM_TABLE, CardLevel.TWO, 0);

    state = game(card(CardLevel.ONE, TokenColor.RED, 0, 0, 0, 0, 0, 2), card(CardLevel.TWO, TokenColor.GREEN, 1, 3, 0, 0, 0, 0));
    // Neither card is free: the level-one card costs 2 white and the level-two card 3 red, so two
    // white coins are taken toward the cheaper one.
    Move move = new BuyerBot(P0).makeMove(state);
    assertEquals(MoveType.TAKE_COINS, move.getMoveType());
    assertEquals(2, move.getGetWhite());
  }

  @Test
  public void equalBonusBuysTheColourItHasFewestOf()
  {
    AndroidGameState state = game(card(CardLevel.ONE, TokenColor.RED, 0, 0, 0, 0, 0, 0),
        card(CardLevel.ONE, TokenColor.RED, 1, 0, 0, 0, 0, 0), card(CardLevel.ONE, TokenColor.GREEN, 0, 0, 0, 0, 0, 0));
    Bot bot = new EqualBonusBot(P0);
    Move move = bot.makeMove(state);
    // With no bonuses yet all colours tie, and the pick is index 1, the only card worth a point.
    assertMove(move, MoveType.BUY_CARD_FROM_TABLE, CardLevel.ONE, 1);
    state.makeMove(move);
    state.makeMove(Move.getMoveTakeCoins(Player.PLAYER1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0));
    // Holding one red bonus, the bot next picks index 2, where the green card was dealt.
    assertMove(bot.makeMove(state), MoveType.BUY_CARD_FROM_TABLE, CardLevel.ONE, 2);
  }
}
