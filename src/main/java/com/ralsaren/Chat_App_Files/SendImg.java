/*
 * Sends one chat message to the server's SendMessage endpoint on a background thread and marks the
 * matching chat list entry as sent or failed. The sender, recipient, message, image flag and time
 * are all read from chatAct, and params[0] carries the list index as a string. onPreExecute sets
 * the shared Utility.isAnyImgSending flag and onPostExecute clears it, so the flag spans the whole
 * request.
 */
package com.ralsaren.Chat_App_Files;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SendImg extends AsyncTask<String, Void, String>
{
	ProgressDialog pd;
	AlertDialog alertD;

	
	/**
	 * Must be assigned before execute, because doInBackground dereferences it immediately.
	 */
	ChatActivity chatAct;
	String result;
	String index;    
	
	JSONParser jsonParser = new JSONParser();
	
	DocumentBuilder db = null;    
	Document doc = null;
	
	boolean sent = false;
	
	InputSource is = null;
	
	boolean isFailed = false;

	@Override
	protected String doInBackground(String... params)
	{
		// Passed through unchanged as the result and parsed back with Integer.parseInt in
		// onPostExecute, so it must be a decimal list position.
		index = params[0];
		
		String isimgsent;
		
		if(chatAct.isImgSent)
		{
			isimgsent = "yes";
		}
		else
		{
			isimgsent = "no";
		}
		
		try
		{
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("FromNo", chatAct.userNo);
			param.put("ToNo", chatAct.partnerNo);
			param.put("Message", chatAct.messageENC);
			param.put("IsImage", isimgsent);
			param.put("Time", chatAct.time);
			
			Log.d("request", "starting");
	
			JSONObject json = jsonParser.makeHttpRequest(Utility.URL_temp + "/SendMessage", "POST", param);
			if (json != null)
			{
				Log.d("JSON result", json.toString());
				
				JSONObject rootObj = json.getJSONObject("StartElement");
	
				Iterator<String> keys = rootObj.keys();
	
				// Only the first key of StartElement is examined. Success means that key equals
				// Sent in any letter case, as in {"StartElement":{"Sent":...}}.
				String line = keys.next();
										
				if (line.equalsIgnoreCase("Sent"))
				{
					chatAct.messageSent = true;
					sent = true;
				}
			}
			// A null response or a different first key leaves sent false and so marks the message
			// as failed.
			isFailed = !sent;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			isFailed = true;
		}
		return index;
	} 
	
	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		
		Utility.isAnyImgSending = false;
		
		// After an exception isFailed is true and sent stays false; otherwise isFailed is the
		// negation of sent. The two never both hold, so at most one status is written to the
		// entry.
		if(sent && !isCancelled())
		{
			ChatActivity.chatArrayList.get(Integer.parseInt(index)).imgSentStatus = Utility.IMAGE_SENT;
		}
		
		if(isFailed)
		{
			ChatActivity.chatArrayList.get(Integer.parseInt(index)).imgSentStatus = Utility.IMAGE_SENT_FAILED;
		}
	}
	
	           
	private String getValue(String tag, Element element)
	{
		NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
		Node node = nodes.item(0);
		return node.getNodeValue();
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();	
		
		Utility.isAnyImgSending = true;
	}
}
