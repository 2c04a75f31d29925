package com.zalvovan;

/**
 * The SDK's web views shown over the game.
 */
public class UIView {
    /**
     * What a shown view reports back to the game.
     */
    public interface UIViewListener {
        void onOpened();

        void onClosed();

        void onFailed();

        void onRewarded();
    }
}
