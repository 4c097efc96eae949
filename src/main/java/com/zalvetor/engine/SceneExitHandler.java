/*
 * Answers an exit-confirmation dialog shown over a game scene. Either of two key codes stops the
 * scene and the game loop and flags the app to open a URL on exit, while a third code only closes
 * the dialog. Both paths remove the dialog and clear the disconnected flag.
 */
package com.zalvetor.engine;

import unnamed.Action;
import unnamed.MessageDialog;
import unnamed.UiResources;

final class SceneExitHandler implements Action {

    private final MessageDialog request;
    private final GameScene scene;

    SceneExitHandler(GameScene scene, MessageDialog request) {
        this.scene = scene;
        this.request = request;
    }

    public final void execute() {
        if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
            this.scene.running = false;
            GameManager.looping = false;
            GameMIDlet.openUrlOnExit = true;
            UiResources.getInstance().removeWidget(this.request);
            GameManager.disconnected = false;
        } else if (GameCanvas.isKeyPressed(262144)) {
            UiResources.getInstance().removeWidget(this.request);
            GameManager.disconnected = false;
        }

    }
}
