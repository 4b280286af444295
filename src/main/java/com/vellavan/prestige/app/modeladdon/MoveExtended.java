/*
 * Copies a move and adds the mover's prestige after it, plus the level of the bought card when one
 * is given; otherwise cardLevel stays as the Move constructor set it.
 */
package com.vellavan.prestige.app.modeladdon;

import com.google.gson.annotations.Expose;
import com.vellavan.prestige.model.game.Card;
import com.vellavan.prestige.model.game.Move;

public class MoveExtended extends Move
{
  @Expose
  private int pointsAfterMove;

  public int getPointsAfterMove()
  {
    return pointsAfterMove;
  }

  public MoveExtended(Move m, int points, Card card)
  {
    super(m);
    pointsAfterMove = points;
    if(null != card)// in case of reservation
      cardLevel = card.getLevel();
  }
}
