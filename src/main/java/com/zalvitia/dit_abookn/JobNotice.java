/*
 * Shows a list of story entries fetched from a server, and opens a detail screen when a row is
 * tapped. onCreate resets the shared static list state, wires the list and back button, then calls
 * recvnotice_notice. That method first calls get_internet, which returns true when neither mobile
 * nor Wi-Fi is connected, and stops there. Otherwise it POSTs to the joburl resource plus
 * "de_p_dit_story_list" and parses the JSON reply into Feed rows for FeedAdapter, or shows a
 * single NoFeedAdapter placeholder row when the reply is empty. onResume copies the first stored
 * login row from the local "xid_menu" database into static fields of Xidstory_main.
 */
package com.zalvitia.dit_abookn;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobNotice  extends Activity implements View.OnTouchListener{
    /**
     * One list row holding the fifteen string values of one "story_list" JSON object. Of these,
     * the row view and the tap handler read only suser_name, sf_subject, sf_writedate and sf_num.
     */
    class Feed {
        private String sf_num;
        private String suser_id;
        private String suser_image;
        private String suser_name;
        private String gl_name;
        private String sf_subject;
        private String sf_file;
        private String sf_writedate;
        private String sf_update;
        private String sf_modifydate;
        private String sf_delete;
        private String gl_num;
        private String sf_reply;
        private String sf_gubun;
        private String sf_like;

        /**
         * Parameters are positional and all Strings, so the compiler cannot catch a swapped pair.
         * recvnotice_notice passes the JSON keys in exactly this order.
         */
        public Feed(String gsf_num, String gsuser_id, String gsuser_image,
                    String gsuser_name, String ggl_name, String gsf_subject,
                    String gsf_file, String gsf_writedate, String gsf_update,
                    String gsf_modifydate, String gsf_delete, String ggl_num,
                    String gsf_reply, String gsf_gubun, String gsf_like) {
            sf_num = gsf_num;
            suser_id = gsuser_id;
            suser_image = gsuser_image;
            suser_name = gsuser_name;
            gl_name = ggl_name;
            sf_subject = gsf_subject;
            sf_file = gsf_file;
            sf_writedate = gsf_writedate;
            sf_update = gsf_update;
            sf_modifydate = gsf_modifydate;
            sf_delete = gsf_delete;
            gl_num = ggl_num;
            sf_reply = gsf_reply;
            sf_gubun = gsf_gubun;
            sf_like = gsf_like;
        }

        public String getsf_num() {
            return sf_num;
        }

        public String getsuser_id() {
            return suser_id;
        }

        public String getsuser_image() {
            return suser_image;
        }

        public String getsuser_name() {
            return suser_name;
        }

        public String getgl_name() {
            return gl_name;
        }

        public String getsf_subject() {
            return sf_subject;
        }

        public String getsf_file() {
            return sf_file;
        }

        public String getsf_writedate() {
            return sf_writedate;
        }

        public String getsf_update() {
            return sf_update;
        }

        public String getsf_modifydate() {
            return sf_modifydate;
        }

        public String getsf_delete() {
            return sf_delete;
        }

        public String getgl_num() {
            return gl_num;
        }

        public String getsf_reply() {
            return sf_reply;
        }

        public String getsf_gubun() {
            return sf_gubun;
        }

        public String getsf_like() {
            return sf_like;
        }

        public void setsf_num(String gsf_num) {
            sf_num = gsf_num;
        }

        public void setsuser_id(String gsuser_id) {
            suser_id = gsuser_id;
        }

        public void setsuser_image(String gsuser_image) {
            suser_image = gsuser_image;
        }

        public void setsuser_name(String gsuser_name) {
            suser_name = gsuser_name;
        }

        public void setgl_name(String ggl_name) {
            gl_name = ggl_name;
        }

        public void setsf_subject(String gsf_subject) {
            sf_subject = gsf_subject;
        }

        public void setsf_file(String gsf_file) {
            sf_file = gsf_file;
        }

        public void setsf_writedate(String gsf_writedate) {
            sf_writedate = gsf_writedate;
        }

        public void setsf_update(String gsf_update) {
            sf_update = gsf_update;
        }

        public void setsf_modifydate(String gsf_modifydate) {
            sf_modifydate = gsf_modifydate;
        }

        public void setsf_delete(String gsf_delete) {
            sf_delete = gsf_delete;
        }

        public void setgl_num(String ggl_num) {
            gl_num = ggl_num;
        }

        public void setsf_reply(String gsf_reply) {
            sf_reply = gsf_reply;
        }

        public void setsf_gubun(String gsf_gubun) {
            sf_gubun = gsf_gubun;
        }

        public void setsf_like(String gsf_like) {
            sf_like = gsf_like;
        }
    }

    /**
     * Adapter for the real story rows; items is the same list passed to super, so getItem(pos) and
     * items.get(pos) return the same Feed.
     */
    private class FeedAdapter extends ArrayAdapter<Feed> {
        private ArrayList<Feed> items;

        public FeedAdapter(Context context, int textViewResourceId,
                           ArrayList<Feed> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        /**
         * Reuses convertView when the ListView recycles a row and inflates listview_item only for
         * a new one. Each TextView is set only if the layout has it. A null Feed leaves a recycled
         * view showing its previous row's text.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.listview_item, null);
            }
            Feed o = items.get(position);
            if (o != null) {
                TextView username = v.findViewById(R.id.tvUser_name);
                TextView subject = v.findViewById(R.id.tvSubject);
                TextView writedate = v.findViewById(R.id.tvWriteDate);
                if (username != null) {
                    username.setText(o.getsuser_name());
                }
                if (subject != null) {
                    subject.setText(o.getsf_subject());
                }
                if (writedate != null) {
                    writedate.setText(o.getsf_writedate());
                }
            }
            return v;
        }
    }

    /**
     * Adapter for the empty case: every position renders the nofeeditem layout and ignores its
     * Feed. It is given one dummy Feed so that exactly one placeholder row appears.
     */
    private class NoFeedAdapter extends ArrayAdapter<Feed> {
        private ArrayList<Feed> items;

        public NoFeedAdapter(Context context, int textViewResourceId,
                             ArrayList<Feed> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        /**
         * The layout is inflated once and reused afterwards; it has no fields to fill.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.nofeeditem, null);
            }

            return v;
        }
    }

    /**
     * These fields are static, so they outlive this Activity instance and are shared across
     * instances; onCreate reassigns the ones the list depends on.
     */
    static ListView mylistview;
    static ArrayList<Feed> m_orders;
    static FeedAdapter m_adapter;
    static ArrayList<Feed> m_ordersno;
    static NoFeedAdapter m_adapterno;
    String Lurl = "list";
    static String gubun = "";
    /**
     * Holds the number of entries in the last "Ok" reply as a decimal string; onCreate resets it
     * to "0".
     */
    static String lastpos;
    static String hpos;
    static String dpos;
    static int spos;
    static String scode = "";
    static String wnum = "";
    static int scpos;
    static Button backbutton;
    static TextView mtext;
    static LinearLayout titlebar;
	kisa shinc;
	String glnum;
	/**
	 * A single Toast is shared so that a new message replaces the text of the current one rather
	 * than queuing another popup.
	 */
	static Toast t;

	/**
	 * Rows are looked up through m_adapter, so pos maps to m_orders. While the placeholder is
	 * shown, m_adapter is still the null set in onCreate, so a tap on the placeholder row does
	 * nothing. The four extras are the only Feed fields passed to JobNoticeSangese.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int pos, long i) {
			if (m_adapter == null)
				return;
			Feed firecord = m_adapter.getItem(pos);
			Intent skey = new Intent(getApplicationContext(), JobNoticeSangese.class);
			skey.putExtra("sf_num", firecord.getsf_num());
			skey.putExtra("suser_name", firecord.getsuser_name());
			skey.putExtra("sf_subject", firecord.getsf_subject());
			skey.putExtra("sf_writedate", firecord.getsf_writedate());
			startActivity(skey);
		}
	};
	/**
	 * Builds the Toast from the application context on first use; later calls only change its text
	 * before showing it again.
	 */
	public void toastshow(String msg) {
		if(t==null) {
			t = Toast.makeText(getApplicationContext(), msg,
					Toast.LENGTH_SHORT);
		} else {
			t.setText(msg);
		}
		t.show();
	}
	/**
	 * The views and listener must be set up before recvnotice_notice runs, because its reply
	 * callback calls mylistview.setAdapter.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jobnotice);
		lastpos = "0";
		hpos = "0";
		dpos = "0";
		mtext = findViewById(R.id.maintext);	
		mylistview = findViewById(R.id.mlist);
		mylistview.setOnItemClickListener(itemClickListener);
		// A fresh list, so rows from an earlier instance are not appended to or shown again.
		m_orders = new ArrayList<Feed>(1);
		// No adapter from an earlier instance: taps wait for this instance's own list.
		m_adapter = null;
		titlebar = findViewById(R.id.titlebar);
		backbutton = findViewById(R.id.backbutton);
		shinc = new kisa();
		backbutton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The fetch is started last, after every static the callback touches has been reset.
		scpos = 0;
		recvnotice_notice();
	}
	/**
	 * Reads the first row of xid_log2. If the table is empty, the Xidstory_main fields keep their
	 * earlier values. The cursor and database are closed on every resume.
	 */
	@Override
	public void onResume() {
		PersistentCookieStore myCookieStoremain = Xidstory_main.myCookieStoremain;
		SQLiteDatabase webDB = openOrCreateDatabase("xid_menu",
				Context.MODE_PRIVATE, null);
		String query = "select xid_id ,xid_pass,xid_name,xid_reid,xid_gubun from xid_log2";
		Cursor myCursor = webDB.rawQuery(query, null);
		myCursor.moveToFirst();
		if (myCursor.getCount() > 0) {
			Xidstory_main.xidid = myCursor.getString(0);
			Xidstory_main.xidpass = myCursor.getString(1);
			Xidstory_main.xidname = myCursor.getString(2);
			Xidstory_main.did = myCursor.getString(3);
		}
		myCursor.close();
		webDB.close();
		super.onResume();
	}
    /**
     * Loads the list once per call; rows are appended to m_orders, so a second call in the same
     * instance would add the same entries again after the first set.
     */
    public void recvnotice_notice() {
        if (get_internet()) {
            return;
        }
        String furl = getResources().getString(R.string.joburl) + "de_p_dit_story_list";
        AsyncHttpClient client = new AsyncHttpClient();
        // Timeout of 25 × 1000 = 25000 ms.
        client.setTimeout(25 * 1000);
        client.post(furl, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes with the platform default charset. The JSON must have a "base" object
                // with an "xmsg" string, or parsing ends in the catch below.
                String jsonStr = new String(responseBody);
                Log.e("down", jsonStr);
                try {
                    JSONObject root = new JSONObject(jsonStr);
                    JSONObject baseobj = root.getJSONObject("base");
                    String base = baseobj.getString("xmsg");
                    if (base.equals("NoLogin")) {
                        // Opens the login screen at most once per 10 seconds. For example, with
                        // logouttime at 100000 ms, a reply at 105000 gives 5000, which is not over
                        // 10000, so nothing opens. A reply at 111000 gives 11000, which opens
                        // login and moves logouttime to 111000.
                        if (System.currentTimeMillis() - Xidstory_main.logouttime > 10000) {
                            Xidstory_main.logouttime = System.currentTimeMillis();
                            Intent skey = new Intent(getApplicationContext(), loginActivity.class);
                            skey.putExtra("mode", "prelogin");
                            startActivity(skey);
                        }
                    }
                    // Each getString throws JSONException if its key is absent, which ends the
                    // loop. Rows added before that stay in m_orders, but no adapter is attached
                    // during that call.
                    if (base.equals("Ok")) {
                        SQLiteDatabase webDB = openOrCreateDatabase("xid_menu",
                                Context.MODE_PRIVATE, null);
                        JSONObject sub_body = root.getJSONObject("result");
                        JSONArray result_body = sub_body.getJSONArray("story_list");
                        int nncnt = result_body.length();
                        for (int i1 = 0; i1 < nncnt; i1++) {
                            Feed fd = new Feed(
                                    result_body.getJSONObject(i1).getString("sf_num"),
                                    result_body.getJSONObject(i1).getString("suser_id"),
                                    result_body.getJSONObject(i1).getString("suser_image"),
                                    result_body.getJSONObject(i1).getString("suser_name"),
                                    result_body.getJSONObject(i1).getString("gl_name"),
                                    result_body.getJSONObject(i1).getString("sf_subject"),
                                    result_body.getJSONObject(i1).getString("sf_file"),
                                    result_body.getJSONObject(i1).getString("sf_writedate"),
                                    result_body.getJSONObject(i1).getString("sf_update"),
                                    result_body.getJSONObject(i1).getString("sf_modifydate"),
                                    result_body.getJSONObject(i1).getString("sf_delete"),
                                    result_body.getJSONObject(i1).getString("gl_num"),
                                    result_body.getJSONObject(i1).getString("sf_reply"),
                                    result_body.getJSONObject(i1).getString("sf_gubun"),
                                    result_body.getJSONObject(i1).getString("sf_like"));
                            m_orders.add(fd);
                        }
                        // For example, 12 entries make lastpos "12", and an empty array makes it
                        // "0".
                        lastpos = Integer.toString(nncnt);
                        // Empty reply: a dummy Feed with every field "1" only gives NoFeedAdapter
                        // one item, so one placeholder row is drawn.
                        if (nncnt == 0) {
                            m_ordersno = new ArrayList<Feed>(1);
                            if (m_ordersno != null) {
                                m_ordersno.clear();
                            }
                            Feed fd = new Feed(
                                    "1",
                                    "1",
                                    "1",
                                    "1",
                                    "1",
                                    "1",
                                    "1",
                                    "1",
                                    "1",
                                    "1",
                                    "1",
                                    "1",
                                    "1",
                                    "1",
                                    "1");
                            m_ordersno.add(fd);
                            m_adapterno = new NoFeedAdapter(getApplicationContext(), R.layout.nofeeditem, m_ordersno);
                            mylistview.setAdapter(m_adapterno);
                            m_adapterno.notifyDataSetChanged();
                        } else {
                            // The adapter wraps m_orders itself, so m_adapter.getItem(pos) in the
                            // tap handler reads the same list.
                            m_adapter = new FeedAdapter(getApplicationContext(), R.layout.listview_item, m_orders);
                            mylistview.setAdapter(m_adapter);
                            m_adapter.notifyDataSetChanged();
                        }
                        webDB.close();
                    }
                } catch (JSONException e) {
                    // A parse error is only logged; the list keeps whatever adapter it already
                    // had.
                    Log.e("shin", e.getMessage());
                }
            }
            // Any HTTP failure or timeout shows the all_message2 text and leaves the list
            // unchanged.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                toastshow(getText(R.string.all_message2).toString());
            }
        });

    }
	/**
	 * The result is inverted: true means no network, and the caller then stops. Mobile is checked
	 * first, then Wi-Fi, and either being CONNECTED returns false at once. If neither is
	 * connected, it shows chmsg_str4 and returns true. Any exception returns false, so the fetch
	 * still runs.
	 */
	public boolean get_internet() {
		ConnectivityManager cm = null;
		android.net.NetworkInfo.State mobile = null;
		android.net.NetworkInfo.State wifi = null;
		boolean result = false;

		try {
			cm = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
					&& cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
							.getState() != null) {
				mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
						.getState();
				if (mobile == android.net.NetworkInfo.State.CONNECTED) {
					return false;
				}
			}

			// result is never set to true, so only the Wi-Fi state decides this branch.
			if (result == false
					&& cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
							.getState() != null) {
				wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
						.getState();
				if (wifi == android.net.NetworkInfo.State.CONNECTED) {
					return false;
				}
			}

			if (result == false) {
				toastshow(getText(R.string.chmsg_str4).toString());
				return true;
			}

		} catch (Exception e) {
			return false;
		}

		return false;
	}
	/**
	 * Built by onCreateDialog for id DEFAULT_PROGRESS_BAR (1): an indeterminate spinner that the
	 * user can cancel.
	 */
	ProgressDialog dlgProgress;
	final int DEFAULT_PROGRESS_BAR = 1;
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DEFAULT_PROGRESS_BAR:
			dlgProgress = new ProgressDialog(this);
			dlgProgress.setMessage(getText(R.string.all_message3).toString());
			dlgProgress.setIndeterminate(true);
			dlgProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dlgProgress.setCancelable(true);

			return dlgProgress;
		}
		// Any other id is passed to the Activity's default handling.
		return super.onCreateDialog(id);
	}
	/**
	 * Returns false so the touch is not consumed and the touched view still gets its normal
	 * handling.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}
}
