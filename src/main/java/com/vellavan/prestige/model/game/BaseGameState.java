/*
 * Holds one game and enforces its rules. The constructor builds the decks and visitors as index
 * arrays and deals them. makeMove checks a move against working coin sets and throws
 * InvalidMoveException before any field is assigned, then commits the coins, moves the card
 * indices, assigns at most one visitor, passes the turn, and calls endRound once play returns to
 * PLAYER0. Getters turn the indices back into Card and VisitorCard objects through cardsArr and
 * visitorCardsArr.
 */
package com.vellavan.prestige.model.game;

import com.google.gson.annotations.Expose;
import com.vellavan.prestige.model.enums.CardLevel;
import com.vellavan.prestige.model.enums.MoveType;
import com.vellavan.prestige.model.enums.Player;
import com.vellavan.prestige.model.enums.TokenColor;
import com.vellavan.prestige.model.exceptions.InvalidMoveException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/*
 * The whole game: coins, cards and visitors on the table and with each player, whose turn it is and who won.
 * Cards and visitors are kept as indices into cardsArr and visitorCardsArr, so a state read back from JSON is the
 * same game. All chance happens in the constructor; makeMove is deterministic.
 */
public class BaseGameState
{
  /**
   * Built once for the class, so every game made with the one-argument constructor shares these
   * arrays.
   */
  protected static Card[] cardsNormal = makeCards();
  protected static VisitorCard[] visitorCardsNormal = makeVisitors();

  /**
   * Transient, so the JSON holds only indices; after a state is read back, these must point at the
   * same arrays before any getter or move touches a card.
   */
  protected transient Card[] cardsArr;
  protected transient VisitorCard[] visitorCardsArr;

  @Expose
  protected int playersNum;
  @Expose
  private Player turnTakingPlayer;
  @Expose
  private int roundNumber;
  @Expose
  private CoinSet tableCoins;
  @Expose
  private CoinSet[] playerCoins;
  // Card indices: decks[level] top first, tableCards[level][slot] with -1 for an empty slot,
  // bookedCards[player] in order without holes, boughtCards[player].
  @Expose
  private int[][] decks;
  @Expose
  private int[][] tableCards;
  @Expose
  private int[][] bookedCards;
  @Expose
  private int[][] boughtCards;
  // The visitors dealt, as indices into visitorCardsArr, and the seat owning each (-1 for none).
  @Expose
  private int[] tableVisitors;
  @Expose
  private int[] visitorOwners;
  @Expose
  private List<Player> winners;
  @Expose
  private Move lastMove;

  /*
   * A new game with the normal cards, shuffled.
   */
  public BaseGameState(int playersNum)
  {
    this(playersNum, cardsNormal, visitorCardsNormal, new Random());
  }

  /*
   * A new game with the given cards and visitors, dealt in the given order.
   */
  public BaseGameState(int playersNum, Card[] cards, VisitorCard[] visitorCards)
  {
    this(playersNum, cards, visitorCards, null);
  }

  private BaseGameState(int playersNum, Card[] cards, VisitorCard[] visitorCards, Random random)
  {
    this.playersNum = playersNum;
    cardsArr = cards;
    visitorCardsArr = visitorCards;
    turnTakingPlayer = Player.PLAYER0;
    roundNumber = 1;
    // Colour coins per stack by player count: 4 for two players, 5 for three and 7 for any other
    // count, while jokers are always 5.
    int each = playersNum == 2 ? 4 : playersNum == 3 ? 5 : 7;
    tableCoins = new CoinSet(each, each, each, each, each, 5);
    playerCoins = new CoinSet[playersNum];
    for (int p = 0; p < playersNum; p++)
      playerCoins[p] = new CoinSet();
    bookedCards = new int[playersNum][0];
    boughtCards = new int[playersNum][0];
    decks = new int[3][0];
    tableCards = new int[3][4];
    // Indices go into their level's deck in the order of cards, so without shuffling the first
    // card listed is the first one dealt.
    for (int i = 0; i < cards.length; i++)
      decks[cards[i].getLevel().ordinal()] = plus(decks[cards[i].getLevel().ordinal()], i);
    for (int level = 0; level < 3; level++)
    {
      shuffle(decks[level], random);
      // A level with fewer than 4 cards leaves -1 in the remaining slots, since draw returns -1
      // from an empty deck.
      for (int slot = 0; slot < 4; slot++)
        tableCards[level][slot] = draw(level);
    }
    int[] visitors = new int[visitorCards.length];
    for (int i = 0; i < visitors.length; i++)
      visitors[i] = i;
    shuffle(visitors, random);
    // One visitor more than players, capped by how many exist; 3 players with 10 visitors get 4.
    tableVisitors = Arrays.copyOf(visitors, Math.min(playersNum + 1, visitors.length));
    visitorOwners = new int[tableVisitors.length];
    Arrays.fill(visitorOwners, -1);
  }

