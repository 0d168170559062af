/*
 * FileProvider subclass that passes the app's file-paths resource to its superclass.
 */
package com.valsaren.android.calverel;

import androidx.core.content.FileProvider;

import app.resources2.FilePathResources;

public final class CalverelFileProvider extends FileProvider {

  public CalverelFileProvider() {
    super(FilePathResources.file_paths);
  }

}
