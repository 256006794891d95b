package com.miritor.vangoghpaintingcoloring;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint("SetJavaScriptEnabled")
public class GridActivity  extends Activity {

	ArrayList<String> imagePaths;
	LinearLayout innerLayout;
	ImageView selectedImage;
    Button playButton;
    ImageButton shareButton, deleteButton, backButton;
    View itemView;
	
	int selectedIndex = -1;

	
	// Admob interstitial
	InterstitialAd interstitialAd;
	
	/**
	 * Runs when the interstitial closes, so it relies on Constants.bookPath having been set by a
	 * selection before the ad was shown.
	 */
	public void openColoringBook(){
		
		// Cache the book index
		String[] underscoreSplits = Constants.bookPath.split("_");
		// The book index is the second underscore-separated field of the saved path, so a path
		// without an underscore throws here and a non-numeric field throws NumberFormatException.
		int book = Integer.valueOf(underscoreSplits[1]);
		
		// Start coloring book
		Intent intent = new Intent(GridActivity.this,ColoringBook.class);
		intent.putExtra("PictureIndex", book);
		
		// Kill off old arraylist memory
		imagePaths.clear();
		
		// Start coloring book
		startActivity(intent);
		
		// End grid activity
		finish();
		
		// Remove transition animation
		overridePendingTransition(0,0);
		
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {			
		super.onCreate(savedInstanceState);
		
		// Remove title bar
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);

	    //Remove notification bar
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	    	WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
	    // Lock screen orientation to portrait
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				
		// Inflate layout
		setContentView(R.layout.grid_activity);
		
		WelcomeActivity.forceGc();
		
		initAds();
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		innerLayout = (LinearLayout) findViewById(R.id.inner_main_linear);
	    selectedImage = (ImageView) findViewById(R.id.selected_image);
	    playButton = (Button) findViewById(R.id.play_button);
	    shareButton = (ImageButton) findViewById(R.id.share_button);
	    deleteButton = (ImageButton) findViewById(R.id.delete_button);
	    backButton = (ImageButton) findViewById(R.id.back_button);
		
		playButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				
				// Check for a selectedIndex
				if((selectedIndex >= 0) && (imagePaths.size() > 0)){
					
					// Lock in the paths for retrieval
					Constants.bookPath = imagePaths.get(selectedIndex);
					// Companion files are found by swapping the save suffix in the path; if the
					// suffix text also appears elsewhere in the path, every occurrence is
					// replaced.
					Constants.pagePath = imagePaths.get(selectedIndex).replace(Constants.saveSuffix, Constants.templateSuffix);
					Constants.outputPath = imagePaths.get(selectedIndex).replace(Constants.saveSuffix, Constants.outlineSuffix);
					
					// Get the book index from the file name
					String[] underscoreSplits = Constants.bookPath.split("_");
					// Same rule as openColoringBook: the second "_" field must be an integer or
					// this click throws.
					int book = Integer.valueOf(underscoreSplits[1]);
					
					// Start coloring book
					Intent intent = new Intent(GridActivity.this,ColoringBook.class);
					intent.putExtra("PictureIndex", book);
					
					// Kill off old arraylist memory
					imagePaths.clear();
					
					// Start coloring book
					startActivity(intent);
					
					// End grid activity
					finish();
					
					// Remove transition animation
					overridePendingTransition(0,0);
					
				}
				
				
			}
		});
		
		backButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				goBack();
								
			}
		});
		
		deleteButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Check for a selectedIndex
				if((selectedIndex >= 0) && (imagePaths.size() > 0)){
					
					// Show a confirmation dialog
					final AlertDialog.Builder builderDelete = new AlertDialog.Builder(GridActivity.this);
					
					// Set the message
					builderDelete.setMessage("Are you sure you want to delete this image?");
					
					// Set what would happen when positive button is clicked
					builderDelete.setPositiveButton("YES", new DialogInterface.OnClickListener() {
						
						// Override method with code
						public void onClick(DialogInterface dialog, int which) {
						
							// selectedIndex is read when YES is pressed, not when the dialog
							// opened, so a selection change in between deletes the newly selected
							// file.
							File fileWork = new File(imagePaths.get(selectedIndex));
							File fileTemplate = new File(imagePaths.get(selectedIndex).replace(Constants.saveSuffix, Constants.templateSuffix));
							
							// Paths are cleared only when the work file still exists; if it is
							// already gone nothing is deleted and the list is not reloaded.
							if (fileWork.exists()) {
								
								// Clear the paths
								Constants.bookPath = "";
								Constants.pagePath = "";
								
								// Delete paths
								fileWork.delete();
								
								// Delete template if exists
								if (fileTemplate.exists()) {
									fileTemplate.delete();
								}
								
								// Reload view with missing item
								new LoadImagesTask(GridActivity.this).execute();
								
							}
							
						}
						
					});
					
					// Set what would happen when negative button is clicked
					builderDelete.setNegativeButton("NO", new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							
							
						}
					});
					
					// And create the dialog
					Dialog dialog = builderDelete.create();
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					
					// Display the dialog
					dialog.show();
					
				}
				
			}
			
		});
		
		shareButton.setOnClickListener(new OnClickListener() {			
			public void onClick(View arg0) {
				
				// Check for a selectedIndex
				if((selectedIndex >= 0) && (imagePaths.size() > 0)){
					
					// Clear the book path
					Constants.bookPath = "";
					
					File fileWork = new File(imagePaths.get(selectedIndex));
					
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("plain/text");
					// The second setType replaces the first, so the shared type is image/png.
					share.setType("image/png");
					
					Uri fileUri = null; 
				    // Above API 23 a content URI from the FileProvider is used; its authority must
				    // match the provider declared for this package or getUriForFile throws.
				    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
				    	fileUri = FileProvider.getUriForFile(GridActivity.this, "com.miritor.vangoghpaintingcoloring.provider", fileWork);
				    } else { 
				    	fileUri = Uri.fromFile(fileWork); 
				    }
					
					share.putExtra(Intent.EXTRA_STREAM, fileUri);
					share.putExtra(Intent.EXTRA_SUBJECT, "See My Coloring Page!");
					share.putExtra(Intent.EXTRA_TEXT, "Made with: Vincent van Gogh Coloring Book" + "\n\n" + "https://play.google.com/store/apps/details?id=com.miritor.vangoghpaintingcoloring");					
					startActivity(Intent.createChooser(share, "Share your drawing using: "));
					
				}
				
			}
		});
		
		// Load the gallery in async call
		new LoadImagesTask(this).execute();
		
	}
	
	public void initAds() {
				
		// Initialize the interstitial item
		interstitialAd = new InterstitialAd(this);		
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		interstitialAd.setAdListener(new AdListener() {
		    @Override
		    public void onAdClosed() {

		    	// Open the coloring book page
		    	openColoringBook();
		    	
		    }
		    @Override
		    public void onAdOpened() {
		        super.onAdOpened();
		    }
		});
		
		// Request load
		requestAd();
		
	}

	/** Request Ads */
	private void requestAd() {
		// The request is built with a test device id, so only that device receives test ads.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("DEVICETESTJJ").build();
		interstitialAd.loadAd(adRequest);
	}
	
	/**
	 * The base call finishes this activity before goBack starts the next screen; goBack calls
	 * finish again.
	 */
	@Override
    public void onBackPressed(){
    	
    	// Call base class 
		super.onBackPressed();
		
		// Mimic back button
		goBack();
    	
    }
	
	/** Save path image loader */
	public ArrayList<String> listSavedImages() {
		// Get the parent folder then the grid items
		ArrayList<String> imagePaths = new ArrayList<String>(); 
		
		// Sorted order, last file on top
		ArrayList<String> imagePathsSorted = new ArrayList<String>(); 
		
		// Any failure, including listFiles returning null for a missing or unreadable folder, is
		// swallowed and yields an empty list.
		try {
			
			// Get the storage path
			String rootPath = Environment.getExternalStorageDirectory() + File.separator + Constants.saveSuffix; 
			
			File parentDirectoryFiles = new File(rootPath);
			File[] children = parentDirectoryFiles.listFiles();

			for(File child : children){
				if(child.isFile()){
					// Only files whose name contains IMGCOLORING are listed; folders and other
					// files are skipped.
					if(child.getName().contains("IMGCOLORING")){
						imagePaths.add(child.getAbsolutePath());
					}
				}
			}
			
			// Sort final path in ascending order so the last one saved appears on top after the descending list below
			Collections.sort(imagePaths, new Comparator<String>() { 
			    public int compare(String s1, String s2) {
			    	return compareNames(s1,s2);
			    }
			    
			    public int compareNames(String first, String second) {
			        // Case-insensitive ordering; names that differ only in case compare equal and
			        // keep their listing order.
			        return first.compareToIgnoreCase(second);
			    }
			});
			
			// Populate sorted array by reverse order
			for(int i=imagePaths.size()-1;i>=0;i--){
			   imagePathsSorted.add(imagePaths.get(i));
			}
			
			
		} catch (Exception e) {
			// Do nothing
		}
		
		// Never null; an empty list means no saved images or a listing error.
		return imagePathsSorted;
		
	}
	
	
	/**
	 * Loads the saved-image list off the main thread and then fills the gallery; the outer
	 * imagePaths field is replaced from the background thread.
	 */
	public class LoadImagesTask extends AsyncTask <Void, Void, Void> {
	
		ProgressDialog progressDialog;
	    Context context;

	    /** Special error message */
	    String errorMessage = "";

	    /** Easy constructor */
	    public LoadImagesTask(Context context) {
	        this.context = context;
	    }
	    
	    protected void onPreExecute() {
	    	
	        super.onPreExecute();
	        // Display the dialog
			progressDialog = new ProgressDialog(context);
	        progressDialog.setMessage("Loading images...");
	        progressDialog.setCancelable(false);
	        progressDialog.show();
	        
	    }
	    
	    @Override
	    protected void onPostExecute(Void v){
	    	showResult(v);
	    }
	        
	
	    protected void showResult(Void voidResult) {
	    	
	        // Result is always null; success is signalled only by errorMessage staying empty.
	        super.onPostExecute(voidResult);
	        progressDialog.dismiss();

	        // listSavedImages catches its own exceptions, so an error usually surfaces here as an
	        // empty gallery rather than an error message.
	        if (errorMessage.isEmpty()) {
	        	
	        	// No error picking up list from collection store
	        	if(imagePaths.size() > 0){
	        		
	        		// Show the gallery
	        		showGallery(imagePaths);
	        		
	        	} else {
	        		
	        		// No images returned, show empty gallery message
	        		Toast toast = Toast.makeText(getApplicationContext(), "Your gallery is empty. No images have been saved.", Toast.LENGTH_LONG);
					toast.show();
					
					// Go back to welcome or coloring book
					goBack();
					
	        	}
	        	
	        
	        } else {
	
	        	// Show error message
	        	Toast toast = Toast.makeText(getApplicationContext(), "Error found try again", Toast.LENGTH_LONG);
	            toast.show();
	            
	        }
	        
	    }
	
	    protected Void loadSavedImages(Void... arg0) {
	
	        try {
	
	        	// No error trap
	        	errorMessage = "";
	
	        	// Reload image paths from root
	        	imagePaths = listSavedImages();
	        	
	        	
	        } catch (Exception e) {
	        	
	        	// Error message trap
	        	errorMessage = "" + e;
	        	
	        }
	        
	        return null;
	
	    }
		
		@Override
		protected Void doInBackground(Void... params) {
		    return loadSavedImages(params);
		}
	
	}
	
	
	/** Write the gallery items to screen */
	private void showGallery(ArrayList<String> imagePaths) {
		
	    // Inflater to clear the layout and fill with items
	    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    // Clear view before start
	    innerLayout.removeAllViews();
	    System.gc();

	    // Clear view before start
	    selectedImage.setImageBitmap(null);

		// Glide will load the first item for the estate
		Glide.with(this).load(imagePaths.get(0)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(selectedImage);
		selectedIndex = 0;
		
		for (int i = 0; i < imagePaths.size(); i++) {

			// Inflate layout
			itemView = inflater.inflate(R.layout.my_inflater_layout, null, false);

			// Cache the view
			ImageView imageView = (ImageView) itemView.findViewById(R.id.xml_view_full_image_view);
			imageView.setScaleType(ScaleType.CENTER_INSIDE);
			
			// Set the parameters
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 10, 10, 20);
			params.gravity = Gravity.CENTER;
			itemView.setLayoutParams(params);
			imageView.setScaleType(ScaleType.FIT_XY);
			
		    // Set border on first item
		    if(i==0){
		    	itemView.setBackgroundColor(Color.RED); 
		    } else {
		        itemView.setBackgroundColor(Color.TRANSPARENT);
		    }
			
            // Remove cache functionality to allow on the fly view value
		    Glide.with(this).load(imagePaths.get(i)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imageView);
		    
			// Add to layout
			innerLayout.addView(itemView);

			// Set the position
			itemView.setId(i);

			// Set click listener for this view
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Loop through all of the views, highlight the clicked one and clear the others
					for (int i = 0; i < innerLayout.getChildCount(); i++) {
						
						View child = innerLayout.getChildAt(i);
			
						// Show the clicked item in the large view
						if(child == v){
							 
							// Child order in innerLayout matches imagePaths order, so the child
							// index is the path index.
							selectedIndex = i;
							
							// Clear image view (list selected)
							selectedImage.setImageBitmap(null);
							selectedImage.setBackgroundResource(0);	
								
							Glide.with(GridActivity.this).load(imagePaths.get(selectedIndex)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(selectedImage);
							
							// Change border
							child.setBackgroundColor(Color.RED);
							
							
						} else {
							// Remove border
						    child.setBackgroundColor(Color.BLACK);
						}
						
					}
					
					// Kill memory
					System.gc();
					
				}
			});
		    
		}
		
		// Kill memory
		System.gc();
		
	}
	
	public void goBack(){
		
		// Constants.imagePath records which screen opened the gallery; any unrecognised value
		// falls through to the welcome screen.
		if(Constants.imagePath.equalsIgnoreCase("Welcome")){
			
			// Clear path, go to welcome screen
			Constants.bookPath = "";
			Constants.pagePath = "";
			
			// Kill off old arraylist memory
			imagePaths.clear();
			
			// Start welcome screen
			Intent intent = new Intent(GridActivity.this,WelcomeActivity.class);
			startActivity(intent);
			
			// End grid activity
			finish();
			
		} else if(Constants.imagePath.equalsIgnoreCase("ColoringBookGallery")){
			
			// From coloring book, go back to the coloring book
			if(Constants.bookPath.isEmpty()){
				
				// Clear path, go to welcome screen
				Constants.bookPath = "";
				Constants.pagePath = "";
				
				// Kill off old arraylist memory
				imagePaths.clear();

				// Start welcome screen
				Intent intent = new Intent(GridActivity.this,WelcomeActivity.class);
				startActivity(intent);
				
				// End grid activity
				finish();
				
			} else {
				
				// Get the book id from the selection, or from the open book when nothing is listed, then navigate
				if((selectedIndex >= 0) && (imagePaths.size() > 0)){
					Constants.bookPath = imagePaths.get(selectedIndex);
					Constants.pagePath = imagePaths.get(selectedIndex).replace(Constants.saveSuffix, Constants.templateSuffix);
				}
				
				// Get the book index from the file name
				String[] underscoreSplits = Constants.bookPath.split("_");
				// Same second "_" field rule; a non-numeric field throws here.
				int book = Integer.valueOf(underscoreSplits[1]);
								
				// Start coloring book
				Intent intent = new Intent(GridActivity.this,ColoringBook.class);
				intent.putExtra("PictureIndex", book);
				
				// Kill off old arraylist memory
				imagePaths.clear();

				// Clear path, go back to same image
				Constants.bookPath = "";
				Constants.pagePath = "";
				
				// Start coloring book
				startActivity(intent);
				
				// End grid activity
				finish();
				
			}
			
		} else {
			
			// Default to welcome screen for unknown path
			
			// Clear path, go to welcome screen
			Constants.bookPath = "";
			Constants.pagePath = "";
			
			// Kill off old arraylist memory
			imagePaths.clear();

			// Start welcome screen
			Intent intent = new Intent(GridActivity.this,WelcomeActivity.class);
			startActivity(intent);
			
			// End grid activity
			finish();
			
		}
		
		// Remove transition animation
		overridePendingTransition(0,0);
		
	}
	
	
}
