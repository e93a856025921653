package com.mitavan.smartagentpro.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.navigation.NavigationView;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.BufferingInfo;
import com.mitavan.smartagentpro.models.FacebookTestData;
import com.mitavan.smartagentpro.models.FileTransferTestData;
import com.mitavan.smartagentpro.models.FreezingInfo;
import com.mitavan.smartagentpro.models.IdleTestData;
import com.mitavan.smartagentpro.models.InstagramTestData;
import java.util.List;

/**
 * Shows stored test results as dialogs, with one builder method per test type. Each dialog shows
 * the event id, the measured values and buttons to share or open related views for that event.
 */
public class TestHistoryActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener {

	CheckBox checkBox;

	private void showFacebookVideoResult(final FacebookTestData extras, final int id) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setCancelable(true);
		// The dialog is created first and filled in afterwards. setView, setTitle, setIcon and
		// setButton all run before show(), so the dialog appears complete.
		final AlertDialog alertDialog = dialogBuilder.create();

		// No parent is given, so the layout's root layout params are dropped. The dialog then
		// sizes the view itself once it is passed to setView.
		View promptView = getLayoutInflater().inflate(R.layout.popup_test_result_video, null);

		TextView idEvent_textView = (TextView) promptView.findViewById(R.id.idEvent_textView);
		// Concatenating with "" matters because TextView.setText(int) treats an int as a string
		// resource id, so passing the bare number would look up a resource instead of showing the
		// event id.
		idEvent_textView.setText(id+"");

		TextView value_avgSpeed = (TextView) promptView.findViewById(R.id.value_avgSpeed);
		TextView value_timeToStart = (TextView) promptView.findViewById(R.id.value_timeToStart);
		TextView value_avgBuffSpeed = (TextView) promptView.findViewById(R.id.value_avgBuffSpeed);
		TextView value_interBufftime = (TextView) promptView.findViewById(R.id.value_interBuffTime);
		TextView value_buffering = (TextView) promptView.findViewById(R.id.value_buffering);
		TextView value_freezing = (TextView) promptView.findViewById(R.id.value_freezing);
		value_avgSpeed.setText(extras.getThroughput() + " Mbps");
		value_avgBuffSpeed.setText(extras.getFacebookVideo().getAvgBufferingSpeed() + " Mbps");
		value_timeToStart.setText(extras.getFacebookVideo().getTimeToStart() + " sec");
		value_interBufftime.setText(extras.getFacebookVideo().getAvgInterBufferingTime() + " sec");
		// The counts get the same "" concatenation, so the number is shown as text and not read as
		// a resource id.
		value_buffering.setText(extras.getFacebookVideo().getBufferingNumber() + "");
		value_freezing.setText(extras.getFacebookVideo().getFreezingNumber() + "");

		TextView index_column = (TextView) promptView.findViewById(R.id.index_column);
		TextView speed_column = (TextView) promptView.findViewById(R.id.speed_column);
		TextView time_column = (TextView) promptView.findViewById(R.id.time_column);
		TextView size_column = (TextView) promptView.findViewById(R.id.size_column);
		TextView timeFromStart_column = (TextView) promptView.findViewById(R.id.time_from_start_column);

		TextView index_column_freezing = (TextView) promptView.findViewById(R.id.index_column_freezing);
		TextView duration_column_freezing = (TextView) promptView.findViewById(R.id.duration_column_freezing);

		HorizontalScrollView buffering_scrollView = (HorizontalScrollView) promptView.findViewById(R.id.buffering_scrollView);
		ScrollView freezing_scrollView = (ScrollView) promptView.findViewById(R.id.freezing_scrollView);

