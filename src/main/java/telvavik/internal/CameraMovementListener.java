package telvavik.internal;

/**
 * Told when the map camera moves; the status is the engine's camera movement reason.
 */
public interface CameraMovementListener {
	void onMapCameraMoved(int cameraStatus);
}
