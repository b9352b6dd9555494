/*
 * Dialog that shows the score map list layout inside a padded container, with a close image laid
 * over its top-left corner. The views are built in onCreate, so listView stays null until the
 * dialog is first created. isDetached is kept by the window attach and detach callbacks and turns
 * dismiss into a no-op while the window is detached. Both the close image and the back key go
 * through that dismiss.
 */
package com.syverio.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.syverio.alarmrun.R;

/**
 * 닫기 버튼과 점수 맵 목록을 보여주는 팝업 화면.
 *
 */
public class BasePopupWindow extends Dialog {

	private static final int DEFAULT_THEME = android.R.style.Theme_Translucent_NoTitleBar;
	private boolean isDetached = false;

	private ProgressDialog progressDialog;

	/** 버튼 이미지뷰 */
	private ImageView crossImageView;

	/** 레이아웃 프레임 레이아웃 */
	private FrameLayout contentFrameLayout;

	public Context context;
	ListView listView;

	public BasePopupWindow(Context _context) {
		super(_context, R.style.CustomDialogTheme);
		context = _context;
	}

	@Override
	public void dismiss() {
		// detach 인 경우 dismiss 를 하더라도 dialog 를 날리지 않는다.
		if (!isDetached) super.dismiss();
	}

	@Override
	public void onBackPressed() {
		// Routes back through dismiss instead of the default cancel, so the detach guard applies
		// and no cancel event is raised.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The listener is empty, so cancelling closes the dialog with no further action.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
			}
		});
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		contentFrameLayout = new FrameLayout(context);

		createCrossImage();

		// Half the cross drawable's intrinsic width becomes the list's padding on every side; a 60
		// px wide drawable gives 30 px. The cross is added after the container, so the frame draws
		// it on top at its default top-left position, over the padded corner.
		int crossWidth = crossImageView.getDrawable().getIntrinsicWidth();
		setUpView(crossWidth / 2);

		contentFrameLayout.addView(crossImageView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		addContentView(contentFrameLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	/**
	 * 해당 Popup 에 Cross Image 를 부착한다.
	 */
	private void createCrossImage() {
		crossImageView = new ImageView(context);
		crossImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Drawable crossDrawable = context.getResources().getDrawable(
				R.drawable.kakao_close_button);
		crossImageView.setImageDrawable(crossDrawable);
		crossImageView.setVisibility(View.VISIBLE);
	}

	/**
	 * 팝업다이얼로그 레이아웃 셋팅
	 *
	 * @param margin contents margin
	 */
	private void setUpView(int margin) {

		LinearLayout Container = new LinearLayout(context);

		// Inflated without a parent, so the layout root's own layout params are not applied inside
		// Container.
		View view = getLayoutInflater().inflate(R.layout.listview_score_map, null);

		listView = (ListView) view.findViewById(R.id.maplistView);

		Container.setPadding(margin, margin, margin, margin);
		Container.addView(view);

		contentFrameLayout.addView(Container);

	}

}