		// A null or empty buffering list hides the whole buffering table. Otherwise each column
		// TextView gets one line per entry, so line N of every column belongs to the same
		// buffering event.
		if (extras.getFacebookVideo().getBufferingInfoList() != null && extras.getFacebookVideo().getBufferingInfoList().size() > 0 ){
			String _bufferIndex = "";
			String _bufferingSpeed = "";
			String _loadingTime = "";
			String _bufferSize = "";
			String _timeFromStart = "";

			List<BufferingInfo> bufferingInfoList = extras.getFacebookVideo().getBufferingInfoList();

			for (int i=0; i < bufferingInfoList.size(); i++){
				// The first entry is assigned without a leading newline so the columns do not
				// start with a blank line. For indices 1, 2, 3 the index column becomes "1\n2\n3".
				if (i == 0){
					_bufferIndex = String.valueOf(bufferingInfoList.get(i).getBufferIndex());
					_bufferingSpeed = bufferingInfoList.get(i).getBufferingSpeed();
					_loadingTime = bufferingInfoList.get(i).getLoadingTime();
					_bufferSize = bufferingInfoList.get(i).getBufferSize();
					_timeFromStart = bufferingInfoList.get(i).getTimeFromStart();
				} else {
					_bufferIndex += "\n" + bufferingInfoList.get(i).getBufferIndex();
					_bufferingSpeed += "\n" + bufferingInfoList.get(i).getBufferingSpeed();
					_loadingTime += "\n" + bufferingInfoList.get(i).getLoadingTime();
					_bufferSize += "\n" + bufferingInfoList.get(i).getBufferSize();
					_timeFromStart += "\n" + bufferingInfoList.get(i).getTimeFromStart();
				}
			}

			index_column.setText(_bufferIndex);
			speed_column.setText(_bufferingSpeed);
			time_column.setText(_loadingTime);
			size_column.setText(_bufferSize);
			timeFromStart_column.setText(_timeFromStart);
		} else {
			buffering_scrollView.setVisibility(View.GONE);
		}

		// Freezing rows follow the same rule as buffering. A null or empty list hides the freezing
		// table, and otherwise the index and duration columns stay aligned line by line.
		if (extras.getFacebookVideo().getFreezingInfoList() != null && extras.getFacebookVideo().getFreezingInfoList().size() > 0 ){
			String _freezingIndex = "";
			String _duration = "";

			List<FreezingInfo> freezingInfoList = extras.getFacebookVideo().getFreezingInfoList();

			for (int i=0; i < freezingInfoList.size(); i++){
				if (i == 0){
					_freezingIndex = String.valueOf(freezingInfoList.get(i).getFreezingIndex());
					_duration = freezingInfoList.get(i).getDuration();
				} else {
					_freezingIndex += "\n" + freezingInfoList.get(i).getFreezingIndex();
					_duration += "\n" + freezingInfoList.get(i).getDuration();
				}
			}

			index_column_freezing.setText(_freezingIndex);
			duration_column_freezing.setText(_duration);
		} else {
			freezing_scrollView.setVisibility(View.GONE);
		}

		alertDialog.setView(promptView);
		alertDialog.setTitle("Facebook Download Video Result");

