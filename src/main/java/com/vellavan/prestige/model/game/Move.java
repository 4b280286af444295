/*
 * A record of one turn, built only through the static factories, which fill a private constructor
 * with the player, move type, card level, table or hand index and six coin counts to give back.
 * Taking coins sets take, booking sets remove, and buying leaves both at zero. The fields are
 * marked for Gson, so a move travels as JSON with the rest of the game. The copy constructor lets
 * subclasses start from an existing move, and the chosen visitor is the only field with a setter.
 */
package com.vellavan.prestige.model.game;

import com.google.gson.annotations.Expose;
import com.vellavan.prestige.model.enums.CardLevel;
import com.vellavan.prestige.model.enums.MoveType;
import com.vellavan.prestige.model.enums.Player;

import java.util.Arrays;

/*
 * One player's move. Coins taken and coins given back to the table are kept in TokenColor order, jokers last.
 */
public class Move
{
  @Expose
  Player player;
  @Expose
  MoveType moveType;
  // Null for taking coins; a purchase from the hand gets it from the card when the move is made.
  @Expose
  protected CardLevel cardLevel;
  @Expose
  int tableOrHandIndex;
  /**
   * Starts as six zeros, so every move other than taking coins reports nothing taken.
   */
  @Expose
  int[] take = new int[6];
  @Expose
  int[] remove;
  // Index into BaseGameState.getAllVisitors(); null lets the game pick the first visitor that comes.
  @Expose
  Integer selectedVisitor;

  private Move(Player player, MoveType moveType, CardLevel cardLevel, int tableOrHandIndex, int... remove)
  {
    this.player = player;
    this.moveType = moveType;
    this.cardLevel = cardLevel;
    this.tableOrHandIndex = tableOrHandIndex;
    // Pads the give-back counts to six with zeros, so buy moves, which pass none, give back
    // nothing.
    this.remove = Arrays.copyOf(remove, 6);
  }

  protected Move(Move m)
  {
    // remove is copied by the private constructor and take is cloned here, so the copy never
    // shares either array with m.
    this(m.player, m.moveType, m.cardLevel, m.tableOrHandIndex, m.remove);
    take = m.take.clone();
    selectedVisitor = m.selectedVisitor;
  }

  public static Move getMoveTakeCoins(Player p, int getRed, int getGreen, int getBlue, int getBlack, int getWhite,
      int removeRed, int removeGreen, int removeBlue, int removeBlack, int removeWhite, int removeJokers)
  {
    // No card is involved, so the level is null and the index is 0.
    Move m = new Move(p, MoveType.TAKE_COINS, null, 0, removeRed, removeGreen, removeBlue, removeBlack, removeWhite, removeJokers);
    // The joker slot stays 0: this factory has no way to take jokers.
    m.take = new int[]{getRed, getGreen, getBlue, getBlack, getWhite, 0};
    return m;
  }

  public static Move getMoveBuyCardFromTable(Player p, CardLevel level, int tableIndex)
  {
    return new Move(p, MoveType.BUY_CARD_FROM_TABLE, level, tableIndex);
  }

  public static Move getMoveBuyCardFromHand(Player p, int handIndex)
  {
    return new Move(p, MoveType.BUY_CARD_FROM_HAND, null, handIndex);
  }

  public static Move getMoveBookCardFromTable(Player p, CardLevel level, int tableIndex, int removeRed, int removeGreen,
      int removeBlue, int removeBlack, int removeWhite, int removeJokers)
  {
    return new Move(p, MoveType.BOOK_CARD_FROM_TABLE, level, tableIndex, removeRed, removeGreen, removeBlue, removeBlack, removeWhite, removeJokers);
  }

  public static Move getMoveBookCardFromDeck(Player p, CardLevel level, int removeRed, int removeGreen, int removeBlue,
      int removeBlack, int removeWhite, int removeJokers)
  {
    // A deck booking picks no table slot, so the index is fixed at 0.
    return new Move(p, MoveType.BOOK_CARD_FROM_DECK, level, 0, removeRed, removeGreen, removeBlue, removeBlack, removeWhite, removeJokers);
  }

  public Player getPlayer()
  {
    return player;
  }

  public MoveType getMoveType()
  {
    return moveType;
  }

  public CardLevel getCardLevel()
  {
    return cardLevel;
  }

  public int getTableOrHandIndex()
  {
    return tableOrHandIndex;
  }

  public int getGetRed()
  {
    return take[0];
  }

  public int getGetGreen()
  {
    return take[1];
  }

  public int getGetBlue()
  {
    return take[2];
  }

  public int getGetBlack()
  {
    return take[3];
  }

  public int getGetWhite()
  {
    return take[4];
  }

  public int getRemoveRed()
  {
    return remove[0];
  }

  public int getRemoveGreen()
  {
    return remove[1];
  }

  public int getRemoveBlue()
  {
    return remove[2];
  }

  public int getRemoveBlack()
  {
    return remove[3];
  }

  public int getRemoveWhite()
  {
    return remove[4];
  }

  public int getRemoveJokers()
  {
    return remove[5];
  }

  public int getRemoveSUM()
  {
    // Counts all six slots, jokers included: giving back 2 red and 1 joker gives 3.
    return new CoinSet(remove).sum();
  }

  public Integer getSelectedVisitor()
  {
    return selectedVisitor;
  }

  public void setSelectedVisitor(Integer selectedVisitor)
  {
    this.selectedVisitor = selectedVisitor;
  }
}
