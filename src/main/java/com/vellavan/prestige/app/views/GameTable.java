/*
 * Shows the game board, turns this player's touches into moves, and animates each move it receives
 * before showing the new state. Touches on cards, decks, coin stacks and popup buttons reach the
 * table either as bus events or as direct click callbacks. The inner handler classes and the table
 * share one selection: the touched card or deck, the coins being taken (getCoinsCoinSet), the
 * coins being returned (removeCoins) and the working table coins. Confirmed choices become a Move
 * posted as a MoveMadeEvent. updateState first plays the last move's coin, card and visitor
 * animations, then applies the new state and resets that selection. While animations run, the
 * board container is hidden behind a bitmap snapshot.
 */
package com.vellavan.prestige.app.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.vellavan.prestige.app.ApplicationController;
import com.vellavan.prestige.app.R;
import com.vellavan.prestige.app.events.BookedCardBuyEvent;
import com.vellavan.prestige.app.events.CardTouchEvent;
import com.vellavan.prestige.app.events.CoinStackTouchEvent;
import com.vellavan.prestige.app.events.DeckTouchEvent;
import com.vellavan.prestige.app.events.DestroyGameTableEvent;
import com.vellavan.prestige.app.events.DismissAllPopupsEvent;
import com.vellavan.prestige.app.events.MoveMadeEvent;
import com.vellavan.prestige.app.events.OtherPlayerPanelEvent;
import com.vellavan.prestige.app.events.PopupCoinTouchEvent;
import com.vellavan.prestige.app.events.ShowVisitorsSelectionEvent;
import com.vellavan.prestige.app.events.TutorialEvent;
import com.vellavan.prestige.app.modeladdon.AndroidGameState;
import com.vellavan.prestige.app.utils.AnimationFactory;
import com.vellavan.prestige.app.utils.GameUtils;
import com.vellavan.prestige.app.utils.PlayerInfo;
import com.vellavan.prestige.app.utils.Utils;
import com.vellavan.prestige.model.enums.CardLevel;
import com.vellavan.prestige.model.enums.MoveType;
import com.vellavan.prestige.model.enums.Player;
import com.vellavan.prestige.model.enums.TokenColor;
import com.vellavan.prestige.model.game.Card;
import com.vellavan.prestige.model.game.CoinSet;
import com.vellavan.prestige.model.game.Move;
import com.vellavan.prestige.model.game.VisitorCard;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

/**
 * The Handler field is created during construction, so runnables posted through it run on the
 * looper of the thread that builds the view, normally the UI thread. Every popup, counter and
 * selection field is read and written from view callbacks, bus subscribers and animator listeners.
 */
public class GameTable extends LinearLayout {
	/**
	 * Player whose board this device shows. Touches are honoured only when it equals
	 * gameState.getTurnTakingPlayer(), and it decides whether coin and card animations start or
	 * end at this player's panel or at another player's panel.
	 */
	Player currentPlayer;
	/**
	 * Turn order of players, built once on the first updateStateIntl with one entry per player in
	 * the game. animateMove walks it in the same index order as playerVisitorsCount.
	 */
	private Player[] players;

	/**
	 * Child views and popups looked up by id in init.
	 */
	CardsArea cardsArea;
	CardActionPopup cardActionPopup;
	GetCoinsPopup getCoinsPopup;
	
	/**
	 * The table's own state, rebuilt from JSON on each updateStateIntl. animateMove reads it as
	 * the state before the move, while the state passed in holds the state after the move.
	 */
	AndroidGameState gameState;
	PlayerInfo[] playerInfo;
	
	/**
	 * Table card chosen for the card action popup. A null level together with position -1 means no
	 * table card is selected. That pair is how the booking paths and the RemoveCoinsEventHandler
	 * accept path tell a table booking apart from a deck booking or a plain coin take.
	 */
	CardLevel touchedCardLevel;
	int touchedCardPos;
	
	/**
	 * Deck level chosen for booking from a deck. It is null unless the last touch was on a deck.
	 * touchedBookedCardPos holds the pocket slot of a buy from hand and is reset together with the
	 * others.
	 */
	CardLevel touchedDeckLevel;
	int touchedBookedCardPos;

    /**
     * Coins picked in the get-coins popup during this turn, indexed like CoinSet.toArray(). When a
     * booking would push the player above ten coins, it holds the single joker the booking grants
     * instead. It is replaced by an empty set on every state update and every dismissAll.
     */
    CoinSet getCoinsCoinSet = new CoinSet();
    /**
     * Working table coins shown while the player picks coins. They go down when a stack is touched
     * and up when a coin is put back from the popup. They are reset from gameState.getTableCoins()
     * on every state update and every dismissAll.
     */
    CoinSet tableCoins = new CoinSet();
    /**
     * Coins the player has chosen to give back so the total does not exceed ten. They are built up
     * tap by tap in remove mode, and the booking and take-coins moves read them.
     */
    CoinSet removeCoins = new CoinSet();

    Handler handler = new Handler();

    /**
     * Counts the popup coin animations still running. Several quick touches can start overlapping
     * animations, and the counter makes the popup and the table redraw only when the first one
     * starts or the last one finishes.
     */
    int animatedPopupGetCoins = 0;  // synchronization with animation
    int animatedPopupRemoveCoins = 0;

    /**
     * Number of visitors each player had the last time animateMove checked, indexed like players.
     * It has four slots, which matches the maximum of four players in the players initialisation.
     * When a count grows, the new visitor's owner avatar is animated.
     */
    int playerVisitorsCount[] = new int[4];

    /**
     * Snapshot of swapContainer drawn by switchToBitmap. It is made to the container's size after
     * the first layout, recycled when help is pressed, and recreated on demand.
     */
    Bitmap swapBitmap;
    /**
     * Player avatars keyed by avatar URL. The map is null until the first updateStateIntl and is
     * filled once, partly in the background by ImageLoader. Later updates only copy bitmaps from
     * it into the PlayerInfo objects.
     */
    HashMap<String, Bitmap> playersAvatars;
    /**
     * Set when a buy or book takes a table card while the level's deck has exactly one card left.
     * After that move the new state reports zero cards left, but a card was still dealt. The flag
     * keeps the fresh-card animation from being skipped, and it is cleared as soon as that
     * animation is built.
     */
    boolean wasLastCardFromDeck = false;

    TableResources tableResources;
    OtherPlayersResources otherPlayersResources;
    ThisPlayerResources thisPlayerResources;
    View getCoinsPopupBlend;
    View getCoinsCancel;
    View getCoinsAccept;
    OtherPlayerDetailsPopup otherPlayerDetailsPopup;

	View bookButton;
	View buyButton;
    View helpBtn;
    View getCoinsTableResourcesCopy;

    /**
     * Five floating coin views that animated coins fly on. animateMove uses them in order, one per
     * coin colour taken or returned, with a sixth colour slot for jokers that shares them. The
     * get-coins popup picks one by how many coins are selected.
     */
    View animatedCoin0;
    View animatedCoin1;
    View animatedCoin2;
    View animatedCoin3;
    View animatedCoin4;

    View[] animatedCoins;

    SingleCard animatedCard1; // moving card to player
    SingleCard animatedCard2; // fresh card from deck
    SingleCard animatedCard3; // booked card bought by other player

    /**
     * Pocket icon that opens the booked cards popup. It is also where a booked card flies for this
     * player.
     */
    ImageView showPocket;
    BookedCardsPopup bookedCardsPopup;
    WinnersPopup winnersPopup;
    ImageView avatarAnimationSource;
    ImageView avatarAnimationObject;

    /**
     * Counters and stack shown only when this player holds jokers or booked cards. updateStateIntl
     * toggles them.
     */
    TextView playerJokersNum;
    TextView playerCardsInHand;
    JokerStack playerJokers;
    View getCoinsArrows;
    View cardActionPopupBlend;

    /**
     * swapContainer holds the live board. swapImageView takes its place and shows swapBitmap while
     * animations run, so the real views can change underneath without showing half-finished
     * layouts.
     */
    View swapContainer;
    ImageView swapImageView;

    // visitors logic
    VisitorPopup visitorPopup;
    View visitorAccept;
    View visitorCancel;

    /**
     * All three constructors call init, so the view works the same whether it is built in code or
     * inflated from XML.
     */
    public GameTable(Context context) {
		super(context);
		init(context);
	}

