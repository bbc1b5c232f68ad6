/*
 * Opens VideoPlay as My Creations does, by tapping the only saved clip. It checks that the clip
 * plays once prepared, that Share sends the file, that Delete asks first, and that Home and back
 * navigate. It also checks that both VideoPlay and ConvertActivity count large and extra-large
 * screens as tablets.
 */
package pearl.video.reverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	File clip;
	VideoPlay play;

	@Before
	public void openAsMyCreationsDoes() throws Exception {
		File storage = folder.newFolder("storage");
		Phone.setUp(storage, Phone.makeClip(folder.getRoot()));
		clip = new File(storage, "Acme Studio/VideoReverse/video.mp4");
		clip.getParentFile().mkdirs();
		// Robolectric's VideoView records the path without decoding it, so an empty file is enough
		// to list and play.
		clip.createNewFile();
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		home.findViewById(R.id.cre).performClick();
		MainActivity creations = Phone.follow(home);
		((GridView) creations.findViewById(R.id.VideogridView)).performItemClick(null, 0, 0);
		play = Phone.follow(creations);
	}

	/**
	 * Clicks the first view whose text contains the given text, then idles the main looper so that
	 * any dialog or start the click posts has happened; it fails if nothing matches.
	 */
	void tap(String text) {
		ArrayList<View> found = new ArrayList<>();
		play.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void playsTheClipOncePreparedUnderTheBanner() {
		ShadowVideoView video = shadowOf((VideoView) play.findViewById(R.id.videoview));
		assertEquals(clip.getPath(), video.getVideoPath());
		// Before the prepared callback the video must not be stopped, and after it the video must
		// be started.
		assertNotEquals("stopped before it was prepared", ShadowVideoView.STOP,
				video.getCurrentVideoState());
		// Passing null works only while the screen's prepared listener ignores its player
		// argument.
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		RelativeLayout slot = (RelativeLayout) play.findViewById(R.id.adView);
		assertTrue(slot.getChildAt(0) instanceof AdView);
	}

	@Test
	public void shareSendsTheClipFile() {
		tap("Share");
		Intent chooser = shadowOf(play).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("video/*", send.getType());
		// The stream is a file Uri of the clip's path under the storage root.
		assertEquals(Uri.fromFile(clip), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void deleteAsksFirst() {
		tap("Delete");
		// A negative answer keeps the file and starts nothing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(clip.exists());
		assertNull(shadowOf(play).getNextStartedActivity());

		tap("Delete");
		// A positive answer deletes the file and returns to My Creations.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(clip.exists());
		assertEquals(MainActivity.class.getName(), started(play));
	}

	@Test
	public void homeAndBack() {
		tap("Home");
		Intent home = shadowOf(play).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// CLEAR_TOP closes the screens above an existing HomeActivity rather than stacking a
		// second one.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		play.onBackPressed();
		// Back starts My Creations explicitly.
		assertEquals(MainActivity.class.getName(), started(play));
	}

	@Test
	public void tabletsAreLargeAndExtraLargeScreens() {
		String[] sizes = { "small", "normal", "large", "xlarge" };
		boolean[] tablet = { false, false, true, true };
		for (int i = 0; i < sizes.length; i++) {
			// Each qualifier changes the application's screen size before isTablet reads it.
			RuntimeEnvironment.setQualifiers(sizes[i]);
			Context context = RuntimeEnvironment.getApplication();
			assertEquals(sizes[i], tablet[i], play.isTablet(context));
			// A bare ConvertActivity works here only because isTablet reads the context it is
			// given.
			assertEquals(sizes[i], tablet[i], new ConvertActivity().isTablet(context));
		}
	}
}
