/*
 * Asks the user for an ID, looks it up with an EasyConnectionWorker and returns the found
 * connection details to the caller. onCreate fills the field from the "Unique_ID" extra and
 * prepares a worker. Pressing done builds a new worker, upper-cases the typed ID, gives it the
 * handler and OEM, and starts it. The outcome comes back to mEasyConnectionHandler as a
 * QueryResult message: a find ends the activity with four result extras, and a miss shows an alert
 * and leaves the screen open for another try.
 */
package com.branotro.MobileCMSLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class SimpleConnectorActivity extends Activity implements View.OnClickListener {

	public static final int ActivityID = 1001;

	TextView mDescription                  = null;
	EditText mEasyConnectionID             = null;
	String mUniqueID                       = "";
	String mHostname                       = "";
	int    mPort                           = 0;

	EasyConnectionWorker mChecker          = null;

	/**
	 * A Handler made with no Looper binds to the thread that builds the activity, the main thread,
	 * so handleMessage may touch views and dialogs.
	 */
	Handler mEasyConnectionHandler         = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case EasyConnectionWorker.QueryResult:
                    // A result that arrives after the activity finished is dropped.
                    if(isFinishing()) break;
                    // arg1 1 means found with EasyData in obj and arg1 0 means not
                    // found. Other values are ignored.
                    if(msg.arg1 == 1) {
                        // When arg1 is 1, obj is cast to EasyData; any other object here would
                        // throw ClassCastException.
                        EasyConnectionWorker.EasyData   ed = (EasyConnectionWorker.EasyData) msg.obj;
                        Intent resultIntent = new Intent();

                        resultIntent.putExtra("Unique_ID",       ed.mDeviceID);
                        resultIntent.putExtra("Unique_hostname", ed.mExternalHost);
                        resultIntent.putExtra("Unique_port",     ed.mExternalPort);
                        resultIntent.putExtra("mConnectionType", ed.mConnectionType);
                        // Success returns RetCodeOk, not RESULT_OK. Callers must test for it and
                        // read these four extra keys.
                        setResult(MobileCMSLib.RetCodeOk, resultIntent);
                        finish();
                    }
                    else if(msg.arg1 == 0) {
                        // The activity stays open, so the user can correct the ID and press done
                        // again.
                        alertMessage(getString(R.string.str_try_to_access));
                    }
                    break;
            }
        }
	};

    @Override
    public void onClick(View v) {
    	if(v.getId() == R.id.easy_connection_done) {
            // Each press makes a fresh worker, replacing the one built in onCreate; both use the
            // same handler.
            mChecker = new EasyConnectionWorker();
            if(mChecker != null) {
            	mChecker.setHandler(mEasyConnectionHandler);

            	if(mEasyConnectionID != null) {
            		// The typed ID is upper-cased before the lookup, e.g. "ab12x" is sent as
            		// "AB12X", and is kept in mUniqueID.
            		mUniqueID = mEasyConnectionID.getText().toString().toUpperCase();
            		mChecker.setUniqueID(mUniqueID);
            		mChecker.setOem(MobileCMSLib.gOem);

                	// Handler, ID and OEM are all set before start, so the worker has them when it
                	// runs.
                	mChecker.start();
            	} else {
            		// Without the ID field no lookup starts; the press only logs.
            		Log.e("DORDATIX", "mEasyConnectionID is missing ");
            	}
            }
        } else if(v.getId() == R.id.easy_connection_cancel) {
            // Cancel returns RESULT_CANCELED, distinct from the RetCodeOk returned on success.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_connector);

        Button b = (Button) findViewById(R.id.easy_connection_cancel);
        if(b != null) b.setOnClickListener(this);

        b = (Button) findViewById(R.id.easy_connection_done);
        if(b != null) b.setOnClickListener(this);

        mDescription = (TextView) findViewById(R.id.easy_connection_description2);
        if(mDescription == null)
        	Log.e("NDKIIM", "ERROR easy connection easy_connection_description is missig");

        mEasyConnectionID = (EditText) findViewById(R.id.easy_connection_uniqueid);
        if(mEasyConnectionID == null)
        	Log.e("NDKIIM", "ERROR easy connection easy_connection_uniqueid is missig");
        else
        	UpdateDescription();

        Intent i = getIntent();
        if(i != null) {
            mUniqueID = i.getStringExtra("Unique_ID");
            mHostname = i.getStringExtra("Unique_hostname");
            // The port defaults to 0 when the extra is absent.
            mPort = i.getIntExtra("Unique_port", 0);

            // An empty incoming ID leaves the field as the layout defines it.
            if(mUniqueID.length() != 0 && mEasyConnectionID != null)
            	mEasyConnectionID.setText(mUniqueID);
        }

       
        // This worker gets only the handler; the done button replaces it with a configured one
        // before anything starts.
        mChecker = new EasyConnectionWorker();
        if(mChecker != null)
        	mChecker.setHandler(mEasyConnectionHandler);
    }


	private void alertMessage(String msg) {
		AlertDialog alert = new AlertDialog.Builder(this)
				.setMessage(msg)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK only closes the dialog; nothing else changes.
						dialog.dismiss();
					}
				}).create();
		alert.show();
	}
	
	public void UpdateDescription() {
		// Does nothing when the description view is missing from the layout.
		if(mDescription != null) mDescription.setText(R.string.str_easyconnection_description);
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simple_connector, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }
}
