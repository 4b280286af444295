/*
 * Extends the base game state with match identity, bot setup, one-way sync flags and a per-move
 * history, all marked for JSON output. makeMove wraps the base move so each applied move is logged
 * with the mover's prestige afterwards. toJson writes only exposed fields, and deserialize
 * rebuilds an instance and then reattaches the shared card arrays.
 */
package com.vellavan.prestige.app.modeladdon;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.vellavan.prestige.model.enums.BotTypes;
import com.vellavan.prestige.model.enums.MoveType;
import com.vellavan.prestige.model.game.BaseGameState;
import com.vellavan.prestige.model.game.Card;
import com.vellavan.prestige.model.game.Move;
import com.vellavan.prestige.model.game.VisitorCard;

import java.util.ArrayList;
import java.util.List;

public class AndroidGameState extends BaseGameState
{
  @Expose
  String matchId;
  @Expose
  protected boolean initialSyncInProgress = true;
  @Expose
  protected boolean botsInitialSyncInProgress = true;

  @Expose
  private int botsCount = 0;
  @Expose
  private BotTypes[] botTypes = null;

  @Expose
  List<MoveExtended> moveHistory = new ArrayList<>();
  @Expose
  long gameStartTimestamp;

  /*
   * Creates initial game state.
   */
  public AndroidGameState(int humanPlayersNum, int botsNum, BotTypes[] botTypes, long gameStartTimestamp)
  {
    // The base state counts every seat, humans plus bots; getHumanPlayersCount subtracts botsCount
    // back out.
    super(humanPlayersNum + botsNum);
    this.botsCount = botsNum;
    this.botTypes = botTypes;
    this.gameStartTimestamp = gameStartTimestamp;
  }

  /*
   * Creates initial game state with predefined cards.
   */
  public AndroidGameState(int humanPlayersNum, int botsNum, BotTypes[] botTypes, Card[] cards, VisitorCard[] visitorCards, long gameStartTimestamp)
  {
    super(humanPlayersNum + botsNum, cards, visitorCards);
    this.botsCount = botsNum;
    this.botTypes = botTypes;
    this.gameStartTimestamp = gameStartTimestamp;
  }


  public void setInitialSyncInProgress(boolean b)
  {
    // The flag only goes from true to false; setting it true again after it cleared throws.
    if (!this.initialSyncInProgress && b)
      throw new RuntimeException("Invalid state change");
    this.initialSyncInProgress = b;

  }
  public void setBotInitialSyncInProgress(boolean b)
  {
    // Because && binds tighter than ||, this throws when re-raising a cleared bot flag, or when
    // clearing the bot flag while the human initial sync still runs, so the human flag must clear
    // first.
    if (!this.botsInitialSyncInProgress && b || this.initialSyncInProgress && !b)
      throw new RuntimeException("Invalid state change");
    this.botsInitialSyncInProgress = b;
  }

  @Override
  public void makeMove(Move move)
  {
    Card card = null;
    if(move.getMoveType() == MoveType.BUY_CARD_FROM_HAND)
    {
      // The booked card is read before the base move is applied, so the index refers to the hand
      // as it was when the move was chosen; other move types pass null.
      card = getPlayerBookedCards(move.getPlayer())[move.getTableOrHandIndex()];
    }

    super.makeMove(move);

    // Prestige is read after the move, so the entry records the score the move left.
    moveHistory.add(new MoveExtended(move, getPrestige(move.getPlayer()), card ));
  }
  public boolean getInitialSyncInProgress()
  {
    return initialSyncInProgress;
  }

  public boolean getBotInitialSyncInProgress()
  {
    return botsInitialSyncInProgress;
  }

  public int getBotsCount()
  {
    return botsCount;
  }

  public int getHumanPlayersCount()
  {
    // E.g. 2 humans and 2 bots give playersNum 4, and 4 - 2 = 2.
    return playersNum - botsCount;
  }

  public BotTypes[] getBotTypes()
  {
    return botTypes;
  }

  public List<MoveExtended> getMoveHistory()
  {
    return moveHistory;
  }

  public long getGameStartTimestamp()
  {
    return gameStartTimestamp;
  }

  public String getMatchId()
  {
    return matchId;
  }

  public void setMatchId(String val)
  {
    matchId = val;
  }

  public static AndroidGameState deserialize(String json)
  {
    // A null string yields null instead of a parse.
    if (json == null)
      return null;
    Gson gson = new Gson();
    AndroidGameState newGS = gson.fromJson(json, AndroidGameState.class);

    // Card arrays are set from the shared static definitions rather than taken from the JSON.
    newGS.cardsArr = cardsNormal;
    newGS.visitorCardsArr = visitorCardsNormal;

    return newGS;
  }

  public String toJson()
  {
    Gson gson = new GsonBuilder().setPrettyPrinting().excludeFieldsWithoutExposeAnnotation().create();
    return gson.toJson(this);
  }
}
