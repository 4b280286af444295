/*
 * Drives AndroidGameState through scripted two-player games, one seat a BUYER bot, and checks
 * coins, booked and bought cards, turns, rounds, visitors and winners after each move. The helpers
 * build moves with the six give-back counts padded with zeros. assertInvalid checks that a move
 * throws InvalidMoveException and also that the JSON is unchanged, so a refused move must not
 * partly apply. The cards are dealt unshuffled, so each test can name exactly which card refills a
 * slot or tops a deck.
 */
package com.vellavan.prestige.model.game;

import com.vellavan.prestige.app.modeladdon.AndroidGameState;
import com.vellavan.prestige.app.modeladdon.MoveExtended;
import com.vellavan.prestige.arena.bot.BuyerBot;
import com.vellavan.prestige.model.enums.BotTypes;
import com.vellavan.prestige.model.enums.CardLevel;
import com.vellavan.prestige.model.enums.Player;
import com.vellavan.prestige.model.enums.TokenColor;
import com.vellavan.prestige.model.exceptions.InvalidMoveException;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

public class GameStateTest
{
  private static final Player P0 = Player.PLAYER0;
  private static final Player P1 = Player.PLAYER1;
  private static final CardLevel ONE = CardLevel.ONE;
  private static final CardLevel THREE = CardLevel.THREE;
  // The normal cards, dealt unshuffled: level ONE is 0..39, TWO 40..69, THREE 70..89.
  private static final Card[] CARDS = BaseGameState.cardsNormal;

  // One human and one bot, the cards dealt in the given order.
  private static AndroidGameState game(Card[] cards, VisitorCard[] visitors)
  {
    return new AndroidGameState(1, 1, new BotTypes[]{BotTypes.BUYER}, cards, visitors, 0);
  }

  private static Move take(Player p, int red, int green, int blue, int black, int white, int... back)
  {
    // copyOf pads missing give-back counts with zeros, so take(p, 1, 1, 1, 0, 0) returns nothing;
    // the sixth count is jokers, the slot getJokers reads.
    int[] r = Arrays.copyOf(back, 6);
    return Move.getMoveTakeCoins(p, red, green, blue, black, white, r[0], r[1], r[2], r[3], r[4], r[5]);
  }

  private static Move book(Player p, CardLevel level, int index, int... back)
  {
    int[] r = Arrays.copyOf(back, 6);
    // A negative index books the top of the level's deck instead of a table slot.
    if (index < 0)
      return Move.getMoveBookCardFromDeck(p, level, r[0], r[1], r[2], r[3], r[4], r[5]);
    return Move.getMoveBookCardFromTable(p, level, index, r[0], r[1], r[2], r[3], r[4], r[5]);
  }

  // The move is refused and leaves the state as it was.
  private static void assertInvalid(AndroidGameState state, Move move)
  {
    String before = state.toJson();
    assertThrows(InvalidMoveException.class, () -> state.makeMove(move));
    assertEquals(before, state.toJson());
  }

  private static void assertCoins(CoinSet coins, int... expected)
  {
    assertArrayEquals(expected, coins.toArray());
  }