  /*
   * 40 cards at level one, 30 at two and 20 at three, each bonus colour equally often at each level.
   */
  private static Card[] makeCards()
  {
    // Each pattern is the points and then the prices, from the card's own bonus colour on through the colours in
    // TokenColor order; each pattern is made once for every bonus colour.
    String[][] patterns = {
        {"001110", "002100", "000021", "001111", "002020", "001211", "100004", "104001"},
        {"103200", "120203", "205000", "201042", "200053", "360000"},
        {"330353", "400007", "430036", "537000"}};
    List<Card> cards = new ArrayList<>();
    for (CardLevel level : CardLevel.values())
      for (String pattern : patterns[level.ordinal()])
        for (int c = 0; c < 5; c++)
        {
          int[] price = new int[5];
          // Rotating by c puts the pattern's first price on the bonus colour itself; for GREEN
          // (c=1) the prices land on green, blue, black, white and red in turn.
          for (int i = 0; i < 5; i++)
            price[(c + i) % 5] = pattern.charAt(i + 1) - '0';
          // Each character is one digit, read by subtracting '0', so points and prices range from
          // 0 to 9.
          cards.add(new Card(level, TokenColor.values()[c], pattern.charAt(0) - '0', price[0], price[1], price[2], price[3], price[4]));
        }
    return cards.toArray(new Card[0]);
  }

  /*
   * 10 visitors of 3 points: 4 bonuses of two neighbouring colours, or 3 of three.
   */
  private static VisitorCard[] makeVisitors()
  {
    VisitorCard[] visitors = new VisitorCard[10];
    for (int v = 0; v < 10; v++)
    {
      int[] price = new int[5];
      // v from 0 to 4 asks 4 of colours v and v+1, wrapping round; v from 5 to 9 asks 3 of three
      // colours starting at v mod 5. So v=4 wants 4 white and 4 red, and v=7 wants 3 blue, 3 black
      // and 3 white.
      for (int i = 0; i < (v < 5 ? 2 : 3); i++)
        price[(v + i) % 5] = v < 5 ? 4 : 3;
      visitors[v] = new VisitorCard(3, price[0], price[1], price[2], price[3], price[4]);
    }
    return visitors;
  }

