/*
 * Shows the detail of one job notice as a list. onCreate reads the notice number, author, subject
 * and write date from the launching intent's extras and, only when extras exist, calls
 * receive_sangse. receive_sangse posts the notice number with the signed-in id and name from
 * Xidstory_main and waits for a JSON reply. An "Ok" reply is flattened into 33 Feed rows read from
 * three objects of the result, shown under a header built from the extras, and FeedAdapter draws
 * them as section rows or label-value rows. A "NoLogin" reply opens the login screen, and a
 * missing network or a failed request only shows a toast.
 */
package com.zalvitia.dit_abookn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JobNoticeSangese extends Activity implements View.OnTouchListener {
    static Toast t;

    public void toastshow(String s) {
        // Created on first use with the application as context, so it keeps no finished
        // activity. Later calls only swap the text.
        if (t == null) t = Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT);
        else {
            t.setText(s);
        }
        t.show();
    }


	static ListView  mylistview;
	static ArrayList<Feed> m_ordersno;
	/**
	 * Rows built from an Ok reply; receive_sangse appends 33 rows to it for each such reply.
	 */
	static ArrayList<Feed> m_orders;
	static FeedAdapter m_adapter;


	/**
	 * Filled from the intent extras in onCreate: sf_num is sent as longValue, and the other three
	 * fill the list header. Being static, they keep the values of the last activity that had
	 * extras.
	 */
	static String sf_num="";
	static String suser_name="";
	static String sf_subject="";
	static String sf_writedate="";

	static Button backbutton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jobnotice);
		mylistview=findViewById(R.id.mlist);	 
		mylistview.setOnItemClickListener(itemClickListener);
		// A new, empty list for each created activity, so rows from an earlier instance are not
		// shown again.
		m_orders = new ArrayList<Feed>(1);
		backbutton=findViewById(R.id.backbutton);
		backbutton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				JobNoticeSangese.this.finish();
			}});


        // Without extras no request is made and the list stays empty.
        Bundle extras=getIntent().getExtras();
        if (extras!=null)
        {
            sf_num=extras.getString("sf_num");
            suser_name=extras.getString("suser_name");
            sf_subject=extras.getString("sf_subject");
            sf_writedate=extras.getString("sf_writedate");
            receive_sangse();
        }
    }

	@Override
		public void onResume(){
			super.onResume();

		}


        /**
         * Posts the request and fills the list from its reply, which arrives on the handler's
         * callbacks rather than as a return value. get_internet returns true when no network is
         * connected, and then nothing is sent. The body is a single form field de_key holding JSON
         * text with the notice number, the user id and the URL-encoded user name.
         */
        public void receive_sangse() {
            AsyncHttpClient client;
            if (get_internet())
                return;
            String Url = getResources().getString(R.string.joburl) + "de_p_dit_story_jobs";
            client = new AsyncHttpClient();

            RequestParams params = new RequestParams();
            JSONObject obj = new JSONObject();
            // If a put fails, the exception is only printed, the keys after it are left out, and
            // the request is still sent.
            try {
                obj.put("longValue", sf_num);
                obj.put("strValue", Xidstory_main.xidid);
                obj.put("strValue2", URLEncoder.encode(Xidstory_main.xidname, "UTF-8"));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            params.put("de_key", obj.toString());

            // 25000 ms, that is 25 seconds.
            client.setTimeout(25000);
            client.post(Url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // Decoded with the platform default charset.
                    String s = new String(response);
                    Log.e("down", s);

                    try {
                        JSONObject jobj1 = new JSONObject(s);
                        JSONObject jobj2 = jobj1.getJSONObject("base");
                        String strflag = jobj2.getString("xmsg");
                        // The 10-second gap, stored in Xidstory_main.logouttime, opens the login
                        // screen at most once when several replies report NoLogin: a second
                        // NoLogin 4 seconds after the first opens nothing. A NoLogin reply never
                        // fills the list.
                        if (strflag.equals("NoLogin") && System.currentTimeMillis() - Xidstory_main.logouttime > 10000) {
                            Xidstory_main.logouttime = System.currentTimeMillis();
                            Intent intent = new Intent(getApplicationContext(), loginActivity.class);
                            intent.putExtra("mode", "prelogin");
                            startActivity(intent);
                        }
                        if (strflag.equals("Ok")) {
                            // The three arrays are parallel, with one entry per row. name gives
                            // the label, selectname the key to read, and selectjsonname the object
                            // to read it from: 0 means no value, 1 jobs, 2 jobs2 and 3 jobs3.
                            String name[] = {"구인정보사항", "모집직종", "모집인원", "고용형태", "근 무 지", "근무부서", "모집학과", "응시자격",
                                    "상 여 금", "보      수", "근무시간", "입사형태", "복리후생", "선발방법", "제출서류", "접수방법", "접 수 처",
                                    "마감일자", "기타사항", "업체 정보사항", "업 체 명", "사 업 자\n등록번호", "대표자명", "소 재 지", "업      종",
                                    "주      요\n사업내용", "가입보험", "홈페이지", "전화번호", "팩스번호", "담 당 자", "이 메 일", "회사소개"};

                            String selectname[] = {"", "specialty", "recruitment_personnel", "worktype_str", "locations_str",
                                    "type_code", "sosok_code_str", "business_information", "salary_other", "long_text2",
                                    "service_code", "worktype_str", "welfares_str", "how_to_apply2", "documents_to_be_submitted",
                                    "how_to_apply2_other", "how_to_apply", "deadline_day", "others", "",
                                    "company_name", "company_id", "company_name2", "address", "occupations_code", "the_type_of_registration",
                                    "the_data_relating_to_whether", "site_received_url", "phone_number_publishes", "fax_number", "contact_name", "e_mail", "long_text1"};

                            String selectjsonname[] = {"0", "2", "2", "3", "3", "1", "3", "1", "2", "3", "1", "3", "3", "2", "2",
                                    "2", "1", "1", "2", "0", "1", "1", "1", "2", "1", "1", "1", "2", "2", "2", "2", "2", "3"};

                            JSONObject jobj3 = jobj1.getJSONObject("result");
                            // the result has to contain a story object even though it is not shown
                            jobj3.getJSONObject("story");
                            // jobs, jobs2 and jobs3 must all be present, or getJSONObject throws
                            // and nothing is shown.
                            JSONObject jobj5 = jobj3.getJSONObject("jobs");
                            JSONObject jobj6 = jobj3.getJSONObject("jobs2");
                            JSONObject jobj7 = jobj3.getJSONObject("jobs3");

                            // Example: row 1 has source 2 and key specialty, so its value is
                            // jobs2.getString("specialty"). Rows 0 and 19 have source 0, so they
                            // get a blank value and gubun 0, which marks them as section titles. A
                            // key missing from its object throws JSONException and ends the loop;
                            // rows added so far stay in m_orders, but no adapter is set.
                            for (int aa = 0; aa < 33; aa++) {
                                String bsun = Integer.toString(aa);
                                String bgubun = "1";
                                String btitletext = name[aa];
                                String benetext = "";
                                if (aa == 0 || aa == 19) bgubun = "0";
                                if (selectjsonname[aa].equals("0")) {
                                    benetext = " ";
                                } else if (selectjsonname[aa].equals("1")) {
                                    benetext = jobj5.getString(selectname[aa]);
                                } else if (selectjsonname[aa].equals("2")) {
                                    benetext = jobj6.getString(selectname[aa]);
                                } else if (selectjsonname[aa].equals("3")) {
                                    benetext = jobj7.getString(selectname[aa]);
                                }
                                Feed bfeed = new Feed(bsun, bgubun, btitletext, benetext);
                                m_orders.add(bfeed);
                            }

                            if (mylistview.getHeaderViewsCount() != 0) mylistview.removeHeaderView(null);

                            // The header shows the author, subject and date from the extras above
                            // the 33 rows.
                            View tview = getLayoutInflater().inflate(R.layout.listview_item_jobs_header, null, false);

                            TextView tvUser_name = tview.findViewById(R.id.tvUser_name);
                            TextView tvSubject = tview.findViewById(R.id.tvSubject);
                            TextView tvWriteDate = tview.findViewById(R.id.tvWriteDate);

                            tvUser_name.setText(suser_name);
                            tvSubject.setText(sf_subject);
                            tvWriteDate.setText(sf_writedate);

                            mylistview.addHeaderView(tview);

                            m_adapter = new FeedAdapter(
                                    getApplicationContext(),
                                    R.layout.listview_item, m_orders);
                            mylistview.setAdapter(m_adapter);
                            m_adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        // A malformed reply or a missing key is only logged, and the list keeps
                        // what it showed before.
                        Log.e("shin", e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable
                        e) {
                    // Network or HTTP errors only show a toast, and the list is left unchanged.
                    toastshow(getText(R.string.all_message2).toString());
                }
            });
        }

	 
	/**
	 * One list row. sun holds the row index as text, gubun is 0 for a section title and 1 for a
	 * label-value row, titletext is the label, and netext is the value read from the reply.
	 */
	class Feed {
		private String sun;
		private String gubun;
		private String titletext;	 
		private String netext;
				 
		public Feed(String sun, String gubun, String titletext, String netext){
			this.sun=sun;
			this.gubun=gubun;
			this.titletext=titletext;	 
			this.netext=netext;
		}
			 
		public String getsun() {	 
			return sun;
		}

		public String getgubun() {	 
			return gubun;
		}

		public String gettitletext() {	 
			return titletext;
		}
			 
		public String getnetext() {	 
			return netext;
		}
				 
		public void setsun(String sun) {	 
			this.sun = sun;
		}

		public void setgubun(String gubun) {	 
			this.gubun = gubun;
		}

		public void settitletext(String titletext) {	 
			this.titletext = titletext;
		}
		 	 
		public void setnetext(String netext) {	 
			this.netext = netext;
		}		 
	}
	 
	/**
	 * getView reads rows through items, the same list object given to ArrayAdapter.
	 */
	private class FeedAdapter extends ArrayAdapter<Feed> {
		private ArrayList<Feed> items;
		 
		public FeedAdapter(Context context, int file, ArrayList<Feed> list) {
			super(context, file, list);	 
			this.items=list;
		}
		
		@Override
	        public View getView(int position, View convertView,
					ViewGroup parent) {
			// Example: a row with gubun 0 needs a view that has tvSubTitle, so a recycled detail
			// view, which lacks that id, is replaced by a new titlebar view. Section rows show
			// only the label; detail rows show the label on the left and the value on the right.
			final Feed bfeed = items.get(position);
			View view=convertView;
			// A recycled view may be of the other kind: a title row has tvSubTitle, a detail row not.
			if (view == null || bfeed.getgubun().equals("0") != (view.findViewById(R.id.tvSubTitle) != null)) {
			    // getSystemService resolves to the enclosing activity, because FeedAdapter is an
			    // inner class.
			    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    if (bfeed.getgubun().equals("0")) view = vi.inflate(R.layout.listview_item_jobs_titlebar, null);
                else view = vi.inflate(R.layout.listview_item_jobs, null);
			}
			if (bfeed != null) { 
                if (bfeed.getgubun().equals("0")) {
                    TextView subTitle = view.findViewById(R.id.tvSubTitle);
                    if (subTitle != null) subTitle.setText(bfeed.gettitletext());
                } else{
                    TextView DetailLeft = view.findViewById(R.id.tvDetailLeft);
                    TextView DetailRight = view.findViewById(R.id.tvDetailRight);
                    if (DetailLeft != null) DetailLeft.setText(bfeed.gettitletext());
                    // A value that is the text null is shown as an empty cell.
                    if (DetailRight != null)
                        if (bfeed.getnetext().equals("null")) DetailRight.setText("");
                        else DetailRight.setText(bfeed.getnetext());
                }
			}
			return view;
		}
	}

    /**
     * The handler is empty, so tapping a row does nothing.
     */
    private AdapterView.OnItemClickListener itemClickListener  = new AdapterView.OnItemClickListener(){
        public void onItemClick(AdapterView<?> parent, View v, int position,    long id)
        {
        }
    };


    /**
     * Returning false leaves every touch unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }


    /**
     * Returns true, after a toast, when no network is connected, and false when one is connected
     * or when any check throws. When mobile info exists, either mobile or wifi being CONNECTED is
     * enough: mobile DISCONNECTED with wifi CONNECTED returns false. An exception, such as a null
     * wifi info, is swallowed and counts as connected, so the request goes ahead.
     */
    public boolean get_internet() {
        try {
            ConnectivityManager manager=(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

            NetworkInfo.State mobile;
            NetworkInfo.State wifi;
            // A device with no mobile info goes to the wifi-only branch.
            if (manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() != null) {
                mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                if (mobile == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTED) return false;
                else {
                    toastshow(getText(R.string.chmsg_str4).toString());
                    return true;
                }
            }
            // no mobile network info, only wifi is checked
            else if (manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() != NetworkInfo.State.CONNECTED) {
                toastshow(getText(R.string.chmsg_str4).toString());
                return true;
            }
            return false;
        } catch (Exception e) {
        }
        return false;
    }
}
