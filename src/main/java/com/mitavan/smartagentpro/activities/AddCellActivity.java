/*
 * Prefills the identifiers of one 3G or 4G cell from the launching intent, checks the form, and
 * posts the cell to the server. onCreate picks the form layout from the TYPE extra, binds the
 * matching fields and places a MapsFragment in the map container. The send button runs
 * validateInputs, builds a Cell3G or Cell4G, serializes it with JsonMapper and hands the JSON to
 * SendCellTask. The task shows a progress dialog, posts form fields off the UI thread and turns
 * the server's result code into a dialog whose OK closes the activity. toggleMapAnimation
 * separately resizes the map container between its laid-out size and the full screen.
 */
package com.mitavan.smartagentpro.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.settings.AppUtils;
import app.settings.HttpUtil;

import com.google.android.material.textfield.TextInputLayout;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.Cell3G;
import com.mitavan.smartagentpro.models.Cell4G;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import json.JsonMapper;

import speedtest.MapsFragment;

/**
 * Form for entering one 3G or 4G cell, prefilled from intent extras and posted to the server. The
 * fields are static so the static toggleMapAnimation can reach the map container and screen size.
 * They hold whatever the most recent onCreate set, and the view fields are cleared when that form
 * is destroyed.
 */
public class AddCellActivity extends AppCompatActivity {

	/**
	 * The map container is the view toggleMapAnimation resizes; the cell info container receives
	 * the inflated 3G or 4G form.
	 */
	static FrameLayout mapFrameLayout, cellInfoFrameLayout;
	/**
	 * screenWidth and screenHeight are the expanded map size; savedWidth and savedHeight hold the
	 * collapsed size so collapsing can restore it.
	 */
	static int screenWidth, screenHeight, savedWidth, savedHeight;
	static int spacingPx, buttonSizePx;
	/**
	 * Public and static, so they can be reached without an instance of this activity; onDestroy
	 * clears them.
	 */
	public static EditText latitudeEditText, longitudeEditText;
	/**
	 * mapExpanded decides which way the next toggle resizes; is4G picks the form, the validation
	 * branch and the type sent to the server.
	 */
	static boolean mapExpanded, is4G;

	private EditText siteNameEditText, cellNumberEditText, siteNumberEditText,
			pscEditText, lacEditText, eNbEditText, cidEditText,
			orientationEditText, amplitudeEditText;
	private TextView systemErrorView, frequencyErrorView, bandwidthErrorView,
			fwaErrorView;

	private TextInputLayout siteNameLayout, cellNumberLayout,
			siteNumberLayout, latitudeLayout, longitudeLayout, pscLayout,
			lacLayout, eNbLayout, cidLayout, orientationLayout,
			amplitudeLayout;
	private RadioButton radioLte800, radioLte1800, radioLte2600, radio10Mhz,
			radio15Mhz, radioFwaYes, radioFwaNo, radioUmts900, radioUmts2100;
	private Button sendButton;

	/**
	 * Parsed from intent extras and used only to derive the prefilled cell number.
	 */
	private int lacValue, cidValue, eNbValue;

