/*
 * Immutable holder for one recognition event: its identifier, image file, metadata file and
 * full-frame flag. The constructor rejects null references, and equals and hashCode cover all four
 * fields, so two instances built from the same files behave as the same key in sets and maps.
 */
package com.telvavik.android.dashcamsdk.internal.recognition_tracker;

import java.io.File;

final class AutoValue_RecognitionResult extends RecognitionResult {

  private final String identifier;

  private final File image;

  private final File metadata;

  private final boolean isFullFrame;

  AutoValue_RecognitionResult(
      String identifier,
      File image,
      File metadata,
      boolean isFullFrame) {
    // The checks run in parameter order, so the first null argument names the exception, for
    // example "Null image" when only the image is missing.
    if (identifier == null) {
      throw new NullPointerException("Null identifier");
    }
    this.identifier = identifier;
    if (image == null) {
      throw new NullPointerException("Null image");
    }
    this.image = image;
    if (metadata == null) {
      throw new NullPointerException("Null metadata");
    }
    this.metadata = metadata;
    this.isFullFrame = isFullFrame;
  }

  @Override
  String identifier() {
    return identifier;
  }

  @Override
  File image() {
    return image;
  }

  @Override
  File metadata() {
    return metadata;
  }

  @Override
  boolean isFullFrame() {
    return isFullFrame;
  }

  @Override
  public String toString() {
    return "RecognitionResult{"
        + "identifier=" + identifier + ", "
        + "image=" + image + ", "
        + "metadata=" + metadata + ", "
        + "isFullFrame=" + isFullFrame
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the accessors of any RecognitionResult, not only this class.
    if (o instanceof RecognitionResult) {
      RecognitionResult that = (RecognitionResult) o;
      return this.identifier.equals(that.identifier())
          && this.image.equals(that.image())
          && this.metadata.equals(that.metadata())
          && this.isFullFrame == that.isFullFrame();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each field multiplies by 1000003 and XORs in that field's hash,
    // letting int overflow wrap. The boolean adds 1231 for true and 1237 for false, which matches
    // Boolean.hashCode.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= identifier.hashCode();
    h$ *= 1000003;
    h$ ^= image.hashCode();
    h$ *= 1000003;
    h$ ^= metadata.hashCode();
    h$ *= 1000003;
    h$ ^= isFullFrame ? 1231 : 1237;
    return h$;
  }

}