	public GameTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GameTable(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	/**
	 * Inflates the board into this view, looks up child views, wires click and layout listeners,
	 * and registers this view and four of its handlers on the application bus. The handler fields
	 * are already set when this runs, because instance field initialisers run right after the
	 * super constructor and before the rest of the constructor body.
	 */
	public void init(Context ctx) {
		// The layout is inflated before the edit-mode check so that the layout editor still shows
		// the board. Everything after the check needs runtime objects such as the bus, so it is
		// skipped in the editor.
		LayoutInflater.from(ctx).inflate(R.layout.gametable, this);

        if (isInEditMode())
            return;
		
		cardsArea = (CardsArea)findViewById(R.id.gametable_cards_area);
        otherPlayerDetailsPopup = (OtherPlayerDetailsPopup)findViewById(R.id.gametable_other_player_details);
        otherPlayersResources = (OtherPlayersResources)findViewById(R.id.gametable_other_players_resources);
        tableResources = (TableResources)findViewById(R.id.gametable_table_resources);
        thisPlayerResources = (ThisPlayerResources)findViewById(R.id.gametable_this_player_resources);
		cardActionPopup = (CardActionPopup)findViewById(R.id.gametable_card_popup);
		getCoinsPopup = (GetCoinsPopup)findViewById(R.id.gametable_get_coins_popup);
        getCoinsCancel = getCoinsPopup.findViewById(R.id.get_coins_popup_cancel_button);
        getCoinsAccept = getCoinsPopup.findViewById(R.id.get_coins_popup_accept_button);
        bookButton = cardActionPopup.findViewById(R.id.card_action_book);
        buyButton = cardActionPopup.findViewById(R.id.card_action_buy);
        helpBtn = findViewById(R.id.help_button);
        bookedCardsPopup = (BookedCardsPopup)findViewById(R.id.gametable_booked_cards_popup);
        showPocket = (ImageView)findViewById(R.id.gametable_pocket);

        animatedCoin0 = findViewById(R.id.animatedcoin0);
        animatedCoin1 = findViewById(R.id.animatedcoin1);
        animatedCoin2 = findViewById(R.id.animatedcoin2);
        animatedCoin3 = findViewById(R.id.animatedcoin3);
        animatedCoin4 = findViewById(R.id.animatedcoin4);

        animatedCard1 = (SingleCard)findViewById(R.id.animatedcard1);
        animatedCard2 = (SingleCard)findViewById(R.id.animatedcard2);
        animatedCard3 = (SingleCard)findViewById(R.id.animatedcard3);

        winnersPopup = (WinnersPopup)findViewById(R.id.gametable_winners_popup);
        playerJokersNum = (TextView)findViewById(R.id.gametable_joker_counter);
        playerCardsInHand = (TextView)findViewById(R.id.gametable_pocket_counter);
        playerJokers = (JokerStack)findViewById(R.id.player_jokers_stack);

        getCoinsArrows = findViewById(R.id.get_coins_popup_arrows);
        getCoinsTableResourcesCopy = findViewById(R.id.get_coins_popup_stack);
        cardActionPopupBlend = findViewById(R.id.card_action_popup_blend);
        getCoinsPopupBlend = findViewById(R.id.get_coins_popup_blend);
        avatarAnimationSource = (ImageView)findViewById(R.id.owner_avatar_large);
        avatarAnimationObject = (ImageView)findViewById(R.id.owner_avatar_anim_object);

        swapContainer = findViewById(R.id.gametable_swap_container);
        swapImageView = (ImageView) findViewById(R.id.gametable_swap_imageview);

        visitorPopup = (VisitorPopup)findViewById(R.id.gametable_visitor_popup);
        visitorAccept = visitorPopup.findViewById(R.id.visitor_popup_accept_button);
        visitorCancel = visitorPopup.findViewById(R.id.visitor_popup_cancel_button);

        // The array lets loops and indexes pick coin views in animation order rather than by name.
        animatedCoins = new View[5];
        animatedCoins[0] = animatedCoin0;
        animatedCoins[1] = animatedCoin1;
        animatedCoins[2] = animatedCoin2;
        animatedCoins[3] = animatedCoin3;
        animatedCoins[4] = animatedCoin4;

        // animatedCard3 is sized from the first other-player avatar, because a bought card flies
        // from that avatar. Its width is the avatar width and its height is that width times
        // CARD_FROM_HAND_HEIGHT_TO_WIDTH_RATIO. The listener stays attached until a layout pass
        // gives the avatar a non-zero width, and then removes itself so the sizing is done once.
        otherPlayersResources.getPlayerAvatar(Player.PLAYER0.ordinal()).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (otherPlayersResources.getPlayerAvatar(Player.PLAYER0.ordinal()).getWidth() > 0) {
                    otherPlayersResources.getPlayerAvatar(Player.PLAYER0.ordinal()).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)animatedCard3.getLayoutParams();
                    params.width = otherPlayersResources.getPlayerAvatar(Player.PLAYER0.ordinal()).getWidth();
                    params.height = (int)(params.width * AnimationFactory.CARD_FROM_HAND_HEIGHT_TO_WIDTH_RATIO);
                    animatedCard3.setLayoutParams(params);
                }
            }
        });

        // apply listeners
        showPocket.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                bookedCardsPopupEventHandler.onPocketShow();
			}
		});
        
        playerCardsInHand.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                bookedCardsPopupEventHandler.onPocketShow();
			}
		});
        
        // The book and buy buttons call CardActionPopupEventHandler directly. That handler has no
        // bus subscriptions and is never registered.
        bookButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
                cardActionPopupEventHandler.onBookButtonClicked();
			}
		});
        
        buyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                cardActionPopupEventHandler.onBuyButtonClicked();
			}
		});

        // Accept and cancel are shared by the get-coins popup and the remove-coins popup. The
        // popup's removeCoinsMode flag, set by showGetCoinsPopup and showRemoveCoinsPopup, chooses
        // which handler acts.
        getCoinsCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getCoinsPopup.removeCoinsMode)
                    getCoinsEventHandler.onCancelButtonClicked();
                else
                    removeCoinsEventHandler.onCancelButtonClicked();
            }
        });

        getCoinsAccept.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getCoinsPopup.removeCoinsMode)
                    getCoinsEventHandler.onAcceptButtonClicked();
                else
                    removeCoinsEventHandler.onAcceptButtonClicked();
            }
        });

        // A tap on the dimmed backdrop behind the card action popup closes every popup and clears
        // the selection.
        cardActionPopupBlend.setOnClickListener(dismissAllListener);

        // The help button frees the swap bitmap before opening a tutorial page, and switchToBitmap
        // creates a new one when it is needed. The tutorial page is chosen from whichever popup is
        // visible, checked in a fixed order. The card action popup wins over the booked cards
        // popup, which wins over the coins popup. With no popup open, the first page is shown.
        helpBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (swapBitmap != null) {
                    swapBitmap.recycle();
                    swapBitmap = null;
                }

                // analyze current view and post appropriate event
                if (cardActionPopup.getVisibility() == View.VISIBLE)
                    ApplicationController.getBus().post(new TutorialEvent(TutorialEvent.Type.SHOW_TUTORIAL_PAGE3_BUYCARD));
                else if (bookedCardsPopup.getVisibility() == View.VISIBLE)
                    ApplicationController.getBus().post(new TutorialEvent(TutorialEvent.Type.SHOW_TUTORIAL_PAGE4_RESERVECARD));

                else if (getCoinsPopup.getVisibility() == View.VISIBLE)
                    ApplicationController.getBus().post(new TutorialEvent(TutorialEvent.Type.SHOW_TUTORIAL_PAGE6_TAKECOINS));

                else
                    ApplicationController.getBus().post(new TutorialEvent(TutorialEvent.Type.SHOW_TUTORIAL_PAGE0));
            }
        });
        
        // create the swap bitmap once the container is laid out
        swapContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			// The listener waits until both dimensions are positive, because a zero width or
			// height cannot back a bitmap. It then removes itself so the bitmap is allocated only
			// once.
			@Override
			public void onGlobalLayout() {
				if (swapContainer.getWidth() > 0 && swapContainer.getHeight() > 0) {
					swapContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    swapBitmap = Bitmap.createBitmap(swapContainer.getWidth(), swapContainer.getHeight(), Bitmap.Config.ARGB_8888);
				}
			}
		});

        // Unlike the other layout listeners, this one removes itself on the first layout pass
        // whatever the size. It gives the get-coins popup the size and screen position of the
        // table coin stacks, so the popup can draw its copy of the stacks in the same place.
        tableResources.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tableResources.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                getCoinsPopup.setStackSize(tableResources.getWidth(), tableResources.getHeight());
                int[] pos = new int[2];
                tableResources.getLocationOnScreen(pos);
                getCoinsPopup.setTableResourcesMargin(pos[0], pos[1]);
            }
        });

        // Visitor popup buttons go straight to VisitorPopupEventHandler.
        visitorAccept.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                visitorPopupEventHandler.onAcceptButtonClicked();
            }
        });
        visitorCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                visitorPopupEventHandler.onCancelButtonClicked();
            }
        });

        // register events
        ApplicationController.getBus().register(this); // general events
        // These handlers carry their own @Subscribe methods, so each must be registered on its
        // own; registering this view does not cover its inner objects. onDestroyGameTableEvent
        // unregisters the same five objects.
        ApplicationController.getBus().register(removeCoinsEventHandler);
        ApplicationController.getBus().register(getCoinsEventHandler);
        ApplicationController.getBus().register(bookedCardsPopupEventHandler);
        ApplicationController.getBus().register(visitorPopupEventHandler);
	}

    /**
     * Callback run after updateState has applied a new state, after the move animation when one is
     * played.
     */
    public interface OnUpdateStateFinishedListener {
        void onFinished();
    }

	/* ======== main panel section ========= */
    public void updateState(final AndroidGameState newGameState, final Player currentPlayer, final PlayerInfo[] playerInfo, final OnUpdateStateFinishedListener listener) {
        // A move is animated only when a previous state exists, the new state has a last move, and
        // the shown state is the one just before it. The first call, and a state at the same move or
        // more than one move ahead, apply directly. In both paths the listener runs after updateStateIntl.
        if (newGameState.getLastMove() != null && gameState != null && newGameState.getMoveHistory().size() == gameState.getMoveHistory().size() + 1) {
            // The state is applied from the animation's end callback, so the old state stays in
            // place while the animation reads source positions from it.
            animateMove(newGameState.getLastMove(), newGameState, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    updateStateIntl(newGameState, currentPlayer, playerInfo);
                    if (listener != null)
                        listener.onFinished();
                }
            });
        } else {
            updateStateIntl(newGameState, currentPlayer, playerInfo);
            if (listener != null)
                listener.onFinished();
        }
    }

	/**
	 * Same as the four-argument form with no completion callback.
	 */
	public void updateState(AndroidGameState newGameState, Player currentPlayer, PlayerInfo[] playerInfo) {
        updateState(newGameState, currentPlayer, playerInfo, null);
    }

    /**
     * Applies a state without animation: it stores a copy, fills avatars, refreshes every
     * sub-panel, closes the popups, and clears the selection. The stored state is produced by
     * serialising newGameState to JSON and reading it back, so the table holds its own instance
     * rather than the caller's object.
     */
    private void updateStateIntl(AndroidGameState newGameState, Player newCurrentPlayer, PlayerInfo[] newPlayerInfo) {
        // setting up state
        gameState = AndroidGameState.deserialize(newGameState.toJson());
        currentPlayer = newCurrentPlayer;
        playerInfo = newPlayerInfo;

        // prepare graphics for avatars
        if (playersAvatars == null) {
            // Avatars are collected only on the first update. A non-zero drawable id is decoded
            // from resources right away, and any other avatar is fetched from its URL by
            // ImageLoader in the background.
            playersAvatars = new HashMap<>();
            // Stores the players' info as JSON, with the current time in milliseconds, as a custom
            // crash report key. A later crash report then carries the player list as it was here.
            Crashlytics.setString("CRASHLYTICS_102_PLAYERSINFO", String.format("%s_timestamp:%d", new Gson().toJson(newPlayerInfo, PlayerInfo[].class), System.currentTimeMillis()));
            for(PlayerInfo pi : playerInfo) {
                if (pi.getAvatarDrawable() != 0) {
                    pi.setAvatar(BitmapFactory.decodeResource(getResources(),pi.getAvatarDrawable()));
                    playersAvatars.put(pi.getAvatarUrl(), pi.getAvatar());
                } else {
                    ImageLoader.getInstance().loadImage(pi.getAvatarUrl(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The download callback can arrive at any later time. It stores the
                            // bitmap under its URI and gives it to the PlayerInfo it was requested
                            // for.
                            if (playersAvatars != null) {

                                playersAvatars.put(imageUri, loadedImage);
                                pi.setAvatar(loadedImage);

                                // When the map holds as many avatars as there are players, only
                                // the visitors are redrawn so the owner avatars appear. Example:
                                // three players, one bundled avatar and two downloads. The map
                                // reaches three entries when the second download completes.
                                if (playersAvatars.size() == gameState.getPlayersNum())
                                    cardsArea.updateVisitorsOnly(gameState, playerInfo);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
                }
            }

        } else {
            // Later updates get fresh PlayerInfo objects, so the cached bitmaps are copied onto
            // them. A download that has not finished yet gives a null avatar here.
            for(PlayerInfo pi : playerInfo)
                pi.setAvatar(playersAvatars.get(pi.getAvatarUrl()));
        }

        cardsArea.updateState(gameState, currentPlayer, playerInfo, avatarAnimationSource, avatarAnimationObject);
        // The table stacks are drawn with an empty selection, because the selection was discarded
        // with the old state.
        tableResources.updateState(gameState.getTableCoins(), new CoinSet(), false, thisPlayerResources);
        thisPlayerResources.updateState(gameState, currentPlayer, true);
        otherPlayersResources.updateState(gameState, playerInfo);

        // The working sets start again from the new state, so a half-made coin selection does not
        // carry over into the next turn.
        tableCoins = gameState.getTableCoins();
        getCoinsCoinSet = new CoinSet();
        removeCoins = new CoinSet();

        // The coins popup fades out. The other popups are hidden at once without animation.
        dismissCoinsActionPopup(null);
        cardActionPopup.setVisibility(View.GONE);
        bookedCardsPopup.setVisibility(View.GONE);
        winnersPopup.setVisibility(View.GONE);
        otherPlayerDetailsPopup.setVisibility(View.GONE);


        touchedCardLevel = null;
        touchedCardPos = -1;
        touchedDeckLevel = null;
        touchedBookedCardPos = -1;

        // show winner
        if (gameState.getWinners() != null) {

            // When the game has ended with one human player and a saved single-player game exists,
            // the end of game is reported to analytics and the saved state is cleared. The winners
            // popup is shown in every case where winners are set.
            if (gameState.getHumanPlayersCount() == 1 && Utils.getSinglePlayerGameState(getContext()) != null) {
                // analytics
                ApplicationController.getAnalytics().endSinglePlayerGame(gameState, DateTime.now().getMillis());
                // clear gameState
                Utils.storeSinglePlayerGameState(getContext(), null);
            }
            winnersPopup.setVisibility(View.VISIBLE);
            winnersPopup.updateState(gameState, playerInfo, currentPlayer);
        }


        // update hidden controls
        if (gameState.getPlayerCoins(currentPlayer).getJokers() > 0) {
            playerJokersNum.setVisibility(View.VISIBLE);
            playerJokers.setVisibility(View.VISIBLE);
            playerJokersNum.setText(Integer.toString(gameState.getPlayerCoins(currentPlayer).getJokers()));
        } else {
            playerJokersNum.setVisibility(View.INVISIBLE);
            playerJokers.setVisibility(View.INVISIBLE);
        }

        // The pocket icon and counter show the number of booked cards. They are hidden, keeping
        // their space, when the player has none.
        int pocketSum = gameState.checkHowManyCardsInHand(currentPlayer);
        if (pocketSum > 0) {
            playerCardsInHand.setVisibility(View.VISIBLE);
            showPocket.setVisibility(View.VISIBLE);
            playerCardsInHand.setText(Integer.toString(pocketSum));
        } else {
            playerCardsInHand.setVisibility(View.INVISIBLE);
            showPocket.setVisibility(View.INVISIBLE);
        }

        // hide "new" animated card
        animatedCard2.setVisibility(View.INVISIBLE);
        // Parks the fresh-card view off screen so the next card-from-deck animation starts from a
        // clean position.
        animatedCard2.setTranslationX(-1000.0f);
        animatedCard2.setTranslationY(-1000.0f);


        // initialize players list
        if (players == null) {
            // The list is sized from the player count and filled in enum order. Example: three
            // players gives PLAYER0, PLAYER1 and PLAYER2, because the fourth entry is set only
            // when the length is above three.
            players = new Player[gameState.getPlayersNum()];
            players[0] = Player.PLAYER0;
            players[1] = Player.PLAYER1;
            if (players.length > 2) players[2] = Player.PLAYER2;
            if (players.length > 3) players[3] = Player.PLAYER3;
        }
    }

	/**
	 * Closes every popup, the visitor popup included.
	 */
	public void dismissAll() {
        dismissAll(false);
    }

    /**
     * Throws away the current selection, closes popups and redraws the table stacks from the
     * stored state. It does nothing before the first state arrives. Passing true leaves the
     * visitor popup open, which onOtherPlayerPanelEvent does so that player details can be looked
     * at during a visitor choice.
     */
    public void dismissAll(boolean withoutVisitorsPopup) {
		if(gameState != null)
		{
            tableCoins = gameState.getTableCoins();
            getCoinsCoinSet = new CoinSet();
            removeCoins = new CoinSet();

            // Fades out the popups before the selection fields are cleared.
            // dismissCoinsActionPopup inside this call also switches the board back from the
            // bitmap.
            dismissAllIntl(null, withoutVisitorsPopup);

            touchedCardLevel = null;
            touchedCardPos = -1;

            touchedDeckLevel = null;
            touchedBookedCardPos = -1;

            // hide animated coins
            for(View view : animatedCoins)
                view.setVisibility(View.INVISIBLE);

            // The stacks are redrawn from the state's table coins, which puts back any coins the
            // player picked up during the cancelled selection.
            tableResources.updateState(gameState.getTableCoins(), new CoinSet(), false, thisPlayerResources);
		}
	}
	
	/**
	 * Shared listener for popup backdrops. A tap on it behaves like dismissAll.
	 */
	OnClickListener dismissAllListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			dismissAll();
		}
	};

    /**
     * Same as the two-argument form, with the visitor popup included.
     */
    public void dismissAllIntl(AnimatorListenerAdapter listener) {
        dismissAllIntl(listener, false);
    }

    /**
     * Fades out every visible popup. The listener is attached to the first popup that is actually
     * dismissed, so it runs once, when that popup's fade ends. Example: with only the card action
     * popup visible, the listener goes on its fade-out. If no popup is visible, the listener is
     * never called. Callers post their MoveMadeEvent from the listener, so their move depends on a
     * popup being open at that moment.
     */
    public void dismissAllIntl(AnimatorListenerAdapter listener, boolean withoutVisitorsPopup) {

		boolean listenerPlayed;

        listenerPlayed = dismissCoinsActionPopup(listener);
        listenerPlayed = dismissGenericPopup(cardActionPopup, listenerPlayed ? null : listener);
        listenerPlayed = dismissGenericPopup(bookedCardsPopup, listenerPlayed ? null : listener);
        listenerPlayed = dismissGenericPopup(winnersPopup, listenerPlayed ? null : listener);
        if (!withoutVisitorsPopup)
            listenerPlayed = dismissGenericPopup(visitorPopup, listenerPlayed ? null : listener);
        dismissGenericPopup(otherPlayerDetailsPopup, listenerPlayed ? null : listener);
	}
	
	/**
	 * removeCoinsMode tells the shared accept and cancel buttons, and the popup's own drawing,
	 * which mode the coins popup is in.
	 */
	private void showRemoveCoinsPopup() {
        getCoinsPopup.removeCoinsMode = true;
        showCoinsActionPopup();
    }
	
	private void showGetCoinsPopup() {
        getCoinsPopup.removeCoinsMode = false;
        showCoinsActionPopup();
    }
	
	/**
	 * The popup is made visible and filled before it fades in from transparent. buyButtonCoins is
	 * what canBuyCardFromTable returned, or null when the card cannot be bought.
	 */
	private void showAndUpdateCardActionPopup(Card card, CoinSet buyButtonCoins, CoinSet tableCoins, boolean canBookCard) {
		cardActionPopup.setVisibility(View.VISIBLE);
		cardActionPopup.updateState(card, buyButtonCoins, tableCoins, canBookCard);
		ObjectAnimator appear = ObjectAnimator.ofFloat(cardActionPopup, "alpha", 0.0f, 1.0f);
		appear.start();
	}

    /**
     * The fade-in runs only when the popup is not already visible. A second coin touch therefore
     * does not restart it and make the popup flicker.
     */
    private void showCoinsActionPopup() {
        if (getCoinsPopup.getVisibility() != View.VISIBLE) {
            getCoinsPopup.setVisibility(View.VISIBLE);
            ObjectAnimator appear = ObjectAnimator.ofFloat(getCoinsPopup, "alpha", 0.0f, 1.0f);
            appear.start();
        }
    }

    private void showVisitorPopup() {
        if (visitorPopup.getVisibility() != View.VISIBLE) {
            visitorPopup.setVisibility(View.VISIBLE);
            ObjectAnimator appear = ObjectAnimator.ofFloat(visitorPopup, "alpha", 0.0f, 1.0f);
            appear.start();
        }
    }

    /**
     * @return true if listener was used
     */
    private boolean dismissCoinsActionPopup(AnimatorListenerAdapter listener) {
        boolean dismissed = false;
        if (getCoinsPopup.getVisibility() != View.GONE && getCoinsPopup.getVisibility() != View.INVISIBLE) {
            switchToView();
            tableResources.setVisibility(VISIBLE);
            ObjectAnimator dismiss = ObjectAnimator.ofFloat(getCoinsPopup, "alpha", 1.0f, 0.0f);
            dismiss.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    getCoinsPopup.setVisibility(View.GONE);
                }
            });
            getCoinsPopup.setCoinsVisibility(View.INVISIBLE);
            if (listener != null)
                dismiss.addListener(listener);
            dismiss.start();
            dismissed = true;
        }
        return dismissed;
    }

    /**
     * @return true if listener was used
     */
    private boolean dismissGenericPopup(final View popup, AnimatorListenerAdapter listener) {
        boolean dismissed = false;
        if (popup.getVisibility() != View.GONE && popup.getVisibility() != View.INVISIBLE) {
            ObjectAnimator dismiss = ObjectAnimator.ofFloat(popup, "alpha", 1.0f, 0.0f);
            dismiss.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    popup.setVisibility(View.GONE);
                }
            });
            if (listener != null)
                dismiss.addListener(listener);
            dismiss.start();
            dismissed = true;
        }
        return dismissed;
    }

    /**
     * Places the details popup next to the touched player's avatar. The avatar's size and screen
     * position, and the screen position of its pointer triangle, are passed on, then the popup
     * fades in.
     */
    private void showOtherPlayerDetailsPopup(Player player) {
        otherPlayerDetailsPopup.setVisibility(VISIBLE);
        int width = otherPlayersResources.otherPlayers[player.ordinal()].avatar.getWidth();
        int height = otherPlayersResources.otherPlayers[player.ordinal()].avatar.getHeight();
        int[] location = new int[2];
        otherPlayersResources.otherPlayers[player.ordinal()].avatar.getLocationOnScreen(location);
        int[] triangleLocation = new int[2];
        otherPlayersResources.otherPlayers[player.ordinal()].triangle.getLocationOnScreen(triangleLocation);

        otherPlayerDetailsPopup.updateState(playerInfo, gameState, player, location[0], location[1], width, height, triangleLocation[0], triangleLocation[1]);

        ObjectAnimator appear = ObjectAnimator.ofFloat(otherPlayerDetailsPopup, "alpha", 0.0f, 1.0f);
        appear.start();
    }

    /**
     * Fades the details popup out and sets it GONE when the fade ends.
     */
    private void dismissOtherPlayerDetailsPopup() {
        otherPlayerDetailsPopup.setVisibility(VISIBLE);
        ObjectAnimator dismiss = ObjectAnimator.ofFloat(otherPlayerDetailsPopup, "alpha", 1.0f, 0.0f);
        dismiss.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                otherPlayerDetailsPopup.setVisibility(GONE);
            }
        });
        dismiss.start();
    }

	/**
	 * Returns true when the back press was used to close popups, so the caller should not handle
	 * it further. The winners popup is not among the popups checked, so it does not take the back
	 * press.
	 */
	public boolean onBackPressed() {
		boolean result = false;
		if (getCoinsPopup.getVisibility() == View.VISIBLE ||
				cardActionPopup.getVisibility() == View.VISIBLE ||
                bookedCardsPopup.getVisibility() == View.VISIBLE ||
                otherPlayerDetailsPopup.getVisibility() == View.VISIBLE ||
                visitorPopup.getVisibility() == View.VISIBLE) {
			dismissAll();
			result = true;
		}
		return result;
	}

    /* ===== Event section ===== */
    @Subscribe public void onDestroyGameTableEvent(DestroyGameTableEvent event) {
        ApplicationController.getBus().unregister(bookedCardsPopupEventHandler);
        ApplicationController.getBus().unregister(getCoinsEventHandler);
        ApplicationController.getBus().unregister(removeCoinsEventHandler);
        ApplicationController.getBus().unregister(visitorPopupEventHandler);
        ApplicationController.getBus().unregister(this);
    }

    @Subscribe
    public void onTutorialEvent(TutorialEvent event) {
        if (event.getType() == TutorialEvent.Type.DISMISS_ALL)
            dismissAll();

        if (event.getType() == TutorialEvent.Type.SHOW_BUYCARD && cardActionPopup.getVisibility() != View.VISIBLE) {
            onCardTouchEvent(new CardTouchEvent(CardLevel.TWO, 1));
        }
    }

    @Subscribe
    public void onOtherPlayerPanelEvent(OtherPlayerPanelEvent event) {
        dismissAll(true);
        if (event.pressed)
            showOtherPlayerDetailsPopup(event.player);
        else
            dismissOtherPlayerDetailsPopup();

    }

    @Subscribe
    public void onCardTouchEvent(CardTouchEvent event) {
        if (gameState.getTurnTakingPlayer() == currentPlayer) {
            dismissAll();
            touchedCardLevel = event.level;
            touchedCardPos = event.cardPos;

            touchedDeckLevel = null;
            touchedBookedCardPos = -1;

            showAndUpdateCardActionPopup(gameState.getTableCards(event.level)[event.cardPos],
                    gameState.canBuyCardFromTable(currentPlayer, event.level, event.cardPos),
                    gameState.getTableCoins(), gameState.checkHowManyCardsInHand(currentPlayer) < 3);
            buyButton.setVisibility(View.VISIBLE);
            bookButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created with the field initialisers and called from the book and buy click listeners. It is
     * not registered on the bus.
     */
    CardActionPopupEventHandler cardActionPopupEventHandler = new CardActionPopupEventHandler();
    /**
     * Turns the book and buy buttons of the card action popup into moves. Each button ignores a
     * second tap within one second of the previous one.
     */
    private class CardActionPopupEventHandler {
        private long mBuyLastClickTime = 0;
        private long mBookLastClickTime = 0;

        /**
         * The timestamp is stored only when a tap is accepted. Taps within one second of the last
         * accepted tap are dropped without any feedback.
         */
        public void onBookButtonClicked() {
            if (SystemClock.elapsedRealtime() - mBookLastClickTime < 1000L)
                return;
            else
                mBookLastClickTime = SystemClock.elapsedRealtime();

            // The selection is copied into finals before any dismiss, because dismissAll clears
            // the fields and the move is built later in an animation callback.
            final CardLevel levelFinal = touchedCardLevel;
            final int posFinal = touchedCardPos;
            final CardLevel deckLevelFinal = touchedDeckLevel;

            // Booking is refused with an error sound and a shake when all three pocket slots
            // already hold a card.
            if (gameState.getPlayerBookedCards(currentPlayer)[0] != null && gameState.getPlayerBookedCards(currentPlayer)[1] != null && gameState.getPlayerBookedCards(currentPlayer)[2] != null) {
                Utils.errClick();
                bookButton.startAnimation(AnimationUtils.loadAnimation(getContext(),
                        R.anim.shake_anim));
            } else {
                Utils.finishMoveClick();

                // A table card is booked when both a level and a position are recorded. A deck is
                // booked only when no table card is set and a deck level is.
                if (levelFinal != null && posFinal != -1) {
                    // Booking grants one joker (the sixth CoinSet slot) while the table has one. If
                    // that would push the player above 10 coins, a coin must be chosen for return
                    // first. Example: holding 10 makes 11, so the remove popup opens. The touched
                    // card or deck stays recorded so RemoveCoinsEventHandler can build the booking move.
                    if (gameState.getTableCoins().getJokers() > 0 && gameState.getPlayerCoins(currentPlayer).sum() + 1 > 10) {
                        // handle removing coins
                        getCoinsCoinSet = new CoinSet(0, 0, 0, 0, 0, 1);
                        removeCoins = new CoinSet();

                        // hide card_action_popup
                        dismissAllIntl(null);

                        getCoinsPopup.animateSumExpand();
                        showRemoveCoinsPopup();
                        getCoinsPopup.updateState(gameState.getPlayerCoins(currentPlayer), getCoinsCoinSet, removeCoins);

                    } else {
                        // The move is posted when the popup's fade-out ends. removeCoins was
                        // emptied by the dismissAll in onCardTouchEvent, so the booking carries
                        // zero returned coins.
                        dismissAllIntl(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                ApplicationController.getBus().post(new MoveMadeEvent(Move.getMoveBookCardFromTable(currentPlayer, levelFinal,
                                        posFinal, removeCoins.getRedCoins(), removeCoins.getGreenCoins(),
                                        removeCoins.getBlueCoins(), removeCoins.getBlackCoins(), removeCoins.getWhiteCoins(), removeCoins.getJokers())));
                            }
                        });
                    }
                } else if (deckLevelFinal != null) {
                    // Deck booking follows the same over-ten rule as table booking. The only
                    // difference is that the move names a deck level instead of a table card
                    // position.
                    if (gameState.getTableCoins().getJokers() > 0 && gameState.getPlayerCoins(currentPlayer).sum() + 1 > 10) {
                        // handle removing coins
                        getCoinsCoinSet = new CoinSet(0, 0, 0, 0, 0, 1);
                        removeCoins = new CoinSet();

                        // hide card_action_popup
                        dismissAllIntl(null);

                        getCoinsPopup.animateSumExpand();
                        showRemoveCoinsPopup();
                        getCoinsPopup.updateState(gameState.getPlayerCoins(currentPlayer), getCoinsCoinSet, removeCoins);

                    } else {
                        dismissAllIntl(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                ApplicationController.getBus().post(new MoveMadeEvent(Move.getMoveBookCardFromDeck(currentPlayer, deckLevelFinal,
                                        removeCoins.getRedCoins(), removeCoins.getGreenCoins(),
                                        removeCoins.getBlueCoins(), removeCoins.getBlackCoins(), removeCoins.getWhiteCoins(), removeCoins.getJokers())));
                            }
                        });
                    }
                }
            }
        }

        /**
         * Buys the selected table card when canBuyCardFromTable gives a price for it. Otherwise it
         * shakes the button with an error sound. Taps within one second of the last accepted tap
         * are ignored.
         */
        public void onBuyButtonClicked() {
            if (SystemClock.elapsedRealtime() - mBuyLastClickTime < 1000L)
                return;

            final CardLevel levelFinal = touchedCardLevel;
            final int posFinal = touchedCardPos;

            // The click time is stored before the checks, so a refused buy also starts the
            // one-second wait.
            mBuyLastClickTime = SystemClock.elapsedRealtime();

            if (levelFinal != null && posFinal != -1) {
                if (gameState.canBuyCardFromTable(currentPlayer, levelFinal, posFinal) != null) {
                    Utils.finishMoveClick();
                    dismissAllIntl(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The move is posted once the popups have faded, from the listener
                            // passed to dismissAllIntl.
                            ApplicationController.getBus().post(new MoveMadeEvent(Move.getMoveBuyCardFromTable(currentPlayer, levelFinal, posFinal)));
                        }
                    });
                } else {
                    buyButton.startAnimation(AnimationUtils.loadAnimation(getContext(),
                            R.anim.shake_anim));
                    Utils.errClick();
                }
            }
        }
    }

    /**
     * Opens the card action popup for a face-down deck, only on this player's turn. With no card
     * to show, the popup gets a null card and null price. Only booking is offered, and it is
     * allowed while fewer than three cards are in hand.
     */
    @Subscribe
    public void onDeckTouchEvent(DeckTouchEvent event) {
        if (gameState.getTurnTakingPlayer() == currentPlayer) {
            dismissAll();
            touchedCardLevel = null;
            touchedCardPos = -1;
            touchedDeckLevel = event.level;
            touchedBookedCardPos = -1;
            showAndUpdateCardActionPopup(null, null, gameState.getTableCoins(), gameState.checkHowManyCardsInHand(currentPlayer) < 3);
            buyButton.setVisibility(View.GONE);
            bookButton.setVisibility(View.VISIBLE);
        }

    }

    @Subscribe
    public void onDismissAllPopupsEvent(DismissAllPopupsEvent event) {
        dismissAll();
    }

    /**
     * Registered on the bus in init for its onBookedCardBuyEvent subscription. onPocketShow is
     * also called directly by the pocket click listeners.
     */
    BookedCardsPopupEventHandler bookedCardsPopupEventHandler = new BookedCardsPopupEventHandler();
    private class BookedCardsPopupEventHandler {
        private long mLastClickTime = 0;

        /**
         * Closes other popups, fades in the booked cards popup and fills it. Each of the three
         * pocket slots gets its price from canBuyCardFromHand, or null when it cannot be bought.
         * The popup's backdrop is wired to close everything on a tap.
         */
        public void onPocketShow() {
            dismissAll();		// on src touch dismiss other popup
            bookedCardsPopup.setVisibility(View.VISIBLE);
            ObjectAnimator changeAlpha = ObjectAnimator.ofFloat(bookedCardsPopup, "alpha", 0.0f, 1.0f);
            changeAlpha.start();

            bookedCardsPopup.updateState(gameState.getPlayerBookedCards(currentPlayer),
                    new CoinSet[] {gameState.canBuyCardFromHand(currentPlayer, 0), gameState.canBuyCardFromHand(currentPlayer, 1), gameState.canBuyCardFromHand(currentPlayer, 2),},
                    gameState.getTableCoins());

            bookedCardsPopup.getPopupBlend().setOnClickListener(dismissAllListener);
        }

        @Subscribe
        public void onBookedCardBuyEvent(final BookedCardBuyEvent event) {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000L)
                return;
            else
                mLastClickTime = SystemClock.elapsedRealtime();

            if (gameState.getTurnTakingPlayer() == currentPlayer) {
                touchedBookedCardPos = event.cardPos;

                if (gameState.canBuyCardFromHand(currentPlayer, event.cardPos) != null) {
                    Utils.finishMoveClick();
                    dismissAllIntl(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ApplicationController.getBus().post(new MoveMadeEvent(Move.getMoveBuyCardFromHand(currentPlayer, event.cardPos)));
                        }
                    });
                } else {
                    Utils.errClick();
                    bookedCardsPopup.animateShakeBuyButton(event.cardPos);
                }
            }
        }
    }

	
	/* ===== Event section ===== */
    RemoveCoinsEventHandler removeCoinsEventHandler = new RemoveCoinsEventHandler();
	/**
	 * Handles the accept and cancel buttons of the coins popup in remove mode, and every coin tap
	 * inside the popup. Accept needs the player's total after the move to be exactly ten. Total =
	 * coins held + coins taken (getCoinsCoinSet) - coins returned (removeCoins).
	 */
	private class RemoveCoinsEventHandler {
		private long mLastClickTime = 0;

		public void onCancelButtonClicked() {
			dismissAll();
		}

		/**
		 * Chooses the move from the recorded selection. No card and no deck means a coin take that
		 * went over ten. A table card or a deck means a booking whose joker went over ten. Example
		 * for a coin take: holding 9 and taking 3 makes 12, so 2 must be returned, giving 9 + 3 -
		 * 2 = 10.
		 */
		public void onAcceptButtonClicked() {
			if (SystemClock.elapsedRealtime() - mLastClickTime < 1000L)
				return;
			else
				mLastClickTime = SystemClock.elapsedRealtime();

			final CardLevel levelFinal = touchedCardLevel;
			final int posFinal = touchedCardPos;
			final CardLevel deckLevelFinal = touchedDeckLevel;

			if (levelFinal == null && posFinal == -1 && deckLevelFinal == null) {
				// A wrong total shakes the arrows and keeps the popup open so the player can
				// change the returned coins.
				if (getCoinsCoinSet.sum() + gameState.getPlayerCoins(currentPlayer).sum() - removeCoins.sum() != 10) {
					Utils.errClick();
					getCoinsArrows.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
					return;
				} else {
					ApplicationController.getBus().post(new MoveMadeEvent(Move.getMoveTakeCoins(
							currentPlayer, getCoinsCoinSet.getRedCoins(), getCoinsCoinSet.getGreenCoins(), getCoinsCoinSet.getBlueCoins(), getCoinsCoinSet.getBlackCoins(), getCoinsCoinSet.getWhiteCoins(),
							removeCoins.getRedCoins(), removeCoins.getGreenCoins(), removeCoins.getBlueCoins(), removeCoins.getBlackCoins(), removeCoins.getWhiteCoins(), removeCoins.getJokers())));

				}
			} else if (levelFinal != null && posFinal != -1) {
				// Booking case: getCoinsCoinSet holds the one granted joker. Example: holding 10
				// gives 10 + 1 - 1 = 10 once a single coin is chosen for return.
				if (getCoinsCoinSet.sum() + gameState.getPlayerCoins(currentPlayer).sum() - removeCoins.sum() != 10) {
					Utils.errClick();
					return;
				} else {
					ApplicationController.getBus().post(new MoveMadeEvent(Move.getMoveBookCardFromTable(currentPlayer, levelFinal,
							posFinal, removeCoins.getRedCoins(), removeCoins.getGreenCoins(),
							removeCoins.getBlueCoins(), removeCoins.getBlackCoins(), removeCoins.getWhiteCoins(), removeCoins.getJokers())));
				}
			} else if (deckLevelFinal != null) {
				if (getCoinsCoinSet.sum() + gameState.getPlayerCoins(currentPlayer).sum() - removeCoins.sum() != 10) {
					Utils.errClick();
					return;
				} else {
					ApplicationController.getBus().post(new MoveMadeEvent(Move.getMoveBookCardFromDeck(currentPlayer, deckLevelFinal,
							removeCoins.getRedCoins(), removeCoins.getGreenCoins(),
							removeCoins.getBlueCoins(), removeCoins.getBlackCoins(), removeCoins.getWhiteCoins(), removeCoins.getJokers())));
				}
			}

			// Reached only after a move was posted. The popups fade without a listener, because
			// the move has already been sent.
			Utils.finishMoveClick();
			dismissAllIntl(null);
		}

        /**
         * In get mode, a tap on a coin in the popup puts that coin back on the table and flies it
         * there. In remove mode, the tap changes how many coins of that colour are chosen for
         * return.
         */
        @Subscribe public void onPopupCoinTouchEvent(PopupCoinTouchEvent event) {
            if (!event.inRemoveMode) {

                // A tap is ignored if it would put back more of any colour, jokers included, than
                // is currently selected.
                for(int i = 0; i < 6; i++) {
                    if (event.coinSet.toArray()[i] > getCoinsCoinSet.toArray()[i])
                        return;
                }

                // The held-plus-selected total is taken before the subtraction. That total, minus
                // one, is the popup slot where the top coin of that colour sits. Example: holding
                // 2 red with 1 red selected gives a total of 3, so the coin leaves slot 2.
                CoinSet sum = new CoinSet();
                sum.add(getCoinsCoinSet);
                sum.add(gameState.getPlayerCoins(currentPlayer));

                // update data
                getCoinsCoinSet.subtract(event.coinSet);
                tableCoins.add(event.coinSet);

                List<AnimationFactory.CoinAnimationObject> coinAnimations = new ArrayList<>();
                int[] eventCoinsArr = event.coinSet.toArray();
                // Only the first colour present in the event is animated; the loop breaks after
                // adding it. The target is the table slot of the new top coin, after tableCoins
                // has already been increased.
                for(int coinColor = 0; coinColor < 5; coinColor++) {
                    if (eventCoinsArr[coinColor] > 0) {
                        coinAnimations.add(new AnimationFactory.CoinAnimationObject(getSourceViewForGetCoinsPopupRemove(coinColor, sum.toArray()[coinColor] - 1),
                                getTargetViewForGetCoinsPopupRemove(coinColor, tableCoins.toArray()[coinColor] - 1),
                                animatedCoins[coinColor], true));
                        changeCoinColor(animatedCoins[coinColor], TokenColor.values()[coinColor]);
                        break;
                    }
                }

                AnimatorSet set = AnimationFactory.createGetCoinsPopupRemoveAnimation(coinAnimations);

                // update views (remove from popup and put on the table) using animation listener,
                // added before the start so that its start callback runs
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        animatedPopupRemoveCoins++;
                        switchToBitmap();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animatedPopupRemoveCoins--;
                        if (animatedPopupRemoveCoins == 0) {
                            tableResources.updateState(tableCoins, new CoinSet(), true, thisPlayerResources);
                            switchToView();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        animatedPopupRemoveCoins--;
                        if (animatedPopupRemoveCoins == 0) {
                            tableResources.updateState(tableCoins, new CoinSet(), true, thisPlayerResources);
                            switchToView();
                        }
                    }
                });
                set.start();

                // The popup and the table stacks are redrawn at once with the new counts, while
                // the floating coin makes the visible move.
                getCoinsPopup.updateState(gameState.getPlayerCoins(currentPlayer), getCoinsCoinSet, removeCoins);
                tableResources.updateState(tableCoins, new CoinSet(), true, thisPlayerResources);

            } else {
                // select coins to return
                CoinSet total = new CoinSet();
                // total is what the player would hold after taking the selected coins. Everything
                // above ten has to be chosen for return.
                total.add(gameState.getPlayerCoins(currentPlayer));
                total.add(getCoinsCoinSet);


                removeCoins.add(event.coinSet);

                // check if another remove is legal
                int hasToRemove = total.sum() - 10;
                int toRemove;
                int modulo;

                // Only the first non-zero colour of the event is handled, in the order red, green,
                // blue, black, white, joker.
                if (event.coinSet.getRedCoins() != 0) {
                    toRemove = hasToRemove - (removeCoins.sum() - removeCoins.getRedCoins());

                    if (total.getRedCoins() > toRemove)
                        modulo = toRemove;
                    else
                        modulo = total.getRedCoins();

                    removeCoins.setRedCoins(removeCoins.getRedCoins() % (modulo + 1));
                }

                else if (event.coinSet.getGreenCoins() != 0) {
                    toRemove = hasToRemove - (removeCoins.sum() - removeCoins.getGreenCoins());

                    if (total.getGreenCoins() > toRemove)
                        modulo = toRemove;
                    else
                        modulo = total.getGreenCoins();

                    removeCoins.setGreenCoins(removeCoins.getGreenCoins() % (modulo + 1));
                }

                else if (event.coinSet.getBlueCoins() != 0) {
                    toRemove = hasToRemove - (removeCoins.sum() - removeCoins.getBlueCoins());

                    if (total.getBlueCoins() > toRemove)
                        modulo = toRemove;
                    else
                        modulo = total.getBlueCoins();

                    removeCoins.setBlueCoins(removeCoins.getBlueCoins() % (modulo + 1));
                }

                else if (event.coinSet.getBlackCoins() != 0) {
                    toRemove = hasToRemove - (removeCoins.sum() - removeCoins.getBlackCoins());

                    if (total.getBlackCoins() > toRemove)
                        modulo = toRemove;
                    else
                        modulo = total.getBlackCoins();

                    removeCoins.setBlackCoins(removeCoins.getBlackCoins() % (modulo + 1));
                }


                else if (event.coinSet.getWhiteCoins() != 0) {
                    toRemove = hasToRemove - (removeCoins.sum() - removeCoins.getWhiteCoins());

                    if (total.getWhiteCoins() > toRemove)
                        modulo = toRemove;
                    else
                        modulo = total.getWhiteCoins();

                    removeCoins.setWhiteCoins(removeCoins.getWhiteCoins() % (modulo + 1));
                }


                else if (event.coinSet.getJokers() != 0) {
                    toRemove = hasToRemove - (removeCoins.sum() - removeCoins.getJokers());

                    if (total.getJokers() > toRemove)
                        modulo = toRemove;
                    else
                        modulo = total.getJokers();

                    removeCoins.setJokers(removeCoins.getJokers() % (modulo + 1));
                }

                // The mode flag is set again before redrawing the popup with the new return
                // counts.
                getCoinsPopup.removeCoinsMode = true;
                getCoinsPopup.updateState(gameState.getPlayerCoins(currentPlayer), getCoinsCoinSet, removeCoins);
            }
        }
	}

    /**
     * Registered on the bus in init for its onCoinStackTouchEvent subscription. The popup's accept
     * and cancel buttons call it directly in get mode.
     */
    GetCoinsEventHandler getCoinsEventHandler = new GetCoinsEventHandler();

	/**
	 * Handles picking coins from the table stacks in get mode. Each touch is checked against the
	 * rules for a single pick, and accept is checked against the rules for a whole move.
	 */
	private class GetCoinsEventHandler {
        boolean popupDismissed = false;

        private long mLastClickTime = 0;

        public void onCancelButtonClicked() {
            dismissAll();
            popupDismissed = true;
        }

        /**
         * Confirms the selected coins. An invalid set shakes the arrows. If the player stays at or
         * below ten, a take-coins move with no returns is posted. Otherwise the popup switches to
         * remove mode and shows the full selection, so the player can choose what to give back. In
         * the posting case the popup is not closed here; the TAKE_COINS animation and the state
         * update that follows close it.
         */
        public void onAcceptButtonClicked() {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000L)
                return;
            else
                mLastClickTime = SystemClock.elapsedRealtime();

            final CoinSet getCoinsFinal = new CoinSet();
            getCoinsFinal.add(getCoinsCoinSet);

            final CoinSet sum = new CoinSet();
            sum.add(getCoinsFinal);
            sum.add(gameState.getPlayerCoins(currentPlayer));

            // The check runs against the table coins of the stored state, not the working
            // tableCoins from which the selection has already been taken.
            if (!moveIsValid(getCoinsFinal, gameState.getTableCoins())) {
                Utils.errClick();
                getCoinsArrows.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));

            } else if (sum.sum() <= 10) {
                Utils.finishMoveClick();
                ApplicationController.getBus().post(new MoveMadeEvent(Move.getMoveTakeCoins(
                        currentPlayer, getCoinsFinal.getRedCoins(), getCoinsFinal.getGreenCoins(), getCoinsFinal.getBlueCoins(), getCoinsFinal.getBlackCoins(), getCoinsFinal.getWhiteCoins(),
                        0, 0, 0, 0, 0, 0)));

            } else {
                removeCoins = new CoinSet();

                getCoinsPopup.animateSumExpand();
                showRemoveCoinsPopup();
                getCoinsPopup.updateState(gameState.getPlayerCoins(currentPlayer), getCoinsFinal, new CoinSet());
            }

        }

        /**
         * Adds one touched stack coin to the selection on this player's turn, and opens the
         * get-coins popup if it is closed. A refused touch shakes the arrows and changes nothing.
         * An accepted touch updates the data and redraws the table at once. It then schedules a
         * flight from the table stack to the popup slot.
         */
        @Subscribe public void onCoinStackTouchEvent(final CoinStackTouchEvent event) {
            // Copies of the selection, table and return sets are taken first. The deferred
            // animation and its listener read these copies, so later touches that change the
            // fields do not change what this animation shows.
            final CoinSet getCoinsFinal = new CoinSet();
            getCoinsFinal.add(getCoinsCoinSet);
            final CoinSet tableFinal = new CoinSet();
            tableFinal.add(tableCoins);
            final CoinSet removeFinal = new CoinSet();
            removeFinal.add(removeCoins);

            if (gameState.getTurnTakingPlayer() == currentPlayer) {
                showGetCoinsPopup();

                CoinSet set = new CoinSet();
                set.add(getCoinsFinal);
                set.add(event.coinSet);

                // The selection plus the touched coin is tested as a whole. Example: one red
                // already picked and red touched again gives two red, which needs at least four
                // red on the table.
                if (!touchIsValid(set, gameState.getTableCoins())) {
                    Utils.errClick();
                    getCoinsArrows.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
                    return;

                } else {
                    // oldGet is the selection without the new coin. The first animation to start
                    // redraws the popup from it, so the coin that is still flying is not drawn yet
                    // in its slot.
                    final CoinSet oldGet = new CoinSet(getCoinsFinal.getRedCoins(), getCoinsFinal.getGreenCoins(), getCoinsFinal.getBlueCoins(),
                            getCoinsFinal.getBlackCoins(), getCoinsFinal.getWhiteCoins(), getCoinsFinal.getJokers());
                    getCoinsCoinSet.add(event.coinSet);
                    getCoinsFinal.add(event.coinSet);
                    tableCoins.subtract(event.coinSet);
                    tableFinal.subtract(event.coinSet);

                    final CoinSet sum = new CoinSet();
                    sum.add(gameState.getPlayerCoins(currentPlayer));
                    sum.add(getCoinsFinal);

                    getCoinsPopup.updateTableState(tableFinal, thisPlayerResources);
                    tableResources.updateState(tableFinal, new CoinSet(), false, thisPlayerResources);

                    // Building the animation is posted to the handler, so it runs after this touch
                    // handler returns and after the redraws made above.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The slot is the first colour present in the event, jokers included,
                            // and it picks both the table stack and the popup slot. touchIsValid
                            // rejects jokers, so only the five colours get this far.
                            int getCoinsCoinSlotNo = -1;
                            int[] eventCoinsArr = event.coinSet.toArray();
                            for (int coinColor = 0; coinColor < 6; coinColor++) {
                                if (eventCoinsArr[coinColor] > 0) {
                                    getCoinsCoinSlotNo = coinColor;
                                    break;
                                }
                            }

                            List<AnimationFactory.CoinAnimationObject> coinAnimations = new ArrayList<>();
                            // The coin leaves the top of the table stack as it was before any
                            // pick, and lands at the player's new top slot for that colour. The
                            // floating view is chosen by selection size. Example: the third coin
                            // picked uses animatedCoins[2]. Example: holding 1 green and picking
                            // the first green gives a total of 2, so the coin lands in slot 1.
                            // touchIsValid keeps the selection at three coins or fewer, so the
                            // index stays within the five views.
                            coinAnimations.add(new AnimationFactory.CoinAnimationObject(getSourceViewForGetCoinsPopupGet(getCoinsCoinSlotNo, gameState.getTableCoins().toArray()[getCoinsCoinSlotNo] - 1),
                                    getTargetViewForGetCoinsPopupGet(getCoinsCoinSlotNo, sum.toArray()[getCoinsCoinSlotNo] - 1), animatedCoins[getCoinsFinal.sum() - 1], true));
                            changeCoinColor(animatedCoins[getCoinsFinal.sum() - 1], TokenColor.values()[getCoinsCoinSlotNo]);
                            AnimatorSet set = AnimationFactory.createGetCoinsPopupAnimation(coinAnimations);

                            // update views (take from the table and put into popup) using animation listener
                            set.addListener(new AnimatorListenerAdapter() {
                                // The first start hides the real stacks behind the bitmap
                                // snapshot. The last end shows the finished selection, hides the
                                // floating coins and restores the live board. Overlapping touches
                                // therefore share a single swap.
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    if (animatedPopupGetCoins == 0) {
                                        getCoinsPopup.updateState(gameState.getPlayerCoins(currentPlayer), oldGet, new CoinSet());
                                        tableResources.setVisibility(View.INVISIBLE);
                                        switchToBitmap();
                                    }
                                    animatedPopupGetCoins++;
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    animatedPopupGetCoins--;
                                    if (animatedPopupGetCoins == 0) {
                                        getCoinsPopup.updateState(gameState.getPlayerCoins(currentPlayer), getCoinsFinal, removeFinal);
                                        // hide animated coins
                                        for (int i = 0; i < animatedCoins.length; i++)
                                            animatedCoins[i].setVisibility(View.INVISIBLE);
                                        switchToView();
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    // A cancelled animation brings back the live board at once,
                                    // even if other popup animations are still counted as running.
                                    animatedPopupGetCoins--;

                                    switchToView();
                                }
                            });

                            set.start();
                        }
                    });
                }
            }
        }

        /**
         * Rules for a partial pick. Jokers are never allowed. One coin is always allowed. Two
         * coins of one colour need at least four of that colour on the table. Two different
         * colours are allowed. Three coins must be three different colours, each counted once. Any
         * other total, including zero or more than three, is refused. Example: picking 2 red while
         * the table holds 3 red is refused.
         */
        private boolean touchIsValid(CoinSet newCoins, CoinSet tableCoins) {
            boolean valid = true;
            if(newCoins.getJokers() > 0)
                valid = false;
            else {
                int coinArr[] = newCoins.toArray();
                int tableArr[] = tableCoins.toArray();

                if(newCoins.sum() == 1)
                    return valid;

                if(newCoins.sum() == 2) {
                    for (int i = 0; i < 6; i++) {
                        if (coinArr[i] == 2) {
                            if (tableArr[i] < 4)
                                valid = false;
                            return valid;
                        }
                    }
                    return valid;
                }

                if(newCoins.sum() == 3) {
                    int ones = 0;
                    int twos = 0;
                    for (int i = 0; i < 6; i++) {
                        if (coinArr[i] == 1)
                            ones++;
                        else if (coinArr[i] == 2)
                            twos++;
                    }

                    if (!((ones == 3) || (twos == 3)))
                        valid = false;
                    return valid;
                }

                valid = false;
            }

            return valid;
        }

        /**
         * Rules for confirming a take, based on how many of the five colours still have coins on
         * the table. Jokers are not counted. Three coins need at least three colours left. Two
         * coins pass as a same-colour pair, or when exactly two colours are left. One coin passes
         * only when exactly one colour is left. Example: a table with only red and green left
         * accepts one red and one green but refuses a single red.
         */
        private boolean moveIsValid(CoinSet newCoins, CoinSet tableCoins) {
            boolean valid = true;
            if(newCoins.getJokers() > 0)
                valid = false;
            else {
                int coinArr[] = newCoins.toArray();
                int tableArr[] = tableCoins.toArray();
                int colorsLeft = 0;
                for(int i = 0; i < 5; i++) {
                    if(tableArr[i] > 0)
                        colorsLeft++;
                }

                if (newCoins.sum() == 1) {
                    if (colorsLeft == 1)
                        return valid;
                } else if (newCoins.sum() == 2) {
                    for (int i = 0; i < 5; i++) {
                        if (coinArr[i] == 2)
                            return valid;
                    }
                    if (colorsLeft == 2)
                        return valid;
                } else if (newCoins.sum() == 3) {
                    if (colorsLeft >= 3)
                        return valid;
                }
                valid = false;
            }

            return valid;
        }
	}

    VisitorPopupEventHandler visitorPopupEventHandler = new VisitorPopupEventHandler();
    /**
     * Holds the move that is waiting for a visitor choice. It receives the move and the visitors
     * on offer through ShowVisitorsSelectionEvent, and posts the move after the player confirms in
     * the visitor popup.
     */
    private class VisitorPopupEventHandler {

        private long mLastClickTime = 0;

        private Move moveToBeDone;

        public void onCancelButtonClicked() {
            dismissAll();
        }

        /**
         * Puts the visitor chosen in the popup into the stored move. The move is then posted once
         * the popups have faded. Taps within one second of the last accepted tap are ignored.
         */
        public void onAcceptButtonClicked() {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000L)
                return;
            else
                mLastClickTime = SystemClock.elapsedRealtime();

            moveToBeDone.setSelectedVisitor(visitorPopup.getSelectedVisitor());
            dismissAllIntl(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ApplicationController.getBus().post(new MoveMadeEvent(moveToBeDone));
                }
            });
        }

        @Subscribe
        public void onShowVisitorsSelectionEvent(ShowVisitorsSelectionEvent event) {
            visitorPopup.updateState(playerInfo, gameState, currentPlayer, event.getPlayerAvailableVisitors());
            showVisitorPopup();
            moveToBeDone = event.getMove();
        }
    }

    /**
     * The helpers below name the start and end views of each animated flight. For this player they
     * point at their own board. For another player they point at that player's panel, where one
     * view per colour (or one general slot) stands in for all slots, so the coin index is not
     * used.
     */
    private View getSourceViewForGetCoinsPopupGet(int slotNo, int coinNo) {
        return tableResources.getCoin(slotNo, coinNo);
    }

    private View getTargetViewForGetCoinsPopupGet(int slotNo, int coinNo) {
        return getCoinsPopup.getCoinSlot(slotNo, coinNo);
    }

    private View getSourceViewForGetCoinsPopupRemove(int slotNo, int coinNo) {
        return getCoinsPopup.getCoinSlot(slotNo, coinNo);
    }

    private View getTargetViewForGetCoinsPopupRemove(int slotNo, int coinNo) {
        return tableResources.getCoin(slotNo, coinNo);
    }

    /**
     * When this player takes coins, the coins already sit in the get-coins popup, so they fly from
     * there. For another player they fly from the table stack.
     */
    private View getSourceViewForGetCoins(Player turnTakingPlayer, int slotNo, int coinNo) {
        return (currentPlayer == turnTakingPlayer) ? getCoinsPopup.getCoinSlot(slotNo, coinNo) : tableResources.getCoin(slotNo, coinNo);
    }

    private View getTargetViewForGetCoins(Player turnTakingPlayer, int slotNo, int coinNo) {
        return (turnTakingPlayer == currentPlayer) ? thisPlayerResources.getCoinSlot(slotNo, coinNo) : otherPlayersResources.getCoinSlot(turnTakingPlayer.ordinal(), slotNo);
    }

    private View getSourceViewForRemoveCoins(Player turnTakingPlayer, int slotNo, int coinNo) {
        return (currentPlayer == turnTakingPlayer) ? thisPlayerResources.getCoinSlot(slotNo, coinNo) : otherPlayersResources.getCoinSlot(turnTakingPlayer.ordinal(), slotNo);
    }

    private View getTargetViewForRemoveCoins(int slotNo, int coinNo) {
        return tableResources.getCoin(slotNo, coinNo);
    }

    private View getSourceViewForGetJokers(int coinNo) {
        return cardsArea.getJokersView().getCoin(coinNo);
    }

    private View getTargetViewForGetJokers(Player turnTakingPlayer, int coinNo) {
        // Jokers land on this player's joker stack at the given index. For another player they
        // land on that player's general slot.
        return (turnTakingPlayer == currentPlayer) ? playerJokers.getCoin(coinNo) : otherPlayersResources.getGeneralSlot(turnTakingPlayer.ordinal());
    }

    private View getSourceViewForJokersRemove(Player turnTakingPlayer, int coinNo) {
        return (turnTakingPlayer == currentPlayer) ? playerJokers.getCoin(coinNo) : otherPlayersResources.getGeneralSlot(turnTakingPlayer.ordinal());
    }

    private View getTargetViewForJokersRemove(int coinNo) {
        return cardsArea.getJokersView().getCoin(coinNo);
    }

    private View getSourceViewForBuyCardFromHand(Player turnTakingPlayer) {
        return (turnTakingPlayer == currentPlayer) ? showPocket : otherPlayersResources.getPlayerAvatar(turnTakingPlayer.ordinal());
    }

    private View getTargetViewForBuyCardFromHand(int slotNo) {
        return thisPlayerResources.getCardSlot(slotNo);
    }

    private View getSourceViewForBuyCardFromTable(CardLevel cardLevel, int tableOrHandIndex) {
        return cardsArea.getCardView(cardLevel, tableOrHandIndex);
    }

    /**
     * A bought table card lands on this player's card slot for its bonus colour. For another
     * player it lands on that player's slot for the same colour.
     */
    private View getTargetViewForBuyCardFromTable(Player turnTakingPlayer, TokenColor bonus) {
        return (currentPlayer == turnTakingPlayer) ? thisPlayerResources.getCardSlot(bonus.ordinal()) : otherPlayersResources.getCoinSlot(turnTakingPlayer.ordinal(), bonus.ordinal());
    }

    private View getSourceViewForDeck(CardLevel level, int cardNo) {
        return cardsArea.getDeckView(level, cardNo);
    }

    /**
     * A booked card flies into this player's pocket icon, or into another player's general slot.
     */
    private View getTargetViewForBookCard(Player turnTakingPlayer) {
        return (turnTakingPlayer == currentPlayer) ? showPocket : otherPlayersResources.getGeneralSlot(turnTakingPlayer.ordinal());
    }

    /**
     * Builds and starts the animation for one move. Start views and counts come from the stored,
     * older gameState, and a few landing counts come from newGameState. Floating coin views are
     * handed out in order for each colour present. A visitor owner animation may be scheduled as
     * well. The caller's listener is added to the main set last, so it runs when that set ends.
     * For another player buying from hand, a separate card set runs alongside the main one.
     */
    public void animateMove(final Move move, final AndroidGameState newGameState, AnimatorListenerAdapter listener) {
        final Player turnTakingPlayer = move.getPlayer();
        AnimatorSet allAnimSet = null;
        AnimatorSet cardAnimSet = null;

        /*^^^^^^^^^^^^^^^ GET COINS ^^^^^^^^^^^^^^^*/
        if (move.getMoveType() == MoveType.TAKE_COINS) {
            // Any popup still open is closed without a listener; the move's own animation replaces
            // it.
            dismissAllIntl(null);

            // The taken and returned sets are netted against each other so a colour both taken and
            // returned animates only the difference. takenColors keeps the taken amounts for the
            // second subtraction, because getColors is reduced first. Example: take 2 red and
            // return 1 red, which gives 1 red flying to the player and none back to the table.
            CoinSet getColors = GameUtils.getGetCoinColors(move);
            CoinSet takenColors = GameUtils.getGetCoinColors(move);
            CoinSet removeColors = GameUtils.getRemoveCoinColors(move);

            // Clamping after each subtraction leaves only the net flow of each colour: taken
            // colours minus returns, and returns minus taken colours.
            getColors.subtract(removeColors);
            getColors.removeNegative();
            removeColors.subtract(takenColors);
            removeColors.removeNegative();

            int getColorsArr[] = getColors.toArray();
            int removeColorsArr[] = removeColors.toArray();

            List<AnimationFactory.CoinAnimationObject> coinAnimations = new ArrayList<>();

            // cancelling other animation if any
            for (int i = 0; i < animatedCoins.length; i++)
                cancelAnimations(animatedCoins[i]);

            // Old holdings plus net taken coins gives the landing count. Example: holding 2 red
            // and taking 1 gives 3, so the coin lands in slot 2.
            CoinSet sum = new CoinSet();
            sum.add(gameState.getPlayerCoins(turnTakingPlayer));
            sum.add(getColors);

            // get and return color coins
            int lastAnimatedCoin = -1;
            // One floating coin per colour that moves, with taken and returned coins sharing the
            // five views in colour order. lastAnimatedCoin is the last view handed out. A returned
            // coin lands at the table index equal to the current stack size, the first free place
            // above the stack.
            for (int coinColor = 0; coinColor < 5; coinColor++) {
                if (getColorsArr[coinColor] > 0) {
                    // This player's coins start from the popup's first slot of that colour.
                    // Another player's start from the top of the old table stack.
                    if (turnTakingPlayer == currentPlayer) {
                        coinAnimations.add(new AnimationFactory.CoinAnimationObject(getSourceViewForGetCoins(turnTakingPlayer, coinColor, 0),
                                getTargetViewForGetCoins(turnTakingPlayer, coinColor, sum.toArray()[coinColor] - 1),
                                animatedCoins[lastAnimatedCoin + 1], true));
                    } else {
                        coinAnimations.add(new AnimationFactory.CoinAnimationObject(getSourceViewForGetCoins(turnTakingPlayer, coinColor, gameState.getTableCoins().toArray()[coinColor] - 1),
                                getTargetViewForGetCoins(turnTakingPlayer, coinColor, sum.toArray()[coinColor] - 1),
                                animatedCoins[lastAnimatedCoin + 1], true));
                    }
                    changeCoinColor(animatedCoins[lastAnimatedCoin + 1], TokenColor.values()[coinColor]);
                    lastAnimatedCoin++;
                }
                if (removeColorsArr[coinColor] > 0) {
                    if (turnTakingPlayer == currentPlayer)
                        coinAnimations.add(new AnimationFactory.CoinAnimationObject(getSourceViewForRemoveCoins(turnTakingPlayer, coinColor, gameState.getPlayerCoins(turnTakingPlayer).toArray()[coinColor] - 1),
                                getTargetViewForRemoveCoins(coinColor, gameState.getTableCoins().toArray()[coinColor]),
                                animatedCoins[lastAnimatedCoin + 1], true));
                    else
                        coinAnimations.add(new AnimationFactory.CoinAnimationObject(getSourceViewForRemoveCoins(turnTakingPlayer, coinColor, gameState.getPlayerCoins(turnTakingPlayer).toArray()[coinColor] - 1),
                                getTargetViewForRemoveCoins(coinColor, gameState.getTableCoins().toArray()[coinColor]),
                                animatedCoins[lastAnimatedCoin + 1], false));
                    changeCoinColor(animatedCoins[lastAnimatedCoin + 1], TokenColor.values()[coinColor]);
                    lastAnimatedCoin++;
                }
            }

            // returned jokers
            if (turnTakingPlayer == currentPlayer) {
                if (removeColorsArr[5] > 0) {
                    changeCoinColor(animatedCoins[lastAnimatedCoin + 1], TokenColor.JOKER);
                    coinAnimations.add(new AnimationFactory.CoinAnimationObject(getSourceViewForJokersRemove(turnTakingPlayer, gameState.getPlayerCoins(turnTakingPlayer).getJokers() - 1),
                            getTargetViewForJokersRemove(newGameState.getTableCoins().getJokers() - 1),
                            animatedCoins[lastAnimatedCoin + 1], gameState.getPlayerCoins(turnTakingPlayer).getJokers() <= 3));
                }
                allAnimSet = AnimationFactory.createGetCoinsAnimation(coinAnimations, true);
            }
            else {
                if (removeColorsArr[5] > 0) {
                    changeCoinColor(animatedCoins[lastAnimatedCoin + 1], TokenColor.JOKER);
                    coinAnimations.add(new AnimationFactory.CoinAnimationObject(getSourceViewForJokersRemove(turnTakingPlayer, gameState.getPlayerCoins(turnTakingPlayer).getJokers() - 1),
                            getTargetViewForJokersRemove(newGameState.getTableCoins().getJokers() - 1),
                            animatedCoins[lastAnimatedCoin + 1], false));
                }
                allAnimSet = AnimationFactory.createGetCoinsAnimation(coinAnimations, false);
            }

            // The board is swapped for its snapshot while the coins fly, and restored when the set
            // ends or is cancelled.
            allAnimSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    switchToBitmap();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    switchToView();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    switchToView();
                }
            });

        }

        /*^^^^^^^^^^^^^^^ BUY CARD FROM TABLE ^^^^^^^^^^^^^^^*/
        else if (move.getMoveType() == MoveType.BUY_CARD_FROM_TABLE) {
            // drop new card field for case if no cards left in deck
            if (gameState.getCardsLeftNo(move.getCardLevel()) == 1)
                wasLastCardFromDeck = true;

            // The card and its view come from the old state, before the table slot was refilled.
            final Card card = gameState.getTableCards(move.getCardLevel())[move.getTableOrHandIndex()];

            animatedCard1.updateState(card, true);

            final View srcCardView = getSourceViewForBuyCardFromTable(move.getCardLevel(), move.getTableOrHandIndex());
            // The deck view index is cards left minus one, the top deck card, which is the next
            // card to be dealt.
            final View srcDeckView = getSourceViewForDeck(move.getCardLevel(), gameState.getCardsLeftNo(move.getCardLevel()) - 1);

            List<AnimationFactory.CoinAnimationObject> coinAnimations = new ArrayList<>();

            int priceArr[]; // coins conversion
            try {
                // The paid price comes from canBuyCardFromTable on the old state. If that call
                // throws, the old state, the new state, the players, the move and the match id are
                // recorded as crash report details, and the exception is thrown again.
                priceArr = gameState.canBuyCardFromTable(move.getPlayer(), move.getCardLevel(), move.getTableOrHandIndex()).toArray();
            } catch (Exception e) {
                ApplicationController.getAnalytics().sendGameStatesAfterError("crashlytics_139", gameState, newGameState);
                Crashlytics.setString("CRASHLYTICS_139_TURNTAKINGPLAYER", turnTakingPlayer.toString());
                Crashlytics.setString("CRASHLYTICS_139_CURRENTPLAYER", currentPlayer.toString());
                Crashlytics.setString("CRASHLYTICS_139_MOVE", new Gson().toJson(move));
                Crashlytics.setString("CRASHLYTICS_139_MATCHID", gameState.getMatchId() != null ? gameState.getMatchId() : "null");

                throw e;
            }
            int lastAnimatedCoin = -1;

            // give back all paid coins
            for(int coinColor = 0; coinColor < 5; coinColor++) {
                // Each paid colour flies from the player to the table. For this player it leaves
                // the top coin of that colour. For another player it leaves that player's colour
                // slot.
                if(priceArr[coinColor] > 0) {

                    if (turnTakingPlayer == currentPlayer)
                        coinAnimations.add(new AnimationFactory.CoinAnimationObject(getSourceViewForRemoveCoins(turnTakingPlayer, coinColor, gameState.getPlayerCoins(turnTakingPlayer).toArray()[coinColor] - 1),
                                getTargetViewForRemoveCoins(coinColor, gameState.getTableCoins().toArray()[coinColor]),
                                animatedCoins[lastAnimatedCoin + 1], true));
                    else
                        coinAnimations.add(new AnimationFactory.CoinAnimationObject(getSourceViewForRemoveCoins(turnTakingPlayer, coinColor, 0),
                                getTargetViewForRemoveCoins(coinColor, gameState.getTableCoins().toArray()[coinColor]),
                                animatedCoins[lastAnimatedCoin + 1], false));

                    changeCoinColor(animatedCoins[lastAnimatedCoin + 1], TokenColor.values()[coinColor]);
                    lastAnimatedCoin++;
                }
            }

            //give back jokers if any used
            if(turnTakingPlayer == currentPlayer) {
                if(priceArr[5] > 0) {
                    changeCoinColor(animatedCoins[lastAnimatedCoin + 1], TokenColor.JOKER);
                    coinAnimations.add(new AnimationFactory.CoinAnimationObject(getSourceViewForJokersRemove(turnTakingPlayer, gameState.getPlayerCoins(turnTakingPlayer).getJokers() - 1),
                            getTargetViewForJokersRemove(newGameState.getTableCoins().getJokers() - 1),
                            animatedCoins[lastAnimatedCoin + 1], gameState.getPlayerCoins(turnTakingPlayer).getJokers() <= 3));
                }

                // The final flag is true when this player owned no card of that bonus colour
                // before the purchase. For other players it is always false.
                allAnimSet = AnimationFactory.createBoughtCardAnimation(srcCardView, getTargetViewForBuyCardFromTable(turnTakingPlayer, card.getBonus()),
                        animatedCard1, coinAnimations,
                        gameState.getPlayerTableCardsWithBonusColor(turnTakingPlayer, card.getBonus()).isEmpty());
            }
            else {
                if(priceArr[5] > 0) {
                    changeCoinColor(animatedCoins[lastAnimatedCoin + 1], TokenColor.JOKER);
                    coinAnimations.add(new AnimationFactory.CoinAnimationObject(getSourceViewForJokersRemove(turnTakingPlayer, gameState.getPlayerCoins(turnTakingPlayer).getJokers() - 1),
                            getTargetViewForJokersRemove(newGameState.getTableCoins().getJokers() - 1),
                            animatedCoins[lastAnimatedCoin + 1], false));
                }

                allAnimSet = AnimationFactory.createBoughtCardAnimation(srcCardView, getTargetViewForBuyCardFromTable(turnTakingPlayer, card.getBonus()),
                        animatedCard1, coinAnimations, false);
            }

            // hide the top deck card when only few cards are left
            allAnimSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // At the start, the top deck card is hidden when three or fewer cards are left
                    // in that deck, so its view is not shown while the card flies off.
                    if(gameState.getCardsLeftNo(move.getCardLevel()) <= 3)
                        srcDeckView.setVisibility(View.INVISIBLE);
                    switchToBitmap();
                }
            });

            // When the deck is already empty, no fresh card follows, so the old-card cleanup is
            // attached to the set here.
            if(gameState.getCardsLeftNo(move.getCardLevel()) == 0)
                allAnimSet.addListener(afterOldCardAnimatedListener);

            // put fresh card if any
            if(wasLastCardFromDeck || newGameState.getCardsLeftNo(move.getCardLevel()) > 0) {
                wasLastCardFromDeck = false;

                final Card card2 = newGameState.getTableCards(move.getCardLevel())[move.getTableOrHandIndex()];
                // The fresh-card flight is merged into the main set. The listeners added next go
                // on the merged set that the method returns.
                allAnimSet = AnimationFactory.mergeAnimatorSets(allAnimSet,
                        AnimationFactory.createNewCardFromStackAnimation(srcDeckView, srcCardView, card2, animatedCard2));

                allAnimSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // animatedCard2 is cleared and prepared with the newly dealt card only
                        // when the merged set starts.
                        animatedCard2.updateState(null, false);
                        animatedCard2.prepareCard(card2, true, false);
                    }
                });
                allAnimSet.addListener(afterOldCardAnimatedListener);
            }
        }

        /*^^^^^^^^^^^^^^^ BUY CARD FROM HAND ^^^^^^^^^^^^^^^*/
        else if (move.getMoveType() == MoveType.BUY_CARD_FROM_HAND) {
            // animation of playing coins in proper order
            List<AnimationFactory.CoinAnimationObject> coinAnimations = new ArrayList<>();
            // The price of the booked card comes from canBuyCardFromHand on the old state. Coins
            // are returned per colour the same way as for a table purchase.
            int priceArr[] = gameState.canBuyCardFromHand(move.getPlayer(), move.getTableOrHandIndex()).toArray();
            int lastAnimatedCoin = -1;
            for(int coinColor = 0; coinColor < 5; coinColor++) {
                if(priceArr[coinColor] > 0) {
                    if (turnTakingPlayer == currentPlayer)
                        coinAnimations.add(new AnimationFactory.CoinAnimationObject(getSourceViewForRemoveCoins(turnTakingPlayer, coinColor, gameState.getPlayerCoins(turnTakingPlayer).toArray()[coinColor] - 1),
                                getTargetViewForRemoveCoins(coinColor, gameState.getTableCoins().toArray()[coinColor]),
                                animatedCoins[lastAnimatedCoin + 1], true));
                    else
                        coinAnimations.add(new AnimationFactory.CoinAnimationObject(getSourceViewForRemoveCoins(turnTakingPlayer, coinColor, 0),
                                getTargetViewForRemoveCoins(coinColor, gameState.getTableCoins().toArray()[coinColor]),
                                animatedCoins[lastAnimatedCoin + 1], false));
                    changeCoinColor(animatedCoins[lastAnimatedCoin + 1], TokenColor.values()[coinColor]);
                    lastAnimatedCoin++;
                }
            }

            if(turnTakingPlayer == currentPlayer) {
                if(priceArr[5] > 0) {
                    changeCoinColor(animatedCoins[lastAnimatedCoin + 1], TokenColor.JOKER);
                    coinAnimations.add(new AnimationFactory.CoinAnimationObject(getSourceViewForJokersRemove(turnTakingPlayer, gameState.getPlayerCoins(turnTakingPlayer).getJokers() - 1),
                            getTargetViewForJokersRemove(newGameState.getTableCoins().getJokers() - 1),
                            animatedCoins[lastAnimatedCoin + 1], gameState.getPlayerCoins(turnTakingPlayer).getJokers() <= 3));
                }

                // This player's card flies from the pocket icon to the card slot of its bonus
                // colour.
                final Card card = gameState.getPlayerBookedCards(turnTakingPlayer)[move.getTableOrHandIndex()];
                animatedCard1.updateState(card, true);
                allAnimSet = AnimationFactory.createBoughtCardFromHandAnimation(getSourceViewForBuyCardFromHand(turnTakingPlayer),
                        getTargetViewForBuyCardFromHand(gameState.getPlayerBookedCards(turnTakingPlayer)[move.getTableOrHandIndex()].getBonus().ordinal()),
                        animatedCard1, coinAnimations);
            }
            else {
                if(priceArr[5] > 0) {
                    changeCoinColor(animatedCoins[lastAnimatedCoin + 1], TokenColor.JOKER);
                    coinAnimations.add(new AnimationFactory.CoinAnimationObject(getSourceViewForJokersRemove(turnTakingPlayer, gameState.getPlayerCoins(turnTakingPlayer).getJokers() - 1),
                            getTargetViewForJokersRemove(newGameState.getTableCoins().getJokers() - 1),
                            animatedCoins[lastAnimatedCoin + 1], false));
                }


                // coins animation
                final Card card = gameState.getPlayerBookedCards(turnTakingPlayer)[move.getTableOrHandIndex()];
                // For another player, the coin flights form the main set. A separate set moves
                // animatedCard3 from that player's avatar.
                allAnimSet = AnimationFactory.createBoughtCardFromHandOtherPlayerAnimation(coinAnimations);
                allAnimSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        animatedCard3.updateState(null, false);
                        animatedCard3.prepareCard(card, true, false);
                    }
                });

                // card animation
                cardAnimSet = AnimationFactory.createBoughtCardFromHandOtherPlayerCardAnimation(getSourceViewForBuyCardFromHand(turnTakingPlayer), animatedCard3, card);
                cardAnimSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // animatedCard3 is moved to the avatar's screen position and made visible
                        // when its own animation starts.
                        int[] pos = new int[2];
                        otherPlayersResources.getPlayerAvatar(turnTakingPlayer.ordinal()).getLocationOnScreen(pos);
                        animatedCard3.setTranslationX(pos[0]);
                        animatedCard3.setTranslationY(pos[1]);
                        animatedCard3.setVisibility(View.VISIBLE);
                    }
                });
            }


            allAnimSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    switchToBitmap();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    switchToView();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    switchToView();
                }
            });
        }

        /*^^^^^^^^^^^^^^^ BOOK CARD FROM TABLE ^^^^^^^^^^^^^^^*/
        else if (move.getMoveType() == MoveType.BOOK_CARD_FROM_TABLE) {
            // drop new card field for case if no cards left in deck
            if(gameState.getCardsLeftNo(move.getCardLevel()) == 1)
                wasLastCardFromDeck = true;

            // Booking a table card reuses the table-buy source views, and the same deck and
            // fresh-card handling follows.
            final Card card = gameState.getTableCards(move.getCardLevel())[move.getTableOrHandIndex()];

            animatedCard1.updateState(card, true);

            final View srcCardView = getSourceViewForBuyCardFromTable(move.getCardLevel(), move.getTableOrHandIndex());
            final View srcDeckView = getSourceViewForDeck(move.getCardLevel(), gameState.getCardsLeftNo(move.getCardLevel()) - 1);

            List<AnimationFactory.CoinAnimationObject> coinAnimations = new ArrayList<>();

            // jokers animation
            if(gameState.getTableCoins().getJokers() > 0) {
                changeCoinColor(animatedCoin0, TokenColor.JOKER);
                coinAnimations.add(new AnimationFactory.CoinAnimationObject(
                        getSourceViewForGetJokers(gameState.getTableCoins().getJokers() - 1),
                        getTargetViewForGetJokers(turnTakingPlayer, newGameState.getPlayerCoins(turnTakingPlayer).getJokers() - 1),
                        animatedCoin0, gameState.getTableCoins().getJokers() <= 3));
            }

            // coin returned to the table
            if(gameState.getPlayerCoins(move.getPlayer()).sum() >= 10) {
                int[] removeCoinsArr = GameUtils.getRemoveCoinColors(move).toArray();
                for(int coinColor = 0; coinColor < 5; coinColor++) {
                    if(removeCoinsArr[coinColor] > 0) {
                        if (turnTakingPlayer == currentPlayer)
                            coinAnimations.add(new AnimationFactory.CoinAnimationObject(getSourceViewForRemoveCoins(turnTakingPlayer, coinColor, gameState.getPlayerCoins(turnTakingPlayer).toArray()[coinColor] - 1),
                                getTargetViewForRemoveCoins(coinColor, gameState.getTableCoins().toArray()[coinColor]),
                                animatedCoin1, true));
                        else
                            coinAnimations.add(new AnimationFactory.CoinAnimationObject(getSourceViewForRemoveCoins(turnTakingPlayer, coinColor, gameState.getPlayerCoins(turnTakingPlayer).toArray()[coinColor] - 1),
                                    getTargetViewForRemoveCoins(coinColor, gameState.getTableCoins().toArray()[coinColor]),
                                    animatedCoin1, false));
                        changeCoinColor(animatedCoin1, TokenColor.values()[coinColor]);
                        break;
                    }
                }
            }

            allAnimSet = AnimationFactory.createBookedCardAnimation(
                    srcCardView, getTargetViewForBookCard(turnTakingPlayer),
                    animatedCard1, coinAnimations);
            allAnimSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    switchToBitmap();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    switchToView();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    switchToView();
                }
            });
            // An empty deck gets the cleanup listener here, as in the table-buy case.
            if(gameState.getCardsLeftNo(move.getCardLevel()) == 0)
                allAnimSet.addListener(afterOldCardAnimatedListener);

            // put fresh card if any
            if(wasLastCardFromDeck || newGameState.getCardsLeftNo(move.getCardLevel()) > 0) {
                wasLastCardFromDeck = false;

                final Card card2 = newGameState.getTableCards(move.getCardLevel())[move.getTableOrHandIndex()];
                allAnimSet = AnimationFactory.mergeAnimatorSets(allAnimSet,
                        AnimationFactory.createNewCardFromStackAnimation(srcDeckView, srcCardView, card2, animatedCard2));

                allAnimSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        animatedCard2.updateState(null, false);
                        animatedCard2.prepareCard(card2, true, false);
                    }
                });
                allAnimSet.addListener(afterOldCardAnimatedListener);
            }
        }

        /*^^^^^^^^^^^^^^^ BOOK CARD FROM DECK ^^^^^^^^^^^^^^^*/
        else if (move.getMoveType() == MoveType.BOOK_CARD_FROM_DECK) {
            // The card is shown face down, with no card data, because a deck booking does not
            // reveal it.
            animatedCard1.updateState(null, false);

            List<AnimationFactory.CoinAnimationObject> coinAnimations = new ArrayList<>();

            // jokers animation
            if(gameState.getTableCoins().getJokers() > 0) {
                changeCoinColor(animatedCoin0, TokenColor.JOKER);
                coinAnimations.add(new AnimationFactory.CoinAnimationObject(
                        getSourceViewForGetJokers(gameState.getTableCoins().getJokers() - 1),
                        getTargetViewForGetJokers(turnTakingPlayer, newGameState.getPlayerCoins(turnTakingPlayer).getJokers() - 1),
                        animatedCoin0, gameState.getTableCoins().getJokers() <= 3));
            }

            // coin returned to the table
            if(gameState.getPlayerCoins(move.getPlayer()).sum() >= 10) {
                int[] removeCoinsArr = GameUtils.getRemoveCoinColors(move).toArray();
                for(int coinColor = 0; coinColor < 5; coinColor++) {
                    if(removeCoinsArr[coinColor] > 0) {
                        if (turnTakingPlayer == currentPlayer)
                            coinAnimations.add(new AnimationFactory.CoinAnimationObject(getSourceViewForRemoveCoins(turnTakingPlayer, coinColor, gameState.getPlayerCoins(turnTakingPlayer).toArray()[coinColor] - 1),
                                    getTargetViewForRemoveCoins(coinColor, gameState.getTableCoins().toArray()[coinColor]),
                                    animatedCoin1, true));
                        else
                            coinAnimations.add(new AnimationFactory.CoinAnimationObject(getSourceViewForRemoveCoins(turnTakingPlayer, coinColor, gameState.getPlayerCoins(turnTakingPlayer).toArray()[coinColor] - 1),
                                    getTargetViewForRemoveCoins(coinColor, gameState.getTableCoins().toArray()[coinColor]),
                                    animatedCoin1, false));
                        changeCoinColor(animatedCoin1, TokenColor.values()[coinColor]);
                        break;
                    }
                }
            }

            // The face-down card leaves the top of that level's deck and flies to the pocket or
            // the player's general slot.
            allAnimSet = AnimationFactory.createBookedCardFromDeckAnimation(getSourceViewForDeck(move.getCardLevel(), gameState.getCardsLeftNo(move.getCardLevel()) - 1),
                    getTargetViewForBookCard(turnTakingPlayer), animatedCard1, coinAnimations);
            allAnimSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    switchToBitmap();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    switchToView();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    switchToView();
                }
            });
        }

        // animate the owner avatar of a newly gained visitor
        List<VisitorCard> all = newGameState.getTableVisitors();

        boolean moveAnimated = false; // only one can be animated together with passed animation event
        // Players are checked in turn order and the loop stops after the first animated visitor,
        // so at most one owner animation runs per move. The visitor count is updated for every
        // player checked up to that point; players after the animated one are checked on a later
        // move.
        for(int index = 0; index < players.length && !moveAnimated; index++) {
            Player p = players[index];
            final List<VisitorCard> newVisitors = newGameState.getPlayerVisitors(p);
            if(newVisitors.size() > playerVisitorsCount[index]) {
                playerVisitorsCount[index] = newVisitors.size();

                // animate corresponding bonus card
                for(int i = 0; i < all.size(); i++) {
                    VisitorCard card = all.get(i);
                    // Visitor view i on the table corresponds to table visitor i in the new state.
                    // Only a visitor newly owned by this player, whose owner avatar is not drawn
                    // yet, is animated.
                    BonusCard visitor = cardsArea.getVisitorView(i);
                    if(newVisitors.contains(card) && !visitor.isOwnerDrawn()
                            && avatarAnimationSource != null && avatarAnimationObject != null) {
                        Bitmap tempAvatar = null;
                        // The owner's avatar bitmap is found by matching the PlayerInfo id to the
                        // player. It stays null if no PlayerInfo matches.
                        for(PlayerInfo pi : playerInfo) {
                            if (pi.getId() == p) tempAvatar = pi.getAvatar();
                        }
                        final Bitmap ownerAvatar = tempAvatar;
                        avatarAnimationObject.setImageBitmap(ownerAvatar);
                        avatarAnimationSource.setImageBitmap(ownerAvatar);

                        // The pivot is the distance from this view's pivot to the owner avatar,
                        // scaled by the object's size relative to this view's size. Example: table
                        // width 1000 and pivot 500, avatar x 800, object width 100 gives |500 -
                        // 800| * 100 / 1000 = 30.
                        avatarAnimationObject.setPivotX(Math.abs(getPivotX() - visitor.getOwnerAvatar().getX()) * avatarAnimationObject.getWidth() / getWidth());
                        avatarAnimationObject.setPivotY(Math.abs(getPivotY() - visitor.getOwnerAvatar().getY()) * avatarAnimationObject.getHeight() / getHeight());

                        final AnimatorSet anim = AnimationFactory.createVisitorOwnerAnimation(avatarAnimationSource,
                                visitor.getOwnerAvatar(), avatarAnimationObject, visitor.getRotation());
                        anim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                avatarAnimationObject.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // When the flight ends, the visitors are redrawn with the owner
                                // avatar in place and the flying copy is hidden.
                                cardsArea.drawVisitorsAfterAnimation(newGameState, newVisitors, ownerAvatar);
                                avatarAnimationObject.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });


                        // The avatar animation is started through the handler, so it begins after
                        // this method returns rather than during it.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                anim.start();
                            }
                        });

                        moveAnimated = true;
                        break;
                    }
                }
            }
        }

        //********************** start animation set and wait for listener call **********************
        if (listener != null)
            allAnimSet.addListener(listener);
        // The main set starts first. The separate card set for another player's hand purchase
        // starts right after it, so both run together.
        allAnimSet.start();

        if (cardAnimSet != null)
            cardAnimSet.start();
    }

    /**
     * The coin's background must be a GradientDrawable, because it is cast before it is
     * recoloured. A null colour leaves the coin as it is.
     */
    private void changeCoinColor(View coin, TokenColor color) {
        GradientDrawable background = (GradientDrawable) coin.getBackground();
        if(color != null)
            background.setColor(GameUtils.getColor(getContext(), color));
    }

    /**
     * The view's tag is expected to be null or a List of Animator. The tag is cleared before the
     * animators are cancelled, and a null tag means nothing is cancelled.
     */
    private void cancelAnimations(View v) {
        List<Animator> list = (List<Animator>) v.getTag();
        if (list != null) {
            v.setTag(null);
            for (Animator anim : list) {
                anim.cancel();
            }
        }
    }

    /**
     * Draws the live board into swapBitmap, hides the board and shows the picture instead. It does
     * nothing when the picture is already visible, so overlapping animations keep the first
     * snapshot. The bitmap is recreated at the container's current size when it has been freed,
     * for example by the help button.
     */
    public void switchToBitmap() {
        if (swapImageView.getVisibility() != View.VISIBLE) {
            if (swapBitmap == null)
                swapBitmap = Bitmap.createBitmap(swapContainer.getWidth(), swapContainer.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(swapBitmap);
            swapContainer.draw(canvas);
            swapContainer.setVisibility(View.GONE);
            swapImageView.setImageBitmap(swapBitmap);
            swapImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Frees the snapshot bitmap. The next switchToBitmap allocates a new one.
     */
    public void removeSwapBitmap() {
        if(swapBitmap != null) {
            swapBitmap.recycle();
            swapBitmap = null;
        }
    }

    /**
     * Redraws the current board into the existing snapshot while the picture stays on screen.
     */
    public void updateBitmap() {
        Canvas canvas = new Canvas(swapBitmap);
        swapContainer.draw(canvas);
        swapImageView.setImageBitmap(swapBitmap);
    }

    /**
     * Shows the live board and removes the picture, unless the picture is already GONE.
     */
    public void switchToView() {
		if (swapImageView.getVisibility() != View.GONE) {
			swapContainer.setVisibility(View.VISIBLE);
			swapImageView.setVisibility(View.GONE);
		}
	}

    /**
     * Shows the live board beneath the picture, then fades the picture out over 2000 ms. The
     * floating card is hidden when the fade starts. At the end the picture is set GONE and its
     * alpha is reset to 1, ready for the next snapshot.
     */
    public void slowlySwitchToView() {
        if (swapContainer.getVisibility() != View.VISIBLE) {
            swapContainer.setVisibility(View.VISIBLE);
            AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setDuration(2000);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animatedCard1.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    swapImageView.setVisibility(View.GONE);
                    swapImageView.setAlpha(1.0f);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            swapImageView.startAnimation(fadeOut);
        }
    }

    /**
     * Shared cleanup for the card that flew away. It restores the live board and parks
     * animatedCard1 off screen. On cancel it always hides the card; on a normal end it hides the
     * card only if it is still visible.
     */
    public AnimatorListenerAdapter afterOldCardAnimatedListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationCancel(Animator animation) {
            switchToView();
            animatedCard1.setVisibility(View.INVISIBLE);
            animatedCard1.setTranslationX(-1000.0f);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            switchToView();
            if (animatedCard1.getVisibility() == View.VISIBLE) {
                animatedCard1.setVisibility(View.INVISIBLE);
                animatedCard1.setTranslationX(-1000.0f);
            }
        }
    };
}
