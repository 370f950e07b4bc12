/*
 * Options come from Builder: every setter writes into one TheeOptions instance, and build returns
 * that instance. Calling a setter after build changes options already handed out.
 */
package com.mivaria.operate.api;

import android.app.Activity;

public class TheeOptions {
    private String gameId;
    private int orientation;
    private boolean compatNotch;

    public String getGameId() {
        return gameId;
    }

    public static class Builder {
        private final TheeOptions options = new TheeOptions();

        public Builder(Activity activity) {
        }

        public Builder setGameId(String gameId) {
            options.gameId = gameId;
            return this;
        }

        public Builder setOrientation(int orientation) {
            options.orientation = orientation;
            return this;
        }

        public Builder compatNotch(boolean compatNotch) {
            options.compatNotch = compatNotch;
            return this;
        }

        public TheeOptions build() {
            return options;
        }
    }
}
