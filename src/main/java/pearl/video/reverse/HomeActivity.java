package pearl.video.reverse;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

/**
 * The start screen: Gallery picks a clip to reverse, My Creation lists the saved clips.
 */
public class HomeActivity extends Activity {

	protected static final int PICK_VIDEO = 1;
	// The first pass writes the frames of the picked clip here; ConvertActivity deletes it after
	// each run, so it is made again for every pick.
	static File wallpaperDirectory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage);

		findViewById(R.id.gal).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, PICK_VIDEO);
			}
		});

		findViewById(R.id.cre).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, MainActivity.class));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_VIDEO || resultCode != RESULT_OK) {
			return;
		}
		// The gallery answers with a content Uri; ffmpeg needs the clip's file path.
		String[] projection = { MediaStore.Video.Media.DATA };
		Cursor cursor = getContentResolver().query(data.getData(), projection,
				null, null, null);
		cursor.moveToFirst();
		String path = cursor.getString(cursor
				.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
		cursor.close();

		wallpaperDirectory = new File(Environment.getExternalStorageDirectory()
				+ "/Acme Studio/Videotoimage");
		wallpaperDirectory.mkdirs();

		Intent intent = new Intent(HomeActivity.this, ConvertActivity.class);
		intent.putExtra("path", path);
		startActivity(intent);
	}
}
