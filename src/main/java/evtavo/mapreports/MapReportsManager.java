/*
 * Provides the Java side of a native map-report store. The constructor creates the native object,
 * stores its pointer in the NativePointerHolder base, and then initializes it. Every public query
 * or command forwards to a private native overload, passing getNativePointer() as the first
 * argument. Reports are returned as MapReport objects by index and addressed by string id for
 * removal and submission-status checks. The private on* methods relay report events to every
 * Callback in mCallbacks, in the order the callbacks were added.
 */
package evtavo.mapreports;

import mivono.android.navigationsystem.internal.NativePointerHolder;

import java.util.ArrayList;
import java.util.List;

import evtavo.mapreports.reports.MapReport;

public class MapReportsManager
	extends NativePointerHolder
{
	////////////////////////////////////////////////////////////////////////////////
	public interface Callback
	{
		/**
		 * Receives report events keyed by string id. onReportUpdated and
		 * onReportSubmissionFinished each carry a second id alongside the first, so a listener
		 * that tracks reports by id has to handle both.
		 */
		public void onReportAdded(String strReportId);
		public void onReportRemoved(String strReportId);
		public void onReportUpdated(String strOldReportId, String strNewReportId);
		
		public void onReportSubmissionStarted(String strReportId);
		public void onReportSubmissionFinished(String strReportId,
											   String strNewReportId,
											   boolean bIsSuccess,
											   String strErrorMessage);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	private List<Callback> mCallbacks = new ArrayList<>();
	
	////////////////////////////////////////////////////////////////////////////////
	public MapReportsManager()
	{
		// createNative is evaluated before the base constructor runs, so the base receives a
		// pointer that already exists.
		super(createNative());
		// This must follow super(...) because it reads the pointer the base has just stored.
		initNative(getNativePointer());
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public void addCallback(Callback clb)
	{
		// Duplicates are kept, so a callback added twice is notified twice. The list accepts null,
		// but the next dispatch would then throw NullPointerException.
		mCallbacks.add(clb);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	@Override
	protected native void destroy(long lNativePointer);
	
	////////////////////////////////////////////////////////////////////////////////
	public MapReport getMapError(int iIndex)
	{
		// The index is passed to native code unchanged and is not bounds-checked here.
		return getMapError(getNativePointer(), iIndex);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public int getMapErrorsCount()
	{
		return getMapErrorsCount(getNativePointer());
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public MapReport getMapEvent(int iIndex)
	{
		return getMapEvent(getNativePointer(), iIndex);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public int getMapEventsCount()
	{
		return getMapEventsCount(getNativePointer());
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public boolean hasPendingMapErrors()
	{
		return hasPendingMapErrors(getNativePointer());
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public boolean hasPendingMapEvents()
	{
		return hasPendingMapEvents(getNativePointer());
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public boolean isErrorSubmissionInProgress(String strId)
	{
		// strId selects one report. The overload without an id below asks without naming a report.
		return isErrorSubmissionInProgress(getNativePointer(), strId);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public boolean isErrorsSubmissionInProgress()
	{
		return isErrorsSubmissionInProgress(getNativePointer());
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public boolean isEventSubmissionInProgress(String strId)
	{
		return isEventSubmissionInProgress(getNativePointer(), strId);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public boolean isEventsSubmissionInProgress()
	{
		return isEventsSubmissionInProgress(getNativePointer());
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public void removeCallback(Callback clb)
	{
		// ArrayList.remove drops only the first entry equal to clb. Removing a callback that was
		// never added does nothing.
		mCallbacks.remove(clb);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public void removeMapError(String strId)
	{
		removeMapError(getNativePointer(), strId);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public void removeMapEvent(String strId)
	{
		removeMapEvent(getNativePointer(), strId);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public void submitPendingMapErrors()
	{
		submitPendingMapErrors(getNativePointer());
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public void submitPendingMapEvents()
	{
		submitPendingMapEvents(getNativePointer());
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public void submitReport(MapReport report)
	{
		// The MapReport object itself is handed to native code, not its pointer.
		submitReport(getNativePointer(), report);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	private void onReportAdded(String strReportId)
	{
		// No Java code in this class calls these dispatchers. A callback that adds or removes
		// callbacks while being notified modifies the ArrayList under the for-each iterator, which
		// can throw ConcurrentModificationException.
		for (Callback clb : mCallbacks)
		{
			clb.onReportAdded(strReportId);
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////
	private void onReportRemoved(String strReportId)
	{
		for (Callback clb : mCallbacks)
		{
			clb.onReportRemoved(strReportId);
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////
	private void onReportSubmissionFinished(String strReportId,
											String strNewReportId,
											boolean bIsSuccess,
											String strErrorMessage)
	{
		for (Callback clb : mCallbacks)
		{
			clb.onReportSubmissionFinished(strReportId, strNewReportId, bIsSuccess, strErrorMessage);
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////
	private void onReportSubmissionStarted(String strReportId)
	{
		for (Callback clb : mCallbacks)
		{
			clb.onReportSubmissionStarted(strReportId);
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////
	private void onReportUpdated(String strOldReportId, String strNewReportId)
	{
		for (Callback clb : mCallbacks)
		{
			clb.onReportUpdated(strOldReportId, strNewReportId);
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////
	private static native long createNative();
	
	/**
	 * Each native overload takes the pointer explicitly, and the public wrappers above supply it.
	 */
	private native MapReport getMapError(long lNativePointer, int iIndex);
	private native int getMapErrorsCount(long lNativePointer);
	private native MapReport getMapEvent(long lNativePointer, int iIndex);
	private native int getMapEventsCount(long lNativePointer);
	private native boolean hasPendingMapErrors(long lNativePointer);
	private native boolean hasPendingMapEvents(long lNativePointer);
	/**
	 * initNative is called only from the constructor, right after the pointer is stored.
	 */
	private native void initNative(long lNativePointer);
	private native boolean isErrorSubmissionInProgress(long lNativePointer, String strId);
	private native boolean isErrorsSubmissionInProgress(long lNativePointer);
	private native boolean isEventSubmissionInProgress(long lNativePointer, String strId);
	private native boolean isEventsSubmissionInProgress(long lNativePointer);
	private native void removeMapError(long lNativePointer, String strId);
	private native void removeMapEvent(long lNativePointer, String strId);
	private native void submitPendingMapErrors(long lNativePointer);
	private native void submitPendingMapEvents(long lNativePointer);
	private native void submitReport(long lNativePointer, MapReport report);
}
