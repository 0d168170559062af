/*
 * Ties a page's content to the adapter that created it and to its page type, and keeps a page
 * index that stays PAGE_INDEX_UNKNOWN (-1) until the package sets it through setPageIndex.
 */
package com.valsaren.components.slideup;

public abstract class PageViewHolder<SlideUpDialogAdapter extends SlideUpAdapter, SlideUpPageContent extends PageContent>
{
	public static final int PAGE_INDEX_UNKNOWN  = -1;

	private final SlideUpDialogAdapter mAdapter;
	private final SlideUpPageContent mPageContent;
	private final int mPageType;
	private int     mPageIndex = PAGE_INDEX_UNKNOWN;

	public PageViewHolder(SlideUpDialogAdapter adapter, SlideUpPageContent pageContent, int pageType)
	{
		mAdapter = adapter;
		mPageContent = pageContent;
		mPageType = pageType;
	}

	public final SlideUpDialogAdapter getAdapter()
	{
		return mAdapter;
	}

	/**
	 * Returns the content typed as plain PageContent rather than the SlideUpPageContent type
	 * parameter.
	 */
	public final PageContent getPageContent()
	{
		return mPageContent;
	}

	public final int getPageIndex()
	{
		return mPageIndex;
	}

	public final int getPageType()
	{
		return mPageType;
	}

	final void setPageIndex(int pageIndex)
	{
		mPageIndex = pageIndex;
	}
}
