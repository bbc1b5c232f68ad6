package pearl.video.reverse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.io.File;
import java.util.Arrays;

/**
 * My Creations: the clips that ConvertActivity saved; a tap plays one in VideoPlay.
 */
public class MainActivity extends Activity {

	// The saved clips' folder under the storage root, where ConvertActivity writes them.
	static final String FOLDER = "/Acme Studio/VideoReverse";
	String[] fileList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		File folder = new File(Environment.getExternalStorageDirectory() + FOLDER);
		folder.mkdirs();
		fileList = folder.list();
		Arrays.sort(fileList);

		GridView grid = (GridView) findViewById(R.id.VideogridView);
		grid.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, fileList));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// VideoPlay plays "position" and shares and deletes "videoPosition", which it
				// reads under the storage root.
				String video = FOLDER + "/" + fileList[position];
				Intent intent = new Intent(MainActivity.this, VideoPlay.class);
				intent.putExtra("position",
						Environment.getExternalStorageDirectory() + video);
				intent.putExtra("videoPosition", video);
				startActivity(intent);
			}
		});
	}
}
