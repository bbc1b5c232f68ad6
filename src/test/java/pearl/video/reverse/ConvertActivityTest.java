/*
 * Drives ConvertActivity under Robolectric with a real two-second clip that ffmpeg makes, reaching
 * it the way a user does, through HomeActivity's Gallery button and Phone's gallery answer. The
 * main test reverses the clip for real and compares frames, then checks that the working folders
 * are gone, the dialog is closed and My Creations opens. The other tests cover cancel, back, the
 * muted background clip and the banner slot.
 */
package pearl.video.reverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ConvertActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	File storage;
	File clip;
	HomeActivity home;
	ConvertActivity convert;

	@Before
	public void openAsHomeDoes() throws Exception {
		// Phone.setUp must run before HomeActivity starts, since it mounts this folder as external
		// storage and registers the gallery that the pick queries.
		storage = folder.newFolder("storage");
		clip = Phone.makeClip(folder.getRoot());
		Phone.setUp(storage, clip);
		home = Robolectric.setupActivity(HomeActivity.class);
		convert = Phone.pick(home);
	}

	@Test
	public void reverseSavesTheClipBackwardsAndOpensMyCreations() throws Exception {
		Phone.reverse(convert);

		File saved = new File(storage, "Acme Studio/VideoReverse/video.mp4");
		assertTrue(saved.exists());
		// Both clips go through the same 16 x 12 grey shrink, so their frames compare byte for
		// byte.
		byte[][] in = frames(clip);
		byte[][] out = frames(saved);
		// Reversal means the first saved frame looks most like the last picked one, and the last
		// saved frame like the first; with the 32 frames of Phone's clip these are indexes 31 and
		// 0.
		assertEquals(in.length - 1, nearest(out[0], in));
		assertEquals(0, nearest(out[out.length - 1], in));
		assertFalse(HomeActivity.wallpaperDirectory.exists());
		assertFalse(ConvertActivity.videogallery.exists());
		assertFalse(convert.progressBar.isShowing());
		Intent next = shadowOf(convert).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// A second pick must not overwrite video.mp4, so the next saved clip gets a number in its
		// name.
		Phone.reverse(Phone.pick(home));
		assertTrue(new File(storage, "Acme Studio/VideoReverse/video1.mp4").exists());

		// With video.mp4 deleted, one clip is left but video1.mp4 is taken.
		saved.delete();
		Phone.reverse(Phone.pick(home));
		assertTrue(new File(storage, "Acme Studio/VideoReverse/video2.mp4").exists());
	}

	@Test
	public void cancelClosesTheProgressDialog() {
		// An executor that drops the work keeps the task from ever running, so the dialog stays up
		// until Cancel is tapped.
		ShadowPausedAsyncTask.overrideExecutor(work -> {
		});
		convert.findViewById(R.id.reverse).performClick();
		assertTrue(convert.progressBar.isShowing());

		convert.progressBar.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs anything the cancel posted to the main looper before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(convert.progressBar.isShowing());
	}

	@Test
	public void backGoesHome() {
		convert.onBackPressed();
		Intent next = shadowOf(convert).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(convert.isFinishing());
	}

	@Test
	public void backgroundClipPlaysSilentlyAndLeavesTheDeviceVolume() {
		// The screen is built but not yet set up, so the volume can be set to 5 before its
		// lifecycle runs; the check afterwards shows that setup left the device volume alone.
		ActivityController<ConvertActivity> screen = Robolectric.buildActivity(ConvertActivity.class,
				convert.getIntent());
		AudioManager audio = (AudioManager) screen.get().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		screen.setup();
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Hands a fresh player to the prepared listener that the screen gave its VideoView; the
		// silence must come from the player's own left and right volumes of 0.
		MediaPlayer player = new MediaPlayer();
		shadowOf((VideoView) screen.get().findViewById(R.id.video)).getOnPreparedListener()
				.onPrepared(player);
		assertEquals(0, shadowOf(player).getLeftVolume(), 0);
		assertEquals(0, shadowOf(player).getRightVolume(), 0);
	}

	@Test
	public void adSlotHoldsTheBanner() {
		RelativeLayout slot = (RelativeLayout) convert.findViewById(R.id.adView);
		assertTrue(slot.getChildAt(0) instanceof AdView);
	}

	/** The clip's frames, each shrunk to 16 x 12 grey bytes. */
	byte[][] frames(File video) throws Exception {
		File raw = new File(folder.getRoot(), video.getName() + ".gray");
		Phone.ffmpeg("-i", video.getPath(), "-vf", "scale=16:12,format=gray", "-f", "rawvideo",
				raw.getPath());
		byte[] all = Files.readAllBytes(raw.toPath());
		// Each frame is 16 x 12 = 192 bytes, so 32 frames read as 6144 bytes; integer division
		// drops any partial frame at the end.
		byte[][] frames = new byte[all.length / 192][192];
		for (int i = 0; i < frames.length; i++) {
			System.arraycopy(all, i * 192, frames[i], 0, 192);
		}
		return frames;
	}

	/** The index of the frame in frames that looks most like frame. */
	static int nearest(byte[] frame, byte[][] frames) {
		int best = -1;
		long bestDistance = Long.MAX_VALUE;
		for (int i = 0; i < frames.length; i++) {
			long distance = 0;
			for (int p = 0; p < frame.length; p++) {
				// Masking with 0xff reads each byte as 0 to 255, so 200 does not count as -56; a
				// frame's distance is at most 192 x 255 = 48960.
				distance += Math.abs((frame[p] & 0xff) - (frames[i][p] & 0xff));
			}
			// Strict less-than keeps the earliest index on a tie; with no frames the result stays
			// -1.
			if (distance < bestDistance) {
				best = i;
				bestDistance = distance;
			}
		}
		return best;
	}
}
