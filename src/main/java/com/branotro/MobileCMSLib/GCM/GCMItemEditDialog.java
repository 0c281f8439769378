/*
 * Shows up to 18 checkboxes and converts them to and from an int bitmask, checkbox i standing for
 * bit i. The caller passes the item count, optional labels, the starting mask and listeners for
 * the cancel and OK buttons. onCreate binds the checkboxes, hides those past the count and checks
 * them from the mask. After OK, the caller reads getValue and getType. getValue works only after
 * onCreate has filled mCheckBoxs.
 */
package com.branotro.MobileCMSLib.GCM;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.branotro.MobileCMSLib.R;

public class GCMItemEditDialog extends Dialog
{
	/**
	 * Tells the caller which GCMInfo field the returned mask belongs to; NONE is only the field's
	 * initial value before the constructor sets it.
	 */
	public enum GCMItemEditType
	{
		NONE, MOTION, VLOSS, ALARMIN, SYSTEM, WEEK,
	}

	GCMItemEditType mType	= GCMItemEditType.NONE;

	private String			mTitle			= null;
	
	private int				mItemCount		= 1;
	private String			mItemTitles[]	= null;
	/**
	 * Starting mask; in onCreate, bit i checks checkbox i.
	 */
	private int				mValue			= 0;
	
	/**
	 * One slot for each layout checkbox id from 0 to 17; a slot stays null if its view is not
	 * found.
	 */
	private CheckBox mCheckBoxs[]	= null;
	
	private android.view.View.OnClickListener mLeftClickListener;
	private android.view.View.OnClickListener mRightClickListener;
	
	/**
	 * The labels are copied, so later changes to the caller's array don't reach the dialog. A null
	 * listener leaves that button without a click listener.
	 */
	public GCMItemEditDialog(Context context, GCMItemEditType type, String title, int nCount, String strItems[], android.view.View.OnClickListener leftBtnListener, android.view.View.OnClickListener rightBtnListener, int nValue)
	{
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		
		mType	= type;
		mTitle	= title;
		
		mItemCount		= nCount;
		
		if(strItems != null)
		{
			mItemTitles	= new String[strItems.length];
			System.arraycopy(strItems, 0, mItemTitles, 0, strItems.length);
	    }
		
		mLeftClickListener	= leftBtnListener;
		mRightClickListener	= rightBtnListener;
		mValue				= nValue;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags	= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		// Dims the screen behind the dialog to 80%.
		lpWindow.dimAmount	= 0.8f;
		getWindow().setAttributes(lpWindow);
		
		this.setContentView(R.layout.gcmitem_edit_dialog);

		mCheckBoxs	= new CheckBox[18];

		Button btn;

		// Set cancel button event listener
		if (mLeftClickListener != null)
		{
			btn  = (Button)findViewById(R.id.gcm_id_dia_cancel);
			if(btn != null)
	        	btn.setOnClickListener(mLeftClickListener);
		}

		// Set confirm button event listener
		if (mRightClickListener != null)
		{
			btn  = (Button)findViewById(R.id.gcm_id_dia_ok);
			if(btn != null)
	        	btn.setOnClickListener(mRightClickListener);
		}

		// Set title
		TextView text   = (TextView)findViewById(R.id.gcm_id_dia_title);
		if(text != null && mTitle != null)
			text.setText(mTitle);
		
		CheckBox chk   = (CheckBox)findViewById(R.id.gcm_id_dia_button_0);
		if(chk != null)
			mCheckBoxs[0]= chk;

		chk   = (CheckBox)findViewById(R.id.gcm_id_dia_button_1);
		if(chk != null)
			mCheckBoxs[1]= chk;

		chk   = (CheckBox)findViewById(R.id.gcm_id_dia_button_2);
		if(chk != null)
			mCheckBoxs[2]= chk;

		chk   = (CheckBox)findViewById(R.id.gcm_id_dia_button_3);
		if(chk != null)
			mCheckBoxs[3]= chk;

		chk   = (CheckBox)findViewById(R.id.gcm_id_dia_button_4);
		if(chk != null)
			mCheckBoxs[4]= chk;

		chk   = (CheckBox)findViewById(R.id.gcm_id_dia_button_5);
		if(chk != null)
			mCheckBoxs[5]= chk;

		chk   = (CheckBox)findViewById(R.id.gcm_id_dia_button_6);
		if(chk != null)
			mCheckBoxs[6]= chk;

		chk   = (CheckBox)findViewById(R.id.gcm_id_dia_button_7);
		if(chk != null)
			mCheckBoxs[7]= chk;

		chk   = (CheckBox)findViewById(R.id.gcm_id_dia_button_8);
		if(chk != null)
			mCheckBoxs[8]= chk;

		chk   = (CheckBox)findViewById(R.id.gcm_id_dia_button_9);
		if(chk != null)
			mCheckBoxs[9]= chk;

		chk   = (CheckBox)findViewById(R.id.gcm_id_dia_button_10);
		if(chk != null)
			mCheckBoxs[10]= chk;

		chk   = (CheckBox)findViewById(R.id.gcm_id_dia_button_11);
		if(chk != null)
			mCheckBoxs[11]= chk;

		chk   = (CheckBox)findViewById(R.id.gcm_id_dia_button_12);
		if(chk != null)
			mCheckBoxs[12]= chk;

		chk   = (CheckBox)findViewById(R.id.gcm_id_dia_button_13);
		if(chk != null)
			mCheckBoxs[13]= chk;

		chk   = (CheckBox)findViewById(R.id.gcm_id_dia_button_14);
		if(chk != null)
			mCheckBoxs[14]= chk;

		chk   = (CheckBox)findViewById(R.id.gcm_id_dia_button_15);
		if(chk != null)
			mCheckBoxs[15]= chk;

		chk   = (CheckBox)findViewById(R.id.gcm_id_dia_button_16);
		if(chk != null)
			mCheckBoxs[16]= chk;

		chk   = (CheckBox)findViewById(R.id.gcm_id_dia_button_17);
		if(chk != null)
			mCheckBoxs[17]= chk;
		
		// Boxes at index nCount and above are removed with GONE. The rest take their text from the
		// label array or, when there is none, a 1-based two-digit number, e.g. index 4 shows 05.
		for(int i = 0; i < 18; i++)
		{
			if(mCheckBoxs[i] == null)
				continue;

			if(mItemCount > i)
			{
				if(mItemTitles != null)
				{
					if(mItemTitles[i] != null)
						mCheckBoxs[i].setText(mItemTitles[i]);
				}else{
					mCheckBoxs[i].setText(String.format("%02d", i+1));
				}
			}else{
				mCheckBoxs[i].setVisibility(View.GONE);
			}
		}

		// Update value
		for(int i = 0; i < mCheckBoxs.length; i++)
		{
			int nTester = 1 << i;
			if((mValue & nTester) != 0)
			{
				mCheckBoxs[i].setChecked(true);
			}else{
				mCheckBoxs[i].setChecked(false);
			}
		}
	}

	/**
	 * Rebuilds the mask from all 18 boxes, e.g. boxes 1 and 3 checked gives 0x0A. Because hidden
	 * boxes keep the state set in onCreate, a starting 0xFFFF with 8 visible items still returns
	 * bits 8 to 15 set.
	 */
	int getValue()
	{
		int nValue	= 0;
		
		for(int i = 0; i < mCheckBoxs.length; i++)
		{
			boolean bChecked	= mCheckBoxs[i].isChecked();
			if(bChecked)
			{
				nValue	|= 1 << i;
			}
		}

		return nValue;
	}

	GCMItemEditType getType()
	{
		return mType;
	}
}
