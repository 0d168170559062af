/*
 * Declares a holder that exposes a Stream and a Codec.
 */
package app.network;

public interface ConnectionHolder {

    Stream getConnection();

    Codec getStream();
}
