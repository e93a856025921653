package com.mitavan.smartagentpro.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.settings.AppUtils;
import app.settings.HttpUtil;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.AccessServerResponse;
import com.mitavan.smartagentpro.models.Device;
import com.mitavan.smartagentpro.services.CyclicSpeedTest;
import com.mitavan.smartagentpro.services.EventManager;
import com.mitavan.smartagentpro.services.FloatingWindow;
import com.mitavan.smartagentpro.services.NetSpeedService;
import com.mitavan.smartagentpro.services.NetworkMonitor;
import com.mitavan.smartagentpro.services.NotificationService;
import com.mitavan.smartagentpro.services.PositionService;
import com.mitavan.smartagentpro.services.UploadService;
import com.mitavan.smartagentpro.utils.LoginWorker;

import app.settings2.KeyValueStore;

import files.FileNameParts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import json.JsonMapper;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import speedtest.Network2gFragment;
import speedtest.Network3gFragment;
import speedtest.Network4gFragment;
import speedtest.Network5gFragment;

import app.sync.EulaTask;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Views are built in onCreate, while the dialog chain starts in onPostCreate. Every dialog and
 * task is an inner class or anonymous listener that calls back into these methods, so they all
 * share this instance's fields.
 */
public class StartActivity extends AppCompatActivity {
	
	private String logTag = "START_ACTIVITY_NEW";
	/**
	 * True only while the cell-info preview is on screen. The login and device-choice dialogs
	 * clear it, and onResume checks it to decide whether to refresh the network fragment.
	 */
	private boolean monitoring = false;
	private Button loginButton;
	private FrameLayout frameContainer;
	/**
	 * Static and assigned in onCreate; switchNetworkFragment fetches its own manager with
	 * getFragmentManager instead of using this field.
	 */
	static FragmentManager fragmentManager;
	/**
	 * Generation (2 to 5) of the network panel now shown, 0 before any has been shown. The
	 * receiver and onResume compare against it so the same fragment is not replaced on every
	 * broadcast.
	 */
	private int currentNetType = 0;
	/**
	 * loginDialog is kept so the 199 permission result can dismiss it after the user grants access
	 * from the cell-info button. The device-choice listeners dismiss deviceChoiceDialog through
	 * this field.
	 */
	AlertDialog loginDialog, deviceChoiceDialog;
	/**
	 * Holds the update URL from the last update dialog, because the download restarts from the 157
	 * permission and activity results, where the dialog's parameter is no longer in scope.
	 */
	String updateLink;
	/**
	 * Request code for the overlay settings screen; onActivityResult matches it to decide whether
	 * to re-check overlay access.
	 */
	public static int overlayRequestCode = 5469;
	/**
	 * Overwritten on every onPostCreate with checkRootAccess and sent to the server as "Y" or "N"
	 * in the login parameters.
	 */
	public static boolean rooted = false;
	/**
	 * Reset to false at the start of both request* methods and set when a runtime request or the
	 * overlay dialog was triggered in that call.
	 */
	boolean permissionRequested = false;
	/**
	 * Written by the background thread in fetchHuaweiToken and polled by LoginTask.doInBackground
	 * on devices whose manufacturer string is "HUAWEI".
	 */
	public static String hToken;

