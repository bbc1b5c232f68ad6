/*
 * Reverses a chosen video with ffmpeg through the LoadJNI loader, while a silent sample clip loops
 * on screen. onCreate reads the "path" extra and its duration, prepares a frame folder and an
 * output folder, and picks a free output name. A tap on the reverse button shows a progress dialog
 * moved by a once-a-second thread, then starts LongOperation, which splits the video into JPEG
 * frames in HomeActivity.wallpaperDirectory, renames them in reverse order into videogallery and
 * encodes them into outputPath. When the encode ends, the clip is sent to the media scanner, both
 * frame folders are deleted and MainActivity is brought up. The static paths are set in onCreate
 * and read by the task and the cleanup methods, so onCreate has to run first.
 */
package pearl.video.reverse;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.loader.LoadJNI;

import java.io.File;

@SuppressLint("HandlerLeak")
public class ConvertActivity extends Activity {

	String workFolder = null;
	/**
	 * Log file whose old copy is deleted before a run and whose last status line is read
	 * afterwards.
	 */
	String vkLogPath = null;

	// Handler strings:
	protected static final int FINISHED_TRANSCODING_MSG = 0;
	/**
	 * Sent by the dialog's Cancel button; the handler only dismisses the dialog and logs it.
	 */
	protected static final int STOP_TRANSCODING_MSG = -1;
	int progress = 0;
	final int totalProgressTime = 100;
	LoadJNI ffmpegLoader;
	Button convert;
	static File file;
	static File FinalPath;
	/**
	 * Whole seconds of the input, e.g. a duration of 125000 ms gives 125; also sets the progress
	 * bar's length.
	 */
	long duration;
	long seconds;
	static String outputPath;
	/**
	 * Holds the renamed photoN.jpg frames that the second ffmpeg pass reads.
	 */
	static File videogallery;
	boolean isPresent;
	boolean running;
	String[] fileList;
	public ProgressDialog progressBar;
	ProgressDialog prgDialog;
	ProgressWheel pgWheel;
	Notification.Builder mBuilder;
	NotificationManager mNotifyManager;
	String videoPath;
	VideoView video;
	private InterstitialAd interstitial;

	/**
	 * Runs both ffmpeg passes off the UI thread; onPostExecute then does cleanup and navigation on
	 * the UI thread.
	 */
	private class LongOperation extends AsyncTask<String, String, String> {

		private LongOperation() {
		}

