/*
 * Unpacks the assets bundled in the application package into an "assets" directory in internal or
 * external app storage, and reports the outcome through Listener. OnStart reinstalls when no
 * storage is recorded, the recorded directory is missing, the package file's modification time
 * differs from the stored one, or required asset folders are empty; otherwise it reports success
 * at once. Installation runs on a new thread, where native unpackAssets fills a "_temp" sibling
 * directory whose entries are then moved into place and listed in a file. The result is posted
 * back through mHandler, where preferences are saved or the attempt is retried on external
 * storage.
 */
package mivono.android.navigationsystem;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import telvavik.TelvaVikControl.ControlInitializationError;

final class InstallationHelper
{
	/**
	 * Callbacks run on the thread that called OnStart, either directly or through mHandler.
	 * onInstallationFailed gets a null directory when none could be resolved.
	 */
	interface Listener
	{
		void onInstallationFailed(File installationDirectory, ControlInitializationError error);
		void onInstallationSucceeded(File installationDirectory);
		void onResourcesPreparationFinished();
		void onResourcesPreparationStarted();
	}

	private static final String ASSETS_INSTALLATION_DIRECTORY_NAME = "assets";
	private static final String ASSETS_PATH_IN_PACKAGE = "assets/";
	private static final String TEMP_ASSETS_DIRECTORY_SUFFIX = "_temp";

	/**
	 * Fallback names, used when a directory has no list file or the file cannot be read; they
	 * decide which entries are deleted as old assets.
	 */
	private static final String[] DEFAULT_ASSETS_FILE_NAMES =
	{
		"cacert.pem",
		"countries_synonyms.txt",
		"locale",
		"maps",
		"nonBackupable",
		"parasite_words.txt",
		"poi_categories.txt",
		"poi_synonyms.txt",
		"skins"
	};

	private static class AssetNamesHelper
	{
		private static final String ASSETS_LIST_FILE_NAME = "assets_list.txt";

		/**
		 * Returns a new mutable set on each call, which install() then shrinks with removeAll.
		 */
		static Set<String> getAssetNames(File assetsDirectory)
		{
			File assetNamesFile = new File(assetsDirectory, ASSETS_LIST_FILE_NAME);
			if (assetNamesFile.exists())
			{
				try
				{
					// A read error falls through to the default names instead of failing.
					return getAssetNamesFromFile(assetNamesFile);
				}
				catch (IOException e) {}
			}

			return new HashSet<>(Arrays.asList(DEFAULT_ASSETS_FILE_NAMES));
		}

		private static Set<String> getAssetNamesFromFile(File file) throws IOException
		{
			Set<String> names = new HashSet<>();
			BufferedReader reader = null;
			try
			{
				reader = new BufferedReader(new FileReader(file));
				// Each line is taken as one entry name exactly as read, so blank lines or trailing
				// spaces also become names.
				for (String line = reader.readLine(); line != null; line = reader.readLine())
					names.add(line);
			}
			finally
			{
				if (reader != null)
				{
					try
					{
						reader.close();
					}
					catch (IOException e) {}
				}
			}

			return names;
		}

		/**
		 * Overwrites any existing list. It is written only after every entry has been moved into
		 * place, so the list names exactly what the last successful install put there.
		 */
		static void saveAssetNames(Iterable<String> assetNames, File assetsDirectory) throws IOException
		{
			BufferedWriter writer = null;
			try
			{
				writer = new BufferedWriter(new FileWriter(new File(assetsDirectory, ASSETS_LIST_FILE_NAME)));
				for (String assetName : assetNames)
				{
					writer.write(assetName);
					writer.newLine();
				}
			}
			finally
			{
				if (writer != null)
				{
					try
					{
						writer.close();
					}
					catch (IOException e) {}
				}
			}
		}
	}

	/**
	 * Inputs for one install attempt. absoluteInstallationDirectory is canonical and also gives
	 * the temp directory its name.
	 */
	private static class CoreInstallationParams
	{
		ApplicationPreferences.InstallationStorage installationStorage;
		String packagePath;
		String assetsPathInPackage;
		String absoluteInstallationDirectory;
	}

	private static class CoreInstallationResult
	{
		/**
		 * install() replaces this with the attempt's params, so processCoreInstallationResult can
		 * see which storage was tried.
		 */
		CoreInstallationParams params = new CoreInstallationParams();
		public int code = UnpackAssetsResult.OK;
	}

	/**
	 * Codes returned by native unpackAssets; any other value is treated as an unknown failure.
	 */
	private static class UnpackAssetsResult
	{
		static final int OK = 0;
		static final int FATAL_ERROR = 2;
		static final int NOT_ENOUGH_MEMORY = 1;
	}

