/*
 * Lets a registered user link a chat partner by phone number and change a passcode, keeping every
 * setting in the default shared preferences. On open it marks the user registered. From the stored
 * partner flag it then shows either an editable number field or a locked one with change and
 * refresh controls. Entering a number or pressing refresh runs AddPartnerXML, which posts the
 * request off the UI thread, maps the reply to the shared status field and updates the screen in
 * onPostExecute. On success it stores the partner and opens TabHostActivity.
 */
package com.ralsaren.Chat_App_Files;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsaren.Intro_Page_Activity;
import com.ralsaren.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SettingsActivity extends Activity {

    LinearLayout layout, layoutButtonRefresh, layoutChangePartner;
    Button btnChangePasscode, btnChangePartner, btnRefresh;
    EditText etPartnerNo;
    /**
     * Static, so it outlives this instance: it is set once a partner link is confirmed and is read
     * in onStart.
     */
    static boolean isSuccess = false;
    Context context;
    String partnerName, name, userNo, partnerNumber, passcode, partnerNo;
    TextView tvStatus;
    SharedPreferences preferences;
    boolean isActivePasscode, isPartnerConfigured;
    /**
     * Holds the field's own key listener, so editing can be restored after the number is locked
     * with setKeyListener(null).
     */
    KeyListener originalKeyListener;
    boolean isPartnerNoEmpty = true;
    AlertDialog alertSuccess, alert2;
    /**
     * Set when the request throws; onPostExecute shows a server alert and clears it.
     */
    boolean isException = false;
    /**
     * Outcome of the last AddPartnerXML request, written on the background thread and read in
     * onPostExecute: 0 partner not registered, 1 partner inactive, 2 linked, -1 request failed.
     */
    int status;

    /**
     * Routes the back key to onBackPressed and returns true so the system does not also handle it;
     * other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Opening this screen always marks the user as registered, a flag TabHostActivity reads
        // back.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isRegisteredUser", true);
        editor.commit();
        isPartnerConfigured = preferences.getBoolean("isPartnerConfigured", false);
        name = preferences.getString("Name", null);
        userNo = preferences.getString("UserNo", null);
        partnerName = preferences.getString("PartnerName", null);
        partnerNumber = preferences.getString("PartnerNumber", null);
        // The passcode counts as active unless it has been explicitly turned off.
        isActivePasscode = preferences.getBoolean("isActivePasscode", true);

        btnChangePasscode = findViewById(R.id.btnChangePassCode);
        layout = findViewById(R.id.buttonLayout);

        etPartnerNo = findViewById(R.id.etPartnerNumber);
        layoutChangePartner = findViewById(R.id.layoutChangePartner);
        btnRefresh = findViewById(R.id.btnRefresh);
        layoutButtonRefresh = findViewById(R.id.layoutButtonRefresh);
        tvStatus = findViewById(R.id.tvStatus);
        btnChangePartner = findViewById(R.id.btnChangePartner);
        context = this;
        originalKeyListener = etPartnerNo.getKeyListener();

        getIntent().setAction("Already created");
        // isPartnerNoEmpty is still true here, so only the stored isPartnerConfigured flag picks
        // the branch. With no partner the refresh controls are hidden; with one, the saved number
        // is shown and locked by removing its key listener.
        if (!isPartnerConfigured && isPartnerNoEmpty) {
            isPartnerNoEmpty = true;
            layoutButtonRefresh.setVisibility(View.INVISIBLE);
        } else {
            etPartnerNo.setText(partnerNumber);
            etPartnerNo.setKeyListener(null);
            layoutChangePartner.setVisibility(View.VISIBLE);
            isPartnerNoEmpty = false;
            tvStatus.setText("Connected");
            tvStatus.setTextColor(Color.GREEN);
        }
        // The passcode button area appears only while the passcode feature is active.
        if (isActivePasscode)
            layout.setVisibility(View.VISIBLE);
        else
            layout.setVisibility(View.GONE);
        btnChangePartner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlinks the partner: restores editing, clears the stored partner and hides the
                // controls that need one, leaving an empty field for a new number.
                etPartnerNo.setKeyListener(originalKeyListener);
                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("PartnerName", null);
                editor.putString("PartnerNumber", null);
                editor.putBoolean("isPartnerConfigured", false);
                editor.commit();
                layoutChangePartner.setVisibility(View.GONE);
                tvStatus.setText("Not Connected");
                tvStatus.setTextColor(Color.RED);
                layoutButtonRefresh.setVisibility(View.GONE);
                etPartnerNo.setFocusable(true);
                etPartnerNo.setText("");
            }
        });
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-sends the link request for the number in the field; the check runs first
                // because the task makes no network check of its own.
                if (isInternetOn()) {
                    new AddPartnerXML().execute();
                } else {
                    showAlerts("Alert..!!", "Could not Connect to Server");
                }
            }
        });

        btnChangePasscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertForPasscode();
            }
        });

        etPartnerNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on a hardware Enter key or the keyboard's Done action. Lengths 1 to 9 are
                // rejected; a longer or an empty entry goes on to the network check, and the
                // user's own number is refused before any request starts.
                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    partnerNo = etPartnerNo.getText().toString();
                    if (partnerNo.length() < 10 && partnerNo.length() > 0)
                        showAlerts("Alert..!!", "Partner Contact Number is invalid..!!");
                    else if (isInternetOn()) {
                        if (partnerNo.equals(userNo))
                            showAlerts("Alert..!", "Can not Connect to this Number.., Please Try Again..");
                        else {
                            new AddPartnerXML().execute();
                        }
                    } else
                        showAlerts("Alert..!!", "No Internet Connection Found.., Please Try Again..");
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

    }

    /**
     * Reports online when the mobile or Wi-Fi network is connected or still connecting; when both
     * infos are absent or in any other state the result stays false.
     */
    public final boolean isInternetOn() {
        boolean isConnected = false;
        ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // a Wi-Fi-only device has no mobile network info
        NetworkInfo.State mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? null : connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        NetworkInfo.State wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null ? null : connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        // Example: mobile DISCONNECTED and Wi-Fi CONNECTING gives true, because this test is
        // checked before the disconnected one.
        if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING || wifi == NetworkInfo.State.CONNECTING || wifi == NetworkInfo.State.CONNECTED) {
            isConnected = true;
        } else if (mobile == NetworkInfo.State.DISCONNECTED || wifi == NetworkInfo.State.DISCONNECTED) {
            isConnected = false;
        }
        return isConnected;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * Shows an input dialog and stores a trimmed five-character code under "Passcode". The Cancel
     * label sits on the positive button and Confirm on the negative, so the negative handler is
     * the one that saves.
     */
    void showAlertForPasscode() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle("Enter Code");
        alert.setMessage("Passcode should be of only 5 digits... For eg. : abc12 ");

// Set an EditText view to get user input
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT);

        // only letters and digits are accepted
        input.setKeyListener(DigitsKeyListener.getInstance("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890"));
        // Changes only the keyboard type, so the letters-and-digits key listener set above stays
        // in force.
        input.setRawInputType(InputType.TYPE_CLASS_TEXT);

        alert.setView(input);

        alert.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });
        alert.setNegativeButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String passcode = input.getText().toString().trim();
                // Example: " ab12c " trims to five characters and is saved, while "ab12" opens the
                // error dialog.
                if (passcode.length() == 5) {
                    preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("Passcode", passcode);
                    editor.commit();
                } else {
                    alert2 = new AlertDialog.Builder(context).create();
                    alert2.setTitle("Alert..!!");
                    alert2.setMessage("Passcode should be of only 5 digits.. For eg : 123ab");
                    // Ok reopens the entry dialog with a new empty field, so the user loops until
                    // entering a valid code or pressing Cancel.
                    alert2.setButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alert2.dismiss();
                            showAlertForPasscode();
                        }
                    });
                    alert2.show();
                }
            }
        });

        alert.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getIntent().getAction();

        // Runs only when returning here after a confirmed link without a tab switch; isTabChanged
        // is then cleared so the next start is judged afresh.
        if (!TabHostActivity.isTabChanged && isSuccess) {
            ChatHomeActivity.isScreenOn = true;
            new ChatActivity().setOffline("-1");
            ChatHomeActivity.isHomeClicked = false;
        }
        TabHostActivity.isTabChanged = false;
        super.onStart();

    }

    /**
     * Background request that links userNo to the number typed in the field. onPreExecute must run
     * first, because it captures partnerNum and creates pd, which doInBackground and onPostExecute
     * rely on.
     */
    class AddPartnerXML extends AsyncTask<Void, String, Void> {
        String partnerNum, result;
        JSONParser jsonParser = new JSONParser();

        ProgressDialog pd;
        AlertDialog alertD;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                HashMap<String, String> param = new HashMap<String, String>();
                Log.i("TAG", "primary id : " + userNo);
                param.put("PrimaryId", userNo);
                // The partner number is sent reversed, while the user's own number is sent as
                // stored; for example 9876543210 becomes 0123456789.
                String reversePartnerNum = new StringBuilder(partnerNum)
                        .reverse().toString();
                Log.i("TAG", "Original num : " + partnerNum
                        + "---- Reverse number : " + reversePartnerNum);
                param.put("SecondaryId", reversePartnerNum);
                String time = getTime();
                Log.i("TAG", "time : " + time);
                param.put("Time", time);
                Log.i("TAG request", "starting");
                JSONObject json = jsonParser.makeHttpRequest(Utility.URL_temp
                        + "/AddSecondaryPartner", "POST", param);

                // A null reply leaves status and isException untouched, so onPostExecute acts on
                // their previous values.
                if (json != null) {
                    Log.d("JSON result", json.toString());
                    JSONObject rootObj = json.getJSONObject("StartElement");

                    // Add partner failer due to inactive status
                    String inactive = rootObj.optString("Inactive");
                    Log.i("TAG", "Status : " + status);
                    // optString yields an empty string for a missing key. A missing, empty or
                    // literal "null" Inactive value therefore means status 0, and any other text
                    // means the partner is inactive, status 1.
                    if (inactive == null || inactive.equalsIgnoreCase("null") || inactive.equalsIgnoreCase("")) {
                        status = 0;
                    } else {
                        status = 1;
                    }

                    // add partner success
                    String active = rootObj.optString("Active");
                    Log.i("TAG", "Status : " + status);
                    // Active raises status to 2 only when it equals the activation message,
                    // ignoring case; any other text keeps the Inactive result. Example: Inactive
                    // empty and Active holding the message gives 2, while Inactive set and Active
                    // empty gives 1.
                    if (active == null || active.equalsIgnoreCase("null") || active.equalsIgnoreCase("")) {
                        if (status != 1)
                            status = 0;
                    } else if (active.equalsIgnoreCase("Chat is activated with your partner.")) {
                        status = 2;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                isException = true;
                status = -1;
            }
            return null;
        }

        /**
         * Formats the current time as hour on a 12-hour clock and minutes, with no AM/PM marker;
         * for example 14:05 becomes "02:05".
         */
        public String getTime() {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm");

            return sdf2.format(c.getTime());
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // pd is dismissed inside a try block so that a failure to dismiss it does not stop the
            // screen updates below.
            try {
                pd.dismiss();
                pd = null;
            } catch (Exception e) {
            }

            // The number is locked after every attempt; only the change-partner button restores
            // editing.
            etPartnerNo.setKeyListener(null);
            if (isException) {
                showAlerts("Alert..!!", "Could not Connect to Server");
                isException = false;
            }
            layoutButtonRefresh.setVisibility(View.VISIBLE);
            layoutChangePartner.setVisibility(View.VISIBLE);
            // Status -1 matches no case, so a failed request shows only the server alert above.
            switch (status) {
                case 0:
                    showAlerts("Alert", "Your Partner is still not Registered");
                    tvStatus.setText("Not Configured");
                    tvStatus.setTextColor(Color.RED);
                    break;
                case 1:
                    showAlerts("Alert", "Your Partner is not Connected with you");
                    tvStatus.setText("Not Connected");
                    tvStatus.setTextColor(Color.RED);
                    break;
                case 2:
                    alertSuccess = new AlertDialog.Builder(context).create();
                    alertSuccess.setTitle("Success..!!");
                    alertSuccess.setMessage("Your partner has successfully registered with you.. Now start Chatting..!!");
                    alertSuccess.setButton("Dismiss", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The link is saved only when this dialog is dismissed. At that point
                            // the static isSuccess is set and the partner is stored with an empty
                            // name and the number from the field. This screen is then replaced by
                            // the tab host.
                            alertSuccess.dismiss();
                            isSuccess = true;
                            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("PartnerName", "");
                            editor.putString("PartnerNumber", etPartnerNo.getText().toString());
                            editor.putBoolean("isPartnerConfigured", true);
                            editor.commit();
                            Intent iChat = new Intent(context, TabHostActivity.class);
                            finish();
                            startActivity(iChat);
                        }
                    });
                    alertSuccess.show();
                    break;
            }

        }

        /**
         * Returns the text of the first child of the first element with the given tag; a missing
         * tag makes item(0) null and throws a NullPointerException.
         */
        private String getValue(String tag, Element element) {
            NodeList nodes = element.getElementsByTagName(tag).item(0)
                    .getChildNodes();
            Node node = nodes.item(0);
            return node.getNodeValue();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The field is read here on the UI thread, before the background work starts.
            partnerNum = etPartnerNo.getText().toString();

            // Initializing Progress Dailog
            pd = new ProgressDialog(SettingsActivity.this.context);
            pd.setTitle("Loading..");
            pd.setMessage("Please Wait...!!");
            // Touches outside the dialog do not close it; it stays open until onPostExecute
            // dismisses it.
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

    }

    /**
     * Shows a one-button alert that just closes on Dismiss.
     */
    private void showAlerts(String title, String message) {
        AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setButton("Dismiss", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        alert.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On API 16 and later, any pause finishes this screen and every activity below it in the
        // task with the same affinity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to Intro_Page_Activity, replacing this screen instead of returning to the
        // previous one.
        Intent iBack = new Intent(context, Intro_Page_Activity.class);
        finish();
        startActivity(iBack);
    }

}
