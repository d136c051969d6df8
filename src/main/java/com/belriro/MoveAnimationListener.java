/*
 * Callback receiving the x and y of a move step.
 */
package com.belriro;

public interface MoveAnimationListener {

    public void onMove(float x, float y);
}
