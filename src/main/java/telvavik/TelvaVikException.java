package telvavik;

/**
 * Thrown when the map control is used in a way it does not allow, such as a missing API key or a
 * path change after start.
 */
public class TelvaVikException extends RuntimeException {
	public TelvaVikException(String message) {
		super(message);
	}
}