  @Test
  public void eachMoveTypeAndReplayGiveTheSameGame()
  {
    AndroidGameState s = game(CARDS, BaseGameState.visitorCardsNormal);
    String start = s.toJson();

    s.makeMove(take(P0, 1, 1, 1, 0, 0));
    assertCoins(s.getPlayerCoins(P0), 1, 1, 1, 0, 0, 0);
    // The table starts with 4 of each colour and 5 jokers, so 4 - 1 leaves 3 each of red, green
    // and blue.
    assertCoins(s.getTableCoins(), 3, 3, 3, 4, 4, 5);
    assertEquals(P1, s.getTurnTakingPlayer());

    s.makeMove(book(P1, ONE, 0));
    assertEquals(CARDS[0], s.getPlayerBookedCards(P1)[0]);
    assertEquals(1, s.getPlayerCoins(P1).getJokers());
    // Four cards lie on the table, so slot 0 refills with CARDS[4], and 40 - 4 - 1 leaves 35 in
    // the deck.
    assertEquals(CARDS[4], s.getTableCards(ONE)[0]);
    assertEquals(35, s.getCardsLeftNo(ONE));
    // The round counts up once both players have moved.
    assertEquals(2, s.getRoundNumber());

    s.makeMove(take(P0, 0, 0, 0, 2, 0));
    s.makeMove(take(P1, 0, 1, 1, 0, 1));
    // Card 4 (white bonus) asks one red, green and blue.
    assertCoins(s.canBuyCardFromTable(P0, ONE, 0), 1, 1, 1, 0, 0, 0);
    s.makeMove(Move.getMoveBuyCardFromTable(P0, ONE, 0));
    assertCoins(s.getPlayerCoins(P0), 0, 0, 0, 2, 0, 0);
    assertEquals(Arrays.asList(CARDS[4]), s.getPlayerTableCardsWithBonusColor(P0, TokenColor.WHITE));
    assertEquals(CARDS[5], s.getTableCards(ONE)[0]);

    s.makeMove(book(P1, CardLevel.TWO, -1));
    s.makeMove(book(P0, THREE, -1));
    // Level THREE lies on the table as 70..73, so the deck top is 74, and 20 - 4 - 1 leaves 15.
    assertEquals(CARDS[74], s.getPlayerBookedCards(P0)[0]);
    assertEquals(15, s.getCardsLeftNo(THREE));

    // Card 0 asks one green, blue and black: a joker pays the black.
    assertCoins(s.canBuyCardFromHand(P1, 0), 0, 1, 1, 0, 0, 1);
    s.makeMove(Move.getMoveBuyCardFromHand(P1, 0));
    assertCoins(s.getPlayerCoins(P1), 0, 0, 0, 0, 1, 1);
    // The booked list closes up: card 44, booked second, moves to slot 0 and slot 1 empties.
    assertEquals(CARDS[44], s.getPlayerBookedCards(P1)[0]);
    assertNull(s.getPlayerBookedCards(P1)[1]);
    assertEquals(ONE, s.getLastMove().getCardLevel());
    // Card 1 asks one blue, black and white: the white bonus covers the white, a joker the blue.
    assertCoins(s.canBuyCardFromTable(P0, ONE, 1), 0, 0, 0, 1, 0, 1);

    String json = s.toJson();
    // Serialising a deserialised game must give the same JSON, and replaying the move history from
    // the start JSON must rebuild the end state exactly.
    assertEquals(json, AndroidGameState.deserialize(json).toJson());
    AndroidGameState replayed = AndroidGameState.deserialize(start);
    for (MoveExtended move : s.getMoveHistory())
      replayed.makeMove(move);
    assertEquals(json, replayed.toJson());
  }

  @Test
  public void takeRulesCoinLimitAndReserveLimit()
  {
    AndroidGameState s = game(CARDS, BaseGameState.visitorCardsNormal);
    // P0 moves first, so P1's move is refused, and P0 has no coins yet to buy with.
    assertInvalid(s, take(P1, 1, 1, 1, 0, 0));
    assertInvalid(s, Move.getMoveBuyCardFromTable(P0, ONE, 0));
    s.makeMove(take(P0, 1, 1, 1, 0, 0));
    s.makeMove(book(P1, ONE, -1));
    // A pair needs 4 of its colour on the table; two colours are too few while five are there.
    assertInvalid(s, take(P0, 2, 0, 0, 0, 0));
    assertInvalid(s, take(P0, 0, 0, 0, 1, 1));
    s.makeMove(take(P0, 1, 0, 0, 1, 1));
    s.makeMove(book(P1, ONE, -1));
    s.makeMove(take(P0, 0, 1, 1, 1, 0));
    s.makeMove(book(P1, ONE, -1));
    // 2 red, 2 green, 2 blue, 2 black and 1 white.
    assertEquals(9, s.getPlayerCoins(P0).sum());

    // Ten coins is the cap: taking three more from nine needs two back, and returning a joker P0
    // does not hold is refused as well.
    assertInvalid(s, take(P0, 1, 1, 0, 0, 1));
    assertInvalid(s, take(P0, 1, 1, 0, 0, 1, 0, 0, 0, 0, 1, 1));
    s.makeMove(take(P0, 1, 1, 0, 0, 1, 1, 0, 0, 0, 1));
    assertCoins(s.getPlayerCoins(P0), 2, 3, 2, 2, 1, 0);
    // Table: red 4 - 2, green 4 - 3, blue 4 - 2, black 4 - 2, white 4 - 1, and jokers 5 - 3 after
    // P1's three bookings.
    assertCoins(s.getTableCoins(), 2, 1, 2, 2, 3, 2);
    assertEquals(2, s.getLastMove().getRemoveSUM());

    // P1 already holds three booked cards, the limit.
    assertInvalid(s, book(P1, ONE, 0));
    s.makeMove(take(P1, 0, 0, 1, 1, 1));
    assertInvalid(s, book(P0, ONE, 0));
    // Booking brings a joker, which would make 11 coins, so one green goes back.
    s.makeMove(book(P0, ONE, 0, 0, 1));
    assertCoins(s.getPlayerCoins(P0), 2, 2, 2, 2, 1, 1);
  }

