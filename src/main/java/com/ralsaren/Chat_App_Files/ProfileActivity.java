/*
 * Shows the stored user and partner profile from the default shared preferences, lets the user
 * save a new five-character passcode, and copies the app's chat database file to the app's
 * external files folder. onCreate binds the views, reads the preference values into fields and
 * fills the screen. onResume refreshes the same views but re-reads only the partner flag. The
 * passcode dialog reopens itself through a second alert until exactly five characters are entered.
 * Back navigation finishes this screen and opens the intro page.
 */
package com.ralsaren.Chat_App_Files;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsaren.Intro_Page_Activity;
import com.ralsaren.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class ProfileActivity extends Activity
{
	Context context;
	/**
	 * Loaded once in onCreate from preferences, and null when a key was never written.
	 */
	String name, userno, partnerName, partnerNo;
	boolean isPartnerConfigured = false;
	TextView tvName, tvUserNo, tvPartnerName, tvPartnerNo, tvPartnerStatus;
	TextView tvPassword_Change;
	
	
	Button btn_download;
	
	SharedPreferences preferences;
	SQLiteDatabase db;
	/**
	 * Kept as a field so that its own OK listener can dismiss it before reopening the passcode
	 * dialog.
	 */
	AlertDialog alert2;
	
	
	
	/**
	 * Back is consumed here and routed to onBackPressed. Returning true for it stops the default
	 * handling, while other keys fall through to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			break;
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		
		tvName = findViewById(R.id.tvName);
		tvUserNo = findViewById(R.id.tvUserNo);
		
		tvPartnerName = findViewById(R.id.tvPartnerName);
		tvPartnerNo = findViewById(R.id.tvPartnetNo);
		tvPartnerStatus = findViewById(R.id.tvPartnerStatus);
		tvPassword_Change = findViewById(R.id.tvPassword_Change);
		btn_download = findViewById(R.id.btn_download);
		
		context = this;
		
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		name = preferences.getString("Name", null);
		userno = preferences.getString("UserNo", null);
		partnerName = preferences.getString("PartnerName", null);
		partnerNo = preferences.getString("PartnerNumber", null);
		isPartnerConfigured = preferences.getBoolean("isPartnerConfigured", false);
		
		tvName.setText(name);
		tvUserNo.setText(userno);
		
		if(isPartnerConfigured)
		{
			tvPartnerName.setText(partnerName);
			tvPartnerNo.setText(partnerNo);
		}
		else
		{
			tvPartnerName.setText("");
			tvPartnerNo.setText("");
		}
		
		// Status follows the shown partner name rather than the flag alone, so a configured
		// partner whose stored name is empty still reads Not Configured in red.
		if(tvPartnerName.getText().toString().equals(""))
		{
			tvPartnerStatus.setText("Not Configured");
			tvPartnerStatus.setTextColor(Color.RED);
		}
		else
		{
			tvPartnerStatus.setText("Configured");
			tvPartnerStatus.setTextColor(Color.GREEN);
		}	
		
		tvPassword_Change.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				showAlertForPasscode();
				
			}
		});
		
		
		btn_download.setOnClickListener(new View.OnClickListener(){

			public void onClick(View arg0) {
				
				    // Copy the app database to the app's own folder on external storage
				    File sd = context.getExternalFilesDir(null);
				    File data = Environment.getDataDirectory();
				    
				    // Resolved against the data directory, this gives
				    // /data/data/<package>/databases/chat_app, the app's private database file.
				    String currentDBPath = "/data/"+ context.getPackageName() +"/databases/chat_app";
				    String backupDBPath = "chat_app_bu.db";
				    File currentDB = new File(data, currentDBPath);
				    // The backup has a fixed name, so each export overwrites the previous copy.
				    File backupDB = new File(sd, backupDBPath);

				    try 
				    {
				        FileChannel src = new FileInputStream(currentDB).getChannel();
				        FileChannel dst = new FileOutputStream(backupDB).getChannel();
						// Copies the whole file in one transfer from position 0. If an IOException
						// occurs, only a stack trace is printed and no toast appears.
						dst.transferFrom(src, 0, src.size());
				        src.close(); 
				        dst.close();
				        Toast.makeText(context, "Database Exported!", Toast.LENGTH_LONG).show();
				    } 
				    catch (IOException e) 
				    {
				        e.printStackTrace(); 
				    }
				
			}
			
		});
		

	}
	
	/**
	 * Builds a fresh dialog on each call. The key listener limits input to ASCII letters and
	 * digits. setRawInputType then keeps the text keyboard, which the digits listener would
	 * otherwise switch to a numeric one.
	 */
	void showAlertForPasscode()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle("Enter Code");
		alert.setMessage("Passcode should be of only 5 digits... For eg. : abc12 ");
		
		final EditText input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		
		input.setKeyListener(DigitsKeyListener.getInstance("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890"));
		
		input.setRawInputType(InputType.TYPE_CLASS_TEXT);
		alert.setView(input);
		// The positive button is labelled Cancel and only closes the dialog, while Confirm sits on
		// the negative button.
		alert.setPositiveButton("Cancel" ,new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		});
			
			
		alert.setNegativeButton("Confirm", new DialogInterface.OnClickListener()
		{	
			public void onClick(DialogInterface dialog, int whichButton)
			{
				String passcode = input.getText().toString().trim();
				
				// Only the trimmed length is checked. For example, abc12 is saved, while ab1 or a
				// six-character entry shows the alert, whose OK reopens this dialog.
				if(passcode.length()==5){
					
					preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("Passcode", passcode);
					// commit writes synchronously, so the passcode is stored before the toast
					// appears.
					editor.commit();
					Toast.makeText(context, "Passcode Changed Successfully", Toast.LENGTH_SHORT).show();
				}
				else{
					
					  alert2 = new AlertDialog.Builder(context).create();
	                    alert2.setTitle("Alert..!!");
	                    alert2.setMessage("Passcode should be of only 5 digits.. For eg : 123ab");
	                    alert2.setButton("Ok", new DialogInterface.OnClickListener()
	                    {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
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
	protected void onRestart()
	{
		super.onRestart();
				
	};
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		tvName.setText(name);
		tvUserNo.setText(userno);
		
		// Only the partner flag is re-read here. Name, number and partner values stay as loaded in
		// onCreate.
		isPartnerConfigured = preferences.getBoolean("isPartnerConfigured", false);
		if(isPartnerConfigured)
		{
			tvPartnerName.setText(partnerName);
			tvPartnerNo.setText(partnerNo);
		}
		else
		{
			tvPartnerName.setText("");
			tvPartnerNo.setText("");
		}
		
		if(tvPartnerName.getText().toString().equals(""))
		{
			tvPartnerStatus.setText("Not Configured");
			tvPartnerStatus.setTextColor(Color.RED);
		}
		else
		{
			tvPartnerStatus.setText("Configured");
			tvPartnerStatus.setTextColor(Color.GREEN);
		}
		
	};
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
	};
	
	
	@Override
	public void onBackPressed()
	{
		// Finishes this screen and explicitly starts the intro page instead of returning to the
		// previous activity on the back stack.
		Intent iBack = new Intent(context, Intro_Page_Activity.class);
		finish();
		startActivity(iBack);
	}
	
}