  public void makeMove(Move move)
  {
    Player player = move.getPlayer();
    // Once winners is set the game is over, and every later move is refused.
    if (winners != null || player != turnTakingPlayer)
      throw new InvalidMoveException("It is not the turn of " + player);
    int p = player.ordinal();
    MoveType type = move.getMoveType();
    // Read before any draw, so for a deck reservation this is the same top card that draw removes
    // later.
    int card = cardOf(move);
    // Every check below works on tableBefore and a player coin set; the fields themselves are
    // assigned only after all checks have passed.
    CoinSet tableBefore = getTableCoins();
    // Coins going to the player; a purchase makes them negative.
    CoinSet gained = new CoinSet();
    if (type == MoveType.TAKE_COINS)
    {
      gained = new CoinSet(move.take);
      if (!isValidTake(move.take, tableBefore.toArray()))
        throw new InvalidMoveException("These coins cannot be taken");
    }
    else if (type == MoveType.BUY_CARD_FROM_TABLE || type == MoveType.BUY_CARD_FROM_HAND)
    {
      CoinSet price = price(p, card);
      if (price == null)
        throw new InvalidMoveException("The card cannot be bought");
      gained.subtract(price);
    }
    else
    {
      // card is -1 for an empty slot or an empty deck, and a fourth reservation is refused.
      if (card < 0 || bookedCards[p].length >= 3)
        throw new InvalidMoveException("The card cannot be reserved");
      if (tableBefore.getJokers() > 0)
        gained.setJokers(1);
    }
    // Returned coins leave the player and go back to the table like any other part of gained.
    gained.subtract(new CoinSet(move.remove));
    CoinSet coins = getPlayerCoins(player);
    coins.add(gained);
    CoinSet table = tableBefore.toCoinSet();
    table.subtract(gained);
    int[] held = coins.toArray();
    int[] left = table.toArray();
    // A take of a colour missing from the table can pass isValidTake but is caught here as a
    // negative table count; a negative remove entry is refused outright.
    for (int c = 0; c < 6; c++)
      if (move.remove[c] < 0 || held[c] < 0 || left[c] < 0)
        throw new InvalidMoveException("These coins are not there");
    // The cap is checked after the returns, so a move may go past 10 as long as its remove brings
    // the total back down.
    if (coins.sum() > 10)
      throw new InvalidMoveException("More than 10 coins");
    List<Integer> visitors = checkVisitorsBeforeMove(move);
    Integer visitor = move.getSelectedVisitor();
    // Without a choice, the first qualifying visitor in dealing order comes; at most one visitor
    // arrives per move.
    if (visitor == null && visitors != null)
      visitor = visitors.get(0);
    else if (visitor != null && (visitors == null || !visitors.contains(visitor)))
      throw new InvalidMoveException("The visitor does not come");

    playerCoins[p] = coins;
    tableCoins = table;
    int index = move.getTableOrHandIndex();
    // A table card that is bought or reserved is replaced from its deck, or by -1 once the deck is
    // empty. Buying from the hand shifts the later reserved cards down one index, so reserve
    // indices are positions, not stable ids.
    if (type == MoveType.BUY_CARD_FROM_TABLE || type == MoveType.BOOK_CARD_FROM_TABLE)
      tableCards[move.getCardLevel().ordinal()][index] = draw(move.getCardLevel().ordinal());
    else if (type == MoveType.BOOK_CARD_FROM_DECK)
      draw(move.getCardLevel().ordinal());
    else if (type == MoveType.BUY_CARD_FROM_HAND)
      bookedCards[p] = minus(bookedCards[p], index);
    if (type == MoveType.BUY_CARD_FROM_TABLE || type == MoveType.BUY_CARD_FROM_HAND)
      boughtCards[p] = plus(boughtCards[p], card);
    else if (type != MoveType.TAKE_COINS)
      bookedCards[p] = plus(bookedCards[p], card);
    // visitor holds an index into visitorCardsArr, so it is matched against the values in
    // tableVisitors and the owner is recorded at that position.
    for (int k = 0; k < tableVisitors.length; k++)
      if (visitor != null && tableVisitors[k] == visitor)
        visitorOwners[k] = p;

    // A plain copy, so the mover and a replay of the history entry write the same JSON.
    lastMove = new Move(move);
    // A hand purchase is built without a level, so the level is taken from the card for the
    // record.
    if (type == MoveType.BUY_CARD_FROM_HAND)
      lastMove.cardLevel = cardsArr[card].getLevel();

    turnTakingPlayer = Player.values()[(p + 1) % playersNum];
    // Only wrapping round to PLAYER0 closes a round, so every seat gets the same number of turns
    // before the game can end.
    if (turnTakingPlayer == Player.PLAYER0)
      endRound();
  }

  /*
   * Once a player has 15 points the game ends with the round: the winners have the most points, and among
   * them the fewest bought cards.
   */
  private void endRound()
  {
    List<Player> top = new ArrayList<>();
    for (int q = 0; q < playersNum; q++)
    {
      Player player = Player.values()[q];
      // top holds the seats tied for the lead so far, and each new seat is compared with its first
      // entry.
      if (!top.isEmpty())
      {
        Player first = top.get(0);
        int diff = getPrestige(player) - getPrestige(first);
        // On equal points, fewer bought cards ranks higher: P0 with 15 points and 8 cards against
        // P1 with 15 points and 7 cards gives diff 8 - 7 = 1, so top becomes [P1].
        if (diff == 0)
          diff = boughtCards[first.ordinal()].length - boughtCards[q].length;
        if (diff < 0)
          continue;
        if (diff > 0)
          top.clear();
      }
      top.add(player);
    }
    // The round number is not advanced on the final round; otherwise a new round starts even when
    // nobody has reached 15.
    if (getPrestige(top.get(0)) >= 15)
      winners = top;
    else
      roundNumber++;
  }

  /*
   * Three coins of different colours, or two of one colour with at least 4 of it on the table; fewer only when
   * the table has fewer colours. Jokers are never taken.
   */
  private static boolean isValidTake(int[] take, int[] table)
  {
    int n = 0;
    int colorsLeft = 0;
    boolean pair = false;
    for (int c = 0; c < 5; c++)
    {
      // A value of 2 fails for a second pair, or for a colour with fewer than 4 on the table.
      if (take[c] < 0 || take[c] > 2 || take[c] == 2 && (pair || table[c] < 4))
        return false;
      pair |= take[c] == 2;
      n += take[c];
      if (table[c] > 0)
        colorsLeft++;
    }
    // Table colours {0,0,3,1,0} leave 2 colours, so the only valid take is one blue and one black;
    // a pair allows nothing beside it.
    return take[5] == 0 && (pair ? n == 2 : n == Math.min(3, colorsLeft));
  }

