/*
 * Extends the document-tree picker contract so the launched intent also asks for read, write and
 * persistable URI grants, which allows MediaLocationPicker to persist its access to the chosen
 * folder.
 */
package app.resources2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

final class DirectoryPickContract extends ActivityResultContracts.OpenDocumentTree {
    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, @Nullable Uri uri) {
        Intent intent = super.createIntent(context, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        return intent;
    }

}
