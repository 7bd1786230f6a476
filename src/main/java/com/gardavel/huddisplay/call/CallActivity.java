/*
 * Finds and dials a contact for a spoken or typed query. init reads the query word and a number
 * flag from the Intent. A worker thread keeps the phone rows whose name or pinyin spellings
 * contain the query, and adds a single unknown-contact entry when a number query finds nothing.
 * Back on the UI thread, initListView picks the mode: several matches are dialled by tapping a
 * row, one match shows ring/cancel buttons and starts a countdown driven by mHandler, and no match
 * shows the not-found text. Every way out removes message 0 from mHandler so the countdown cannot
 * dial after the screen is gone.
 */
package com.gardavel.huddisplay.call;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gardavel.huddisplay.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 
 *发起拨打电话请求，如果找到对应的方案列表了，跳转到此Activity，显示列表筛选
 */
public class CallActivity extends Activity {
	ListView lv_contacts;
	TextView tv_notfind_contact;
	
	/**
	 * Filled on the worker thread in init and read on the UI thread afterwards; it holds the
	 * filtered matches, a single placeholder entry for a dialled number, or null.
	 */
	ArrayList<SortModel> listData;
	
	boolean isNumber;
	String query_word;
	
	TextView title_tv;
	
	/**
	 * Seconds left before the single match is dialled automatically; initListView resets it to 3
	 * and each mHandler tick decrements it.
	 */
	private int times = 3;
	
