/*
 * Copies a list of files and directory trees into one output directory on a background thread,
 * reporting progress and the outputs it made. doInBackground first adds up the sizes held by each
 * GetFileInfoTask.FileInfo input, then hands each input to doCopy. doCopy passes it to
 * doCopyDirectory, which recurses, or to doCopyFile, which streams bytes. The shared buffer, byte
 * counters and CopyResult persist across these calls, so copies run one after another. The first
 * failure or a cancellation stops the work, and the listener receives the partial result either
 * way.
 */
package com.valsaren.components.tasks;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import androidx.documentfile.provider.DocumentFile;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CopyFilesTask extends AsyncTask<GetFileInfoTask.FileInfo, Float, CopyFilesTask.CopyResult>
{
    /**
     * Copy chunk size; cancellation and progress are checked once per chunk.
     */
    private static final int BUFFER_SIZE = 4096;
    private static final long MIN_PUBLISH_PROGRESS_INTERVAL_NS = 100000000; // 0.1s
    /**
     * Reused by every doCopyFile call, which is possible only because files are copied one at a
     * time.
     */
    private final byte[] mBuffer = new byte[BUFFER_SIZE];
    /**
     * Holds the application context taken in the constructor, not the caller's context.
     */
    @SuppressLint("StaticFieldLeak")
    private final Context mContext;
    private final CopyFilesListener mListener;
    private final DocumentFile mOutputDirectory;
    /**
     * Filled as outputs are made and returned even after a failure, so callers can see what
     * already exists.
     */
    private final CopyResult mResult = new CopyResult();
    /**
     * Their ratio is the progress value; both are counted across all inputs, not per file.
     */
    private long mTotalBytesCopied = 0;
    private long mTotalInputSize = 0;
    private long lastPublishProgressTimestamp = 0;

    /**
     * Listener for asynchronous copying.
     */
    public interface CopyFilesListener
    {
        // Called on finish or cancellation.
        void onCopyFinished(CopyResult result);

        /**
         * Called during copying for notifying about progress.
         *
         * @param progress Progress value from [0,1].
         */
        void onCopyProgress(float progress);
    }

    /**
     * Class with copy results.
     */
    public static class CopyResult
    {
        /**
         * Only directories this task created; existing directories that are merged into are not
         * listed.
         */
        private final List<DocumentFile> mCreatedDirectories = new ArrayList<>();
        private final List<DocumentFile> mCreatedFiles = new ArrayList<>();
        /**
         * Starts true and is cleared on the first failure or cancellation.
         */
        private boolean mSuccess = true;

        public List<DocumentFile> getCreatedDirectories()
        {
            return mCreatedDirectories;
        }

        public List<DocumentFile> getCreatedFiles()
        {
            return mCreatedFiles;
        }

        public boolean isSuccess()
        {
            return mSuccess;
        }
    }

    /**
     * Constructor.
     *
     * @param context         Context.
     * @param listener        Listener for receiving callbacks.
     * @param outputDirectory Output directory where all inputs should be copied.
     */
    public CopyFilesTask(Context context, CopyFilesListener listener, DocumentFile outputDirectory)
    {
        mContext = context.getApplicationContext();
        mListener = listener;
        mOutputDirectory = outputDirectory;
    }

    @Override
    protected CopyResult doInBackground(GetFileInfoTask.FileInfo... inputs)
    {
        // Fails before any size counting or copying, leaving both result lists empty.
        if (!mOutputDirectory.isDirectory())
        {
            mResult.mSuccess = false;
            return mResult;
        }

        for (GetFileInfoTask.FileInfo info : inputs) // Input files size is used to show progress.
        {
            // Checking cancellation in this pass lets a cancelled task return before any file is
            // written.
            mTotalInputSize += info.getSize();
            if (isCancelled())
            {
                mResult.mSuccess = false;
                return mResult;
            }
        }

        for (GetFileInfoTask.FileInfo info : inputs) // Do actual copies.
        {
            // Stops at the first failed input; later inputs are skipped and earlier outputs stay
            // on disk.
            if (!doCopy(info))
            {
                mResult.mSuccess = false;
                return mResult;
            }
        }

        return mResult;
    }

    @Override
    protected void onCancelled(CopyResult result)
    {
        // Receives the CopyResult returned by doInBackground, so cancelled copies still report the
        // outputs they created.
        mListener.onCopyFinished(result);
    }

    @Override
    protected void onPostExecute(CopyResult result)
    {
        mListener.onCopyFinished(result);
    }

    @Override
    protected void onProgressUpdate(Float... values)
    {
        mListener.onCopyProgress(values[0]);
    }

    private boolean doCopy(GetFileInfoTask.FileInfo inputInfo)
    {
        DocumentFile inputFile = inputInfo.getFile();
        // A null file is what GetFileInfoTask leaves when the input did not exist.
        if (inputFile == null || !inputFile.exists())
            return false;

        // A directory input's contents go straight into the output directory; no folder named
        // after the input is created.
        if (inputFile.isDirectory())
            return doCopyDirectory(inputFile, mOutputDirectory);
        else
            return doCopyFile(inputFile, mOutputDirectory);
    }

    private boolean doCopyDirectory(DocumentFile inputDirectory, DocumentFile outputDirectory)
    {
        if (!outputDirectory.isDirectory())
            return false;

        for (DocumentFile file : inputDirectory.listFiles())
        {
            if (file.isDirectory())
            {
                // A same-named existing entry is reused; if it is a plain file, the recursive call
                // fails at its isDirectory check.
                DocumentFile dir = outputDirectory.findFile(file.getName());
                if (dir == null)
                {
                    dir = outputDirectory.createDirectory(file.getName());
                    if (dir == null)
                        return false;

                    mResult.mCreatedDirectories.add(dir);
                }

                if (!doCopyDirectory(file, dir))
                    return false;
            }
            else if (!doCopyFile(file, outputDirectory))
                return false;
        }

        return true;
    }

    private boolean doCopyFile(DocumentFile inputFile, DocumentFile outputDirectory)
    {
        if (!outputDirectory.isDirectory())
            return false;

        // An existing file with the same name is opened with "wt" and overwritten. It is still
        // recorded as created.
        DocumentFile outputFile = outputDirectory.findFile(inputFile.getName());
        if (outputFile == null)
        {
            // The name goes without the extension its MIME type brings, since createFile adds that one.
            String name = inputFile.getName();
            // Example: "notes.txt" with type text/plain gives extension "txt", so createFile is
            // passed "notes".
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(inputFile.getType());
            if (extension != null && name != null && name.endsWith("." + extension))
                name = name.substring(0, name.length() - extension.length() - 1);
            outputFile = outputDirectory.createFile(inputFile.getType(), name);
            if (outputFile == null)
                return false;
        }

        ParcelFileDescriptor inputFd = null;
        ParcelFileDescriptor outputFd = null;
        // The output file is not reported as created when an I/O error occurs while opening or copying.
        boolean reportOutputFile = true;
        // Becomes true only when the loop reaches end of stream.
        boolean copied = false;
        try
        {
            ContentResolver contentResolver = mContext.getContentResolver();
            inputFd = contentResolver.openFileDescriptor(inputFile.getUri(), "r");
            if (inputFd == null)
                return false;

            // "wt" truncates, so an overwritten longer file keeps no trailing bytes.
            outputFd = contentResolver.openFileDescriptor(outputFile.getUri(), "wt");
            if (outputFd == null)
                return false;

            FileInputStream in = new FileInputStream(inputFd.getFileDescriptor());
            FileOutputStream out = new FileOutputStream(outputFd.getFileDescriptor());

            while (true)
            {
                // read() actually reads bytes up to size of mBuffer and returns the amount it actually read.
                int bytesRead = in.read(mBuffer);
                if (bytesRead < 0)
                    break;

                // Returning here still runs the finally block: both descriptors close and the
                // partial output file is still recorded.
                if (isCancelled())
                    return false;

                out.write(mBuffer, 0, bytesRead);
                mTotalBytesCopied += bytesRead;
                final long now = System.nanoTime();
                final long elapsed = now - lastPublishProgressTimestamp;
                if (elapsed >= MIN_PUBLISH_PROGRESS_INTERVAL_NS)
                {
                    // Example: 250,000 of 1,000,000 bytes copied publishes 0.25.
                    publishProgress((float) mTotalBytesCopied / mTotalInputSize);
                    lastPublishProgressTimestamp = now;
                }
            }
            copied = true;
        }
        catch (IOException e)
        {
            reportOutputFile = false;
            return false;
        }
        finally
        {
            try
            {
                if (inputFd != null)
                    inputFd.close();
            }
            catch (IOException ignored)
            {
            }
            try
            {
                if (outputFd != null)
                    outputFd.close();
                // Reached on the null-descriptor and cancellation returns too, since only an
                // IOException clears reportOutputFile.
                if (reportOutputFile)
                    mResult.mCreatedFiles.add(outputFile);
            }
            catch (IOException ignored)
            {
                // If closing the output fails, the file is neither recorded nor counted as copied,
                // even though its bytes were written.
                copied = false;
            }
        }
        return copied;
    }
}
