/*
 * Draws a horizontal tab switcher: a draggable slider button over a row of tab labels, shown only
 * when there are at least two tabs. createView picks the two-tab or three-label layout, sizes the
 * slider and sets its resting left padding. Touches on the slider (onTouch) or on a label feed
 * manageSliderChange, which uses the touch position or the drag distance to step to the previous
 * or next tab, wrapping at both ends. Each step notifies the SlideTabListener and rebuilds the
 * labels through displaySelections. The fields start, left, width and max and the static x carry
 * state between these calls, so createView must run before any touch.
 */
package com.ixsadex.tvyo.android.activities;

import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;

import java.util.ArrayList;
import java.util.List;

public class SlideTab implements View.OnTouchListener {
	/**
	 * Raw screen x where the current slider drag began, set on ACTION_DOWN; zero until the first
	 * drag.
	 */
	int start;
	/**
	 * Left padding of slideWrapper at rest, which is where the slider sits between drags.
	 */
	int left;
	LinearLayout slideWrapper;
	Button slider;
	LinearLayout tabListView;
	private static final int START_DRAGGING = 0;
	private static final int STOP_DRAGGING = 1;
	private int status;
	int xDiff;
	/**
	 * Usable wrapper width: the screen width minus the wrapper's left and right margins.
	 */
	int width;
	/**
	 * Largest left padding allowed while dragging.
	 */
	int max;

	int selectedIndex = 0;

	List<String> tabList = new ArrayList<String>();

	public SlideTab(List<String> tabList) {
		this.tabList = tabList;
		TvyoUtilities.log("SlideTab size: " + tabList.size());
	}

