/*
 * Immutable pair holding the header parent and the body parent into which a page's views are
 * placed.
 */
package com.valsaren.components.slideup;

import android.view.ViewGroup;

public class PageContentParents
{
	private final ViewGroup mHeaderParent, mBodyParent;

	public PageContentParents(ViewGroup headerParent, ViewGroup bodyParent)
	{
		mHeaderParent = headerParent;
		mBodyParent = bodyParent;
	}

	public final ViewGroup getBodyParent()
	{
		return mBodyParent;
	}

	public final ViewGroup getHeaderParent()
	{
		return mHeaderParent;
	}
}
