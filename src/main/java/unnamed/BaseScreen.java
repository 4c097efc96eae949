/*
 * Abstract base for on-screen widgets. It holds an id, bounds, active and visible flags, a state
 * value, a selected index, and an optional list of Action listeners. Each update() call first runs
 * every listener's execute() and then the subclass's handleInput(). Drawing goes through
 * paintBounded, which clips the Graphics to the widget's bounds around paintContent and then
 * restores the caller's clip. Subclasses override the empty hooks for state and selection changes,
 * and computeX/computeY for selection coordinates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen {
	public int id;
	public int x;
	public int y;
	public int width;
	public int height;
	protected boolean active;
	protected boolean visible;
	private ObjectList listeners;
	protected int state;
	public int selectedIndex;
	public int selectedX;
	public int selectedY;

	public BaseScreen(int id) {
		this.active = true;
		this.visible = true;
		this.selectedIndex = -1;
		this.id = id;
	}

	public void onEnter() {
	}

	public void onExit() {
	}

	public void onPause() {
	}

	/**
	 * onStateChanged runs only when the value really changes, so setting the same state twice does
	 * nothing.
	 */
	public final void setState(int state) {
		if (this.state == state) {
			return;
		}
		this.state = state;
		this.onStateChanged();
	}

	protected void onStateChanged() {
	}

	protected void setSelection(int selectedIndex) {
		if (this.selectedIndex == selectedIndex) {
			return;
		}
		// The index is stored first, and computeY then receives the X just computed. Both hooks
		// return 0 unless a subclass overrides them.
		this.selectedX = this.computeX(this.selectedIndex = selectedIndex);
		this.selectedY = this.computeY(this.selectedX, this.selectedIndex);
		this.onSelectionChanged();
	}

	protected void onSelectionChanged() {
	}

	protected int computeX(int index) {
		return 0;
	}

	protected int computeY(int x, int index) {
		return 0;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void addListener(Action action) {
		if (this.listeners == null) {
			this.listeners = new ObjectList();
		}
		this.listeners.add(action);
	}

	public final void deactivate(boolean flag) {
		this.active = false;
	}

	protected void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final void centerOnScreen() {
		// Subtraction binds before >>, so this is (240 - width) halved. For example, width 216
		// gives x 12.
		this.x = 240 - this.width >> 1;
		this.y = 320 - this.height >> 1;
	}

	protected void releaseListeners() {
		if (this.listeners != null) {
			this.listeners.clear();
			this.listeners = null;
		}
	}

	protected void close() {
		this.releaseListeners();
		UiResources.getInstance().removeWidget(this);
	}

	public final void open() {
		this.addListener(new RefreshAction(this));
	}

	public final void paintBounded(Graphics g) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// One pixel is added to width and height so the clip includes the right and bottom edge
		// lines at x+width and y+height.
		g.setClip(this.x, this.y, this.width + 1, this.height + 1);
		this.paintContent(g);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	protected abstract void paintContent(final Graphics g);

	/**
	 * Listeners run before handleInput on every call, each in list order.
	 */
	protected final void update() {
		if (this.listeners != null) {
			for (int i = 0, size = this.listeners.size(); i < size; ++i) {
				((Action) this.listeners.get(i)).execute();
			}
		}
		this.handleInput();
	}

	protected abstract void handleInput();
}
