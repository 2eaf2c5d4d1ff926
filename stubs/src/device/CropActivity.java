// Stand-in for the phone's crop tool, which can't be had here: it answers a crop request
// ("com.android.camera.action.CROP" on an image file) by cutting the image's centre square, scaling it
// to outputX x outputY and saving it as a JPEG where the request's MediaStore.EXTRA_OUTPUT says, or handing
// it back in the result's "data" extra when the request asks for return-data.
package device;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (InputStream in = new FileInputStream(getIntent().getData().getPath())) {
			Bitmap image = BitmapFactory.decodeStream(in);
			int side = Math.min(image.getWidth(), image.getHeight());
			Bitmap square = Bitmap.createBitmap(image, (image.getWidth() - side) / 2, (image.getHeight() - side) / 2, side, side);
			Bitmap cropped = Bitmap.createScaledBitmap(square, getIntent().getIntExtra("outputX", side), getIntent().getIntExtra("outputY", side), true);
			if (getIntent().getBooleanExtra("return-data", false)) {
				setResult(RESULT_OK, new Intent().putExtra("data", cropped));
				finish();
				return;
			}
			try (OutputStream out = new FileOutputStream(output.getPath())) {
				cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			setResult(RESULT_OK);
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
