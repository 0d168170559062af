/*
 * Keeps where the assets were installed, and the package modification time seen at that point, in
 * a private SharedPreferences file. load() copies the stored values into the public fields,
 * callers change the fields, and save() writes them back. Boolean keys pass straight through the
 * same editor.
 */
package mivono.android.navigationsystem;

import android.content.Context;
import android.content.SharedPreferences;

public final class ApplicationPreferences {
	public enum InstallationStorage {
		NONE,
		INTERNAL,
		EXTERNAL;

		/**
		 * Maps a stored ordinal back to a constant; for example, 1 gives INTERNAL, and any value
		 * outside 0..2, such as -1 or 5, gives NONE. Because ordinals are persisted, reordering
		 * the constants changes the meaning of saved data.
		 */
		public static InstallationStorage fromInt(int value) {
			InstallationStorage[] values = InstallationStorage.values();
			if (value < 0 || value >= values.length) {
				return NONE;
			}

			return values[value];
		}
	}

	private final static int preferencesMode = Context.MODE_PRIVATE;
	private static final String preferencesFileName = "mivono.navigationsystem.preferences";

	/**
	 * One editor is reused for the object's lifetime, so putBoolean changes stay pending until
	 * save() applies them together with the installation fields.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences sharedPreferences;

	public InstallationStorage applicationInstallationStorage = InstallationStorage.NONE;
	/**
	 * -1 means no time has been recorded.
	 */
	public long applicationPackageLastModificationTime = -1;

	private static SharedPreferences createPreferences(Context context) {
		return context.getSharedPreferences(preferencesFileName, preferencesMode);
	}

	public ApplicationPreferences(Context context){
		sharedPreferences = createPreferences(context);
		editor = sharedPreferences.edit();
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		boolean returnValue = defaultValue;
		try {
			returnValue = sharedPreferences.getBoolean(key, defaultValue);
		}
		catch (ClassCastException e) {
			Logger.LogE("[ApplicationPreferences] stored value of " + key + " is not boolean");
		}

		return returnValue;
	}

	public void load() {
		applicationInstallationStorage = InstallationStorage.fromInt(sharedPreferences.getInt("applicationInstallationStorage", InstallationStorage.NONE.ordinal()));
		applicationPackageLastModificationTime = sharedPreferences.getLong("applicationPackageLastModificationTime", applicationPackageLastModificationTime);
	}

	public void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
	}

	public void save() {
		// Drops a key that this class otherwise never reads or writes.
		editor.remove("applicationInstallationDirectory");
		editor.putInt("applicationInstallationStorage", applicationInstallationStorage.ordinal());
		editor.putLong("applicationPackageLastModificationTime", applicationPackageLastModificationTime);

		// apply() updates the in-memory preferences at once and writes the file asynchronously,
		// without reporting any failure.
		editor.apply();
	}
}
