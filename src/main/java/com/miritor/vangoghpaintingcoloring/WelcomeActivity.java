package com.miritor.vangoghpaintingcoloring;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

@SuppressLint("SetJavaScriptEnabled")
public class WelcomeActivity extends Activity implements AdView.Listener {

	/** Storage permission gate */
	PermissionHelper permissionGate;
	
	int screenWidth, screenHeight;
	private RelativeLayout welcomeLayout;
	
	/** Request codes for the actions waiting on permission */
	public final int actionPlay = 0;
	public final int actionBrowse = 1;
	public final int actionGallery = 2;
		
	/** Ad view and its notification button */
	private AdView myAdView;
	private Button notificationButton;
	
	/** Private tools */
	private SharedPreferences.Editor prefsEditor;
	private AdManager adManager;
	private boolean adDue;

	/** Time between ads */
	private boolean flag12Hour, flag30Min;

	public static int sessionCount;

	public static boolean rateFlag;

	/** Number of times the app has been opened */
	public static int appUseCount;

	/** Shared prefs */
	static SharedPreferences prefs;
	
	/**
	 * Clearing paths before the timer check means returning here always drops any open book.
	 */
	@Override
	protected void onResume() {
		
		// Reset paths
		Constants.bookPath = "";
		Constants.pagePath = "";
		
		// Super
		super.onResume();
		
		// Timer trigger
		refreshAdTimers();

		// Hide ads when system resumes
		myAdView.setVisibility(View.GONE);
		
	}

	/** Shows the promo ad when its timer has run out */
	private void refreshAdTimers() {

		// Get the preferences
		flag12Hour = prefs.getBoolean("Flag12Hour", false);
		long flagDate12Hour = prefs.getLong("Date12Hour", 0);
		// With a stored date of 0, the difference is the full epoch time, so the threshold always
		// passes.
		long secsSinceFlag12Hour = (System.currentTimeMillis() - flagDate12Hour) / 1000;
		
		// Get the preferences
		flag30Min = prefs.getBoolean("Flag30Min", false); 
		long flagDate30Min = prefs.getLong("Date30Min", 0);
		long secsSinceFlag30Min = (System.currentTimeMillis() - flagDate30Min) / 1000;
		
		// The 30-minute flag takes precedence; the 12-hour flag is only checked when it is unset.
		if(flag30Min==true) {
			
			// Criteria targets 10 mins
			if((600 <= secsSinceFlag30Min)) {			
				
				// Load the promo ad
				adManager = new AdManager(this);
				adManager.loadAd();
				
				// Unhide ad view
				myAdView.setVisibility(View.VISIBLE); 
				
				// Reset flag and date
				prefsEditor.putBoolean("Flag30Min", false);
				// Every branch that shows an ad clears both flags and dates, so the next resume
				// with no flags set shows an ad again.
				prefsEditor.putLong("Date30Min", 0);
				prefsEditor.putBoolean("Flag12Hour", false);
				prefsEditor.putLong("Date12Hour", 0);
				prefsEditor.commit();
				
				// Bool to tell if a promo is due
				adDue = true; 
				
			}
			
		} else { 
			
			if(flag12Hour==true) { 
			
				// Timing criteria of 2 hours per 7200 seconds
				if((7200 <= secsSinceFlag12Hour)) { 
				
					// Load the promo ad
					adManager = new AdManager(this);
					adManager.loadAd();
					
					// Unhide ad view
					myAdView.setVisibility(View.VISIBLE); 
				
					// Reset flag and date
					prefsEditor.putBoolean("Flag30Min", false);
					prefsEditor.putLong("Date30Min", 0);
					prefsEditor.putBoolean("Flag12Hour", false);
					prefsEditor.putLong("Date12Hour", 0);
					prefsEditor.commit();
					
					// Bool to tell if a promo is due
					adDue = true; 
					
				}
				
			} else { 
				
				// Load the promo ad
				adManager = new AdManager(this);
				adManager.loadAd();

				// Unhide ad view
				myAdView.setVisibility(View.VISIBLE); 
				
				// Reset all flags and dates
				prefsEditor.putBoolean("Flag30Min", false);
				prefsEditor.putLong("Date30Min", 0);
				prefsEditor.putBoolean("Flag12Hour", false);
				prefsEditor.putLong("Date12Hour", 0);
				prefsEditor.commit();
				
				// Bool to tell if a promo is due
				adDue = true; 
				
			}
			
		}
		
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Remove notification bar
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Lock screen orientation to portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	    
		// Inflate layout
		setContentView(R.layout.welcome_layout);		
		
		// Init the permission controller
		permissionGate = new PermissionHelper(this);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC); 
			
