package mivono.android.navigationsystem;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * Class for providing information about the availability of external memory cards.
 * It fetches data from various sources - <i>/proc/mounts</i>, <i>vold.fstab</i> and the <i>Environment</i> class of the SDK.
 */
public class StorageInfo {
	/**
	 * Class for representing a storage path.
	 */
	public class StoragePath implements Comparable<StoragePath> {

		/** The storage type of the path */
		private StorageType storageType = StorageType.UNDEFINED;
		/** The abstract file of the storage path */
		private final File path;
		/** The mode passed from the <i>vold.fstab</i> file */
		private final String mode;
		/** The mounted device associated with this path */
		private final String device;
		
		/**
		 * Orders by the declaration order of StorageType only (UNDEFINED < INTERNAL_STORAGE <
		 * INTERNAL_MEMORY_CARD < EXTERNAL_MEMORY_CARD); the path plays no part.
		 */
		@Override
		public int compareTo(StoragePath another) {
			return this.storageType.compareTo(another.storageType);
		}

		/**
		 * Constructs a new storage path object.
		 * @param path the file associated with the path
		 * @param mode the mode passed from <i>vold.fstab</i>
		 * @param device the mounted device associated with this path
		 */
		public StoragePath(File path, String mode, String device) {
			this.path = path;
			this.mode = mode;
			this.device = device;
		}

		/**
		 * Identity is the path alone. A vold entry and a /proc/mounts entry with the same mount
		 * point are equal even when mode and device differ, which isMounted relies on.
		 */
		@Override
		public boolean equals(Object o) {
			return o instanceof StoragePath && path.equals(((StoragePath) o).path);
		}
		
		/**
		 * Gets the device associated with the storage path.
		 * @return the mounted memory card device
		 */
		public String getDevice() {
			return device;
		}

		/**
		 * Gets the mode associated with the type of the storage path.
		 * @return the mounted device mode
		 */
		public String getMode() {
			return mode;
		}

		/**
		 * Gets associated storage path file.
		 * @return the file of the storage path
		 */
		public File getPath() {
			return path;
		}

		/**
		 * Gets the storage type associated with this path.
		 * @return the storage type associated with this path
		 */
		public StorageType getStorageType() {
			return storageType;
		}

		/**
		 * Must stay consistent with equals, or lookups in mountedStoragePaths stop matching
		 * entries for the same path.
		 */
		@Override
		public int hashCode() {
			return path.hashCode();
		}

		/**
		 * Sets the type of this storage path.
		 * @param storageType the new storage type associated with this path
		 */
		public void setStorageType(StorageType storageType) {
			this.storageType = storageType;
		}

		public String getAbsolutePath() {
			return path.getAbsolutePath();
		}

	}
	
	/** Enumeration providing different types of storage. */
	public enum StorageType {
		/** Undefined type. Only used for cases like initialization. */
		UNDEFINED,
		/** Internal files directory of the app */
		INTERNAL_STORAGE,
		/** Non-removable external storage reported by the SDK */
		INTERNAL_MEMORY_CARD,
		/** Removable external memory card */
		EXTERNAL_MEMORY_CARD
	}

	static {
		// Runs when the class loads, before the static fields below are assigned. Those fields
		// need NavigationSystem.getContext() to return a usable context at that first load.
		nativeInit();
	}
	
	/** The path to internal data ("/data/data/").*/
	private static final String INTERNAL_DATA_PATH = "/data/data/";
	
	/** The number of fields in the <i>/proc/mounts</i> file. */
	private static final int MOUNTS_FIELDS_COUNT = 6;

	/** The path to <i>/proc/mounts</i>. */
	private static final String MOUNTS_PATH = "/proc/mounts";

	/** The number of fields in the <i>vold.fstab</i> file. */
	private static final int VOLD_FSTAB_FIELDS_COUNT = 5;
	
	/** The path to the <i>vold.fstab</i> file. */
	private static final String VOLD_FSTAB_PATH = "/system/etc/vold.fstab";
	
	/** The prefix of the mount point in <i>vold.fstab</i>. */
	private static final String VOLD_MOUNT_POINT_PREFIX = "dev_mount"; //$NON-NLS-1$

