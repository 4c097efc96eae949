/*
 * Declares an empty final subclass of GameCanvas that adds no behavior.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

public final class ItemPanel extends GameCanvas {}