		// Force garbage collection
		forceGc();
		
		/** Prefs for the ad timers */
		prefs = getSharedPreferences("12HourSharePref", MODE_PRIVATE);
		prefsEditor = prefs.edit();

		/** Count app launches */
		appUseCount = prefs.getInt("AppUseCount", 0);
		appUseCount++;
		prefsEditor.putInt("AppUseCount", appUseCount); // Update count
		prefsEditor.commit();
		
		// Retrieve layout items
		welcomeLayout = (RelativeLayout) findViewById(R.id.welcomeLayout);		
	    ImageButton startButton = (ImageButton) findViewById(R.id.startBtn);
	    ImageButton browseButton = (ImageButton) findViewById(R.id.browseBtn);
	    ImageButton helpButton = (ImageButton) findViewById(R.id.helpBtn);	    
	    ImageButton galleryButton = (ImageButton) findViewById(R.id.galleryBtn);		
	    notificationButton = (Button) findViewById(R.id.btn_notification);
	    myAdView = (AdView) findViewById(R.id.myAdView);
		
		// Hide the ad button first
		notificationButton.setVisibility(View.GONE);
		
		/** First check for ad posting */
		notificationButton.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				
				// Reset animation
				notificationButton.clearAnimation();
				
				// Hide after click
				notificationButton.setVisibility(View.GONE);
				
