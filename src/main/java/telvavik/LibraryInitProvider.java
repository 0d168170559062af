/*
 * Runs the library's one-time startup through the Android content-provider mechanism. Loading the
 * class first loads the NavigationSystem native library. onCreate then hands the system
 * ConnectivityManager to native code, copies the raw cacert resource to cacert.pem in the app
 * files directory and gives native code that file's absolute path. After that it registers the
 * context with Sdk and loads the user config. The provider serves no data: every query and change
 * method returns null or 0.
 */
package telvavik;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.telvavik.sdk.Sdk;

import mivono.android.navigationsystem.AppResources;
import mivono.android.navigationsystem.Logger;
import mivono.android.navigationsystem.internal.Util;

import java.io.File;
import java.io.InputStream;

final public class LibraryInitProvider extends ContentProvider
{
    private native void setConnectivityManager(Object connectivityManager);
    private native void setSslCertificatesPath(String path);

    /**
     * Java-side overload that resolves the system service from the Context before calling the
     * native setter of the same name.
     */
    private void setConnectivityManager(Context context)
    {
        // getSystemService can return null. In that case the native side is simply never given a
        // manager.
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null)
            setConnectivityManager(connectivityManager);
    }

    private void setSslCertificatesPath(Context context)
    {
        final File outputFile = new File(context.getFilesDir(), "cacert.pem");

        try
        {
            final InputStream inputStream = context.getResources().openRawResource(AppResources.raw.cacert);

            Util.copyFile(inputStream, outputFile);
        }
        catch (Exception e)
        {
            // If the copy throws, the method returns before the native setter runs, so native code
            // only receives the path after a copy that completed without an exception.
            Logger.LogE("Failed to copy SSL certificates file: " + e.getMessage());

            return;
        }

        setSslCertificatesPath(outputFile.getAbsolutePath());
    }

    @Override
    public boolean onCreate() 
    {
    	Logger.LogD("LibraryInitProvider.onCreate()");
    	
        final Context context = getContext();

        // getContext() may be null. Then both native setup steps are skipped, but the Sdk calls
        // below still receive the same value.
        if (context != null)
        {
            setConnectivityManager(context);

            setSslCertificatesPath(context);
        }

        Sdk.setApplicationContext(context);
        Sdk.loadUserConfig(context);

        Logger.LogD("LibraryInitProvider.onCreate() finished");

        // Reports a successful load even when copying the certificate file failed.
        return true;
    }

    /**
     * The CRUD overrides below are stubs: no URI is handled and nothing is stored.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) 
    {
        return 0;
    }

    @Override
    public String getType(Uri uri) 
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) 
    {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) 
    {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) 
    {
        return 0;
    }
    
    /**
     * The static initializer loads the native library when the class is initialized, before
     * onCreate calls any native method. Without it those calls would fail with
     * UnsatisfiedLinkError.
     */
    static 
    {
    	System.loadLibrary("NavigationSystem");
    }
}
