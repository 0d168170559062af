/*
 * Holds one shared public static int in an abstract holder class.
 */
package app.resources2;

public abstract class FilePathResources {
    public static int file_paths = 2132082689;
}
