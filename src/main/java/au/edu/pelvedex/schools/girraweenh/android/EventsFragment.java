package au.edu.pelvedex.schools.girraweenh.android;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class EventsFragment extends SherlockFragment {

	private ProgressDialog mProgressDialog;
	/**
	 * These views belong to this fragment's own layout. The tasks take their context from twig, so
	 * one that ends after the fragment has left its activity still saves, reads and opens its file.
	 */
	private TextView twig;
	private ProgressBar pb;
	final static String FILENAME = "twig.html";
	public static final String stringUrl = "http://web1.school.example/administration/twig";
	public static final String EV_PREFS_NAME = "EventPrefs";
	private PullToRefreshScrollView ptrSv;
	private View v;
	final static Intent intent = new Intent();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		v = inflater.inflate(R.layout.events, container, false);
		final SharedPreferences settings = getActivity()
				.getSharedPreferences(EV_PREFS_NAME, Context.MODE_PRIVATE);
		Button b2013 = (Button) v.findViewById(R.id.btn2013);
		twig = (TextView) v.findViewById(R.id.twigText);
		pb = (ProgressBar) v.findViewById(R.id.dlProgress);

		// Button on click
		b2013.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new DownloadPdf()
						.execute("http://web1.school.example/uploads/staff/calendar/2013.pdf");
			}
		});

		// Pull to refresh stuff
		ptrSv = (PullToRefreshScrollView) v
				.findViewById(R.id.pull_to_refresh_scrollview);
		ptrSv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getTwig();
			}
		});

		// A first run has no cached twig.html yet, so it fetches from the network instead. The
		// flag is committed before the fetch, so later opens read the cache.
		if (settings.getBoolean("firstRun", true)) {
			// Set 'firstRun' to false
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("firstRun", false);
			editor.commit();
			getTwig();
		} else {
			// The flag is cleared as soon as the download has been started, whatever the
			// download's outcome.
			if (settings.getBoolean("twigUpdateAvail", false)) {
				// there is a news update they haven't seen yet - so fetch it :)
				getTwig();
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("twigUpdateAvail", false);
				editor.commit();
			} else {
				// Load TWIG from internal file
				// If the cached file does not exist yet, ReadTextFromFile shows its fallback
				// message.
				new ReadTextFromFile().execute(FILENAME);
			}
		}

		return v;
	}

	// Function to check for internet connection
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as available.
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}

	public void getTwig() {
		if (isNetworkAvailable()) {
			new DownloadTwig().execute(stringUrl);
		} else {
			Toast.makeText(getActivity(),
					"Can't refresh - No internet connection found",
					Toast.LENGTH_SHORT).show();
			ptrSv.onRefreshComplete();
		}
	}

	/* Downloads a pdf to external storage and opens it */
	private class DownloadPdf extends AsyncTask<String, Integer, String> {
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setMessage("Opening...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.show();
		}

		protected String doInBackground(String... sUrl) {
			String fileName = null;
			try {
				URL url = new URL(sUrl[0]);
				URLConnection connection = url.openConnection();
				connection.connect();
				// this will be useful so that you can show a typical 0-100%
				// progress bar
				int fileLength = connection.getContentLength();

				// download the file
				InputStream input = new BufferedInputStream(url.openStream());
				// The name is taken from the URL, so the calendar link saves as 2013.pdf.
				fileName = URLUtil.guessFileName(url.toString(), null,
						MimeTypeMap.getFileExtensionFromUrl(url.toString()));
				new File(Environment.getExternalStorageDirectory(), "GHS Android").mkdirs();
				OutputStream output = new FileOutputStream(
						Environment.getExternalStorageDirectory().getPath()
								+ "/GHS Android/" + fileName);

				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				// A failed download opens nothing, not even a partial file.
				fileName = null;
			}
			return fileName;
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// setting progress percentage
			mProgressDialog.setProgress(progress[0]);
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();

			// This path must match the one written in doInBackground, since only the file name is
			// passed across.
			File pdfFile = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/GHS Android/" + result);
			if (pdfFile.exists()) {

				Uri path = Uri.fromFile(pdfFile);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(path, "application/pdf");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				try {
					twig.getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(twig.getContext(),
							"No Application Available to View PDF",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private class DownloadTwig extends AsyncTask<String, Integer, String> {
		/**
		 * This message is returned whenever the fetch fails or the page lacks the article div, and
		 * onPostExecute then shows it without saving it over the cached copy of twig.html.
		 */
		final String failed = "Unable to retrieve TWIG, due to internet connection problems.";
		String s = failed;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The text is hidden and the spinner shown until onPostExecute swaps them back.
			twig.setVisibility(View.GONE);
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... urls) {
			try {
				URL url = new URL(urls[0]);
				Element newsTwig = Jsoup.connect(url.toString()).get().select("div.jsn-article-content").first();
				// Keep the fallback message if the page has no article content
				if (newsTwig != null) {
					s = newsTwig.html();
				}
			} catch (IOException e) {
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			twig.setVisibility(View.VISIBLE);
			pb.setVisibility(View.GONE);
			// This ends the pull-to-refresh animation, and it also runs for downloads started when
			// the view opens.
			ptrSv.onRefreshComplete();
			if (result.equals(failed)) {
				twig.setText(result);
				return;
			}
			try {
				// The result is saved first and then read back through ReadTextFromFile, so fresh
				// and cached content both go through the same HTML parsing before display.
				FileOutputStream fos = twig.getContext().openFileOutput(FILENAME,
						Context.MODE_PRIVATE);
				fos.write(result.getBytes());
				fos.close();
				new ReadTextFromFile().execute(FILENAME);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * Reads the twig.html file stored internally.
	 */
	private class ReadTextFromFile extends AsyncTask<String, Void, Spanned> {

		@Override
		protected Spanned doInBackground(String... files) {
			// This text is shown when the file is missing or cannot be read.
			Spanned toReturn = SpannableString.valueOf("Unable to retrieve TWIG.");
			try {
				FileInputStream fis = twig.getContext().openFileInput(files[0]);
				// At least one byte, so reading an empty file reaches end of stream
				byte[] buffer = new byte[Math.max(fis.available(), 1)];
				StringBuffer text = new StringBuffer("");
				while (true) {
					int read = fis.read(buffer);
					if (read == -1)
						break;
					text.append(new String(buffer, 0, read));
				}
				fis.close();
				toReturn = Html.fromHtml(text.toString(), null, new CustomTagHandler());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return toReturn;
		}

		@Override
		protected void onPostExecute(Spanned result) {
			if (result.equals("Unable to retrieve TWIG.") || result.equals("")) {
				twig.setText(result);
			} else {
				twig.setText(result);
			}
		}
	}

}
