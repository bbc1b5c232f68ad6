/*
 * Checks that My Creations lists the files in the saved-clips folder in sorted order, and that a
 * tap sends VideoPlay both the clip's full path and its path under the storage root.
 */
package pearl.video.reverse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void myCreationsListsSavedClipsAndATapPlaysOne() throws Exception {
		File storage = folder.newFolder("storage");
		Phone.setUp(storage, Phone.makeClip(folder.getRoot()));
		File saved = new File(storage, "Acme Studio/VideoReverse");
		saved.mkdirs();
		// The files are made in reverse order, so the order shown can only come from the sort.
		new File(saved, "video1.mp4").createNewFile();
		new File(saved, "video.mp4").createNewFile();
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		home.findViewById(R.id.cre).performClick();
		MainActivity creations = Phone.follow(home);

		GridView grid = (GridView) creations.findViewById(R.id.VideogridView);
		assertEquals(2, grid.getCount());
		assertEquals("video.mp4", grid.getItemAtPosition(0));
		// After sorting, position 1 is video1.mp4.
		grid.performItemClick(null, 1, 1);
		Intent play = shadowOf(creations).getNextStartedActivity();
		assertEquals(VideoPlay.class.getName(), play.getComponent().getClassName());
		// "position" joins the storage root and the folder, while "videoPosition" starts at the
		// folder.
		assertEquals(new File(saved, "video1.mp4").getPath(), play.getStringExtra("position"));
		assertEquals("/Acme Studio/VideoReverse/video1.mp4", play.getStringExtra("videoPosition"));
	}
}
