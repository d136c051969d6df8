/*
 * Callbacks for each fling step's displacement and for its end.
 */
package com.belriro;

public interface FlingAnimationListener {

    public void onMove(float x, float y);

    public void onComplete();
}