		alertDialog.setIcon(R.mipmap.ic_fb_video_download);

		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Share",
				new DialogInterface.OnClickListener() {
					// Inside this listener `id` is the parameter for the clicked button, not the
					// event id of the enclosing method. Share does not use it, but any code here
					// that needs the event id must not rely on that name.
					public void onClick(DialogInterface dialog, int id) {
						shareScreenshot();
					}
				});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Network Graph",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The event id is passed as a String. THREAD_POOL_EXECUTOR lets this task
						// run alongside other AsyncTasks instead of waiting on the default serial
						// executor.
						new NetworkGraphTask(id+"").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				});

		alertDialog.show();
	}

	private void showFileTransferResult(final FileTransferTestData extras, final int id) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setCancelable(true);
		final AlertDialog alertDialog = dialogBuilder.create();

		View promptView = getLayoutInflater().inflate(R.layout.popup_test_result_filetransfer, null);

		TextView idEvent_textView = (TextView) promptView.findViewById(R.id.idEvent_textView);
		idEvent_textView.setText(id+"");

		LinearLayout download_1_linearLayout = (LinearLayout) promptView.findViewById(R.id.download_1_linearLayout);
		LinearLayout download_2_linearLayout = (LinearLayout) promptView.findViewById(R.id.download_2_linearLayout);
		LinearLayout upload_1_linearLayout = (LinearLayout) promptView.findViewById(R.id.upload_1_linearLayout);
		LinearLayout upload_2_linearLayout = (LinearLayout) promptView.findViewById(R.id.upload_2_linearLayout);
		LinearLayout iperf_linearLayout = (LinearLayout) promptView.findViewById(R.id.iperf_linearLayout);

		TextView value_1 = (TextView) promptView.findViewById(R.id.value_1);
		TextView value_2 = (TextView) promptView.findViewById(R.id.value_2);
		TextView value_3 = (TextView) promptView.findViewById(R.id.value_3);
		TextView value_4 = (TextView) promptView.findViewById(R.id.value_4);
		TextView value_5 = (TextView) promptView.findViewById(R.id.value_5);
		TextView value_6 = (TextView) promptView.findViewById(R.id.value_6);
		TextView value_7 = (TextView) promptView.findViewById(R.id.value_7);
		TextView value_8 = (TextView) promptView.findViewById(R.id.value_8);
		TextView value_9 = (TextView) promptView.findViewById(R.id.value_9);
		TextView value_10 = (TextView) promptView.findViewById(R.id.value_10);
		TextView value_11 = (TextView) promptView.findViewById(R.id.value_11);
		TextView value_12 = (TextView) promptView.findViewById(R.id.value_12);

		value_1.setText(extras.getType());
		value_2.setText(extras.getProtocol());
		value_3.setText(extras.getAvgDownloadSpeed() + " Mbps");
		value_4.setText(extras.getAvgDownloadTime() + " sec");
		value_5.setText(extras.getFileSizeDownload() + " MB");
		value_6.setText(extras.getTotalDataDownload() + " MB");
		value_7.setText(extras.getAvgUploadSpeed() + " Mbps");
		value_8.setText(extras.getAvgUploadTime() + " sec");
		value_9.setText(extras.getFileSizeUpload() + " MB");
		value_10.setText(extras.getTotalDataUpload() + " MB");
		value_11.setText(extras.getLostDatagramsPercentage() + " %");
		value_12.setText(extras.getJitter() + " ms");

		// Both upload rows are hidden only for "Download only", and both download rows only for
		// "Upload only". Any other type, or a different spelling, leaves both sections visible.
		// Switching on a null type throws NullPointerException.
		switch (extras.getType()){
			case "Download only":
				upload_1_linearLayout.setVisibility(View.GONE);
				upload_2_linearLayout.setVisibility(View.GONE);
				break;
			case "Upload only":
				download_1_linearLayout.setVisibility(View.GONE);
				download_2_linearLayout.setVisibility(View.GONE);
				break;
		}

		// The iperf row (lost datagrams and jitter) is kept only when the protocol is exactly
		// "TCP" or "UDP", case-sensitive. A null protocol throws here.
		if (!(extras.getProtocol().equals("TCP") || extras.getProtocol().equals("UDP")))
			iperf_linearLayout.setVisibility(View.GONE);

		alertDialog.setView(promptView);
		alertDialog.setTitle("File Transfer Test Result");
		alertDialog.setIcon(R.mipmap.ic_filetransfer_1);

		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Share",
				new DialogInterface.OnClickListener() {
					// Here `id` is the clicked button's id, which shadows the event id, and
					// shareScreenshot() does not use it.
					public void onClick(DialogInterface dialog, int id) {
						shareScreenshot();
					}
				});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Network Graph",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new NetworkGraphTask(id+"").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				});

		alertDialog.show();
	}


	private void showIdleTestResult(final IdleTestData extras, final int id) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setCancelable(true);
		final AlertDialog alertDialog = dialogBuilder.create();

		View promptView = getLayoutInflater().inflate(R.layout.popup_test_result_idle, null);

		TextView idEvent_textView = (TextView) promptView.findViewById(R.id.idEvent_textView);
		idEvent_textView.setText(id+"");

		TextView value_1 = (TextView) promptView.findViewById(R.id.value_1);
		TextView value_2 = (TextView) promptView.findViewById(R.id.value_2);
		TextView value_3 = (TextView) promptView.findViewById(R.id.value_3);
		TextView value_4 = (TextView) promptView.findViewById(R.id.value_4);
		TextView value_5 = (TextView) promptView.findViewById(R.id.value_5);
		TextView value_6 = (TextView) promptView.findViewById(R.id.value_6);

		value_1.setText(extras.getDuration() + " sec");
		value_2.setText(extras.getNumSample() + "");
		value_3.setText(extras.getNumberOfCellChange() + "");
		value_4.setText(extras.getNumberOfTechnologyChange() + "");
		// replaceAll takes a regex, so the brackets must be escaped. A list string such as "[a,b]"
		// becomes "a\nb", one technology per line. Any space after a comma stays at the start of
		// the next line.
		value_5.setText(extras.getTechnologies().replaceAll("\\[", "").replaceAll("\\]", "").replaceAll(",", "\n"));
		// Braces are stripped and commas become line breaks, so "{a=1,b=2}" is shown as
		// "a=1\nb=2".
		value_6.setText(extras.getSamplesForTechnology().replaceAll("\\{", "").replaceAll("\\}", "").replaceAll(",", "\n"));


		alertDialog.setView(promptView);
		alertDialog.setTitle("Idle Test Result");
		alertDialog.setIcon(R.mipmap.ic_idle);

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Show Detailed Map",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getApplicationContext(), IdleTestHistoryActivity.class);
						// The event id is sent as an int extra under "idEventData", so the
						// receiving screen has to read it with an int getter.
						intent.putExtra("idEventData", id);
						startActivity(intent);

					}
				});
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Share",
				new DialogInterface.OnClickListener() {
					// This `id` shadows the event id used by the map button above. Only the button
					// id is visible inside this listener.
					public void onClick(DialogInterface dialog, int id) {
						shareScreenshot();
					}
				});

		alertDialog.show();
	}

	/**
	 * `type` is displayed as given in the first row and is not checked against any set of values.
	 */
	private void showInstagramTestResult(final InstagramTestData extras, final String type, final int id) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setCancelable(true);
		final AlertDialog alertDialog = dialogBuilder.create();

		View promptView = getLayoutInflater().inflate(R.layout.popup_test_result_fb_in_wa, null);

		TextView idEvent_textView = (TextView) promptView.findViewById(R.id.idEvent_textView);
		idEvent_textView.setText(id+"");

		TextView value_1 = (TextView) promptView.findViewById(R.id.value_1);
		TextView value_2 = (TextView) promptView.findViewById(R.id.value_2);
		TextView value_3 = (TextView) promptView.findViewById(R.id.value_3);
		TextView value_4 = (TextView) promptView.findViewById(R.id.value_4);
		TextView value_5 = (TextView) promptView.findViewById(R.id.value_5);

		value_1.setText(type);
		value_2.setText(extras.getThroughput() + " Mbps");
		value_3.setText(extras.getDataSize() + " MB");
		value_4.setText(extras.getDuration() + " sec");
		value_5.setText(extras.getRtt() + " ms");

		alertDialog.setView(promptView);
		alertDialog.setTitle("Instagram Test Result");
		alertDialog.setIcon(R.mipmap.logo_instagram);

		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Share",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						shareScreenshot();
					}
				});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Network Graph",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new NetworkGraphTask(id+"").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				});

		alertDialog.show();
	}

	/**
	 * Uses the same layout and table rules as the Facebook video dialog, but reads from
	 * getInstagramVideo(). The two methods need to be kept in step when the layout changes.
	 */
	private void showInstagramVideoResult(final InstagramTestData extras, final int id) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setCancelable(true);
		final AlertDialog alertDialog = dialogBuilder.create();

		View promptView = getLayoutInflater().inflate(R.layout.popup_test_result_video, null);

		TextView idEvent_textView = (TextView) promptView.findViewById(R.id.idEvent_textView);
		idEvent_textView.setText(id+"");

		TextView value_avgSpeed = (TextView) promptView.findViewById(R.id.value_avgSpeed);
		TextView value_timeToStart = (TextView) promptView.findViewById(R.id.value_timeToStart);
		TextView value_avgBuffSpeed = (TextView) promptView.findViewById(R.id.value_avgBuffSpeed);
		TextView value_interBufftime = (TextView) promptView.findViewById(R.id.value_interBuffTime);
		TextView value_buffering = (TextView) promptView.findViewById(R.id.value_buffering);
		TextView value_freezing = (TextView) promptView.findViewById(R.id.value_freezing);
		value_avgSpeed.setText(extras.getThroughput() + " Mbps");
		value_avgBuffSpeed.setText(extras.getInstagramVideo().getAvgBufferingSpeed() + " Mbps");
		value_timeToStart.setText(extras.getInstagramVideo().getTimeToStart() + " sec");
		value_interBufftime.setText(extras.getInstagramVideo().getAvgInterBufferingTime() + " sec");
		value_buffering.setText(extras.getInstagramVideo().getBufferingNumber() + "");
		value_freezing.setText(extras.getInstagramVideo().getFreezingNumber() + "");

		TextView index_column = (TextView) promptView.findViewById(R.id.index_column);
		TextView speed_column = (TextView) promptView.findViewById(R.id.speed_column);
		TextView time_column = (TextView) promptView.findViewById(R.id.time_column);
		TextView size_column = (TextView) promptView.findViewById(R.id.size_column);
		TextView timeFromStart_column = (TextView) promptView.findViewById(R.id.time_from_start_column);

		TextView index_column_freezing = (TextView) promptView.findViewById(R.id.index_column_freezing);
		TextView duration_column_freezing = (TextView) promptView.findViewById(R.id.duration_column_freezing);

		HorizontalScrollView buffering_scrollView = (HorizontalScrollView) promptView.findViewById(R.id.buffering_scrollView);
		ScrollView freezing_scrollView = (ScrollView) promptView.findViewById(R.id.freezing_scrollView);

		// A null or empty buffering list hides the table. Otherwise the rows are newline-joined
		// per column, so each column shares the same line order.
		if (extras.getInstagramVideo().getBufferingInfoList() != null && extras.getInstagramVideo().getBufferingInfoList().size() > 0 ){
			String _bufferIndex = "";
			String _bufferingSpeed = "";
			String _loadingTime = "";
			String _bufferSize = "";
			String _timeFromStart = "";

			List<BufferingInfo> bufferingInfoList = extras.getInstagramVideo().getBufferingInfoList();

			for (int i=0; i < bufferingInfoList.size(); i++){
				// The first entry is set without a leading newline, so no column begins with an
				// empty line.
				if (i == 0){
					_bufferIndex = String.valueOf(bufferingInfoList.get(i).getBufferIndex());
					_bufferingSpeed = bufferingInfoList.get(i).getBufferingSpeed();
					_loadingTime = bufferingInfoList.get(i).getLoadingTime();
					_bufferSize = bufferingInfoList.get(i).getBufferSize();
					_timeFromStart = bufferingInfoList.get(i).getTimeFromStart();
				} else {
					_bufferIndex += "\n" + bufferingInfoList.get(i).getBufferIndex();
					_bufferingSpeed += "\n" + bufferingInfoList.get(i).getBufferingSpeed();
					_loadingTime += "\n" + bufferingInfoList.get(i).getLoadingTime();
					_bufferSize += "\n" + bufferingInfoList.get(i).getBufferSize();
					_timeFromStart += "\n" + bufferingInfoList.get(i).getTimeFromStart();
				}
			}

			index_column.setText(_bufferIndex);
			speed_column.setText(_bufferingSpeed);
			time_column.setText(_loadingTime);
			size_column.setText(_bufferSize);
			timeFromStart_column.setText(_timeFromStart);
		} else {
			buffering_scrollView.setVisibility(View.GONE);
		}

		// A null or empty freezing list hides the freezing table. Otherwise index and duration
		// stay aligned line by line.
		if (extras.getInstagramVideo().getFreezingInfoList() != null && extras.getInstagramVideo().getFreezingInfoList().size() > 0 ){
			String _freezingIndex = "";
			String _duration = "";

			List<FreezingInfo> freezingInfoList = extras.getInstagramVideo().getFreezingInfoList();

			for (int i=0; i < freezingInfoList.size(); i++){
				if (i == 0){
					_freezingIndex = String.valueOf(freezingInfoList.get(i).getFreezingIndex());
					_duration = freezingInfoList.get(i).getDuration();
				} else {
					_freezingIndex += "\n" + freezingInfoList.get(i).getFreezingIndex();
					_duration += "\n" + freezingInfoList.get(i).getDuration();
				}
			}

			index_column_freezing.setText(_freezingIndex);
			duration_column_freezing.setText(_duration);
		} else {
			freezing_scrollView.setVisibility(View.GONE);
		}

		alertDialog.setView(promptView);
		alertDialog.setTitle("Instagram Download Video Result");
		alertDialog.setIcon(R.mipmap.ic_instagram_video_download);

		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Share",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						shareScreenshot();
					}
				});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Network Graph",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The event id is passed as a String, and the task runs on the shared
						// thread pool instead of the serial default executor.
						new NetworkGraphTask(id+"").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				});

		alertDialog.show();
	}


}