	/** Patterns of device names that are expected to be associated with memory cards. */
	private static final String[] MOUNTS_GOOD_DEVICE_PATTERNS = new String[] {"/dev/block/vold", "/mnt/media_rw" };

	/** Patterns of path names that are expected to be associated with memory cards. */
	private static final String[] MOUNTS_GOOD_PATH_PATTERNS = new String[] {
				"external", "external_sd", "sdcard", "microsd", "storage_ext",
				"storage-ext", "ext_storage", "ext-storage", "extstorage",
				"ext_sd", "extsd", "ext-sd", "sd_ext", "sdext", "sd-ext" };

	/** Patterns that are expected to be associated with undesirable file systems. E.g. file systems not accessible from the user-space */
	private static final String[] MOUNTS_BAD_PATTERNS = new String[] { "/mnt/secure", "/mnt/asec", "secure/asec", "tmpfs" };

	/** The fallback relative path element. Uses the package name as a string. */
	private static final String FALLBACK_RELATIVE_PATH = NavigationSystem.getContext().getPackageName();

	/** The path to the external storage reported by the SDK. */
	private static final File SYSTEM_EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory();

	/** The path to the internal storage reported by the SDK. */
	private static final File SYSTEM_INTERNAL_FILES_DIR = NavigationSystem.getContext().getFilesDir();

	/**
	 * Initializes the native part of the class.
	 */
	private static native void nativeInit();
	
	/** Map of all available storage paths. Only paths that are mountable and accessible from the SDK are shown. */
	private LinkedHashMap<String, StoragePath> availableStoragePaths;
	/** Map of all mounted storage paths. These are all mounted paths that the SDK may have no access to. */
	private HashSet<StoragePath> mountedStoragePaths;

	/** The last external path storage path number for marking memory cards as removable. */
	private int lastRemovableMemoryCardNumber;

	/**
	 * Constructs a new <code>StorageInfo</code> object.
	 */
	public StorageInfo() {
		// Insertion order is kept, so callers see the SDK external path first, then mount entries,
		// then vold entries, then internal storage. Replacing an existing key keeps its original
		// position.
		availableStoragePaths = new LinkedHashMap<String, StoragePath>();
		mountedStoragePaths = new HashSet<StoragePath>();
		updateStoragePaths();
	}
	
	/**
	 * Adds the internal storage path if it is not already accessible through the <i>vold.fstab</i> or the SDK functions.
	 */
	private void addInternalStorageIfRequired() {
		final String internalDataPath;
		try {
			// Canonical paths resolve symlinks. If the files directory cannot be resolved,
			// internal storage is not added at all.
			internalDataPath = SYSTEM_INTERNAL_FILES_DIR.getCanonicalPath();
		} catch (IOException e) {
			return;
		}
		
		for (StoragePath internalStorage : availableStoragePaths.values()) {
			final File path = internalStorage.getPath();
			try {
				// checking whether internal data is on an already registered storage
				if (internalDataPath.startsWith(path.getCanonicalPath()))
					return;
			} catch (final IOException e) {
				// A registered path whose canonical form cannot be resolved is just left out of
				// the comparison.
				continue;
			}
		}
		
		// if the internal data path is not already accessible, add it as internal storage
		final StoragePath newInternalPath = new StoragePath(SYSTEM_INTERNAL_FILES_DIR, "auto", "");
		availableStoragePaths.put(newInternalPath.getAbsolutePath(), newInternalPath);
	}

	/**
	 * Generates the storage type corresponding to the given absolute path.
	 * @param absolutePath the absolute file path string
	 * @return the storage type associated with the string
	 */
	private StorageType generateStorageTypeForPath(String absolutePath) {
		// File.equals compares pathnames as written, without canonicalization, so a symlinked
		// alias of the external directory falls through to EXTERNAL_MEMORY_CARD. UNDEFINED is
		// never returned.
		final File file = new File(absolutePath);
		
		// the internal files directory is the first priority
		if (file.equals(SYSTEM_INTERNAL_FILES_DIR))
			return StorageType.INTERNAL_STORAGE;

		// if external storage was not removable
		if (file.equals(SYSTEM_EXTERNAL_STORAGE_PATH) && !Environment.isExternalStorageRemovable())
			return StorageType.INTERNAL_MEMORY_CARD;
			
		// everything else is treated as an external memory card
		return StorageType.EXTERNAL_MEMORY_CARD;
	}

