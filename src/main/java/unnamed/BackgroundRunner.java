package unnamed;

final class BackgroundRunner implements Runnable {
    /**
     * 所属的 SocketConnection 实例。
     */
    private final SocketConnection target;

    /**
     * 构造函数，将指定的 SocketConnection 实例置于后台运行。
     */
    BackgroundRunner(SocketConnection connection) {
        target = connection;
        // target is assigned before the thread starts, so run always sees it set.
        new Thread(this).start();
    }

    /**
     * 线程主运行函数。
     */
    public final void run() {
        SocketConnection.readLoop(target);
    }
}
