/*
 * Bus message carrying one menu action from the fixed EVENT set, such as signing in or starting or
 * joining a game.
 */
package com.vellavan.prestige.app.events;

public class MenuActionEvent {
    public enum EVENT {
        MENU_FRAGMENT_RESUMED, SIGN_IN, FORCE_SINGLEPLAYER_START, FORCE_SINGLEPLAYER_RESUME, START_GAME, JOIN_GAME, GAME_RULES, ABOUT
    }

    private final EVENT event;

    public MenuActionEvent(EVENT event) {
        this.event = event;
    }

    public EVENT getEvent() {
        return event;
    }
}
