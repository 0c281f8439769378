/*
 * Popup activity without a title that shares a captured image whose path arrives in the
 * "ImagePath" extra. Each share button builds an ACTION_SEND intent of type image/jpg with that
 * path parsed as a Uri in EXTRA_STREAM. The email route goes through a system chooser, while the
 * other two aim the intent at one fixed package each. Any click, cancel included, notifies the
 * listener if one is set and then finishes the activity.
 */
package com.branotro.MobileCMSLib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

public class ShareCapturePopup extends Activity implements View.OnClickListener {

	public interface OnShareCapturePopupActionListener {
		void onShareCapturePopupActionClose();
	}

	OnShareCapturePopupActionListener mActionListener = null;
	String mImagePath                     = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.share_capture_view);
        
		// Null if the caller left out the extra.
		mImagePath     = getIntent ().getStringExtra("ImagePath");
        
        // Buttons absent from the layout are skipped by the null checks, so the layout may omit
        // any of them.
        ImageButton ib = (ImageButton)  findViewById(R.id.share_email);		
		if(ib != null) ib.setOnClickListener(this);
		
		ib = (ImageButton)  findViewById(R.id.share_message);		
		if(ib != null) ib.setOnClickListener(this);

		ib = (ImageButton)  findViewById(R.id.share_cacaotalk);		
		if(ib != null) ib.setOnClickListener(this);

        Button b = (Button) findViewById(R.id.share_cancel);
		if(b != null) b.setOnClickListener(this);       
    }

	public void setActionListener(OnShareCapturePopupActionListener listener) {
		mActionListener = listener;
	}

    @Override
	public void onClick(View v) {
		if(v.getId() == R.id.share_cancel) {
			// Cancel returns result code 1; the share buttons set no result, so the caller gets
			// the default RESULT_CANCELED.
			setResult(1);
		}
		else if(v.getId() == R.id.share_email) {
			Send();
		}
		else if(v.getId() == R.id.share_message) {
			SendMessage();
		}
		else if(v.getId() == R.id.share_cacaotalk) {
			SendKakao();
		}
		
		if (mActionListener != null)
			mActionListener.onShareCapturePopupActionClose();

		// The popup closes right after launching the share target and does not wait for the share
		// to complete.
		this.finish();
	}
	
	public void Send() {
		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("image/jpg");

		intent.putExtra(Intent.EXTRA_SUBJECT, "Captureed Imaged");
		intent.putExtra(Intent.EXTRA_TEXT, "Please refer to the attached image");

		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mImagePath));
		// The chooser lets the user pick any app that accepts the send intent.
		startActivity(Intent.createChooser(intent, "share capture image  email..."));
	}
	
	public void SendMessage() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpg");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mImagePath));
		// setPackage limits the intent to that one package; if it is not installed, startActivity
		// throws ActivityNotFoundException.
		intent.setPackage("com.google.android.mms");
		startActivity (intent);
	}

	public void SendKakao() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpg");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mImagePath));
		// Same intent as SendMessage, aimed at a different package.
		intent.setPackage("com.kakao.talk");
		startActivity(intent);
	}
}
