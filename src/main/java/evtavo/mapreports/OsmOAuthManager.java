/*
 * Provides one shared instance over a native authorization object. The nested Holder creates that
 * instance the first time getInstance is called, and the private constructor wraps the pointer
 * returned by getNativeInstance. Status queries and token requests are native, and their results
 * come back through the two listener interfaces.
 */
package evtavo.mapreports;

import mivono.android.navigationsystem.internal.NativePointerHolder;

public class OsmOAuthManager
	extends NativePointerHolder
{
	////////////////////////////////////////////////////////////////////////////////
	public interface RequestFirstTokenListener
	{
		/**
		 * Reports a success flag together with a verification URL string.
		 */
		public void onFinished(boolean bIsSuccess, String strVerificationUrl);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public interface RequestAccessTokenListener
	{
		public void onFinished(boolean bIsSuccess);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	private static class Holder
	{
		/**
		 * JVM class initialization makes this creation lazy and thread-safe without explicit
		 * locking.
		 */
		private static OsmOAuthManager INSTANCE = new OsmOAuthManager();
	}
	
	////////////////////////////////////////////////////////////////////////////////
	private OsmOAuthManager()
	{
		// The constructor is private, so getInstance is the only way to obtain an instance.
		super(getNativeInstance());
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public static OsmOAuthManager getInstance()
	{
		return Holder.INSTANCE;
	}
	
	////////////////////////////////////////////////////////////////////////////////
	@Override
	protected native void destroy(long lNativePointer);
	
	////////////////////////////////////////////////////////////////////////////////
	public native boolean isAuthorized();
	
	////////////////////////////////////////////////////////////////////////////////
	public native boolean isRequestInProgress();
	
	////////////////////////////////////////////////////////////////////////////////
	public native void requestAccessToken(RequestAccessTokenListener listener);
	
	////////////////////////////////////////////////////////////////////////////////
	public native void requestFirstToken(RequestFirstTokenListener listener);
	
	////////////////////////////////////////////////////////////////////////////////
	private static native long getNativeInstance();
}
