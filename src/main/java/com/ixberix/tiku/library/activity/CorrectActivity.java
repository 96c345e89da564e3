/*
 * Form for reporting an error in one question: the user checks one of six error-type boxes, types
 * a description and submits. onClick validates the form and calls accessNetwork. downloadData
 * posts the chosen type key, the text, the question id and the session, project, subject and
 * student ids, then on a ret of 100 shows a success toast and goes back. onCheckedChanged keeps at
 * most one box checked, so the type key sent is that of the single checked box.
 */
package com.ixberix.tiku.library.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixberix.tiku.library.GdwxQuestionApplication;
import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.url.URLSet;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 纠错界面 */
public class CorrectActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Maps each error-type code sent to the server, "1" to "6", to its checkbox.
	 */
	private Map<String, CheckBox> mBoxMap = null;
	private CheckBox mBoxWrongText;
	private CheckBox mBoxWrongAnswer;
	private CheckBox mBoxWrongformat;
	private CheckBox mBoxImgDim;
	private CheckBox mBoxAnswerDissent;
	private CheckBox mBoxOtherError;
	/**
	 * The box changed most recently; onCheckedChanged unchecks it when a different box changes.
	 */
	private CheckBox mLastChooseBox;

	private EditText mEdtTxUser;
	private Button mBtnSubmit;

	private String questionId;
	/**
	 * Filled by onClick from the text field and read later by downloadData.
	 */
	private String errorString;
	
	private InputMethodManager imm;
	private LinearLayout ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_correct);
		init();
		// Fetched after init, which works because the background click listener only uses imm when
		// tapped.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void init() {
		addTextInTitle("纠错");

		mBoxMap = new HashMap<String, CheckBox>();

		mBoxWrongText = (CheckBox) findViewById(R.id.mBoxWrongText);
		mBoxWrongText.setOnCheckedChangeListener(this);
		mBoxMap.put("1", mBoxWrongText);

		mBoxWrongAnswer = (CheckBox) findViewById(R.id.mBoxWrongAnswer);
		mBoxWrongAnswer.setOnCheckedChangeListener(this);
		mBoxMap.put("2", mBoxWrongAnswer);

		mBoxWrongformat = (CheckBox) findViewById(R.id.mBoxWrongformat);
		mBoxWrongformat.setOnCheckedChangeListener(this);
		mBoxMap.put("3", mBoxWrongformat);

		mBoxImgDim = (CheckBox) findViewById(R.id.mBoxImgDim);
		mBoxImgDim.setOnCheckedChangeListener(this);
		mBoxMap.put("4", mBoxImgDim);

		mBoxAnswerDissent = (CheckBox) findViewById(R.id.mBoxAnswerDissent);
		mBoxAnswerDissent.setOnCheckedChangeListener(this);
		mBoxMap.put("5", mBoxAnswerDissent);

		mBoxOtherError = (CheckBox) findViewById(R.id.mBoxOtherError);
		mBoxOtherError.setOnCheckedChangeListener(this);
		mBoxMap.put("6", mBoxOtherError);

		mEdtTxUser = (EditText) findViewById(R.id.mEdtTxUser);

		mBtnSubmit = (Button) findViewById(R.id.mBtnSubmit);
		mBtnSubmit.setOnClickListener(this);

		// The question id arrives under the extra key "examId".
		questionId = getIntent().getStringExtra("examId");
		
		ll = (LinearLayout)findViewById(R.id.ll);
		// Tapping the background layout hides the soft keyboard.
		ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		
		// These checks run before the view id test, so a submit needs a chosen type and non-empty
		// text.
		if (getCheckedBox().size() == 0) {
			mToastManager.show(getString(R.string.choose_type));
			return;
		} 
		
		errorString = mEdtTxUser.getEditableText().toString();
		if(errorString.length() < 1) {
			mToastManager.show(getString(R.string.fill_wrong_info));
			return;
		}

		if (vId == R.id.mBtnSubmit) {

			if(imm.isActive()) {
				imm.hideSoftInputFromWindow(ll.getWindowToken(), 0);
			}
			
			accessNetwork();
		}
	}

	/**
	 * Returns every checked box; because onCheckedChanged keeps only one checked, this holds zero
	 * or one.
	 */
	private List<CheckBox> getCheckedBox() {
		List<CheckBox> list = new ArrayList<CheckBox>();
		for (Map.Entry<String, CheckBox> entry : mBoxMap.entrySet()) {
			if (entry.getValue().isChecked()) {
				list.add(entry.getValue());
			}
		}
		return list;
	}

	@Override
	protected void downloadData() {
		String errorType = null;
		// Keeps the key of the last checked entry found; with at most one box checked that is the
		// chosen type, and onClick has already ensured there is one.
		for (Map.Entry<String, CheckBox> entry : mBoxMap.entrySet()) {
			if (entry.getValue().isChecked()) {
				errorType = entry.getKey();
			}
		}

		final List<Map<String, String>> postData = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		// Read from shared preferences at send time; null if never saved.
		String studentId = getAESSharedPreData(CorrectActivity.this, "studentId", null);
		map.put("errorType", errorType);
		map.put("errorString", errorString);
		map.put("questionId", questionId);
		map.put("sessionId", sessionId);
		map.put("subjectId", GdwxQuestionApplication.subjectId);
		map.put("projectId", projectId);
		map.put("studentId", studentId);
		postData.add(map);

		new AsyncTask<Void, Void, String>() {
			private String str;

			@Override
			protected String doInBackground(Void... params) {
				str = DownloadManager.doPost(URLSet.URL_CORRECT, postData);
				if (str != null) {
					try {
						JSONObject json = new JSONObject(str);
						int ret = json.getInt("ret");
						// Only ret 100 counts as success; desc is returned so the result is
						// non-null.
						if (ret == 100) {
							return json.getString("desc");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			protected void onPostExecute(String result) {
				if (result != null) {
					mToastManager.show("提交成功！");
					onBackPressed();
				} else {
					// No response, another ret or bad JSON all end here with the raw response.
					getWrongLoginInfo(str);
				}
				SystemUtils.dismissProgressDialog(mProgressDialog);
			};

		}.execute((Void) null);
	}

	@Override
	protected void onCreateAttribute(BaseAttribute ba) {
		ba.mAddBackButton = true;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Trace: checking box 2 while box 1 is last calls box1.setChecked(false), which re-enters
		// here with box 1 as both last and buttonView, so nothing more is unchecked; the outer
		// call then makes box 2 last. Unchecking the last box just leaves it as last.
		if (mLastChooseBox != null && mLastChooseBox != buttonView) {
			mLastChooseBox.setChecked(false);
		}
		mLastChooseBox = (CheckBox) buttonView;
	}

}
