/*
 * Shows a popup listing heart packs to buy, built on BasePopupDialog with a fixed purchase layout.
 * The constructor fills the list with three paid items and wires up row clicks. Callers can then
 * use setHeartZero to put a free item at the top and change the header image. Tapping the free
 * item hands control to the caller's OnPostingClick and closes the popup. Tapping a paid item
 * shows a loading indicator and starts the purchase activity for a result. The dialog's click
 * handler and the adapter read and write the same mListData list.
 */
package com.syverio.alarm.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.IAPHelper.InAppPurchaseVdooActivity;
import com.facebook.share.widget.ShareDialog;
import com.syverio.alarmrun.R;
import com.syverio.base.BasePopupDialog;

import info.qualetro.simplehud.SimpleHUD;

import java.util.ArrayList;

public class ExpiryDialogPopup extends BasePopupDialog{

    /**
     * Callback run when the free row is tapped, just before the popup is dismissed.
     */
    public interface OnPostingClick{
        public void onPostingClick();
    }

    ShareDialog shareDialog;

    private ListView mListView = null;
    private ListViewAdapter mListViewAdapter = null;
    private ArrayList<ListData> mListData = new ArrayList<ListData>();

    private Context mContext ;
	private Activity mActivity ;
	private boolean heartZero = false;
    private ImageView ivheader;

    private OnPostingClick myCallback = null;

    public void setOnPostingClick(OnPostingClick callback) {myCallback = callback;}

	/**
	 * The layout argument is not used; the popup always inflates the purchase layout, and
	 * dialogContentView is read right after the super call.
	 */
	public ExpiryDialogPopup(Activity _context, int _layout) {
        super(_context, R.layout.in_app_purchase_popup);
		mContext = _context;
		mActivity = _context;

        mListView = (ListView) dialogContentView.findViewById(R.id.inapppurchase_listview);
        mListViewAdapter = new ListViewAdapter(_context);
        mListView.setAdapter(mListViewAdapter);

        ivheader = (ImageView) dialogContentView.findViewById(R.id.market_top);

        // Only the heart count and the tag of these items drive behaviour; the row images are
        // chosen by position in getView.
        mListViewAdapter.addItem("하트3개","3","$1.5", "product");
        mListViewAdapter.addItem("하트10개","10","$4.0", "product");
        mListViewAdapter.addItem("하트100개","100","$10.0", "product");

        mListViewAdapter.dataChange();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

	        ListData ld = mListData.get(position);

                // The free row calls the callback only if one is set, and dismisses either way.
                if(ld.mTag.equals("free")){
                    if(myCallback!=null)
                        myCallback.onPostingClick();
                    dismiss();
                }else {

                    SimpleHUD.showLoadingMessage(mActivity, "", true);

                    // The count must be a decimal string, or Integer.valueOf throws; all items
                    // added here use digits.
                    final int count = Integer.valueOf(ld.mHeartsCount).intValue();

                    Intent i = new Intent(mContext, InAppPurchaseVdooActivity.class);
                    i.putExtra("action", "buy");
                    i.putExtra("hearts", "buy_hearts_" + ld.mHeartsCount);
                    // The purchase result comes back to the host activity's onActivityResult with
                    // request code 620.
                    mActivity.startActivityForResult(
                            i,
                            620);
                }
            }

        });


	}

    /**
     * Each call puts one more free row at the front and sets heartZero, which shifts the image
     * index used for every row in getView.
     */
    public void setHeartZero(){
        mListViewAdapter.insertItem("하트1개","1", "친구초대", "free");
        mListViewAdapter.dataChange();
        heartZero = true;

        ivheader.setImageResource(R.drawable.market_title_heart_zero);
    }

    /**
     * Draws rows straight from the shared mListData list, choosing their images by position rather
     * than by item data.
     */
    private class ListViewAdapter extends BaseAdapter {
        private Context mContext = null;

        public ListViewAdapter(Context mContext) {
            super();
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int i) {
            return mListData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            ViewHolder holder;

            // The holder is attached to the view only to be found again on reuse; its fields are
            // still looked up on every call below.
            if (convertView == null) {
                holder = new ViewHolder();

                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.in_app_purchase_popup_cell, null);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

	    ListData mData = mListData.get(position);

            holder.mivhearts = (ImageView) convertView.findViewById(R.id.hearts_icon);
            holder.mivprices = (ImageView) convertView.findViewById(R.id.price);
            holder.mrootlayout = (LinearLayout) convertView.findViewById(R.id.cellroot);

            int rowParity = position % 2;

            if (rowParity ==0 ) {
                holder.mrootlayout.setBackgroundColor(Color.parseColor("#92dac9"));
            } else {
                holder.mrootlayout.setBackgroundColor(Color.parseColor("#62cdb6"));
            }

            // Without the free row, position 0 uses image index 1 ("market_heartx1"); after
            // setHeartZero, position 0 uses index 0 for the free row and position 1 uses index 1.
            int hearts = position;
            if(heartZero){
                hearts = position+0;
            }else{
                hearts = position +1;
            }

            String name = "market_heartx" + (hearts);

            // The heart and price drawables are looked up by name at runtime, so a drawable must
            // exist for each index shown.
            int resid = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            holder.mivhearts.setImageResource(resid);

            String price_name = "market_btn_" + (hearts);

            int price_resid = context.getResources().getIdentifier(price_name, "drawable", context.getPackageName());
            holder.mivprices.setImageResource(price_resid);
            return convertView;

        }

        //아이템 데이터 추가를 위한 함수. 자신이 원하는 대로 아이템 데이터 추가가 가능하다.
        public void addItem(String _itemName, String _heartsCount, String _prices, String _tag) {

            // Appends a paid or free entry to the end of mListData; the caller must call
            // dataChange afterwards to redraw.
            ListData addInfo = null;
            addInfo = new ListData();
            addInfo.mTextTitle= _itemName;
	    addInfo.mTextPrice= _prices;
	    addInfo.mHeartsCount = _heartsCount;
            addInfo.mTag = _tag;

            mListData.add(addInfo);
        }


        //아이템 데이터를 맨 앞에 추가하기 위한 함수.
        public void insertItem(String _itemName, String _heartsCount, String _prices, String _tag) {

            // Like the append above, but places the entry at index 0, moving every existing row
            // down by one.
            ListData addInfo = null;
            addInfo = new ListData();
            addInfo.mTextTitle= _itemName;
	    addInfo.mTextPrice= _prices;
	    addInfo.mHeartsCount = _heartsCount;
            addInfo.mTag = _tag;

            mListData.add(0, addInfo);
        }

        /**
         * Removes the item and redraws at once, unlike the add methods.
         */
        public void remove(int position){
            mListData.remove(position);
            dataChange();
        }

        /**
         * Notifies through the dialog's adapter field, which is this same adapter instance.
         */
        public void dataChange(){
            mListViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Caches a row's views on its tag so that recycled rows can reuse the holder.
     */
    private class ViewHolder {

        public ImageView mivhearts;
        public ImageView mivprices;
        public LinearLayout mrootlayout;
    }

    /**
     * mTag decides the click path ("free" or any other value), and mHeartsCount feeds the purchase
     * extra, for example "buy_hearts_10".
     */
    private class ListData {
	public String mTag ;
	public String mTextTitle ;
	public String mTextPrice ;
    public String mHeartsCount;

    }
}
