/*
 * Reports connectivity and app traffic to native code. Loading the class runs nativeInit once.
 * Each new instance registers itself with the NavigationSystem singleton and takes that
 * singleton's starting byte counts, so the byte getters report traffic since those starting
 * values. As a broadcast receiver it calls onNetworkStateChanged for each connectivity broadcast,
 * and once right away when it is registered. The connection queries read the active network at the
 * time of each call. The singleton and its context must exist before construction.
 */
package mivono.android.navigationsystem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.telephony.TelephonyManager;

public class Network extends BroadcastReceiver
{
  static
  {
    nativeInit();
  }

  private static native void nativeInit();
  private native void onNetworkStateChanged();

  public Network() {
    super();

    final NavigationSystem navigationSystem = NavigationSystem.getInstance();

    // "connectivity" is the name of the connectivity system service.
    connManager = (ConnectivityManager) NavigationSystem.getContext().getSystemService("connectivity");
    telephonyManager = (TelephonyManager) NavigationSystem.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    navigationSystem.registerNetwork(this);
    initialUidRxBytes = navigationSystem.getInitialUidRxBytes();
    initialUidTxBytes = navigationSystem.getInitialUidTxBytes();
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
  }

  private boolean isReceiverRegistered = false;
  private ConnectivityManager connManager;
  private TelephonyManager telephonyManager;
  private long initialUidRxBytes = 0L;
  private long initialUidTxBytes = 0L;

  /**
   * Returns an empty string, not null, when there is no telephony manager or no country code.
   */
  public String getCarrierIso2Code()
  {
    if (telephonyManager == null)
      return "";

    String countryIso = telephonyManager.getNetworkCountryIso();
    return ((countryIso != null) ? countryIso : "");
  }

  /**
   * Both values are the current count for this app's uid minus the starting value taken at
   * construction.
   */
  public long getTotalBytesReceived() { return TrafficStats.getUidRxBytes(android.os.Process.myUid()) - initialUidRxBytes; }
  public long getTotalBytesSent() { return TrafficStats.getUidTxBytes(android.os.Process.myUid()) - initialUidTxBytes; }

  public boolean hasNetworkConnection()
  {
    NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
    return activeNetInfo != null && activeNetInfo.isConnected();
  }

  public boolean isConnectedOverMobileNetwork()
  {
    NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
    // True only for the five mobile network types. Wi-Fi, other types or no active network give
    // false.
    return activeNetInfo != null && (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE
        || activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN
        || activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI
        || activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE_MMS
        || activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE_SUPL);
  }

  public boolean isRoaming()
  {
    final NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
    return activeNetInfo != null && activeNetInfo.isRoaming();
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {
    Logger.LogI("Received broadcast event: " + intent.getAction());

    // Other broadcast actions are only logged.
    if ((intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)))
      onNetworkStateChanged();
  }

  public void registerReceiver(Context context)
  {
    // Repeat calls do nothing. With a null context the flag stays false, so a later call can still
    // register.
    if (!isReceiverRegistered) {
      Logger.LogI("[Network] Registering broadcast receiver");

      if (context != null) {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        isReceiverRegistered = true;
        // Sends the current state right away instead of waiting for the first broadcast.
        onNetworkStateChanged();
      }
    }
  }

  public void unregisterReceiver(Context context) {
    if (isReceiverRegistered) {
      Logger.LogI("[Network] Unregistering broadcast receiver");

      // With a null context the receiver stays registered and the flag stays true.
      if (context != null) {
        context.unregisterReceiver(this);
        isReceiverRegistered = false;
      }
    }
  }
}
