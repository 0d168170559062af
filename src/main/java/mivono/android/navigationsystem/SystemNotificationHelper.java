package mivono.android.navigationsystem;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

/**
 * Helper class to display native notifications from the system.
 */
public class SystemNotificationHelper {
	static {
		// Runs once, when the class is first loaded.
		nativeInit();
	}
	
	private native static void nativeInit();

	/** Application context of the native activity, allowing us to access some android tools like the notification manager. */
	private static Context applicationContext;
	
	/**
	 * Sets the stored application context, used to access the resources of the application from a static context.
	 * @param applicationContext the application context to be stored
	 */
	public static void setApplicationContext(Context applicationContext) {
		// This field is static and shared by all instances. It must be set before notify is
		// called, because notify dereferences it.
		SystemNotificationHelper.applicationContext = applicationContext;
	}

	/**
	 * Displays a notification in the notification bar.
	 * @param title the title of the notification
	 * @param text the body of the notification
	 * @param showInForeground defines whether the message should also be shown when the application is in foreground
	 */
	public void notify(String title, String text, boolean showInForeground) {
		Logger.LogI("Received notification: " + title + ", " + text); //$NON-NLS-1$ //$NON-NLS-2$

		// With showInForeground false, nothing is posted while NavigationSystem.getInstance() is
		// non-null; the notification is posted only when it returns null.
		if (!showInForeground && NavigationSystem.getInstance() != null) {
			Logger.LogI("Will not show the notification in foreground"); //$NON-NLS-1$
			return;
		}

		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(applicationContext)
	    .setContentTitle(title)
	    .setContentText(text)
	    .setDefaults(NotificationCompat.DEFAULT_ALL)
	    .setAutoCancel(true)
	    .setOnlyAlertOnce(true);

		// intent launching the app's main activity
	    final Intent resultIntent = new Intent(applicationContext, NavigationSystem.class);

	    // intent filter for relaunching the app as from the launcher
	    resultIntent.setAction(Intent.ACTION_MAIN);
	    resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);

	    final PendingIntent contentIntent = PendingIntent.getActivity(applicationContext,
				0,
				resultIntent,
				Intent.FLAG_ACTIVITY_NEW_TASK);

	    // setting the filter to app's main activity
	    notificationBuilder.setContentIntent(contentIntent);
		// The fixed id 1 used below means each call replaces the previously posted notification
		// instead of adding another.
		final NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);

		// actually displaying the notification with a fixed id
		notificationManager.notify(1, notificationBuilder.build());
	}
}
