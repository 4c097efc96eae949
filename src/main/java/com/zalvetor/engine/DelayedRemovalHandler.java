/*
 * Counts execute calls and removes the game's current dialog on the tenth call, or sooner on any
 * call where a key is held. Removing it also clears the game's dialog reference.
 */
package com.zalvetor.engine;

import unnamed.Action;
import unnamed.UiResources;

final class DelayedRemovalHandler implements Action {

    private int ticks;

    private final GameManager game;

    DelayedRemovalHandler(GameManager game) {
        this.game = game;
    }

    public final void execute() {
        this.ticks++;
        if (this.ticks == 10) {
            this.removeCurrent();
        } else if (GameCanvas.isAnyKeyHeld()) {
            this.removeCurrent();
        }

    }

    private void removeCurrent() {
        UiResources.getInstance().removeWidget(this.game.dialog);
        this.game.dialog = null;
    }
}
