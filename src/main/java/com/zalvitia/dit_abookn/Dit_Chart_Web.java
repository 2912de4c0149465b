/*
 * Loads a student's chart and report data through eight chained POST requests, then hands the
 * combined result to a local HTML page in a WebView. Each step builds a small JSON body from the
 * user id held in Xidstory_main, passes it through shinc.sencrypt as the en_key parameter and
 * reads the reply through shinc.sdecrypt. When the reply's base.xmsg is "Ok", the step adds its
 * result under a new key and calls the next step with the growing JSON as a string. One progress
 * dialog, opened by the first step, is closed by the last step, by any failure or by stopChain.
 * The page can call back through the "android" bridge to save a report with sendReport.
 */
package com.zalvitia.dit_abookn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dit_Chart_Web extends Activity {

    private static final String TAG = "Dit_Chart_Web";
    /**
     * Assigned only in showWebView, so it stays null until the whole request chain has succeeded.
     */
    WebView mWebView;
    /**
     * Assigned only in onCreateDialog, which is why every dismiss checks it for null first.
     */
    ProgressDialog dlgProgress;
    Button backbutton;
    /**
     * Dialog id passed to showDialog and removeDialog; onCreateDialog builds the progress dialog
     * only when it receives this value.
     */
    final int DEFAULT_PROGRESS_BAR = 1;
    /**
     * Static, so a single toast is shared by every instance of this activity, including one that
     * has already finished.
     */
    static Toast t;

    // 토스트 하나를 재사용하여 보여주기
    public void toastshow(String st) {
        // The first call builds the toast with the application context, so it is not tied to this
        // activity's lifetime. Later calls only change its text, so quick successive messages
        // replace each other instead of queueing.
        if (t == null)
            t = Toast.makeText(getApplicationContext(), st, Toast.LENGTH_SHORT);
        else
            t.setText(st);
        t.show();
    }

    // 암복호화를 위한 클래스
    kisa shinc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.studchart);

        // Must exist before getmenu1 runs at the end of onCreate, because getmenu1 calls
        // shinc.sencrypt synchronously.
        shinc = new kisa();

        backbutton = findViewById(R.id.backbutton);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only starts the chain. Every later step runs from a response callback, so onCreate
        // returns before any data has arrived.
        getmenu1();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * First step of the chain. It posts to the en_p_bar endpoint, is one of only two places that
     * open the progress dialog, and starts a fresh JSON whose only key is "bar".
     */
    public void getmenu1() {
        String url = getResources().getString(R.string.joburl) + "en_p_bar";
        RequestParams params = new RequestParams();

        String str1 = "";
        JSONObject imsi1 = new JSONObject();
        try {
            // The fallback lookup runs only while the static id is null or empty. It reads the
            // first row of xid_log2 in the private database xid_menu and copies four of the six
            // selected columns into Xidstory_main, so later steps find the id already filled. If
            // the table has no rows, xidid stays null, and putting a null value removes the key,
            // so the body sent is {}.
            if (Xidstory_main.xidid == null || Xidstory_main.xidid.equals("")) {
                SQLiteDatabase db = openOrCreateDatabase("xid_menu",
                        MODE_PRIVATE, null);
                Cursor cur = db.rawQuery("select xid_id "
                        + ",xid_pass,xid_name,xid_reid,xid_gubun,xid_sgubun from xid_log2", null);
                // The cursor has to be moved onto the first row before getString works; the
                // getCount check covers the empty case, where moveToFirst finds no row.
                cur.moveToFirst();
                if (cur.getCount() > 0) {
                    Xidstory_main.xidid = cur.getString(0);
                    Xidstory_main.xidpass = cur.getString(1);
                    Xidstory_main.xidname = cur.getString(2);
                    Xidstory_main.did = cur.getString(3);
                }
                // The cursor and database are closed after each lookup, so no connection is held
                // between steps.
                cur.close();
                db.close();
            }
            // For example, an id of abc gives the body {"strValue":"abc"} before it is passed to
            // sencrypt.
            imsi1.put("strValue", Xidstory_main.xidid);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        try {
            // If sencrypt throws, str1 stays "" and the request is still sent, with an empty
            // en_key.
            str1 = shinc.sencrypt(imsi1.toString());
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        params.put("en_key", str1);

        AsyncHttpClient client = new AsyncHttpClient();

        try {
            // Any exception from setting the factory is only logged; the request then goes out
            // with the client's own default factory.
            client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
        } catch (Exception e) {
            Log.e("shin", e.getMessage());
        }

        // The value is in milliseconds, so this is 25 seconds.
        client.setTimeout(25 * 1000);

        // The first time, showDialog calls onCreateDialog synchronously for this id, so
        // dlgProgress is set before the post. It stays open through every later step until
        // getReport or a failure closes it.
        showDialog(DEFAULT_PROGRESS_BAR);

        // By default the handler posts its callbacks to the looper of the thread that created it,
        // here the UI thread, so the callbacks can touch the dialog and the toast directly.
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                // This runs for network errors, timeouts and non-2xx statuses. It only closes the
                // dialog: it shows no toast and does not call the next step, so the chain ends
                // silently.
                Log.e(TAG, "menu1 fail=" + arg3);

                if (dlgProgress != null && dlgProgress.isShowing()) {
                    dlgProgress.dismiss();
                    // removeDialog throws away the managed dialog, so the next showDialog rebuilds
                    // it through onCreateDialog instead of reusing the closed one.
                    removeDialog(DEFAULT_PROGRESS_BAR);
                }
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String str1 = "";

                // A null body leaves str1 as "", which leads to the empty-reply path below.
                if (arg2 != null) {
                    try {
                        // new String(byte[]) decodes with the platform default charset, which is
                        // UTF-8 on Android.
                        str1 = shinc.sdecrypt(new String(arg2));
                    } catch (UnsupportedEncodingException e) {
                        Log.e("error14", e.getMessage());
                    }
                }

                // Trace of an empty reply: the toast shows here, then new JSONObject("") throws
                // JSONException, the catch calls stopChain, and the same message is shown again on
                // the reused toast.
                if (str1.equals("")) {
                    toastshow(getText(R.string.all_message1).toString());
                }

                Log.e(TAG, "menu1=" + str1);

                try {
                    // The reply must be an object whose "base" object holds "xmsg" and which
                    // carries a "result" array. Any missing key or wrong type throws JSONException
                    // and ends in stopChain.
                    JSONObject jo_root = new JSONObject(str1);
                    JSONObject jo_root2 = jo_root.getJSONObject("base");

                    // The comparison is case-sensitive: any other text, such as "OK", stops the
                    // chain.
                    if (jo_root2.getString("xmsg").equals("Ok")) {
                        JSONArray ja_result = jo_root.getJSONArray("result");
                        Log.e("jj", "result length=" + ja_result.length());

                        // This starts the accumulated payload, for example {"bar":[...]}, which
                        // travels to the next step as a string.
                        JSONObject imsi1 = new JSONObject();
                        try {
                            imsi1.put("bar", ja_result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The next request is started only from here, so the requests run strictly
                        // one after another and never overlap.
                        getmenu2(imsi1.toString());
                    } else {
                        stopChain();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    stopChain();
                }
            }
        });
    }

    /**
     * Second step: it posts to en_p_line with the same body as the first. It opens no dialog of
     * its own, because the one from getmenu1 is still showing, and it adds "line" to the payload
     * it receives.
     */
    public void getmenu2(String beforemenu) {
        String url = getResources().getString(R.string.joburl) + "en_p_line";
        RequestParams params = new RequestParams();

        String str1 = "";
        JSONObject imsi1 = new JSONObject();
        try {
            if (Xidstory_main.xidid == null || Xidstory_main.xidid.equals("")) {
                SQLiteDatabase db = openOrCreateDatabase("xid_menu",
                        MODE_PRIVATE, null);
                Cursor cur = db.rawQuery("select xid_id "
                        + ",xid_pass,xid_name,xid_reid,xid_gubun,xid_sgubun from xid_log2", null);
                cur.moveToFirst();
                if (cur.getCount() > 0) {
                    Xidstory_main.xidid = cur.getString(0);
                    Xidstory_main.xidpass = cur.getString(1);
                    Xidstory_main.xidname = cur.getString(2);
                    Xidstory_main.did = cur.getString(3);
                }
                cur.close();
                db.close();
            }
            imsi1.put("strValue", Xidstory_main.xidid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            str1 = shinc.sencrypt(imsi1.toString());
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        params.put("en_key", str1);

        AsyncHttpClient client = new AsyncHttpClient();

        try {
            client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
        } catch (Exception e) {
            Log.e("shin", e.getMessage());
        }

        client.setTimeout(25 * 1000);

        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                Log.e(TAG, "menu2 fail=" + arg3);

                if (dlgProgress != null && dlgProgress.isShowing()) {
                    dlgProgress.dismiss();
                    removeDialog(DEFAULT_PROGRESS_BAR);
                }
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String str1 = "";

                if (arg2 != null) {
                    try {
                        str1 = shinc.sdecrypt(new String(arg2));
                    } catch (UnsupportedEncodingException e) {
                        Log.e("error14", e.getMessage());
                    }
                }

                if (str1.equals("")) {
                    toastshow(getText(R.string.all_message1).toString());
                }

                Log.e(TAG, "menu2=" + str1);

                try {
                    JSONObject jo_root = new JSONObject(str1);
                    JSONObject jo_root2 = jo_root.getJSONObject("base");

                    if (jo_root2.getString("xmsg").equals("Ok")) {
                        JSONArray ja_result = jo_root.getJSONArray("result");
                        Log.e("jj", "result length=" + ja_result.length());

                        // The previous step's string is parsed again, so {"bar":[...]} becomes
                        // {"bar":[...],"line":[...]} before it moves on.
                        JSONObject imsi1 = new JSONObject(beforemenu);
                        try {
                            imsi1.put("line", ja_result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getmenu3(imsi1.toString());
                    } else {
                        stopChain();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    stopChain();
                }
            }
        });
    }

    /**
     * Third step: it posts to en_p_stacked and adds the result array under "stacked".
     */
    public void getmenu3(String beforemenu) {
        String url = getResources().getString(R.string.joburl) + "en_p_stacked";
        RequestParams params = new RequestParams();

        String str1 = "";
        JSONObject imsi1 = new JSONObject();
        try {
            if (Xidstory_main.xidid == null || Xidstory_main.xidid.equals("")) {
                SQLiteDatabase db = openOrCreateDatabase("xid_menu",
                        MODE_PRIVATE, null);
                Cursor cur = db.rawQuery("select xid_id "
                        + ",xid_pass,xid_name,xid_reid,xid_gubun,xid_sgubun from xid_log2", null);
                cur.moveToFirst();
                if (cur.getCount() > 0) {
                    Xidstory_main.xidid = cur.getString(0);
                    Xidstory_main.xidpass = cur.getString(1);
                    Xidstory_main.xidname = cur.getString(2);
                    Xidstory_main.did = cur.getString(3);
                }
                cur.close();
                db.close();
            }
            imsi1.put("strValue", Xidstory_main.xidid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            str1 = shinc.sencrypt(imsi1.toString());
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        params.put("en_key", str1);

        AsyncHttpClient client = new AsyncHttpClient();

        try {
            client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
        } catch (Exception e) {
            Log.e("shin", e.getMessage());
        }

        client.setTimeout(25 * 1000);

        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                Log.e(TAG, "menu3 fail=" + arg3);

                if (dlgProgress != null && dlgProgress.isShowing()) {
                    dlgProgress.dismiss();
                    removeDialog(DEFAULT_PROGRESS_BAR);
                }
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String str1 = "";

                if (arg2 != null) {
                    try {
                        str1 = shinc.sdecrypt(new String(arg2));
                    } catch (UnsupportedEncodingException e) {
                        Log.e("error14", e.getMessage());
                    }
                }

                if (str1.equals("")) {
                    toastshow(getText(R.string.all_message1).toString());
                }

                Log.e(TAG, "menu3=" + str1);

                try {
                    JSONObject jo_root = new JSONObject(str1);
                    JSONObject jo_root2 = jo_root.getJSONObject("base");

                    if (jo_root2.getString("xmsg").equals("Ok")) {
                        JSONArray ja_result = jo_root.getJSONArray("result");
                        Log.e("jj", "result length=" + ja_result.length());

                        JSONObject imsi1 = new JSONObject(beforemenu);
                        try {
                            imsi1.put("stacked", ja_result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // At this point the payload carries bar, line and stacked.
                        getmenu4(imsi1.toString());
                    } else {
                        stopChain();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    stopChain();
                }
            }
        });
    }

    /**
     * Fourth step: it posts to en_p_radar. Unlike the other steps, a reply that is not "Ok" does
     * not stop the chain.
     */
    public void getmenu4(String beforemenu) {
        String url = getResources().getString(R.string.joburl) + "en_p_radar";
        RequestParams params = new RequestParams();

        String str1 = "";
        JSONObject imsi1 = new JSONObject();
        try {
            if (Xidstory_main.xidid == null || Xidstory_main.xidid.equals("")) {
                SQLiteDatabase db = openOrCreateDatabase("xid_menu",
                        MODE_PRIVATE, null);
                Cursor cur = db.rawQuery("select xid_id "
                        + ",xid_pass,xid_name,xid_reid,xid_gubun,xid_sgubun from xid_log2", null);
                cur.moveToFirst();
                if (cur.getCount() > 0) {
                    Xidstory_main.xidid = cur.getString(0);
                    Xidstory_main.xidpass = cur.getString(1);
                    Xidstory_main.xidname = cur.getString(2);
                    Xidstory_main.did = cur.getString(3);
                }
                cur.close();
                db.close();
            }
            imsi1.put("strValue", Xidstory_main.xidid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            str1 = shinc.sencrypt(imsi1.toString());
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        params.put("en_key", str1);

        AsyncHttpClient client = new AsyncHttpClient();

        try {
            client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
        } catch (Exception e) {
            Log.e("shin", e.getMessage());
        }

        client.setTimeout(25 * 1000);

        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                Log.e(TAG, "menu4 fail=" + arg3);

                if (dlgProgress != null && dlgProgress.isShowing()) {
                    dlgProgress.dismiss();
                    removeDialog(DEFAULT_PROGRESS_BAR);
                }
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String str1 = "";

                if (arg2 != null) {
                    try {
                        str1 = shinc.sdecrypt(new String(arg2));
                    } catch (UnsupportedEncodingException e) {
                        Log.e("error14", e.getMessage());
                    }
                }

                if (str1.equals("")) {
                    toastshow(getText(R.string.all_message1).toString());
                }

                Log.e(TAG, "menu4=" + str1);

                try {
                    JSONObject jo_root = new JSONObject(str1);
                    JSONObject jo_root2 = jo_root.getJSONObject("base");

                    if (jo_root2.getString("xmsg").equals("Ok")) {
                        JSONArray ja_result = jo_root.getJSONArray("result");
                        Log.e("jj", "result length=" + ja_result.length());

                        JSONObject imsi1 = new JSONObject(beforemenu);
                        try {
                            imsi1.put("radar", ja_result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getmenu5(imsi1.toString());
                    } else {
                        //에러가 났다는것은 레이더차트 데이터가 없다는 뜻
                        Log.e("jj", "no radar");
                        // An empty array keeps the "radar" key present for the page. Its "[]" in
                        // the final JSON also makes onJsAlert use the title "NoData".
                        JSONArray ja_result = new JSONArray();

                        JSONObject imsi1 = new JSONObject(beforemenu);
                        try {
                            imsi1.put("radar", ja_result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getmenu5(imsi1.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // In this step only an unreadable reply, or one missing "base" or "xmsg",
                    // stops the chain.
                    stopChain();
                }
            }
        });
    }

    /**
     * Fifth step: it posts to en_p_non, stores the result under "non" and then moves on to the
     * grade requests.
     */
    public void getmenu5(String beforemenu) {
        String url = getResources().getString(R.string.joburl) + "en_p_non";
        RequestParams params = new RequestParams();

        String str1 = "";
        JSONObject imsi1 = new JSONObject();
        try {
            if (Xidstory_main.xidid == null || Xidstory_main.xidid.equals("")) {
                SQLiteDatabase db = openOrCreateDatabase("xid_menu",
                        MODE_PRIVATE, null);
                Cursor cur = db.rawQuery("select xid_id "
                        + ",xid_pass,xid_name,xid_reid,xid_gubun,xid_sgubun from xid_log2", null);
                cur.moveToFirst();
                if (cur.getCount() > 0) {
                    Xidstory_main.xidid = cur.getString(0);
                    Xidstory_main.xidpass = cur.getString(1);
                    Xidstory_main.xidname = cur.getString(2);
                    Xidstory_main.did = cur.getString(3);
                }
                cur.close();
                db.close();
            }
            imsi1.put("strValue", Xidstory_main.xidid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            str1 = shinc.sencrypt(imsi1.toString());
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        params.put("en_key", str1);

        AsyncHttpClient client = new AsyncHttpClient();

        try {
            client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
        } catch (Exception e) {
            Log.e("shin", e.getMessage());
        }

        client.setTimeout(25 * 1000);

        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                Log.e(TAG, "menu5 fail=" + arg3);

                if (dlgProgress != null && dlgProgress.isShowing()) {
                    dlgProgress.dismiss();
                    removeDialog(DEFAULT_PROGRESS_BAR);
                }
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String str1 = "";

                if (arg2 != null) {
                    try {
                        str1 = shinc.sdecrypt(new String(arg2));
                    } catch (UnsupportedEncodingException e) {
                        Log.e("error14", e.getMessage());
                    }
                }

                if (str1.equals("")) {
                    toastshow(getText(R.string.all_message1).toString());
                }

                Log.e(TAG, "menu5=" + str1);

                try {
                    JSONObject jo_root = new JSONObject(str1);
                    JSONObject jo_root2 = jo_root.getJSONObject("base");

                    if (jo_root2.getString("xmsg").equals("Ok")) {
                        JSONArray ja_result = jo_root.getJSONArray("result");
                        Log.e("jj", "result length=" + ja_result.length());

                        JSONObject imsi1 = new JSONObject(beforemenu);
                        try {
                            imsi1.put("non", ja_result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getGrade(imsi1.toString());
                    } else {
                        stopChain();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    stopChain();
                }
            }
        });
    }

    /**
     * The grade steps send STUDENT_NO instead of strValue. This one reads "result" as a single
     * object, not an array, and stores it under "user_now".
     */
    public void getGrade(String beforemenu) {
        String url = getResources().getString(R.string.joburl) + "en_p_find_dv_ditca_now_student_year";
        RequestParams params = new RequestParams();

        String str1 = "";
        JSONObject imsi1 = new JSONObject();
        try {
            if (Xidstory_main.xidid == null || Xidstory_main.xidid.equals("")) {
                SQLiteDatabase db = openOrCreateDatabase("xid_menu",
                        MODE_PRIVATE, null);
                Cursor cur = db.rawQuery("select xid_id "
                        + ",xid_pass,xid_name,xid_reid,xid_gubun,xid_sgubun from xid_log2", null);
                cur.moveToFirst();
                if (cur.getCount() > 0) {
                    Xidstory_main.xidid = cur.getString(0);
                    Xidstory_main.xidpass = cur.getString(1);
                    Xidstory_main.xidname = cur.getString(2);
                    Xidstory_main.did = cur.getString(3);
                }
                cur.close();
                db.close();
            }
            // The body key changes here; the id value and the fallback lookup are the same as in
            // the earlier steps.
            imsi1.put("STUDENT_NO", Xidstory_main.xidid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            str1 = shinc.sencrypt(imsi1.toString());
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        params.put("en_key", str1);

        AsyncHttpClient client = new AsyncHttpClient();

        try {
            client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
        } catch (Exception e) {
            Log.e("shin", e.getMessage());
        }

        client.setTimeout(25 * 1000);

        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                Log.e(TAG, "menug fail=" + arg3);

                if (dlgProgress != null && dlgProgress.isShowing()) {
                    dlgProgress.dismiss();
                    removeDialog(DEFAULT_PROGRESS_BAR);
                }
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String str1 = "";

                if (arg2 != null) {
                    try {
                        str1 = shinc.sdecrypt(new String(arg2));
                    } catch (UnsupportedEncodingException e) {
                        Log.e("error14", e.getMessage());
                    }
                }

                if (str1.equals("")) {
                    toastshow(getText(R.string.all_message1).toString());
                }

                Log.e(TAG, "menug=" + str1);

                try {
                    JSONObject jo_root = new JSONObject(str1);
                    JSONObject jo_root2 = jo_root.getJSONObject("base");

                    if (jo_root2.getString("xmsg").equals("Ok")) {
                        // If "result" arrives as an array, getJSONObject throws and the chain ends
                        // in stopChain. On an object, length() counts keys rather than elements.
                        JSONObject jo_result = jo_root.getJSONObject("result");
                        Log.e("jj", "result length=" + jo_result.length());

                        JSONObject imsi1 = new JSONObject(beforemenu);
                        try {
                            imsi1.put("user_now", jo_result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getGrade2(imsi1.toString());
                    } else {
                        stopChain();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    stopChain();
                }
            }
        });
    }

    /**
     * Seventh step: it sends the same STUDENT_NO body to en_p_find_dv_ditca_student_year and
     * stores the result array under "user_all".
     */
    public void getGrade2(String beforemenu) {
        String url = getResources().getString(R.string.joburl) + "en_p_find_dv_ditca_student_year";
        RequestParams params = new RequestParams();

        String str1 = "";
        JSONObject imsi1 = new JSONObject();
        try {
            if (Xidstory_main.xidid == null || Xidstory_main.xidid.equals("")) {
                SQLiteDatabase db = openOrCreateDatabase("xid_menu",
                        MODE_PRIVATE, null);
                Cursor cur = db.rawQuery("select xid_id "
                        + ",xid_pass,xid_name,xid_reid,xid_gubun,xid_sgubun from xid_log2", null);
                cur.moveToFirst();
                if (cur.getCount() > 0) {
                    Xidstory_main.xidid = cur.getString(0);
                    Xidstory_main.xidpass = cur.getString(1);
                    Xidstory_main.xidname = cur.getString(2);
                    Xidstory_main.did = cur.getString(3);
                }
                cur.close();
                db.close();
            }
            imsi1.put("STUDENT_NO", Xidstory_main.xidid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            str1 = shinc.sencrypt(imsi1.toString());
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        params.put("en_key", str1);

        AsyncHttpClient client = new AsyncHttpClient();

        try {
            client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
        } catch (Exception e) {
            Log.e("shin", e.getMessage());
        }

        client.setTimeout(25 * 1000);

        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                Log.e(TAG, "menug2 fail=" + arg3);

                if (dlgProgress != null && dlgProgress.isShowing()) {
                    dlgProgress.dismiss();
                    removeDialog(DEFAULT_PROGRESS_BAR);
                }
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String str1 = "";

                if (arg2 != null) {
                    try {
                        str1 = shinc.sdecrypt(new String(arg2));
                    } catch (UnsupportedEncodingException e) {
                        Log.e("error14", e.getMessage());
                    }
                }

                if (str1.equals("")) {
                    toastshow(getText(R.string.all_message1).toString());
                }

                Log.e(TAG, "menug2=" + str1);

                try {
                    JSONObject jo_root = new JSONObject(str1);
                    JSONObject jo_root2 = jo_root.getJSONObject("base");

                    if (jo_root2.getString("xmsg").equals("Ok")) {
                        JSONArray ja_result = jo_root.getJSONArray("result");
                        Log.e("jj", "result length=" + ja_result.length());

                        JSONObject imsi1 = new JSONObject(beforemenu);
                        try {
                            imsi1.put("user_all", ja_result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getReport(imsi1.toString());
                    } else {
                        stopChain();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    stopChain();
                }
            }
        });
    }

    /**
     * Last request: it fetches the report rows, re-encodes each REPORT text and then opens the
     * WebView with the full payload.
     */
    public void getReport(String beforemenu) {
        String url = getResources().getString(R.string.joburl) + "en_p_find_ditca_report";
        RequestParams params = new RequestParams();

        String str1 = "";
        JSONObject imsi1 = new JSONObject();
        try {
            if (Xidstory_main.xidid == null || Xidstory_main.xidid.equals("")) {
                SQLiteDatabase db = openOrCreateDatabase("xid_menu",
                        MODE_PRIVATE, null);
                Cursor cur = db.rawQuery("select xid_id "
                        + ",xid_pass,xid_name,xid_reid,xid_gubun,xid_sgubun from xid_log2", null);
                cur.moveToFirst();
                if (cur.getCount() > 0) {
                    Xidstory_main.xidid = cur.getString(0);
                    Xidstory_main.xidpass = cur.getString(1);
                    Xidstory_main.xidname = cur.getString(2);
                    Xidstory_main.did = cur.getString(3);
                }
                cur.close();
                db.close();
            }
            imsi1.put("STUDENT_NO", Xidstory_main.xidid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            str1 = shinc.sencrypt(imsi1.toString());
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        params.put("en_key", str1);

        AsyncHttpClient client = new AsyncHttpClient();

        try {
            client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
        } catch (Exception e) {
            Log.e("shin", e.getMessage());
        }

        client.setTimeout(25 * 1000);

        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                Log.e(TAG, "menur fail=" + arg3);

                if (dlgProgress != null && dlgProgress.isShowing()) {
                    dlgProgress.dismiss();
                    removeDialog(DEFAULT_PROGRESS_BAR);
                }
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                // This is the final step, so the dialog closes before the reply is parsed,
                // whatever the outcome. stopChain's own isShowing check then finds nothing to
                // close.
                if (dlgProgress != null && dlgProgress.isShowing()) {
                    dlgProgress.dismiss();
                    removeDialog(DEFAULT_PROGRESS_BAR);
                }

                String str1 = "";

                if (arg2 != null) {
                    try {
                        str1 = shinc.sdecrypt(new String(arg2));
                    } catch (UnsupportedEncodingException e) {
                        Log.e("error14", e.getMessage());
                    }
                }

                if (str1.equals("")) {
                    toastshow(getText(R.string.all_message1).toString());
                }

                Log.e(TAG, "menur=" + str1);

                try {
                    JSONObject jo_root = new JSONObject(str1);
                    JSONObject jo_root2 = jo_root.getJSONObject("base");

                    if (jo_root2.getString("xmsg").equals("Ok")) {
                        JSONArray ja_result = jo_root.getJSONArray("result");
                        Log.e("jj", "result length=" + ja_result.length());

                        //리포트 한번 URL화
                        JSONArray jo_result = new JSONArray();

                        JSONObject jo_result2 = new JSONObject();

                        JSONObject imsi1 = new JSONObject(beforemenu);
                        try {
                            // Each row is rebuilt with exactly these six fields, and any other
                            // fields are dropped. If a row lacks one of them, getString throws,
                            // control jumps to the catch below and "user_report" is never added,
                            // but showWebView still runs.
                            for (int i = 0; i < ja_result.length(); i++) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("STUDENT_NO", ja_result.getJSONObject(i).getString("STUDENT_NO"));
                                jsonObject.put("STUDENT_YEAR", ja_result.getJSONObject(i).getString("STUDENT_YEAR"));
                                jsonObject.put("SMT_CD", ja_result.getJSONObject(i).getString("SMT_CD"));
                                // Uri.encode percent-encodes the UTF-8 bytes of every character
                                // except letters, digits, unreserved marks and the characters in
                                // its second argument. For example, "a b" becomes "a%20b" and a
                                // newline becomes "%0A", so the page receives encoded text.
                                jsonObject.put("REPORT", Uri.encode(ja_result.getJSONObject(i).getString("REPORT"), "UTF-8"));
                                jsonObject.put("UPD_MEMBER_NO", ja_result.getJSONObject(i).getString("UPD_MEMBER_NO"));
                                jsonObject.put("UPD_DT", ja_result.getJSONObject(i).getString("UPD_DT"));

                                jo_result.put(jsonObject);
                            }

                            Log.e("jj", "result_encode=" + jo_result.toString());

                            imsi1.put("user_report", jo_result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The payload now holds up to eight keys, from bar through user_report.
                        showWebView(imsi1.toString());
                    } else {
                        stopChain();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    stopChain();
                }
            }
        });
    }

    // 연쇄 요청이 응답을 읽지 못하거나 Ok가 아니면 멈춘다: 진행 대화상자를 닫고 알린다
    void stopChain() {
        // stopChain handles every non-"Ok" or unreadable reply, except the radar step's non-"Ok"
        // branch and sendReport. It shows the toast even when the dialog was already closed.
        if (dlgProgress != null && dlgProgress.isShowing()) {
            dlgProgress.dismiss();
            removeDialog(DEFAULT_PROGRESS_BAR);
        }
        toastshow(getText(R.string.all_message1).toString());
    }

    // 보고서 내용을 서버에 저장하기
    public void sendReport(String json) {
        // The JSON comes unchanged from the page through AndroidBridge.setMessage. It reaches this
        // method on the UI thread.
        String url = getResources().getString(R.string.joburl) + "en_p_save_ditca_report";
        RequestParams params = new RequestParams();

        String str1 = "";
        JSONObject jso = new JSONObject();
        try {
            // If the text is not a JSON object, the method returns before any dialog or request,
            // and the user gets no message.
            jso = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        try {
            // The page's object is passed to sencrypt as it is. Unlike the chain steps, no id
            // fields are added here.
            str1 = shinc.sencrypt(jso.toString());
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        Log.e("jj", "jso=" + jso.toString());

        params.put("en_key", str1);

        AsyncHttpClient client = new AsyncHttpClient();

        try {
            client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
        } catch (Exception e) {
            Log.e("shin", e.getMessage());
        }

        client.setTimeout(25 * 1000);

        // This reuses the chain's dialog id; because of removeDialog, a new dialog is built for
        // each save.
        showDialog(DEFAULT_PROGRESS_BAR);

        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                Log.e(TAG, "menusr fail=" + arg3);

                if (dlgProgress != null && dlgProgress.isShowing()) {
                    dlgProgress.dismiss();
                    removeDialog(DEFAULT_PROGRESS_BAR);
                }
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                if (dlgProgress != null && dlgProgress.isShowing()) {
                    dlgProgress.dismiss();
                    removeDialog(DEFAULT_PROGRESS_BAR);
                }

                String str1 = "";

                if (arg2 != null) {
                    try {
                        str1 = shinc.sdecrypt(new String(arg2));
                    } catch (UnsupportedEncodingException e) {
                        Log.e("error14", e.getMessage());
                    }
                }

                if (str1.equals("")) {
                    toastshow(getText(R.string.all_message1).toString());
                }

                Log.e(TAG, "menusr=" + str1);

                try {
                    JSONObject jo_root = new JSONObject(str1);
                    JSONObject jo_root2 = jo_root.getJSONObject("base");

                    // A reply that is not "Ok" only closes the dialog, with no toast. An empty
                    // reply shows the all_message1 toast above and then fails to parse.
                    if (jo_root2.getString("xmsg").equals("Ok")) {
                        JSONArray ja_result = jo_root.getJSONArray("result");
                        Log.e("jj", "result length=" + ja_result.length());

                        // The result array is read only for its length in the log; reaching this
                        // branch is what counts as a successful save.
                        toastshow("보고서가 저장되었습니다.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 웹뷰 보여주기
    public void showWebView(final String msg) {

        // The view comes from the studchart layout. Its settings and clients are applied each time
        // this method runs.
        mWebView = findViewById(R.id.webview);
        // permitAll turns off StrictMode's thread checks for the calling thread, which here is the
        // UI thread running the response callback.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // 웹뷰에서 사용할 자바 스크립트를 활성화시킵니다.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 웹뷰에서 로컬 스토리지 기능을 활성화시킵니다.
        mWebView.getSettings().setDomStorageEnabled(true);

        Log.e(TAG, "msg=" + msg);
        // The bundled asset page loads asynchronously, so the data is delivered in onPageFinished
        // rather than right after this call.
        mWebView.loadUrl("file:///android_asset/index.html");

        // The bridge appears to the page as window.android. Only methods marked
        // @JavascriptInterface, here setMessage, can be called from script.
        mWebView.addJavascriptInterface(new AndroidBridge(msg), "android");

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // JSONObject.quote turns msg into a JavaScript string literal, so setValue
                // receives a string it must parse. For example, {"bar":[]} arrives as
                // "{\"bar\":[]}". This runs after every page that finishes loading in this view,
                // including pages opened from links.
                view.evaluateJavascript("setValue(" + JSONObject.quote(msg) + ")", null);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // 전화연결
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                            .parse(url));
                    startActivity(intent);
                    return true;
                }
                //  이메일 연결
                else if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
                            .parse(url));
                    startActivity(intent);
                    return true;
                } else {
                    // 그 외 주소는 웹뷰 안에서 엽니다.
                    view.loadUrl(url);
                    return true;
                }
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                // The title is "NoData" whenever "[]" appears anywhere in the payload, for example
                // after the radar fallback or any empty result array. Otherwise the title is
                // empty.
                String title = "";
                if (msg.contains("[]")) {
                    title = "NoData";
                }
                new AlertDialog.Builder(view.getContext())
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("OK",
                                new AlertDialog.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                    }
                                }).create().show();
                // The alert is confirmed right after the dialog is shown, so the page's alert()
                // returns at once; the OK button only closes the native dialog.
                result.confirm();
                return true;
            }
        });

    }

    // 자바 스크립트와 통신하는 브리지
    public class AndroidBridge extends WebViewClient {

        private String sendJSON;
        /**
         * Set only by the two-argument constructor. showWebView uses the one-argument constructor,
         * so this field is null there.
         */
        private WebView webview;

        // 자바 스크립트에서 호출하는 함수 ("report=내용" 형식이면 보고서 저장)
        @JavascriptInterface
        public void setMessage(final String arg) {
            // Called on a WebView background thread, not the UI thread.
            Log.e("jj", "value=" + arg);
            // The limit of 2 keeps any '=' inside the content. For example, report={"a":"x=y"}
            // splits into "report" and {"a":"x=y"}.
            final String[] strings = arg.split("=", 2);
            // Without an '=', split returns one element, the whole argument, so the check fails
            // and nothing happens; any other prefix is ignored too.
            if (strings[0].equals("report") && strings.length == 2) {
                // 자바 스크립트는 웹뷰의 스레드에서 부르므로 대화상자와 요청은 UI 스레드에서
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendReport(strings[1]);
                    }
                });
            }
        }

        /**
         * This is the constructor showWebView uses; it stores the payload and leaves webview
         * unset.
         */
        public AndroidBridge(String sendJSON) {
            this.sendJSON = sendJSON;
            Log.e("yjj", "web call");
        }

        public AndroidBridge(WebView webview_, String sendJSON) {
            this.webview = webview_;
            this.sendJSON = sendJSON;
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            Log.e(TAG, "shouldOverrideKeyEvent");
            final int keyCode = event.getKeyCode();

            Log.d("HelloWebViewClient", "#### shouldOverrideKeyEvent()  " + keyCode);

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && webview.canGoBack()) {
                webview.goBack();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && webview.canGoForward()) {
                webview.goForward();
                return true;
            }

            return false;
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog calls this only when no managed dialog exists for the id, which removeDialog
        // ensures after each close. Other ids fall through to the default.
        switch (id) {
            case DEFAULT_PROGRESS_BAR:
                dlgProgress = new ProgressDialog(this);

                dlgProgress.setMessage(getText(R.string.all_message3).toString());
                dlgProgress.setIndeterminate(true);
                dlgProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Cancelable, so the user can close the spinner with back. The requests keep
                // running, and later dismiss calls find isShowing false and skip.
                dlgProgress.setCancelable(true);

                return dlgProgress;
        }
        return super.onCreateDialog(id);
    }

}
