package pearl.video.reverse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The start: mvn -q test -Dtest=RunApp -Dvideo=clip.mp4. Opens the launcher, picks the clip in
 * the gallery, reverses it and prints the clips that My Creations lists. The phone's storage
 * stays in target/phone.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		File storage = new File("target/phone").getAbsoluteFile();
		storage.mkdirs();
		Phone.setUp(storage, new File(System.getProperty("video")));

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("pearl.video.reverse");
		@SuppressWarnings("unchecked")
		Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
		HomeActivity home = (HomeActivity) Robolectric.buildActivity(launcher, launch).setup().get();
		ConvertActivity convert = Phone.pick(home);
		System.out.println("Reversing " + Phone.picked);
		Phone.reverse(convert);

		MainActivity creations = Phone.follow(convert);
		GridView grid = (GridView) creations.findViewById(R.id.VideogridView);
		System.out.println("My Creations:");
		for (int i = 0; i < grid.getCount(); i++) {
			grid.performItemClick(null, i, i);
			Intent play = shadowOf(creations).getNextStartedActivity();
			System.out.println(play.getStringExtra("position"));
		}
	}
}