		@Override
		protected String doInBackground(String... params) {

			LoadJNI vk = new LoadJNI();
			// run ffmpeg command
			String workFolder = getApplicationContext().getFilesDir()
					.getAbsolutePath();
			try {
				// -y overwrites old frames, -an drops audio, -r 16/1 writes 16 frames per second,
				// and -ss/-t cover the clip from its start for up to ten hours; %d numbers the
				// frames from 1, so a 3 s clip gives about filename1.jpg to filename48.jpg.
				String command[] = { "ffmpeg", "-y", "-i", videoPath,
						"-strict", "experimental", "-an", "-r", "16/1", "-ss",
						"00:00:00.000", "-t", "10:00:00.000",
						HomeActivity.wallpaperDirectory + "/filename%d.jpg" };
				vk.run(command, workFolder, getApplicationContext());

			} catch (Throwable e) {
				Log.e("test", "vk run exception.", e);
			}

			// Must run between the two passes: the encoder reads photo1, photo2 and on in
			// ascending order, so the reversed numbering is what reverses playback.
			reverse_name();

			try {
				// Reads the frames at the same 16 per second they were taken at, so the output
				// keeps the source's length; it has no sound because the frames carry none.
				String[] command = { "ffmpeg", "-framerate", "16/1", "-i",
						videogallery + "/photo%d.jpg", "-preset", "superfast",
						outputPath };

				vk.run(command, workFolder, getApplicationContext());

			} catch (Throwable e) {
				Log.e("test", "vk run exception.", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// From SDK 19 a media-scan broadcast for the saved clip adds it to the gallery. Older
			// versions use ACTION_MEDIA_MOUNTED on the storage root for the same purpose.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

				Intent mediaScanIntent = new Intent(
						"android.intent.action.MEDIA_SCANNER_SCAN_FILE");
				File file = new File(outputPath);
				Uri contentUri = Uri.fromFile(file);
				mediaScanIntent.setData(contentUri);
				sendBroadcast(mediaScanIntent);
			} else {
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_MOUNTED,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory()
								.getAbsolutePath()))));

			}
			// Frames are removed only here, after the encoder has finished reading them.
			vtoifolderdelete();
			reversefolderdelete();
			progressBar.dismiss();
			final Intent intent = new Intent(ConvertActivity.this,
					MainActivity.class);
			// If MainActivity is already in the back stack, the activities above it are finished
			// instead of a new copy being stacked.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

	}

	/**
	 * Created on the main thread, so its messages run there and may touch the dialog; both the
	 * finished and the stop message dismiss it.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {

			Log.i("ffmpeg4android", "Handler got message");

			if (progressBar != null) {

				progressBar.dismiss();

				if (msg.what == STOP_TRANSCODING_MSG) {
					Log.i("ffmpeg4android", "Got cancel message, calling fexit");
				}
			}
		};
	};

	/**
	 * A partial wake lock keeps the CPU running while the screen is off; it is released in finally
	 * so an exception cannot leave it held.
	 */
	@SuppressLint("Wakelock")
	private void runTranscodingUsingLoader() {
		Log.i("ffmpeg4android", "runTranscodingUsingLoader started...");

		// Removing the previous log means the status read below comes from this run.
		GeneralUtils.deleteFileUtil(vkLogPath);

		PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
		android.os.PowerManager.WakeLock wakeLock = mgr.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
		Log.d("ffmpeg4android", "Acquire wake lock");
		wakeLock.acquire();

		ffmpegLoader = new LoadJNI();
		try {
			Log.i("ffmpeg4android", "vk.run finished.");

		} catch (Throwable e) {
			Log.e("ffmpeg4android", "vk run exeption.", e);
		} finally {

			// The isHeld check avoids releasing a lock that is no longer held, which throws.
			if (wakeLock.isHeld()) {
				wakeLock.release();
				Log.i("ffmpeg4android", "Wake lock released");
			} else {
				Log.i("ffmpeg4android",
						"Wake lock is already released, doing nothing");
			}
		}

		final String status = GeneralUtils.getReturnCodeFromLog(vkLogPath);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (status.equals("Transcoding Status: Failed")) {

				}
			}
		});
	}

	/**
	 * Deletes depth-first, since File.delete fails on a directory that still has entries; only the
	 * result of deleting path itself is returned. A missing path returns false, and when listFiles
	 * gives null, as for a plain file, it returns true and leaves path in place.
	 */
	public static boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			if (files == null) {
				return true;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return (path.delete());
	}

	/**
	 * Removes the extracted frames, then asks the gallery to rescan external storage: a mount
	 * broadcast below SDK 19, a scan of the storage root from 19 on.
	 */
	private void vtoifolderdelete() {

		if (HomeActivity.wallpaperDirectory.exists()) {
			deleteDirectory(HomeActivity.wallpaperDirectory);
			// refresh the gallery
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_MOUNTED,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory()
								.getAbsolutePath()))));
			} else {
				Intent mediaScanIntent = new Intent(
						"android.intent.action.MEDIA_SCANNER_SCAN_FILE");
				File file = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath());
				Uri contentUri = Uri.fromFile(file);
				mediaScanIntent.setData(contentUri);
				sendBroadcast(mediaScanIntent);
			}
		}
	}

	/**
	 * Same cleanup for the renamed photo frames in videogallery; nothing happens if the folder is
	 * absent.
	 */
	private void reversefolderdelete() {

		if (videogallery.exists()) {
			deleteDirectory(videogallery);
			// refresh the gallery
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_MOUNTED,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory()
								.getAbsolutePath()))));
			} else {
				Intent mediaScanIntent = new Intent(
						"android.intent.action.MEDIA_SCANNER_SCAN_FILE");
				File file = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath());
				Uri contentUri = Uri.fromFile(file);
				mediaScanIntent.setData(contentUri);
				sendBroadcast(mediaScanIntent);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// super finishes this activity; HomeActivity is then brought up with the stack above it
		// cleared.
		super.onBackPressed();
		final Intent intent = new Intent(getApplicationContext(),
				HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convert);

		// Any exception while setting up ads is swallowed so the video setup below still runs.
		if (arrowconst.isActive_adMob) {
			try {
				// For banner Ad code

				AdView adView = new AdView(this);
				adView.setAdSize(AdSize.SMART_BANNER); // Using smart banner ad size
				
				adView.setAdUnitId(arrowconst.BANNER_AD_PUB_ID); // get publisher id from admob account
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.adView);
				layout.addView(adView);
				// Initiate a generic request to load it with an ad
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);

				// For interstitial Ad code

				// Create the interstitial
				interstitial = new InterstitialAd(this);
				interstitial
						.setAdUnitId(arrowconst.INTRESTITIAL_AD_PUB_ID);

				// Begin loading your interstitial
				interstitial.loadAd(adRequest);

				if (isOnline()) {
					Toast.makeText(getApplicationContext(),
							"Please wait ad loading...", Toast.LENGTH_LONG)
							.show();
				}

				// Shows the interstitial as soon as it loads; a failed load is ignored.
				interstitial.setAdListener(new AdListener() {

					@Override
					public void onAdLoaded() {
						if (interstitial.isLoaded()) {
							interstitial.show();
						}
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {

					}
				});
			} catch (Exception e) {
			}
		}

		// The starting intent has to carry the video's file path under "path".
		videoPath = getIntent().getExtras().getString("path");
		convert = (Button) findViewById(R.id.reverse);
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(videoPath);
		String time = retriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		// E.g. 3725 s gives hours 1, minutes (3725 - 3600) / 60 = 2 and seconds 3725 - 3720 = 5.
		duration = Long.parseLong(time) / 1000;
		long hours = duration / 3600;
		long minutes = (duration - hours * 3600) / 60;
		seconds = duration - ((hours * 3600) + (minutes * 60));
		isPresent = (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED));
		// With external storage mounted, both folders go under its root; otherwise app-private
		// directories from getDir are used.
		if (isPresent == true) {
			// SD is present create folder videogallery folder
			videogallery = new File(Environment.getExternalStorageDirectory()
					+ "/" + getString("Acme Studio") + "/Reverseimage");
			if (!videogallery.exists()) {
				videogallery.mkdirs();
			}
			// SD is present create VideoReverse folder
			FinalPath = new File(Environment.getExternalStorageDirectory()
					+ "/" + getString("Acme Studio") + getString("/VideoReverse"));
			if (!FinalPath.exists()) {
				FinalPath.mkdirs();
			}
		} else {
			// SD is not present create videogallery folder
			videogallery = getDir(
					getString("Acme Studio") + getString("/Reverseimage"),
					Context.MODE_PRIVATE);
			FinalPath = getDir(
					getString("Acme Studio") + getString("/VideoReverse"),
					Context.MODE_PRIVATE);
		}

		if (FinalPath.isDirectory()) {
			fileList = FinalPath.list();
		}

		if (fileList.length == 0) {
			// The name comes from the number of entries already in the folder: an empty folder
			// gives video.mp4, and two entries give video2.mp4, or the next free number when a
			// deleted clip has left that name taken.
			outputPath = FinalPath + "/" + "video" + ".mp4";
		} else {

			outputPath = FinalPath + "/" + "video" + fileList.length + ".mp4";
		}
		// Starts at one past the entry count and counts up until the name is unused; with
		// video.mp4 and video2.mp4 present, video2.mp4 is taken, so video3.mp4 is chosen.
		for (int n = fileList.length + 1; new File(outputPath).exists(); n++) {
			outputPath = FinalPath + "/" + "video" + n + ".mp4";
		}

		video = (VideoView) findViewById(R.id.video);
		try {
			// Plays the bundled raw sample clip while the user waits.
			video.setVideoURI(Uri.parse("android.resource://"
					+ getPackageName() + "/" + R.raw.sample));

			video.start();

		} catch (Exception e) {
			Log.e("Error", e.getMessage());
			e.printStackTrace();
		}

		/*
		 * Start the video automatically when it's ready
		 */
		video.requestFocus();
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			// Play the video in a loop
			public void onPrepared(MediaPlayer mp) {
				// The background clip plays silently; the device's own volume is left alone.
				mp.setVolume(0, 0);
				video.start();
				mp.setLooping(true);
			}
		});

		// The dialog is shown first on the UI thread, then the ffmpeg task starts in the
		// background.
		convert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				runTranscoding();
				LongOperation task = new LongOperation();
				task.execute("");
			}
		});
	}

	// code for check network connectivity
	public boolean isOnline() {
		// True while a network is connected or connecting; used only to decide whether to show the
		// ad-loading toast.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns its argument unchanged, so the folder names built in onCreate are the literal
	 * strings passed in.
	 */
	private String getString(String component) {
		return component;
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void runTranscoding() {
		// The bar counts one step per second up to twice the clip length, e.g. a 30 s clip gives a
		// maximum of 60; it is timed, not tied to ffmpeg's real progress.
		progressBar = new ProgressDialog(this);
		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar.setTitle("Video Reversing");
		progressBar.setMax((int) (2 * duration));
		progressBar.setProgress(0);
		progressBar.setProgressNumberFormat(null);
		progressBar.setProgressPercentFormat(null);
		// Not cancelable, so the back key and outside taps do not close it; only the Cancel button
		// or a handler message does.
		progressBar.setCancelable(false);
		progressBar.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(STOP_TRANSCODING_MSG);
					}
				});
		progressBar.show();
		// Runs the loader step on its own thread, then posts the finished message to the handler.
		new Thread() {
			public void run() {
				Log.d("ffmpeg4android", "Worker started");

				try {
					runTranscodingUsingLoader();
					handler.sendEmptyMessage(FINISHED_TRANSCODING_MSG);
				} catch (Exception e) {
					Log.e("threadmessage", "" + e.toString());
				}
			};
		}.start();

		// Advances the bar once a second and ends after 2 * duration steps.
		new Thread() {
			public void run() {
				int jumpTime = 0;
				while (jumpTime < 2 * duration) {
					try {
						sleep(1000);
						jumpTime += 1;
						progressBar.setProgress(jumpTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	public void reverse_name() {

		// files.length is taken as the highest frame number, which holds while the folder holds
		// only filename1.jpg to filenameN.jpg.
		File[] files = HomeActivity.wallpaperDirectory.listFiles();
		int no = 1;
		// Walks the frames by number from the last to the first, so the last frame becomes photo1.
		// For filename1 to filename3 this gives filename3 as photo1, filename2 as photo2 and
		// filename1 as photo3. Each rename moves the file out of wallpaperDirectory.
		for (int j = files.length; j >= 1; j--) {
			file = new File(HomeActivity.wallpaperDirectory, "filename" + j + ".jpg");
			// must match the "photo%d.jpg" input pattern of the encoder
			String name = "photo" + no + ".jpg";
			// videogallery was created in onCreate; the renames rely on that folder existing.
			File newFile = new File(videogallery, name);

			// Rename file (or directory)
			file.renameTo(newFile);
			no++;
		}
	}

	public boolean isTablet(Context context) {
		// Masks screenLayout down to its size class and compares it with the extra-large and large
		// classes.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		// True for large and extra-large screens, false for small and normal.
		return (xlarge || large);
	}

}