  /*
   * The card a move buys or reserves, or -1.
   */
  private int cardOf(Move move)
  {
    switch (move.getMoveType())
    {
      case BUY_CARD_FROM_TABLE:
      case BOOK_CARD_FROM_TABLE:
        // at() turns an out-of-range index into -1, the same value an empty table slot holds.
        return at(tableCards[move.getCardLevel().ordinal()], move.getTableOrHandIndex());
      case BUY_CARD_FROM_HAND:
        return at(bookedCards[move.getPlayer().ordinal()], move.getTableOrHandIndex());
      case BOOK_CARD_FROM_DECK:
        // The top of the deck, which draw later removes.
        return at(decks[move.getCardLevel().ordinal()], 0);
      default:
        return -1;
    }
  }

  /*
   * The coins player p would pay for the card: each colour's price less the bonuses of that colour, in coins of
   * that colour and jokers for what they lack; null when p can't pay.
   */
  private CoinSet price(int p, int card)
  {
    if (card < 0)
      return null;
    int[] coins = playerCoins[p].toArray();
    int[] bonus = bonuses(p);
    int[] pay = new int[6];
    for (int c = 0; c < 5; c++)
    {
      int need = Math.max(0, cardsArr[card].price[c] - bonus[c]);
      // Coins of the colour are used first, and jokers cover the rest. A blue price of 3 with 1
      // blue bonus and 1 blue coin needs 2, paid as 1 blue and 1 joker, and without a joker the
      // result is null.
      pay[c] = Math.min(need, coins[c]);
      pay[5] += need - pay[c];
    }
    // The returned set is what makeMove takes from the player, jokers included.
    return pay[5] > coins[5] ? null : new CoinSet(pay);
  }

  private int[] bonuses(int p)
  {
    int[] bonus = new int[5];
    for (int card : boughtCards[p])
      bonus[cardsArr[card].getBonus().ordinal()]++;
    return bonus;
  }

  private int draw(int level)
  {
    int card = at(decks[level], 0);
    // An empty deck stays as it is and yields -1.
    if (card >= 0)
      decks[level] = Arrays.copyOfRange(decks[level], 1, decks[level].length);
    return card;
  }

  private Card card(int index)
  {
    return index < 0 ? null : cardsArr[index];
  }

  private static int at(int[] a, int i)
  {
    return i >= 0 && i < a.length ? a[i] : -1;
  }

  private static int[] plus(int[] a, int value)
  {
    // plus and minus build new arrays instead of changing a, so the int[][] fields are reassigned
    // on every change.
    int[] b = Arrays.copyOf(a, a.length + 1);
    b[a.length] = value;
    return b;
  }

  private static int[] minus(int[] a, int i)
  {
    int[] b = Arrays.copyOf(a, a.length - 1);
    // i must be a valid index; makeMove calls this only after price has found a card at that
    // index.
    System.arraycopy(a, i + 1, b, i, a.length - i - 1);
    return b;
  }

  private static void shuffle(int[] a, Random random)
  {
    // Fisher-Yates shuffle. A null random leaves a in its given order, which is how the
    // three-argument public constructor deals without shuffling.
    for (int i = a.length - 1; random != null && i > 0; i--)
    {
      int j = random.nextInt(i + 1);
      int t = a[i];
      a[i] = a[j];
      a[j] = t;
    }
  }

  public int getPlayersNum()
  {
    return playersNum;
  }

  public Player getTurnTakingPlayer()
  {
    return turnTakingPlayer;
  }

  /*
   * The round being played, from 1.
   */
  public int getRoundNumber()
  {
    return roundNumber;
  }

  public CoinSet getTableCoins()
  {
    return tableCoins.toCoinSet();
  }

  public CoinSet getPlayerCoins(Player player)
  {
    return playerCoins[player.ordinal()].toCoinSet();
  }

  /*
   * Per colour, the player's coins plus the bonuses of the cards bought; jokers are coins only.
   */
  public CoinSet getPlayerCoinsAndBonuses(Player player)
  {
    CoinSet set = getPlayerCoins(player);
    int[] bonus = bonuses(player.ordinal());
    // The bonus array has only five colour entries, so the joker count is just the player's own
    // jokers.
    set.add(new CoinSet(bonus));
    return set;
  }

