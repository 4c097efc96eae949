package unnamed;

/**
 * A callback attached to a widget or dialog: run each frame with the widget's key state,
 * or once when a menu entry is chosen.
 */
public interface Action {
	void execute();
}
