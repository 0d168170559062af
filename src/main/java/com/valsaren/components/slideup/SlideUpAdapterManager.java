/*
 * Keeps a stack of adapters whose top entry is the current one shown by the attached SlideUp.
 * setAdapter asks the current adapter's behaviour whether to give way to the newcomer's priority:
 * the current adapter is popped or kept below, or the newcomer is rejected. close removes an
 * adapter from anywhere in the stack and, when the top one goes, hands the next one to the
 * SlideUp. Without a SlideUp, the adapter states are changed here instead. A listener hears about
 * each adapter that is closed or displayed.
 */
package com.valsaren.components.slideup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

@SuppressWarnings("unused")
public final class SlideUpAdapterManager
{
	public interface SlideUpAdapterManagerListener
	{
		void onCloseAdapter(SlideUpAdapter adapter);

		void onDisplayAdapter(SlideUpAdapter adapter);
	}
	private static final String TAG = "SlideUpAdapterManager";

	/**
	 * Stack order: the last element is the current adapter.
	 */
	private final ArrayList<SlideUpAdapter> mAdapters = new ArrayList<>();
	private       SlideUp                   mSlideUp = null;
	private       SlideUpAdapterManagerListener mListener;

	/**
	 * Puts adapter on top of the adapter stack.
	 *
	 * @param adapter new current adapter.
	 */
	public final void setAdapter(@NonNull SlideUpAdapter adapter, boolean fastSwitch)
	{
		SlideUpAdapter lastAdapter = getCurrentAdapter();
		boolean setAdapterOption = true;
		boolean remove = false;
		if (lastAdapter != null)
		{
			// Result codes: 0 pops the current adapter, 2 rejects the new one, and any other value
			// keeps the current one below the new one.
			switch (lastAdapter.getAdapterBehaviour().onCloseRequested(adapter.getAdapterBehaviour().getPriority()))
			{
				case 0:
					// previous adapter is taken off the stack
					mAdapters.remove(mAdapters.size() - 1);
					remove = true;
					break;
				case 2:
					// new adapter is rejected
					setAdapterOption = false;
					break;
				default:
					break;
			}
		}
		if (setAdapterOption)
		{
			// Every adapter on the stack points at the same SlideUp and back at this manager.
			adapter.setSlideUp(mSlideUp);
			adapter.setAdapterManager(this);
			mAdapters.add(adapter);
			if (mSlideUp != null)
			{
				mSlideUp.setAdapter(adapter, fastSwitch);
			}
			else if (lastAdapter != null)
			{
				// With no SlideUp to switch states, the previous adapter is deactivated here and,
				// if it was popped, also closed.
				lastAdapter.setState(SlideUpAdapter.STATE_DEACTIVATED);
				if(remove)
				{
					lastAdapter.setState(SlideUpAdapter.STATE_CLOSED);
				}
			}
			if(lastAdapter != null)
			{
				// Called for the previous adapter even when it was only covered and stays on the
				// stack.
				notifyOnCloseAdapter(lastAdapter);
			}
		}
		else
		{
			// A rejected adapter goes from deactivated straight to closed and is never pushed or
			// displayed.
			adapter.setState(SlideUpAdapter.STATE_CLOSED);
			notifyOnCloseAdapter(adapter);
			return;
		}
		notifyOnDisplayAdapter(adapter);
	}

	public final void setSlideUp(SlideUp slideUp)
	{
		setSlideUp(slideUp, false);
	}

	public final void setSlideUp(@Nullable SlideUp slideUp, boolean parentOptionError)
	{
		if (slideUp != mSlideUp)
		{
			SlideUpAdapter lastAdapter = getCurrentAdapter();
			// Deactivated before the SlideUp reference changes, so the old adapter is no longer
			// activated during the switch.
			if(lastAdapter != null && lastAdapter.getState() == SlideUpAdapter.STATE_ACTIVATED)
			{
				lastAdapter.setState(SlideUpAdapter.STATE_DEACTIVATED);
			}
			mSlideUp = slideUp;
			for (SlideUpAdapter adapter : mAdapters)
			{
				adapter.setSlideUp(mSlideUp);
			}
			if (mSlideUp != null)
			{
				// The current adapter, which is null for an empty stack, is handed to the new
				// SlideUp along with the flag.
				mSlideUp.setAdapter(lastAdapter, parentOptionError);
			}
		}
	}

	public final void setAdapter(@NonNull SlideUpAdapter adapter)
	{
		setAdapter(adapter, false);
	}

	private void notifyOnCloseAdapter(SlideUpAdapter slideAdapter)
	{
		if(mListener != null) mListener.onCloseAdapter(slideAdapter);
	}

	private void notifyOnDisplayAdapter(SlideUpAdapter slideAdapter)
	{
		if(mListener != null) mListener.onDisplayAdapter(slideAdapter);
	}

	/**
	 * Removes adapter from adapter stack.
	 *
	 * @param adapter adapter to remove from stack.
	 */
	void close(@NonNull SlideUpAdapter adapter)
	{
		int position = mAdapters.indexOf(adapter);
		// An adapter below the top was never the active one, so it goes straight to closed.
		if (position >= 0 && position < mAdapters.size() - 1)
		{
			// Remove adapter from stack, but don't deactivate since there was
			// no active for that adapter.
			mAdapters.remove(position);
			adapter.setState(SlideUpAdapter.STATE_CLOSED);
		}
		else if (position >= 0 && position == mAdapters.size() - 1)
		{
			// Top adapter removed, the next one becomes current.
			mAdapters.remove(position);
			if (mSlideUp != null)
			{
				// Passes the new top, or null if the stack is now empty; the removed adapter's
				// state is not changed in this branch.
				mSlideUp.setAdapter(getCurrentAdapter());
			}
			else
			{
				adapter.setState(SlideUpAdapter.STATE_DEACTIVATED);
				adapter.setState(SlideUpAdapter.STATE_CLOSED);
			}
		}
		// The listener is notified even when the adapter was not on the stack.
		notifyOnCloseAdapter(adapter);
	}

	@Nullable
	public final SlideUpAdapter getAdapterByTag(@NonNull String tag)
	{
		int index;
		// Searches from the top, so the most recently pushed match wins; a null tag from getTag
		// never matches.
		for (index = mAdapters.size() - 1; index >= 0; index--)
		{
			SlideUpAdapter adapter = mAdapters.get(index);
			if (tag.equals(adapter.getTag()))
			{
				return adapter;
			}
		}
		return null;
	}

	@Nullable
	public final SlideUpAdapter getCurrentAdapter()
	{
		return !mAdapters.isEmpty() ? mAdapters.get(mAdapters.size() - 1) : null;
	}

	public final boolean onBackPressed()
	{
		SlideUpAdapter contextAdapter = getCurrentAdapter();
		return contextAdapter != null && contextAdapter.onBackPressed();
	}

	public void setSlideUpInfoAdapterManagerListener(SlideUpAdapterManagerListener listener)
	{
		mListener = listener;
	}
}