	FragmentManager fragmentManager;
	Fragment mapFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_cell);

		// Each new form starts with the map collapsed, because the static flag may still be true
		// from an earlier instance.
		mapExpanded = false;
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		Point currentScreenSize = new Point();
		display.getSize(currentScreenSize);
		// The full display size becomes the target when the map is expanded.
		screenWidth = currentScreenSize.x;
		screenHeight = currentScreenSize.y;
		spacingPx = AppUtils.dpToPx(10.0F, getApplicationContext());
		buttonSizePx = AppUtils.dpToPx(60.0F, getApplicationContext());

		if (getIntent().getStringExtra("TYPE") != null) {
			// Only the exact string 4G selects the 4G form; any other TYPE value selects 3G.
			is4G = getIntent().getStringExtra("TYPE").equals("4G");
		}

		mapFrameLayout = findViewById(R.id.map_frameLayout);
		cellInfoFrameLayout = findViewById(R.id.cellInfo_frameLayout);

        fragmentManager = getFragmentManager();
		mapFragment = new MapsFragment();
		// Puts a new MapsFragment into the map container, replacing whatever it held.
		fragmentManager.beginTransaction()
				.replace(R.id.map_frameLayout,mapFragment)
				.commit();

		if (is4G) {
			getLayoutInflater().inflate(R.layout.scrollview_cell_4g,
					cellInfoFrameLayout);
			eNbValue = Integer.valueOf(getIntent().getStringExtra("lteEnb"));
			cidValue = Integer.valueOf(getIntent().getStringExtra("cid"));

			siteNameLayout = findViewById(R.id.siteName_inputLayout);
			siteNameEditText = findViewById(R.id.siteName_editText);
			cellNumberLayout = findViewById(R.id.cellNumber_inputLayout);
			cellNumberEditText = findViewById(R.id.cellNumber_editText);
			// The 4G cell number is eNB * 1000 + cid, e.g. eNB 1234 and cid 5 give 1234005.
			cellNumberEditText.setText(String.valueOf((eNbValue * 1000)
					+ cidValue));
			eNbLayout = findViewById(R.id.eNB_inputLayout);
			eNbEditText = findViewById(R.id.eNB_editText);
			eNbEditText.setText(getIntent().getStringExtra("lteEnb"));
			cidLayout = findViewById(R.id.cid_inputLayout);
			cidEditText = findViewById(R.id.cid_editText);
			cidEditText.setText(getIntent().getStringExtra("cid"));
			radioLte800 = findViewById(R.id.radioButton_lte800);
			radioLte1800 = findViewById(R.id.radioButton_lte1800);
			radioLte2600 = findViewById(R.id.radioButton_lte2600);
			frequencyErrorView = findViewById(R.id.frequencyError_textView);
			radio10Mhz = findViewById(R.id.radioButton_10mhz);
			radio15Mhz = findViewById(R.id.radioButton_15mhz);
			radioFwaYes = findViewById(R.id.radioButton_fwaYes);
			radioFwaNo = findViewById(R.id.radioButton_fwaNo);
			bandwidthErrorView = findViewById(R.id.bandwidthError_textView);
			fwaErrorView = findViewById(R.id.fwaError_textView);

		} else {
			getLayoutInflater().inflate(R.layout.scrollview_cell_3g,
					cellInfoFrameLayout);
			try {
				// Only the first two characters of the lac extra are used. If a parse throws, that
				// value and any after it stay 0, so the cell number can come out as only lac *
				// 100000, or as 0.
				lacValue = Integer.valueOf(getIntent().getStringExtra("lac")
						.substring(0, 2));
				cidValue = Integer.valueOf(getIntent().getStringExtra("cid"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			siteNameLayout = findViewById(R.id.siteName_inputLayout);
			siteNameEditText = findViewById(R.id.siteName_editText);
			cellNumberLayout = findViewById(R.id.cellNumber_inputLayout);
			cellNumberEditText = findViewById(R.id.cellNumber_editText);
			// The 3G cell number is lacPrefix * 100000 + cid, e.g. lac "1234" and cid 56789 give
			// 12 * 100000 + 56789 = 1256789, and the site number below becomes 125678; a cell
			// number of "0" gives an empty site number.
			cellNumberEditText.setText(String.valueOf((lacValue * 100000)
					+ cidValue));
			siteNumberLayout = findViewById(R.id.siteNumber_inputLayout);
			siteNumberEditText = findViewById(R.id.siteNumber_editText);
			// The site number is the cell number without its last digit
			siteNumberEditText.setText(cellNumberEditText.getText().toString()
					.substring(0, cellNumberEditText.getText().toString().length() - 1));
			pscLayout = findViewById(R.id.psc_inputLayout);
			pscEditText = findViewById(R.id.psc_editText);
			try {
				pscEditText.setText(getIntent().getStringExtra("psc"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			lacLayout = findViewById(R.id.lac_inputLayout);
			lacEditText = findViewById(R.id.lac_editText);
			try {
				lacEditText.setText(getIntent().getStringExtra("lac"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			radioUmts900 = findViewById(R.id.radioButton_umts900);
			radioUmts2100 = findViewById(R.id.radioButton_umts2100);
			systemErrorView = findViewById(R.id.systemError_textView);
		}

		latitudeLayout = findViewById(R.id.latitude_inputLayout);
		latitudeEditText = findViewById(R.id.latitude_editText);
		longitudeLayout = findViewById(R.id.longitude_inputLayout);
		longitudeEditText = findViewById(R.id.longitude_editText);
		orientationLayout = findViewById(R.id.orientation_inputLayout);
		orientationEditText = findViewById(R.id.orientation_editText);
		amplitudeLayout = findViewById(R.id.amplitude_inputLayout);
		amplitudeEditText = findViewById(R.id.amplitude_editText);

		sendButton = findViewById(R.id.buttonSend);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Nothing is sent unless every check passes; when any check fails, the toast is
				// shown instead.
				if (validateInputs()) {

					if (is4G) {
						// The "800" and "10" given here are always replaced below, because
						// validateInputs has already required one frequency and one bandwidth
						// button to be checked.
						Cell4G tempCell = new Cell4G(cellNumberEditText.getText().toString(),
								siteNameEditText.getText().toString(), eNbEditText.getText().toString(),
								cidEditText.getText().toString(), "800", "10",
								latitudeEditText.getText().toString(), longitudeEditText.getText().toString());
						// Orientation and amplitude are optional and are set on the cell only when
						// not blank.
						if (!AppUtils.isNullOrBlank(orientationEditText.getText().toString()))
							tempCell.setOrientation(orientationEditText.getText().toString());
						if (!AppUtils.isNullOrBlank(amplitudeEditText.getText().toString()))
							tempCell.setAmplitude(amplitudeEditText.getText().toString());
						if (radioLte800.isChecked())
							tempCell.setFreqLte("800");
						else if (radioLte1800.isChecked())
							tempCell.setFreqLte("1800");
						else if (radioLte2600.isChecked())
							tempCell.setFreqLte("2600");
						if (radio10Mhz.isChecked())
							tempCell.setDlBandWidth("10");
						else if (radio15Mhz.isChecked())
							tempCell.setDlBandWidth("15");

						// FWA has no constructor value; it comes only from the checked button,
						// which validation requires.
						if (radioFwaYes.isChecked())
							tempCell.setFwa("yes");
						else if (radioFwaNo.isChecked())
							tempCell.setFwa("no");

						// The cell is serialized on the UI thread; only the HTTP post runs in the
						// background.
						SendCellTask sendTask = new SendCellTask(is4G, new JsonMapper().toJson(tempCell));
						sendTask.execute();

					} else {
						// The site number is read from its own field, so an edit made after
						// prefilling is kept; the "UMTS2100" default is replaced by the checked
						// system button.
						Cell3G tempCell = new Cell3G(cellNumberEditText.getText().toString(),
								siteNumberEditText.getText().toString(), siteNameEditText.getText().toString(),
								"UMTS2100", pscEditText.getText().toString(),
								lacEditText.getText().toString(),
								latitudeEditText.getText().toString(),
								longitudeEditText.getText().toString());
						if (!AppUtils.isNullOrBlank(orientationEditText.getText().toString()))
							tempCell.setOrientation(orientationEditText.getText().toString());
						if (!AppUtils.isNullOrBlank(amplitudeEditText.getText().toString()))
							tempCell.setAmplitude(amplitudeEditText.getText().toString());
						if (radioUmts900.isChecked())
							tempCell.setSystem("UMTS900");
						else if (radioUmts2100.isChecked())
							tempCell.setSystem("UMTS2100");

						SendCellTask sendTask = new SendCellTask(is4G, new JsonMapper().toJson(tempCell));
						sendTask.execute();
					}


				} else {
					Toast.makeText(AddCellActivity.this, "Please check all fields", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Resizes a view by writing interpolated width and height into its layout params on each
	 * frame. The start size is read from the view when the animation is built, so a view that has
	 * not been laid out yet starts from 0.
	 */
	public static class ResizeAnimation extends Animation {
		final int startWidth;
		final int startHeight;
		final int targetWidth;
		final int targetHeight;
		View view;

		public ResizeAnimation(View view, int targetWidth, int targetHeight) {
			this.view = view;
			this.targetWidth = targetWidth;
			this.startWidth = view.getWidth();
			this.targetHeight = targetHeight;
			this.startHeight = view.getHeight();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Linear blend from start to target, e.g. start 400, target 1080 and time 0.5 give 400
			// + 680 * 0.5 = 740.
			int newWidth = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);
			int newHeight = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);

			view.getLayoutParams().width = newWidth;
			view.getLayoutParams().height = newHeight;
			// Changing the layout params alone does not resize the view on screen; requestLayout
			// makes the new size take effect.
			view.requestLayout();
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}
	}

	/**
	 * Runs every check without stopping at the first failure, so all errors show at once. A field
	 * that passes has its error cleared, so an error from an earlier attempt does not linger.
	 * Returns true only if no check failed.
	 */
	private boolean validateInputs() {
		boolean result = true;

		if (AppUtils.isBlank(siteNameEditText.getText().toString())){
			siteNameEditText.setError("Insert site name");
			result = false;
		}else{
			siteNameEditText.setError(null);
			siteNameLayout.setErrorEnabled(false);
		}

		// A blank orientation is allowed; otherwise it must parse as an integer from 0 to 360
		// inclusive, and text that is not a number gets the same range message.
		if(!AppUtils.isBlank(orientationEditText.getText().toString())){
			try {
				int azimuthDegree = Integer.valueOf(orientationEditText.getText().toString());
				if (azimuthDegree < 0 || azimuthDegree > 360) {
					orientationEditText.setError("Insert a value between 0 and 360");
					result = false;
				} else {
					orientationEditText.setError(null);
					orientationLayout.setErrorEnabled(false);
				}
			}catch (Exception e){
				e.printStackTrace();
				orientationEditText.setError("Insert a value between 0 and 360");
				result = false;
			}
		}

		// Uses the same optional 0 to 360 rule as orientation, e.g. 360 passes while 361 and 12.5
		// fail.
		if(!AppUtils.isBlank(amplitudeEditText.getText().toString())){
			try {
				int amplitudeDegree = Integer.valueOf(amplitudeEditText.getText().toString());
				if (amplitudeDegree < 0 || amplitudeDegree > 360) {
					amplitudeEditText.setError("Insert a value between 0 and 360");
					result = false;
				} else {
					amplitudeEditText.setError(null);
					amplitudeLayout.setErrorEnabled(false);
				}
			}catch (Exception e){
				e.printStackTrace();
				amplitudeEditText.setError("Insert a value between 0 and 360");
				result = false;
			}
		}


		// The radio groups are required: 4G needs a frequency, a bandwidth and an FWA choice, and
		// 3G needs a system. The send handler relies on this to replace its constructor defaults.
		if (is4G) {
			if (!radioLte800.isChecked() && !radioLte1800.isChecked() && !radioLte2600.isChecked()) {
				frequencyErrorView.setText("Select frequency");
				result = false;
			}else {
				frequencyErrorView.setText("");
			}
			if (!radio10Mhz.isChecked() && !radio15Mhz.isChecked()) {
				bandwidthErrorView.setText("Select bandwidth");
				result = false;
			}else {
				bandwidthErrorView.setText("");
			}

			if (!radioFwaYes.isChecked() && !radioFwaNo.isChecked()) {
				fwaErrorView.setText("Select FWA");
				result = false;
			}else {
				fwaErrorView.setText("");
			}
		} else {
			if (!radioUmts900.isChecked() && !radioUmts2100.isChecked()) {
				systemErrorView.setText("Select system");
				result = false;
			}else
				systemErrorView.setText("");
		}
		return result;
	}

	public static boolean isMapExpanded() {
		return mapExpanded;
	}

	/**
	 * Uses the static container and screen size that onCreate set. Collapsing returns the map to
	 * the size saved at the most recent expand.
	 */
	public static void toggleMapAnimation() {
		if (mapExpanded) {
			Animation a = new ResizeAnimation(mapFrameLayout,
                    savedWidth, savedHeight);
			a.setDuration(300);
			mapFrameLayout.startAnimation(a);

			mapExpanded = false;
		} else {
			// The measured size is saved before expanding, because after the animation the
			// container holds the screen size and the earlier size would be lost.
			savedWidth = mapFrameLayout.getMeasuredWidth();
			savedHeight = mapFrameLayout.getMeasuredHeight();

			Animation a = new ResizeAnimation(mapFrameLayout,
                    screenWidth, screenHeight);
			a.setDuration(300);
			mapFrameLayout.startAnimation(a);

			mapExpanded = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Clears the static views only if they still belong to this activity, so destroying an
		// older form does not wipe the views of a newer one that has reassigned them.
		if (mapFrameLayout == findViewById(R.id.map_frameLayout)) {
			mapFrameLayout = null;
			cellInfoFrameLayout = null;
			latitudeEditText = null;
			longitudeEditText = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * onPreExecute runs on the UI thread and reads the license id and server base URL from
	 * preferences; doInBackground then builds the form post from them. is4G here is a copy taken
	 * at click time.
	 */
	private class SendCellTask extends AsyncTask<String, String, String> {

		ProgressDialog progressDialog;
		boolean is4G;
		String cellJson, licenseId;
		String serverUrl;

		public SendCellTask(boolean is4G, String cellJson) {
			this.is4G = is4G;
			this.cellJson = cellJson;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(AddCellActivity.this);
			progressDialog.setTitle("Sending cell info");
			progressDialog.setMessage("Please wait...");
			progressDialog.setIndeterminate(true);
			progressDialog.show();

			licenseId = AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE");
			serverUrl = AppUtils.getPrefString(getApplicationContext(), "url_server_client");
		}

		@Override
		protected String doInBackground(String... strings) {
			Map<String, String> postParams = new HashMap<>();
			String action = "addCell";

			postParams.put("action", action);
			// The server tells 3G from 4G by the type field and receives the whole cell as one
			// JSON string in the cell field.
			postParams.put("idLicense", this.licenseId);
			if (is4G)
				postParams.put("type", "4G");
			else
				postParams.put("type", "3G");
			postParams.put("cell", this.cellJson);

			try {
				// The base URL from preferences is joined directly to the path, so it must end
				// with its own slash.
				Map<String, String> map = HttpUtil.postFormParams(serverUrl + "mobile/interface.php", postParams);
				// Any non-200 response or exception returns "error". That is not JSON, so the
				// parse in onPostExecute fails, the failure is logged, and a short message is shown.
				if (map.get("codeResponse").equals("200"))
					return map.get("bodyResponse");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "error";
		}

		@Override
		protected void onPostExecute(String result) {
			// The progress dialog is dismissed first, so it closes on every outcome, including a
			// parse failure.
			progressDialog.dismiss();
			try {
				JSONObject jsonResult = new JSONObject(result);
				// Among the listed codes, a final 1 means 3G and a final 2 means 4G. A code that
				// is not listed shows nothing and leaves the form open.
				switch (jsonResult.getString("code")){
					case "190":
						showResultDialog("Error","Http-Post parameters missing!");
						break;
					case "191":
						showResultDialog("Server Error","Cannot insert cell info 3G");
						break;
					case "192":
						showResultDialog("Server Error","Cannot insert cell info 4G");
						break;
					case "291":
						showResultDialog("Warning","Cell 3G already inserted in database");
						break;
					case "292":
						showResultDialog("Warning","Cell 4G already inserted in database");
						break;
					case "391":
						showResultDialog("Success","Cell 3G added in database");
						break;
					case "392":
						showResultDialog("Success","Cell 4G added in database");
						break;
				}
			} catch (Exception e) {
				Log.e("SERVER RESPONSE ERROR", "Error Reading Json Response");
				Toast.makeText(AddCellActivity.this, "Cell info could not be sent", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

		}

		@Override
		protected void onProgressUpdate(String... values) {
			String message = values[0];
			super.onProgressUpdate(values);

			progressDialog.setMessage(message);
		}
	}

	/**
	 * The dialog cannot be cancelled, so OK is the only way out, and OK also finishes the
	 * activity. Every listed server result therefore closes the form, errors included.
	 */
	private void showResultDialog(String title, String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.create().show();
	}
}
