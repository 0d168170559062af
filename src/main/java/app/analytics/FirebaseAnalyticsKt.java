/*
 * Lazily creates one shared FirebaseAnalytics instance from the default Firebase app's application
 * context and returns it to every caller. The receiver argument is only null-checked, because the
 * instance always comes from the default app.
 */
package app.analytics;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.google.firebase.ktx.Firebase;
import com.google.firebase.ktx.FirebaseKt;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public abstract class FirebaseAnalyticsKt {
  private static final Object lock = new Object();

  private static volatile FirebaseAnalytics instance;

  public static final FirebaseAnalytics getAnalytics(Firebase firebase) {
    Intrinsics.checkNotNullParameter(firebase, "<this>");

    // Double-checked locking: the volatile field lets the unlocked read see a fully set instance,
    // and the second check inside the lock stops two racing threads from both creating one.
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = FirebaseAnalytics.getInstance(FirebaseKt.getApp(Firebase.INSTANCE).getApplicationContext());
        }

        Unit unit = Unit.INSTANCE;
      }
    }

    FirebaseAnalytics analytics = instance;
    Intrinsics.checkNotNull(analytics);
    return analytics;
  }
}
