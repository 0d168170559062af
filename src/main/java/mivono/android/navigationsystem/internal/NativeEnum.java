package mivono.android.navigationsystem.internal;

/**
 * An enum whose value crosses to native code as an int.
 */
public interface NativeEnum {
	int toInt();
}
