/*
 * Drives the single-player game table through Robolectric. Each test stores a game built by
 * `store`, opens it through the menu with `resume`, taps views by id, and lets posted work run
 * with `run`. It then reads the result back from the saved preferences via `saved`, or from the
 * table itself via `shown`. `humanMove` insists that exactly one human move and one bot answer
 * were appended, so tests that expect nothing to be posted compare history sizes instead. The last
 * few tests build SingleCard and BonusCard views directly to check their bitmaps and colours.
 */
package com.vellavan.prestige.app.views;

import static com.vellavan.prestige.app.activities.MainActivityTest.click;
import static com.vellavan.prestige.app.activities.MainActivityTest.clickDialogButton;
import static com.vellavan.prestige.app.activities.MainActivityTest.launch;
import static com.vellavan.prestige.app.activities.MainActivityTest.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.parse.ParseReset;
import com.vellavan.prestige.app.ApplicationController;
import com.vellavan.prestige.app.R;
import com.vellavan.prestige.app.activities.MainActivity;
import com.vellavan.prestige.app.fragments.MenuFragment;
import com.vellavan.prestige.app.modeladdon.AndroidGameState;
import com.vellavan.prestige.app.modeladdon.MoveExtended;
import com.vellavan.prestige.app.utils.GameUtils;
import com.vellavan.prestige.app.utils.Utils;
import com.vellavan.prestige.arena.bot.Bot;
import com.vellavan.prestige.arena.bot.BuyerBot;
import com.vellavan.prestige.model.enums.BotTypes;
import com.vellavan.prestige.model.enums.CardLevel;
import com.vellavan.prestige.model.enums.MoveType;
import com.vellavan.prestige.model.enums.Player;
import com.vellavan.prestige.model.enums.TokenColor;
import com.vellavan.prestige.model.game.Card;
import com.vellavan.prestige.model.game.Move;
import com.vellavan.prestige.model.game.VisitorCard;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

