/*
 * Base class for the pages shown in a slide-up: subclasses supply the page count, page types and
 * holders, and override the callbacks they need. The adapter holds a state that setState changes,
 * calling onStateChanged only on a real change. Queries and commands go through the attached
 * SlideUp only while one is attached and the state is activated. The last page and anchor reported
 * through the notify methods are remembered, so on activation onStateChanged restores them.
 * Closing is delegated to the manager set through setAdapterManager.
 */
package com.valsaren.components.slideup;

import android.view.LayoutInflater;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

@SuppressWarnings("unused")
public abstract class SlideUpAdapter<PageVH extends PageViewHolder>
{
	private static final String TAG = "SlideUpAdapter";

	public static final int STATE_DEACTIVATED = 0;
	public static final int STATE_ACTIVATED   = 1;
	public static final int STATE_CLOSED              = 2;

	@Retention(RetentionPolicy.SOURCE)
	@IntDef({STATE_ACTIVATED, STATE_DEACTIVATED, STATE_CLOSED})
	public @interface AdapterState
	{
	}

	@AdapterState
	private       int  mState = STATE_DEACTIVATED;
	/**
	 * -1 means no page recorded yet; it is updated by notifyCurrentPageChanged and by
	 * setCurrentPage while the adapter is inactive.
	 */
	private       int  mCurrentPageBeforeDeactivation = -1;
	/**
	 * -1 means no anchor recorded; only notifyCurrentAnchorChanged updates it.
	 */
	private       int  mCurrentAnchorBeforeDeactivation = -1;

	private       SlideUp              mSlideUp = null;
	private       SlideUpAdapterManager       mAdapterManager = null;
	private final AnchorAdapter        mAnchorAdapter;
	private final AdapterBehaviour adapterBehaviour;

	public SlideUpAdapter()
	{
		this(new AnchorAdapter(), new AdapterBehaviour());
	}

	public SlideUpAdapter(AnchorAdapter anchorAdapter, AdapterBehaviour adapterBehaviour)
	{
		mAnchorAdapter = anchorAdapter;
		this.adapterBehaviour = adapterBehaviour;
	}

	private boolean isActivated()
	{
		// Needs both an attached SlideUp and the activated state; otherwise callers fall back to
		// remembered values or do nothing.
		return mSlideUp != null && mState == STATE_ACTIVATED;
	}

	public static String stateToString(@AdapterState int state)
	{
		switch (state)
		{
			case STATE_ACTIVATED:
				return "STATE_ACTIVATED";
			case STATE_DEACTIVATED:
				return "STATE_DEACTIVATED";
			case STATE_CLOSED:
				return "STATE_CLOSED";
			default:
				return "UNKNOWN STATE";
		}
	}

	public final void close()
	{
		// Does nothing until a manager has taken this adapter.
		if (mAdapterManager != null)
		{
			mAdapterManager.close(this);
		}
	}

	public final AdapterBehaviour getAdapterBehaviour()
	{
		return adapterBehaviour;
	}

	@NonNull
	public final AnchorAdapter getAnchorAdapter()
	{
		return mAnchorAdapter;
	}

	public final int getAnchorBeforeDeactivation()
	{
		return mCurrentAnchorBeforeDeactivation;
	}

	@Nullable
	public final List<PageVH> getArrayPageViewHolder(int offset)
	{
		if (isActivated())
		{
			// The SlideUp's list is cast unchecked, so its holders are expected to be of this
			// adapter's holder type.
			List<PageViewHolder> holders = mSlideUp.getPageViewHolder(offset);
			//noinspection unchecked
			return holders != null ? (List<PageVH>)holders : null;
		}
		return null;
	}

	public final int getCurrentAnchor()
	{
		if (isActivated())
		{
			return mSlideUp.getAnchor();
		}
		// Unlike getCurrentPage, no remembered anchor is returned while inactive.
		return -1;
	}

	public final int getCurrentPage()
	{
		if (isActivated())
		{
			return mSlideUp.getCurrentPage();
		}
		// While inactive, returns the last recorded page, or -1 if none was recorded.
		return mCurrentPageBeforeDeactivation;
	}

	public abstract int getPagesCount();

