/*
 * Holds a mutable start and end as package-visible long fields.
 */
package app.library;

public final class Bounds {
    long start;
    long end;
}
