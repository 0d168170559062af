package com.valsaren.components.tasks;

import android.os.AsyncTask;

import androidx.documentfile.provider.DocumentFile;

/**
 * Task with progress support for removing files (or folders) with all sub-files.
 */
public class DeleteFilesTask extends AsyncTask<DocumentFile, Float, Boolean>
{
    private final DeleteFilesListener mListener;

    /**
     * Listener for asynchronous deleting.
     */
    public interface DeleteFilesListener
    {
        /**
         * Called on finish.
         *
         * @param status If all files were removed, status is equal to 'true' otherwise - 'false'.
         */
        void onDeleteFinished(boolean status);

        /**
         * Called during deleting for notifying about progress.
         *
         * @param progress Progress value from [0,1].
         */
        void onDeleteProgress(float progress);
    }

    /**
     * Constructor.
     *
     * @param listener Listener for receiving callbacks.
     */
    public DeleteFilesTask(DeleteFilesListener listener)
    {
        mListener = listener;
    }

    /**
     * Deletes each input fully, depth first. It moves on to the next input after a failure, and
     * the result is false if any input failed.
     */
    @Override
    protected Boolean doInBackground(DocumentFile... inputs)
    {
        boolean success = true;
        for (int i = 0; i < inputs.length; ++i)
        {
            if (!doDelete(inputs[i]))
                success = false;

            // Published after each input as (i+1)/n, so the last value is 1. For
            // example, 4 inputs give 0.25, 0.5, 0.75, 1.
            publishProgress((float) (i + 1) / inputs.length);
        }

        return success;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean)
    {
        mListener.onDeleteFinished(aBoolean);
    }

    @Override
    protected void onProgressUpdate(Float... values)
    {
        mListener.onDeleteProgress(values[0]);
    }

    private boolean doDelete(DocumentFile file)
    {
        // Children are deleted before their directory. The first child that fails aborts this
        // subtree, and the directory itself is kept.
        if (file.isDirectory())
        {
            DocumentFile[] files = file.listFiles();
            // A null listing is treated as empty, and the directory's own delete() then decides
            // the result.
            if (files != null)
            {
                for (DocumentFile child : files)
                {
                    if (!doDelete(child))
                        return false;
                }
            }
        }

        return file.delete();
    }
}
