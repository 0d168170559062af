/*
 * Lock states of a library item; every state but UNLOCKED counts as locked, either manually or
 * automatically.
 */
package com.valsaren.android.dashcamsdk.library;

public enum LibraryItemLockState {
	UNLOCKED,
	LOCKED_MANUAL,
	LOCKED_AUTOMATIC;
	
	public boolean isLocked() {
		return (this != UNLOCKED);
	}
	
	public boolean isManual() {
		return (this == LOCKED_MANUAL);
	}
	
	public boolean isAutomatic() {
		return (this == LOCKED_AUTOMATIC);
	}
}