	/**
	 * Gets the path of the external files directory relative to the external root storage.
	 * @return the relative path of the files directory or <code>null</code> if the SDK has no access to its external files
	 */
	private String getRelativeFilesDir() {
		final File externalFilesDir = NavigationSystem.getContext().getExternalFilesDir(null);
		if (externalFilesDir == null)
			return null;

		// With external root "/storage/emulated/0" and files dir
		// "/storage/emulated/0/Android/data/pkg/files", the result is "Android/data/pkg/files". If
		// the files dir is not under the root, nothing is stripped and the whole absolute path is
		// returned. Pattern.quote keeps characters such as '.' literal.
		final String filesDir = externalFilesDir.getAbsolutePath();

		// removing the external storage path from the paths
		String result = filesDir.replaceFirst("^"+Pattern.quote(SYSTEM_EXTERNAL_STORAGE_PATH.getPath()) +"/?", ""); //$NON-NLS-1$ //$NON-NLS-2$
		
		// sometimes, the files path is exactly equal to the external storage path in which case
		// the relative path would be empty and we would have lost the path subdirectory name.
		// in that case the fallback path is used.
		if (result.isEmpty()) {
			result = FALLBACK_RELATIVE_PATH;
		}
			
		if (result == null || result.isEmpty()) {
			return null;
		}
		
		return result;
	}

	/**
	 * Gets the storage path corresponding to the given filesystem location string representation.
	 * @param absolutePath the absolute file path string
	 * @return the storage path associated with the string or <code>null</code> if no such path exists in storage paths
	 */
	private StoragePath getStoragePath(String absolutePath) {
		return availableStoragePaths.get(absolutePath);
	}
	
	/**
	 * Checks whether the given path corresponds to a directory.
	 * @param path the path to be tested
	 * @return <code>true</code> if the path is a valid directory, <code>false</code> otherwise
	 */
	private boolean isGoodPath(StoragePath path) {
		final File filePath = path.getPath();
		return filePath.exists() && filePath.isDirectory();
	}

	/**
	 * Checks if the storage path is obtained from mount points.
	 * @param storagePath the storage path to be checked
	 * @return <code>true</code> if the path is obtained in <i>/proc/mounts</i>, <code>false</code> otherwise
	 */
	private boolean isMounted(StoragePath storagePath) {
		// Matches by path only, through StoragePath.equals, so this is true only when loadMounts
		// has already seen that mount point.
		return mountedStoragePaths.contains(storagePath);
	}
	
	/**
	 * Loads all mount points from the <i>/proc/mounts</i> file.
	 */
	private void loadMounts() {
		// scanning through the mounts
		
		final Scanner scanner;
		try {
			// If the file is missing, this only logs, and vold entries can then never pass
			// isMounted.
			scanner = new Scanner(new File(MOUNTS_PATH));
		} catch (final FileNotFoundException e) {
			Logger.LogE("Unable to load mounts"); //$NON-NLS-1$
			return;
		}

		while (scanner.hasNextLine()) {
			final String nextLine = scanner.nextLine();
			loadMountsEntry(nextLine);
		}
		
		scanner.close();
	}

