/*
 * Receives the selected tab index from SlideTab whenever it changes.
 */
package com.ixsadex.tvyo.android.activities;

public interface SlideTabListener {

	public abstract void onTabChange(int tabIndex);

}
