/*
 * Moves a fling forward by elapsed time, reports each step's displacement to an optional listener,
 * and slows the velocity by a fixed factor on every update until the motion falls below a
 * threshold.
 */
package com.belriro;

public class FlingAnimation implements Animation {

    private float factor = 0.95f;

    private float threshold = 10.0f;

    private float velocityX;

    private float velocityY;

    private FlingAnimationListener listener;

    public boolean update(GestureImageView view, long timeElapsed) {

        // Dividing by 1000 treats timeElapsed as milliseconds and velocity as units per second, so
        // 16 ms at 500 gives a step of 8.
        float x = ((float) timeElapsed / 1000) * velocityX;
        float y = ((float) timeElapsed / 1000) * velocityY;

        // Decay is per update, not per unit of time: at 0.95 a velocity of 1000 falls below 10
        // after about 90 updates.
        velocityX *= factor;
        velocityY *= factor;

        // Both axes must stay above the threshold, so a purely horizontal fling with velocityY 0
        // ends after its first step.
        boolean active = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold;

        if (listener != null) {
            listener.onMove(x, y);

            if (!active) {
                listener.onComplete();
            }
        }

        return active;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }
}
