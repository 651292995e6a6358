/*
 * Entry screen of the chat. Saved preferences choose one of three panels: registration for a user
 * who is not registered, the passcode panel when a passcode is stored and active, and otherwise
 * the menu. Registration checks the input, posts name and number through RegisterUser, and on
 * success stores both and replaces this screen with SettingsActivity. The menu buttons likewise
 * replace this activity with the tab host or the settings, and every pause finishes the activity.
 */
package com.ralsaren.Chat_App_Files;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralsaren.R;

import java.util.HashMap;

import org.json.JSONObject;

public class ChatMainActivity extends Activity {
	LinearLayout llRegister, llPasscode, llMenu;
	EditText etName, etContactNo, etPasscode;
	Button btnRegister, btnPasscode, btnChat, btnSettings;
	SharedPreferences preferences;
	Context context;
	/**
	 * name and userNo are set by the register click and read by RegisterUser on its background
	 * thread.
	 */
	String name, userNo, passcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatmain);
		llRegister = findViewById(R.id.llRegister);
		llPasscode = findViewById(R.id.llPasscode);
		llMenu = findViewById(R.id.llMenu);
		etName = findViewById(R.id.etName);
		etContactNo = findViewById(R.id.etContactNo);
		etPasscode = findViewById(R.id.etPasscode);
		btnRegister = findViewById(R.id.btnRegister);
		btnPasscode = findViewById(R.id.btnPasscode);
		btnChat = findViewById(R.id.btnChat);
		btnSettings = findViewById(R.id.btnSettings);
		context = this;

		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The passcode is null when none was ever saved.
		passcode = preferences.getString("Passcode", null);
		if (!preferences.getBoolean("isRegisteredUser", false))
			llRegister.setVisibility(View.VISIBLE);
		else if (preferences.getBoolean("isActivePasscode", true) && passcode != null)
			llPasscode.setVisibility(View.VISIBLE);
		else
			llMenu.setVisibility(View.VISIBLE);

		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				name = etName.getText().toString().trim();
				userNo = etContactNo.getText().toString().trim();
				// Both fields are trimmed before the check, so blank input counts as empty.
				if (name.equals("") || userNo.equals(""))
					showAlerts("Alert..!!", "Enter All Details...");
				else if (userNo.length() < 10)
					showAlerts("Alert..!!", "Contact Number is invalid..!!");
				else
					new RegisterUser().execute();
			}
		});
		btnPasscode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no saved passcode, equals(null) is false, so no input opens the menu.
				if (etPasscode.getText().toString().trim().equals(passcode)) {
					llPasscode.setVisibility(View.GONE);
					llMenu.setVisibility(View.VISIBLE);
				} else
					showAlerts("Alert..!!", "Wrong Passcode..!!");
			}
		});
		btnChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent iChat = new Intent(context, TabHostActivity.class);
				// Finishing before starting means back from the next screen does not return here.
				finish();
				startActivity(iChat);
			}
		});
		btnSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent iSettings = new Intent(context, SettingsActivity.class);
				finish();
				startActivity(iSettings);
			}
		});
	}

	class RegisterUser extends AsyncTask<Void, String, Void> {
		JSONParser jsonParser = new JSONParser();
		ProgressDialog pd;
		/**
		 * Both flags are written on the background thread and read in onPostExecute. When neither
		 * is set, the dialog simply closes with no message.
		 */
		boolean isRegistered = false, isException = false;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("Name", name);
				param.put("UserNo", userNo);
				JSONObject json = jsonParser.makeHttpRequest(Utility.URL_temp + "/RegisterUser", "POST", param);
				Log.d("JSON result", json.toString());
				// Success is only the presence of a "Registered" key under "StartElement",
				// whatever its value. A missing "StartElement" throws and counts as a connection
				// failure.
				isRegistered = json.getJSONObject("StartElement").has("Registered");
			} catch (Exception e) {
				e.printStackTrace();
				isException = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (isException) {
				showAlerts("Alert..!!", "Could not Connect to Server");
			} else if (isRegistered) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("Name", name);
				editor.putString("UserNo", userNo);
				// commit writes synchronously, so SettingsActivity already sees the new name and
				// number when it opens.
				editor.commit();
				Intent iSettings = new Intent(context, SettingsActivity.class);
				finish();
				startActivity(iSettings);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown before doInBackground starts and dismissed in onPostExecute on
			// both outcomes.
			pd = new ProgressDialog(context);
			pd.setTitle("Loading..");
			pd.setMessage("Please Wait...!!");
			// Taps outside the dialog do not close it while the request runs.
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}
	}

	private void showAlerts(String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("Dismiss", null).show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// finishAffinity needs API 16. It finishes this activity and the activities below it in
		// the task that share its affinity. Screens started from here sit above it and stay open.
		// On older versions a pause does nothing here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			finishAffinity();
		}
	}
}
