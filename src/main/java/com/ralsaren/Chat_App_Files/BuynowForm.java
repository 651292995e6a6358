/*
 * Presents a card-payment form whose submit button opens ChatMainActivity only for fixed entries,
 * and otherwise shows a dialog that leads back to the intro page. The registered-user flag, read
 * once from default preferences in onCreate, picks which check applies. onPause finishes the whole
 * task, so leaving the form closes it.
 */
package com.ralsaren.Chat_App_Files;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralsaren.Intro_Page_Activity;
import com.ralsaren.R;

public class BuynowForm extends Activity {
	EditText etName,etCardNo,etMm,etYy,etCvv;
	Button btnSubmit;
	AlertDialog.Builder alert;
	SharedPreferences preferences;
	boolean isRegisteredUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buynow);
		etName=findViewById(R.id.etName);
		etCardNo=findViewById(R.id.etCardNumber);
		etMm=findViewById(R.id.etMm);
		etYy=findViewById(R.id.etYy);
		etCvv=findViewById(R.id.etCvv);
		btnSubmit=findViewById(R.id.btnSubmit);
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		isRegisteredUser=preferences.getBoolean("isRegisteredUser", false);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("TAG", "btnsubmit pressed");
				
				// Registered users: only the CVV is compared, and any other value does nothing at
				// all, with no dialog shown.
				if(isRegisteredUser)
				{
					if(etCvv.getText().toString().equals("XOX"))
					{
						Log.i("TAG","cvv is XOX");
						Intent iReg=new Intent(getApplicationContext(),ChatMainActivity.class);
						finish();
						startActivity(iReg);
					}
				}
				else
				{
	
					// Unregistered users must fill all five fields; whitespace-only input counts
					// as empty.
					if(!etName.getText().toString().trim().equals("") && !etCardNo.getText().toString().trim().equals("") && !etMm.getText().toString().trim().equals("")
							&& !etYy.getText().toString().trim().equals("") && !etCvv.getText().toString().trim().equals(""))
					{
					// Length is checked on the untrimmed number, so surrounding spaces count
					// toward the 16 and non-digits are not rejected.
					if(etCardNo.getText().toString().length()!=16)
					{
						showAlert("Alert..!!", "Enter Valid Card Number");
					}
					else if(etMm.getText().toString().trim().equals("13") && etYy.getText().toString().trim().equals("13") && etCvv.getText().toString().trim().equals("XXX"))
					{
						Intent iReg=new Intent(getApplicationContext(),ChatMainActivity.class);
						finish();
						startActivity(iReg);
					}
					else
					{
						showAlert("Thank You..!!", " ");
					}
				}
					else
					{
						showAlert("Alert..!!", "Enter All Details...");
					}
				}
			}
		});
	}
	/**
	 * Every alert is non-cancelable and its OK closes the form and opens the intro page, so each
	 * alert ends this screen.
	 */
	void showAlert(String title,String msg){
	    alert = new AlertDialog.Builder(this);
	    alert.setTitle(title);
	    alert.setMessage(msg);
	    alert.setCancelable(false);
	    alert.setNegativeButton("OK",  new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				Intent iHome=new Intent(getApplicationContext(),Intro_Page_Activity.class);
				startActivity(iHome);
			}
		});
	    alert.show();
	    }
	@Override
	protected void onPause() {
		super.onPause();
		// finishAffinity exists from Jelly Bean on; older builds leave the activity in place when
		// paused.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
		{
			finishAffinity();
		}
	}
}
