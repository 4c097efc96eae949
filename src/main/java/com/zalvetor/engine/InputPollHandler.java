/*
 * Handles key input for an open message dialog that may hold a scrollable marked-up text block. On
 * either of two confirm codes, it checks the character at the text's cursor. For 'x', it stores
 * the link at that same index as the exit URL and asks the login flow (status 1) or the running
 * scene (status 2) to confirm exit. A third code only dismisses the dialog, and two other pairs
 * scroll the text.
 */
package com.zalvetor.engine;

import unnamed.Action;
import unnamed.MarkupText;
import unnamed.MessageDialog;
import unnamed.UiResources;

final class InputPollHandler implements Action {
    /**
     * Captured once from the dialog at construction. When it is null, confirm just closes the
     * dialog and the scroll keys do nothing.
     */
    private MarkupText task;

    private final MessageDialog request;

    private final GameManager game;

    InputPollHandler(GameManager game, MessageDialog request) {
        this.game = game;
        this.request = request;
        this.task = this.request.getTextBlock();
    }

    public final void execute() {
        if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
            if (this.task == null) {
                UiResources.getInstance().removeWidget(this.request);
                return;
            }

            int cursor = this.task.getCursor();
            char chars = this.task.getChars()[cursor];


            // Every path through this labelled block removes the dialog. The status 1 and 2 cases
            // remove it themselves and jump past the block's end; any other character or status
            // falls through to the removal after the switch.
            label55:
            {
                switch (chars) {
                    case 'x':
                        GameMIDlet.exitUrl = this.task.getLinks()[cursor];
                        switch (GameManager.getInstance().gameStatus) {
                            case 1:
                                // Exit login flow
                                if (this.game.login != null) {
                                    this.game.login.confirmExit();
                                }
                                UiResources.getInstance().removeWidget(this.request);
                                break label55;
                            case 2:
                                // Hand off to the running scene
                                if (this.game.scene != null) {
                                    this.game.scene.confirmExit();
                                }
                                UiResources.getInstance().removeWidget(this.request);
                                break label55;
                        }
                    default:
                        break;
                }

                UiResources.getInstance().removeWidget(this.request);
            }
        } else if (GameCanvas.isKeyPressed(262144)) {
            UiResources.getInstance().removeWidget(this.request);
        } else if (GameCanvas.isKeyPressed(1) || GameCanvas.isKeyPressed(8)) {
            if (this.task == null) {
                return;
            }

            this.task.scrollDown();
        } else if (GameCanvas.isKeyPressed(8) || GameCanvas.isKeyPressed(2)) {
            if (this.task == null) {
                return;
            }

            this.task.scrollUp();
        }

    }
}
