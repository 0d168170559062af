/*
 * Single-method contract for turning a long value into a string.
 */
package app.settings;

public interface LongFormatter {
    String format(long value);
}
