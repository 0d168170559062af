/*
 * Holds a long handle to a native object, frees it through the subclass's destroy(long) only when
 * the holder owns it, and refuses access once the handle is zero.
 */
package mivono.android.navigationsystem.internal;

import mivono.android.navigationsystem.Logger;

public abstract class NativePointerHolder {
    private boolean ownsPointer;
    private long nativePointer;

    protected NativePointerHolder(long nativePointer_) {
        this(nativePointer_, true);
    }

    /**
     * ownsPointer is cleared before the native release, so a repeated call cannot free the object
     * twice; a handle it does not own is only zeroed.
     */
    public void destroy() {
        if (nativePointer != 0) {
            if (ownsPointer) {
                ownsPointer = false;
                destroy(nativePointer);
            }
            nativePointer = 0;
        }
    }

    protected NativePointerHolder(long nativePointer_, boolean ownsPointer_) {
        nativePointer = nativePointer_;
        ownsPointer = ownsPointer_;
    }

    protected abstract void destroy(long nativePointer);

    protected void finalize() throws Throwable {
        if (nativePointer != 0) {
            Logger.LogW("WARNING! " + getClass().getName() + ".nativePointer is " +
                    "not" + " 0 in finalize(), it's recommended to release resources with destroy()");
        }
        destroy();
        super.finalize();
    }

    /**
     * After destroy() the handle is 0, so every getter built on this method throws
     * NullPointerException instead of handing 0 to native code.
     */
    protected long getNativePointer() {
        if (nativePointer == 0) {
            throw new NullPointerException("Native pointer is null");
        }
        return nativePointer;
    }
}
