/*
 * On either of two key codes, tears the session down and returns to login. It clears all widgets,
 * stops the scene, resets the game state and world, releases the connection and socket, and sets
 * game status 1.
 */
package com.zalvetor.engine;

import unnamed.Action;
import unnamed.ItemPanel;
import unnamed.LoginState;
import unnamed.UiResources;

final class ResetGameHandler implements Action {

    private final GameManager game;

    ResetGameHandler(GameManager game) {
        this.game = game;
    }

    public final void execute() {
        if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(262144)) {
            UiResources.getInstance().removeAllWidgets();
            if (this.game.scene != null) {
                this.game.scene.running = false;
            }
            if (GameManager.currentInstance().login == null) {
                // Creating the login state here when it is absent ensures the later setNextState
                // call has an object to act on.
                GameManager.currentInstance().login = new LoginState((ItemPanel) GameManager.currentInstance().canvas);
            }
            if (GameManager.currentInstance().gameState != null) {
                GameManager.currentInstance().gameState.step = 0;
            }
            if (this.game.world != null) {
                this.game.world.reset();
            }
            this.game.connection.release();
            GameManager.currentInstance().login.setNextState(1);
            this.game.setGameStatus(1);
            this.game.flushSocket();
            this.game.socket = null;
            GameManager.disconnected = false;
            GameManager.clearPendingFlag(this.game, false);
        }

    }
}