	/**
	 * Returns true and moves one tab when the last touch x lands within 50 px of either edge the
	 * slider has when centered, or when the drag is at least a fifth of the slider width;
	 * otherwise returns false and changes nothing. Example: a 1080 px screen and a 300 px slider
	 * give edges at 390 and 690, so a touch at 420 means the previous tab; away from the edges a
	 * 59 px drag is ignored and a 60 px drag moves.
	 */
	public boolean manageSliderChange(int xDiff) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) slideWrapper
				.getLayoutParams();
		width = BootstrapActivity.screenWidth - lp.leftMargin - lp.rightMargin;
		int sliderWidth = slider.getLayoutParams().width;
		// left and right if statements calculates on the basis of slider
		// width(width), if width/2 plus -50 pixels of
		// current x axis means it is at right side of screen means it should
		// move right side. same with right
		if ((Math.abs(x - (BootstrapActivity.screenWidth / 2 - sliderWidth / 2)) < 50)) {
			xDiff = -1;
		} else if ((Math.abs(x
				- (BootstrapActivity.screenWidth / 2 + sliderWidth / 2)) < 50)) {
			xDiff = 1;
		} else if (Math.abs(xDiff) < slider.getLayoutParams().width / 5) {
			return false;
		}

		// move to previous tab or next tab if x axis decreases then negative
		// value of the case will be less than zero so this is prev tab case
		// if it is greater than zero it will be next.
		if (xDiff < 0) {
			selectedIndex--;
			TvyoUtilities.log("Prev tab ");
		} else {
			selectedIndex++;
			TvyoUtilities.log("Next tab ");
		}

		// check for if selection tops, means a selecter is in the limit values.
		if (selectedIndex == tabList.size()) {
			selectedIndex = 0;
		} else if (selectedIndex == -1) {
			selectedIndex = tabList.size() - 1;
		}
		// Called without a null check, so a listener must be set before any tab change.
		listener.onTabChange(selectedIndex);
		displaySelections(selectedIndex);
		return true;
	}

	/**
	 * Static, so shared by every SlideTab; holds the raw x of the latest slider or label touch for
	 * manageSliderChange to read.
	 */
	public static int x;

	@Override
	public boolean onTouch(View view, MotionEvent me) {
		x = ((int) me.getRawX());
		// Measured from the start of the previous gesture; on ACTION_DOWN start is reset below and
		// this value goes unused.
		int xDiff = ((int) me.getRawX() - start);
		int newX = xDiff + left;

		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			status = START_DRAGGING;
			start = ((int) me.getRawX());

		}
		if (me.getAction() == MotionEvent.ACTION_UP) {
			System.err.println("STOPPED DRAG");
			status = STOP_DRAGGING;
			// change left position according to xDiff
			if (manageSliderChange(xDiff)) {
				// With two tabs the slider snaps to the half of the chosen tab: index 1 with width
				// 600 gives left 300. With more tabs left keeps its centered value, so the slider
				// returns to the middle while the labels rotate.
				if (tabList.size() == 2) {
					left = selectedIndex * (width / 2);
				}
			}
			slideWrapper.setPadding(left, 0, 0, 0);
			slideWrapper.invalidate();
			Log.i("Drag", "Stopped Dragging");
		} else if ((me.getAction() == MotionEvent.ACTION_MOVE)
				&& (max >= newX && newX > 0)) {
			// Moves the slider only while a drag is active and the new padding lies in (0, max];
			// moves outside that range leave it where it was.
			if (status == START_DRAGGING) {
				// set padding according to new left value
				slideWrapper.setPadding(newX, 0, 0, 0);
				// invalidated view to new change
				slideWrapper.invalidate();
			}
		} else if (me.getAction() == MotionEvent.ACTION_CANCEL) {
			System.err.println("ACTION_CANCEL ");
			System.err.println("STOP_DRAGGING   " + status);
			// A cancel settles the slider like a release, but only if a drag was under way.
			if (status == START_DRAGGING) {
				status = STOP_DRAGGING;
				// change left position according to xDiff
				if (manageSliderChange(xDiff)) {
					if (tabList.size() == 2) {
						left = selectedIndex * (width / 2);
					}
				}
				slideWrapper.setPadding(left, 0, 0, 0);
				slideWrapper.invalidate();
				Log.i("Drag", "Stopped Dragging");
			}
		}
		// Returning false leaves the event unconsumed, so the button's own touch handling still
		// runs.
		return false;
	}

	View view;

	public View createView(LayoutInflater inflater, View view,
			ViewGroup container) {
		this.view = view;
		// With fewer than two tabs the view is hidden and slideWrapper, slider and tabListView
		// stay unset, so no other method may run.
		if (tabList.size() < 2) {
			view.setVisibility(View.GONE);
		} else {
			// Both layout variants are hidden first; the three-label one is then chosen unless
			// there are exactly two tabs.
			view.findViewById(R.id.slide_tab_list3).setVisibility(View.GONE);
			view.findViewById(R.id.slide_tab_list2).setVisibility(View.GONE);
			view.findViewById(R.id.slide_selecter_btn3)
					.setVisibility(View.GONE);
			view.findViewById(R.id.slide_selecter_btn2)
					.setVisibility(View.GONE);
			tabListView = (LinearLayout) view.findViewById(R.id.slide_tab_list3);
			slideWrapper = (LinearLayout) view
					.findViewById(R.id.slide_selecter_wrapper);
			slider = (Button) view.findViewById(R.id.slide_selecter_btn3);

			if (tabList.size() == 2) {
				tabListView = (LinearLayout) view
						.findViewById(R.id.slide_tab_list2);
				slider = (Button) view.findViewById(R.id.slide_selecter_btn2);
			}
			tabListView.setVisibility(View.VISIBLE);
			slider.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) slideWrapper
					.getLayoutParams();
			width = BootstrapActivity.screenWidth - lp.leftMargin
					- lp.rightMargin;
			TvyoUtilities.log("slide left " + lp.leftMargin);

			// Read before the two-tab resize below; only the three-or-more branches use it.
			// Example: width 600 and slider 200 give max 400 and a centered left of 200, while two
			// tabs give a 300 px slider, max 300 and left 0.
			int sliderWidth = slider.getLayoutParams().width;
			if (tabList.size() == 2) {
				slider.getLayoutParams().width = (width / 2);
			}
			max = tabList.size() == 2 ? width / 2 : width - sliderWidth;
			left = tabList.size() == 2 ? 0 : (width - sliderWidth) / 2;
			slideWrapper.setPadding(left, 0, 0, 0);
			slider.setOnTouchListener(this);
			slider.setText(tabList.get(0));
			slider.setTypeface(null, Typeface.BOLD);

			displaySelections(0);
		}
		return view;

	}

	public void displaySelections(int focused) {
		selectedIndex = focused;
		tabListView.removeAllViews();

		// With more than two tabs, three labels show: previous, focused and next, wrapped.
		// Example: five tabs with focused 0 show indexes 4, 0 and 1. Two tabs always show in list
		// order.
		final int startIndex = tabList.size() > 2 ? focused - 1 : 0;
		final int maxRange = tabList.size() > 2 ? 3 : tabList.size();

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		for (int i = 0; i < maxRange; i++) {
			int choosenIndex = startIndex + i;
			choosenIndex = (choosenIndex + tabList.size()) % tabList.size();
			String text = tabList.get(choosenIndex);
			final TextView tx = new TextView(view.getContext());
			// Pads the outer labels 20 px inward to set them apart from the centered one.
			if (maxRange == 3 && i == 0) {
				tx.setPadding(0, 0, 20, 0);
			} else if (maxRange == 3 && i == 2) {
				tx.setPadding(20, 0, 0, 0);
			}
			tx.setLayoutParams(lp);
			tx.setTextColor(view.getResources().getColor(R.color.white));
			tx.setText(text);
			tx.setTextSize(13);
			tx.setTypeface(null, Typeface.BOLD);
			tx.setGravity(Gravity.CENTER);

			// A label touch is handled like a slider release at the touched x.
			tx.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent me) {
					// Before any slider drag start is zero, so the wrapper's midpoint stands in as
					// the reference point.
					if (start == 0) {
						start = width / 2;
					}
					// The tapped label's position, not an earlier slider touch, decides the side.
					x = (int) me.getRawX();
					final int xDiff = ((int) me.getRawX() - start);
					int newX = xDiff + left;
					if (manageSliderChange(xDiff)) {
						if (tabList.size() == 2) {
							left = selectedIndex * (width / 2);
						}
					}
					slideWrapper.setPadding(left, 0, 0, 0);
					slideWrapper.invalidate();
					return false;
				}
			});

			tabListView.addView(tx);
		}
		slider.setText(tabList.get(focused));
		tabListView.invalidate();
	}

	public SlideTabListener listener;
	public boolean isTabChange = true;

	/**
	 * With isTabChange true, which is the default, the new listener is told the current index at
	 * once.
	 */
	public void setOnTabChangeListener(SlideTabListener listener) {
		this.listener = listener;
		if (isTabChange) {
			this.listener.onTabChange(selectedIndex);
		}
	}

}
