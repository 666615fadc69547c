/*
 * Shows a fixed help screen as an expandable list of eight titled sections, each holding one text
 * entry. init builds the section data in memory and hands it to the nested adapter. It then wires
 * the list so that tapping a section header expands or collapses it with animation. The adapter
 * turns each section's number into a left icon, and it renders the second section's text as HTML
 * and the other sections' text as plain text. The top bar is hidden, and a back icon in the layout
 * returns to the previous screen.
 */
package com.telvibex.cliki.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.telvibex.cliki.R;
import com.telvibex.cliki.view.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends Activity {

	ActionBar actionBar;
	/**
	 * Header icons, in section-number order. getGroupView reads the entry at number minus one, so
	 * section 1 gets the first drawable and section 8 gets the last. A new section needs a new
	 * drawable at the matching position here.
	 */
	private int[] textLeftDrawables ={R.drawable.ic_about_cliki,R.drawable.feature,R.drawable.ic_system_requured,R.drawable.ic_activating_cliki,R.drawable.ic_paiting_cliki,
			R.drawable.ic_using_cliki,R.drawable.ic_replacing,R.drawable.ic_warranty};
	
	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init runs, because init looks up the back icon and the
        // list view by id, and those lookups find nothing before a content view exists.
        setContentView(R.layout.activity_help);   
        init();
    }

	/**
	 * Kept as a field so the group click listener can call the animated expand and collapse
	 * methods on it.
	 */
	private AnimatedExpandableListView listView;
	private ExampleAdapter adapter;
	
	@SuppressLint("NewApi")
	private void init() {		
		try {
				// getActionBar can return null when the theme has no action bar. The exception
				// that follows is caught, so the screen still opens.
				getActionBar().hide();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Window w = getWindow();
		// Lets the window paint the status bar background itself instead of drawing a translucent
		// overlay.
		w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		}
		findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back icon acts like the system back key rather than calling finish directly.
				HelpActivity.this.onBackPressed();				
			}
		});
    	List<GroupItem> items = new ArrayList<GroupItem>();
    	// One GroupItem variable is reused. Each section creates a new GroupItem, fills in its
    	// title and number, adds one ChildItem and then appends the group, so list order matches
    	// section order.
    	GroupItem item = new GroupItem();

    	item.title = "About CLIKI";
		// number must stay between 1 and the length of textLeftDrawables, because getGroupView
		// indexes that array with number minus 1.
		item.number = 1;
    	ChildItem child = new ChildItem();
    	child.title = "CLIKI is a wireless smart button that connect wirelessly to your smartphone, allowing you to control popular features and applications with just a click! \n\nUse the CLIKI mobile app to select  the features you want the CLIKI button to control. \n\n To learn more about CLIKI visit http://product.example";
    	item.items.add(child);
    	
    	items.add(item);

    	item = new GroupItem();
    	item.title = "CLIKI Features";
		item.number = 2;
    	child = new ChildItem();
    	// This text uses b tags and br instead of newlines. It only renders correctly at list
    	// position 1, which is where getRealChildView applies Html.fromHtml.
    	child.title = "<b>Music </b>- Play, Pause and skip songs.  Works with Google's  music player.<br /><br /><b>Camera </b>- Take Single or Multi shots. Record videos.<br /><br /><b>Walkie Talkie </b>- Group chat.  Works with Zello(TM) PTT app.<br /><br /><b>Tether </b>- Attach button to valuables to keep track.  Get alerted if separated from phone.  Press button to find phone.<br /><br /><b>SOS </b>- Send alert message with GPS location to selected contacts. Activate tracking beacon.<br /><br /><b>Voice Command </b>- Activate Google Now.  Make calls, launch apps, get directions.<br /><br /><b>Voice Memo </b>- Record and playback audio.  <br /><br /><b>Flashlight </b>- Turn LED ON/OFF.  Double click to flash LED.<br /><br /><b>My Click </b>- Set the function for each click. Choose from CLIKI functions, launch Apps, or perform tasks.<br /><br /><b>Auto Lock </b>- Locks button automatically to prevent accidental activation.  Click three times to unlock.<br />";
    	item.items.add(child);
    	items.add(item);

    	item = new GroupItem();
    	item.title = "System Requirements";
    	item.number = 3;
    	child = new ChildItem();
    	child.title = "Devices that supports Bluetooth 4.0 (BLE) and running  iOS ver 7.0 or Android 4.4 (KitKat) and later firmware.";
    	item.items.add(child);
    	items.add(item);
    	
    	item = new GroupItem();
    	item.title = "Activating CLIKI Button";
    	item.number = 4;
    	child = new ChildItem();
    	child.title = "Slide the switch on the back of the CLIKI button to turn ON.  The button will automatically enter into sleep mode after a period of inactivity to conserve power and extend battery life.  If this occurs simply click the button and the Red LED will flash indicating the button is reconnecting to your phone.  Once connected the button will function as normal.";
    	item.items.add(child);
    	items.add(item);
    	
    	item = new GroupItem();
    	item.title = "Pairing CLIKI Button";
    	item.number = 5;
    	child = new ChildItem();
    	child.title = "Slide the switch on the back to turn the button ON and press and hold the CLIKI button for 15 seconds or until the LED flashes alternately between Green and Red.  This indicates that the button is now ready to be paired with your smartphone.  Go to Bluetooth settings in your smartphone and search for available devices.  Select the CLIKI button model to pair with your smartphone and click the button once to connect.  Refer to your smartphone user manual for more information on connecting wireless devices.";
    	item.items.add(child);
    	items.add(item);
    	
    	item = new GroupItem();
    	item.title = "Using CLIKI";
    	item.number = 6;
    	child = new ChildItem();
    	child.title = "Click the button once to connect to the App.  Verify that the button is connected to the app by checking that the Bluetooth icon in the app is highlighted. \n\nRotate the dial wheel or tap on the icon to select the application you want the CLIKI button to control. Once selected, the pointer will change color to match the icon and instructions on how to operate the feature will appear in the information bar at the bottom of the screen.  Some features may require that the desired application to first be running in the background before it can be controlled by the button. \n\nClose and restart the app if not functioning properly.";
    	item.items.add(child);
    	items.add(item);
    	
    	item = new GroupItem();
    	item.title = "Replacing the Battery";
    	item.number = 7;
    	child = new ChildItem();
    	child.title = "Remove the back cover of the CLIKI button by unscrewing the screws.  Use a flat-head screwdriver to pry the battery from the slot and replace with new CR2032 Lithium battery.";
    	item.items.add(child);
    	items.add(item);
    	
    	item = new GroupItem();
    	item.title = "Warranty & Disclosures";
    	item.number = 8;
    	child = new ChildItem();
    	child.title = "This product is intended for personal use in accordance with your local laws and regulations.  \n\nDoes not replace local emergency services.  Contact local authorities in case of an emergency. \n\nDetails on Limited Warranty and Disclosures including Terms and Conditions of use can be found at: http://product.example";
    	item.items.add(child);
    	items.add(item);

    	
    	// setData must run before the list gets this adapter, because every count and lookup
    	// method reads items and would fail on null.
    	adapter = new ExampleAdapter(this);
    	adapter.setData(items);

    	listView = (AnimatedExpandableListView) findViewById(R.id.lvExp);
    	listView.setAdapter(adapter);
    	listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

    		@Override
    		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// We call collapseGroupWithAnimation(int) and
				// expandGroupWithAnimation(int) to animate group
				// expansion/collapse.
    			if (listView.isGroupExpanded(groupPosition)) {
    				listView.collapseGroupWithAnimation(groupPosition);
    			} else {
    				listView.expandGroupWithAnimation(groupPosition);
    			}
    			// Returning true consumes the tap, so the list does not also run its own instant
    			// expand or collapse on top of the animated one.
    			return true;
    		}

    	});
    }
	
	
	
	/**
	 * Adapter over the section list. The animated base class asks for child rows and child counts
	 * through getRealChildView and getRealChildrenCount.
	 */
	private class ExampleAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
		private LayoutInflater inflater;
		
		private List<GroupItem> items;

		public ExampleAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void setData(List<GroupItem> items) {
			this.items = items;
		}

		@Override
		public ChildItem getChild(int groupPosition, int childPosition) {
			// Two-level lookup: first the section at groupPosition, then its entry at
			// childPosition. A position out of range throws an exception.
			return items.get(groupPosition).items.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@SuppressLint("NewApi")
		@Override
		public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			ChildHolder holder;
			ChildItem item = getChild(groupPosition, childPosition);
			// A recycled row is reused when one is passed in, and the holder stored as its tag
			// avoids repeated findViewById calls. A new row is inflated only when convertView is
			// null.
			if (convertView == null) {
				holder = new ChildHolder();
				convertView = inflater.inflate(R.layout.list_item, parent, false);
				holder.title = (TextView) convertView.findViewById(R.id.textTitle);
				convertView.setTag(holder);
			} else {
				holder = (ChildHolder) convertView.getTag();
			}
			// the features group holds HTML markup
			if (groupPosition == 1) {
				holder.title.setText(Html.fromHtml(item.title));
			} else {
				// Plain text keeps the newline escapes in the other sections as line breaks, which
				// HTML parsing would collapse.
				holder.title.setText(item.title);
			}
			return convertView;
		}

		@Override
		public int getRealChildrenCount(int groupPosition) {
			return items.get(groupPosition).items.size();
		}

		@Override
		public GroupItem getGroup(int groupPosition) {
			return items.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return items.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Positions serve as ids. The list never changes after setData, so they stay stable,
			// which matches hasStableIds returning true.
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			GroupHolder holder;
			GroupItem item = getGroup(groupPosition);
			if (convertView == null) {
				holder = new GroupHolder();
							
				convertView = inflater.inflate(R.layout.group_item, parent, false);
				
				holder.title = (TextView) convertView.findViewById(R.id.textTitle);
								
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			// Sets only the left drawable, and each 0 means no drawable on that side. Example:
			// section number 4 reads index 3, which is the fourth icon.
			holder.title.setCompoundDrawablesWithIntrinsicBounds(textLeftDrawables[item.number-1], 0, 0, 0);
			holder.title.setText(item.title);
			return convertView;
		}
		

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	private static class GroupHolder {
		TextView title;
	}

	private static class ChildHolder {
		TextView title;
	}

	/**
	 * Section model. number picks the header icon, and items starts as an empty list so entries
	 * can be added right after construction.
	 */
	private static class GroupItem {
		String title;
		int number;
		List<ChildItem> items = new ArrayList<ChildItem>();
	}

	private static class ChildItem {
		String title;
	}
	

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }
   
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes this screen. Any other item goes to the default handling, and
        // that result is returned.
        boolean retVal = true;
        switch (item.getItemId()) {        
        case android.R.id.home:
            finish();
            break;
        default:
            retVal = super.onOptionsItemSelected(item);
            break;
        }
        return retVal;
    }
}
