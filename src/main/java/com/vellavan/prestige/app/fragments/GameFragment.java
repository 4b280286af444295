/*
 * Runs one game screen by building or receiving an AndroidGameState, filling the players' info and
 * handing both to the GameTable view. A human move arrives as a MoveMadeEvent on the event bus and
 * is applied to the state. endTurn then either posts a TurnEndedEvent in multiplayer or lets the
 * bots play locally in single player. In multiplayer, each MatchChangedEvent replaces the state,
 * seat, turn flag and roster before a redraw. BotHandler shares gameState, playersInfo and
 * uiHandler with the fragment and schedules bot moves on that handler. The fragment listens on the
 * bus only between onStart and onStop, and onDestroyView drops any pending handler work.
 */
package com.vellavan.prestige.app.fragments;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.vellavan.prestige.app.ApplicationController;
import com.vellavan.prestige.app.R;
import com.vellavan.prestige.app.activities.MainActivity;
import com.vellavan.prestige.app.events.DestroyGameTableEvent;
import com.vellavan.prestige.app.events.MatchChangedEvent;
import com.vellavan.prestige.app.events.MoveMadeEvent;
import com.vellavan.prestige.app.events.ShowVisitorsSelectionEvent;
import com.vellavan.prestige.app.events.TurnEndedEvent;
import com.vellavan.prestige.app.events.TutorialEvent;
import com.vellavan.prestige.app.modeladdon.AndroidGameState;
import com.vellavan.prestige.app.utils.Analytics;
import com.vellavan.prestige.app.utils.GameUtils;
import com.vellavan.prestige.app.utils.PlayerInfo;
import com.vellavan.prestige.app.utils.Utils;
import com.vellavan.prestige.app.views.GameTable;
import com.vellavan.prestige.arena.bot.Bot;
import com.vellavan.prestige.arena.bot.BuyerBot;
import com.vellavan.prestige.arena.bot.EqualBonusBot;
import com.vellavan.prestige.arena.bot.RandomBot;
import com.vellavan.prestige.model.enums.BotTypes;
import com.vellavan.prestige.model.enums.Player;
import com.vellavan.prestige.model.exceptions.InvalidMoveException;
import com.vellavan.prestige.model.game.Move;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Scanner;

import org.joda.time.DateTime;

public class GameFragment extends Fragment {

	/**
	 * Keys for the arguments read in onCreateView; EXTRA_SINGLE_PLAYER_GAME_MODE is also the key
	 * written to the saved instance state.
	 */
	public static final String EXTRA_GAME_MODE = "extra-game-mode";
	public static final String EXTRA_GAME_STATE = "extra-game-state";
    public static final String EXTRA_PLAYERS_INFO = "extra-players-info";
	public static final String EXTRA_SINGLE_PLAYER_GAME_MODE = "extra-single-player-game-mode";
	public static final String EXTRA_BOTS_COUNT = "extra-bots-count";
	public static final String EXTRA_BOTS_DIFFICULTY = "extra-bots-difficulty";
	public static final String EXTRA_PLAYER = "extra-player";
	public static final String EXTRA_IS_MY_TURN = "extra-is-my-turn";
	public static final String EXTRA_GOOGLE_PLAYER_NAME = "extra-google-player-name";
	public static final String EXTRA_GOOGLE_PLAYER_AVATAR_URL = "extra-google-player-avatar-url";
	public static final String EXTRA_DEMO_ONLY = "extra-demo-only";
	public static final String EXTRA_TUTORIAL_ONLY = "extra-tutorial-only";
	MainActivity.GAME_MODE gameMode;
	SINGLE_PLAYER_MODE singlePlayerGameMode;
	/**
	 * The match being shown; makeMove changes it in place for human and bot moves, and in
	 * multiplayer a match-changed event replaces it whole.
	 */
	AndroidGameState gameState;
	/**
	 * When false, onMoveMadeEvent ignores moves from the table; the tutorial forces it to false.
	 */
	boolean isMyTurn;
	Player myPlayerId;
	GameTable gameTable;
	LinearLayout progressBar;
	/**
	 * Carries the delayed vibrations and bot moves; onDestroyView removes all of its callbacks.
	 */
	Handler uiHandler = new Handler();
	/**
	 * Reset on every updateView; only an unfinished multiplayer initial sync sets it again.
	 */
	boolean showProgressBar = false;
	/**
	 * When true, updateView does not store the single player state; set by the demo argument and
	 * by the tutorial.
	 */
	boolean demoOnly = false;
	/**
	 * Null when the state has no bots; created in onCreateView or by the first match-changed event
	 * that brings bots.
	 */
	BotHandler botHandler;

