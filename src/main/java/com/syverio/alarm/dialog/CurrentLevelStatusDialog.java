/*
 * Shows a dialog with a scrollable map of score levels, centred on the row for the score passed
 * in, plus a header naming the next score target. onCreate creates the preference store, then the
 * close image, then the list container, and stacks them in one frame. setUpView fills the list
 * through setContents and setHeader. Every number shown, and the user's row, comes from lookups on
 * the BaseApplication global instance keyed by currScore or by row position. Rows carry no data of
 * their own, so the number of items set from the saved level count decides how many rows appear.
 */
package com.syverio.alarm.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syverio.alarmrun.R;
import com.syverio.base.BaseApplication;
import com.syverio.common.CPreference;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

public class CurrentLevelStatusDialog extends Dialog {
    private static final int DEFAULT_THEME = android.R.style.Theme_Translucent_NoTitleBar;
    /**
     * Set while the window is detached; dismiss() checks it so that a late click or back press
     * does not dismiss a dialog whose window is already gone.
     */
    private boolean isDetached = false;
    CPreference pref;
    private FrameLayout contentFrameLayout;
    private ImageView crossImageView;

    ListView listView;
	ListAdapter m_adapter;
	ArrayList<mapItem> m_orders = new ArrayList<mapItem>();

    private ImageView iv_header;
    private TextView tv_header_title;
    private TextView tv_header_detail;

    private ProgressDialog progressDialog;

    /**
     * Set once in the constructor; the header, the selected row and the adapter's highlighted row
     * are all derived from it.
     */
    private int currScore = 0;
    /**
     * Computed in setUpView before setContents runs, because setContents scrolls the list to this
     * row.
     */
    private int mycellPosition = 0;

