package app.analytics;

import com.google.firebase.analytics.FirebaseAnalytics;

import h3.b_2;

import h4.v_2;

import w4.l_2;

public abstract class FirebaseAnalyticsKt {
  private static final Object lock = new Object();

  private static volatile FirebaseAnalytics instance;

  public static final FirebaseAnalytics getAnalytics(h3.a_2 firebase) {
    l_2.e(firebase, "<this>");

    // Double-checked locking. The volatile field makes the first, unlocked check see a fully built
    // instance. The second check stops two threads from both creating one.
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = FirebaseAnalytics.getInstance(b_2.a(h3.a_2.a).k());
        }

        v_2 unit = v_2.a;
      }
    }

    FirebaseAnalytics analytics = instance;
    l_2.b(analytics);
    return analytics;
  }
}
