/*
 * Shows a dialog that lists the device's phone contacts whose numbers parse as mobile numbers,
 * lets the user tick some, and texts an invitation to each ticked contact when the complete button
 * or back is pressed. onCreate builds the layout and starts getFriendsAsync, which reads contacts
 * on a worker thread into m_orders; onPostExecute sorts m_orders, copies it into arraylist and
 * attaches ListAdapter. After loading, arraylist holds the full list and m_orders holds what the
 * adapter shows, which the search box's filter rebuilds from arraylist. Checkbox changes write to
 * the Friend objects both lists share, so ticks survive filtering. dismiss clears both lists
 * unless the window is already detached.
 */
package com.syverio.alarm.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.syverio.alarm.Friend;
import com.syverio.alarmrun.R;
import com.syverio.mikhaellopez.circularimageview.CircularImageView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class InvitationSMSDialog extends Dialog {
	private static final int DEFAULT_THEME = android.R.style.Theme_Translucent_NoTitleBar;
	/**
	 * Set by onDetachedFromWindow and cleared by onAttachedToWindow; while it is true, dismiss
	 * skips clearing the lists and the call to super.dismiss.
	 */
	private boolean isDetached = false;
	protected ImageLoader imageLoaderUniverse = ImageLoader.getInstance();
	private FrameLayout contentFrameLayout;
	String rollowers = null;
	/**
	 * Backing list of ListAdapter, so it holds the rows currently displayed; addFriend appends to
	 * it and filter rebuilds it from arraylist.
	 */
	ArrayList<Friend> m_orders = new ArrayList<Friend>();
	ListAdapter m_adapter;
	ListView listView;
	JSONObject data = null;
	public Context context;
	private ImageView crossImageView;
	private EditText et_question;
	EditText inputSearch;
	private ImageView iv_icon;
	/**
	 * Full loaded contact list. getFriends sets it to a new empty list and onPostExecute fills it
	 * from m_orders; it is the source for filter and for sending invitations.
	 */
	private ArrayList<Friend> arraylist;
	private ProgressDialog progressDialog;
	String type = null;
	String callerActivity;
	/**
	 * Set to true only at the end of getFriends; until then onBackPressed does nothing, so back
	 * cannot close the dialog while contacts load.
	 */
	boolean backPressAvailability = false;
	private static final char HANGUL_BEGIN_UNICODE = 0xAC00; // 가
	/**
	 * Width of one initial-sound block within the syllable range; getInitialSound divides a
	 * syllable's offset by it.
	 */
	private static final char HANGUL_BASE_UNIT = 0x024C;
	private static final char HANGUL_LAST_UNICODE = 0xD7A3; // 힣
	/**
	 * Ordered initial-sound letters; getInitialSound indexes into this by block number, and
	 * isInitialSound checks membership to decide whether a search character is matched by initial
	 * sound.
	 */
	private static final char[] INITIAL_SOUND = {0x3131, 0x3132, 0x3134, 0x3137, 0x3138,
												  0x3139, 0x3141, 0x3142, 0x3143, 0x3145,
												  0x3146, 0x3147, 0x3148, 0x3149, 0x314a,
												  0x314b, 0x314c, 0x314d, 0x314e};
	
	/**
	 * Sorts checked friends before unchecked ones by comparing "1" against "0" in reverse.
	 * Collections.sort is stable, so within each group the contact order from queryContacts is kept.
	 */
	private static final Comparator<Friend> CHECKED_FIRST = new Comparator<Friend>() {
		private final Collator collator = Collator.getInstance();

		public int compare(Friend object1, Friend object2) {
			// checked friends come first
			boolean checked1 = object1.get_checked();
			boolean checked2 = object2.get_checked();
			String checked1String;
			String checked2String;
			if(checked1 == true) {
				checked1String = "1";
			} else {
				checked1String = "0";
			}
			if(checked2 == true) {
				checked2String = "1";
			} else {
				checked2String = "0";
			}
			// Two checked or two unchecked friends compare as 0, so their relative order is left
			// unchanged.
			return collator.compare(checked2String, checked1String);
		}
	};
	
	/**
	 * _Activity is compared with fixed caller names in setUpView to choose the title; context is
	 * kept for inflating, resources and the contacts query.
	 */
	public InvitationSMSDialog(Context _context, String _Activity) {
		super(_context, R.style.CustomDialogTheme);
		context = _context;
		callerActivity = _Activity;
	}
	
	@Override
	public void dismiss() {
		// Clearing m_orders also empties the adapter's data because the adapter is built on that
		// list; the progress dialog is closed in case loading is still running.
		if (!isDetached) {
			if(arraylist != null) {
				arraylist.clear();
			}
			if(m_orders != null) {
				m_orders.clear();
			}
			
			if(progressDialog != null) progressDialog.dismiss();
			super.dismiss();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back sends the same invitations as the complete button before dismissing.
		if(backPressAvailability) {
			if(arraylist != null) {
				Iterator itr = arraylist.iterator();
				while (itr.hasNext()) {
					Friend c = (Friend)itr.next();
					if(c.get_checked()) {
						sendSMS(c.getMobile(), c.getTitle());
					}
				}
			}
			dismiss();
		}
	}
	
	@Override
	public void onDetachedFromWindow() {
		this.isDetached = true;
		super.onDetachedFromWindow();
	}
	
	@Override
	public void onAttachedToWindow() {
		this.isDetached = false;
		super.onAttachedToWindow();
	}
	
	/**
	 * Called from every onCreate; configures the shared ImageLoader singleton with lowered thread
	 * priority, one cached size per image in memory, MD5 disk-cache file names and newest-first
	 * task order.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.diskCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialogInterface) {
			}
		});
		
		initImageLoader(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		contentFrameLayout = new FrameLayout(context);
		createCrossImage();
		// Half of the close icon's width becomes the padding on all four sides of the content,
		// leaving room for the icon that is added to the same frame next.
		int crossWidth = crossImageView.getDrawable().getIntrinsicWidth();
		setUpView(crossWidth / 2);
		// Added after the content container, so the FrameLayout draws it on top of the list.
		contentFrameLayout.addView(crossImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addContentView(contentFrameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// This lookup can find the button only because addContentView above has already put the
		// inflated layout into the window.
		ImageView iv_complete = (ImageView) findViewById(R.id.btnComplete);
		iv_complete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// Iterates arraylist rather than m_orders, so ticked contacts hidden by the
				// current search are still texted.
				Iterator itr = arraylist.iterator();
				while (itr.hasNext()) {
					Friend c = (Friend)itr.next();
					if(c.get_checked()) {
						sendSMS(c.getMobile(), c.getTitle());
					}
				}
				dismiss();
			}
		});
		
		ImageView iv_clear = (ImageView) findViewById(R.id.btnClear);
		// The clear button stays hidden; its handler only re-enables and empties et_question.
		iv_clear.setVisibility(View.INVISIBLE);
		iv_clear.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				et_question.setEnabled(true);
				et_question.setText("");
			}
		});
		
		// listView was assigned in setUpView above, so the task receives the inflated list.
		getFriendsAsyncTask(listView);
	}
	
	/**
	 * Builds the same message for every recipient from a string resource followed by a link, and
	 * sends it as a single text with no sent or delivery intents.
	 */
	private void sendSMS(String _mobile, String _name) {
		SmsManager sms = SmsManager.getDefault();
		context.getPackageName();
		String message = context.getResources().getString(R.string.facebookDescription)+" "+"http://goo.gl/5590xI";
		
		sms.sendTextMessage(_mobile, null, message, null, null);
	}

	private void createCrossImage() {
		crossImageView = new ImageView(context);
		// The close icon dismisses without sending anything, unlike the complete button and back.
		crossImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		Drawable crossDrawable = context.getResources().getDrawable(R.drawable.kakao_close_button);
		crossImageView.setImageDrawable(crossDrawable);
		
		/*
		 * 'x' stays hidden until the friend list has been loaded
		 */
		crossImageView.setVisibility(View.INVISIBLE);
	}
	
	private void setUpView(int margin) {
		LinearLayout Container = new LinearLayout(context);
		View view = getLayoutInflater().inflate(R.layout.listview_invitation_friends_sms_dialog, null);
		
		TextView tv_title = (TextView) view.findViewById(R.id.Title);
		// Any caller other than AlarmViewActivity keeps the layout's own title.
		if(callerActivity.equals("GateActivity")) {
			// the layout's title is kept
		} else if(callerActivity.equals("AlarmViewActivity")) {
			tv_title.setText(context.getResources().getString(R.string.invitationDialogTitleGeneral));
		}
		
		listView = (ListView) view.findViewById(R.id.FriendlistView);
		et_question = (EditText) view.findViewById(R.id.gameQuestion);
		iv_icon = (ImageView) view.findViewById(R.id.gameIcon);
	    // The resource name is "ic_q" followed by type; getIdentifier returns 0 if no drawable has
	    // that name.
	    int icon = context.getResources().getIdentifier("ic_q"+type, "drawable", context.getPackageName());
	    iv_icon.setImageResource(icon);
	    
	    setSearchWindow(view);
		Container.setPadding(margin, margin, margin, margin);
		Container.addView(view);
		contentFrameLayout.addView(Container);	
	  }
	
	/**
	 * Appends only to m_orders; arraylist receives the friend later, in onPostExecute. The
	 * argument order differs from the Friend constructor, which takes Tag first.
	 */
	public Friend addFriend(String title, String des, long Tag, String ImageURL, String visit, String rolls, String mobile, boolean checked) {
		Friend friend = new Friend(Tag, title, des, ImageURL, visit, rolls, mobile, checked);
		m_orders.add(friend);
		return friend;
	}
	
	/**
	 * Creates a new ListAdapter on each call, bound to m_orders, the same list that filter later
	 * rewrites; which friends are ticked is stored on the Friend objects through the row
	 * checkboxes.
	 */
	public void setListAdapter() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	ListAdapter ca = (ListAdapter) parent.getAdapter();
            	Friend item = ca.getItem(position);
            }
        });
		m_adapter = new ListAdapter(context, R.layout.friends_cell, m_orders);
		listView.setAdapter(m_adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}
	
	/**
	 * Linear scan of INITIAL_SOUND; it is true only for the listed initial-sound letters, not for
	 * full syllables.
	 */
	private boolean isInitialSound(char searchar)
	{
		for(char c : INITIAL_SOUND)
			if(c == searchar) return true;
		return false;
	}

	/**
	 * Callers must check isHangul first, as matchString does. Example: for a character at
	 * HANGUL_BEGIN_UNICODE plus 2 times HANGUL_BASE_UNIT plus 5, the offset divides to index 2, so
	 * the third entry is returned.
	 */
	private char getInitialSound(char c )
	{
		int hanBegin = (c - HANGUL_BEGIN_UNICODE);
		int index = hanBegin / HANGUL_BASE_UNIT;
		return INITIAL_SOUND[index];
	}
	
	private static boolean isHangul(char c) {
		return HANGUL_BEGIN_UNICODE <= c && c <= HANGUL_LAST_UNICODE;
	}
	
	/**
	 * Substring search in which each search character matches either the identical character or,
	 * if it is an initial-sound letter, any syllable with that initial sound. Every start position
	 * from 0 to seof is tried and the first full match returns true. Example: value "abcd" and
	 * search "cd" give seof 2; starts 0 and 1 break at t=0, start 2 matches both characters, t
	 * reaches 2, and the method returns true. An empty search returns true at i=0.
	 */
	private boolean matchString(String value, String search)
	{
		int seof = value.length() - search.length();
		int slen = search.length();
		
		if(seof < 0) return false; // 검색어가 더 길면 false

		for(int i=0; i<=seof; i++) {
			int t=0;
			while( t < slen) {
				// If the search letter is an initial sound but the value character is not a
				// syllable, control falls through to the plain comparison, so a typed
				// initial-sound letter still matches the same letter in a name.
				if(isInitialSound(search.charAt(t)) && isHangul(value.charAt(i+t))) {
					// 초성 검색
					if(getInitialSound(value.charAt(i+t)) == search.charAt(t)) {
						t++;
						continue;
					}
				}
				else if(value.charAt(i+t) == search.charAt(t)) { // 일반 문자열 검색
					t++;
					continue;
				}
				break;
			}
			if(t == slen) return true;
		}
		return false;
	}
	
	/**
	 * Every edit reruns the adapter's filter with the whole current text; m_adapter stays null
	 * until contacts have loaded, and edits made before that are not applied.
	 */
	private void setSearchWindow(View v){
		inputSearch = (EditText) v.findViewById(R.id.inputSearch);
		inputSearch.setText("");
		inputSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {  
			}  
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
			}  
			@Override
			public void afterTextChanged(Editable s) {  
				if(m_adapter != null) m_adapter.filter(s.toString());
			}
		});
	}
	
	/**
	 * Cuts str to byteLength units, counting characters above 127 as 2 and the others as 1; null,
	 * empty or the text "null" yield "". Example: with byteLength 3 and "ab" followed by a
	 * character above 127, a and b bring the size to 2, the next character would need 4, so
	 * "ab..." is returned. Narrow characters that no longer fit are dropped without the "..."
	 * suffix while the loop goes on.
	 */
	private String subStringBytes(String str, int byteLength){

	    int retLength = 0;
	    int tempSize = 0;
	    int asc;

	    if(str == null || "".equals(str)|| "null".equals(str)) {
	        str = "";
	    }

	    int length = str.length();

	    for (int i = 1; i <= length; i++) {
	        asc = (int) str.charAt(i-1);
	        if(asc > 127){
	            if(byteLength < tempSize+2) return str.substring(0, retLength) + "...";
	            tempSize += 2;
	            retLength++;
	        }
	        else {
	            if(byteLength > tempSize){
	                tempSize++;
	                retLength++;
	            }
	        }
	    }
	    return str.substring(0, retLength);
	}

	
	private View footerView;

	/**
	 * Keeps the inflated view in footerView so that footercontrol removes the same instance.
	 */
	public void addfooter(int count, int rollowers) {
		footerView = getLayoutInflater().inflate(R.layout.list_footer, null);
		listView.addFooterView(footerView);   
	}
	
	/**
	 * The footer is removed only when rollowers is above 30; at 30 or below it stays.
	 */
	public void footercontrol(int count, int rollowers) {
		if(rollowers > 30) {
			listView.removeFooterView(footerView);
		}
	}
	
	/**
	 * Runs on the AsyncTask worker thread. It reads every phone row and skips rows whose number
	 * libphonenumber cannot parse for the default locale's country. It adds the rest when the name
	 * does not start with "#" and the number's type name contains MOBILE, storing the nationally
	 * formatted number. Both branches leave arraylist as a new empty list and set
	 * backPressAvailability.
	 */
	private void getFriends() {
	    Cursor cursor = queryContacts();
	    Locale locale = Locale.getDefault();
	    
        if (cursor != null) {
        	int end = cursor.getCount();
        	PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

	        arraylist = new ArrayList<Friend>();
	        if (cursor.moveToFirst()) {
	        	String friendNameFromDB;
		        int count = 0;
		        String phonenumberFromDB;
		        boolean ifMobile = true;
		        String phonenumberLocal;
	        	
	        	int idIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
	            do {
	            	int id = cursor.getInt(idIndex);
	            	// Columns 1 and 2 are DISPLAY_NAME and NUMBER, in the projection order set by
	            	// queryContacts.
	            	friendNameFromDB = cursor.getString(1);
	            	// Only dashes are stripped here; any other separators are left for the parser.
	            	phonenumberFromDB = cursor.getString(2).replace("-", "");
	            	String imageURL = "https://lh5.googleusercontent.com/-GYjS7zMpMKQ/VLYlmjJI8aI/AAAAAAAAA4E/u_Q8TF7DtzQ/s92/invite_icon_alarmrun.png";
	            	
	            			
	            	try {
	            		// The default locale's country is the default region, so numbers without a
	            		// country code are read as numbers of that country.
	            		Phonenumber.PhoneNumber phonenumberParsed = phoneUtil.parse(phonenumberFromDB, locale.getCountry());
	            		phonenumberLocal = phoneUtil.format(phonenumberParsed, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
	            		// The substring test accepts both MOBILE and FIXED_LINE_OR_MOBILE.
	            		ifMobile = phoneUtil.getNumberType(phonenumberParsed).toString().contains("MOBILE") ? true : false;
					} catch (NumberParseException e) {
						// In a do-while loop, continue still evaluates the loop condition, so the
						// cursor advances to the next row.
						continue;
					}
	            	// Each accepted row is added unchecked, with tag 1 and visit "100"; the
	            	// provider returns one row per phone number, so a contact with several mobile
	            	// numbers appears once per number.
	            	if(!friendNameFromDB.startsWith("#") && ifMobile && !phonenumberFromDB.isEmpty()) {
		                addFriend(friendNameFromDB, "", 1L, imageURL, "100", "", phonenumberLocal, false);
	            	}
	            } while(cursor.moveToNext() || count > end);
	        }
	        cursor.close();
	        backPressAvailability = true;
        } else {
        	backPressAvailability = true;
        	arraylist = new ArrayList<Friend>();
        }
	}
	
	/**
	 * Queries every phone number in the contacts provider (no selection), sorted by display name
	 * with localized collation; the columns come back in projection order: id, name, number.
	 */
	private Cursor queryContacts() {
		Uri people = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
		};
		
		String[] selectionArgs = null;
		String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		
		return context.getContentResolver().query(people, projection, null, selectionArgs, sortOrder);
	}
	
	/**
	 * Calls run directly, so getFriends executes on the calling thread; no new thread is started.
	 */
	public void getFriendThread() {
		new Runnable() {
			@Override
			public void run() {
				getFriends();
			}
		}.run();
	}
	
	/**
	 * Each call clears the current lists in the task constructor before a new load starts.
	 */
	public void getFriendsAsyncTask(ListView v) {
	     new getFriendsAsync(v, context).execute();
	}
	
	/**
	 * Loads contacts off the UI thread: the constructor and onPreExecute run on the calling
	 * thread, doInBackground calls getFriends, and onPostExecute publishes the result to the list.
	 */
	public class getFriendsAsync extends AsyncTask<Void, Void, Void> {
		  private ListView lv;
		  private final Context context;
		  getFriendsAsync(ListView v, Context _context) {
		    lv = v;
		    context = _context;
			if(arraylist != null) {
				arraylist.clear();
			}
			if(m_orders != null) {
				m_orders.clear();
			}
			if(m_adapter != null) {
				m_adapter.notifyDataSetInvalidated();
			}
			if(v != null) {
				v.invalidate();
			}
		  }

		  protected void onPreExecute() {
		    super.onPreExecute();
			// The progress dialog is stored in the outer field so that dismiss can close it if the
			// dialog is closed during loading.
			progressDialog = new ProgressDialog(context);
			progressDialog.show();
			progressDialog.setContentView(R.layout.custom_progressdialog);
			progressDialog.setIndeterminate(true);
			// Because the spinner is cancelable, back closes only the spinner; loading continues
			// and onPostExecute still runs.
			progressDialog.setCancelable(true);
		  }
		  
		  @Override
		  protected Void doInBackground(Void... params) {
			getFriends();
		    return null;
		  }
		  
		  protected void onProgressUpdate(Void... values) {
		    super.onProgressUpdate(values);
		  }

		  @Override
		  protected void onPostExecute(Void result) {
			// Runs on the UI thread after getFriends. Every friend that getFriends adds is
			// unchecked, so this sort keeps the name order from the query.
			Collections.sort(m_orders, CHECKED_FIRST);
		    // arraylist gets its own list holding the same references, so filter can clear
		    // m_orders without losing the full list.
		    if(arraylist != null) {
		    	arraylist.clear();
		      arraylist.addAll(m_orders);
		    }
		    setListAdapter();
		    m_adapter.notifyDataSetInvalidated();
		    lv.invalidate();
		    crossImageView.setVisibility(View.VISIBLE);
		    progressDialog.dismiss();
		  }
	}

	/**
	 * Renders Friend rows with a checkbox; items is the same m_orders list that setListAdapter
	 * passes in, so getView reads the rows that filter leaves in m_orders.
	 */
	private class ListAdapter extends ArrayAdapter<Friend> {
		private ArrayList<Friend> items;
		private DisplayImageOptions options;
		
		public ListAdapter(Context context, int textViewResourceId, ArrayList<Friend> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				// This always inflates friends_cell_multiple, whatever resource id the constructor
				// received; a recycled row is reused and rebound below.
				v = getLayoutInflater().inflate(R.layout.friends_cell_multiple, null);
			}
			
			// A position past the end of m_orders, or a negative one, returns the row view without
			// binding it.
			if(!(position > (m_orders.size()-1))) {
				if(items.size() != 0) {
					if(!(position < 0)) {
						final Friend p = items.get(position);
						// Display options are rebuilt for each bound row; a missing or failed
						// image falls back to the launcher icon, and images fade in over 300 ms.
						options = new DisplayImageOptions.Builder()
							.showImageForEmptyUri(R.drawable.ic_launcher)
							.showImageOnFail(R.drawable.ic_launcher)
							.resetViewBeforeLoading(true)
							.cacheOnDisk(true)
							.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.considerExifParams(true)
							.displayer(new FadeInBitmapDisplayer(300))
							.build();
						if (p != null) {
							final TextView tt = (TextView) v.findViewById(R.id.title);
							TextView bt = (TextView) v.findViewById(R.id.description);
							TextView vt = (TextView) v.findViewById(R.id.visit);
							CheckBox cb = (CheckBox) v.findViewById(R.id.inviteCheckbox);
							CircularImageView iv = (CircularImageView) v.findViewById(R.id.imageCell);
							if (tt != null) {
								tt.setText(p.getTitle());
							}
							if (vt != null)   {
								vt.setText("Visitors : " + p.getVisit());
							}
							if (iv != null)   {
								imageLoaderUniverse.displayImage(p.getImageURL(), iv, options);
							}
							// The checkbox carries its Friend as a tag, so the listener finds the
							// friend of the current row even after the row is recycled.
							cb.setTag(p);
							
							// setTag runs before setChecked, so on a recycled row the previous
							// listener, which fires here, reads the new tag and writes that
							// friend's own value back. If the order were reversed, the previous
							// friend would be overwritten.
							if(p.get_checked() == true) {
								cb.setChecked(true);
							} else {
								cb.setChecked(false);
							}
							cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									 Friend p = (Friend) buttonView.getTag();
									 
									 // wp == p compares references; arraylist and m_orders share
									 // the same Friend objects, so the assignment after the loop
									 // updates the state both lists see.
									 for(Friend wp:arraylist){
										 if(wp == p) {
											 wp.set_checked(isChecked);
										 }
									 }
									 p.set_checked(isChecked);
								}
							});
						}
					}
				}
			}
			return v;
		}
		
		// Filters the list by title, also matching Hangul initial sounds
		public void filter(String charText) {
			// Both the query and the titles are lower-cased with the default locale, so letters
			// match without regard to case; empty text restores the full list from arraylist in
			// its loaded order.
			charText = charText.toLowerCase(Locale.getDefault());
			m_orders.clear();
			if(arraylist != null) {
				if (charText.length() == 0) {
					m_orders.addAll(arraylist);
				}  
				else
				{
					for (Friend wp : arraylist)
					{
						if (matchString(wp.getTitle().toLowerCase(Locale.getDefault()), charText)) 
						{
							 m_orders.add(wp);
						}
					}
				} 
			}
			// Redraws from m_orders, the list this adapter was created with.
			notifyDataSetChanged();
		}
	}  	
}
