/*
 * Plays a video file from the "position" intent extra, with a banner ad shown first when ads are
 * enabled in arrowconst. Share and delete work on a second path, built by appending the
 * "videoPosition" extra to the external storage directory. Button handlers share, delete or go
 * home. Back and a confirmed delete both return to MainActivity. Playback stops in onPause and
 * reopens in onResume.
 */
package pearl.video.reverse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class VideoPlay extends Activity {

	
	String uri;
	Uri imageUri;
	String path;
	VideoView videoview;
	private InterstitialAd interstitial;
	   /**
	    * True for large or xlarge screens; the size bucket is compared after masking off the other
	    * screenLayout bits.
	    */
	   public boolean isTablet(Context context) {
	        boolean xlarge = ((context.getResources().getConfiguration().screenLayout
	                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	        boolean large = ((context.getResources().getConfiguration().screenLayout
	                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	        return (xlarge || large);
	    }

	 
	
	 /**
	  * super finishes this activity first; CLEAR_TOP then brings an existing MainActivity forward
	  * and drops the activities above it instead of stacking a new copy.
	  */
	 @Override
	public void onBackPressed() {
		    super.onBackPressed();
			Intent intent=new Intent(VideoPlay.this,MainActivity.class);
			 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		     startActivity(intent);
		}

	 /**
	  * Appended straight onto the storage directory path with no separator, so "/clip.mp4" gives
	  * "<storage>/clip.mp4"; a missing extra gives a path ending in "null".
	  */
	 String Video;
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplay);
		
		Video=getIntent().getStringExtra("videoPosition");
		// Playback uses this full path, while share and delete use Video, so the two extras must
		// name the same file.
		path=getIntent().getStringExtra("position");
		
		
		// Any failure while building the banner, such as a missing or non-RelativeLayout
		// container, is swallowed so video setup below still runs.
		if(arrowconst.isActive_adMob)
			
		{
		  try{
		
		AdView adView = new AdView(this);
	    adView.setAdSize(AdSize.SMART_BANNER);
	    adView.setAdUnitId(arrowconst.BANNER_AD_PUB_ID); 

	    // Set RelativeLayout
	    RelativeLayout layout = (RelativeLayout)findViewById(R.id.adView);
	    layout.addView(adView);

	    // Initiate a generic request to load it with an ad
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
		}
		  catch(Exception e)
		  {
			  
		  }
		}
		
		videoview=(VideoView)findViewById(R.id.videoview);
		
		try
		{
			   MediaController mc = new MediaController(this);
			   mc.setAnchorView(videoview);
			   videoview.setMediaController(mc);
				videoview.setVideoPath(path);
				videoview.requestFocus();
				// Preparing is asynchronous, so start is deferred to this callback rather than
				// called right after setVideoPath.
				videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
				{
						
						public void onPrepared(MediaPlayer mp) 
						{
							
							videoview.start();
						}
					});
		}
			catch(Exception exception)
			{
				Log.e("Error", exception.getMessage());
				exception.printStackTrace();
			}
			
	}

    @Override
    protected void onPause()
    {
        super.onPause();
        // Releases the player, which is why onResume must reopen the clip rather than just
        // continue it.
        videoview.stopPlayback();  
       
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // Opens the clip again after onPause stopped it; the prepared callback starts it.
        videoview.resume();
       
    }


	public void Delete(View v)
	{
		deleteVideo();
	}
	public void Home(View v)
	{
		// Static, so the cleared value outlives this activity instance and is visible to any other
		// class in the package.
		homeclick=false;
		Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
		
	}
	
	static boolean homeclick=true;

	public void Share(View v)
	{
		// Built the same way as the delete path, so sharing and deleting always target the same
		// file.
		String Video_name=Environment.getExternalStorageDirectory()+Video;
		
		
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("video/*");
		File imageFileToShare = new File(Video_name);
		Uri uri = Uri.fromFile(imageFileToShare);
		share.putExtra(Intent.EXTRA_STREAM, uri);
		share.putExtra(Intent.EXTRA_TEXT, "My Video...");
		startActivity(Intent.createChooser(share, "Share to"));
	}

	
	public final static int DELETE_RESULT = 1;
	/**
	 * The dialog cannot be dismissed by back or an outside tap; only OK or Cancel closes it.
	 */
	public void deleteVideo() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Delete");
			builder.setMessage("Do you want to delete?")
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog,
										int which) {
									// Delete selected video from the device
									File file = new File(Environment.getExternalStorageDirectory() + Video);
									// The boolean from delete is ignored, so the app returns to
									// MainActivity even when nothing was removed.
									if (file.exists()) {
										file.delete();
									}
									
									Intent intent=new Intent(VideoPlay.this,MainActivity.class);
											 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										     startActivity(intent);
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog,
										int which) {
									// Dismiss dialog
									dialog.dismiss();
								}
							});

			// Create dialog
			AlertDialog alert = builder.create();
			alert.show();
	}
	String[] fileList;
}
