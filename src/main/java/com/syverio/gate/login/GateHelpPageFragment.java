/*
 * Builds one first-install help page in code: create stores the pager position in the fragment's
 * arguments, and onCreateView reads it back to pick the picture, title and text at that index and
 * stack them in a centred vertical layout with white text. Because the position travels in the
 * arguments bundle, a page the framework recreates still shows its own content.
 */
package com.syverio.gate.login;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syverio.alarmrun.R;

/**
 * One of the two help pages the gate pager shows before the login choices on first install: a
 * picture, a title and a text per position.
 */
public class GateHelpPageFragment extends Fragment {

	private static final String ARG_POSITION = "position";

	/**
	 * PICTURES, TITLES and TEXTS are parallel, so index i of each belongs to page i. A page added
	 * to one array must be added to all three. A position outside 0..1 throws
	 * ArrayIndexOutOfBoundsException in onCreateView.
	 */
	private static final int[] PICTURES = { R.drawable.ic_lock, R.drawable.ic_launcher };
	private static final String[] TITLES = { "Set your alarm and lock it",
			"Wake up, or your friends will know" };
	private static final String[] TEXTS = {
			"Pick the time, the days and the tone. A lock pattern keeps your alarms from being "
					+ "switched off half asleep.",
			"Draw your pattern to stop the alarm in time and your score goes up. Oversleep and "
					+ "AlarmRun tells your friends. Swipe to sign in." };

	/**
	 * @param position 0 or 1, the pager position
	 */
	public static GateHelpPageFragment create(int position) {
		GateHelpPageFragment fragment = new GateHelpPageFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int position = getArguments().getInt(ARG_POSITION);
		// This is 24 dp in pixels: at density 2.0 it gives 48 px. The title below uses the full
		// value above it and half of it (24 px) underneath.
		int padding = (int)(24 * getResources().getDisplayMetrics().density);

		LinearLayout page = new LinearLayout(getActivity());
		page.setOrientation(LinearLayout.VERTICAL);
		page.setGravity(Gravity.CENTER);
		page.setPadding(padding, padding, padding, padding);

		ImageView picture = new ImageView(getActivity());
		picture.setImageResource(PICTURES[position]);
		page.addView(picture);

		TextView title = new TextView(getActivity());
		title.setText(TITLES[position]);
		title.setTextColor(Color.WHITE);
		title.setTextSize(20);
		title.setGravity(Gravity.CENTER);
		title.setPadding(0, padding, 0, padding / 2);
		page.addView(title);

		TextView text = new TextView(getActivity());
		text.setText(TEXTS[position]);
		text.setTextColor(Color.WHITE);
		text.setTextSize(15);
		text.setGravity(Gravity.CENTER);
		page.addView(text);
		return page;
	}
}
