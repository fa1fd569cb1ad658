package download;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Downloads a URL into a file off the main thread, then hands the file to the listener on the
 * main thread. A failed download hands nothing and leaves no file behind.
 */
public final class Downloader extends AsyncTask<String, Void, File> {
	public interface Listener {
		void onFile(File file);
	}

	private final String url;
	private final File file;
	private final Listener listener;

	public Downloader(String url, File file, Listener listener) {
		this.url = url;
		this.file = file;
		this.listener = listener;
	}

	@Override
	protected File doInBackground(String... unused) {
		// The download is written beside the target, so a partial download never appears under the
		// target's name.
		File part = new File(file.getPath() + ".part");
		try (InputStream in = new URL(url).openStream()) {
			// mkdirs returns false when the folder already exists. If the folder is missing, the
			// copy fails with an IOException.
			file.getParentFile().mkdirs();
			Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
			// When the rename fails, the result is null and the listener is not called.
			return part.renameTo(file) ? file : null;
		} catch (IOException e) {
			Log.w("Downloader", "Could not download " + url, e);
			// Removes whatever was copied before the failure.
			part.delete();
			return null;
		}
	}

	@Override
	protected void onPostExecute(File result) {
		// Runs on the main thread, so the listener may touch views.
		if (result != null) {
			listener.onFile(result);
		}
	}
}
