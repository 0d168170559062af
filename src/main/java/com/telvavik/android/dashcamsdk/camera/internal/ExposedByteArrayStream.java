/*
 * Byte stream whose getBuffer returns the internal array itself, not a copy; only the first size()
 * bytes hold written data.
 */
package com.telvavik.android.dashcamsdk.camera.internal;

import java.io.ByteArrayOutputStream;

class ExposedByteArrayStream extends ByteArrayOutputStream {
    public byte[] getBuffer() {
        return buf;
    }
}
