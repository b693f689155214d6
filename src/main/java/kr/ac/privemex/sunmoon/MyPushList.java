/*
 * Shows the signed-in user's received push messages as a list. onCreate reads the stored user id,
 * applies the shared menu and activity tracking, wires the home button and, when a network is
 * available, calls ReadMyPushMessage. ReadMyPushMessage starts ReadMyPushMessage_AsyncTask on the
 * GetMyPushMessage URL. The task's onPostExecute turns each entry of _MyPushData into a map of
 * date, title and message in mylist. It then hands that list to ListViewAdapter, which inflates
 * one pushmsglistview row per entry.
 */
package kr.ac.privemex.sunmoon;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPushList extends Activity implements View.OnClickListener{

	LCCommon LC = new LCCommon();

	String userID = "";

	private Button home;

	private ListView listview;

	private ArrayList<HashMap<String, Object>> mylist;
	private ListViewAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userID = LC.GetUserRead(this, "userid");

		LC.MenuSetting(this);
		// Adds this activity to Main's shared actList and points LC at that same list.
		Main.actList.add(this);
		LC.actLists = Main.actList;

		listview = (ListView)findViewById(android.R.id.list);
		mylist = new ArrayList<HashMap<String, Object>>();

		home = (Button) findViewById(R.id.homeBtn);
		home.setOnClickListener(this);

		// Without a network only a toast is shown and the list stays empty; there is no retry.
		if (!LC.GetNetworkInfo(this))
			Toast.makeText(this, getString(R.string.checkNetworkConn), Toast.LENGTH_LONG).show();
		else
			ReadMyPushMessage();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

			}
		});
	}


	private void ReadMyPushMessage(){
		String serverURL = ((LibtechGlobal) MyPushList.this.getApplicationContext()).GLOBAL_STRING_USER_HOST +
							"/PushService/GetMyPushMessage?Userid=" + userID;

		ReadMyPushMessage_AsyncTask AT_ET = new ReadMyPushMessage_AsyncTask();
		AT_ET.execute(serverURL);
	}


	@Override
	public void onClick(View v) {			
		if(v.getId() == R.id.homeBtn){
			finish();
		}
	}
	

	private class ReadMyPushMessage_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
		JSONObject jsonobject = null;

		@Override
		protected JSONObject doInBackground(String... urls) {
			try{
				// Any exception is logged and yields null, which onPostExecute reports with the
				// network toast.
				jsonobject = new JSONmethod().downloadUrl(urls[0],MyPushList.this);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return jsonobject;
		}

		@Override
		protected void onPostExecute(final JSONObject result) {		// 실데이터 처리
			if(result !=null){
				try {
					// A missing _MyPushData key throws JSONException, which is printed and leaves
					// the list empty.
					JSONArray dataJsonArray = result.getJSONArray("_MyPushData");

					if (dataJsonArray != null) {
						for (int i = 0; i < dataJsonArray.length(); i++) {
							HashMap<String, Object> tempMap = new HashMap<String, Object>();

							JSONObject child = dataJsonArray.getJSONObject(i);

							// The date shown is the first 16 characters of PushStringId with every
							// "시" turned into ":".
							tempMap.put("l_date", child.getString("PushStringId").substring(0,16).replace("시",":"));
							tempMap.put("l_title", child.getString("PushStringTitle"));
							tempMap.put("l_message", child.getString("PushStringMessage"));

							// mylist is never cleared, so another run of this task would append
							// after the existing rows.
							mylist.add(tempMap);
						}

						// The adapter holds mylist itself, not a copy, so later changes to mylist
						// show after notifyDataSetChanged.
						mAdapter = new ListViewAdapter(MyPushList.this, mylist);

						mAdapter.notifyDataSetChanged();
						listview.setAdapter(mAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				LC.clickerToast(MyPushList.this, getString(R.string.checkNetworkConn));
			}
		}
	}


	public class ListViewAdapter extends BaseAdapter {
		private List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();

		public ListViewAdapter(Context mContext, List<HashMap<String, Object>> mDatai) {
			mData = mDatai;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position index rather than the row's map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = getLayoutInflater().inflate(R.layout.pushmsglistview, parent, false);

			TextView text_pushDate;
			TextView text_pushTitle;
			TextView text_pushMessage;

			text_pushDate = (TextView) view.findViewById(R.id.text_pushDate);
			text_pushTitle = (TextView) view.findViewById(R.id.text_pushtitle);
			text_pushMessage = (TextView) view.findViewById(R.id.text_pushmessage);

			text_pushDate.setText((String) mData.get(position).get("l_date"));
			text_pushTitle.setText((String) mData.get(position).get("l_title"));
			text_pushMessage.setText((String) mData.get(position).get("l_message"));

			return view;
		}
	}

}