    @Override
    public void dismiss() {
        if (!isDetached) {
            super.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    public void onDetachedFromWindow() {
        isDetached = true;
        super.onDetachedFromWindow();
    }

    @Override
    public void onAttachedToWindow() {
        isDetached = false;
        super.onAttachedToWindow();
    }

    public Context context;

    public CurrentLevelStatusDialog(Context _context, int _currScore) {
        // The themed constructor is used; the DEFAULT_THEME constant is not passed here.
        super(_context, R.style.CustomDialogTheme);
        context = _context;
        currScore = _currScore;
    }

    protected DisplayImageOptions options;
    protected ImageLoader imageLoaderUniverse = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
        // Must be created before setUpView, because setContents reads the saved level count from
        // it.
        pref = new CPreference(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentFrameLayout = new FrameLayout(context);

        // ##아래는 X 버튼 생성 관련임
        createCrossImage();

        // The close image must already exist here, since its drawable width sets all spacing; for
        // example, a 40 px image gives the container 60 px padding on every side.
        int crossWidth = crossImageView.getDrawable().getIntrinsicWidth();

        //Container에 각 View는 3/2로 padding이 걸려있다.. ( 자식의 자식들이다. ).
        setUpView(crossWidth * 3 / 2);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // Added after the container that setUpView put in the frame, so the close image is drawn
        // on top of it.
        contentFrameLayout.addView(crossImageView, layoutParams);

        // This params object is the one the close image now holds, so margins set after addView
        // still apply at layout; with width 40 the margin is 60 - 20 = 40, which puts the image's
        // centre on the container's padded corner at 60.
        layoutParams.setMargins(crossWidth * 3 / 2 - crossWidth / 2, crossWidth * 3 / 2 - crossWidth / 2, 0, 0);

        addContentView(contentFrameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Only clicks that reach the frame itself, such as on the padding around the list, dismiss
        // here; the list rows and the close image have their own dismissing listeners.
        contentFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
    }

    /**
     * Builds the close image with its drawable set, so onCreate can read the image's intrinsic
     * width immediately afterwards.
     */
    private void createCrossImage() {
        crossImageView = new ImageView(context);

        crossImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Drawable crossDrawable = context.getResources().getDrawable(R.drawable.kakao_close_button);

        crossImageView.setImageDrawable(crossDrawable);

        crossImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates the list layout, binds the adapter and header views, works out the user's row and
     * fills everything through setContents, then wraps the result in a padded container inside the
     * frame.
     */
    private void setUpView(int margin) {
        LinearLayout Container = new LinearLayout(context);

        View view = getLayoutInflater().inflate(R.layout.listview_score_map, null);

        listView = (ListView) view.findViewById(R.id.maplistView);
		// The adapter wraps m_orders itself, so items added to that list show up once
		// notifyDataSetChanged is called.
		m_adapter = new ListAdapter(context, R.layout.score_map_cell, m_orders);
		listView.setAdapter(m_adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                dismiss();
			}
    	});

        iv_header = (ImageView) view.findViewById(R.id.levelIcon);
        tv_header_title = (TextView) view.findViewById(R.id.Title);
        tv_header_detail = (TextView) view.findViewById(R.id.Detail);

        listView.requestFocusFromTouch();
        // The score is first turned into a level icon number and then into a row position, the
        // same chain that getView repeats for each row.
        mycellPosition = BaseApplication.getGlobalInstanceContext().findCellToPosition(BaseApplication.getGlobalInstanceContext().findScoreIcon(currScore));

        setContents();

        // Container 의 margin 설정
        Container.setPadding(margin, margin, margin, margin);

        Container.addView(view);

        // The container goes into the frame before the close image does, which keeps the close
        // image in front.
        contentFrameLayout.addView(Container);
    }

    /**
     * Sets the row count, fills the header, then selects a row so that the user's row is visible.
     */
    private void setContents() {
        Locale locale =  context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();

        // Level들의 개수,
        String levelcaps = "levelNum";

        // The key defaults to 0 when nothing is saved, which still yields one row because of the
        // inclusive loop below.
        int sizeofData = pref.get(levelcaps, 0);

		/*
         * listView 는 스크롤 가능하기 때문에, 몇개인지 넘겨줘야함.
		 */

        for (int i= 0; i <= sizeofData; i++) {
            putmapItems(); // data 를 받아오지는 않음.
            m_adapter.notifyDataSetChanged();
        }

        setHeader();

        int scroll;

        // Leaves one row above the user's row when there is room; a position of 5 selects row 4,
        // while 0 or 1 is selected as is.
        if(mycellPosition>1){
        	scroll = mycellPosition-1;	//내셀이랑 위에,,,
        }else{
        	scroll = mycellPosition;
        }

        m_adapter.notifyDataSetChanged();

        listView.setSelection(scroll);
    }

    /**
     * Reads the icon number and the remaining score for currScore, loads the matching level
     * drawable, and fills in the two header texts.
     */
    private void setHeader() {
        // 레벨들 중에, 현재 달성해야하는 클리어해야하는 스코어가 무엇인지를 파악해준다.
        int remainingScore = BaseApplication.getGlobalInstanceContext().findRemainingScore(currScore);
        int icon = BaseApplication.getGlobalInstanceContext().findScoreIcon(currScore);
        String temp;

        // Pads to two digits, so icon 7 becomes "level_07" and icon 12 becomes "level_12".
        if(icon<10)
        	temp = ("0"+icon);
        else
        	temp = (""+icon);

        String name = "level_" + temp;
        int resid = context.getResources().getIdentifier(name, "drawable", context.getPackageName());	//parsing
        iv_header.setImageResource(resid);

        // The title shows the target score; for example, score 120 with 30 remaining shows 150.
        tv_header_title.setText(context.getResources().getString(R.string.challengeNextScore, (currScore+remainingScore)));
        tv_header_detail.setText(context.getResources().getString(R.string.getScoreAlertNext, currScore, remainingScore));
    }

    /**
     * Prepends an empty item; only the resulting list size matters, because getView draws each row
     * from its position.
     */
    private void putmapItems() {
		mapItem p;
		p = new mapItem();
        m_orders.add(0, p);
    }

	/**
	 * Renders each row entirely from its position and currScore, and sets every view's visibility
	 * on each call so that recycled rows never keep an earlier state.
	 */
	private class ListAdapter extends ArrayAdapter<mapItem> {

	    private ArrayList<mapItem> items;

	    public ListAdapter(Context context, int textViewResourceId, ArrayList<mapItem> items) {
	            super(context, textViewResourceId, items);
	            this.items = items;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	            View v = convertView;

				mapItem p = items.get(position);

	            // A view is inflated only when the list has no recycled row to reuse.
	            if (v == null) { //해당 listview 셀을 지금 처음 그리는 것. 즉, 다른 화면이동시 이 화면에 처음 접속하거나 재접속한 경우,
	                    LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                    v = vi.inflate(R.layout.score_map_cell , null);
	            }

                // Even rows and odd rows get different background colours.
                int rowParity = position % 2;

            if (rowParity ==0) {
                v.setBackgroundColor(Color.parseColor("#2ec2a5"));
            } else {
                v.setBackgroundColor(Color.parseColor("#6bceb4"));
            }

            // The user's row is recomputed on every bind from currScore, the same way setUpView
            // computes mycellPosition.
            int myLevelToPosition = BaseApplication.getGlobalInstanceContext().findCellToPosition(BaseApplication.getGlobalInstanceContext().findScoreIcon(currScore));
			TextView tv_score = (TextView) v.findViewById(R.id.score);
			tv_score.setText(String.valueOf( BaseApplication.getGlobalInstanceContext().findScoreThresholdFromCellPosition(position)));

			ImageView iv_score = (ImageView) v.findViewById(R.id.airplane);
			String name="";

			int level = BaseApplication.getGlobalInstanceContext().findLevelFromCellPosition(position);

            TextView tv_level = (TextView) v.findViewById(R.id.level);
            ImageView iv_clear = (ImageView) v.findViewById(R.id.clearTextImage);

			// Rows at or after the user's row show their level icon; rows before it show a
			// question-mark icon and neither label.
			if(position>=myLevelToPosition){

				String temp;

	        	if(level<10){
	        		temp = new StringBuilder().append("0").append(level).toString();
	        	}else{
	        		temp = new StringBuilder().append("").append(level).toString();
	        	}

	        	name = new StringBuilder().append("level_").append(temp).toString();

	        	// The user's own row shows the current score; the rows after it show the clear
	        	// image instead.
	        	if(position == myLevelToPosition) {

                    tv_level.setText("" + currScore);
                    tv_level.setVisibility(View.VISIBLE);
                    iv_clear.setVisibility(View.GONE);
                } else {
                    tv_level.setVisibility(View.GONE);
                    iv_clear.setVisibility(View.VISIBLE);
                }
	        }else{
	        	name = "level_hidden_questionmark";

                tv_level.setVisibility(View.GONE);
                iv_clear.setVisibility(View.GONE);
	        }

			//icon Image Set!
			int resid = context.getResources().getIdentifier(name, "drawable", context.getPackageName());	//parsing
			iv_score.setImageResource(resid);

			LinearLayout layout = (LinearLayout) v.findViewById(R.id.whiteBox);

			ImageView me = (ImageView) v.findViewById(R.id.iamhere);

			// The marker appears only on the user's row, and its animation replays every time that
			// row is bound, for example while scrolling.
			if(myLevelToPosition==position){

				me.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.Tada)
                        .duration(1400)
                        .playOn(me);

			}else{
				me.setVisibility(View.GONE);
			}

	            return v;
	    }
	}

	/**
	 * Holds no fields; each instance exists only so the adapter has one row to draw.
	 */
	private class mapItem {
        public mapItem() {
        }
    }

}
