package mivono.android.navigationsystem;

/**
 * Build settings of the engine, read from the raw resource "config" by {@link SdkConfigReader}.
 * lt is the default of GPS tracking.
 */
public final class SdkConfig {
	public final boolean isOnlineSdk;
	public final boolean lt;
	public final boolean usePreinstalledPoiCategories;
	public final boolean isPoiCategorySynchronizationEnabled;

	SdkConfig(boolean isOnlineSdk, boolean lt, boolean usePreinstalledPoiCategories, boolean isPoiCategorySynchronizationEnabled) {
		this.isOnlineSdk = isOnlineSdk;
		this.lt = lt;
		this.usePreinstalledPoiCategories = usePreinstalledPoiCategories;
		this.isPoiCategorySynchronizationEnabled = isPoiCategorySynchronizationEnabled;
	}
}
