/*
 * Stores login values and one cookie for the app in a single private SharedPreferences file, and
 * rebuilds HTTP cookie stores from them. The generic put and getValue overloads handle single
 * keys. put_main_value and put_cookie write fixed groups of keys that get_main_value, get_cookie
 * and add_cookie later read back into static fields of Xidstory_main. All instances share the
 * static context, so one must be constructed before any method runs. add_cookie relies on
 * get_main_value having filled xidid and studentgubun, and on put_cookie having saved a domain and
 * path.
 */
package com.zalvitia.dit_abookn;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.loopj.android.http.PersistentCookieStore;

import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class XidPreference{
	/**
	 * Every method opens this one file, so all keys below share a single namespace.
	 */
	private final String PREF_NAME = "com.zalvitia.dit_abookn";
	public static final String PREF_USER_AGREEMENT_COOKIE_VALUE = "PREF_USER_AGREEMENT_COOKIE_VALUE";
	public static final String PREF_USER_AGREEMENT_COOKIE_NAME = "PREF_USER_AGREEMENT_COOKIE_NAME";
	public static final String PREF_USER_AGREEMENT_COOKIE_DOMAIN = "PREF_USER_AGREEMENT_COOKIE_DOMAIN";
	public static final String PREF_USER_AGREEMENT_COOKIE_PATH = "PREF_USER_AGREEMENT_COOKIE_PATH";
	public static final String PREF_MAIN_VALUE_ID = "PREF_MAIN_VALUE_ID";
	public static final String PREF_MAIN_VALUE_PASS = "PREF_MAIN_VALUE_PASS";
	public static final String PREF_MAIN_VALUE_NAME = "PREF_MAIN_VALUE_NAME";
	public static final String PREF_MAIN_VALUE_REID = "PREF_MAIN_VALUE_REID";
	public static final String PREF_MAIN_VALUE_SGUBUN = "PREF_MAIN_VALUE_SGUBUN";
	public static final String PREF_MAIN_VALUE_DEPTNAME = "PREF_MAIN_VALUE_DEPTNAME";
	public static final String PREF_MAIN_VALUE_HYEAR = "PREF_MAIN_VALUE_HYEAR";
	public static final String PREF_MAIN_VALUE_HSEMESTER = "PREF_MAIN_VALUE_HSEMESTER";
	public static final String PREF_MAIN_VALUE_MACID = "PREF_MAIN_VALUE_MACID";
	public static final String PREF_MAIN_VALUE_MACNAME = "PREF_MAIN_VALUE_MACNAME";
	/**
	 * Static, so each new instance replaces the context used by every existing instance; it is
	 * null until the first constructor runs.
	 */
	static Context mContext = null;
	public XidPreference(Context context) {
		mContext = context;
	}
	
	public void put(String key, String value) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread, and its boolean result is not
		// checked.
		editor.commit();
	}
	
	public void put(String key, boolean value) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public void put(String key, int value) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public String getValue(String key, String dftValue) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		// A key stored with another type makes SharedPreferences throw ClassCastException, and the
		// catch turns that into dftValue; for example, a key saved by put(key, 5) and read here
		// yields dftValue.
		try {
			return pref.getString(key, dftValue);
		} catch (Exception e) {
			return dftValue;
		}
	}
	public int getValue(String key, int dftValue) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		try {
			return pref.getInt(key, dftValue);
		} catch (Exception e) {
			return dftValue;
		}
	}
	
	
	public boolean getValue(String key, boolean dftValue) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		try {
			return pref.getBoolean(key, dftValue);
		} catch (Exception e) {
			return dftValue;
		}
	}
	
	/**
	 * All eight values go through one editor, so they are saved together in a single commit; the
	 * year and semester keys are not written here.
	 */
	public void put_main_value(String _id,String _pass,String _name,String _re_id,String _gubun,String _usrdeptnm,String _macid,String _macname){
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREF_MAIN_VALUE_ID, _id);
		editor.putString(PREF_MAIN_VALUE_PASS, _pass);
		editor.putString(PREF_MAIN_VALUE_NAME, _name);
		editor.putString(PREF_MAIN_VALUE_REID, _re_id);
		// The gubun code is kept as a String, and get_main_value parses it back to an int.
		editor.putString(PREF_MAIN_VALUE_SGUBUN, _gubun);
		editor.putString(PREF_MAIN_VALUE_DEPTNAME, _usrdeptnm);
		editor.putString(PREF_MAIN_VALUE_MACID, _macid);
		editor.putString(PREF_MAIN_VALUE_MACNAME, _macname);
		editor.commit();
	}
	
	/**
	 * Fills static fields of Xidstory_main instead of returning values; keys never written come
	 * back as empty strings.
	 */
	public void get_main_value(){
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		try{
			Xidstory_main.xidid = pref.getString(PREF_MAIN_VALUE_ID, "");
			Xidstory_main.xidpass = pref.getString(PREF_MAIN_VALUE_PASS, "");
			Xidstory_main.xidname = pref.getString(PREF_MAIN_VALUE_NAME, "");
			Xidstory_main.did = pref.getString(PREF_MAIN_VALUE_REID, "");
			// An empty or non-numeric value throws NumberFormatException, which is swallowed, so
			// studentgubun keeps its previous value and the remaining fields still load.
			try { Xidstory_main.studentgubun = Integer.parseInt(pref.getString(PREF_MAIN_VALUE_SGUBUN, "")); } catch (NumberFormatException e) {}
			Xidstory_main.xiddeptnm = pref.getString(PREF_MAIN_VALUE_DEPTNAME, "");
			Xidstory_main.mac_id = pref.getString(PREF_MAIN_VALUE_MACID, "");
			Xidstory_main.mac_name = pref.getString(PREF_MAIN_VALUE_MACNAME, "");
			}catch(Exception e){}
		}
	
	public void put_cookie(String _cookie_name,String _cookie_value,String _cookie_domain,String _cookie_path){
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREF_USER_AGREEMENT_COOKIE_NAME, _cookie_name);
		editor.putString(PREF_USER_AGREEMENT_COOKIE_VALUE, _cookie_value);
		editor.putString(PREF_USER_AGREEMENT_COOKIE_DOMAIN, _cookie_domain);
		editor.putString(PREF_USER_AGREEMENT_COOKIE_PATH, _cookie_path);
		editor.commit();
	}
	
	/**
	 * Rebuilds the cookie saved by put_cookie and puts it in a newly created PersistentCookieStore
	 * assigned to myCookieStoremain, so each call replaces that store object.
	 */
	public void get_cookie() {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		try {
			BasicClientCookie cookie = new BasicClientCookie(pref.getString(PREF_USER_AGREEMENT_COOKIE_NAME, ""),pref.getString(PREF_USER_AGREEMENT_COOKIE_VALUE, ""));
			cookie.setValue(pref.getString(PREF_USER_AGREEMENT_COOKIE_VALUE, ""));
			cookie.setDomain(pref.getString(PREF_USER_AGREEMENT_COOKIE_DOMAIN, ""));
			cookie.setVersion(0);
			cookie.setPath(pref.getString(PREF_USER_AGREEMENT_COOKIE_PATH, ""));

			Xidstory_main.myCookieStoremain = new PersistentCookieStore(mContext);
			Xidstory_main.myCookieStoremain.addCookie(cookie);
		} catch (Exception e) {
		}

	}
	
	/**
	 * Builds the saved cookie plus a second cookie named xidstory_client_type, and puts both into
	 * a new store held in tempCookieStoremain.
	 */
	public void add_cookie() {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		try {
			BasicClientCookie cookie = new BasicClientCookie(pref.getString(PREF_USER_AGREEMENT_COOKIE_NAME, ""),pref.getString(PREF_USER_AGREEMENT_COOKIE_VALUE, ""));
			cookie.setValue(pref.getString(PREF_USER_AGREEMENT_COOKIE_VALUE, ""));
			cookie.setDomain(pref.getString(PREF_USER_AGREEMENT_COOKIE_DOMAIN, ""));
			cookie.setVersion(0);
			cookie.setPath(pref.getString(PREF_USER_AGREEMENT_COOKIE_PATH, ""));
			
			Xidstory_main.tempCookieStoremain = new PersistentCookieStore(mContext);
			
			long agodate =System.currentTimeMillis();
			java.sql.Date now = new java.sql.Date(agodate);
			// SimpleDateFormat uses the device's default time zone, so the 14 characters reflect
			// local time.
			SimpleDateFormat sdfAgo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
			String nowday = sdfAgo.format(now);

			// 날짜 문자열을 뒤집는다
			int daylen = nowday.length();
			String forday = "";
			// For a 14-character nowday, k runs from 14 down to 1 and appends character k-1, so
			// the final seconds digit comes first and the first year digit last.
			for (int k = daylen; k > 0; k--) {
				forday = forday + nowday.substring(k - 1, k);
			}
 
			String userType = "";

			// Only a code of 1 selects STUDENT; every other value selects PROFFESOR.
			if (Xidstory_main.studentgubun == 1) {
				userType = "STUDENT";
			} else {
				userType = "PROFFESOR";
			}
			
			// Five comma-separated parts: reversed timestamp, user id, site name, user type and
			// timestamp. A comma inside any value would add extra fields.
			String plain_text = forday + "," + Xidstory_main.xidid + "," + Xidstory_main.sitename + "," + userType + "," + nowday;
			kisa xk = new kisa();
			BasicClientCookie cookie2 = new BasicClientCookie("xidstory_client_type", xk.sencrypt(plain_text));
			cookie2.setValue(xk.sencrypt(plain_text));
			// Reusing the saved domain and path makes both cookies match the same requests.
			cookie2.setDomain(pref.getString(PREF_USER_AGREEMENT_COOKIE_DOMAIN, ""));
			cookie2.setVersion(0);
			cookie2.setPath(pref.getString(PREF_USER_AGREEMENT_COOKIE_PATH, ""));

			// If an exception occurs earlier, tempCookieStoremain keeps the new store without
			// these cookies.
			Xidstory_main.tempCookieStoremain.addCookie(cookie);
			Xidstory_main.tempCookieStoremain.addCookie(cookie2);
			
		} catch (Exception e) {
		}

	}
	
	}
