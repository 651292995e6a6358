/*
 * Shows the paired partner's name as the single row of a list, or the user's own number as a
 * copyable code while unpaired. Each onResume starts UserUpdate, which posts the user number to
 * the server in the background, stores or clears partner details in default SharedPreferences,
 * then rebuilds the list from them on the UI thread. Static flags, some set by other activities,
 * decide in onStop and onRestart whether leaving sends the user back to the intro page.
 */
package com.ralsaren.Chat_App_Files;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsaren.Intro_Page_Activity;
import com.ralsaren.R;
import com.ralsaren.SQLite_Datebase.SQLite_Helper_Class;

import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONObject;

public class ChatHomeActivity extends Activity {
	ListView lvPartner;
	ArrayAdapter<String> listAdapter;
	String[] partnerArray;
	/**
	 * Static, so it outlives this instance; becomes true once a partner row has been shown and
	 * makes a later unpaired refresh clear the list.
	 */
	static boolean isList = false;
	SharedPreferences preferences;
	String name,partnerName;
	Context context;
	boolean isPartnerConfigured;
	/**
	 * Read from preferences in onCreate; userNo is both the displayed code and the SecondaryId
	 * sent to the server.
	 */
	static String userNo, partnerNo;
	String dbpath = "/data/data/com.ralsaren/databases/";
	SQLite_Helper_Class shc;
	SQLiteDatabase db;
	AlertDialog alert;
	static boolean isPartnerChanged = false;
	static String StatusType;
	static boolean isStopped = true, isScreenOn = true, isHomeClicked = false;
	static boolean isListClicked = false;
	static boolean isBackPressed = false;
	TimerTask doAsynchronousTask;
	ScreenReceiver mReceiver;
	/**
	 * Set on the background thread when the request or parsing throws, then read and cleared by
	 * onPostExecute after the toast.
	 */
	boolean isException = false;
	Button btnHome;
	TextView tvCode;
	LinearLayout llCode;
	/**
	 * Replaced by userNo in onCreate; if the UserNo preference is missing it becomes null and the
	 * label reads "Code is null".
	 */
	String code = "";
	TextView tvCopyCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chathome);
		lvPartner = findViewById(R.id.lvChat);
		btnHome = findViewById(R.id.btnHome);
		tvCode = findViewById(R.id.textViewCode);
		tvCopyCode = findViewById(R.id.tvCopyCode);
		llCode = findViewById(R.id.llCode);
		 mReceiver = new ScreenReceiver();
		context = this;
		
				
		// Keeps screenshots and the recent-apps preview from showing this screen; onResume sets it
		// again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

          shc=new SQLite_Helper_Class(this);
          db=shc.getWritableDatabase();
          shc.insert("Welcome To Chat Application...");
          Log.i("TAG","HOME ACTIVITY"+db.isOpen());
		
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		partnerName = preferences.getString("PartnerName", "");
		userNo = preferences.getString("UserNo", null);
		partnerNo = preferences.getString("PartnerNumber", null);

 
		code = userNo;
		try {
			IntentFilter filter = new IntentFilter(
					Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_USER_PRESENT);

			registerReceiver(mReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// check if partner is configured or not.
		if (isPartnerConfigured) {

		}


	
		btnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every exit to the intro page here first calls setOffline("-1") on a new
				// ChatActivity object.
				new ChatActivity().setOffline("-1");
			
				finish();
				Intent iMain = new Intent(context,
						Intro_Page_Activity.class);
				iMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(iMain);

			}

		});
		tvCopyCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText(
						"simple text", code);
				clipboard.setPrimaryClip(clip);
				Toast.makeText(ChatHomeActivity.this, "Code copied in clipboard", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
@Override
public void onBackPressed() {
	
	// super already finishes this activity; the explicit finish and intro launch make Back always
	// land on the intro page rather than whatever is below.
	super.onBackPressed();
	new ChatActivity().setOffline("-1");
	Intent iBack = new Intent(context,
			Intro_Page_Activity.class);
	finish();
	startActivity(iBack);
	
}
	@Override
	protected void onRestart() {
		super.onRestart();
		// A restart caused by a tab switch is tolerated once by consuming
		// TabHostActivity.isTabChanged; any other restart sends the user to the intro page and
		// closes this screen.
		if(!TabHostActivity.isTabChanged){
		isScreenOn=true;
		Intent iMain = new Intent(context,
				Intro_Page_Activity.class);
		iMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(iMain);
		finish();
		isHomeClicked = false;
		}
		else{
			TabHostActivity.isTabChanged=false;
		}
		if (isPartnerConfigured) {


		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
	
		// Opening a chat from the list stops this activity on purpose, so nothing happens;
		// otherwise, if isScreenOn or SettingsActivity.isSuccess is false, this screen is
		// abandoned for the intro page.
		if (isListClicked) {
			isBackPressed = false;
		} else if (!isScreenOn || !SettingsActivity.isSuccess) {
			isScreenOn = true;

		new ChatActivity().setOffline("-1");
		Intent iMain = new Intent(context, Intro_Page_Activity.class);
		startActivity(iMain);
		finish();
		isHomeClicked = true;
	}
	}

	@Override
	/* Home button Pressed */
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}
	
	@Override
	protected void onResume() {

		super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		Log.i("onresume", "resume");
		// Refreshes pairing on every return to the foreground, so a partner paired or unpaired on
		// the server shows up without restarting the app.
		new UserUpdate().execute();


	}

	/**
	 * doInBackground touches only preferences and isException, while onPostExecute updates the
	 * views on the UI thread.
	 */
	class UserUpdate extends AsyncTask<Void, String, Void> {

		String result;
		ProgressDialog pd;
		AlertDialog alertD;
		JSONParser jsonParser = new JSONParser();

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("SecondaryId", userNo);
				Log.d("request", "starting");

				// POSTs the user number as SecondaryId; a null response leaves preferences
				// unchanged and raises no error toast.
				JSONObject json=jsonParser.makeHttpRequest(Utility.URL_temp+"/RefreshSecondaryUserStatus", "POST", param);
				if (json != null) {
					Log.d("JSON result", json.toString());

					// getJSONObject throws if StartElement is absent, which ends in the error
					// toast, while optJSONObject returns null for a missing Active object and
					// selects the unpaired branch.
					JSONObject activeObj = json.getJSONObject("StartElement")
							.optJSONObject("Active");
					
					// Check if partner is paired or not
					if (activeObj != null) {
						Log.i("TAG","Partner configured");
						// Partner is already configured. Getting primary's
						// details.

						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("PartnerName",
								activeObj.getString("PrimaryName"));
						editor.putString("PartnerNumber",
								activeObj.getString("PrimaryId"));
						editor.putBoolean("isPartnerConfigured", true);
						editor.commit();

					} else {
						Log.i("TAG","Partner not configured");
						// Partner is not yet configured
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("PartnerName", "");
						editor.putString("PartnerNumber", null);
						editor.putBoolean("isPartnerConfigured", false);
						editor.commit();
					

					}
				} 
			} catch (Exception e) {
				e.printStackTrace();
				isException = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(isException){
			Toast.makeText(ChatHomeActivity.this, "Could  not Connect to Server",
					Toast.LENGTH_SHORT).show();
			isException = false;
			}
			// Reads back the values just stored; after a failed request these are whatever the
			// previous refresh saved.
			preferences = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			isPartnerConfigured = preferences.getBoolean("isPartnerConfigured",
					false);
			Log.i("TAG","isPartner configured : "+isPartnerConfigured);
			tvCode.setText("Code is " + code);
			// A partner shown earlier but no longer paired: replace the list with an empty
			// adapter.
			if (isList && !isPartnerConfigured) {
				partnerArray = new String[0];
				listAdapter = new ArrayAdapter<String>(
						getApplicationContext(), R.layout.chat_list_field,
						R.id.chatfield, partnerArray);
				lvPartner.setAdapter(listAdapter);
			}
			if (isPartnerConfigured) {
				// Paired: hide the code panel and show a single row with the partner name.
				llCode.setVisibility(View.GONE);
				partnerName = preferences.getString("PartnerName", "");
				partnerArray = new String[1];
				Log.i("TAG", "Partner name : "+partnerName);
				partnerArray[0] = partnerName;
				listAdapter = new ArrayAdapter<String>(
						getApplicationContext(), R.layout.chat_list_field,
						R.id.chatfield, partnerArray);
				lvPartner.setAdapter(listAdapter);
				isList = true;
			} else {
				// Unpaired: a dismiss-only alert appears on every resume until the server reports
				// a partner.
				alert = new AlertDialog.Builder(context)
						.create();
				alert.setTitle("Alert");
				alert.setMessage("Your partner has still not registered or not paired with you..!!");
				alert.setButton("Dismiss", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alert.dismiss();
						
					}
				});
				alert.show();
			}
			// The click handler is attached only after a list has been built; isListClicked is
			// reset so a later stop is judged afresh.
			if (isList) {
				isListClicked = false;
				lvPartner.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						SharedPreferences pref = PreferenceManager
								.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor = pref.edit();
						// Both flags are stored as the string "true", so readers must use
						// getString, not getBoolean.
						editor.putString("isOnResult", "true");
						editor.putString("Check", "true");
						editor.commit();
						Utility.isRcvingAnyMsg=false;
						Intent ichat = new Intent(context, ChatActivity.class);
						// Set before starting the chat so the onStop it causes takes the
						// no-redirect branch.
						isListClicked = true;
						startActivity(ichat);
					}
				});
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(ChatHomeActivity.this);
			pd.setMessage("Please wait...");
			pd.setCancelable(false);

		}

	}

	/**
	 * True when mobile or Wi-Fi is CONNECTED or CONNECTING, otherwise the initial false. Example:
	 * Wi-Fi CONNECTED, mobile DISCONNECTED returns true from the first test.
	 */
	public final boolean isInternetOn() {

		boolean connected = false;
		// get Connectivity Manager object to check connection
		ConnectivityManager connec = (ConnectivityManager) getBaseContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Check for network connections
		if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.CONNECTED
				|| connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.CONNECTING
				|| connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == android.net.NetworkInfo.State.CONNECTING
				|| connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == android.net.NetworkInfo.State.CONNECTED) {

			connected = true;

		} else if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.DISCONNECTED
				|| connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == android.net.NetworkInfo.State.DISCONNECTED) {

			connected = false;
		}

		return connected;
	}
	
}