  /*
   * The 4 face-up cards of a level; null for an empty slot.
   */
  public Card[] getTableCards(CardLevel level)
  {
    Card[] cards = new Card[4];
    for (int i = 0; i < 4; i++)
      cards[i] = card(tableCards[level.ordinal()][i]);
    return cards;
  }

  /*
   * The cards left in a level's deck, not counting the face-up ones.
   */
  public int getCardsLeftNo(CardLevel level)
  {
    return decks[level.ordinal()].length;
  }

  /*
   * The 3 reserve slots, filled from the first; null for an empty slot.
   */
  public Card[] getPlayerBookedCards(Player player)
  {
    // The array length is 3 however many cards are reserved, so its length is not the count;
    // checkHowManyCardsInHand gives that.
    Card[] cards = new Card[3];
    int[] booked = bookedCards[player.ordinal()];
    for (int i = 0; i < booked.length; i++)
      cards[i] = card(booked[i]);
    return cards;
  }

  public int checkHowManyCardsInHand(Player player)
  {
    return bookedCards[player.ordinal()].length;
  }

  public List<Card> getPlayerTableCardsWithBonusColor(Player player, TokenColor color)
  {
    List<Card> cards = new ArrayList<>();
    for (int index : boughtCards[player.ordinal()])
      if (cardsArr[index].getBonus() == color)
        cards.add(cardsArr[index]);
    return cards;
  }

  public CoinSet canBuyCardFromTable(Player player, CardLevel level, int index)
  {
    return price(player.ordinal(), at(tableCards[level.ordinal()], index));
  }

  public CoinSet canBuyCardFromHand(Player player, int index)
  {
    return price(player.ordinal(), at(bookedCards[player.ordinal()], index));
  }

  /*
   * The points of the player's cards and visitors.
   */
  public int getPrestige(Player player)
  {
    int points = 0;
    for (int index : boughtCards[player.ordinal()])
      points += cardsArr[index].getPrestigePoints();
    // Visitor points go to the seat recorded in visitorOwners, which makeMove sets.
    for (VisitorCard visitor : getPlayerVisitors(player))
      points += visitor.getPrestigePoints();
    return points;
  }

  /*
   * Null while the game runs.
   */
  public List<Player> getWinners()
  {
    return winners;
  }

  /*
   * Every visitor dealt for this game, the owned ones too.
   */
  public List<VisitorCard> getTableVisitors()
  {
    List<VisitorCard> visitors = new ArrayList<>();
    for (int index : tableVisitors)
      visitors.add(visitorCardsArr[index]);
    return visitors;
  }

  public List<VisitorCard> getPlayerVisitors(Player player)
  {
    List<VisitorCard> visitors = new ArrayList<>();
    for (int k = 0; k < tableVisitors.length; k++)
      if (visitorOwners[k] == player.ordinal())
        visitors.add(visitorCardsArr[tableVisitors[k]]);
    return visitors;
  }

  /*
   * The array that visitor indices point into.
   */
  public VisitorCard[] getAllVisitors()
  {
    return visitorCardsArr;
  }

  /*
   * The indices into getAllVisitors() of the unowned visitors whose price the mover's bonuses would meet after
   * this move, or null when there are none.
   */
  public List<Integer> checkVisitorsBeforeMove(Move move)
  {
    int p = move.getPlayer().ordinal();
    int[] bonus = bonuses(p);
    int card = cardOf(move);
    // Only a purchase adds a bonus. Affordability is not checked here, so an unaffordable buy
    // still lists the visitors it would bring.
    if (card >= 0 && (move.getMoveType() == MoveType.BUY_CARD_FROM_TABLE || move.getMoveType() == MoveType.BUY_CARD_FROM_HAND))
      bonus[cardsArr[card].getBonus().ordinal()]++;
    List<Integer> visitors = new ArrayList<>();
    for (int k = 0; k < tableVisitors.length; k++)
    {
      // Owned visitors are skipped; a visitor comes only when the bonus count of every colour
      // meets its price.
      boolean comes = visitorOwners[k] < 0;
      for (int c = 0; c < 5; c++)
        comes &= bonus[c] >= visitorCardsArr[tableVisitors[k]].price[c];
      // The visitor's index into visitorCardsArr is stored, not its position k in tableVisitors,
      // and that index is what makeMove matches on.
      if (comes)
        visitors.add(tableVisitors[k]);
    }
    return visitors.isEmpty() ? null : visitors;
  }

  /*
   * Null before the first move.
   */
  public Move getLastMove()
  {
    return lastMove;
  }
}
