/*
 * Shows a scoreboard list of level rows mixed with sponsor entries, which are fetched as a JSON
 * array from a server page chosen by the device language. onCreate builds the list and its
 * adapter, calls setContents to send the request, and reads the user's score from the intent.
 * mHandler receives the array, turns each entry into an adItem through putAditems, refreshes the
 * adapter and scrolls near the user's row. The adapter and the handler share the static currScore
 * and mycellPosition, which locate the user's row through BaseApplication helpers. Tapping a row
 * opens a store page or a sponsor web page depending on the entry's type, and the action bar
 * offers a sponsor contact email.
 */
package com.syverio.aux.help;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syverio.alarmrun.R;
import com.syverio.base.BaseActivity;
import com.syverio.base.BaseApplication;
import com.syverio.mikhaellopez.circularimageview.CircularImageView;

import info.qualetro.simplehud.SimpleHUD;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivityScore extends BaseActivity {

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Draws each row from m_orders; the position also serves as a level index, so row n shows the
     * threshold and level icon that BaseApplication maps to cell n.
     */
    private class ListAdapter extends ArrayAdapter<adItem> {

        private ArrayList<adItem> items;

        public ListAdapter(Context context, int textViewResourceId, ArrayList<adItem> _items) {
            super(context, textViewResourceId, _items);
            this.items = _items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;

            final adItem p = items.get(position);


            // Recycled views are reused as they are, so every view below is set or hidden on each
            // call; this keeps text and visibility from another row from showing through.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.score_promo_cell, null);
            } else {
                v = convertView;
            }

            // alternate row colours
            // Even positions get the darker green, odd positions the lighter one.
            int rowParity = position % 2;

            if (rowParity == 0) {
                v.setBackgroundColor(Color.parseColor("#2ec2a5"));
            } else {
                v.setBackgroundColor(Color.parseColor("#6bceb4"));
            }

            // Row index of the user's current level, found as score to icon to cell position and
            // recomputed for each row from the static currScore.
            int myLevelToPosition = BaseApplication.getGlobalInstanceContext().findCellToPosition(BaseApplication.getGlobalInstanceContext().findScoreIcon(currScore));

            TextView tv_score = (TextView) v.findViewById(R.id.score);
            tv_score.setText(String.valueOf(BaseApplication.getGlobalInstanceContext().findScoreThresholdFromCellPosition(position)));

            ImageView iv_score = (ImageView) v.findViewById(R.id.airplane);
            int level = BaseApplication.getGlobalInstanceContext().findLevelFromCellPosition(position);
            String iconName;
            // Rows at or after the user's row show their numbered icon, zero-padded to two digits
            // (level 7 gives level_07, level 12 gives level_12); earlier rows show level_hidden.
            if (position >= myLevelToPosition) {
                String iconString;
                if (level < 10)
                    iconString = "0" + level;
                else iconString = "" + level;
                iconName = "level_" + iconString;
            } else {
                iconName = "level_hidden";
            }
            // The drawable is looked up by name at run time, so the name built above must match a
            // drawable in this package for an icon to be found.
            int resid = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
            iv_score.setImageResource(resid);


            LinearLayout ll = (LinearLayout) v.findViewById(R.id.whiteBox);
            TextView tv_description = (TextView) v.findViewById(R.id.description);
            CircularImageView iv_icon = (CircularImageView) v.findViewById(R.id.ad_image_icon);
            TextView tv_title = (TextView) v.findViewById(R.id.title);
            ImageView me = (ImageView) v.findViewById(R.id.iamhere);
            TextView tv_dateRemaining = (TextView) v.findViewById(R.id.dateRemaining);

            // rows without an active ad only show the current-score box at the user's position
            if (p != null && ("".equals(p.getAdType()) || "E".equals(p.getAdType()))) {
                // Hidden first so that a recycled view does not keep the box from an earlier row;
                // only the user's row turns it back on.
                ll.setVisibility(View.INVISIBLE);

                if (myLevelToPosition == position) {
                    ll.setVisibility(View.VISIBLE);
                    tv_description.setText(context.getResources().getString(R.string.alarmRunCurrScore, currScore));
                    iv_icon.setVisibility(View.GONE);
                    // A remaining value at or below zero shows the congratulation texts; otherwise
                    // the remaining count is formatted into the howmuchleft string.
                    int remaining_score = BaseApplication.getGlobalInstanceContext().findRemainingScore(currScore);
                    if (remaining_score <= 0) {

                        tv_title.setText(context.getResources().getString(R.string.congula));
                        tv_dateRemaining.setText(context.getResources().getString(R.string.theBestScore));

                    } else {
                        tv_title.setText(context.getResources().getString(R.string.gogo));
                        tv_dateRemaining.setText(context.getResources().getString(R.string.howmuchleft, BaseApplication.getGlobalInstanceContext().findRemainingScore(currScore)));

                    }
                    me.setVisibility(View.VISIBLE);

                    // The marker animates each time this row is bound, for example again when it
                    // scrolls back into view.
                    YoYo.with(Techniques.Tada)
                            .duration(1400)
                            .playOn(me);
                } else {

                    me.setVisibility(View.GONE);

                }
            } else {
                // Active ads show their icon, name and a tilde-prefixed expiry, which
                // BaseApplication formats from the stored Date.
                ll.setVisibility(View.VISIBLE);
                iv_icon.setVisibility(View.VISIBLE);
                imageLoaderUniverse.displayImage(p.getAdIcon(), iv_icon, options);
                tv_description.setText(context.getResources().getString(R.string.applyit));
                tv_title.setText(p.getAdName());
                tv_dateRemaining.setText("~" + BaseApplication.getGlobalInstanceContext().formatTimeString(p.getAdExpiry()));
                // An ad row can also be the user's row, in which case it carries the marker as
                // well.
                if (myLevelToPosition == position) {
                    me.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.Tada).duration(1400).playOn(me);
                } else me.setVisibility(View.GONE);
            }

            return v;
        }
    }

    ListAdapter m_adapter;
    /**
     * Backing list shared by the adapter and putAditems; entries are inserted at index 0, so rows
     * appear in the reverse order of the JSON array.
     */
    ArrayList<adItem> m_orders = new ArrayList<adItem>();
    private ProgressDialog progressDialog;

    /**
     * Receives the server reply posted under the code that setContents passes; for that code
     * msg.obj is read as a JSONArray of ad entries.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 0) {
            }
            if (msg.what == 65212) {
                // set the result in adapter
                String adName = null;
                String adIcon = null;
                String adURL = null;
                String adType = null;
                String adDescription = null;
                String adExpiry = null;
                String adEmail = null;
                String adLogo = null;
                String adLandingPage = null;
                int adLevel = 0;
                int sizeofData = ((JSONArray) msg.obj).length();

                for (int i = 0; i < sizeofData; i++) {
                    try {
                        JSONObject data = ((JSONArray) msg.obj).getJSONObject(i);
                        adName = data.getString("adName");
                        adIcon = data.getString("adIcon");
                        adLevel = data.getInt("adLevel");
                        adURL = data.getString("adUrl");
                        adType = data.getString("adType");
                        adDescription = data.getString("adDescription");
                        adEmail = data.getString("adEmail");
                        adExpiry = data.getString("adExpiry");
                        adLogo = data.getString("adLogo");
                        adLandingPage = data.getString("adLandingPage");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    putAditems(adLevel, adLogo, adName, adIcon, adURL, adType, adDescription, adEmail, adExpiry, adLandingPage);
                }
                // A single refresh after the whole array has been added.
                m_adapter.notifyDataSetChanged();

                // The level count is stored as the array length minus one, e.g. 12 entries give
                // 11.
                BaseApplication.getGlobalInstanceContext().setLevelNum(sizeofData - 1);
                SimpleHUD.dismiss();
            }
            // Runs for every message: places the user's row three rows below the top, e.g. cell 7
            // selects row 4; cells 0 to 3 select the row itself.
            int scroll;
            if (mycellPosition > 3) {
                scroll = mycellPosition - 3;
            } else {
                scroll = mycellPosition;
            }
            listView.setSelection(scroll);
        }
    };

    /**
     * Static, so the values are shared by every instance of this screen; onCreate overwrites them
     * from the intent on each start.
     */
    private static int currScore = 0;
    private static int mycellPosition = 0;
    ListView listView;
    ImageView iv_x;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading overlay stays up until the handler has filled the list or back is pressed.
        SimpleHUD.showLoadingMessage(this, "", false);
        setContentView(R.layout.ad_score_translucent_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setActionBarTitle("AlarmRun ScoreBoard");

        listView = (ListView) findViewById(R.id.score_list);
        // The adapter wraps m_orders itself, so items added by putAditems appear once
        // notifyDataSetChanged is called.
        m_adapter = new ListAdapter(HelpActivityScore.this, R.layout.score_promo_cell, m_orders);
        listView.setAdapter(m_adapter);
        setContents();
        listView.requestFocusFromTouch();

        // A missing extra gives score 0, which still goes through findScoreIcon and
        // findCellToPosition to give a row index.
        currScore = getIntent().getIntExtra("currScore", 0);
        int myScoreIcon = BaseApplication.getGlobalInstanceContext().findScoreIcon(currScore);
        mycellPosition = BaseApplication.getGlobalInstanceContext().findCellToPosition(myScoreIcon);

        // open the item depending on its adType
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListAdapter ca = (ListAdapter) parent.getAdapter();
                adItem ls = ca.getItem(position);

                String type = ls.getAdType();
                // In the TSTORE build, taps on rows do nothing.
                if (BaseApplication.getBuildTarget() != BaseApplication.BuildStoreType.TSTORE) { //do not use this in t-store build
                    // IG and OG both open the store page for the package name held in the entry's
                    // URL; OW opens the sponsor web page with the entry's details; any other type
                    // is ignored.
                    if (type.equals("IG")) {
                        movetoAppStore(ls.getURL());
                    } else if (type.equals("OG")) {
                        movetoAppStore(ls.getURL());
                    } else if (type.equals("OW")) {
                        Intent i = new Intent(HelpActivityScore.this, SponsorWebViewActivity.class);
                        i.putExtra("UrlDetail", ls.getURL());
                        i.putExtra("email", ls.getAdEmail());
                        i.putExtra("sponsorLogo", ls.getAdLogo());
                        i.putExtra("adLandingPage", ls.getAdLandingPage());
                        i.putExtra("description", ls.getAdDescription());
                        i.putExtra("product", ls.getAdName());

                        // apply is true only when the tapped row is at or after the user's row,
                        // the same rows whose numbered level icons are shown.
                        if (mycellPosition <= position) {
                            i.putExtra("apply", true);
                        } else {
                            i.putExtra("apply", false);
                        }

                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    } else if (type.equals("E")) {
                        //do nothing yet
                    }
                }
            }
        });

    }

    /**
     * Picks the page from the device language: a supported code such as en would give
     * alarm_score_listview_en.html, and any other gives the _nothing page; the reply reaches
     * mHandler under the code it checks.
     */
    private void setContents() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String serverScript;
        if (BaseApplication.getGlobalInstanceContext().checkIfLanguageSupport(language)) {
            serverScript = "/alarm_score_listview_" + language + ".html";
        } else {
            serverScript = "/alarm_score_listview_nothing.html";
        }
        client.getJsonWithHandler(serverScript, mHandler, 65212);
    }

    /**
     * Builds an adItem from one entry, parsing the expiry as yyyy-MM-dd HH:mm in the default
     * locale, and inserts it at the front of m_orders.
     */
    private void putAditems(int _adLevel, String _adLogo, String _adName, String _adIcon, String _adURL, String _adType,
                            String _adDescription, String _adEmail, String _adExpiry, String _adLandingPage) {

        long now = System.currentTimeMillis();
        Date nowdate = new Date(now);
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm", Locale.getDefault());

        // A null expiry is replaced by the current time, which is not after itself, so that entry
        // is not marked expired.
        Date _adExpiryManupulated = null;
        try {
            if (_adExpiry != null) {
                _adExpiryManupulated = dateFormat.parse(_adExpiry);
            } else _adExpiryManupulated = nowdate;
            // expired ads are marked with type "E"
            if (nowdate.after(_adExpiryManupulated)) {
                _adType = "E";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            adItem p = new adItem(_adLevel, _adLogo, _adName, _adIcon, _adURL, _adType, _adDescription, _adEmail, _adExpiryManupulated, _adLandingPage);
            m_orders.add(0, p);
        }

    }

    /**
     * One entry as shown in the list; its type may already have been replaced with E by
     * putAditems, and its expiry is held as a Date.
     */
    private class adItem {
        String adName = null;
        String adIcon = null;
        String adurl = null;
        String adtype = null;
        String adDescription = null;
        private String adEmail = null;
        private Date adExpiry = null;
        int adLevel = 0;
        private String adLogo = null;
        private String adLandingPage = null;

        public adItem(int _adLevel, String _adLogo, String _adName, String _adIcon, String _adurl, String _adtype,
                      String _adDescription, String _adEmail, Date _adExpiry, String _adLandingPage) {
            adName = _adName;
            adIcon = _adIcon;
            adurl = _adurl;
            adtype = _adtype;
            adDescription = _adDescription;
            adLevel = _adLevel;
            adEmail = _adEmail;
            adExpiry = _adExpiry;
            adLogo = _adLogo;
            adLandingPage = _adLandingPage;

        }

        public String getAdName() {
            return adName;
        }

        public String getAdIcon() {
            return adIcon;
        }

        public String getURL() {
            return adurl;
        }

        public String getAdType() {
            return adtype;
        }

        public String getAdDescription() {
            return adDescription;
        }

        public String getAdLogo() {
            return adLogo;
        }

        public int getAdLevel() {
            return adLevel;
        }

        public String getAdEmail() {
            return adEmail;
        }

        public void setAdEmail(String adEmail) {
            this.adEmail = adEmail;
        }

        public Date getAdExpiry() {
            return adExpiry;
        }

        public void setAdExpiry(Date adExpiry) {
            this.adExpiry = adExpiry;
        }

        public String getAdLandingPage() {
            return adLandingPage;
        }

        public void setAdLandingPage(String adLandingPage) {
            this.adLandingPage = adLandingPage;
        }
    }

    /**
     * Tries the market URI first and falls back to the store's web address when no activity can
     * handle it.
     */
    private void movetoAppStore(String appPackageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Adds the Sponsor item with id 1, the id matched in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, 1, 0, "Sponsor").setIcon(R.drawable.ic_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /**
     * Dismisses the loading overlay so it does not outlive the screen when back is pressed before
     * the data arrives.
     */
    @Override
    public void onBackPressed() {
        SimpleHUD.dismiss();
        super.onBackPressed();
        HelpActivityScore.this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // app icon in action bar clicked; go back
                this.onBackPressed();
                return true;

            case 1:
                //send contacting email
                sendAsSponsor();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens a chooser for a plain-text send intent with a fixed recipient, subject and body.
     */
    private void sendAsSponsor() {
        String address = "sponsor@mail.example";
        String subject = "I want to be a sponsor, (응원군이 되길 원합니다.)";
        String text = "I want to be a sponsor for AlarmRunners who are early birds. (일찍 일어나는 사람들에게 스폰서가 되고 싶습니다)";
        String[] address_list = {address};

        Intent email_intent = new Intent(Intent.ACTION_SEND);
        email_intent.putExtra(Intent.EXTRA_EMAIL, address_list);
        email_intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        email_intent.putExtra(Intent.EXTRA_TEXT, text);
        email_intent.setType("text/plain");
        startActivity(Intent.createChooser(email_intent, "Contact to be a sponsor"));
    }
}
