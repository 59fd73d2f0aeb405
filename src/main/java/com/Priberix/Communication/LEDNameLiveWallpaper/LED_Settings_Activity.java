/*
 * Settings screen that edits the first name, last name and font style the wallpaper draws. They
 * are saved under the keys fname, lname and pos in the package-named preference file that the
 * wallpaper reads. onCreate fills the fields from the saved values and opens a single-choice style
 * dialog when the style label is tapped; the chosen index is held in fields until the done menu
 * item commits it. Ad calls are forwarded from back, resume and pause, and the ad banner is shown
 * only when a network connection is active or starting.
 */
package com.Priberix.Communication.LEDNameLiveWallpaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.StartAppAd;

import unnamed.BaseActivity;

public class LED_Settings_Activity extends BaseActivity {

	public EditText firstNameEdit,lastNameEdit;
	public Context context;
	public SharedPreferences prefs;
	public String firstName,lastName;
	public SharedPreferences.Editor editor;
	/**
	 * The index in this array is the stored pos value; the wallpaper maps 1..6 to font files and 0
	 * to the default font.
	 */
	public String styles[]={"Default","Style 1","Style 2","Style 3","Style 4","Style 5","Style 6"};
	public TextView styleView;
	/**
	 * position marks the checked dialog item and selectedPosition is the value that gets saved;
	 * both start at the stored pos and change together.
	 */
	public int position,selectedPosition;
	public LinearLayout bannerLayout;
	 
	       public StartAppAd startAppAd = new StartAppAd(this);
	 
	       /**
	        * True when an active network exists and is connected or connecting; false when there
	        * is no active network.
	        */
	       public boolean isNetworkAvailable() {
	              ConnectivityManager connectivityManager = (ConnectivityManager)
	            getSystemService(Context.CONNECTIVITY_SERVICE);
	              NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	             return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	       }
	 
	       @Override
	       public void onBackPressed() {
	              startAppAd.onBackPressed();
	             super.onBackPressed();
	       }
	 
	
	        @Override
	       public void onCreate(Bundle savedInstanceState) {
	           super.onCreate(savedInstanceState);
	           setContentView(R.layout.led_activity_settings_);
	           // Checked once at creation; when offline the banner is GONE, so it keeps no space
	           // in the layout.
	           bannerLayout=findViewById(R.id.baannnerbottom);
				  if(isNetworkAvailable())
				   {
					  bannerLayout.setVisibility(View.VISIBLE);
				   }
				   else
				   {
					   bannerLayout.setVisibility(View.GONE);
				   }
	           context=this;
	           prefs=getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
	           // One editor is kept for the life of the activity; nothing is written until commit
	           // in onOptionsItemSelected.
	           editor=prefs.edit();
	           firstNameEdit=findViewById(R.id.first);
	           lastNameEdit=findViewById(R.id.second);
	           // The defaults here are empty, unlike the wallpaper's placeholders, so a name that
	           // was never saved shows an empty field.
	           firstNameEdit.setText(prefs.getString("fname", ""));
	           lastNameEdit.setText(prefs.getString("lname", ""));	        
	           selectedPosition = position = prefs.getInt("pos", 0);
	           Log.e("msg", position+"");
	           styleView=findViewById(R.id.style);
	           // Indexes styles directly, so a saved pos outside 0..6 would throw here.
	           styleView.setText(styles[position]);
	           styleView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					AlertDialog.Builder builder=new AlertDialog.Builder(LED_Settings_Activity.this);
					TextView titleView = new TextView(context);
				    titleView.setText("Font Style");
				    titleView.setTextColor(Color.WHITE);
				    titleView.setTextSize(20);
				    titleView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
				    titleView.setPadding(10,15,15,10);
				    titleView.setGravity(Gravity.CENTER);
				    builder.setCustomTitle(titleView);
					// Preselects the current choice; picking one closes the dialog and updates the
					// label, but nothing is saved yet.
					builder.setSingleChoiceItems(styles, position, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							selectedPosition=which;
							styleView.setText(styles[which]);
							position=which;
							dialog.dismiss();
						}
					});
					builder.create();
					builder.show();
				}
			});
	           
	       }
	
	        @Override
	       public boolean onCreateOptionsMenu(Menu menu) 
	        {
	           // Inflate the menu; this adds items to the action bar if it is present.
	           getMenuInflater().inflate(R.menu.main, menu);
	           return true;
	       }
	
	        @Override
	       public boolean onOptionsItemSelected(MenuItem item) 
	        {

	  		switch (item.getItemId()) 
			{
				case R.id.done:
					
					try
					{
					firstName=firstNameEdit.getText().toString().trim();
					lastName=lastNameEdit.getText().toString().trim();
					
					// Blank input saves the same placeholders the wallpaper shows by default, so
					// the key is never stored empty.
					if (firstName.length()>0)
					{
						editor.putString("fname", firstName);
					}
					else
					{
						editor.putString("fname", "First Name");
					}
					
					if (lastName.length()>0)
					{
						editor.putString("lname", lastName);
					}
					else
					{
						editor.putString("lname", "Last Name");
					}
					
					editor.putInt("pos", selectedPosition);
					// commit writes synchronously, so the values are on disk before the activity
					// closes.
					editor.commit();
					finish();
					return true;
					}
					catch (Exception e) 
					{
						editor.putInt("pos", selectedPosition);
						editor.commit();
						finish();
						return true;
					}
					
				
				default:
					break;
			}
			// Any other menu item also closes the screen without saving.
			finish();
			return super.onOptionsItemSelected(item);
	            
	        }
	 
	       @Override
	       public void onResume() {
	              super.onResume();
	              startAppAd.onResume();
	       }
	 
	       @Override
	       public void onPause() {
	              super.onPause();
	            startAppAd.onPause();
	       }
	
}
