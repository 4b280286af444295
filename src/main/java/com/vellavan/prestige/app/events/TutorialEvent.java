/*
 * Bus message carrying one tutorial step from the fixed Type set: a page to show, dismissing
 * everything, or the game table being ready.
 */
package com.vellavan.prestige.app.events;

public class TutorialEvent {
    public enum Type {
        SHOW_TUTORIAL_PAGE0, SHOW_TUTORIAL_PAGE3_BUYCARD, SHOW_TUTORIAL_PAGE4_RESERVECARD, SHOW_TUTORIAL_PAGE6_TAKECOINS, SHOW_BUYCARD, DISMISS_ALL, GAMETABLE_READY
    }

    private final Type type;

    public TutorialEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
