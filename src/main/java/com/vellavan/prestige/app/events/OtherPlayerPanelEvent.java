/*
 * Bus message telling which player's panel was touched and whether it is now pressed or released.
 */
package com.vellavan.prestige.app.events;

import com.vellavan.prestige.model.enums.Player;

public class OtherPlayerPanelEvent {
    public final Player player;
    public final boolean pressed;

    public OtherPlayerPanelEvent(Player player, boolean pressed) {
        this.player = player;
        this.pressed = pressed;
    }
}
