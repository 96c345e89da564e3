/*
 * Shows the agreement text. The raw resource is read into a byte array, decoded as UTF-8 and set
 * on the TextView under the agreement title, with a back button added.
 */
package com.ixberix.tiku.library.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ixberix.tiku.library.R;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

/**
 * 用户使用协议 
 *
 */
public class UserAgreementActivity extends BaseActivity {
	private TextView mAgreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_agreement);
		init();
	}

	private void init() {
		addTextInTitle(R.string.agreement);
		mAgreement = (TextView) findViewById(R.id.agreement);
		String res = "" ;  
    	try{   
    	   InputStream in = getResources().openRawResource(R.raw.agreement);   
    	   // The buffer is sized from available() and filled by a single read; any exception is
    	   // printed and leaves res as it was.
    	   int length = in.available() ;  
    	   byte [] buffer = new byte[length];   
    	   in.read(buffer);      
    	   res = EncodingUtils.getString(buffer, "UTF-8");   
    	   in.close() ;  
    	}catch(Exception e){   
    	   e.printStackTrace();   
    	}
        mAgreement.setText(res);
	}

	@Override
	protected void onCreateAttribute(BaseAttribute attribute) {
		attribute.mAddBackButton = true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