	Button btn_ring;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_call);
		
		lv_contacts = (ListView) this.findViewById(R.id.lv_contacts);
		tv_notfind_contact = (TextView) this.findViewById(R.id.tv_notfind_contact);
		title_tv = (TextView) this.findViewById(R.id.title_tv);
		
		this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.removeMessages(0);
				CallActivity.this.finish();
			}
		});
		
		btn_ring = (Button) this.findViewById(R.id.btn_ring);
		
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// However the screen is left (back key included), the countdown must not dial afterwards.
		mHandler.removeMessages(0);
	}
	
	private void init() {
		Intent intent = getIntent();
		// When query_isnumber is true, query_word is treated as a phone number, so a failed
		// contact lookup still yields a dialable entry.
		isNumber = intent.getBooleanExtra("query_isnumber", false);
		query_word =intent.getStringExtra("query_word");
		title_tv.setText("打电话给" + query_word);
		new Thread() {
			@Override
			public void run() {
				// The contacts query scans every phone row, so it runs off the UI thread and hands
				// its result back through runOnUiThread.
				listData = getContactPhoneNumberByName(getApplicationContext(), query_word);
				// Both null (no phone rows at all) and an empty list (nothing matched) arrive
				// here; for a name query listData stays empty or null and initListView shows the
				// not-found text.
				if((listData == null || listData.size() <= 0) && isNumber) {
					listData = new ArrayList<SortModel>();
					listData.add(new SortModel("未知联系人", query_word, ""));
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The user may have left while the query ran: then nothing is shown or dialled.
						if (!isFinishing()) {
							initListView(listData);
						}
					}
				});
			}
		}.start();
	}
	
	private void initListView(final ArrayList<SortModel> listData) {
		if(listData != null && listData.size() > 0) {
			CallAdapter adapter = new CallAdapter(this, listData);
			lv_contacts.setAdapter(adapter);
			// With several matches the user chooses by tapping a row, and no countdown is started.
			if(listData.size() > 1) {
				lv_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position,
							long id) {
						
						SortModel content = (SortModel) adapterView.getItemAtPosition(position);
						
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + content.number));
						startActivity(intent);
						finish();
					}
				});
			} else {
				this.findViewById(R.id.ll_buttons).setVisibility(View.VISIBLE);
				this.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mHandler.removeMessages(0);
						CallActivity.this.finish();
					}
				});
				btn_ring.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mHandler.removeMessages(0);
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + listData.get(0).number));
						startActivity(intent);
						finish();
					}
				});
				// 只有一个联系人时倒计时自动拨打
				times = 3;
				// Clearing earlier ticks keeps a single countdown chain. With times at 3, the
				// ticks at 1s, 2s and 3s show 2, 1 and 0, and the tick at 4s dials.
				mHandler.removeMessages(0);
				mHandler.sendEmptyMessageDelayed(0, 1000);
			}
		} else {
			tv_notfind_contact.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Created on the UI thread, so its ticks run there and may update btn_ring. Each tick either
	 * dials listData.get(0) or decrements times and reposts itself one second later.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0) {
				if(times <= 0) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + listData.get(0).number));
					CallActivity.this.startActivity(intent);
					CallActivity.this.finish();
				} else {
					--times;
					btn_ring.setText("拨打(" + times + ")");
					mHandler.removeMessages(0);
					mHandler.sendEmptyMessageDelayed(0, 1000);
				}
		    }
		};
	};
	
	/**
	 * Queries all phone rows without an SQL filter, ordered by the localized primary sort key, and
	 * skips rows with an empty number. Returns null when the cursor is null or empty; otherwise it
	 * returns a list that may be empty.
	 */
	protected ArrayList<SortModel> getContactPhoneNumberByName(Context context, String name) {
	    ContentResolver cr = context.getContentResolver(); 
	    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    new String[]{ 
                                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                                        ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY}, 
                                    null, 
                                    null, 
                                    ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC");
	    if(pCur == null || pCur.getCount() == 0){
	    	if (pCur != null) {
	    		pCur.close();
	    	}
	    	return null;
	    }
	    
	    int PHONES_NUMBER_INDEX = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
		int PHONES_DISPLAY_NAME_INDEX = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		int SORT_KEY_INDEX = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
		
	    ArrayList<SortModel> mAllContactsList = null;
        if (pCur.getCount() > 0) {  
        	mAllContactsList = new ArrayList<SortModel>();
        	while (pCur.moveToNext()) {
        		String phoneNumber = pCur.getString(PHONES_NUMBER_INDEX);
        		if (TextUtils.isEmpty(phoneNumber)) {
					continue;
				}
        		String contactName = pCur.getString(PHONES_DISPLAY_NAME_INDEX);
				String sortKey = pCur.getString(SORT_KEY_INDEX);
				SortModel sortModel = new SortModel(contactName, phoneNumber, sortKey);
				
				// The first letter of the sort key is preferred; only a null or blank key falls
				// back to converting the display name.
				String sortLetter = getSortLetterBySortKey(sortKey);
				if (sortLetter == null) {
					sortLetter = getSortLetter(contactName);
				}
				sortModel.sortLetters = sortLetter;
				sortModel.sortToken = parseSortKey(sortKey);
				
				// A row is kept when the lowercased query occurs in its name, its sort key without
				// spaces, or its pinyin initials or whole spelling; for the query "zs", a sort key
				// parsing to simpleSpell "zs" matches even if the name holds neither letter.
				if(sortModel.name.toLowerCase(Locale.CHINESE).contains(name.toLowerCase(Locale.CHINESE)) || 
						sortModel.sortKey.toLowerCase(Locale.CHINESE).replace(" ", "").contains(name.toLowerCase(Locale.CHINESE)) ||
						sortModel.sortToken.simpleSpell.toLowerCase(Locale.CHINESE).contains(name.toLowerCase(Locale.CHINESE)) ||
						sortModel.sortToken.wholeSpell.toLowerCase(Locale.CHINESE).contains(name.toLowerCase(Locale.CHINESE))) {
					mAllContactsList.add(sortModel);
				}
			}
	    }
        pCur.close();
        
        return mAllContactsList;
	}
	
	/**
	 * 取出联系人名称拼音的首字母
	 */
	private String getSortLetter(String name) {
		// '#' is the bucket for a null name and for a name whose first converted character is not
		// an ASCII letter.
		String sortLetter = "#";
		if (name == null) {
			return sortLetter;
		}
		String pinyin = CharacterParser.getInstance().getSelling(name);
		String sortString = pinyin.substring(0, 1).toUpperCase(Locale.CHINESE);
		if (sortString.matches("[A-Z]")) {
			sortLetter = sortString.toUpperCase(Locale.CHINESE);
		}
		return sortLetter;
	}

	/**
	 * 由sortKey中取出首字符,如果不是字母则返回#,sortKey为空则返回null
	 */
	private String getSortLetterBySortKey(String sortKey) {
		// Returning null tells the caller to fall back to getSortLetter; that is different from
		// the '#' given for a non-letter first character.
		if (sortKey == null || "".equals(sortKey.trim())) {
			return null;
		}
		String sortLetter = "#";
		String sortString = sortKey.trim().substring(0, 1)
				.toUpperCase(Locale.CHINESE);
		if (sortString.matches("[A-Z]")) {
			sortLetter = sortString.toUpperCase(Locale.CHINESE);
		}
		return sortLetter;
	}


    /**
     * Strips spaces, splits on runs of ideographs U+4E00–U+9FA5 and joins the Latin pieces left
     * over. For a key such as "张 zhang 三 san", the pieces are "", "zhang" and "san", so
     * simpleSpell is "zs" and wholeSpell is "zhangsan". A null or empty key returns a token whose
     * spellings are both empty strings.
     */
    private SortToken parseSortKey(String sortKey){

        SortToken token = new SortToken();
        if(sortKey != null && sortKey.length() > 0) {

	        String pinyin = sortKey;
	        String[] zhPattern = {"[\\u4E00-\\u9FA5]+"};
	        String regex = zhPattern[0];
	        String[] enStrs = pinyin.replace(" ", "").split(regex);
	        for(int i=0, length = enStrs.length; i < length; i++){
	            // Empty pieces appear when the key starts with an ideograph; skipping them avoids
	            // calling charAt(0) on an empty string.
	            if(enStrs[i].length() > 0){
		            token.simpleSpell += enStrs[i].charAt(0);
		            token.wholeSpell += enStrs[i];
	            }
	        }
	    }
        return token;
    }
}