	private class Installer implements Runnable
	{
		private final CoreInstallationParams params;

		@Override
		public void run()
		{
			final CoreInstallationResult result = install(this.params);
			// Hands the result back to the thread that owns mHandler, so listener calls and
			// preference writes never run on the installer thread.
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					processCoreInstallationResult(result);
				}
			});
		}

		Installer(CoreInstallationParams params)
		{
			this.params = params;
		}

		private CoreInstallationResult install(CoreInstallationParams params)
		{
			// This is the storage root, not its "assets" subdirectory, so names from a list there,
			// or the defaults, are deleted directly under the root.
			File oldAssetsDirectory = getOldApplicationInstallationDirectory(mContext, params.installationStorage);
			Set<String> oldAssets = AssetNamesHelper.getAssetNames(oldAssetsDirectory);

			removeOldAssets(oldAssetsDirectory, oldAssets);

			CoreInstallationResult result = new CoreInstallationResult();
			result.params = params;

			Logger.LogI(String.format("Unpacking assets, packagePath: '%s',assetsPathInPackage: '%s',absoluteInstallationDirectory: '%s'", params.packagePath, params.assetsPathInPackage, params.absoluteInstallationDirectory));

			// For example, ".../files/assets" unpacks into ".../files/assets_temp". Leftovers from
			// an earlier attempt are cleared first, and failing to clear them ends the attempt
			// with FATAL_ERROR.
			final File tempInstallationDirectory =  new File(params.absoluteInstallationDirectory + TEMP_ASSETS_DIRECTORY_SUFFIX);
			if (!deleteRecursively(tempInstallationDirectory))
			{
				result.code = UnpackAssetsResult.FATAL_ERROR;
				return result;
			}

			try
			{
				result.code = unpackAssets(params.packagePath, params.assetsPathInPackage, tempInstallationDirectory.getCanonicalPath());
				final int OK = 0;
				// Any non-OK code is returned as is; the finally below still removes the temp directory.
				if (result.code != OK)
					return result;

				File installationDirectory = new File(params.absoluteInstallationDirectory);

				// Creates the target on first install; a failure becomes FATAL_ERROR through the
				// catch below.
				if (!installationDirectory.exists() && !installationDirectory.mkdirs())
					throw new IOException();

				// list() and listFiles() give only top-level entries, so names are recorded and
				// moves are done per top-level file or folder.
				Set<String> assetNames = new HashSet<>(Arrays.asList(tempInstallationDirectory.list()));
				Set<String> oldAssets2 = AssetNamesHelper.getAssetNames(installationDirectory);

				// Leaves only the names the previous install listed that the new package no longer
				// has. For example, old {maps, skins, x.txt} minus new {maps, skins} removes just
				// x.txt, while maps and skins are replaced by the move loop below.
				oldAssets2.removeAll(assetNames);
				if (!removeOldAssets(installationDirectory, oldAssets2))
					throw new IOException();

				for (File file : tempInstallationDirectory.listFiles())
				{
					File destination = new File(installationDirectory, file.getName());
					// renameTo needs the destination to be gone, so each existing entry is deleted
					// first. A failure partway leaves a mix of old and new entries and ends with
					// FATAL_ERROR.
					if (!deleteRecursively(destination) || !file.renameTo(destination))
						throw new IOException();
				}

				tempInstallationDirectory.delete();

				AssetNamesHelper.saveAssetNames(assetNames, installationDirectory);
			}
			catch (IOException e)
			{
				result.code=UnpackAssetsResult.FATAL_ERROR;
			}
			finally
			{
				// Also runs after a successful move, when the temp directory is already gone;
				// deleteRecursively then simply returns true.
				deleteRecursively(tempInstallationDirectory);
			}

			return result;
		}

		/**
		 * Returns true when the directory is null or missing, and stops at the first entry that
		 * cannot be deleted.
		 */
		boolean removeOldAssets(File installationDirectory, Set<String> oldAssetNames)
		{
			if ((installationDirectory != null) && installationDirectory.exists())
			{
				Logger.LogI("Removing old assets in " + installationDirectory.getPath());
				for (String oldAssetName : oldAssetNames)
				{
					File file = new File(installationDirectory, oldAssetName);
					if (file.exists())
					{
						Logger.LogI("Removing " + file.getPath());
						if (!deleteRecursively(file))
							return false;
					}
				}
			}

			return true;
		}
	}

	private final Context mContext;
	private final String mPackageCodePath;
	private final SdkConfig mSdkConfig;
	private final ApplicationPreferences mApplicationPreferences;
	private final Listener mListener;

	/**
	 * Created with no Looper argument, so the thread that calls OnStart must have a Looper, and
	 * posted results run on that thread.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Ensures onResourcesPreparationStarted fires only once per helper, even when a
	 * NOT_ENOUGH_MEMORY result triggers a second attempt on external storage.
	 */
	private boolean resourcesPreparationHasBeenStarted = false;

	private InstallationHelper(Context context, SdkConfig sdkConfig, ApplicationPreferences applicationPreferences, Listener listener)
	{
		this.mContext = context;
		this.mPackageCodePath = context.getPackageCodePath();
		this.mSdkConfig = sdkConfig;
		this.mApplicationPreferences = applicationPreferences;
		this.mListener = listener;
	}

	/**
	 * Treats the assets as damaged when any of the three names is missing, not a directory, or
	 * empty; list() returns null for a plain file.
	 */
	static boolean areAssetsCorrupted(File assetsDir)
	{
		final String[] assetsNames = new String[]
			{
				"icudata",
				"maps",
				"skins"
			};

		for (String name : assetsNames)
		{
			File file = new File(assetsDir, name);
			if (!file.exists())
				return true;

			String[] files = file.list();
			if ((files == null) || (files.length == 0))
				return true;
		}

		return false;
	}

	/**
	 * Works depth first. A null or missing file counts as deleted, and the first failure returns
	 * false, with anything already deleted staying deleted.
	 */
	private static boolean deleteRecursively(File file)
	{
		if ((file == null) || !file.exists())
			return true;

		if (file.isDirectory())
		{
			File[] files = file.listFiles();
			if (files != null)
			{
				for (File child : files)
				{
					if (!deleteRecursively(child))
						return false;
				}
			}
		}

		return file.delete();
	}

	static File getApplicationInstallationDirectory(Context context, ApplicationPreferences.InstallationStorage storage)
	{
		switch (storage)
		{
		case EXTERNAL:
			// If getExternalFilesDir returns null, File treats the null parent as absent and
			// yields the relative path "assets".
			return new File(context.getExternalFilesDir(null), ASSETS_INSTALLATION_DIRECTORY_NAME);

		case INTERNAL:
			return new File(context.getFilesDir(), ASSETS_INSTALLATION_DIRECTORY_NAME);

		default:
			// NONE yields null, which callers treat as no installation.
			return null;
		}
	}

	private long getApplicationPackageLastModificationTime()
	{
		return new File(mPackageCodePath).lastModified();
	}

	private static File getOldApplicationInstallationDirectory(Context context, ApplicationPreferences.InstallationStorage storage)
	{
		switch (storage)
		{
		case EXTERNAL:
			return context.getExternalFilesDir(null);

		case INTERNAL:
			return context.getFilesDir();

		default:
			return null;
		}
	}

	private boolean hasApplicationBeenUpdated()
	{
		// The stored default of -1 never equals a lastModified value, which is 0 or a positive
		// time, so a first run always counts as updated.
		return mApplicationPreferences.applicationPackageLastModificationTime != getApplicationPackageLastModificationTime();
	}

	private boolean isApplicationPackageOnExternalStorage() throws IOException
	{
		return isPathOnExternalStorage(new File(mPackageCodePath));
	}

	private boolean isCoreApplicationInstalled()
	{
		return mApplicationPreferences.applicationInstallationStorage != ApplicationPreferences.InstallationStorage.NONE;
	}

	private boolean isExternalStorageAvailable()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	private boolean isPathOnExternalStorage(File path) throws IOException
	{
		// Compares canonical paths by prefix, so links are resolved before the check; when
		// external storage is not mounted the result is false.
		return isExternalStorageAvailable() && path.getCanonicalPath().startsWith(Environment.getExternalStorageDirectory().getCanonicalPath());
	}

	private native int unpackAssets(String packagePath, String assetsPathInPackage, String installationDirectory);

	private void installCoreApplication()
	{
		try
		{
			// If the package file is on external storage, no storage is recorded, and the external
			// files directory exists, this picks EXTERNAL; otherwise it picks INTERNAL.
			installCoreApplication(selectApplicationInstallationStorage(shouldInstallCoreApplicationToExternalStorage()));
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Logger.LogE("Exception: " + e.toString());
			mListener.onInstallationFailed(null, ControlInitializationError.UnknownError);
		}
	}

	private void installCoreApplication(ApplicationPreferences.InstallationStorage storage)
	{
		Logger.LogI("Core installer start");
		CoreInstallationParams params = new CoreInstallationParams();

		try
		{
			params.packagePath = this.mPackageCodePath;
			params.assetsPathInPackage = ASSETS_PATH_IN_PACKAGE;
			params.installationStorage = storage;
			File installationDirectory = getApplicationInstallationDirectory(mContext, params.installationStorage);
			if (installationDirectory == null)
			{
				Logger.LogE("installationDirectory == null");
				mListener.onInstallationFailed(null, ControlInitializationError.UnknownError);
				return;
			}

			// The canonical form matters because install() appends "_temp" to this string to name
			// the sibling temp directory.
			params.absoluteInstallationDirectory = installationDirectory.getCanonicalPath();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Logger.LogE("Exception: " + e.toString());
			mListener.onInstallationFailed(null, ControlInitializationError.UnknownError);
			return;
		}


		if (!this.resourcesPreparationHasBeenStarted)
		{
			this.mListener.onResourcesPreparationStarted();
			this.resourcesPreparationHasBeenStarted = true;
		}

		// Returns immediately; the result arrives later on mHandler's thread through
		// processCoreInstallationResult.
		new Thread(new Installer(params)).start();
	}

	private void onStart()
	{
		if (!isCoreApplicationInstalled())
		{
			installCoreApplication();
			return;
		}

		File installationDirectory = getApplicationInstallationDirectory(mContext, mApplicationPreferences.applicationInstallationStorage);

		if ((installationDirectory == null) || !installationDirectory.isDirectory())
		{
			// Cleared only in memory, so selectApplicationInstallationStorage chooses afresh;
			// preferences are saved only after a successful install.
			mApplicationPreferences.applicationInstallationStorage = ApplicationPreferences.InstallationStorage.NONE;
			installCoreApplication();
			return;
		}

		// For example, after an app update the stored time differs from the package file's time,
		// so the assets are unpacked again even though the directory exists.
		if (hasApplicationBeenUpdated() || areAssetsCorrupted(installationDirectory))
		{
			installCoreApplication();
			return;
		}

		mListener.onInstallationSucceeded(installationDirectory);
	}

	static void OnStart(Context context, SdkConfig sdkConfig, ApplicationPreferences applicationPreferences, Listener listener)
	{
		new InstallationHelper(context, sdkConfig, applicationPreferences, listener).onStart();
	}

	private void processCoreInstallationResult(CoreInstallationResult result)
	{
		Logger.LogI("Core installer end");
		File installationDirectory = new File(result.params.absoluteInstallationDirectory);

		switch (result.code)
		{
			default:
				Logger.LogE("invalid result: " + result.code);
				mListener.onInstallationFailed(installationDirectory, ControlInitializationError.UnknownError);
				return;

			case UnpackAssetsResult.OK:
				// Saves preferences before notifying, so the directory passed next is computed
				// from the storage just recorded.
				processSuccessfulCoreInstallation(result);
				this.mListener.onResourcesPreparationFinished();
				mListener.onInstallationSucceeded(getApplicationInstallationDirectory(mContext, mApplicationPreferences.applicationInstallationStorage));
				break;

			case UnpackAssetsResult.NOT_ENOUGH_MEMORY:
				// Only an internal attempt is retried, once, on external storage. An external
				// attempt that runs out of space fails with NotEnoughSpace.
				if (result.params.installationStorage == ApplicationPreferences.InstallationStorage.INTERNAL)
				{
					installCoreApplication(ApplicationPreferences.InstallationStorage.EXTERNAL);
					return;
				}

				mListener.onInstallationFailed(installationDirectory, ControlInitializationError.NotEnoughSpace);
				return;
		}
	}

	private void processSuccessfulCoreInstallation(CoreInstallationResult result)
	{
		mApplicationPreferences.applicationInstallationStorage = result.params.installationStorage;
		mApplicationPreferences.applicationPackageLastModificationTime = getApplicationPackageLastModificationTime();

		mApplicationPreferences.save();
	}

	private ApplicationPreferences.InstallationStorage selectApplicationInstallationStorage(boolean intendsToUseInternalStorage)
	{
		// A recorded storage always wins; the flag matters only when no storage is recorded.
		ApplicationPreferences.InstallationStorage result = mApplicationPreferences.applicationInstallationStorage;

		if (result != ApplicationPreferences.InstallationStorage.NONE)
			return result;

		if (intendsToUseInternalStorage && (this.mContext.getExternalFilesDir(null) != null))
			return ApplicationPreferences.InstallationStorage.EXTERNAL;

		return ApplicationPreferences.InstallationStorage.INTERNAL;
	}

	private boolean shouldInstallCoreApplicationToExternalStorage() throws IOException
	{
		return isApplicationPackageOnExternalStorage();
	}
}
