// Stand-in for the phone's gallery app, which can't be had here: it answers the "pick an image"
// request (ACTION_GET_CONTENT, image/*) with a list of the pictures in the device's Pictures folder;
// tapping one hands it back as a file Uri. The pictures are the device's own (the start tool's
// photo step puts one there, as a camera would).
package device;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GalleryActivity extends Activity {

	/** The folder the device keeps its pictures in. */
	public static File pictures() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File[] found = pictures().listFiles();
		final List<File> files = new ArrayList<>();
		if (found != null)
			files.addAll(Arrays.asList(found));
		files.sort((a, b) -> a.getName().compareTo(b.getName()));
		if (files.isEmpty()) {
			TextView empty = new TextView(this);
			empty.setText("没有照片");
			setContentView(empty);
			return;
		}
		List<String> names = new ArrayList<>();
		for (File file : files)
			names.add(file.getName());
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().setData(Uri.fromFile(files.get(position))));
				finish();
			}
		});
		setContentView(list);
	}
}
