package navigation;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * A fragment that takes part in its activity's back, key and activity-result handling. The
 * activity asks each registered handler in turn; one that returns true consumes the event.
 */
public interface BackPressHandler {
    boolean onBackPressed();

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
