package pearl.video.reverse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The phone's part, for the tests and RunApp: mounted storage, a gallery that answers a pick with
 * one clip, the media retriever reporting that clip's duration, and Android starting the
 * activity that another one asked for.
 */
class Phone {

	static String picked;

	/** The gallery: answers every query with the picked clip's path in the DATA column. */
	public static class Gallery extends ContentProvider {

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Video.Media.DATA });
			cursor.addRow(new Object[] { picked });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "video/mp4";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	static void setUp(File storage, File clip) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		Robolectric.setupContentProvider(Gallery.class, "media");
		picked = clip.getAbsolutePath();
		Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
				"format=duration", "-of", "csv=p=0", picked).start();
		String seconds = new String(probe.getInputStream().readAllBytes()).trim();
		probe.waitFor();
		ShadowMediaMetadataRetriever.addMetadata(picked,
				MediaMetadataRetriever.METADATA_KEY_DURATION,
				String.valueOf(Math.round(Double.parseDouble(seconds) * 1000)));
	}

	/** A 2 s clip whose picture changes every frame: 16 frames a second, with a counter. */
	static File makeClip(File folder) throws IOException, InterruptedException {
		File clip = new File(folder, "clip.mp4");
		ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=16:duration=2",
				"-pix_fmt", "yuv420p", clip.getPath());
		return clip;
	}

	static void ffmpeg(String... arguments) throws IOException, InterruptedException {
		String[] command = new String[arguments.length + 4];
		command[0] = "ffmpeg";
		command[1] = "-v";
		command[2] = "error";
		command[3] = "-y";
		System.arraycopy(arguments, 0, command, 4, arguments.length);
		Process process = new ProcessBuilder(command).inheritIO()
				.redirectInput(new File("/dev/null")).start();
		if (process.waitFor() != 0) {
			throw new IOException("ffmpeg failed");
		}
	}

	/** Starts, as Android would, the activity that this one asked for last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps Gallery and answers the pick with the picked clip; returns the screen it starts. */
	static ConvertActivity pick(HomeActivity home) throws ClassNotFoundException {
		home.findViewById(R.id.gal).performClick();
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		Uri chosen = Uri.withAppendedPath(pick.getData(), "1");
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
		return follow(home);
	}

	/** Taps Reverse and waits until the work has ended and its result is handed back. */
	static void reverse(ConvertActivity convert) throws InterruptedException {
		ExecutorService worker = Executors.newSingleThreadExecutor();
		ShadowPausedAsyncTask.overrideExecutor(worker);
		convert.findViewById(R.id.reverse).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		worker.shutdown();
		worker.awaitTermination(5, TimeUnit.MINUTES);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
