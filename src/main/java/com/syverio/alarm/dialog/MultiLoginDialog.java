/*
 * Shows a dialog with a grid of four social login icons (Facebook, Twitter, KakaoStory, Weibo) and
 * a text line rating how many of them are linked. The arrays mSNS, mThumbIds and mOnOff are
 * parallel and indexed by grid position, so each position means the same service in all three.
 * Tapping a linked icon asks for confirmation, signs out of that service, clears its stored entry
 * and preference, and tells the owner's Handler. Tapping an unlinked icon starts a login activity
 * and closes the dialog. onCreate must run before the grid, the adapter or the slogan view exist,
 * so refresh paths check them for null or assume they are set.
 */
package com.syverio.alarm.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.syverio.alarm.kakao.kakaostory.KakaoStoryLoginActivity;
import com.syverio.alarmrun.R;
import com.syverio.aux.help.PreferenceViewActivity;
import com.syverio.base.BaseApplication;
import com.syverio.common.CPreference;
import com.syverio.core.user.data.UserDataBase;
import com.syverio.core.user.data.UserInfoData;
import com.syverio.gate.login.GatePreferenceActivity;
import com.kakao.APIErrorResult;
import com.kakao.UnlinkResponseCallback;
import com.kakao.UserManagement;
import com.telrilia.t4jtwitterlogin.T4JTwitterLoginActivity;
import com.sina.weibo.sdk.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.LogoutAPI;

public class MultiLoginDialog extends Dialog {
	private static final int DEFAULT_THEME = android.R.style.Theme_Translucent_NoTitleBar;
	public Context context;
	public Handler mHandler;
	/**
	 * Holds the per-service "socialLoginType<name>" flags, which are set to false on sign-out.
	 */
	CPreference pref;

	/**
	 * The Handler receives a MULTI_LOGIN_CHANGED message each time a service is signed out from
	 * this dialog.
	 */
	public MultiLoginDialog(Context _context, Handler _handler) {
		super(_context, R.style.CustomDialogTheme);
		pref = new CPreference(_context);
		this.context = _context;
		this.mHandler = _handler;
	}

	private FrameLayout contentFrameLayout;
	private ImageView crossImageView;
	private ProgressDialog progressDialog;
	/**
	 * Set while the dialog is detached from its window, so dismiss() does nothing then.
	 */
	private boolean isDetached = false;

	/**
	 * Indexed like mSNS, and true for a service that is currently linked; filled by setOnOff().
	 */
	public Boolean[] mOnOff = { false, false, false, false };
	public Integer[] mThumbIds = { R.drawable.facebook, R.drawable.twitter, R.drawable.kkaostory, R.drawable.weibo };
	public String[] mSNS = { "Facebook", "Twitter", "KakaoStory", "Weibo" };

	/**
	 * Also closes the progress dialog when one exists, but only while the dialog is attached.
	 */
	public void dismiss() {
		// ディタッチ後はdismissしない。
		if (!isDetached) {
			if (progressDialog != null)
				progressDialog.dismiss();

			super.dismiss();
		}
	}

