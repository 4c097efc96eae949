/*
 * Dismisses a message dialog once a key is held. Each execute call checks the held-key state and,
 * if a key is down, removes the stored dialog from the shared widget set.
 */
package com.zalvetor.engine;

import unnamed.Action;
import unnamed.MessageDialog;
import unnamed.UiResources;

final class ConditionalRemovalHandler implements Action {

    private final MessageDialog request;

    ConditionalRemovalHandler(GameManager game, MessageDialog request) {
        this.request = request;
    }

    public final void execute() {
        if (GameCanvas.isAnyKeyHeld()) {
            UiResources.getInstance().removeWidget(this.request);
        }

    }
}
