/*
 * Checks HomeActivity's Gallery path: the pick intent it sends, that a cancelled pick starts
 * nothing, and that an accepted pick starts ConvertActivity with the clip's file path and a fresh
 * frames folder.
 */
package pearl.video.reverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void galleryPickStartsConvertWithThePickedClip() throws Exception {
		Phone.setUp(folder.newFolder("storage"), Phone.makeClip(folder.getRoot()));
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);

		home.findViewById(R.id.gal).performClick();
		Intent pick = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// A cancelled result with no data must return early, before the null Intent is read.
		shadowOf(home).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(home).getNextStartedActivity());

		ConvertActivity convert = Phone.pick(home);
		// Phone's gallery answers the content Uri with the clip's absolute path, which must reach
		// ConvertActivity unchanged.
		assertEquals(Phone.picked, convert.getIntent().getStringExtra("path"));
		assertTrue(HomeActivity.wallpaperDirectory.isDirectory());
	}
}