	/**
	 * Loads the mounts entry from the given input.
	 * @param nextLine the line, which represents the mount entry
	 */
	private void loadMountsEntry(String nextLine) {
		Logger.LogI("Reading /proc/mounts entry: " + nextLine); //$NON-NLS-1$
		// A /proc/mounts line has six fields: device, mount point, filesystem type, options, dump
		// and pass. Shorter lines are logged and skipped.
		final String[] split = nextLine.split("\\s+"); // splitting on any amount of whitespace //$NON-NLS-1$

		if (split.length < MOUNTS_FIELDS_COUNT) {
			Logger.LogW("Invalid /proc/mounts entry: " + nextLine); //$NON-NLS-1$
		} else {
			// the first field is the device, the second one the mount point
			final String device = split[0];

			// Every well-formed line is recorded as mounted, whatever the filters below decide;
			// loadVoldEntry checks against this set.
			final StoragePath mountEntry = new StoragePath(new File(split[1]),"auto", device); //$NON-NLS-1$

			// just adding everything (even undesirable mount point types) to the mounted paths set as the validation will be done for comparison
			mountedStoragePaths.add(mountEntry);
			
			// if the device matches good patterns for its path
			final boolean isGoodDevicePattern = stringContainsPattern(mountEntry.getDevice(), MOUNTS_GOOD_DEVICE_PATTERNS);
			// or if it has the right logical location
			final boolean isGoodPathPattern = stringContainsPattern(mountEntry.getAbsolutePath(), MOUNTS_GOOD_PATH_PATTERNS);
			// and the entry does not match an undesirable pattern
			final boolean isBadPattern = stringContainsPattern(nextLine, MOUNTS_BAD_PATTERNS);
			// and it is an existing directory
			final boolean isGoodPath = isGoodPath(mountEntry);
			
			Logger.LogI(String.format(Locale.US, "Checked path '%s', isGoodDevicePattern: %s, isGoodPathPattern: %s, isBadPattern: %s, isGoodPath: %s", //$NON-NLS-1$
					mountEntry.getPath().getAbsolutePath(), isGoodDevicePattern, isGoodPathPattern, isBadPattern, isGoodPath));

			// Either pattern is enough to accept the entry. The bad-pattern test runs on the whole
			// line, so a "tmpfs" type in the third field rejects it. Path patterns match
			// substrings, so "sdcard" accepts both "/mnt/sdcard" and "/storage/sdcard1".
			if((isGoodDevicePattern || isGoodPathPattern) && !isBadPattern && isGoodPath)
				// processing the new good path
				availableStoragePaths.put(mountEntry.getAbsolutePath(), mountEntry);
		}
	}

	/**
	 * Loads the vold entry from the given input.
	 * @param nextLine the line, which represents the vold entry
	 */
	private void loadVoldEntry(String nextLine) {
		// Lines with leading whitespace or comment markers do not start with the prefix and are
		// ignored.
		if (nextLine.startsWith(VOLD_MOUNT_POINT_PREFIX)) {
			final String[] voldSplit = nextLine.split("\\s+"); // splitting on any amount of whitespace //$NON-NLS-1$

			// Needs at least "dev_mount label mount_point part sysfs_path"; shorter lines are
			// skipped.
			if (voldSplit.length < VOLD_FSTAB_FIELDS_COUNT) {
				return;
			}

			// line format: "dev_mount label mount_point part sysfs_path..."
			final StoragePath voldEntry = new StoragePath(new File(voldSplit[2]), voldSplit[3], voldSplit[4]);

			// only entries that are mounted and are existing directories are taken
			final boolean isMounted = isMounted(voldEntry);
			final boolean isGoodPath = isGoodPath(voldEntry);

			// On the same key this replaces the mounts entry, so vold's part and sysfs path become
			// mode and device, while the map position stays unchanged.
			if (isMounted && isGoodPath) {
				availableStoragePaths.put(voldEntry.getAbsolutePath(), voldEntry);
			}
		}
	}
	
	/**
	 * Loads all mount entries from the device-specific <i>vold.fstab</i>.
	 */
	private void loadVoldFstab() {
		final Scanner scanner;
		try {
			scanner = new Scanner(new File(VOLD_FSTAB_PATH));
		} catch (FileNotFoundException e) {
			Logger.LogE("Unable to load vold.fstab"); //$NON-NLS-1$
			return;
		}

		while (scanner.hasNextLine()) {
			final String nextLine = scanner.nextLine();
			loadVoldEntry(nextLine);
		}
		
		scanner.close();
	}

	/**
	 * Sets the storage types of all the storage paths.
	 */
	private void setStorageTypes() {
		// Overwrites the type of every entry on each update.
		for (StoragePath storagePath : availableStoragePaths.values()) {
			storagePath.setStorageType(generateStorageTypeForPath(storagePath.getAbsolutePath()));
		}
	}