/**
 * The game table's jobs in a resumed single-player game against a BuyerBot: taking coins, buying
 * from the table and the hand, reserving from a deck, visitors, and the end of the game.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTableTest {

    /**
     * The human seat; the bot always plays the other seat in the stored games.
     */
    private static final Player P0 = Player.PLAYER0;

    @After
    public void tearDown() {
        // Removes the player property and resets Parse so that state left by one test's activity
        // does not carry into the next test.
        System.clearProperty(GoogleApiClient.PLAYER_PROPERTY);
        ParseReset.reset();
    }

    /**
     * Stores a game with the normal cards dealt unshuffled (read back from JSON, the card indices
     * name the normal cards): BuyerBots play both seats for the first moves, then each human move
     * gets the bot's answer. The game stands on the human's turn.
     */
    private static AndroidGameState store(int botMoves, Move... humanMoves) {
        // Levels follow position: indices 0–39 are level one, 40–69 level two and 70–89 level
        // three, so index 45 is level two. Prices here are all zero because the JSON round trip
        // below reads the cards back by index.
        Card[] deal = new Card[90];
        for (int i = 0; i < deal.length; i++)
            deal[i] = new Card(CardLevel.values()[i < 40 ? 0 : i < 70 ? 1 : 2], null, 0, 0, 0, 0, 0, 0);
        // Serializing and deserializing gives the same kind of state the app loads from storage,
        // which is what turns the dealt indices into the normal cards.
        AndroidGameState state = AndroidGameState.deserialize(
                new AndroidGameState(1, 1, new BotTypes[]{BotTypes.BUYER}, deal, new VisitorCard[10], 0).toJson());
        // Picked by the turn-taking player's ordinal, so during the first botMoves moves each
        // seat, the human's included, is played by a BuyerBot.
        Bot[] bots = {new BuyerBot(P0), new BuyerBot(Player.PLAYER1)};
        for (int i = 0; i < botMoves; i++)
            state.makeMove(bots[state.getTurnTakingPlayer().ordinal()].makeMove(state));
        // Each human move is followed at once by bots[1]'s answer, which leaves the game on the
        // human's turn as long as every given move is legal.
        for (Move move : humanMoves) {
            state.makeMove(move);
            state.makeMove(bots[1].makeMove(state));
        }
        // resume later loads this stored game; the returned state is the snapshot that the tests
        // compare against.
        Utils.storeSinglePlayerGameState(RuntimeEnvironment.getApplication(), state);
        return state;
    }

    /** Opens the stored game as the menu does: start, then resume. */
    private static MainActivity resume() throws InterruptedException {
        MainActivity activity = launch(null).get();
        click(activity, R.id.start_game_button);
        clickDialogButton(activity.getString(R.string.label_resume));
        // Lets the table's posted work finish before any view is tapped.
        run(1000);
        return activity;
    }

    /** The state that the activity's game table shows. */
    public static AndroidGameState shown(MainActivity activity) {
        // Reads the table's gameState field directly; once the game ends this is the only state
        // left, because the saved game is then cleared.
        return ((GameTable) activity.findViewById(R.id.gametable)).gameState;
    }

    private static AndroidGameState saved(MainActivity activity) {
        // Parses the stored JSON, so it only works while a game is saved; after the last round the
        // store is null.
        return AndroidGameState.deserialize(Utils.getSinglePlayerGameState(activity));
    }

    private static Move take(int red, int green, int blue, int black, int white) {
        // The counts are red, green, blue, black, white, with every other field zero; the coin
        // arrays asserted in these tests use the same colour order followed by jokers.
        return Move.getMoveTakeCoins(P0, red, green, blue, black, white, 0, 0, 0, 0, 0, 0);
    }

    private static Move book(CardLevel level, int index) {
        // Reserves the table card at the given index without giving any coins back.
        return Move.getMoveBookCardFromTable(P0, level, index, 0, 0, 0, 0, 0, 0);
    }

    private static MoveExtended humanMove(AndroidGameState after, AndroidGameState before) {
        // Two moves must have been added, the human's and the bot's answer, and the turn must be
        // back on P0. The human move sits at the old history length; for example, with 4 moves
        // before, it is entry 4.
        assertEquals(before.getMoveHistory().size() + 2, after.getMoveHistory().size());
        assertEquals(P0, after.getTurnTakingPlayer());
        return after.getMoveHistory().get(before.getMoveHistory().size());
    }

    @Test
    public void threeTappedStacksAreTakenOnAccept() throws Exception {
        // No moves played yet, so the human opens the game with an empty hand.
        AndroidGameState before = store(0);
        MainActivity activity = resume();

        click(activity, R.id.tableresources_coinstackred);
        // The first tap on a stack only opens the coins popup; nothing is posted until accept.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gametable_get_coins_popup).getVisibility());
        click(activity, R.id.tableresources_coinstackgreen);
        click(activity, R.id.tableresources_coinstackblue);
        click(activity, R.id.get_coins_popup_accept_button);
        // Gives the bot time to answer, which humanMove needs in order to pass.
        run(5000);

        AndroidGameState after = saved(activity);
        assertEquals(MoveType.TAKE_COINS, humanMove(after, before).getMoveType());
        // One coin of each tapped colour and no jokers.
        assertArrayEquals(new int[]{1, 1, 1, 0, 0, 0}, after.getPlayerCoins(P0).toArray());
    }

    @Test
    public void onlyAPairOfAColourWithFourOnTheTableOrThreeColoursAreTaken() throws Exception {
        // On the table: 4 red, 2 green, 2 blue, 2 black, 4 white; the human holds 1 green, blue, black.
        AndroidGameState before = store(2);
        MainActivity activity = resume();
        // getCoinsCoinSet holds the popup's current selection, in the same colour order as the
        // coin arrays.
        GameTable table = (GameTable) activity.findViewById(R.id.gametable);

        // A second green is refused at the touch: only 2 green are on the table.
        click(activity, R.id.tableresources_coinstackgreen);
        click(activity, R.id.tableresources_coinstackgreen);
        // One green is held; the second tap was ignored.
        assertArrayEquals(new int[]{0, 1, 0, 0, 0, 0}, table.getCoinsCoinSet.toArray());
        // Two colours while five are on the table: accept posts no move.
        click(activity, R.id.tableresources_coinstackred);
        click(activity, R.id.get_coins_popup_accept_button);
        run(3000);
        // The saved history is unchanged, so the move was refused, and the popup stays open for a
        // new choice.
        assertEquals(before.getMoveHistory().size(), saved(activity).getMoveHistory().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gametable_get_coins_popup).getVisibility());

        // Cancel drops the selection; two red are taken.
        click(activity, R.id.get_coins_popup_cancel_button);
        assertArrayEquals(new int[6], table.getCoinsCoinSet.toArray());
        click(activity, R.id.tableresources_coinstackred);
        click(activity, R.id.tableresources_coinstackred);
        click(activity, R.id.get_coins_popup_accept_button);
        run(5000);

        AndroidGameState after = saved(activity);
        assertEquals(MoveType.TAKE_COINS, humanMove(after, before).getMoveType());
        // Two red are added to the green, blue and black the human already held.
        assertArrayEquals(new int[]{2, 1, 1, 1, 0, 0}, after.getPlayerCoins(P0).toArray());
    }

    @Test
    public void takingPastTenAsksForCoinsBackUntilTenAreLeft() throws Exception {
        // The human holds 9 coins: 2 red, 1 green, 2 blue, 2 black, 2 white.
        AndroidGameState before = store(0, take(1, 1, 1, 0, 0), take(0, 0, 1, 1, 1), take(1, 0, 0, 1, 1));
        MainActivity activity = resume();

        click(activity, R.id.tableresources_coinstackred);
        click(activity, R.id.tableresources_coinstackgreen);
        click(activity, R.id.tableresources_coinstackblue);
        click(activity, R.id.get_coins_popup_accept_button);
        GetCoinsPopup popup = (GetCoinsPopup) activity.findViewById(R.id.gametable_get_coins_popup);
        // Going past ten switches the popup into removeCoinsMode, where tapping a colour gives a
        // coin of it back.
        assertTrue(popup.removeCoinsMode);

        // 12 coins: accept is refused until two are given back.
        click(activity, R.id.get_coins_popup_accept_button);
        click(activity, R.id.get_coins_popup_black);
        click(activity, R.id.get_coins_popup_accept_button);
        run(3000);
        // With 12 coins and one black given back the human still holds 11, so accept is refused
        // again.
        assertEquals(before.getMoveHistory().size(), saved(activity).getMoveHistory().size());

        click(activity, R.id.get_coins_popup_black);
        click(activity, R.id.get_coins_popup_accept_button);
        run(5000);

        AndroidGameState after = saved(activity);
        MoveExtended move = humanMove(after, before);
        // The returned coins ride on the human move. 9 held plus 3 taken minus 2 black leaves 10:
        // 3 red, 2 green, 3 blue, 0 black, 2 white.
        assertEquals(2, move.getRemoveBlack());
        assertArrayEquals(new int[]{3, 2, 3, 0, 2, 0}, after.getPlayerCoins(P0).toArray());
    }

    @Test
    public void aTableCardIsBoughtOnlyWhenThePlayerCanPay() throws Exception {
        // The human holds 1 green, blue and black; the first level-one card asks just that.
        AndroidGameState before = store(2);
        MainActivity activity = resume();

        // A level-three card is out of reach: buy posts nothing.
        click(activity, R.id.card_row2_0);
        // Row 2 holds level-three cards, which cost more than the three coins held.
        click(activity, R.id.card_action_buy);
        run(3000);
        assertEquals(before.getMoveHistory().size(), saved(activity).getMoveHistory().size());

        // A tap beside the popup closes it.
        click(activity, R.id.card_action_popup_blend);
        // Row 0 holds level-one cards; its first card costs exactly the green, blue and black
        // held.
        click(activity, R.id.card_row0_0);
        click(activity, R.id.card_action_buy);
        run(5000);

        AndroidGameState after = saved(activity);
        MoveExtended move = humanMove(after, before);
        assertEquals(MoveType.BUY_CARD_FROM_TABLE, move.getMoveType());
        assertEquals(CardLevel.ONE, move.getCardLevel());
        // The bought card is the first of the human's cards with its bonus colour, and paying for
        // it leaves no coins.
        assertEquals(before.getTableCards(CardLevel.ONE)[0], after.getPlayerTableCardsWithBonusColor(P0, before.getTableCards(CardLevel.ONE)[0].getBonus()).get(0));
        assertArrayEquals(new int[6], after.getPlayerCoins(P0).toArray());
    }

    @Test
    public void aReservedCardIsBoughtFromThePocket() throws Exception {
        // The human reserved the first level-one card and then took the coins it asks.
        AndroidGameState before = store(0, Move.getMoveBookCardFromTable(P0, CardLevel.ONE, 0, 0, 0, 0, 0, 0, 0), take(0, 1, 1, 1, 0));
        // Kept so the same card can be found among the human's cards after it is bought.
        Card reserved = before.getPlayerBookedCards(P0)[0];
        MainActivity activity = resume();

        click(activity, R.id.gametable_pocket);
        View pocket = activity.findViewById(R.id.gametable_booked_cards_popup);
        assertEquals(View.VISIBLE, pocket.getVisibility());
        // performClick returns true only when a click listener ran, so this also checks that the
        // pocket popup's buy button is wired.
        assertTrue(pocket.findViewById(R.id.card_action_buy).performClick());
        run(5000);

        AndroidGameState after = saved(activity);
        assertEquals(MoveType.BUY_CARD_FROM_HAND, humanMove(after, before).getMoveType());
        // Buying from the hand removes the card from the pocket.
        assertEquals(0, after.checkHowManyCardsInHand(P0));
        assertEquals(reserved, after.getPlayerTableCardsWithBonusColor(P0, reserved.getBonus()).get(0));
        // Green, blue and black paid; the joker kept.
        assertArrayEquals(new int[]{0, 0, 0, 0, 0, 1}, after.getPlayerCoins(P0).toArray());
    }

    @Test
    public void aDeckOffersOnlyTheReserve() throws Exception {
        AndroidGameState before = store(0);
        MainActivity activity = resume();

        // The level-two deck, as the level asserted on the move below shows.
        click(activity, R.id.singledeck_row1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gametable_card_popup).getVisibility());
        // A deck's top card is hidden, so buying is not offered; only reserving is.
        assertEquals(View.GONE, activity.findViewById(R.id.card_action_buy).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_action_book).getVisibility());
        click(activity, R.id.card_action_book);
        run(5000);

        AndroidGameState after = saved(activity);
        MoveExtended move = humanMove(after, before);
        assertEquals(MoveType.BOOK_CARD_FROM_DECK, move.getMoveType());
        assertEquals(CardLevel.TWO, move.getCardLevel());
        assertEquals(CardLevel.TWO, after.getPlayerBookedCards(P0)[0].getLevel());
        // Reserving hands the human a joker.
        assertEquals(1, after.getPlayerCoins(P0).getJokers());
    }

    @Test
    public void aVisitorIsAskedForAndComesOnlyOnAccept() throws Exception {
        // Buying the third level-one card brings the human a visitor.
        AndroidGameState before = store(38);
        MainActivity activity = resume();
        View visitors = activity.findViewById(R.id.gametable_visitor_popup);

        click(activity, R.id.card_row0_2);
        click(activity, R.id.card_action_buy);
        // The visitor popup appears before any move is posted.
        assertEquals(View.VISIBLE, visitors.getVisibility());
        click(activity, R.id.visitor_popup_cancel_button);
        run(3000);
        assertEquals(View.GONE, visitors.getVisibility());
        // Cancel drops the whole purchase, not just the visitor: the saved history is unchanged.
        assertEquals(before.getMoveHistory().size(), saved(activity).getMoveHistory().size());

        click(activity, R.id.card_row0_2);
        click(activity, R.id.card_action_buy);
        assertEquals(View.VISIBLE, visitors.getVisibility());
        click(activity, R.id.visitor_popup_accept_button);
        run(5000);

        AndroidGameState after = saved(activity);
        MoveExtended move = humanMove(after, before);
        assertEquals(MoveType.BUY_CARD_FROM_TABLE, move.getMoveType());
        // The chosen visitor's index travels on the move, and visitor 0 of the game's list now
        // belongs to the human.
        assertEquals(Integer.valueOf(0), move.getSelectedVisitor());
        assertEquals(before.getAllVisitors()[0], after.getPlayerVisitors(P0).get(0));
    }

    @Test
    public void eachLaterVisitorComesAsTheFirstDid() throws Exception {
        AndroidGameState before = store(42, Move.getMoveBuyCardFromTable(P0, CardLevel.ONE, 3));
        MainActivity activity = resume();

        // The first level-one card brings visitor 0; three purchases on, the third level-three card
        // brings visitor 2.
        int[] rows = {R.id.card_row0_0, R.id.card_row0_0, R.id.card_row1_2, R.id.card_row2_2};
        for (int i = 0; i < rows.length; i++) {
            click(activity, rows[i]);
            click(activity, R.id.card_action_buy);
            // Only the first and fourth purchases bring a visitor, so accept is tapped only after
            // those two.
            if (i == 0 || i == 3)
                click(activity, R.id.visitor_popup_accept_button);
            run(5000);
        }

        // The bot's answer ends the game, so the table's state is read.
        AndroidGameState after = ((GameTable) activity.findViewById(R.id.gametable)).gameState;
        // Four human purchases and four bot answers: eight moves beyond the snapshot.
        assertEquals(before.getMoveHistory().size() + 8, after.getMoveHistory().size());
        assertEquals(Arrays.asList(before.getAllVisitors()[0], before.getAllVisitors()[2]), after.getPlayerVisitors(P0));
    }

    @Test
    public void reservingWithTenCoinsAndNoJokerLeftKeepsAllTen() throws Exception {
        // The human holds 10 coins with all five jokers, and two reserved cards.
        Move bookFromDeck = Move.getMoveBookCardFromDeck(P0, CardLevel.ONE, 0, 0, 0, 0, 0, 0);
        // The eight human moves mix reserving and buying from the hand so that two reserved cards
        // remain; the same bookFromDeck move is used twice.
        AndroidGameState before = store(18, bookFromDeck, book(CardLevel.TWO, 0), book(CardLevel.ONE, 2),
                Move.getMoveBuyCardFromHand(P0, 0), bookFromDeck, Move.getMoveBuyCardFromHand(P0, 2),
                Move.getMoveBuyCardFromHand(P0, 1), book(CardLevel.TWO, 0));
        // With no jokers left on the table, the reserve below cannot hand one out.
        assertEquals(0, before.getTableCoins().getJokers());
        MainActivity activity = resume();

        click(activity, R.id.card_row0_0);
        click(activity, R.id.card_action_book);
        run(5000);

        AndroidGameState after = saved(activity);
        assertEquals(MoveType.BOOK_CARD_FROM_TABLE, humanMove(after, before).getMoveType());
        // The third reserved card is accepted, and no coin is gained or given back, so the total
        // stays at ten.
        assertEquals(3, after.checkHowManyCardsInHand(P0));
        assertEquals(10, after.getPlayerCoins(P0).sum());
    }

    @Test
    public void holdingAnOpponentsPanelShowsTheirDetails() throws Exception {
        AndroidGameState before = store(30);
        MainActivity activity = resume();
        View panel = activity.findViewById(R.id.other_player_1);
        View details = activity.findViewById(R.id.gametable_other_player_details);

        // An ACTION_DOWN with no ACTION_UP holds the press; the details must show while it lasts
        // and hide on ACTION_UP.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        run(1500);
        assertEquals(View.VISIBLE, details.getVisibility());
        // Prestige is shown through the points string and the pocket count as a bare number.
        assertEquals(activity.getString(R.string.points, before.getPrestige(Player.PLAYER1)),
                ((TextView) details.findViewById(R.id.other_player_details_prestige)).getText().toString());
        assertEquals(String.valueOf(before.checkHowManyCardsInHand(Player.PLAYER1)),
                ((TextView) details.findViewById(R.id.other_player_details_pocket_counter)).getText().toString());

        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        run(1500);
        assertEquals(View.GONE, details.getVisibility());
    }

    @Test
    public void aLongPressOnTheLogoWritesTheGameToAFile() throws Exception {
        store(2);
        MainActivity activity = resume();

        // performLongClick returns true only when a long-click listener took the event.
        assertTrue(activity.findViewById(R.id.logo).performLongClick());
        // Only files ending in .json are counted, and exactly one must have been written.
        File[] files = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".json"));
        assertEquals(1, files.length);
        // Both sides go through deserialize and toJson, so the file is compared with the saved
        // game in the same JSON form.
        assertEquals(saved(activity).toJson(), AndroidGameState.deserialize(Utils.getStringFromFile(files[0].getPath())).toJson());
    }

    @Test
    public void theLastRoundShowsTheWinnersClearsTheSavedGameAndShares() throws Exception {
        // The bot has 12 points and ends the game with its answer; the human has 7.
        store(44);
        MainActivity activity = resume();

        click(activity, R.id.card_row0_1);
        click(activity, R.id.card_action_buy);
        run(5000);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.gametable_winners_popup).getVisibility());
        // Ending the game clears the saved game, which is why the earlier visitor test reads the
        // table's state instead.
        assertNull(Utils.getSinglePlayerGameState(activity));

        click(activity, R.id.fbshare);
        ShadowAlertDialog share = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The share dialog's message carries the human's 7 points.
        assertTrue(share.getMessage().toString().contains(activity.getString(R.string.open_graph_play_content, 7)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCardFourTimesTheSizeOfThePointsOverlayLeavesTheCachedOverlayUsable() throws Exception {
        MainActivity activity = launch(null).get();
        // The card is laid out at four times the overlay's width and height, so drawing it must
        // scale the overlay; the cached bitmap itself must not be recycled by that.
        Bitmap overlay = ApplicationController.getImageCache().getBitmapCardOverlayPoints(1);
        SingleCard card = new SingleCard(activity);
        card.disableAspectRatio(true);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(card,
                new ViewGroup.LayoutParams(overlay.getWidth() * 4, overlay.getHeight() * 4));
        card.updateState(new Card(CardLevel.ONE, TokenColor.RED, 1, 0, 0, 0, 0, 4), true);
        run(500);
        assertFalse(overlay.isRecycled());
    }

    @Test
    public void leavingTheGameBeforeTheBotAnswersStopsTheBot() throws Exception {
        AndroidGameState before = store(0);
        MainActivity activity = resume();
        GameTable table = (GameTable) activity.findViewById(R.id.gametable);

        click(activity, R.id.card_row0_0);
        // The reserve is posted as the human move; the bot's answer is still pending when the game
        // is left.
        assertTrue(activity.findViewById(R.id.card_action_book).performClick());
        activity.onBackPressed(); // closes the card popup
        run(100);
        activity.onBackPressed(); // leaves the game
        run(5000);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MenuFragment);
        // Only the human's reserve was added after leaving, so the bot did not answer.
        assertEquals(before.getMoveHistory().size() + 1, table.gameState.getMoveHistory().size());
    }

    @Test
    public void eachCoinStackKeepsItsOwnColour() throws Exception {
        store(0);
        MainActivity activity = resume();
        // stackIds is in TokenColor order, so stack i must show colour values()[i]; for example,
        // stack 0 shows values()[0].
        for (int i = 0; i < ThisPlayerResources.stackIds.length; i++) {
            View coin = activity.findViewById(ThisPlayerResources.stackIds[i]).findViewById(R.id.stackcoin0);
            assertEquals(GameUtils.getColor(activity, TokenColor.values()[i]), colour(coin));
        }

        // The coins popup colours its red and green stacks alike.
        click(activity, R.id.tableresources_coinstackred);
        assertEquals(GameUtils.getColor(activity, TokenColor.RED), colour(activity.findViewById(R.id.get_coins_popup_red).findViewById(R.id.stackcoin0)));
        assertEquals(GameUtils.getColor(activity, TokenColor.GREEN), colour(activity.findViewById(R.id.get_coins_popup_green).findViewById(R.id.stackcoin0)));
    }

    private static int colour(View coin) {
        // Reads the solid fill colour of the top coin's GradientDrawable background.
        return ((GradientDrawable) coin.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void aFlippedCardStaysUsableWhenTheNextIsPrepared() throws Exception {
        MainActivity activity = launch(null).get();
        SingleCard card = new SingleCard(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(card, new ViewGroup.LayoutParams(100, 140));
        // Prepares a card, flips to its second side, and prepares the next one; the bitmap still
        // on display must not be recycled by that.
        card.prepareCard(new Card(CardLevel.ONE, TokenColor.RED, 1, 0, 0, 0, 0, 4), true, false);
        run(500);
        card.updateSecondSide();
        card.prepareCard(new Card(CardLevel.ONE, TokenColor.BLUE, 1, 0, 0, 0, 0, 4), true, false);
        assertFalse(((BitmapDrawable) card.getDrawable()).getBitmap().isRecycled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aVisitorsPriceBoxFillsItsFrameAtTwiceTheBaseSize() throws Exception {
        MainActivity activity = launch(null).get();
        BonusCard card = new BonusCard(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(card, new ViewGroup.LayoutParams(360, 360));
        card.updateState(new VisitorCard(3, 4, 0, 0, 0, 0), null, null);
        run(500);
        // The drawn bitmap is read from the flat_iv ImageView inside the BonusCard.
        Bitmap drawn = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.flat_iv)).getDrawable()).getBitmap();
        // At 360 px the white frame starts at x 30 and the red box 8 px inside it.
        assertEquals(activity.getResources().getColor(R.color.COLOR_RED), drawn.getPixel(40, 280));
    }
}
