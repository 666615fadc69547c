/*
 * Lets the user choose the SOS message and a short list of emergency contacts, and stores both in
 * preferences. initialize reads the stored contact set and message, fills the list and radio
 * buttons, and then attaches listeners so that later changes are written straight back. A contact
 * comes in through the add dialog's name and number fields or through the system phone picker,
 * whose result arrives in onActivityResult. Both routes end in addNumber, which appends to
 * contactsList, saves the list and resizes the list view. On start, if location is off, the screen
 * offers to open location settings.
 */
package com.telvibex.cliki.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.Common;
import com.telvibex.cliki.Utils.Utils;
import com.telvibex.cliki.adapter.SOSContactAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SOSSettingsAct extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener{
	RadioGroup rgMessage;
	RadioButton rbMsg1,rbMsg2,rbMsg3;
	/**
	 * The adapter holds this same list object, so the list must be changed in place with clear,
	 * addAll or add rather than replaced, or the adapter would keep showing the old list.
	 */
	ArrayList<String> contactsList=new ArrayList<String>();
	ListView lvContacts;
	TextView tvAddContact,tvNoContacts;
	EditText edtCustomMessage;
	private Dialog alertDialog;
	private EditText edtName;
	private EditText edtNumber;
	private SOSContactAdapter	sosContactAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// getActionBar returns null when the theme has no action bar, and the catch keeps that
			// NullPointerException from stopping onCreate.
			getActionBar().hide();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.act_sos_setting);
		initialize();
		
		if(!Common.isLocationEnabled(this))
		{
			// Passing false selects the dialog branch of showAlertDialog, which asks Yes or No
			// about opening location settings instead of showing a toast.
			showAlertDialog("", "App needs to turn on Location service.", false);
		}
	}
	
	private void initialize(){
		rbMsg1=(RadioButton)findViewById(R.id.act_sos_rb_msg1);
		rbMsg2=(RadioButton)findViewById(R.id.act_sos_rb_msg2);
		rbMsg3=(RadioButton)findViewById(R.id.act_sos_rb_msg3);
		rgMessage=(RadioGroup)findViewById(R.id.act_sos_rg_message);
		tvAddContact=(TextView)findViewById(R.id.act_sos_tv_add_contact);
		tvNoContacts=(TextView)findViewById(R.id.tv_noContacts);
		edtCustomMessage=(EditText)findViewById(R.id.act_sos_edt_message);
		edtCustomMessage.setEnabled(false);
		lvContacts=(ListView)findViewById(R.id.act_sos_lv_contacts);
		
		// addNumber stores a HashSet, so on reload the entries need not come back in the order
		// they were added.
		Set<String> contactSet=Common.getStringListPrefrences(this, getString(R.string.prefSosContactList), "cliki");
		
		// The adapter is bound to the list while the list is still empty, and the stored entries
		// are added afterwards and announced with notifyDataSetChanged.
		sosContactAdapter=new SOSContactAdapter(this,contactsList);
		lvContacts.setAdapter(sosContactAdapter);
		
		if(contactSet!=null){
			contactsList.clear();
			contactsList.addAll(contactSet);
			sosContactAdapter.notifyDataSetChanged();
			setListViewHeightBasedOnChildren();
		}
		
		// This also covers a null stored set, where setListViewHeightBasedOnChildren is not called
		// and so does not set the visibility.
		if(contactsList.size()<1){
			lvContacts.setVisibility(View.GONE);
			tvNoContacts.setVisibility(View.VISIBLE);
		}else{
			lvContacts.setVisibility(View.VISIBLE);
			tvNoContacts.setVisibility(View.GONE);
		}
		
		String msg=Utils.getPrefrences(this, getString(R.string.prefSosMessage));
		// An empty stored value falls back to the first fixed text. Any text that matches neither
		// fixed message counts as custom, so it is put in the box and the box is enabled.
		if(msg.equalsIgnoreCase("This is  Emergency! Send help!") || msg.length()==0){
			rbMsg1.setChecked(true);
		}else if(msg.equalsIgnoreCase("Need help! Please call 911.")){
			rbMsg2.setChecked(true);
		}else{
			rbMsg3.setChecked(true);
			edtCustomMessage.setText(msg);
			edtCustomMessage.setEnabled(true);
		}
		
		// The listeners are attached only after the setChecked calls above, so restoring the saved
		// choice does not fire onCheckedChanged or rewrite the stored message.
		rbMsg1.setOnCheckedChangeListener(this);
		rbMsg2.setOnCheckedChangeListener(this);
		rbMsg3.setOnCheckedChangeListener(this);
		tvAddContact.setOnClickListener(this);
		
		// Each edit saves the trimmed text at once. The box is only editable while the custom
		// button is checked, and the setText during restore runs before this watcher exists.
		edtCustomMessage.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Utils.setPrefrences(SOSSettingsAct.this, getString(R.string.prefSosMessage), edtCustomMessage.getText().toString().trim());
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button writes its message. Checking the custom button enables
		// the box and stores the text already in it.
		if(isChecked){
			switch (buttonView.getId()) {
			case R.id.act_sos_rb_msg1:
				Utils.setPrefrences(this, getString(R.string.prefSosMessage), "This is  Emergency! Send help!");
				break;
			case R.id.act_sos_rb_msg2:
				Utils.setPrefrences(this, getString(R.string.prefSosMessage), "Need help! Please call 911.");
				break;
			case R.id.act_sos_rb_msg3:
				edtCustomMessage.setEnabled(isChecked);
				Utils.setPrefrences(this, getString(R.string.prefSosMessage), edtCustomMessage.getText().toString().trim());
				break;
			default:
				break;
			}
		}else{
			// When the radio group unchecks the custom button because another button was chosen,
			// the box is disabled but its text is kept, so choosing custom again saves that text.
			if(buttonView==rbMsg3){
				edtCustomMessage.setEnabled(isChecked);
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		if(v==tvAddContact){
			// The add button opens the dialog only while fewer than three entries are listed.
			if(contactsList.size()<3){
			showAddContactDialog();
			}else{
				Common.showAlertDialog(this, "", "You can add maximum of 3 contacts only.", true);
			}
		}else if(v.getId()==R.id.add_contact_dialog_btn_add){
			String number = edtNumber.getText().toString().trim();
			String name = edtName.getText().toString().trim();
			// Both trimmed fields must be non-empty, or the dialog stays open and a message is
			// shown.
			if (number.length() > 0 && name.length() > 0) {
				addNumber(number, name);
				alertDialog.dismiss();
			} else {
				Common.showAlertDialog(this, "", "Name and number both are mandatory.", true);
			}
		}else if(v.getId()==R.id.add_contact_dialog_btn_pick){
			// The dialog is closed before the picker opens, and request code 1 is the one
			// onActivityResult handles.
			alertDialog.dismiss();
			// using native contacts selection
			Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
					Uri.parse("content://contacts")); 
			contactPickerIntent.setType("vnd.android.cursor.dir/phone_v2"); // Show user only contacts w/ phone numbers
			startActivityForResult(contactPickerIntent, 1);
		}
	}
	private void showAddContactDialog() {
		if (!isFinishing()) {
			// Each call builds a fresh dialog and re-points edtName and edtNumber at its fields,
			// so values typed in an earlier dialog are not reused.
			alertDialog = new Dialog(this);
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertDialog.setContentView(R.layout.dialog_add_contact);
			alertDialog.getWindow().setLayout(
					Common.getDeviceWidth(this),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// A touch outside the dialog does not close it, so the only ways out are the add or
			// pick buttons or the back key.
			alertDialog.setCanceledOnTouchOutside(false);
			edtName = (EditText) alertDialog
					.findViewById(R.id.add_contact_dialog_edt_name);
			edtNumber = (EditText) alertDialog
					.findViewById(R.id.add_contact_dialog_edt_number);
			alertDialog.findViewById(R.id.add_contact_dialog_btn_add)
					.setOnClickListener(this);
			alertDialog
					.findViewById(R.id.add_contact_dialog_btn_pick)
					.setOnClickListener(this);
			alertDialog.show();
		}
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
	    switch (reqCode) {
	    // Only the picker's code 1 is handled, and the result of the location-settings request,
	    // 101, falls through.
	    case (1) :
	      if (resultCode == Activity.RESULT_OK && data != null) {

	        Uri contactData = data.getData();
	        Cursor c =  null;
			if (contactData != null) {
				try {
				  String phoneNo=null;
				  
			      String[] projection = { ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME };
			      // Only the first row of the returned cursor is read. Any failure, such as an
			      // empty cursor, is caught and logged, and no contact is added. The finally block
			      // closes the cursor in every case.
			      c =  getContentResolver().query(contactData, projection, null, null, null);
			      c.moveToFirst();

			      int  phoneIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			      // Phone.DISPLAY_NAME and Contacts.DISPLAY_NAME are the same column name, so this
			      // finds the column requested in the projection.
			      int  nameIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			      
			    	  phoneNo = c.getString(phoneIndex);
			    	  String name = c.getString(nameIndex);
			    	  addNumber(phoneNo, name);
			    	  Log.e("Contact", "Name: "+name+"  Number: "+phoneNo);
				  
			      
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(c != null && !c.isClosed()){
						c.close();
					}
				}
			}
	      }          
	      break;
	    }
	}
	/**
	 * Measures every row and sets the list's height to the sum of the row heights plus the
	 * dividers between them, so all rows show at once. For example, three rows of 120 px with 2 px
	 * dividers give 360 + 2 × 2 = 364 px.
	 */
	public void setListViewHeightBasedOnChildren() {
	       if(contactsList.size()<1){
				lvContacts.setVisibility(View.GONE);
				tvNoContacts.setVisibility(View.VISIBLE);
				}else{
					lvContacts.setVisibility(View.VISIBLE);
					tvNoContacts.setVisibility(View.GONE);
				}
	       ListAdapter listAdapter = lvContacts.getAdapter(); 
	       if (listAdapter == null) {
	           // pre-condition
	           return;
	       }

	       int totalHeight = 0;
	       int desiredWidth = View.MeasureSpec.makeMeasureSpec(lvContacts.getWidth(), View.MeasureSpec.UNSPECIFIED);
	       View listItem = null;
	       for (int i = 0; i < listAdapter.getCount(); i++) {
	           // The previous row view is passed back as the convert view, so the adapter can
	           // reuse one view for measuring instead of building a new one for each row.
	           listItem = listAdapter.getView(i, listItem, lvContacts);
	           if (i == 0) {
	               listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
	           }

	           listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
	           totalHeight += listItem.getMeasuredHeight();
	       }

	       ViewGroup.LayoutParams params = lvContacts.getLayoutParams();
	       params.height = totalHeight+ (lvContacts.getDividerHeight() * (listAdapter.getCount() - 1));
	       lvContacts.setLayoutParams(params);
	       lvContacts.requestLayout();
	}

	/**
	 * Each entry is stored as "name,number" in one string. The whole list is saved as a set on
	 * every add, so equal entries are kept only once in the stored preference.
	 */
	private void addNumber(String number, String name) {
		contactsList.add(name+","+number);
		Set<String> contactSet=new HashSet<String>(contactsList);
		Common.setStringListPrefrences(this, getString(R.string.prefSosContactList),contactSet , "cliki");
		sosContactAdapter.notifyDataSetChanged();
		setListViewHeightBasedOnChildren();
		if(contactsList.size()<1){
			lvContacts.setVisibility(View.GONE);
			tvNoContacts.setVisibility(View.VISIBLE);
			}else{
				lvContacts.setVisibility(View.VISIBLE);
				tvNoContacts.setVisibility(View.GONE);
			}
	}
	/**
	 * With the custom message chosen, leaving the screen needs non-blank text; otherwise the
	 * screen stays open and a message is shown. The fixed messages leave at once.
	 */
	@Override
	public void onBackPressed() {
		if(rbMsg3.isChecked()){
			if(edtCustomMessage.getText().toString().trim().length()>0){
				finish();
			}else{
				Common.showAlertDialog(this, "", "Message is required", true);
			}
		}else{
			finish();
		}
	}
	
	/**
	 * When toast is true, only strMsg is shown as a toast. When it is false, a Yes/No dialog is
	 * built: Yes opens location settings with request code 101, and No shows a toast that location
	 * may not be sent. Exceptions are caught and printed.
	 */
	public void showAlertDialog(String strTitle, String strMsg,boolean toast){
		try{
			if(toast)
			{
				Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
			}
			else
			{
				AlertDialog errorAlert = null;
				// No dialog is shown while the activity is finishing, since showing one for a
				// closing window fails.
				if(!isFinishing())
				{
					if (errorAlert == null) {
						errorAlert = new AlertDialog.Builder(this).create();
					}
					errorAlert.setTitle(strTitle);
					errorAlert.setMessage(strMsg);
					errorAlert.setButton(Dialog.BUTTON_POSITIVE, "Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,	int which) {
									Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivityForResult(myIntent, 101);
									dialog.dismiss();
								}
							});
					errorAlert.setButton(Dialog.BUTTON_NEGATIVE, "No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,	int which) {
									Toast.makeText(SOSSettingsAct.this, "Location might not be sent if location service is turned off.", Toast.LENGTH_SHORT).show();
									dialog.dismiss();
								}
							});
					errorAlert.show();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