				// Show the ad
				myAdView.setVisibility(View.VISIBLE);
				
			}
		}); 
		
		// Help dialog click
		helpButton.setOnClickListener(new OnClickListener() {									
			public void onClick(View v) {

				try {
					
					// Open the app's store page
					Uri appUri = Uri.parse("market://details?id=com.miritor.vangoghpaintingcoloring");
					Intent appRateIntent = new Intent(Intent.ACTION_VIEW, appUri);
					
					// Check for an app that can open the store page
					if (appRateIntent.resolveActivity(getPackageManager()) != null) {
						startActivity(appRateIntent);
					} else {
						// Make sure app doesnt immediately shut down with no app to handle the link
						Toast.makeText(getApplicationContext(), "Browser error", Toast.LENGTH_SHORT).show();
					}
					
				} catch (Exception e) {
					// Make sure app doesnt immediately shut down with no app to handle the link
					Toast.makeText(getApplicationContext(), "Browser error", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		// Get the size of the screen
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		
		// Set the start button params
		LayoutParams startParams = new RelativeLayout.LayoutParams(screenWidth-screenWidth/3, screenHeight/8);
		startParams.topMargin = screenHeight/3;
		startParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		startButton.setLayoutParams(startParams);
		
		// Set the layout for the browse button, to be constant in scale everywhere
		LayoutParams browseParams = new RelativeLayout.LayoutParams(screenWidth-screenWidth/3, screenHeight/8);		
		// Views are not laid out yet in onCreate, so the start button's height is taken from its params.
		browseParams.topMargin = startParams.height/3;
		browseParams.addRule(RelativeLayout.CENTER_HORIZONTAL);		
		// The browse and gallery buttons stack below the start button by id, so those ids must
		// exist in the layout.
		browseParams.addRule(RelativeLayout.BELOW, startButton.getId());		
		browseButton.setLayoutParams(browseParams);
		
		// Set the layout for the gallery button, to be constant in scale everywhere
		LayoutParams galleryParams = new RelativeLayout.LayoutParams(screenWidth-screenWidth/3, screenHeight/8);		
		galleryParams.topMargin = startParams.height/3;
		galleryParams.addRule(RelativeLayout.CENTER_HORIZONTAL);		
		galleryParams.addRule(RelativeLayout.BELOW, browseButton.getId());		
		galleryButton.setLayoutParams(galleryParams);
						
		// Action listener for default coloring book mode
		startButton.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				
				// Check storage permission before opening
				if(permissionGate.hasStoragePermission()) {				
					openColoringBook();
				} else {
					// The request code must match a case in onRequestPermissionsResult so the
					// action resumes once granted.
					permissionGate.requestStoragePermission(actionPlay);
				}
				
			}
		});
		
		// Action listener to view saved pictures
		galleryButton.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				
				// Check storage permission before opening
				if(permissionGate.hasStoragePermission()) {				
					openGallery();
				} else {
					permissionGate.requestStoragePermission(actionGallery);
				}
				
			}
		});
				
		// Action listener for local gallery mode to make picture selection
		browseButton.setOnClickListener(new OnClickListener() {			
		    public void onClick(View view) {
		    	 
		    	if(permissionGate.hasStoragePermission()) {				
		    		// Id 2 is the only id onCreateDialog builds; any other id yields a null
		    		// dialog.
		    		showDialog(2);
		    	} else {
		    		permissionGate.requestStoragePermission(actionBrowse);
		    	}
		    	         
			}
		});
    
	}
	
	public void openGallery() {
		
		// Start activity
		Intent g = new Intent (WelcomeActivity.this, GridActivity.class);
		
		// Release all system memory
		System.gc();
		
		// Pass setting to gallery
		Constants.bookPath = "";
		Constants.pagePath = "";
		Constants.imagePath = "Welcome";		
		startActivity(g);
		
		// Close this activity
		finish();

		// Remove transition animation
		overridePendingTransition(0,0);
		
	}
	
	public void openColoringBook() {
		
		// Flush cache for first page
		System.gc();
		
		Constants.bookPath = "";
		Constants.pagePath = "";
		
		// Start activity
		Intent i = new Intent(WelcomeActivity.this,ColoringBook.class);
		// -1 tells the coloring book no picture was chosen.
		i.putExtra("PictureIndex", -1); //selected picture=-1;
		startActivity(i);
		
		// Close this activity
		finish();

		// Remove transition animation
		overridePendingTransition(0,0);
		
	}
	
	@Override
	public void onBackPressed() {
		
	       /**
	        * Ask for a rating on the first three exits, otherwise confirm exit
	        **/ 
	       int rCount = RateCounter.get(this, "count");
	       
	          // The first three back presses show the rating prompt instead of the exit prompt;
	          // the count is stored before the dialog shows.
	          if(rCount < 3) {	             
	              rCount++;
	              RateCounter.set(this, "count", rCount);
	              AlertDialog.Builder titleBuilder = new AlertDialog.Builder(this);
	              titleBuilder.setTitle("Please Rate Us...").setIcon(R.drawable.icon);
	              titleBuilder.setMessage("Please take a moment to rate our free app.");
	              titleBuilder.setCancelable(false);
	              titleBuilder.setPositiveButton("Rate Us", new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int id1) {

	                	  // Do the rate us code here
	                	  Uri uri = Uri.parse("market://details?id=" + getPackageName());
	                	  Intent appRateIntent = new Intent(Intent.ACTION_VIEW, uri);	             
	                		  
	            		  // Ask store to launch
	        		      try {
	        		          // The store scheme may have no handler, so the web address is tried
	        		          // next and then a toast.
	        		          startActivity(appRateIntent);
	        		      } catch (ActivityNotFoundException e) {
	        		          // Catch a browser error
	        		          Intent appRateIntentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
	        		          if (appRateIntentBrowser.resolveActivity(getPackageManager()) != null) {
	        		      		startActivity(appRateIntentBrowser);
	        		      	  }
	        		      	  else
	        		      	  {
	        		      	  	Toast.makeText(WelcomeActivity.this, "Browser error", Toast.LENGTH_SHORT).show();
	        		      	  }
	        		      }
	                	  
	                      dialog.dismiss();
	                      // Both rating buttons close the app, so the prompt also serves as the
	                      // exit.
	                      WelcomeActivity.this.finish();
	                      
	                  }
	              });
	              titleBuilder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int id) 
	                  {
	                      dialog.dismiss();
	                      WelcomeActivity.this.finish();
	                  }
	              });
	              
		              // create builds an unused dialog; show builds and displays another.
		              titleBuilder.create();
		              titleBuilder.show();
	          
	          } else {	        	  
	        	    
	        	    // Output popup
		    	  	AlertDialog.Builder dialogQuit = new AlertDialog.Builder(this);
					dialogQuit.setIcon(R.drawable.icon);
					dialogQuit.setTitle("Exiting Game").setMessage(R.string.do_you_want_to_exit_)
					
					// Set the push for YES button
					.setCancelable(false).setPositiveButton("YES", new DialogInterface.OnClickListener() {
						
						// This event occurs when YES is pushed (will execute)
						public void onClick(DialogInterface dialog, int id) {
							
							// Finish this activity
							finish();
							
						}
						
						// The NO button is pushed (will close dialog)
					}).setNegativeButton("NO", null).show();
	    	    

	          }
		
	}
	
	
	/** Picture carousel launcher */
	@Override
	  protected Dialog onCreateDialog(final int id) {
	    
	    final Dialog dialog;

	    switch(id) {
	    case 2:
	        // Grid of pictures to choose from
	        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	        View layout = li.inflate(R.layout.image_select_layout,null);
	        GridView gridView = (GridView)layout.findViewById(R.id.select_gridview);

	        // Get a dialog that contains the grid view
	    	dialog = new Dialog(this);
			
			// The no-title feature must be requested before setContentView.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(gridView);

			// Set the adapter for the gridView
	     	gridView.setAdapter(new GalleryAdapter(this));
			
			// Define gridView with listener
	     	gridView.setOnItemClickListener(new OnItemClickListener() {
	     		
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					System.gc();
					
					Constants.bookPath = "";
					Constants.pagePath = "";

					// Open the coloring book on the chosen picture
					Intent i = new Intent(WelcomeActivity.this, ColoringBook.class);
					
					// The grid position is passed as the picture index, so the adapter order must
					// match the coloring book's picture order.
					i.putExtra("PictureIndex", position);
					
					// Kill this dialog
					dialog.dismiss();
					
					// Use intent
					startActivity(i);
					
					// Close this activity
					finish();

					// Remove transition animation
					overridePendingTransition(0,0);
					
				}
			});
	     	
	     	break;
	    default:
	        dialog = null;
	    }
	    return dialog;
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
	}

	/** Shows the notification button when an ad is due */
	@Override
	public void onAdDue(boolean due) {
		
		// Check for notification due
		if(due == true) {
			
			// The button shows only when the listener reports due and refreshAdTimers has marked
			// an ad due.
			if(adDue==true) {
				
				// Show the button
				notificationButton.setVisibility(View.VISIBLE);
				
			} else {
				
				// Hide button
				notificationButton.setVisibility(View.GONE);
				
			}

		} else {
			
			// Hide button
			notificationButton.setVisibility(View.GONE);
			
		};
		
	}
	
	// Force finalization and garbage collection
	public static void forceGc(){
		
		// Finalizers run before the collections so objects they release can be reclaimed in the
		// same pass.
		System.runFinalization();
	    Runtime.getRuntime().gc();
	    System.gc();
	    
	}


	// Handle storage permission results
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Other request codes are ignored.
		switch (requestCode) {
			case actionPlay: {
				
				// An empty result array means the request was interrupted and is handled as a
				// denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted
					openColoringBook();
				} else {
					// permission denied
					Toast t = Toast.makeText(this, "Please allow permission to save your work.", Toast.LENGTH_SHORT);
					t.show();
				}
				return;
				
			}
			
			case actionBrowse: {
				
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted
					showDialog(2);
				} else {
					// permission denied
					Toast t = Toast.makeText(this, "Please allow permission to save your work.", Toast.LENGTH_SHORT);
					t.show();
				}
				return;
				
			}
			
			case actionGallery: {
				
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted
					openGallery();
				} else {
					// permission denied
					Toast t = Toast.makeText(this, "Please allow permission to save your work.", Toast.LENGTH_SHORT);
					t.show();
				}
				
				return;
				
			}
		    
		}
	}
	
}