    /**
     * Indexed by player position; addBotsInfoToPlayersInfo overwrites the bot slots, from
     * getHumanPlayersCount up to getPlayersNum.
     */
    PlayerInfo[] playersInfo;

	/**
	 * Bot avatars, picked by addBotsInfoToPlayersInfo with an index taken modulo the 19 entries.
	 */
	static final int[] botResIds = {
			R.drawable.bot01,
			R.drawable.bot02,
			R.drawable.bot03,
			R.drawable.bot04,
			R.drawable.bot05,
			R.drawable.bot06,
			R.drawable.bot07,
			R.drawable.bot08,
			R.drawable.bot09,
			R.drawable.bot10,
			R.drawable.bot11,
			R.drawable.bot12,
			R.drawable.bot13,
			R.drawable.bot14,
			R.drawable.bot15,
			R.drawable.bot16,
			R.drawable.bot17,
			R.drawable.bot18,
			R.drawable.bot19
	};


	/**
	 * Inflates the layout and builds the state from the arguments: single player creates, loads or
	 * resumes a game and adds the human's info, while multiplayer deserializes the state and
	 * players it was given. All paths except the early multiplayer return then create the bots,
	 * register a one-shot layout listener for the first redraw and set up the logo long press.
	 * Each step records its input to a Crashlytics key tagged with the same timestamp.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_game, container, false);
        progressBar = (LinearLayout) view.findViewById(R.id.progress_bar);
        gameTable = (GameTable) view.findViewById(R.id.gametable);

		long currentTime = System.currentTimeMillis();
		boolean isSavedInstanceStateNull = savedInstanceState == null;
		Crashlytics.setString(Analytics.CRASHLYTICS_SAVEDINSTANCESTATE_NULL, String.format("%b_timestamp:%d", isSavedInstanceStateNull, currentTime));

		Bundle args = getArguments();
		boolean isArgsNull = args == null;
		Crashlytics.setString(Analytics.CRASHLYTICS_ERROR_NO_ARGS, String.format("%b_timestamp:%d", isArgsNull, currentTime));

		if (args != null) {
			// Enums travel as ordinals and are turned back by indexing values(); a missing key
			// reads as 0, the first constant.
			gameMode = MainActivity.GAME_MODE.values()[args.getInt(EXTRA_GAME_MODE)];
			Crashlytics.setString(Analytics.CRASHLYTICS_EXTRA_GAME_MODE, String.format("%d_timestamp:%d", gameMode.ordinal(), currentTime));

			if (args.containsKey(EXTRA_GOOGLE_PLAYER_NAME)) {
				Crashlytics.setString(Analytics.CRASHLYTICS_EXTRA_GOOGLE_PLAYER_NAME, String.format("%s_timestamp:%d", args.getString(EXTRA_GOOGLE_PLAYER_NAME), currentTime));
			}

            if (args.containsKey(EXTRA_GOOGLE_PLAYER_AVATAR_URL)) {
				Crashlytics.setString(Analytics.CRASHLYTICS_EXTRA_GOOGLE_PLAYER_AVATAR_URL, String.format("%s_timestamp:%d", args.getString(EXTRA_GOOGLE_PLAYER_AVATAR_URL), currentTime));
            }

			myPlayerId = Player.values()[args.getInt(EXTRA_PLAYER)];
			isMyTurn = args.getBoolean(EXTRA_IS_MY_TURN);
			demoOnly = args.getBoolean(EXTRA_DEMO_ONLY);
			if (args.getBoolean(EXTRA_TUTORIAL_ONLY, false)) gameTable.removeSwapBitmap();

			switch (gameMode) {
			case SINGLE_PLAYER: {
				int botsCount = args.getInt(EXTRA_BOTS_COUNT);
				Crashlytics.setString(Analytics.CRASHLYTICS_EXTRA_BOTS_COUNT, String.format("%d_timestamp:%d", botsCount, currentTime));

				// A saved instance state wins over the argument, so after recreation the mode is
				// the RESUME or TUTORIAL written by onSaveInstanceState, and a NEW_GAME launch is
				// not repeated.
				singlePlayerGameMode = SINGLE_PLAYER_MODE.values()[savedInstanceState != null ? savedInstanceState.getInt(EXTRA_SINGLE_PLAYER_GAME_MODE) : args.getInt(EXTRA_SINGLE_PLAYER_GAME_MODE)];
				Crashlytics.setString(Analytics.CRASHLYTICS_EXTRA_SINGLE_PLAYER_GAME_MODE, String.format("%d_timestamp:%d", singlePlayerGameMode.ordinal(), currentTime));

				MenuFragment.DIFFICULTY botsDifficulty = MenuFragment.DIFFICULTY.values()[args.getInt(EXTRA_BOTS_DIFFICULTY)];
				// All bots get the same type from the difficulty: EASY gives BUYER and MEDIUM
				// gives EQUAL_BONUS.
				BotTypes[] botTypes = new BotTypes[botsCount];

				for (int i = 0; i < botsCount; i++) {
					switch (botsDifficulty) {
					case EASY: {
						botTypes[i] = BotTypes.BUYER;
						break;
					}
					case MEDIUM: {
						botTypes[i] = BotTypes.EQUAL_BONUS;
						break;
					}
					}
				}

				switch (singlePlayerGameMode) {
				case LOAD_DEBUG_STATE: {
					// The debug state lives in a file in external storage; if the file is absent,
					// a fresh game with the same bot setup is created.
					String filename = String.format("%s/%s", Environment.getExternalStorageDirectory().getPath(), Utils.DEBUG_GAME_STATE_FILE_NAME);
					final File f = new File(filename);

					if (f.exists()) {
						String jsonState = Utils.getStringFromFile(filename);
						gameState = AndroidGameState.deserialize(jsonState);

					} else {
						gameState = new AndroidGameState(1, botsCount, botTypes, DateTime.now().getMillis());
					}

					break;
				}
				case NEW_GAME: {
					gameState = new AndroidGameState(1, botsCount, botTypes, DateTime.now().getMillis());
					break;
				}
				case RESUME: {
					String jsonState = Utils.getSinglePlayerGameState(getActivity());
					Crashlytics.setString(Analytics.CRASHLYTICS_SP_GAMESTATE_NULL, String.format("%b_timestamp:%d", jsonState == null, currentTime));

					// With no stored game, resume falls back to a fresh game.
					if (jsonState != null) {
						gameState = AndroidGameState.deserialize(jsonState);
					} else {
						gameState = new AndroidGameState(1, botsCount, botTypes, DateTime.now().getMillis());
					}
					break;
				}
				case TUTORIAL: {
					// The tutorial overrides the demo, seat and turn arguments and loads its state
					// from a bundled raw resource.
					demoOnly = true;
					myPlayerId = Player.PLAYER0;
					isMyTurn = false;
					playersInfo = new PlayerInfo[] {
							new PlayerInfo(Player.PLAYER0, "test1", null, PlayerInfo.PLAYER_TYPE.HUMAN),
							new PlayerInfo(Player.PLAYER1, "test2", null, PlayerInfo.PLAYER_TYPE.BOT),
							new PlayerInfo(Player.PLAYER2, "test3", null, PlayerInfo.PLAYER_TYPE.BOT)
					};

					// Reads the whole raw resource as a single token
					Scanner s = new Scanner(getResources().openRawResource(R.raw.tutorial_gamestate));
					String jsonState = s.useDelimiter("\\A").next();
					s.close();
					gameState = AndroidGameState.deserialize(jsonState);
					break;
				}
				}
				// Cleared for every single player source, including deserialized states that may
				// still carry it.
				gameState.setInitialSyncInProgress(false);

				// Single player games get a generated match id
				if (gameState.getMatchId() == null) {
					// The id is the current millis, an underscore and a random int below one
					// billion; for example, millis 1700 and a draw of 0.5 give "1700_500000000".
					// It later seeds the bot names and avatars.
					gameState.setMatchId(DateTime.now().getMillis() + "_" + (int) (Math.random() * 1000000000));
				}

                // A fresh array sized to all players, so any roster set earlier in the switch is
                // replaced; slot 0 gets the human here and BotHandler fills the bot slots below.
                playersInfo = new PlayerInfo[gameState.getPlayersNum()];

                // The signed-in name and avatar are used only when both extras are present;
                // otherwise slot 0 gets a local "Me" entry with no avatar.
                if (args.containsKey(EXTRA_GOOGLE_PLAYER_NAME) && args.containsKey(EXTRA_GOOGLE_PLAYER_AVATAR_URL)) {
                    playersInfo[0] = new PlayerInfo(Player.PLAYER0, args.getString(EXTRA_GOOGLE_PLAYER_NAME), args.getString(EXTRA_GOOGLE_PLAYER_AVATAR_URL), PlayerInfo.PLAYER_TYPE.HUMAN);
                } else {
                    playersInfo[0] = new PlayerInfo(Player.PLAYER0, "Me", null, PlayerInfo.PLAYER_TYPE.HUMAN);
                }

				break;
			}
			default: {
				// On recreation, or for a match without data yet (no state argument), the multiplayer
				// path returns before reading the state, creating bots or installing the layout and
				// logo listeners. The state then comes with the next match-changed event.
				if (savedInstanceState != null || !args.containsKey(EXTRA_GAME_STATE)) return view;

				String jsonState = args.getString(EXTRA_GAME_STATE);
				gameState = AndroidGameState.deserialize(jsonState);
                playersInfo = (PlayerInfo[]) args.getParcelableArray(EXTRA_PLAYERS_INFO);

				break;
			}
			}
		}

		// The roster is recorded once before and once after bot info is filled in.
		Crashlytics.setString(Analytics.CRASHLYTICS_PLAYERSINFO_BEFOREBOTS, String.format("%s_timestamp:%d", new Gson().toJson(playersInfo, PlayerInfo[].class), currentTime));

		// The handler writes the bot names and avatars into playersInfo, so it must run after the
		// array is sized.
		if (gameState.getBotsCount() > 0) {
			botHandler = new BotHandler(gameState.getBotTypes());
            botHandler.addBotsInfoToPlayersInfo();
		}

		Crashlytics.setString(Analytics.CRASHLYTICS_PLAYERSINFO_AFTERBOTS, String.format("%s_timestamp:%d", new Gson().toJson(playersInfo, PlayerInfo[].class), currentTime));

		// The first redraw waits for the first global layout pass. The listener removes itself so
		// it runs only once, then tells the tutorial that the table is ready.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			@SuppressLint("NewApi")
			public void onGlobalLayout() {
				// Before Jelly Bean only the older, since-deprecated removal method exists, hence
				// the version check and the NewApi suppression.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				updateView();
				ApplicationController.getBus().post(new TutorialEvent(TutorialEvent.Type.GAMETABLE_READY));
			}
		});

		// A long press on the logo saves the state. When Utils.isDebug() is true, it writes the
		// debug file after a confirming dialog; otherwise it writes a state file plus a
		// screenshot. In single player this is allowed only on PLAYER0's turn.
		ImageView logo = (ImageView) gameTable.findViewById(R.id.logo);
		logo.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (gameMode == MainActivity.GAME_MODE.SINGLE_PLAYER && Player.PLAYER0 != gameState.getTurnTakingPlayer()) {
					Toast.makeText(getActivity(), "Only player 0 in his turn can store game state", Toast.LENGTH_SHORT).show();
				} else {
					if (Utils.isDebug()) {
						new MaterialDialog.Builder(getActivity())
								.title("LOAD_DEBUG_STATE")
								.content("Save current game state to file? Current debug file will be replaced")
								.positiveText("Ay")
								.negativeText("Nay")
								.callback(new MaterialDialog.ButtonCallback() {
									@Override
									public void onPositive(MaterialDialog dialog) {
										super.onPositive(dialog);
										try {
											Utils.writeGameStateToFileDebug(gameState.toJson());
										} catch (IOException e) {
											e.printStackTrace();
										}
									}

								}).build().show();
					} else {
						try {
							Utils.writeGameStateToFile(gameState.toJson());
							Utils.writeScreenshotToFile(view, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Because registration spans onStart to onStop, bus events posted while the fragment is
		// stopped are not delivered to it.
		ApplicationController.getInstance().getBus().register(this);
	}

    @Override
    public void onResume() {
        super.onResume();
        ApplicationController.getAnalytics().screenVisible(this);
    }

	@Override
	public void onStop() {
		ApplicationController.getInstance().getBus().unregister(this);
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// Other bus listeners learn that the table is going away before the view is torn down.
		ApplicationController.getBus().post(new DestroyGameTableEvent());
		// Pending bot moves and vibrations die with the table, so none runs on a left game.
		uiHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	public boolean onBackPressed() {
		// Without a table, the back press is not consumed.
		return gameTable != null ? gameTable.onBackPressed() : false;
	}

    private void updateView() {
        updateView(null);
    }

	/**
	 * Hands the state to the table and schedules a vibration for whoever is to move. Multiplayer
	 * ignores the listener argument and installs its own: once the table finishes, it starts a bot
	 * move if this device is PLAYER0, it is this device's turn, both syncs are done and a bot seat
	 * is to move.
	 */
	private void updateView(final GameTable.OnUpdateStateFinishedListener listener) {
		showProgressBar = false;

		switch (gameMode) {
		case MULTIPLAYER:
			gameTable.updateState(gameState, myPlayerId, playersInfo, new GameTable.OnUpdateStateFinishedListener() {
				@Override
				public void onFinished() {
					if (!gameState.getInitialSyncInProgress() && isMyTurn && botHandler != null && !gameState.getBotInitialSyncInProgress() && myPlayerId == Player.PLAYER0 && gameState.getTurnTakingPlayer() != Player.PLAYER0) {
						botHandler.startBotTurn();
					}
				}
			});

			if (gameState.getInitialSyncInProgress()) {
				showProgressBar = true;
			} else if (isMyTurn) {
				if (botHandler != null) {
					if (gameState.getBotInitialSyncInProgress()) {
						// The first refresh after a bot sync only clears the flag, without
						// vibrating.
						gameState.setBotInitialSyncInProgress(false);
					} else {
						// The host (PLAYER0) plays the bot turns
						if (myPlayerId == Player.PLAYER0 && gameState.getTurnTakingPlayer() != Player.PLAYER0) {
							Utils.vibrationTheirMoveDelayed(uiHandler);
						} else {
							Utils.vibrationYourMoveDelayed(uiHandler);
						}
					}

				} else {
					Utils.vibrationYourMoveDelayed(uiHandler);
				}
			} else {
				Utils.vibrationTheirMoveDelayed(uiHandler);
			}
			break;
		default: // SINGLE_PLAYER
			// Single player passes the caller's listener through, which the bot loop uses to chain
			// its next step.
			gameTable.updateState(gameState, myPlayerId, playersInfo, listener);

			// The state is stored only on the human's turn and outside demos, so a resumed game
			// always starts with PLAYER0 to move.
			if (gameState.getTurnTakingPlayer() == Player.PLAYER0 && !demoOnly) {
				Utils.storeSinglePlayerGameState(getActivity(), gameState);
			}

			if (gameState.getTurnTakingPlayer() == Player.PLAYER0) {
				Utils.vibrationYourMoveDelayed(uiHandler);
			} else {
				Utils.vibrationTheirMoveDelayed(uiHandler);
			}
			break;
		}
		// findViewById may have returned null for the progress bar.
		if (progressBar != null) {
			progressBar.setVisibility(showProgressBar ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * When the move brings visitors and none is chosen yet, the move goes out again as a visitor
	 * selection request instead of being applied. Otherwise it is applied and the turn ends
	 * normally.
	 */
	@Subscribe
	public void onMoveMadeEvent(MoveMadeEvent event) {
		// Moves made outside this device's turn are dropped.
		if (!isMyTurn) return;

        List<Integer> visitorCards = gameState.checkVisitorsBeforeMove(event.getMove());
        Move move = event.getMove();

        if (visitorCards != null && move.getSelectedVisitor() == null) {
            ApplicationController.getBus().post(new ShowVisitorsSelectionEvent(event.getMove(), visitorCards));
        } else {
            gameState.makeMove(event.getMove());
            Crashlytics.setString(Analytics.CRASHLYTICS_PLAYERSINFO, String.format("%s_timestamp:%d", new Gson().toJson(playersInfo, PlayerInfo[].class), System.currentTimeMillis()));
            endTurn(TurnEndedEvent.END_TURN_STATUS.NORMAL);
        }
	}

	@Subscribe
	public void onMatchChangedEvent(MatchChangedEvent event) {
		String matchId = event.getGameState().getMatchId();

		// Only updates for the match on screen are taken, and states still in initial sync are
		// skipped. A recreated screen has no state yet and takes the reloaded match.
		if (gameMode == MainActivity.GAME_MODE.MULTIPLAYER && matchId != null && (gameState == null || matchId.equals(gameState.getMatchId()))) {
			// Replaces the local view of the match whole: state, seat, turn flag and roster.
			if (!event.getGameState().getInitialSyncInProgress()) {
				gameState = event.getGameState();
				myPlayerId = event.getMyPlayerId();
				isMyTurn = event.isMyTurn();
				playersInfo = event.getPlayers();

				if (botHandler != null) {
					botHandler.addBotsInfoToPlayersInfo(); // players info was replaced, so bot names and avatars are assigned again
				} else if (gameState.getBotsCount() > 0) {
					botHandler = new BotHandler(gameState.getBotTypes());
					botHandler.addBotsInfoToPlayersInfo();
				}

				Log.d(GameFragment.class.getName(), String.format("Player turn: %s", gameState.getTurnTakingPlayer()));
				updateView();
			}
		}
	}

	/**
	 * Multiplayer posts the new state as a TurnEndedEvent. Single player starts the bot round only
	 * after a normal human turn, since bot turns chain themselves and their BOT_TURN status does
	 * nothing here.
	 */
	public void endTurn(final TurnEndedEvent.END_TURN_STATUS status) {
		switch (gameMode) {
		case MULTIPLAYER:
			ApplicationController.getInstance().getBus().post(new TurnEndedEvent(gameState, status));
			break;
		case SINGLE_PLAYER:
			if (status == TurnEndedEvent.END_TURN_STATUS.NORMAL) {
				botHandler.startBotsTurnInSinglePlayerMode();
			}
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Multiplayer saves nothing here; on recreation onCreateView returns early and waits for a
		// match-changed event.
		if (gameMode == MainActivity.GAME_MODE.SINGLE_PLAYER) {
			outState.putInt(EXTRA_SINGLE_PLAYER_GAME_MODE, singlePlayerGameMode != SINGLE_PLAYER_MODE.TUTORIAL ? SINGLE_PLAYER_MODE.RESUME.ordinal() : SINGLE_PLAYER_MODE.TUTORIAL.ordinal()); // a restored fragment resumes the stored game, unless it shows the tutorial
		}
	}

	public MainActivity.GAME_MODE getGameMode() {
		return gameMode;
	}

	/**
	 * Only RESUME and TUTORIAL survive recreation; the other modes are turned into RESUME.
	 */
	public enum SINGLE_PLAYER_MODE {
		LOAD_DEBUG_STATE, NEW_GAME, RESUME, TUTORIAL;
	}

	/**
	 * Owns one Bot per bot seat and drives it through the fragment's gameState and uiHandler. In
	 * multiplayer the host plays one bot move per refresh through startBotTurn; in single player
	 * the moves chain through updateView callbacks until PLAYER0 is to move.
	 */
	public class BotHandler {
		Bot[] bots;

		/**
		 * For example, two humans and two bot types put the bots at positions 2 and 3, that is
		 * PLAYER2 and PLAYER3.
		 */
		public BotHandler(BotTypes[] botTypes) {
			if (botTypes.length > 0) {
				bots = new Bot[botTypes.length];
				// Bots take the positions after the human players
				int botPosition = gameState.getHumanPlayersCount();
				for (int i = 0; i < bots.length; i++) {
					switch (botTypes[i]) {
					case RANDOM: {
						bots[i] = new RandomBot(positionToPlayer(botPosition));
						break;
					}
					case BUYER: {
						bots[i] = new BuyerBot(positionToPlayer(botPosition));
						break;
					}
					case EQUAL_BONUS: {
						bots[i] = new EqualBonusBot(positionToPlayer(botPosition));
						break;
					}
					}
					botPosition++;
				}
			}
		}

		/**
		 * Positions outside 0 to 3 give null.
		 */
		private Player positionToPlayer(int position) {
			Player player = null;
			switch (position) {
			case 0:
				player = Player.PLAYER0;
				break;
			case 1:
				player = Player.PLAYER1;
				break;
			case 2:
				player = Player.PLAYER2;
				break;
			case 3:
				player = Player.PLAYER3;
				break;
			}
			return player;
		}

		public void startBotTurn() {
			// The bot is looked up when the move is scheduled, not when it runs.
			final Bot bot = getBotByPlayerId(gameState.getTurnTakingPlayer());

			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					takeTurn(bot);
				}
			}, Utils.BOT_MOVE_DURATION); // 0.3 sec of delay before the bot move
		}

		/**
		 * Returns null when no bot sits in that seat.
		 */
		private Bot getBotByPlayerId(Player id) {
			for (Bot bot : bots) {
				if (bot.getPlayerId() == id) return bot;
			}
			return null;
		}

		/**
		 * A bot that returns no move aborts with InvalidMoveException instead of passing. A move
		 * it does return changes gameState in place, and endTurn with BOT_TURN then posts the
		 * state in multiplayer.
		 */
		private void takeTurn(Bot bot) {
			Move move = bot.makeMove(gameState);

			if (move == null) throw new InvalidMoveException("Move cannot be null");

			gameState.makeMove(move);
            Crashlytics.setString(Analytics.CRASHLYTICS_PLAYERSINFO, String.format("%s_timestamp:%d", new Gson().toJson(playersInfo, PlayerInfo[].class), System.currentTimeMillis()));
            endTurn(TurnEndedEvent.END_TURN_STATUS.BOT_TURN);
        }

		/**
		 * Redraws after the human move first, and waits for the bot delay only once the table
		 * reports it has finished.
		 */
		public void startBotsTurnInSinglePlayerMode() {
			updateView(new GameTable.OnUpdateStateFinishedListener() {
				@Override
				public void onFinished() {
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							takeBotsTurnInSinglePlayerMode();
						}
					}, Utils.BOT_MOVE_DURATION); // 0.3 sec of delay before the bot move
				}
			});
		}

		/**
		 * Each step plays the current seat's bot, redraws, and after the delay repeats while
		 * PLAYER0 is not to move. With two bots this gives: bot, redraw, wait, bot, redraw, wait,
		 * then stop on PLAYER0, whose redraw stores the game.
		 */
		private void takeBotsTurnInSinglePlayerMode() {
			Bot bot = getBotByPlayerId(gameState.getTurnTakingPlayer());
			takeTurn(bot);
			updateView(new GameTable.OnUpdateStateFinishedListener() {
				@Override
				public void onFinished() {
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Bots keep playing until it is PLAYER0's turn again
							if (gameState.getTurnTakingPlayer() != Player.PLAYER0) {
								takeBotsTurnInSinglePlayerMode();
							}
						}
					}, Utils.BOT_MOVE_DURATION); // 0.3 sec of delay before the bot move
				}
			});
		}

        /**
         * Gives every bot seat, positions from getHumanPlayersCount up to getPlayersNum, a name
         * and an avatar, replacing what was there.
         */
        public void addBotsInfoToPlayersInfo() {
            String[] botNames = getResources().getStringArray(R.array.botnames);

            for (int i = gameState.getHumanPlayersCount(); i < gameState.getPlayersNum(); i++) {
                if (gameState != null && gameState.getMatchId() != null) {
                    // Bot avatar and name are derived from the match id, so they stay the same within a match
                    int idx = (Math.abs(gameState.getMatchId().hashCode()) + i) % botResIds.length;
                    int botResId = botResIds[idx];
                    String botName = botNames[(Math.abs(gameState.getMatchId().hashCode()) + i) % botNames.length];
                    playersInfo[i] = new PlayerInfo(GameUtils.playerPositionToId(i), botName, botResId, PlayerInfo.PLAYER_TYPE.BOT);
                } else {
                    // Without a match id, every bot gets the first avatar and the placeholder name
                    // "?".
                    playersInfo[i] = new PlayerInfo(GameUtils.playerPositionToId(i), "?", botResIds[0], PlayerInfo.PLAYER_TYPE.BOT);
                }
            }
        }
	}
}