	/**
	 * Runs after onCreate, so frameContainer and loginButton are already bound before any dialog
	 * here calls setVisibility on them.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);


		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// The TV check comes first, and the return stops the root check and dialogs from running
		// on an activity that is already finishing.
		if("TV".equals(AppUtils.getPrefString(getApplicationContext(), "device_type"))){
			Intent intent = new Intent(getApplicationContext(), ActivityTV.class);
			startActivity(intent);
			finish();
			return;
		}


		// Runs su synchronously on the main thread, and the result is persisted under
		// "root_permission" as well as kept in the static field.
		rooted = checkRootAccess();
		AppUtils.putPrefBoolean(getApplicationContext(), "root_permission", rooted);

		// "eula_start" is only true when the user ticked the checkbox before accepting (see the
		// accept button). Accepting with it unticked means the EULA appears again on the next
		// start.
		if (!AppUtils.getPrefBoolean(getApplicationContext(), "eula_start")) {
			// show eula
			showEulaDialog();
		} else {
			// check settings
			if (AppUtils.getPrefString(getApplicationContext(), "device_type") != null) {
				// A non-null device_type means the user chose a device type earlier. autoLogin
				// then either logs in with saved credentials or shows the login dialog.
				autoLogin();
			} else {
				showDeviceChoiceDialog();
			}
		}

		// The token is fetched in parallel with the dialogs; LoginTask waits up to 5 seconds for
		// hToken on these devices.
		if (Build.MANUFACTURER.equals("HUAWEI")) {
			// fetch huawei token
			fetchHuaweiToken();
		}
	}

	/**
	 * Builds the login dialog from dialog_login and wires its buttons. Register and password
	 * recovery lead to the credentials dialog, cell info to the network preview, the support icon
	 * to TicketActivity and the device button to the device chooser. OK validates the fields and
	 * starts LoginTask. The builder's setCancelable(true) is overridden by setCancelable(false) on
	 * the created dialog, so back does not close it.
	 */
	private void showLoginDialog() {
		// Leaving preview mode first keeps onResume and the receiver's logic consistent while the
		// dialog covers the screen.
		monitoring = false;

		frameContainer.setVisibility(View.GONE);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(StartActivity.this);
		dialogBuilder.setCancelable(true);
		final AlertDialog dialog = dialogBuilder.create();
		// Stored so the 199 branch of onRequestPermissionsResult can close this dialog once both
		// permissions are granted.
		loginDialog = dialog;
		final View dialogBoxView = getLayoutInflater().inflate(R.layout.dialog_login, null);

		RelativeLayout relativeLayout_dialogRegistration = dialogBoxView.findViewById(R.id.relativeLayout_dialogRegistration);

		final TextInputLayout userLayout = dialogBoxView.findViewById(R.id.editText_userid_inputLayout);
		final TextInputLayout passwordLayout = dialogBoxView.findViewById(R.id.editText_password_inputLayout);

		CheckBox checkBox_rememberMe = dialogBoxView.findViewById(R.id.checkBox_rememberMe);

		final EditText editText_userid = dialogBoxView.findViewById(R.id.editText_userid);
		final EditText editText_password = dialogBoxView.findViewById(R.id.editText_password);

		// Validates on focus loss. Clearing the error and disabling it removes the space
		// TextInputLayout reserves for the message, so the layout shrinks back.
		editText_userid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					if (AppUtils.isBlank(editText_userid.getText().toString())) {
						userLayout.setError("Required field");
					} else {
						userLayout.setError(null);
						userLayout.setErrorEnabled(false);
					}
				}
			}
		});
		// Returning true for Done marks the action as handled, so the default Done handling of the
		// text view is skipped after validation.
		editText_userid.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE){
                    if (AppUtils.isBlank(editText_userid.getText().toString())) {
                        userLayout.setError("Required field");
                    } else {
                        userLayout.setError(null);
                        userLayout.setErrorEnabled(false);
                    }
					handled = true;
				}
				return handled;
			}
		});
		editText_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					if (AppUtils.isBlank(editText_password.getText().toString())) {
						passwordLayout.setError("Required field");
					} else {
						passwordLayout.setError(null);
						passwordLayout.setErrorEnabled(false);
					}
				}
			}
		});
		// Always returns false, so the default Next/Done behaviour still runs after the password
		// check.
		editText_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT){
                    if (AppUtils.isBlank(editText_password.getText().toString())) {
                        passwordLayout.setError("Required field");
                    } else {
                        passwordLayout.setError(null);
                        passwordLayout.setErrorEnabled(false);
                    }
				}
				return false;
			}
		});

		Button button_registrationOk = dialogBoxView.findViewById(R.id.button_registrationOk);
		button_registrationOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				showCredentialsDialog();
			}
		});

		Button button_loginOk = dialogBoxView.findViewById(R.id.button_loginOk);
		// Clears both errors, then re-checks both fields. Only when neither is blank does it
		// dismiss the dialog and start the login; otherwise only the blank fields get an error.
		button_loginOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// clear warnings
				userLayout.setError(null);
				passwordLayout.setError(null);
				userLayout.setErrorEnabled(false);
				passwordLayout.setErrorEnabled(false);

				boolean all_ok = true;

				// check fields are not empty
				if (AppUtils.isBlank(editText_userid.getText().toString()) || AppUtils.isBlank(editText_password.getText().toString())) {
					all_ok = false;

					if (AppUtils.isBlank(editText_userid.getText().toString())) {
						userLayout.setError("Required field");
					} else {
						userLayout.setError(null);
						userLayout.setErrorEnabled(false);
					}

					if (AppUtils.isBlank(editText_password.getText().toString())) {
						passwordLayout.setError("Required field");
					} else {
						passwordLayout.setError(null);
						passwordLayout.setErrorEnabled(false);
					}
				}

				if (all_ok) {
					// check remember switch
					String remember = null;
					// Any non-null fourth argument enables saving credentials, since LoginTask
					// only tests it against null. autoLogin passes "true", and this button passes
					// "rememberme".
					if (checkBox_rememberMe.isChecked()) {
						remember = "rememberme";
					}

					String username = editText_userid.getText().toString();
					String password = editText_password.getText().toString();

					// The argument order is username, password, idClient, remember. LoginTask
					// reads indices 0, 1 and 3 and ignores the idClient. THREAD_POOL_EXECUTOR
					// keeps it from queuing behind tasks on AsyncTask's serial executor.
					new LoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username, password, AppUtils.getPrefString(getApplicationContext(), "idClient"), remember);
					dialog.dismiss();
				}
			}
		});

		final Button cell_info = dialogBoxView.findViewById(R.id.button_cellinfo);
		// The preview needs both READ_PHONE_STATE and ACCESS_FINE_LOCATION on API 23+. If either
		// is missing it requests them with code 199, and that result branch repeats these same
		// steps when both are granted. Below API 23 the permissions were granted at install, so
		// the preview starts at once.
		cell_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					int permissionCheck1 = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
					int permissionCheck2 = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
					if (permissionCheck1 == PackageManager.PERMISSION_GRANTED && permissionCheck2 == PackageManager.PERMISSION_GRANTED) {
						dialog.dismiss();
						startService(new Intent(getApplicationContext(), NetworkMonitor.class));
						monitoring = true;
						frameContainer.setVisibility(View.VISIBLE);
						// MainActivity.netCodeToType maps the monitor's code to a generation.
						// Values other than 2 to 5 give no fragment, so the frame stays empty and
						// currentNetType is unchanged.
						int type = NetworkMonitor.getNetworkTypeCode();
						switchNetworkFragment(MainActivity.netCodeToType(type));

						loginButton.setVisibility(View.VISIBLE);
					} else {
						requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}, 199);
					}
				} else {
					dialog.dismiss();
					startService(new Intent(getApplicationContext(), NetworkMonitor.class));
					monitoring = true;
					frameContainer.setVisibility(View.VISIBLE);
					int type = NetworkMonitor.getNetworkTypeCode();
					switchNetworkFragment(MainActivity.netCodeToType(type));

					loginButton.setVisibility(View.VISIBLE);
				}
			}
		});

		TextView passwordRecovery_textView = dialogBoxView.findViewById(R.id.passwordRecovery_textView);
		passwordRecovery_textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				showCredentialsDialog();
			}
		});

		ImageView supportCenter_imageView = dialogBoxView.findViewById(R.id.supportCenter_imageView);
		supportCenter_imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the ticket screen with "requestLogin" set to true while this dialog stays
				// open underneath.
				Intent intent = new Intent(getApplicationContext(), TicketActivity.class);
				intent.putExtra("requestLogin", true);
				startActivity(intent);
			}
		});

		CheckBox showPass = dialogBoxView.findViewById(R.id.checkBox_showPassword);
		// A null transformation shows the plain text, and PasswordTransformationMethod masks it
		// again. Each switch sets the selection to the text length, so the cursor sits after the
		// last character.
		showPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					editText_password.setTransformationMethod(null);
					editText_password.setSelection(editText_password.getText().length());
				} else {
					editText_password.setTransformationMethod(new PasswordTransformationMethod());
					editText_password.setSelection(editText_password.getText().length());
				}
			}
		});

		// change button for smartphone
		if(!"SMARTPHONE".equals(AppUtils.getPrefString(getApplicationContext(), "device_type"))) {
			// The cell-info preview is only offered for SMARTPHONE; a TV or a still-null
			// device_type hides the button.
			cell_info.setVisibility(View.GONE);
		}

		Button button_device = dialogBoxView.findViewById(R.id.button_device);
		button_device.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDeviceChoiceDialog();
				dialog.dismiss();
			}
		});

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setView(dialogBoxView);
		// Made non-cancelable after creation, which is what takes effect, so the only ways out are
		// the dialog's own buttons.
		dialog.setCancelable(false);
		try {
			dialog.show();
			editText_userid.requestFocus();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Blocking update prompt. UPDATE downloads the APK, and CLOSE stops every service and
	 * finishes, so there is no way to continue with this version.
	 */
	private void showMandatoryUpdateDialog(String updateUrl) {
		updateLink = updateUrl;
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(StartActivity.this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle("New version available");
		builder.setMessage("This version of Smart Agent is no longer supported for your license, please update");
		builder.setCancelable(false);
		builder.setNeutralButton("UPDATE", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// On API 23+ the download needs WRITE_EXTERNAL_STORAGE. When it is missing the
				// request uses code 157, and onRequestPermissionsResult starts the download from
				// updateLink whatever the user answered.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
						// download new version
						new ApkDownloadTask(getApplicationContext()).execute(updateUrl);
					} else {
						requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 157);
					}
				} else {
					new ApkDownloadTask(getApplicationContext()).execute(updateUrl);
				}

			}
		});
		// Stops the app's services before finishing, so nothing keeps running for a version that
		// must be replaced.
		builder.setPositiveButton("CLOSE", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				stopServices();
				finish();
			}
		});
		Dialog dialog = builder.create();
		try {
			dialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same download path as the mandatory dialog, but CONTINUE lets the user go on to the
	 * permission flow with the current version.
	 */
	private void showOptionalUpdateDialog(String updateUrl) {
		updateLink = updateUrl;
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(StartActivity.this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle("New version available");
		builder.setMessage("An upgrade is available for your license, please press update to install.");
		builder.setCancelable(false);
		builder.setNeutralButton("UPDATE", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
						// download new version
						new ApkDownloadTask(getApplicationContext()).execute(updateUrl);
					} else {
						requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 157);
					}
				} else {
					new ApkDownloadTask(getApplicationContext()).execute(updateUrl);
				}
			}
		});
		builder.setPositiveButton("CONTINUE", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				checkPermissionsAndStart();
			}
		});
		Dialog dialog = builder.create();
		try {
			dialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Shown when overlay access is missing. "Go to Settings" starts the app-op watcher and opens
	 * the overlay settings screen; "Close" stops the services and finishes.
	 */
	private void showOverlayPermissionDialog() {
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(StartActivity.this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle("Overlay Permission");
		builder.setMessage("Smart Agent need permission to draw elements over other apps\nPlease enable this option to continue");
		builder.setCancelable(false);
		builder.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// open settings for permission
				requestOverlayPermission();
			}
		});
		builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				stopServices();
				finish();
			}
		});
		Dialog dialog = builder.create();
		try {
			dialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * "access_saved" is set when a login that asked to remember credentials succeeds, or when the
	 * server returns code 207. Codes 200 and 201 clear it, so stale credentials are not retried at
	 * each start.
	 */
	private void autoLogin() {
		if (AppUtils.getPrefBoolean(getApplicationContext(), "access_saved")) {
			String userid = AppUtils.getPrefString(getApplicationContext(), "access_userid");
			String passwd = AppUtils.getPrefString(getApplicationContext(), "access_ed");
			String idclient = AppUtils.getPrefString(getApplicationContext(), "idClient");
			// Passes "true" as the remember flag, so a successful auto-login saves the same
			// credentials again.
			new LoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userid, passwd, idclient, "true");
		} else {
			showLoginDialog();
		}
	}

	/**
	 * Stops all eight app services; stopService on a service that is not running simply returns
	 * false.
	 */
	private void stopServices() {
		stopService(new Intent(getApplicationContext(), CyclicSpeedTest.class));
		stopService(new Intent(getApplicationContext(), EventManager.class));
		stopService(new Intent(getApplicationContext(), FloatingWindow.class));
		stopService(new Intent(getApplicationContext(), NetSpeedService.class));
		stopService(new Intent(getApplicationContext(), NetworkMonitor.class));
		stopService(new Intent(getApplicationContext(), NotificationService.class));
		stopService(new Intent(getApplicationContext(), PositionService.class));
		stopService(new Intent(getApplicationContext(), UploadService.class));
	}

	/**
	 * Only binds views and sets up the screen; the dialog chain starts later in onPostCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The flag defaults to true, so only the first launch writes it as false and resets
		// "countListener" to 0. The first apply stores the flag, and the second stores the
		// counter.
		if (sharedPreferences.getBoolean("first_time_start_88", true)) {
			editor.putBoolean("first_time_start_88", false).apply();
			editor.putInt("countListener", 0);
			editor.apply();
		}

		setContentView(R.layout.activity_start);

		((TextView) findViewById(R.id.version_start_text)).setText("Version: 10.7.0  (315)");

		// The window flags let this screen appear over the lock screen, turn the display on and
		// keep it on while it is visible.
		keepScreenOn();

		frameContainer = findViewById(R.id.frame_container);

		fragmentManager = getFragmentManager();

		loginButton = findViewById(R.id.btnLogin);
		// loginButton is only made visible by the cell-info preview; tapping it leaves the preview
		// for the login dialog and hides itself again.
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoginDialog();
				loginButton.setVisibility(View.GONE);
			}

		});

		try {
			FirebaseCrashlytics.getInstance().setCustomKey("App", getString(R.string.app_name));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Pairs with registerNetReceiver in onResume; an exception from unregistering is only logged.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			unregisterReceiver(netTypeReceiver);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	private void keepScreenOn() {
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onResume() {
		super.onResume();

		registerNetReceiver();
		if(monitoring) {
			int type = NetworkMonitor.getNetworkTypeCode();
			if (MainActivity.netCodeToType(type) != currentNetType) {
				switchNetworkFragment(MainActivity.netCodeToType(type));
			}
		}
	}

	/**
	 * Expects a "NET_TYPE" broadcast carrying an int "NET_CODE". It replaces the panel only when
	 * the mapped generation differs from currentNetType, which avoids rebuilding the fragment on
	 * repeated broadcasts of the same type.
	 */
	private final BroadcastReceiver netTypeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
				case "NET_TYPE":

					int type = intent.getExtras().getInt("NET_CODE");
					if (MainActivity.netCodeToType(type) != currentNetType){
						switchNetworkFragment(MainActivity.netCodeToType(type));
					}
					break;
			}
		}
	};

	/**
	 * Decides the next screen. On API 23+, a smartphone without fine location first gets an
	 * explanation dialog. On API 29+ with fine location granted but background location missing,
	 * it gets the background-location dialog. Otherwise it dispatches directly. Non-smartphones go
	 * to MainActivityTV_old. Smartphones use the restricted permission set for the three listed
	 * license ids and the full set for any other. MainActivity starts only when that method
	 * returns true; otherwise the permission result re-enters this method. Any exception is logged
	 * and the activity stays on this screen.
	 */
	private void checkPermissionsAndStart() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && "SMARTPHONE".equals(AppUtils.getPrefString(getApplicationContext(), "device_type"))) {

					// ask permission to use location
					androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(StartActivity.this);
					builder.setTitle("Access Location Permission");
					builder.setMessage("" +
							"Access to device location in needed in order app to show serving and neighbor cells and collect signal data related to device location. \n" +
							"All data will be collected anonymously. \n\n" +
							"Please grant the permission in the following request.");
					builder.setCancelable(false);

					// CANCEL runs nothing else, so the flow stops with the start screen showing
					// and no dialog.
					builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});

					// Runs the same dispatch as the direct branch while fine location is still
					// missing, so the chosen request* method returns false and issues the runtime
					// request with code 1.
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

							// ask permission for smartphones
							if ("SMARTPHONE".equals(AppUtils.getPrefString(getApplicationContext(), "device_type"))) {
								// checked permissions limited
								if ("39".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE")) || "48".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE")) || "49999".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE"))) {

									boolean permissionOk = requestRestrictedPermissions();
									// start next activity
									if (permissionOk) {
										Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
										startActivity(mainIntent);
										finish();
									}
								} else {
									boolean permissionOk = requestAllManifestPermissions();
									// start next activity
									if (permissionOk) {
										Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
										startActivity(mainIntent);
										finish();
									}
								}
							} else {
								Intent mainIntent = new Intent(getApplicationContext(), MainActivityTV_old.class);
								startActivity(mainIntent);
								finish();
							}
						}
					});

					Dialog dialog = builder.create();
					try {
						dialog.show();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED && "SMARTPHONE".equals(AppUtils.getPrefString(getApplicationContext(), "device_type"))) {

					// ask permission to use location background
					androidx.appcompat.app.AlertDialog.Builder builderBackground = new androidx.appcompat.app.AlertDialog.Builder(StartActivity.this);
					// Reached on API 29+ when only background location is missing. The dialog
					// shows again on every re-entry while that stays true, so tapping CONTINUE is
					// the way forward without it.
					builderBackground.setTitle("Access Background Location");
					builderBackground.setMessage("If you want to use the passive module please tap on 'Allow in settings' and select 'Allow all the time' on location permission menu. \n\n" +
							"Access to background location in needed in order app to show serving and neighbor cells and collect signal data related to device location when Smart Agent is in background.\n" +
							"All data will be collected anonymously. ");
					builderBackground.setCancelable(false);

					// Continues the normal dispatch without background location.
					builderBackground.setNegativeButton("CONTINUE", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// ask permission for smartphones
							if ("SMARTPHONE".equals(AppUtils.getPrefString(getApplicationContext(), "device_type"))) {
								// checked permissions limited
								if ("39".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE")) || "48".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE")) || "49999".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE"))) {
									boolean permissionOk = requestRestrictedPermissions();
									// start next activity
									if (permissionOk) {
										Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
										startActivity(mainIntent);
										finish();
									}
								} else {
									boolean permissionOk = requestAllManifestPermissions();
									// start next activity
									if (permissionOk) {
										Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
										startActivity(mainIntent);
										finish();
									}
								}
							} else {
								Intent mainIntent = new Intent(getApplicationContext(), MainActivityTV_old.class);
								startActivity(mainIntent);
								finish();
							}
						}
					});
					// Requests background location with code 333; its result handler calls
					// checkPermissionsAndStart again whether it was granted or not.
					builderBackground.setPositiveButton("ALLOW IN SETTINGS", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// try to require background location
							requestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 333);
						}
					});

					Dialog dialogBackground = builderBackground.create();
					try {
						dialogBackground.show();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					// ask permission for smartphones
					if ("SMARTPHONE".equals(AppUtils.getPrefString(getApplicationContext(), "device_type"))) {
						// checked permissions limited
						if ("39".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE")) || "48".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE")) || "49999".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE"))) {
							// Direct branch, reached when neither location dialog applies. With
							// all required permissions already granted, MainActivity starts at
							// once.
							boolean permissionOk = requestRestrictedPermissions();
							// start next activity
							if (permissionOk) {
								Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
								startActivity(mainIntent);
								finish();
							}
						} else {
							boolean permissionOk = requestAllManifestPermissions();
							// start next activity
							if (permissionOk) {
								Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
								startActivity(mainIntent);
								finish();
							}
						}
					} else {
						Intent mainIntent = new Intent(getApplicationContext(), MainActivityTV_old.class);
						startActivity(mainIntent);
						finish();
					}
				}
			} else {
				// ask permission for smartphones
				if ("SMARTPHONE".equals(AppUtils.getPrefString(getApplicationContext(), "device_type"))) {
					// checked permissions limited
					if ("39".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE")) || "48".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE")) || "49999".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE"))) {
						// Below API 23 both request* methods reach their final else and return
						// true, so smartphones always go straight to MainActivity.
						boolean permissionOk = requestRestrictedPermissions();
						// start next activity
						if (permissionOk) {
							Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
							startActivity(mainIntent);
							finish();
						}
					} else {
						boolean permissionOk = requestAllManifestPermissions();
						// start next activity
						if (permissionOk) {
							Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
							startActivity(mainIntent);
							finish();
						}
					}
				} else {
					Intent mainIntent = new Intent(getApplicationContext(), MainActivityTV_old.class);
					startActivity(mainIntent);
					finish();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Login round trip. onPreExecute shows a blocking progress dialog, reads ANDROID_ID and starts
	 * the FCM token fetch. doInBackground waits briefly for push tokens and posts the login form
	 * with retries. onPostExecute parses the AccessServerResponse and routes to storing settings,
	 * warnings or errors.
	 */
	private class LoginTask extends AsyncTask<String, String, String> {

		ProgressDialog progressDialog;
		String username, password, uniqueDeviceId;
		/**
		 * Set from the Firebase success listener and read by the polling loop in doInBackground;
		 * it stays null if the fetch does not succeed in time.
		 */
		String firebaseToken;
		String rememberme = null;
		String appVersionName;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(StartActivity.this);
			progressDialog.setTitle("Login");
			progressDialog.setMessage("Please wait...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);

			try {
				progressDialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// ANDROID_ID is sent as "uniqueDeviceID" in the login parameters.
			uniqueDeviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

			// The token arrives asynchronously, which is why doInBackground polls this field
			// instead of reading it once.
			FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
				@Override
				public void onSuccess(String token) {
					firebaseToken = token;
				}
			});

			// Any device type other than SMARTPHONE, including null, appends " TV" to the version
			// name sent to the server.
			appVersionName = "";
			if(!"SMARTPHONE".equals(AppUtils.getPrefString(getApplicationContext(), "device_type"))) {
				appVersionName = " TV";
			}
		}

		@Override
		protected String doInBackground(String... args) {
			username = args[0];
			password = args[1];
			// args[2] (the idClient) is not read here; the server request carries no client id.
			rememberme = args[3];

			//wait for token
			if(!Build.MANUFACTURER.equals("HUAWEI")) {
				// Polls every 100 ms up to 30 times, about 3 s. If the token is still null, a null
				// "firebaseToken" value is put in the parameters.
				int maxWaitCount = 30;
				while (firebaseToken == null && maxWaitCount > 0) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
					maxWaitCount--;
				}
			}

			if(Build.MANUFACTURER.equals("HUAWEI")) {
				//wait for token
				int maxWaitCount = 50;
				// On these devices the wait is 50 × 100 ms, about 5 s, for hToken from
				// fetchHuaweiToken. The FCM wait above is skipped.
				while (hToken == null && maxWaitCount > 0) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
					maxWaitCount--;
				}
			}


			// Building Parameters
			HashMap<String, String> params = new HashMap<String, String>();
			// The "action" parameter selects the server operation; the change-password and
			// credential tasks post to the same endpoint with different actions.
			params.put("action", "loginNew");
			params.put("username", username);
			params.put("password", password);
			params.put("uniqueDeviceID", uniqueDeviceId);
			// The same build numbers are also hard-coded in the version text set in onCreate.
			params.put("appVersion", String.valueOf(315));
			params.put("appVersionName", getString(R.string.app_name) + appVersionName + " 10.7.0 [P]");
			params.put("firebaseToken", firebaseToken);

			// add huawei token if phone is HUAWEI
			if(Build.MANUFACTURER.equals("HUAWEI")) {
				// Added only for the same manufacturer check; the value may still be null if the
				// 5-second wait ran out.
				params.put("hToken", hToken);
			}

			// add device
			params.put("device", new JsonMapper().toJson(new Device()));

			// add rooted
			params.put("rooted", rooted ? "Y" : "N");

			// Retries until the response code is "200" or 120 000 ms have passed, sleeping 500 ms
			// between tries. With instant non-200 answers that is about 240 attempts. Any
			// exception, including an interrupt during the sleep, ends the loop at once with
			// "error".
			try {
				long start = System.currentTimeMillis();
				long now = start;
				long nowElapsed = now-start;
				boolean outOfTime = nowElapsed >= 120000L;
				while(!outOfTime) {
					Map<String, String> response = HttpUtil.postFormParams("https://license.vendor.example/API/access/interface_mobile.php", params);
					if(response.get("codeResponse").equals("200")) {
						return response.get("bodyResponse");
					}

					Thread.sleep(500L);
					// update elapsed
					now = System.currentTimeMillis();
					nowElapsed =  now - start;
					outOfTime = nowElapsed >= 120000L;
				}
				// "error" is not a JSON response, and onPostExecute reports failures through its
				// catch branch, choosing the message by connectivity.
				return "error";
			} catch (Exception ex) {
				ex.printStackTrace();
				return "error";
			}
		}

		protected void onProgressUpdate(String... progress) {
			String text = progress[0];
			super.onProgressUpdate(progress);
			progressDialog.setMessage(text);
		}

		/**
		 * The progress dialog is dismissed first so that every branch below, including the
		 * exception path, leaves no blocking spinner behind.
		 */
		@Override
		protected void onPostExecute(String result) {

			try {
				progressDialog.dismiss();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {
				// Any exception from parsing or from a missing field in the branches below falls
				// through to the catch at the end. There, connectivity decides between the "Error
				// 500" and the "No connection" dialog.
				AccessServerResponse serverResponse = new JsonMapper().fromJson(result, AccessServerResponse.class);
				//Success login
				switch (serverResponse.getResponse()) {
					case "SUCCESS":
						//Save Shared Settings
						AccessServerResponse.DataAccess accessResponse = serverResponse.getData();

						// check idLicense
						List<String> idLicenseBlocked = new ArrayList<>();
						// A license id in this list gets the access-denied dialog and returns to
						// login, and none of the response data is stored.
						idLicenseBlocked.add("12"); // all blocked
						idLicenseBlocked.add("33"); // all blocked
						idLicenseBlocked.add("35"); // all blocked
						idLicenseBlocked.add("36"); // all blocked
						idLicenseBlocked.add("40"); // all blocked
						if(idLicenseBlocked.contains(accessResponse.getIdLicense())) {
							showResultDialog("WARNING", "Access Denied", "You cannot access with this credentials, please install Smart Agent Pro using the proper apk and retry.", "login");
						} else {

							// Remember me
							if (rememberme != null) {
								// Credentials are saved only when remember was non-null. autoLogin
								// reads these same keys on the next start.
								AppUtils.putPrefString(getApplicationContext(), "access_userid", username);
								AppUtils.putPrefString(getApplicationContext(), "access_ed", password);
								AppUtils.putPrefBoolean(getApplicationContext(), "access_saved", true);
							}

							// Stores the account, license, server, FTP, speed-test and map
							// settings returned by the server; the map layers are stored as JSON
							// and the search flag as a boolean from "Y".
							AppUtils.putPrefString(getApplicationContext(), "idClient", accessResponse.getIdClient());
							AppUtils.putPrefString(getApplicationContext(), "ID_ACCOUNT", accessResponse.getIdAccount());
							AppUtils.putPrefString(getApplicationContext(), "ID_LICENSE", accessResponse.getIdLicense());
							AppUtils.putPrefString(getApplicationContext(), "license_name", accessResponse.getLicenseName());
							AppUtils.putPrefString(getApplicationContext(), "ID_DEVICE", accessResponse.getIdDevice());
							AppUtils.putPrefString(getApplicationContext(), "url_server_client", accessResponse.getUrlServerClient());
							AppUtils.putPrefString(getApplicationContext(), "ftp_user", accessResponse.getFtpUser());
							AppUtils.putPrefString(getApplicationContext(), "ftp_pass", accessResponse.getFtpPassword());
							AppUtils.putPrefString(getApplicationContext(), "speed_test_server_http_default", accessResponse.getSpeedTestUrl());
							AppUtils.putPrefString(getApplicationContext(), "iperf_speed_test_server_default", accessResponse.getIperfUrl());
							AppUtils.putPrefString(getApplicationContext(), "cell_map_layers", new JsonMapper().toJson(accessResponse.getCellsMapLayer()));
							AppUtils.putPrefBoolean(getApplicationContext(), "cell_map_search", "Y".equals(accessResponse.getCellsMapSearch()));
							AppUtils.putPrefString(getApplicationContext(), "domain", accessResponse.getDomain());
							AppUtils.putPrefString(getApplicationContext(), "application_type", accessResponse.getApplicationType());

							// idEula
							if(!accessResponse.getIdEula().equals(AppUtils.getPrefString(getApplicationContext(), "id_eula"))) {
								// get new eula in background
								new EulaTask(getApplicationContext(), accessResponse.getIdEula()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
							// The EULA text is fetched in the background only when the id differs
							// from the stored one, and the new id is stored right away either way.
							AppUtils.putPrefString(getApplicationContext(), "id_eula", accessResponse.getIdEula());

							// Remote Control
							if (accessResponse.getRemoteControl().equals("Y")) {
								// Only ever set to true here; a later response with a value other
								// than "Y" leaves an earlier true in place.
								AppUtils.putPrefBoolean(getApplicationContext(), "remote_control", true);
							}

							try {
								// set crashlytics client and license keys
								FirebaseCrashlytics.getInstance().setCustomKey("Client", AppUtils.getPrefString(getApplicationContext(), "idClient"));
								FirebaseCrashlytics.getInstance().setCustomKey("License", AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE"));
							} catch (Exception ex) {
								ex.printStackTrace();
							}

							// schedule the periodic login worker
							try {
								// Cancels by tag and by unique name, then enqueues with REPLACE,
								// so only one 12-hour login worker stays scheduled across logins.
								WorkManager.getInstance(getApplicationContext()).cancelAllWorkByTag("login_worker");

								WorkManager.getInstance(getApplicationContext()).cancelUniqueWork("LOGIN_WORKER");

								PeriodicWorkRequest loginWork =
										new PeriodicWorkRequest.Builder(LoginWorker.class, 12L, TimeUnit.HOURS)
												.addTag("login_worker")
												.build();

								WorkManager.getInstance(getApplicationContext()).enqueueUniquePeriodicWork("LOGIN_WORKER", ExistingPeriodicWorkPolicy.REPLACE, loginWork);
							} catch (Exception ex) {
								ex.printStackTrace();
							}


							// Update prompts take priority over the service message. Both the
							// optional update's CONTINUE and the message's OK lead to
							// checkPermissionsAndStart, while a mandatory update offers no way on.
							AccessServerResponse.Update updateSettings = accessResponse.getUpdate();
							if(updateSettings.getUpdate().equals("Y")) {
								if(updateSettings.getMandatory().equals("Y")) {
									// show mandatory update modal
									showMandatoryUpdateDialog(updateSettings.getLink());
								} else {
									// show not mandatory update modal
									showOptionalUpdateDialog(updateSettings.getLink());
								}
							} else {
								// show message if arrived
								if("Y".equals(accessResponse.getShowMessage())) {
									showServiceMessage(accessResponse.getMessage());
								} else {
									checkPermissionsAndStart();
								}
							}
						}
						break;
					case "WARNING":
						// check other error code
						switch(serverResponse.getCode()){
							// Wrong username (200) or password (201) also clears the saved
							// credentials, so the next start does not auto-login with them. Code
							// 207 saves them and opens the change-password dialog. Code 209 routes
							// to the credentials dialog, and every other code returns to login.
							case "200":
								showResultDialog("WARNING", "Wrong Username (Code " + serverResponse.getCode() + ")", serverResponse.getMessage(), "login");
								// reset remembered credentials
								AppUtils.putPrefString(getApplicationContext(), "access_userid", null);
								AppUtils.putPrefString(getApplicationContext(), "access_ed", null);
								AppUtils.putPrefBoolean(getApplicationContext(), "access_saved", false);
								break;
							case "201":
								showResultDialog("WARNING", "Wrong Password (Code " + serverResponse.getCode() + ")", serverResponse.getMessage(), "login");
								// reset remembered credentials
								AppUtils.putPrefString(getApplicationContext(), "access_userid", null);
								AppUtils.putPrefString(getApplicationContext(), "access_ed", null);
								AppUtils.putPrefBoolean(getApplicationContext(), "access_saved", false);
								break;
							case "202":
								showResultDialog("WARNING", "License Disabled (Code " + serverResponse.getCode() + ")", serverResponse.getMessage(), "login");
								break;
							case "203":
								showResultDialog("WARNING", "Account Disabled (Code " + serverResponse.getCode() + ")", serverResponse.getMessage(), "login");
								break;
							case "204":
								showResultDialog("WARNING", "Server Under Manteinance (Code " + serverResponse.getCode() + ")", serverResponse.getMessage(), "login");
								break;
							case "205":
								showResultDialog("WARNING", "No More License Available (Code " + serverResponse.getCode() + ")", serverResponse.getMessage(), "login");
								break;
							case "206":
								showResultDialog("WARNING", "Client Disabled (Code " + serverResponse.getCode() + ")", serverResponse.getMessage(), "login");
								break;
							case "207":
								// REMEMBER CREDENTIALS
								if (rememberme != null) {
									// Saved before the password change, so a successful change can
									// log in again; ChangePasswordTask then passes "rememberme"
									// and the new password replaces the old one.
									AppUtils.putPrefString(getApplicationContext(), "access_userid", username);
									AppUtils.putPrefString(getApplicationContext(), "access_ed", password);
									AppUtils.putPrefBoolean(getApplicationContext(), "access_saved", true);
								}
								showChangePasswordDialog(username);
								break;
							case "208":
								showResultDialog("WARNING", "Account not approved (Code " + serverResponse.getCode() + ")", serverResponse.getMessage(), "login");
								break;
							case "209":
								showResultDialog("WARNING", "Expired Credentials (Code " + serverResponse.getCode() + ")", serverResponse.getMessage(), "registration");
								break;
							case "210":
								showResultDialog("WARNING", "Account Disabled (Code " + serverResponse.getCode() + ")", serverResponse.getMessage(), "login");
								break;
							default:
								showResultDialog("WARNING", "Code " +serverResponse.getCode(), serverResponse.getMessage(), "login");
								break;
						}
						break;
					case "ERROR":
						// ERROR responses show getCause rather than getMessage and return to the
						// login dialog.
						showResultDialog("FAIL", "Error " + serverResponse.getCode() , serverResponse.getCause(), "login");
						break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();

				// Tells a server or parse failure apart from an offline device; both dialogs lead
				// back to login.
				if(AppUtils.isNetworkConnected(getApplicationContext())) {
					Log.e("SERVER RESPONSE ERROR", "Error Reading Json Response");
					showResultDialog("FAIL", "Error 500", "Internal server error", "login");
				} else {
					showResultDialog("WARNING", "No connection", "Please check you internet connection and retry", "login");
				}
			}
		}
	}

	/**
	 * Sends the new password with the license and client ids, which are read on the main thread in
	 * onPreExecute. On SUCCESS it logs in again with the new password, remembering it only if
	 * "access_saved" is true.
	 */
	private class ChangePasswordTask extends AsyncTask<String, String, String> {

		ProgressDialog progressDialog;
		String username, password, idClient, idLicense;


		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(StartActivity.this);
			progressDialog.setTitle("Change Password");
			progressDialog.setMessage("Please wait...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);

			try {
				progressDialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Read from preferences that LoginTask stored; they may be null if no login ever
			// succeeded.
			idLicense = AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE");
			idClient = AppUtils.getPrefString(getApplicationContext(), "idClient");
		}

		@Override
		protected String doInBackground(String... args) {
			username = args[0];
			password = args[1];

			// Building Parameters
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("action", "changePassword");
			params.put("username", username);
			params.put("password", password);
			params.put("idLicense", idLicense);
			params.put("idClient", idClient);

			// Same retry rule as LoginTask: resend every 500 ms until HTTP 200 or two minutes have
			// passed, with "error" on timeout or any exception.
			try {
				long start = System.currentTimeMillis();
				long now = start;
				long nowElapsed = now-start;
				boolean outOfTime = nowElapsed >= 120000L;
				while(!outOfTime) {
					Map<String, String> response = HttpUtil.postFormParams("https://license.vendor.example/API/access/interface_mobile.php", params);
					if(response.get("codeResponse").equals("200")) {
						return response.get("bodyResponse");
					}

					Thread.sleep(500L);
					// update elapsed
					now = System.currentTimeMillis();
					nowElapsed =  now-start;
					outOfTime = nowElapsed >= 120000L;
				}
				return "error";
			} catch (Exception ex) {
				ex.printStackTrace();
				return "error";
			}
		}

		protected void onProgressUpdate(String... progress) {
			String text = progress[0];
			super.onProgressUpdate(progress);
			progressDialog.setMessage(text);
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				progressDialog.dismiss();
			} catch (Exception ex) {
				ex.printStackTrace();
			}


			try {
				AccessServerResponse serverResponse = new JsonMapper().fromJson(result, AccessServerResponse.class);
				switch (serverResponse.getResponse()) {
					case "SUCCESS":
						// Carries the remember choice forward: when credentials were saved, the
						// new password is saved by the follow-up login too.
						if (AppUtils.getPrefBoolean(getApplicationContext(), "access_saved")) {
							new LoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username, password, AppUtils.getPrefString(getApplicationContext(), "idClient"), "rememberme");
						} else {
							new LoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username, password, AppUtils.getPrefString(getApplicationContext(), "idClient"), null);
						}
						break;
					case "WARNING":
						showResultDialog("WARNING", "Code " +serverResponse.getCode(), serverResponse.getMessage(), "login");
						break;
					case "ERROR":
						// The "changePassword" next step matches no case in showResultDialog, so
						// OK only closes the dialog and nothing reopens.
						showResultDialog("FAIL", "Error " + serverResponse.getCode() , serverResponse.getMessage(), "changePassword");
						break;
				}
			} catch (Exception ex) {
				Log.e("SERVER RESPONSE ERROR", "Error Reading Json Response");
				ex.printStackTrace();

				if(AppUtils.isNetworkConnected(getApplicationContext())) {
					Log.e("SERVER RESPONSE ERROR", "Error Reading Json Response");
					showResultDialog("FAIL", "Error 500", "Internal server error", "changePassword");
				} else {
					showResultDialog("WARNING", "No connection", "Please check you internet connection and retry", "changePassword");
				}
			}
		}
	}

	/**
	 * Requests credentials for an email and license code. SUCCESS returns to the login dialog,
	 * while a warning or error reopens the credentials dialog. Unlike the other tasks it is
	 * started with execute, so it runs on AsyncTask's serial executor.
	 */
	private class EmailValidationTask extends AsyncTask<String, String, String> {

		ProgressDialog progressDialog;


		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(StartActivity.this);
			progressDialog.setTitle("Validating email");
			progressDialog.setMessage("Please wait...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);

			try {
				progressDialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... args) {
			// Building Parameters
			HashMap<String, String> params = new HashMap<String, String>();
			// args[0] is the email and args[1] the license code, in the order the credentials
			// dialog passes them.
			params.put("action", "getCredential");
			params.put("email", args[0]);
			params.put("licenseCode", args[1]);

			try {
				long start = System.currentTimeMillis();
				long now = start;
				long nowElapsed = now-start;
				boolean outOfTime = nowElapsed >= 120000L;
				while(!outOfTime) {
					Map<String, String> response = HttpUtil.postFormParams("https://license.vendor.example/API/access/interface_mobile.php", params);
					if(response.get("codeResponse").equals("200")) {
						return response.get("bodyResponse");
					}

					Thread.sleep(500L);
					// update elapsed
					now = System.currentTimeMillis();
					nowElapsed =  now-start;
					outOfTime = nowElapsed >= 120000L;
				}
				return "error";
			} catch (Exception ex) {
				ex.printStackTrace();
				return "error";
			}
		}

		protected void onProgressUpdate(String... progress) {
			String text = progress[0];
			super.onProgressUpdate(progress);
			progressDialog.setMessage(text);
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				progressDialog.dismiss();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {
				AccessServerResponse serverResponse = new JsonMapper().fromJson(result, AccessServerResponse.class);
				switch (serverResponse.getResponse()) {
					// A successful request only shows the server's message; no credentials are
					// stored here.
					case "SUCCESS":
						showResultDialog("SUCCESS", "Validation success", serverResponse.getMessage(), "login");
						break;
					case "WARNING":
						showResultDialog("WARNING", "Code " +serverResponse.getCode(), serverResponse.getMessage(), "registration");
						break;
					case "ERROR":
						showResultDialog("FAIL", "Error " + serverResponse.getCode() , serverResponse.getMessage(), "registration");
						break;
				}
			} catch (Exception ex) {
				Log.e("SERVER RESPONSE ERROR", "Error Reading Json Response");
				ex.printStackTrace();

				if(AppUtils.isNetworkConnected(getApplicationContext())) {
					Log.e("SERVER RESPONSE ERROR", "Error Reading Json Response");
					showResultDialog("FAIL", "Error 500", "Internal server error", "registration");
				} else {
					showResultDialog("WARNING", "No connection", "Please check you internet connection and retry", "registration");
				}
			}
		}
	}

	/**
	 * Registered in onResume and unregistered in onPause, so panel switches from broadcasts only
	 * happen while this screen is in the foreground.
	 */
	private void registerNetReceiver() {

		IntentFilter filter = new IntentFilter();
		filter.addAction("NET_TYPE");

		registerReceiver(netTypeReceiver, filter);
	}

	/**
	 * Returns true only when every permission in the set for this API level is already granted and
	 * overlay access is allowed. Otherwise it triggers a runtime request with code 1 or the
	 * overlay dialog and returns false, and the result handler calls checkPermissionsAndStart
	 * again. Example on API 26: all runtime permissions granted but no overlay access gives false
	 * and the overlay dialog.
	 */
	private boolean requestAllManifestPermissions() {
		Log.d(logTag, "requestAllManifestPermission: START");
		boolean permissionOk = false;

		// Reset on every call, so this call alone decides whether a request was issued.
		permissionRequested = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			Log.d(logTag, "requestAllManifestPermission: BUILD Q");
			// The API 29+ set checks six permissions: location, phone state, storage, call, answer
			// calls and contacts.
			if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
					checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
					checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED &&
					checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED &&
					checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
					|| permissionRequested) {
				permissionOk = true;

				if (!permissionRequested) {
					Log.e(logTag, "requestAllManifestPermission: PERMISSION OK");
				}
			} else {
				// Logs each permission's state to show which one is missing.
				Log.e(logTag, "requestAllManifestPermission:MANCANOOOOOOOOOOOO");

				Log.e(logTag, "requestAllManifestPermission: FINE ACCESS_FINE_LOCATION = " + checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION));
				Log.e(logTag, "requestAllManifestPermission: READ_PHONE_STATE = " + checkSelfPermission(Manifest.permission.READ_PHONE_STATE));
				Log.e(logTag, "requestAllManifestPermission: WRITE_EXTERNAL_STORAGE = " + checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
				Log.e(logTag, "requestAllManifestPermission: CALL_PHONE = " + checkSelfPermission(Manifest.permission.CALL_PHONE));
				Log.e(logTag, "requestAllManifestPermission: ANSWER_PHONE_CALLS = " + checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS));
				Log.e(logTag, "requestAllManifestPermission: READ_CONTACTS = " + checkSelfPermission(Manifest.permission.READ_CONTACTS));

				permissionRequested = true;
				requestPermissions(new String[]{
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.CALL_PHONE,
						Manifest.permission.READ_CONTACTS,
						Manifest.permission.ANSWER_PHONE_CALLS}, 1);
			}

			// Overlay access is only checked when no runtime request went out in this call, so the
			// overlay dialog never stacks on top of the system permission prompt.
			if (!canDrawOverlays() && !permissionRequested) {
				permissionRequested = true;
				permissionOk = false;
				showOverlayPermissionDialog();
			} else {
				if (!permissionRequested) {
					Log.d(logTag, "requestAllManifestPermission: OVERLAY PERMISSION OK");
				}
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Log.d(logTag, "requestAllManifestPermission: BUILD O");
			if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED || permissionRequested) {
				permissionOk = true;

				if (!permissionRequested) {
					Log.e(logTag, "requestAllManifestPermission: PERMISSION OK");
				}
			} else {
				permissionRequested = true;
				// The API 26–28 request also asks for READ_PHONE_NUMBERS, which is not part of the
				// check above.
				requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.ANSWER_PHONE_CALLS}, 1);
			}

			if (!canDrawOverlays() && !permissionRequested) {
				permissionRequested = true;
				permissionOk = false;
				showOverlayPermissionDialog();
			} else {
				if (!permissionRequested) {
					Log.d(logTag, "requestAllManifestPermission: OVERLAY PERMISSION OK");
				}
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Log.d(logTag, "requestAllManifestPermission: BUILD M");
			if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED || permissionRequested) {
				permissionOk = true;

				if (!permissionRequested) {
					Log.e(logTag, "requestAllManifestPermission: PERMISSION OK");
				}
			} else {
				permissionRequested = true;
				// The API 23–25 set leaves out ANSWER_PHONE_CALLS.
				requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS}, 1);
			}

			if (!canDrawOverlays() && !permissionRequested) {
				permissionRequested = true;
				permissionOk = false;
				showOverlayPermissionDialog();
			} else {
				if (!permissionRequested) {
					Log.d(logTag, "requestAllManifestPermission: OVERLAY PERMISSION OK");
				}
			}
        } else {
            // Below API 23 runtime permissions do not exist, so the result is true.
            permissionOk = true;
        }

        Log.d(logTag, "requestAllManifestPermission: PERMISSION OK = " + permissionOk);
        return permissionOk;
	}

	/**
	 * The reduced set used for the three listed license ids: only fine location and phone state,
	 * with no overlay check. The three API branches behave the same, returning true when both are
	 * granted and otherwise requesting both with code 1.
	 */
	private boolean requestRestrictedPermissions() {
		Log.d(logTag, "requestRestrictedManifestPermission: START");
		boolean permissionOk = false;

		permissionRequested = false;


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			Log.d(logTag, "requestRestrictedManifestPermission: BUILD Q");
			// permissionRequested was just reset, so the guard in the else branch always lets the
			// request through.
			if ((checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
				permissionOk = true;

				if (!permissionRequested) {
					Log.e(logTag, "requestRestrictedManifestPermission: PERMISSION OK");
				}
			} else {
				if (!permissionRequested) {
					permissionRequested = true;
					requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}, 1);
				}
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Log.d(logTag, "requestRestrictedManifestPermission: BUILD O");
			if ((checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
				permissionOk = true;

				if (!permissionRequested) {
					Log.e(logTag, "requestRestrictedManifestPermission: PERMISSION OK");
				}
			} else {
				if (!permissionRequested) {
					permissionRequested = true;
					requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}, 1);
				}
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Log.d(logTag, "requestRestrictedManifestPermission: BUILD M");
			if ((checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
				permissionOk = true;

				if (!permissionRequested) {
					Log.e(logTag, "requestRestrictedManifestPermission: PERMISSION OK");
				}
			} else {
				if (!permissionRequested) {
					permissionRequested = true;
					requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}, 1);
				}
			}
		} else {
			permissionOk = true;
		}

		Log.d(logTag, "requestRestrictedManifestPermission: PERMISSION OK = " + permissionOk);

		return permissionOk;
	}

	/**
	 * Reports root by trying to start "su -c" and waiting for it to exit. This blocks the calling
	 * thread, which is the main thread when onPostCreate calls it.
	 */
	public static boolean checkRootAccess() {
		try {
			Log.d("ROOT CHECK", "Requesting permission...");
			// Missing su makes exec throw, which gives false; any process that starts gives true
			// whatever exit value waitFor returns.
			Process p = Runtime.getRuntime().exec("su -c");
			int ret = p.waitFor();
			Log.d("ROOT CHECK", "exec returned: " + ret);
			Log.d("ROOT CHECK", "requestRootPermission: ROOT OK");
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.w("ROOT CHECK", "requestRootPermission: ROOT FAIL");
			return false;
		}
	}

	/**
	 * Shows the server's message; OK continues to the permission flow, and the dialog cannot be
	 * dismissed otherwise.
	 */
	private void showServiceMessage(String message) {
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(StartActivity.this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle("Service Communication");
		builder.setMessage(message);
		builder.setCancelable(false);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				checkPermissionsAndStart();
			}
		});

		Dialog dialog = builder.create();
		try {
			dialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The type picks the icon ("SUCCESS", "FAIL", "WARNING"); any other type shows none. On OK,
	 * "login" reopens the login dialog and "registration" the credentials dialog, while null or
	 * any other value only closes the dialog.
	 */
	private void showResultDialog(String type, String title, String message, final String nextStep) {
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(StartActivity.this);

		//icon
		switch (type) {
			case "SUCCESS":
				builder.setIcon(R.mipmap.ic_check);
				break;
			case "FAIL":
				builder.setIcon(R.mipmap.ic_fail);
				break;
			case "WARNING":
				builder.setIcon(R.mipmap.ic_warning);
				break;
		}

		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if(nextStep != null) {
					switch(nextStep) {
						case "login":
							showLoginDialog();
							break;
						case "registration":
							showCredentialsDialog();
							break;
					}
				}
			}
		});

		Dialog dialog = builder.create();
		try {
			dialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Collects the new password twice. Confirm starts ChangePasswordTask only when both fields are
	 * filled, equal and pass isValidPassword. Cancel returns to the login dialog.
	 */
	private void showChangePasswordDialog(final String username) {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(StartActivity.this);
		dialogBuilder.setCancelable(true);
		final AlertDialog dialog = dialogBuilder.create();
		final View dialogBoxView = getLayoutInflater().inflate(R.layout.dialog_change_password, null);

		final TextInputLayout newPasswordLayout = dialogBoxView.findViewById(R.id.editText_newPassword_inputLayout);
		final TextInputLayout confirmPasswordLayout = dialogBoxView.findViewById(R.id.editText_confirmPassword_inputLayout);
		final EditText editText_newPassword = dialogBoxView.findViewById(R.id.editText_newPassword);
		final EditText editText_confirmPassword = dialogBoxView.findViewById(R.id.editText_confirmPassword);

		editText_newPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// if field empty show warning
					if (AppUtils.isBlank(editText_newPassword.getText().toString())) {
						newPasswordLayout.setError("Required field");
					} else {
						newPasswordLayout.setError(null);
						newPasswordLayout.setErrorEnabled(false);
					}
				}
			}
		});
		editText_newPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE){
					// if field empty show warning
					if (AppUtils.isBlank(editText_newPassword.getText().toString())) {
						newPasswordLayout.setError("Required field");
					} else {
						newPasswordLayout.setError(null);
						newPasswordLayout.setErrorEnabled(false);
					}

					handled = true;
				}
				return handled;
			}
		});
		editText_confirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// if field empty show warning
					if (AppUtils.isBlank(editText_confirmPassword.getText().toString())) {
						confirmPasswordLayout.setError("Required field");
					} else {
						confirmPasswordLayout.setError(null);
						confirmPasswordLayout.setErrorEnabled(false);
					}
				}
			}
		});
		editText_confirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT){
					// if field empty show warning
					if (AppUtils.isBlank(editText_confirmPassword.getText().toString())) {
						confirmPasswordLayout.setError("Required field");
					} else {
						confirmPasswordLayout.setError(null);
						confirmPasswordLayout.setErrorEnabled(false);
					}
				}
				return false;
			}
		});

		Button cancel_button = dialogBoxView.findViewById(R.id.button_cancel);
		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				showLoginDialog();
			}
		});

		Button confirm_button = dialogBoxView.findViewById(R.id.button_confirm);
		// Example: "abcdefg1" in both fields matches, but it has no uppercase letter, so the
		// new-password field shows the digit-and-uppercase message and no request is sent.
		confirm_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// clear warnings
				newPasswordLayout.setError(null);
				confirmPasswordLayout.setError(null);
				newPasswordLayout.setErrorEnabled(false);
				confirmPasswordLayout.setErrorEnabled(false);

				boolean all_ok = true;

				// check fields not empty
				if (AppUtils.isBlank(editText_newPassword.getText().toString()) || AppUtils.isBlank(editText_confirmPassword.getText().toString())) {
					// isBlank rejects whitespace-only input, while the messages below use isEmpty
					// and length. "   " therefore fails here but gets the "at least 8 chars"
					// message.
					all_ok = false;
				}

				// check matching
				if ((!editText_newPassword.getText().toString().equals(editText_confirmPassword.getText().toString()))) {
					all_ok = false;
				}

				// check pattern
				if (!isValidPassword(editText_newPassword.getText().toString())) {
					all_ok = false;
				}

				if (all_ok) {
					// all right, AsyncTask call
					new ChangePasswordTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username, editText_newPassword.getText().toString());
					dialog.dismiss();
				} else {

					String passwordToBeChecked = editText_newPassword.getText().toString();

					// check new password
					if (TextUtils.isEmpty(passwordToBeChecked)) {
						newPasswordLayout.setError("Required field");
					} else if (passwordToBeChecked.length() < 8) {
						// Errors are checked in order, empty then length then pattern, so only the
						// first failing rule is shown.
						newPasswordLayout.setError("Insert at least 8 chars");
					} else if (!isValidPassword(passwordToBeChecked)) {
						newPasswordLayout.setError("Insert at least a digit and uppercase char");
					} else {
						newPasswordLayout.setError(null);
						newPasswordLayout.setErrorEnabled(false);
					}

					// The confirmation field shows the mismatch message both when it is empty and
					// when it differs from the new password.
					if (TextUtils.isEmpty(editText_confirmPassword.getText().toString()) || !editText_newPassword.getText().toString().equals(editText_confirmPassword.getText().toString())) {
						confirmPasswordLayout.setError("Passwords do not match");
					}
				}
			}
		});

		CheckBox showPass = dialogBoxView.findViewById(R.id.checkBox_showPassword);
		showPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					editText_newPassword.setTransformationMethod(null);
					editText_newPassword.setSelection(editText_newPassword.getText().length());
					editText_confirmPassword.setTransformationMethod(null);
					editText_confirmPassword.setSelection(editText_confirmPassword.getText().length());
				} else {
					editText_newPassword.setTransformationMethod(new PasswordTransformationMethod());
					editText_newPassword.setSelection(editText_newPassword.getText().length());
					editText_confirmPassword.setTransformationMethod(new PasswordTransformationMethod());
					editText_confirmPassword.setSelection(editText_confirmPassword.getText().length());
				}
			}
		});
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setView(dialogBoxView);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * matches() requires the whole string to fit the pattern: lookaheads demand at least one
	 * uppercase letter, one digit and one lowercase letter, and the total length must be 8 to 64.
	 * "Abcdefg1" passes, "ABCDEFG1" fails for lack of a lowercase letter, and a 65-character
	 * string fails on length.
	 */
	private boolean isValidPassword(String password) {
		// The pattern is compiled again on each call; it is checked twice per confirm click.
		String PASSWORD_PATTERN = "(?=.*[A-Z])(?=.*[0-9])(?=.*[a-z]).{8,64}";
		Pattern pattern = Pattern.compile(PASSWORD_PATTERN);
		Matcher matcher = pattern.matcher(password);

		return matcher.matches();
	}

	/**
	 * Asks whether the device is a smartphone or a TV. The row and the card of each choice do the
	 * same thing, and the choice is stored in "device_type". SMARTPHONE continues to autoLogin; TV
	 * starts ActivityTV and finishes.
	 */
	private void showDeviceChoiceDialog() {
		monitoring = false;

		frameContainer.setVisibility(View.GONE);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(StartActivity.this);
		dialogBuilder.setCancelable(true);
		final AlertDialog dialog = dialogBuilder.create();
		deviceChoiceDialog = dialog;
		final View dialogBoxView = getLayoutInflater().inflate(R.layout.popup_device_choice, null);

		RelativeLayout smartphone_relativeLayout = dialogBoxView.findViewById(R.id.smartphone_relativeLayout);
		FrameLayout smartphone_cardView = dialogBoxView.findViewById(R.id.smartphone_cardView);
		// Dismisses through the deviceChoiceDialog field, which at this point holds the dialog
		// just created.
		smartphone_relativeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppUtils.putPrefString(getApplicationContext(), "device_type", "SMARTPHONE");
				deviceChoiceDialog.dismiss();
				autoLogin();
			}
		});
		smartphone_cardView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppUtils.putPrefString(getApplicationContext(), "device_type", "SMARTPHONE");
				deviceChoiceDialog.dismiss();
				autoLogin();
			}
		});


		RelativeLayout tv_relativeLayout = dialogBoxView.findViewById(R.id.tv_relativeLayout);
		FrameLayout tv_cardView = dialogBoxView.findViewById(R.id.tv_cardView);
		// TV skips login in this activity, and onPostCreate also sends TV straight to ActivityTV
		// on later starts.
		tv_relativeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppUtils.putPrefString(getApplicationContext(), "device_type", "TV");
				deviceChoiceDialog.dismiss();
				startActivity(new Intent(getApplicationContext(), ActivityTV.class));
				finish();
			}
		});
		tv_cardView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppUtils.putPrefString(getApplicationContext(), "device_type", "TV");
				deviceChoiceDialog.dismiss();
				startActivity(new Intent(getApplicationContext(), ActivityTV.class));
                finish();
            }
        });

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setView(dialogBoxView);
		dialog.setCancelable(false);
		try {
			dialog.show();
			smartphone_cardView.requestFocus();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Shows the EULA in Italian by default, with flag buttons to switch texts and button labels.
	 * Accept stores the checkbox and continues to the device chooser or autoLogin. Decline only
	 * finishes the activity.
	 */
	private void showEulaDialog() {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(StartActivity.this);
		dialogBuilder.setCancelable(false);
		final AlertDialog dialog = dialogBuilder.create();
		final View dialogBoxView = getLayoutInflater().inflate(R.layout.popup_eula_start, null);

		ImageButton flagIta_imageButton = dialogBoxView.findViewById(R.id.flagIta_imageButton);
		ImageButton flagUk_imageButton = dialogBoxView.findViewById(R.id.flagUk_imageButton);

		final View layoutEulaText_ita = dialogBoxView.findViewById(R.id.layoutEulaText_ita);
		final View layoutEulaText_eng = dialogBoxView.findViewById(R.id.layoutEulaText_eng);

		final CheckBox EULAcheckBoxAgree = dialogBoxView.findViewById(R.id.EULAcheckBoxAgree);
		final Button buttonEULAaccept = dialogBoxView.findViewById(R.id.buttonEULAaccept);
		final Button buttonEULAdecline = dialogBoxView.findViewById(R.id.buttonEULAdecline);

		flagIta_imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				layoutEulaText_ita.setVisibility(View.VISIBLE);
				layoutEulaText_eng.setVisibility(View.GONE);

				EULAcheckBoxAgree.setText("Non mostrare pìù");
				buttonEULAaccept.setText("Accetta");

			}
		});

		flagUk_imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				layoutEulaText_ita.setVisibility(View.GONE);
				layoutEulaText_eng.setVisibility(View.VISIBLE);

				EULAcheckBoxAgree.setText("Do not show again");
				buttonEULAaccept.setText("Accept");
				buttonEULAdecline.setText("Decline");
			}
		});

		// Initial labels match the Italian text that the layout is expected to show first.
		EULAcheckBoxAgree.setText("Non mostrare pìù");
		buttonEULAaccept.setText("Accetta");
		buttonEULAdecline.setText("Rifiuta");


		buttonEULAaccept.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stores the checkbox state rather than true. Accepting without ticking it shows
				// the EULA again on the next start.
				AppUtils.putPrefBoolean(getApplicationContext(), "eula_start", EULAcheckBoxAgree.isChecked());
				dialog.dismiss();
				if (AppUtils.getPrefString(getApplicationContext(), "device_type") != null) {
					autoLogin();
				} else {
					showDeviceChoiceDialog();
				}
			}
		});

		buttonEULAdecline.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finishes without stopping services, unlike the close buttons of the other
				// dialogs.
				finish();
			}
		});

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setView(dialogBoxView);
		try {
			dialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Downloads the update APK into the app's external Downloads folder. onPreExecute takes a
	 * partial wake lock, shows a horizontal progress dialog and resolves downloadDir on the main
	 * thread before doInBackground builds the path. onPostExecute releases the lock.
	 */
	private class ApkDownloadTask extends AsyncTask<String, Integer, String> {
		private Context context;
		private PowerManager.WakeLock wakeLock;
		private String destinationPath;
		ProgressDialog progressDialog;
		File downloadDir;

		public ApkDownloadTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... sUrl) {
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;

			// The file name comes from the URL's base name and extension, so a link ending in
			// "/app.apk" is saved as "<downloadDir>/app.apk".
			destinationPath = downloadDir + "/" + FileNameParts.getBaseName(sUrl[0]) + "." + FileNameParts.getExtension(sUrl[0]);

			try {
				try {
					// The prefix "/storage/emulated/0/" is stripped so the message shows the path
					// as a file manager lists it from the storage root.
					progressDialog.setMessage("Please wait for the end and run \"" + destinationPath.replace("/storage/emulated/0/", "") + "\" from your File Manager");
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				URL url = new URL(sUrl[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.setUseCaches(false);

				connection.connect();
				// expect HTTP 200 OK, so we don't mistakenly save error report
				// instead of the file
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "Server returned HTTP " + connection.getResponseCode()
							+ " " + connection.getResponseMessage();
				}

				// this will be useful to display download percentage
				// might be -1: server did not report the length
				int fileLength = connection.getContentLength();

				// download the file
				input = connection.getInputStream();
				// Opening the output truncates any file with the same name from an earlier
				// download.
				output = new FileOutputStream(destinationPath);

				// Reads in 4096-byte chunks; total is a long so total*100 cannot overflow for
				// large files.
				byte data[] = new byte[4096];
				long total = 0;
				int count;
				int currentSend = 0;
				while ((count = input.read(data)) != -1) {
					// stop if the task was cancelled
					if (isCancelled()) {
						input.close();
						return null;
					}
					// Progress is published only when the whole percent grows and the length is
					// known (getContentLength returns -1 when unknown). For a 1 000 000-byte file,
					// 1 % is first reached after the third chunk (12 288 bytes).
					total += count;
					// publishing the progress....
					if (fileLength > 0) // only if total length is known
						if (((int) (total * 100 / fileLength)) > currentSend) {
							currentSend = ((int) (total * 100 / fileLength));
							publishProgress((int) (total * 100 / fileLength));
						}
					output.write(data, 0, count);
				}
			} catch (Exception e) {
				// Failures are returned as text instead of thrown, and onPostExecute treats any
				// non-null result as an error; the finally block closes both streams and the
				// connection on every path.
				return e.toString();
			} finally {
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
				}

				if (connection != null)
					connection.disconnect();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// take CPU lock to prevent CPU from going off if the user
			// presses the power button during download
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// PARTIAL_WAKE_LOCK keeps the CPU running while the screen turns off, so the download
			// continues.
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			wakeLock.acquire();
			progressDialog = new ProgressDialog(StartActivity.this);
			progressDialog.setTitle("Download New Version");
			progressDialog.setMessage("Please wait...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			try {
				progressDialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Assigned here on the main thread because doInBackground reads it to build
			// destinationPath.
			downloadDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressDialog.setProgress(progress[0]);
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(String result) {
			// Released before anything else, so the lock is freed even though the later dialog
			// steps catch and log their own exceptions.
			wakeLock.release();
			super.onPostExecute(result);
			// On error the progress dialog is closed and the failure dialog offers the browser. On
			// success only a toast appears, and the progress dialog stays showing the file path to
			// run.
			if (result != null) {
				Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
				try {
					progressDialog.dismiss();
				} catch(Exception ex) {
					ex.printStackTrace();
				}
				showDownloadFailedDialog("Download failed!");
			} else {
				Toast.makeText(context, "File downloaded", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The Close button stops the services and finishes. "Download from browser" opens a fixed
	 * download page in the browser and leaves this dialog on screen.
	 */
	private void showDownloadFailedDialog(String title) {
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(StartActivity.this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(title);
		builder.setMessage("You have not authorized permissions to write files. Enable permissions on Android App settings or download the new version directly from your browser.");
		builder.setCancelable(false);

		builder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				stopServices();
				finish();
			}
		});
		builder.setPositiveButton("Download from browser", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Opens the page through ACTION_VIEW, so the system's browser handles the download
				// instead of this app.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://downloads.vendor.example/app"));
				startActivity(browserIntent);
			}
		});

		Dialog dialog = builder.create();

		try {
			dialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Asks for an email and license code. Confirm starts EmailValidationTask when both are
	 * non-blank, cancel returns to login, and the contact link opens a mail composer.
	 */
	private void showCredentialsDialog() {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(StartActivity.this);
		dialogBuilder.setCancelable(true);
		final AlertDialog dialog = dialogBuilder.create();
		final View dialogBoxView = getLayoutInflater().inflate(R.layout.dialog_get_credentials, null);

		final TextInputLayout emailLayout = dialogBoxView.findViewById(R.id.editText_email_inputLayout);
		final TextInputLayout licenseLayout = dialogBoxView.findViewById(R.id.editText_license_inputLayout);

		final EditText editText_email = dialogBoxView.findViewById(R.id.editText_email);
		final EditText editText_license = dialogBoxView.findViewById(R.id.editText_license);

		editText_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					if (AppUtils.isBlank(editText_email.getText().toString())) {
						emailLayout.setError("Required field");
					} else {
						emailLayout.setError(null);
						emailLayout.setErrorEnabled(false);
					}
				}
			}
		});
		editText_email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE){
                    if (AppUtils.isBlank(editText_email.getText().toString())) {
                        emailLayout.setError("Required field");
                    } else {
                        emailLayout.setError(null);
                        emailLayout.setErrorEnabled(false);
                    }
					handled = true;
				}
				return handled;
			}
		});

		editText_license.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					if (AppUtils.isBlank(editText_license.getText().toString())) {
						licenseLayout.setError("Required field");
					} else {
						licenseLayout.setError(null);
						licenseLayout.setErrorEnabled(false);
					}
				}
			}
		});
		editText_license.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT){
                    if (AppUtils.isBlank(editText_license.getText().toString())) {
                        licenseLayout.setError("Required field");
                    } else {
                        licenseLayout.setError(null);
                        licenseLayout.setErrorEnabled(false);
                    }
				}
				return false;
			}
		});

		Button cancel_button = dialogBoxView.findViewById(R.id.button_cancel);
		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				showLoginDialog();
			}
		});

		Button confirm_button = dialogBoxView.findViewById(R.id.button_confirm);
		// Blank input blocks the request, but errors are set only for empty fields, so a
		// whitespace-only field is rejected without a message.
		confirm_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// clear warnings
				emailLayout.setError(null);
				licenseLayout.setError(null);
				emailLayout.setErrorEnabled(false);
				licenseLayout.setErrorEnabled(false);

				boolean all_ok = true;

				// check fields not empty
				if (AppUtils.isBlank(editText_email.getText().toString()) || AppUtils.isBlank(editText_license.getText().toString())) {
					all_ok = false;
				}

				if (all_ok) {
					// Arguments are passed as email then license code, matching args[0] and
					// args[1] in EmailValidationTask.
					new EmailValidationTask().execute(editText_email.getText().toString(), editText_license.getText().toString());
					dialog.dismiss();
				} else {

					// check fields
					if (TextUtils.isEmpty(editText_email.getText().toString())) {
						emailLayout.setError("Required field");
					}

					// check fields
					if (TextUtils.isEmpty(editText_license.getText().toString())) {
						licenseLayout.setError("Required field");
					}
				}
			}
		});

		TextView contact_textView = dialogBoxView.findViewById(R.id.contact_textView);
		contact_textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// ACTION_SENDTO with a mailto URI targets email apps only, with the recipient
				// filled in.
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("mailto:" + "info@vendor.example"));
				startActivity(intent);
			}
		});
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setView(dialogBoxView);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * The network panel of a radio generation (2 to 5), null for any other; the home screen shows it too.
	 */
	static Fragment networkFragment(int type) {
		// Each call builds a new fragment instance, so replacing the panel always starts from a
		// fresh fragment.
		Fragment fragment = null;
		switch (type) {
			case 2:
				fragment = new Network2gFragment();
				break;

			case 3:
				fragment = new Network3gFragment();
				break;

			case 4:
				fragment = new Network4gFragment();
				break;

			case 5:
				fragment = new Network5gFragment();
				break;
		}
		return fragment;
	}

	/**
	 * Replaces the content of frame_container with the panel for the generation. A type outside 2
	 * to 5 does nothing and leaves currentNetType unchanged.
	 */
	public void switchNetworkFragment(int type) {
		Fragment fragment = networkFragment(type);

		if (fragment != null) {
			FragmentManager frgmanager= getFragmentManager();
			frgmanager.beginTransaction()
					.replace(R.id.frame_container, fragment)
					.commit();

			// Updated only after a successful switch, so a later broadcast for the same generation
			// is ignored.
			currentNetType = type;


			// commit() is asynchronous, so the fragment's cellInfo_button may not exist yet. The
			// 50 ms delay lets the transaction run first, and a null view only causes a logged
			// exception.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					try {
						findViewById(R.id.cellInfo_button).setVisibility(View.GONE);
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			}, 50);
		}
	}

	/**
	 * Registers an app-op watcher and, on API 23+, opens the overlay settings screen for this
	 * package. When the op turns allowed, the watcher stops itself and restarts this activity in a
	 * new, cleared task with the original extras. onActivityResult also reacts when the user
	 * returns from settings.
	 */
	public void requestOverlayPermission() {
		final AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
		// Each call adds a new watcher, and each one is removed only after it has seen the op
		// allowed.
		appOps.startWatchingMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
				getApplicationContext().getPackageName(), new AppOpsManager.OnOpChangedListener() {
					@TargetApi(23)
					@Override
					public void onOpChanged(String op, String packageName) {
						int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
								android.os.Process.myUid(), getPackageName());
						if (mode != AppOpsManager.MODE_ALLOWED) {
							Log.e(logTag,"onOpChanged: NOT ALLOWED");
							return;
						}
						Log.w(logTag,"onOpChanged: ALLOWED");
						appOps.stopWatchingMode(this);
						// Restarting re-runs onPostCreate, so the whole start flow runs again with
						// overlay access in place.
						Intent intent = new Intent(StartActivity.this, StartActivity.class);
						if (getIntent().getExtras() != null) {
							intent.putExtras(getIntent().getExtras());
						}
						// NEW_TASK is needed because the start goes through the application
						// context; CLEAR_TASK removes the old instance's task.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						getApplicationContext().startActivity(intent);
						finish();
					}
				});
		// startActivityForResult with overlayRequestCode routes the user's return from settings to
		// onActivityResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + getPackageName()));
			startActivityForResult(intent, overlayRequestCode);
		}
	}

	/**
	 * Handles returns from the overlay settings screen (overlayRequestCode), from 1057 (re-runs
	 * the permission flow) and from 157 (starts the download from updateLink).
	 */
	@TargetApi(23)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(logTag, "onActivityResult: SETTING DRAW OVERLAY = " +Settings.canDrawOverlays(this));

		// Uses Settings.canDrawOverlays, which the annotation and the API 23+ start of the
		// settings screen require.
		if (requestCode == overlayRequestCode) {
			Log.e(logTag, "onActivityResult: REQUEST CODE SETTING DRAW OVERLAY = " + Settings.canDrawOverlays(this));
			if (!Settings.canDrawOverlays(this)) {
				// For the three listed license ids a denial is accepted silently; any other
				// license sees the overlay dialog again.
				if (!"39".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE")) && !"48".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE")) && !"49999".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE"))) {
					// overlay permission denied, show dialog
					showOverlayPermissionDialog();
				}
			} else {
				checkPermissionsAndStart();
			}
		}
		// The flow simply re-runs, which re-checks everything that might have changed.
		if (requestCode == 1057) {
			checkPermissionsAndStart();
		}
		// Starts the download from the saved updateLink, since the update dialog's parameter is
		// out of scope here.
		if(requestCode == 157) {
			// download new version
			new ApkDownloadTask(getApplicationContext()).execute(updateLink);
		}
	}

	/**
	 * Reads the SYSTEM_ALERT_WINDOW app op directly. Below API 23 the permission is granted at
	 * install, so it returns true.
	 */
	private boolean canDrawOverlays() {
		if(Build.VERSION.SDK_INT < 23) {
			return true;
		}

		AppOpsManager appOpsManager = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
		// checkOpNoThrow returns a mode instead of throwing; only MODE_ALLOWED counts as granted.
		int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(), getPackageName());
		return mode == AppOpsManager.MODE_ALLOWED;
	}

	/**
	 * Routes each permission result by its request code: 1 for the request* methods, 333 for
	 * background location, 157 for the storage permission of the update download, 199 for the
	 * cell-info preview.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// Code 1 comes from both request* methods, so the handler re-enters
			// checkPermissionsAndStart and the proper method re-checks.
			case 1:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.d(logTag, "onRequestPermissionsResult: REQUEST_PERMISSION OK");
				}
				Log.e(logTag, "onRequestPermissionsResult: QUUUUUIIIIIIIIIIIIIIIIIIIIIIIIII");
				// Example: READ_CONTACTS denied once with a rationale still allowed goes to
				// checkPermissionsAndStart, which asks again. Denied with no rationale starts
				// MainActivity without it.
				for (int i = 0; i < grantResults.length; i++) {
					// denied for good: asking again is denied at once, so go on without it
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(permissions[i])) {
						Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
						startActivity(mainIntent);
						finish();
						return;
					}
				}
				// Reached when every denial may still be asked again, or when all were granted;
				// the re-entry either asks again or starts MainActivity.
				checkPermissionsAndStart();
				break;
			// The grant is only logged; the re-entry decides whether the background dialog shows
			// again.
			case 333:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.d(logTag, "onRequestPermissionsResult: REQUEST_PERMISSION OK");
				}
				Log.e(logTag, "onRequestPermissionsResult: REQUEST_PERMISSION_BACKGROUND    ");
				checkPermissionsAndStart();
				break;
			// The download starts even if storage access was denied, and a failure ends in the
			// download-failed dialog.
			case 157:
				// new version download
				new ApkDownloadTask(getApplicationContext()).execute(updateLink);
				break;
			// Repeats the cell-info preview steps only when both permissions are now granted; a
			// denial leaves the login dialog open.
			case 199:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					int permissionCheck1 = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
					int permissionCheck2 = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
					if (permissionCheck1 == PackageManager.PERMISSION_GRANTED && permissionCheck2 == PackageManager.PERMISSION_GRANTED) {
						loginDialog.dismiss();
						startService(new Intent(getApplicationContext(), NetworkMonitor.class));
						monitoring = true;
						frameContainer.setVisibility(View.VISIBLE);
						int type = NetworkMonitor.getNetworkTypeCode();
						switchNetworkFragment(MainActivity.netCodeToType(type));

						loginButton.setVisibility(View.VISIBLE);
					}
				}
				break;
		}
	}

	/**
	 * Gets the push token from the HMS SDK on its own thread. It reads the app id from the
	 * KeyValueStore, publishes the token through the static hToken, then posts it with the stored
	 * idClient to the client server.
	 */
	private void fetchHuaweiToken()
	{
		new Thread(){
			@Override
			public void run() {
				try {
					// The key "client/app_id" is the one the KeyValueStore is read with for the
					// app id passed to getToken.
					KeyValueStore keyValueStore = KeyValueStore.getInstance(StartActivity.this);
					String appId = keyValueStore.getString("client/app_id");
					String tokenScope = "HCM";
					// getToken blocks on the network, which is why this runs on a separate thread
					// rather than the main thread.
					String token = HmsInstanceId.getInstance(StartActivity.this).getToken(appId, tokenScope);
					Log.i(logTag,"get token: " + token);
					if (!TextUtils.isEmpty(token)) {
						// Set before the registration post, so a LoginTask polling hToken can go
						// on as soon as the token is known.
						hToken = token;
						// register token to idClient
						try {
							// Building Parameters
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("action", "updateHToken");
							params.put("idClient", AppUtils.getPrefString(getApplicationContext(), "idClient"));
							params.put("hToken", token);

							// The URL is built from the stored "url_server_client" preference; the
							// server's reply is not checked, and exceptions are only logged.
							HttpUtil.postFormParams(AppUtils.getPrefString(getApplicationContext(), "url_server_client") + "mobile/interface.php", params);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				} catch (ApiException e) {
					Log.e(logTag, "get token failed, " + e);
				}
			}
		}.start();
	}
}