	/**
	 * Returns <code>true</code> if the given string contains one of the patterns of the given array.
	 * @param string the string to check
	 * @param array the array of patterns to be matched
	 * @return <code>true</code> if the given string contains one of the patterns of the given array, <code>false</code> otherwise
	 */
	private boolean stringContainsPattern(String string, String[] array) {
		for (String pattern : array) {
			// Matching ignores case under Locale.US, so lowercasing does not depend on the device
			// locale. An empty pattern array always gives false.
			if (string.toLowerCase(Locale.US).contains(pattern.toLowerCase(Locale.US)))
				return true;
		}
		return false;
	}

	/**
	 * Gets all available storage paths.
	 * @return the collection of accessible storage paths.
	 * @see StorageInfo#getStoragePaths()
	 */
	public Collection<StoragePath> getAvailableStoragePaths() {
		// This is the map's live values view: later updates show through it, and removing from it
		// removes from the map.
		return availableStoragePaths.values();
	}

	/**
	 * Gets the path of the basic memory structure where all the files are located.
	 * @param absolutePath the path to be resolved
	 * @return the basic storage path
	 */
	public String getBasePath(String absolutePath) {
		// For "/mnt/sdcard/Android/data/pkg/files" with relative dir "Android/data/pkg/files", the
		// result is "/mnt/sdcard/" with the trailing slash kept. Only the first occurrence is
		// removed, wherever it appears in the string.
		final File filesDir = new File(absolutePath);
		
		// if the path is internal, the structure is different than usual
		if (filesDir.equals(SYSTEM_INTERNAL_FILES_DIR))
			return INTERNAL_DATA_PATH;
		
		// finding the relative path if any with the basic methods
		final String relativePath = getRelativeFilesDir();
		// if the relative path has matched
		return relativePath != null ? absolutePath.replaceFirst(Pattern.quote(relativePath), ""): absolutePath; //$NON-NLS-1$
	}

	/**
	 * Gets the resources path, which is the same as the path always unless its the internal storage of the phone.
	 * @param absolutePath the absolute file path string
	 * @return the resources path
	 */
	public String getResourcesPath(String absolutePath) {
		// For "/mnt/sdcard" this gives "/mnt/sdcard/Android/data/pkg/files". When there is no
		// external files dir, the result is "" and not null.
		final File filesDir = new File(absolutePath);

		// internal files lie directly here
		if (filesDir.equals(SYSTEM_INTERNAL_FILES_DIR))
			return absolutePath;

		final String relativePath = getRelativeFilesDir();

		// if no relative path has matched
		if (relativePath == null)
			return ""; //$NON-NLS-1$

		return absolutePath + "/" + relativePath; //$NON-NLS-1$
	}
	
	/**
	 * Gets all accessible storage paths in a string array representation.
	 * @return the string array representation of accessible storage paths.
	 * @see StorageInfo#getStoragePath
	 */
	public String[] getStoragePaths() {
		final ArrayList<String> result = new ArrayList<String>();
		for (StoragePath path : availableStoragePaths.values()) {
			result.add(path.getAbsolutePath());
		}
		// This is a copy in the map's insertion order; later updates do not change it.
		return result.toArray(new String[availableStoragePaths.size()]);
	}
	
	/**
	 * Updates the known storage paths according to the contents of the vold.fstab, /proc/mounts and Android SDK's Environment class.
	 */
	public void updateStoragePaths() {
		lastRemovableMemoryCardNumber = 1;
		availableStoragePaths.clear();
		mountedStoragePaths.clear();
		
		// start with the external storage path reported by the SDK
		StoragePath defaultExternalPath = new StoragePath(SYSTEM_EXTERNAL_STORAGE_PATH, "auto", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// Added without the existence check applied to mount entries. Both collections are cleared
		// above, so a repeated call lists only the paths found in this run.
		availableStoragePaths.put(defaultExternalPath.getAbsolutePath(), defaultExternalPath);
		
		// Must run before loadVoldFstab, since vold entries are only accepted if isMounted finds
		// them in the set filled here.
		loadMounts();
		loadVoldFstab();
		
		// the internal storage is added here if it is not part of an already known path
		addInternalStorageIfRequired();
		// Runs last, so every entry, including the internal one added just before, gets a type.
		setStorageTypes();

	}
}
