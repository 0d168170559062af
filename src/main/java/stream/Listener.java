/*
 * Declares callbacks for flow-control window updates: one for the whole window and one per stream
 * id with a consumed byte count. The nested listener, reached through its single shared instance,
 * only passes the counter to Checks.checkNotNull.
 */
package stream;

import runtime.Checks;

import flowcontrol.WindowCounter;

public interface Listener {
  void onWindowUpdate(WindowCounter windowCounter);

  void onWindowUpdateForStream(int streamId, WindowCounter windowCounter, long bytesConsumed);

  /** Listener that ignores all updates. */
  final class NoOpListener implements Listener {
    public static final NoOpListener INSTANCE = new NoOpListener();

    private NoOpListener() {
    }

    @Override
    public void onWindowUpdate(WindowCounter windowCounter) {
      Checks.checkNotNull(windowCounter, "windowCounter");
    }

    @Override
    public void onWindowUpdateForStream(int streamId, WindowCounter windowCounter,
                                        long bytesConsumed) {
      Checks.checkNotNull(windowCounter, "windowCounter");
    }
  }
}
