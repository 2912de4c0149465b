/*
 * Sends the typed id and password, encrypted with kisa, to the server's en_p_login endpoint and
 * handles the encrypted JSON reply asynchronously. On an Ok reply it replaces the stored row in
 * xid_log2, copies the values into Xidstory_main's static fields and finishes. A non-Ok reply, a
 * reply that will not parse, or a network failure shows a toast and leaves the screen open.
 */
package com.zalvitia.dit_abookn;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen: checks the id and password with the server and keeps the login in xid_log2.
 */
public class loginActivity extends Activity {

	/**
	 * The toast is static, so one instance is reused: a new message replaces the text of the toast
	 * on screen instead of queuing another.
	 */
	static Toast t;
	EditText idtext;
	EditText passtext;
	kisa shinc;

	public void toastshow(String s) {
		if (t == null) t = Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT);
		else t.setText(s);
		t.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		shinc = new kisa();
		idtext = findViewById(R.id.loginid);
		passtext = findViewById(R.id.loginpass);
		Button loginbutton = findViewById(R.id.loginbutton);
		loginbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login(idtext.getText().toString(), passtext.getText().toString());
			}
		});
	}

	/**
	 * The id and password travel as strValue and strValue2 in one JSON object, encrypted into a
	 * single en_key form field.
	 */
	public void login(final String id, final String pass) {
		String url = getResources().getString(R.string.joburl) + "en_p_login";
		RequestParams params = new RequestParams();
		JSONObject obj = new JSONObject();
		try {
			obj.put("strValue", id);
			obj.put("strValue2", pass);
			params.put("en_key", shinc.sencrypt(obj.toString()));
		} catch (JSONException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		AsyncHttpClient client = new AsyncHttpClient();
		// 25 seconds, given in milliseconds.
		client.setTimeout(25 * 1000);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// sdecrypt returns "" for cipher text that does not decrypt, and new
					// JSONObject("") throws JSONException, so a garbled reply ends in the generic
					// message below.
					JSONObject root = new JSONObject(shinc.sdecrypt(new String(responseBody)));
					if (!root.getJSONObject("base").getString("xmsg").equals("Ok")) {
						toastshow(getText(R.string.login_fail).toString());
						return;
					}
					JSONObject result = root.getJSONObject("result");
					String name = result.getString("name");
					String gubun = result.getString("gubun");

					SQLiteDatabase webDB = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
					// Deleting first keeps at most one login row; Xidstory_main treats any row as
					// logged in.
					webDB.execSQL("delete from xid_log2");
					// Bound arguments keep quotes in the values out of the SQL text. xid_reid gets
					// whatever push token Xidstory_main.did holds at this moment.
					webDB.execSQL("insert into xid_log2(xid_id,xid_pass,xid_name,xid_reid,xid_gubun) values(?,?,?,?,?)",
							new Object[]{id, pass, name, Xidstory_main.did, gubun});
					webDB.close();

					Xidstory_main.xidid = id;
					Xidstory_main.xidpass = pass;
					Xidstory_main.xidname = name;
					// gubun must be a decimal integer, e.g. "1" gives studentgubun 1.
					Xidstory_main.studentgubun = Integer.parseInt(gubun);
					// Finishing returns to the launcher underneath.
					finish();
				} catch (JSONException | UnsupportedEncodingException e) {
					Log.e("shin", e.getMessage());
					toastshow(getText(R.string.all_message1).toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
				// Called on a timeout, a refused connection or an error status; nothing is stored.
				toastshow(getText(R.string.all_message2).toString());
			}
		});
	}
}
