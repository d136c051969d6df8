/*
 * Steps an animation by elapsed time and returns whether it continues.
 */
package com.belriro;

public interface Animation {

    boolean update(GestureImageView view, long timeElapsed);
}
