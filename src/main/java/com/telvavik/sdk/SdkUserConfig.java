/*
 * Loads SDK user settings from an encrypted raw resource. load opens the resource, and
 * loadEncrypted Base64-decodes it, reads the nonce and decrypts the rest with AES-GCM using a key
 * from native code. loadFromStream then parses the plaintext as JSON, and loadFromJson keeps only
 * the service id. The result is an immutable object built through the nested Builder.
 */
package com.telvavik.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class SdkUserConfig {
    static class Builder {
        public Builder setServiceId(int serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public SdkUserConfig build() {
            return new SdkUserConfig(this);
        }

        private int serviceId;
    }

    private static native byte[] GetSdkUserConfigEncryptionKey();

    public static SdkUserConfig load(Context context) throws IOException {
        final Resources res = context.getResources();
        // getIdentifier looks up the resource by name in the app's own package; try-with-resources
        // closes the stream even when decryption or parsing fails.
        try (final InputStream in = res.openRawResource(res.getIdentifier(RESOURCE_NAME, "raw", context.getPackageName()))) {
            return loadEncrypted(in);
        }
    }

    private static SdkUserConfig loadFromJson(JsonReader jsonReader) throws IOException {
        final SdkUserConfig.Builder builder = new SdkUserConfig.Builder();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            final String name = jsonReader.nextName();
            // Only service_id is read and other keys are skipped; a repeated service_id keeps its
            // last value, and a missing one leaves the id at 0.
            switch (name) {
            case "service_id":
                builder.setServiceId(jsonReader.nextInt());
                break;
            default:
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        return builder.build();
    }

    private static SdkUserConfig loadFromStream(InputStream in) throws IOException {
        try (JsonReader jsonReader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            return loadFromJson(jsonReader);
        }
    }

    // Base64 content: a nonce followed by the AES-GCM encrypted JSON config
    private static SdkUserConfig loadEncrypted(InputStream in) throws IOException {
        try {
            try (InputStream base64InputStream = new Base64InputStream(in, Base64.DEFAULT)) {

                final byte[] nonce = new byte[NONCE_SIZE];
                int offset = 0;
                // read may return fewer bytes than requested, so the loop continues from offset;
                // for example, a read of 8 bytes is followed by one for the remaining 4, and end
                // of stream before 12 bytes is an error.
                while (offset < NONCE_SIZE) {
                    final int readCount = base64InputStream.read(nonce, offset, NONCE_SIZE - offset);
                    if (readCount == -1) {
                        throw new IOException("Failed to read nonce");
                    }
                    offset += readCount;
                }

                SecretKeySpec secretKeySpec = new SecretKeySpec(GetSdkUserConfigEncryptionKey(), "AES");
                // TAG_SIZE is given in bits, so 128 means a 16-byte authentication tag after the
                // ciphertext.
                GCMParameterSpec spec = new GCMParameterSpec(TAG_SIZE, nonce);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, spec);

                // The cipher stream reads from the same Base64 stream, now past the nonce, so only
                // the bytes after the nonce are decrypted.
                try (InputStream cipherInputStream = new CipherInputStream(base64InputStream, cipher)) {
                    return loadFromStream(cipherInputStream);
                }
            }
        } catch (GeneralSecurityException e) {
            // Crypto setup errors are wrapped, so callers of load handle a single IOException
            // type.
            throw new IOException(e);
        }
    }

    public int getServiceId() {
        return serviceId;
    }

    private static final String RESOURCE_NAME = "telvavik_sdk";
    private static final int TAG_SIZE = 128;
    private static final int NONCE_SIZE = 12;

    private SdkUserConfig(Builder builder) {
        serviceId = builder.serviceId;
    }

    private final int serviceId;
}
