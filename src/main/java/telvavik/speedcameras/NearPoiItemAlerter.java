package telvavik.speedcameras;

import com.telvavik.sdk.navigation.NearPoiItemAlert;

/**
 * The engine's safety-camera alerter: which cameras ahead of the current position it warns about.
 */
public final class NearPoiItemAlerter {
	NearPoiItemAlerter() {
	}

	/** The cameras currently alerted, in no particular order; never null. */
	public native NearPoiItemAlert[] getActiveAlerts();
}
