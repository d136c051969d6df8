/*
 * Callbacks for a zoom step, with scale and center, and for its completion.
 */
package com.belriro;

public interface ZoomAnimationListener {

    public void onComplete();

    public void onZoom(float scale, float centerX, float centerY);
}