	public final int getPageBeforeDeactivation()
	{
		return mCurrentPageBeforeDeactivation;
	}

	public int getPageType(int position)
	{
		return 0;
	}

	@Nullable
	public String getTag()
	{
		return "";
	}

	@Deprecated
	@Nullable
	public final PageVH getPageViewHolder(int offset)
	{
		if (isActivated())
		{
			// Returns the first holder found for the offset, or null when the adapter is inactive
			// or the list is null or empty.
			List<PageViewHolder> holders = mSlideUp.getPageViewHolder(offset);
			if (holders != null && holders.size() > 0)
			{
				//noinspection unchecked
				return (PageVH)holders.get(0);
			}
		}
		return null;
	}

	public final int getState()
	{
		return mState;
	}

	public abstract void onBindPageViewHolder(@NonNull PageVH holder, int pageIndex);

	@NonNull
	public abstract PageVH onCreatePageViewHolder(@NonNull LayoutInflater inflater, @NonNull PageContentParents parents, int pageType);

	/**
	 * Notifies change of current anchor id.
	 * @param anchorId new current anchor id.
	 */
	public void onCurrentAnchorChanged(int anchorId)
	{
		// override and implement your logic
	}

	/**
	 * Notifies currently displayed page change.
	 * @param pageIndex index of current page.
	 */
	public void onCurrentPageChanged(int pageIndex)
	{
		// override and implement your logic
	}

	public void onHeaderClicked()
	{
		// override and implement your logic
	}

	public boolean onBackPressed()
	{
		return false;
	}

	final void notifyCurrentAnchorChanged(int anchorId)
	{
		// Recorded before the callback so the anchor outlives a later deactivation and can be
		// restored on activation.
		mCurrentAnchorBeforeDeactivation = anchorId;
		onCurrentAnchorChanged(anchorId);
	}

	final void notifyCurrentPageChanged(int pageIndex)
	{
		mCurrentPageBeforeDeactivation = pageIndex;
		onCurrentPageChanged(pageIndex);
	}

	public void onStateChanged(@AdapterState int state)
	{
		switch (state)
		{
			case STATE_DEACTIVATED:
				//nothing to do
				break;
			case STATE_CLOSED:
				break;
			case STATE_ACTIVATED:
				int page = getPageBeforeDeactivation();
				int anchor = getAnchorBeforeDeactivation();
				// Page -1 means none was recorded, so the SlideUp keeps its current page.
				if (page != -1)
				{
					setCurrentPage(page);
				}
				// An anchor of -1 (none recorded) or 3 falls back to the anchor adapter's default;
				// any other recorded anchor is restored as it was.
				if (anchor == -1 || anchor == 3)
				{
					setCurrentAnchor(getAnchorAdapter().getDefaultAnchor());
				}
				else
				{
					setCurrentAnchor(anchor);
				}
				break;
		}
	}

	public void onTouchDownOutside()
	{

	}

	public boolean showShadow()
	{
		return true;
	}

	final void setAdapterManager(SlideUpAdapterManager adapterManager)
	{
		mAdapterManager = adapterManager;
	}

	public final void setCurrentAnchor(int anchorId)
	{
		if (isActivated())
		{
			mSlideUp.setAnchor(anchorId);
		}
	}

	public final void setCurrentPage(int index)
	{
		if (isActivated())
		{
			mSlideUp.setCurrentPage(index);
		}
		else if (!(mCurrentPageBeforeDeactivation == index || mCurrentPageBeforeDeactivation == -1 && index == 0))
		{
			// While inactive, the page is only recorded and announced; there is no callback when
			// it equals the recorded page, or when no page is recorded and the index is 0.
			mCurrentPageBeforeDeactivation = index;
			onCurrentPageChanged(mCurrentPageBeforeDeactivation);
		}
		// NOTE: else if current page is deactivated then page number will
		//       be set after activation.
	}

	final void setSlideUp(SlideUp slideUp)
	{
		mSlideUp = slideUp;
	}

	final void setState(@AdapterState int state)
	{
		// Setting the same state twice does not call onStateChanged again.
		if (mState != state)
		{
			mState = state;
			onStateChanged(mState);
		}
	}
}
