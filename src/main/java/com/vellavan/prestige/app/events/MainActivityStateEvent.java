/*
 * Bus message carrying one of three main activity states: start, login or logout.
 */
package com.vellavan.prestige.app.events;

public class MainActivityStateEvent {
    public enum STATE {
        ONSTART, ONLOGIN, ONLOGOUT
    }

    private final STATE state;

    public MainActivityStateEvent(STATE state) {
        this.state = state;
    }

    public STATE getState() {
        return state;
    }
}
