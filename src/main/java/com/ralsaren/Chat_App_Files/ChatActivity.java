/*
 * Runs one conversation. Typed texts and picked images become waiting rows in the shared
 * chatArrayList, and SendImg encrypts and sends them one at a time. A handler loop polls the
 * server every three seconds for messages addressed to this user, decrypts them and appends them
 * to the same list. The user and partner numbers come from default shared preferences. The loop
 * runs only between onResume and onPause, and the Utility flags isAnyImgSending and isRcvingAnyMsg
 * keep at most one send and one receive in flight. Pressing back reports status "-1" and returns
 * to Intro_Page_Activity.
 */
package com.ralsaren.Chat_App_Files;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsaren.Intro_Page_Activity;
import com.ralsaren.MyApp;
import com.ralsaren.R;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatActivity extends Activity {
	static final int PICK_IMAGE = 1;
	/**
	 * Delay in milliseconds between refresh ticks.
	 */
	static final int RECEIVE_INTERVAL = 3000;
	static String partnerName;
	/**
	 * The list is static, so it outlives this activity: a new ChatActivity shows rows left by an
	 * earlier one unless the list is cleared. The adapter wraps this list directly, so adding to
	 * it and calling notifyDataSetChanged is enough to show a row.
	 */
	static ArrayList<ChatDetail> chatArrayList = new ArrayList<ChatDetail>();
	/**
	 * messageENC and time, with isImgSent and messageSent, describe the one message in flight.
	 * sendNext overwrites them right before each SendImg starts.
	 */
	String userNo, partnerNo, messageENC, time;
	boolean isImgSent, messageSent;
	Context context;
	TextView tvPartnerName;
	ListView lvMessages;
	EditText etMessage;
	Button btnSend, btnSendImg, btnBack;
	ArrayAdapter<ChatDetail> chatAdapter;
	AESEncDec aesEncDec = new AESEncDec();
	Handler handler = new Handler();

	// While the chat is in front: shows the latest send states, sends the next waiting message
	// and asks the server for the partner's messages.
	Runnable refresh = new Runnable() {
		@Override
		public void run() {
			// Redraws the rows first, so status changes made since the last tick become visible.
			chatAdapter.notifyDataSetChanged();
			sendNext();
			// A receive still running from an earlier tick is not doubled, so a slow server does
			// not pile up requests.
			if (!Utility.isRcvingAnyMsg)
				new ReceiveMessage().execute();
			// The runnable reposts itself. The chain stops only when onPause removes the pending
			// post.
			handler.postDelayed(this, RECEIVE_INTERVAL);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		tvPartnerName = findViewById(R.id.tvChatPartnerName);
		lvMessages = findViewById(R.id.lvMessages);
		etMessage = findViewById(R.id.etMessage);
		btnSend = findViewById(R.id.btnSend);
		btnSendImg = findViewById(R.id.btnSendImg);
		btnBack = findViewById(R.id.btnChatBack);
		context = this;

		// UserNo and PartnerNumber are null if they were never stored, and the partner name falls
		// back to an empty string.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		userNo = preferences.getString("UserNo", null);
		partnerNo = preferences.getString("PartnerNumber", null);
		partnerName = preferences.getString("PartnerName", "");
		tvPartnerName.setText(partnerName);

		chatAdapter = new ArrayAdapter<ChatDetail>(this, R.layout.chat_row, chatArrayList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when the ListView offers one. Every field below is
				// therefore set on every call, so a recycled row never keeps values from its
				// previous message.
				View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.chat_row, parent, false);
				ChatDetail chat = getItem(position);
				((TextView) row.findViewById(R.id.tvMessage)).setText(chat.message);
				ImageView imgMessage = row.findViewById(R.id.imgMessage);
				imgMessage.setImageBitmap(chat.imgBitmap);
				// Text rows have a null bitmap, so their image view is hidden rather than left
				// showing an earlier picture.
				imgMessage.setVisibility(chat.imgBitmap == null ? View.GONE : View.VISIBLE);
				((TextView) row.findViewById(R.id.tvTime)).setText(chat.time);
				((TextView) row.findViewById(R.id.tvState)).setText(chat.isReceived ? partnerName : stateText(chat.imgSentStatus));
				return row;
			}
		};
		lvMessages.setAdapter(chatAdapter);

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input is trimmed, so whitespace-only text such as "  " becomes "" and nothing is
				// added.
				String text = etMessage.getText().toString().trim();
				if (!text.equals("")) {
					etMessage.setText("");
					addMessage(text, null);
				}
			}
		});
		btnSendImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent iPick = new Intent(Intent.ACTION_GET_CONTENT);
				iPick.setType("image/*");
				// The chosen image comes back through onActivityResult under PICK_IMAGE.
				startActivityForResult(iPick, PICK_IMAGE);
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		lvMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes chatArrayList directly, which is valid because the adapter
				// wraps that same list.
				Bitmap bitmap = chatArrayList.get(position).imgBitmap;
				if (bitmap != null) {
					Intent iShow = new Intent(context, ShowImg.class);
					// The bitmap is handed over as PNG bytes in the "image" extra, not as a Bitmap
					// object.
					iShow.putExtra("image", toPng(bitmap));
					startActivity(iShow);
				}
			}
		});
	}

	/**
	 * Maps a send status to its row label. Every status other than the three named ones, including
	 * IMAGE_NOTSENT, reads "Waiting".
	 */
	static String stateText(int status) {
		switch (status) {
			case Utility.IMAGE_SENDING: return "Sending...";
			case Utility.IMAGE_SENT: return "Sent";
			case Utility.IMAGE_SENT_FAILED: return "Failed";
			default: return "Waiting";
		}
	}

	/**
	 * Encodes the bitmap as PNG bytes. PNG is lossless, so the quality value 100 has no effect.
	 * The same bytes serve both the Base64 payload and the ShowImg extra.
	 */
	static byte[] toPng(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	/**
	 * Callers pass either text or a bitmap, never both, and the row's content is judged later by
	 * whether imgBitmap is null.
	 */
	void addMessage(String text, Bitmap bitmap) {
		ChatDetail chat = new ChatDetail();
		chat.from = userNo;
		chat.message = text;
		chat.imgBitmap = bitmap;
		// "hh" is a 12-hour field with no AM/PM marker, so 14:05 is stored as "02:05".
		chat.time = new SimpleDateFormat("hh:mm").format(Calendar.getInstance().getTime());
		chat.isReceived = false;
		// A new row starts as IMAGE_NOTSENT, which is the only state sendNext picks up.
		chat.imgSentStatus = Utility.IMAGE_NOTSENT;
		chatArrayList.add(chat);
		chatAdapter.notifyDataSetChanged();
		// Tries to send at once. If another send is running, a later refresh tick picks this row
		// up.
		sendNext();
	}

	// SendImg reads this activity's fields, so one message is sent at a time: the next one that
	// waits goes when the previous SendImg has finished.
	void sendNext() {
		if (Utility.isAnyImgSending)
			return;
		// Scans from the start, so the oldest waiting row of this user goes first. Received rows,
		// and rows already sending, sent or failed, are skipped, so a failed message is not
		// retried.
		for (int i = 0; i < chatArrayList.size(); i++) {
			ChatDetail chat = chatArrayList.get(i);
			if (!chat.isReceived && chat.imgSentStatus == Utility.IMAGE_NOTSENT) {
				isImgSent = chat.imgBitmap != null;
				// An image goes as the Base64 text of its PNG bytes and is then encrypted exactly
				// like a text message.
				messageENC = aesEncDec.encrypt(isImgSent ? Base64.encodeToString(toPng(chat.imgBitmap), Base64.DEFAULT) : chat.message);
				time = chat.time;
				messageSent = false;
				// The row is marked as sending before the task starts, so the next scan does not
				// pick it again.
				chat.imgSentStatus = Utility.IMAGE_SENDING;
				SendImg sendImg = new SendImg();
				sendImg.chatAct = this;
				// The row's index is passed as a string, so the task can find the row it is
				// sending.
				sendImg.execute(String.valueOf(i));
				return;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result without data, is ignored.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
			try {
				// A stream that is not an image decodes to null and adds nothing. A failure to
				// open the stream is printed and dropped.
				Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
				if (bitmap != null)
					addMessage(null, bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class ReceiveMessage extends AsyncTask<Void, Void, JSONArray> {
		@Override
		protected void onPreExecute() {
			// Set on the main thread before the background work starts, and cleared again in
			// onPostExecute.
			Utility.isRcvingAnyMsg = true;
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			try {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("ToNo", userNo);
				// Asks for the messages queued for this user. A missing "Message" array gives null
				// through optJSONArray, and any failure also returns null, so both cases add no
				// rows.
				JSONObject json = new JSONParser().makeHttpRequest(Utility.URL_temp + "/ReceiveMessage", "POST", param);
				return json.getJSONObject("StartElement").optJSONArray("Message");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONArray messages) {
			// Cleared even when the request failed, so the next tick polls again.
			Utility.isRcvingAnyMsg = false;
			for (int i = 0; messages != null && i < messages.length(); i++) {
				JSONObject message = messages.optJSONObject(i);
				ChatDetail chat = new ChatDetail();
				chat.from = message.optString("FromNo");
				chat.time = message.optString("Time");
				chat.isReceived = true;
				// Both kinds of message are decrypted. When IsImage is "yes" in any case, the
				// plain text is Base64 of the image bytes.
				String text = aesEncDec.decrypt(message.optString("Message"));
				if (message.optString("IsImage").equalsIgnoreCase("yes")) {
					byte[] bytes = Base64.decode(text, Base64.DEFAULT);
					// If the bytes are not a decodable image, the bitmap stays null and the row
					// shows neither text nor picture.
					chat.imgBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				} else {
					chat.message = text;
				}
				chatArrayList.add(chat);
			}
			chatAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posting with no delay runs the first tick at once: it redraws, sends what waits and
		// polls.
		handler.post(refresh);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Polling and sending retries stop while the chat is not in front.
		handler.removeCallbacks(refresh);
	}

	// Tells the server this user's status; works on a bare instance, so it reads the user's
	// number through the application context.
	public void setOffline(final String status) {
		// Reads the number through the application context held by MyApp, not through this
		// activity, so no activity of its own is needed.
		final String user = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).getString("UserNo", null);
		// The request runs on its own thread, fire and forget. The server's answer is ignored and
		// failures are only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("UserNo", user);
					param.put("Status", status);
					new JSONParser().makeHttpRequest(Utility.URL_temp + "/SetUserStatus", "POST", param);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onBackPressed() {
		setOffline("-1");
		Intent iBack = new Intent(context, Intro_Page_Activity.class);
		// Finishing before starting Intro_Page_Activity takes this chat off the back stack.
		finish();
		startActivity(iBack);
	}
}