	/**
	 * Lets the owner reload the linked state from the application, for example after a login
	 * activity returns. The view steps are skipped one by one when onCreate has not built them
	 * yet.
	 */
	public void multiLoginRefresh() {
		setOnOff();
		// もし、gridViewがnullの時はonCreateより前に呼び出されたという意味。
		if (gridView != null) {
			this.gridView.invalidate();
		}

		if (this.loginAdapter != null) {
			this.loginAdapter.notifyDataSetChanged();
		}

		if (this.tvLogins != null) {
			refreshTextSlogan();
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	public void onDetachedFromWindow() {
		// ダイアログがディタッチされたらフラグをtrueにしておく
		isDetached = true;

		super.onDetachedFromWindow();
	}

	public void onAttachedToWindow() {
		isDetached = false;
		super.onAttachedToWindow();
	}

	/**
	 * The order matters: the cross image must exist before setUpView reads its width, and
	 * setUpGridView needs the inflated layout attached by addContentView before findViewById can
	 * find the grid and slogan.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});
		setOnOff();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		contentFrameLayout = new FrameLayout(context);

		// 十字ボタンの作成
		createCrossImage();
		// Half of the close button's width becomes the padding around the content, so a 40px wide
		// button gives 20px padding and overlaps the top-left corner of the panel.
		int crossImageWidth = crossImageView.getDrawable().getIntrinsicWidth();
		setUpView(crossImageWidth / 2);
		contentFrameLayout.addView(crossImageView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addContentView(contentFrameLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// ログインアイコンのgridViewを設定
		setUpGridView();
		//textSloganの更新
		refreshTextSlogan();
	}

	// 閉じるボタンの作成
	private void createCrossImage() {
		crossImageView = new ImageView(context); // ImageViewのコンストラクタ
		// 十字ボタンのクリックリスナー
		crossImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// 十字ボタンの画像指定
		Drawable crossDrawable = context.getResources().getDrawable(
				R.drawable.kakao_close_button);
		crossImageView.setImageDrawable(crossDrawable);
		// Stays hidden until setUpView has placed the content behind it.
		crossImageView.setVisibility(View.INVISIBLE);
	}

	private void setUpView(int margin) {
		LinearLayout Container = new LinearLayout(context);
		// multi_login_dialog.xmlをinflateしてコンテナに追加する。
		View view = getLayoutInflater().inflate(R.layout.multi_login_dialog,
				null);
		// 十字ボタンを表示
		crossImageView.setVisibility(View.VISIBLE);
		// 全体の周辺Margin調整
		Container.setPadding(margin, margin, margin, margin);
		Container.addView(view);
		contentFrameLayout.addView(Container);
	}

	// ログイン用グリッドビュー
	private GridView gridView;

	protected void setUpGridView() {
		// The grid and slogan are looked up in the layout inflated in setUpView, so this only
		// works after addContentView.
		gridView = (GridView) findViewById(R.id.grid_view);
		tvLogins = (TextView)findViewById(R.id.slogan);
		loginAdapter = new LoginAdapter(context, mThumbIds);
		// アダプタを設定
		gridView.setAdapter(loginAdapter);

		// クリックリスナを設定
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Keeps at least one login linked: with only Twitter linked, the count is 1 and
				// tapping Twitter shows a toast instead of signing out. Tapping an unlinked icon
				// skips this branch even when the count is 1.
				if(getSocialLoginNums() <= 1 && mOnOff[position]){
					BaseApplication.toastAlarm(context.getResources().getString(R.string.loginNumsConstraints), true);
				}else if(mOnOff[position]){ // ONである場合
					final int fposition = position;
					final String LogoutDeatilSNS = mSNS[position];
					// The confirm button is labelled "no" and has no listener, while the cancel
					// button is labelled "yes" and carries the sign-out work.
					final SweetAlertDialog dl = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE, "#ffffff")
							.setTitleText(context.getResources().getString(R.string.Logout))
							.setContentText(context.getResources().getString(R.string.LogoutDetail, LogoutDeatilSNS))
							.setConfirmText(context.getResources().getString(R.string.no))
							.setCancelText(context.getResources().getString(R.string.yes))
							.showCancelButton(true)
							.setConfirmClickListener(null)
							.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override	
									public void onClick(SweetAlertDialog sDialog) {
										// Each case signs out of one service's SDK where needed
										// and then removes that service's entry from UserDataBase,
										// opening and closing the database around the delete.
										switch (fposition) {
										//Facebook
										case 0: 
											UserDataBase.init(context);
											UserDataBase.deleteEntry(UserInfoData.SNStype.Facebook);
											UserDataBase.deactivate();
											break;
										//Twitter
										case 1:
											T4JTwitterLoginActivity.logOutOfTwitter(context);
											UserDataBase.init(context);
											UserDataBase.deleteEntry(UserInfoData.SNStype.Twitter);
											UserDataBase.deactivate();
											break;
										//Kakao
										case 2:
											// The unlink is asynchronous and the database entry is
											// deleted only in onSuccess, while the preference and
											// grid are cleared right after this switch whatever
											// the outcome.
											UserManagement.requestUnlink(new UnlinkResponseCallback() {
												@Override
												protected void onSessionClosedFailure(APIErrorResult errorResult) {
												}
												@Override
												protected void onSuccess(long userId) {
													UserDataBase.init(context);
													UserDataBase.deleteEntry(UserInfoData.SNStype.Kakaostory);
													UserDataBase.deactivate();
												}
												@Override
												protected void onFailure(APIErrorResult errorResult) {}
											});
											break;
										//SinaWeibo
										case 3:
											// Reads the stored Weibo token to revoke it remotely,
											// then clears the local copy.
											final Oauth2AccessToken mAccessToken = AccessTokenKeeper.readAccessToken(context);
											new LogoutAPI(context, "YOUR_WEIBO_APP_KEY", mAccessToken).logout(null);
											AccessTokenKeeper.clear(context);
											UserDataBase.init(context);
											UserDataBase.deleteEntry(UserInfoData.SNStype.Weibo);
											UserDataBase.deactivate();
											break;
										default:
											break;
										}
										// モデルの修正
										clearPrefAndRefreshView(mSNS[fposition], fposition);
										// ログアウト完了ポップアップ
										sDialog.setTitleText(context.getResources().getString(R.string.Complete))
												.setContentText(context.getResources().getString(R.string.LogoutResultDetail, LogoutDeatilSNS))
												.setConfirmText("OK")
												.showCancelButton(false)
												.setCancelClickListener(null)
												.setConfirmClickListener(null)
												.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
									}
									
								});
					// The same alert is changed in place to a success message once the sign-out
					// runs.
					dl.show();
				} else {  //OFFである場合
					// KakaoStory (position 2) has its own login activity; the other services go to
					// the shared login screen, which is told which one through the "index" extra.
					if(position != 2){
						Intent loginIntent = new Intent(context, GatePreferenceActivity.class);
						loginIntent.putExtra("index",position);
						context.startActivity(loginIntent);
					} else if(position == 2){
						Intent kakaologin = new Intent(context, KakaoStoryLoginActivity.class);
						kakaologin.putExtra("installation", false);
						context.startActivity(kakaologin);
					}
					dismiss();
				}
			}
		});

	}

	/**
	 * Marks a service as signed out in the preference, in mOnOff, for the Handler's owner and on
	 * screen. It uses gridView and loginAdapter without null checks, so it must not be called
	 * before onCreate.
	 */
	public void clearPrefAndRefreshView(String _sns, int _position){
		// Offするのにpreferenceもいじる
		pref.put("socialLoginType" + _sns, false);
		mOnOff[_position] = false;
		Message msg = mHandler.obtainMessage();
		msg.what = PreferenceViewActivity.MULTI_LOGIN_CHANGED;
		mHandler.sendMessage(msg);
		// ビューのRefresh
		this.gridView.invalidate();
		loginAdapter.notifyDataSetChanged();
		refreshTextSlogan();
	}
	
	/**
	 * Produces one image cell per thumbnail and greys out services that are not linked.
	 */
	public class LoginAdapter extends BaseAdapter {
		private Context mContext;
		public Integer[] mThumbIds;

		/**
		 * Reloads mOnOff first, so the grey state matches the application's current flags when the
		 * grid first draws.
		 */
		public LoginAdapter(Context c, Integer[] _mThumbIds) {
			mContext = c;
			// mOnOffの修正
			setOnOff();
			// mThumbIdsの設定
			mThumbIds = _mThumbIds;

		}

		@Override
		public int getCount() {
			// Four cells, one per entry of the thumbnail array passed in.
			return mThumbIds.length;
		}

		@Override
		public Object getItem(int position) {
			return mThumbIds[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		// create a new ImageView for each item referenced by the Adapter
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built on each call, so each cell gets the current colour filter.
			ImageView imageView;
			imageView = new ImageView(mContext);
			imageView.setImageResource(mThumbIds[position]);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Each cell is 60dp square. dpToPixels converts this to pixels, for example 120px at
			// density 2.0.
			imageView.setLayoutParams(new AbsListView.LayoutParams(dpToPixels(60), dpToPixels(60)));
			//まずリセット
			setGrayScale(imageView, false);
			//グレースケールに変更。
			if(ifNeedToBeGrayScale(position)){
				// Unlinked services are shown with saturation 0.
				setGrayScale(imageView, true);
			}
			return imageView;
		}
	}
	
	TextView tvLogins;
	public LoginAdapter loginAdapter;
	/**
	 * Maps the linked count to a message: 0 none, 1 weak, 2 normal, and 3 or 4 strong.
	 */
	protected void refreshTextSlogan(){
		String loginsText = null;
		int sharpLogins = getSocialLoginNums();
		switch (sharpLogins) {
		case 0:
			loginsText = context.getResources().getString(R.string.MultloginPreparednessNone);
			break;
		case 1:
			loginsText = context.getResources().getString(R.string.MultloginPreparednessWeak);
			break;
		case 2:
			loginsText = context.getResources().getString(R.string.MultloginPreparednessNormal);
			break;
		case 3:
		case 4:
			// The strong message is formatted with the count, so three linked services pass 3.
			loginsText = context.getResources().getString(R.string.MultloginPreparednessStrong, sharpLogins);
			break;
		}
		this.tvLogins.setText(loginsText);
	}
	
	//グレースケールにするかどうかを返す
	private boolean ifNeedToBeGrayScale(int position){
		//非ログインはグレースケールにする。
		return !mOnOff[position];
	}
	
	//初めに既ログインのTypeをboolにしておく。
	public void setOnOff(){
		// Only sets entries to true; a position is set back to false only by
		// clearPrefAndRefreshView.
		for(int loop = 0; loop < mSNS.length; loop++){
			if(BaseApplication.getMultiLoginTypeBoolean(mSNS[loop])){
				mOnOff[loop] = true;
			}
		}
	}
	
	/**
	 * Counts the true entries in mOnOff, from 0 to 4.
	 */
	public int getSocialLoginNums(){
		int ret = 0;
		for(int loop = 0; loop < mOnOff.length; loop++){
			if(mOnOff[loop])	ret++;
		}
		return ret;
	}
	
	/**
	 * A new matrix is built on each call and replaces any earlier filter, so saturation 1 restores
	 * full colour and 0 gives greyscale.
	 */
	public void setGrayScale(ImageView v, boolean operation) {
	    ColorMatrix matrix = new ColorMatrix();
	    //0でグレースケール
	    if(operation){
	    	matrix.setSaturation(0);
	    } else {
	    	matrix.setSaturation(1);
	    }
	 
	    ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
	    v.setColorFilter(cf);
	}
	
	/**
	 * The float result is truncated toward zero, so 60dp at density 1.33 gives 79.8, which becomes
	 * 79px.
	 */
	public int dpToPixels(int size){
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics());
	}
	
}