  @Test
  public void visitorIsChosenOrTheFirstComes()
  {
    Card red = new Card(ONE, TokenColor.RED, 0, 0, 0, 0, 0, 0);
    VisitorCard[] visitors = {new VisitorCard(3, 1, 0, 0, 0, 0), new VisitorCard(2, 1, 0, 0, 0, 0), new VisitorCard(3, 0, 0, 0, 0, 5)};
    AndroidGameState s = game(new Card[]{red, red, red}, visitors);
    // Only a buy can draw a visitor, so a take gives null; a single red bonus meets visitors 0 and
    // 1 but not visitor 2.
    assertNull(s.checkVisitorsBeforeMove(take(P0, 1, 1, 1, 0, 0)));
    Move buy = Move.getMoveBuyCardFromTable(P0, ONE, 0);
    assertEquals(Arrays.asList(0, 1), s.checkVisitorsBeforeMove(buy));
    buy.setSelectedVisitor(2);
    // A visitor that the buy does not earn is refused.
    assertInvalid(s, buy);
    buy.setSelectedVisitor(1);
    s.makeMove(buy);
    assertEquals(Arrays.asList(visitors[1]), s.getPlayerVisitors(P0));
    assertEquals(2, s.getPrestige(P0));

    // The bot selects no visitor, so the first eligible one, visitor 0, comes to it.
    Move botMove = new BuyerBot(P1).makeMove(s);
    assertNull(botMove.getSelectedVisitor());
    s.makeMove(botMove);
    assertEquals(Arrays.asList(visitors[0]), s.getPlayerVisitors(P1));
    // The table list still returns all three visitors in their order.
    assertEquals(Arrays.asList(visitors), s.getTableVisitors());
    // Only visitor 2 is unclaimed, and two red bonuses do not meet it.
    assertNull(s.checkVisitorsBeforeMove(Move.getMoveBuyCardFromTable(P0, ONE, 2)));
  }

  @Test
  public void gameEndsWithTheRoundAndFewerCardsBreakATie()
  {
    Card five = new Card(THREE, TokenColor.GREEN, 5, 0, 0, 0, 0, 0);
    // Level ONE holds just the red card; level THREE gets six green cards worth 5 each, as the 15
    // below shows, four on the table and two in the deck.
    AndroidGameState s = game(new Card[]{new Card(ONE, TokenColor.RED, 0, 0, 0, 0, 0, 0), five, five, five, five, five, five},
        new VisitorCard[0]);
    s.makeMove(Move.getMoveBuyCardFromTable(P0, ONE, 0));
    s.makeMove(take(P1, 1, 1, 1, 0, 0));
    for (int i = 0; i < 4; i += 2)
    {
      s.makeMove(Move.getMoveBuyCardFromTable(P0, THREE, i));
      s.makeMove(Move.getMoveBuyCardFromTable(P1, THREE, i + 1));
    }
    // P0's third green card makes 15 prestige, but the round must finish before anyone is named
    // winner.
    s.makeMove(Move.getMoveBuyCardFromTable(P0, THREE, 0));
    assertEquals(15, s.getPrestige(P0));
    assertNull(s.getWinners());
    s.makeMove(Move.getMoveBuyCardFromTable(P1, THREE, 1));
    // P1 also reaches 15, with three cards against P0's four, so P1 alone wins.
    assertEquals(Arrays.asList(P1), s.getWinners());
    assertEquals(P0, s.getTurnTakingPlayer());
    // The round stays at 4 and does not advance as it did after each earlier full round, because
    // the game is over.
    assertEquals(4, s.getRoundNumber());
    assertInvalid(s, take(P0, 1, 1, 1, 0, 0));
  }
}
