/*
 * Measures one DocumentFile in the background and passes a FileInfo to the listener. Only
 * inputs[0] is examined. A plain file yields its length. A directory is walked breadth-first,
 * summing file lengths and counting entries. CopyFilesTask later uses getSize for its progress
 * total.
 */
package com.valsaren.components.tasks;

import android.os.AsyncTask;

import androidx.documentfile.provider.DocumentFile;

import java.util.ArrayDeque;

public class GetFileInfoTask extends AsyncTask<DocumentFile, Void, GetFileInfoTask.FileInfo>
{
    private GetFileInfoListener mListener;

    public interface GetFileInfoListener
    {
        void onCancelled();

        void onFileInfoReceived(FileInfo result);
    }

    public static class FileInfo
    {
        private DocumentFile mFile;
        /**
         * Counts every directory visited, the root included, plus every file; a single plain file
         * leaves it at 0. Example: a folder with two files and a subfolder holding one file gives
         * 2 + 3 = 5.
         */
        private int mFileCount = 0;
        private long mSize = 0;

        public DocumentFile getFile()
        {
            return mFile;
        }

        public int getFileCount()
        {
            return mFileCount;
        }

        public long getSize()
        {
            return mSize;
        }
    }

    public GetFileInfoTask(GetFileInfoListener listener)
    {
        mListener = listener;
    }

    @Override
    protected FileInfo doInBackground(DocumentFile... inputs)
    {
        FileInfo result = new FileInfo();
        result.mFile = inputs[0];
        // A missing input yields a FileInfo with a null file and zero size, which
        // CopyFilesTask.doCopy treats as failure.
        if (!result.mFile.exists())
        {
            result.mFile = null;
            return result;
        }

        if (!result.mFile.isDirectory())
        {
            result.mSize = result.mFile.length();
            return result;
        }

        // add appends to the tail and pop takes from the head, so directories are visited level by
        // level.
        ArrayDeque<DocumentFile> directoryQueue = new ArrayDeque<>();
        directoryQueue.add(result.mFile);
        while (!directoryQueue.isEmpty())
        {
            ++result.mFileCount;
            DocumentFile dir = directoryQueue.pop();
            if (dir.listFiles() != null)
            {
                for (DocumentFile file : dir.listFiles())
                {
                    // Returns null on cancellation; onCancelled ignores the result.
                    if (isCancelled())
                        return null;

                    if (file.isDirectory())
                        directoryQueue.add(file);
                    else
                    {
                        result.mSize += file.length();
                        ++result.mFileCount;
                    }
                }
            }
        }

        return result;
    }

    @Override
    protected void onCancelled(GetFileInfoTask.FileInfo result)
    {
        // Called by AsyncTask instead of onPostExecute after cancel, so the listener gets no
        // FileInfo.
        mListener.onCancelled();
    }

    @Override
    protected void onPostExecute(GetFileInfoTask.FileInfo result)
    {
        mListener.onFileInfoReceived(result);
    }
}
