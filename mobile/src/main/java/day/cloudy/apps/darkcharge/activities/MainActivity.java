/*
 * Runs the phone-side settings screen for a paired watch. In onStart it connects a Wearable API
 * client; onConnected then registers data and capability listeners and picks a node, and
 * getConnectedNodes asks that node for its settings. A settings data item on the watch path is
 * mirrored into a switch and a three-way delay radio group, and user changes to those controls are
 * written back as a data item on the host path. Separately, onCreate binds the in-app billing
 * service, whose connection queries owned items and then either loads ads or marks the user
 * premium and hides the remove-ads menu entry. The fields mEnabled, mSelection and mModel are the
 * state shared by the watch reply, the controls and the saved instance state; the screen also
 * hides the launcher icon through a component alias and opens store pages.
 */
package day.cloudy.apps.darkcharge.activities;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import day.cloudy.apps.darkcharge.BlackoutApplication;
import day.cloudy.apps.darkcharge.R;
import day.cloudy.apps.darkcharge.common.Constants;
import day.cloudy.apps.darkcharge.utils.AdHelper;
import day.cloudy.apps.darkcharge.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Each callback interface is registered with this same instance, so the remove calls in onStop
 * pass this as well.
 */
public class MainActivity extends AppCompatActivity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		DataApi.DataListener,
		CapabilityApi.CapabilityListener {
	/**
	 * Also serves as the analytics screen name in onStart.
	 */
	private static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Alias component that the launcher starts; onCreate rewrites intents aimed at it, and
	 * setAppDrawerIconHidden enables or disables it to show or hide the icon.
	 */
	private static final String LAUNCHER_ALIAS = "day.cloudy.apps.darkcharge.Launcher";
	/**
	 * Preference key for the hide-icon checkbox; written in setAppDrawerIconHidden and read back
	 * each time the menu is prepared.
	 */
	private static final String KEY_HIDE_ICON = "hide_icon";

	/**
	 * Package ids that mMoreAppsClickListener opens in the store, chosen by which view was
	 * clicked.
	 */
	public static final String PACKAGE_NAME_KOKO = "day.cloudy.apps.koko";
	public static final String PACKAGE_NAME_MRU = "day.cloudy.apps.mru";

	// in app purchase
	public static final String SKU_REMOVE_ADS = "9145347595";
	/**
	 * onActivityResult acts only on this request code, and only when the result is RESULT_OK.
	 */
	public static final int REQUEST_IN_APP_PURCHASE = 1001;

	/**
	 * Model name reported by the watch; while it is empty the subtitle shows the connecting text.
	 */
	private String mModel;
	/**
	 * Last enabled flag, from the watch or the switch; saved across recreation and sent in every
	 * settings data item.
	 */
	private boolean mEnabled = false;
	/**
	 * Delay index: -1 means no settings are known yet and keeps the controls disabled; 0, 1 and 2
	 * map to the short, medium and long radio buttons and index blackout_delay_values.
	 */
	private int mSelection = -1;

	private Tracker mTracker;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Target node for messages; it is set by getConnectedNodes and is null until that lookup finds
	 * a node.
	 */
	private Node mNode;
	private ActionBar mActionBar;
	private SwitchCompat mSwitch;
	private RadioGroup mRadioGroup;
	/**
	 * Kept from onPrepareOptionsMenu so that the dialog callbacks can uncheck the item later.
	 */
	private MenuItem mHideIconMenuItem;

	/**
	 * Billing binder: set in onServiceConnected and cleared on disconnect. While it is null,
	 * makePurchase does nothing and onDestroy skips unbinding.
	 */
	private IInAppBillingService mService;

	/**
	 * Only ever set to true, once the remove-ads SKU is found owned or is bought.
	 */
	private boolean mPremium;
	private AdView mAdView;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets Calligraphy apply its fonts to the views inflated by this
		// activity.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys are the same constants the watch's data map uses, and onCreate reads them
		// back.
		outState.putBoolean(Constants.KEY_BLACKOUT_ENABLED, mEnabled);
		outState.putInt(Constants.KEY_BLACKOUT_DELAY_SELECTION, mSelection);
		outState.putString(Constants.KEY_WEARABLE_MODEL, mModel);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// An intent that arrives through the launcher alias is rewritten to name this class
		// directly, so the activity's intent names MainActivity whichever way it was started.
		Intent intent = getIntent();
		if (intent != null) {
			ComponentName componentName = intent.getComponent();
			if (componentName != null && LAUNCHER_ALIAS.equals(componentName.getClassName())) {
				intent.setComponent(new ComponentName(MainActivity.this, MainActivity.class));
			}
		}
		super.onCreate(savedInstanceState);
		// Each read defaults to the field's current value, so a missing key leaves the field as it
		// was initialized.
		if (savedInstanceState != null) {
			mEnabled = savedInstanceState.getBoolean(Constants.KEY_BLACKOUT_ENABLED, mEnabled);
			mSelection = savedInstanceState.getInt(Constants.KEY_BLACKOUT_DELAY_SELECTION, mSelection);
			mModel = savedInstanceState.getString(Constants.KEY_WEARABLE_MODEL, mModel);
			Log.d(TAG, "onCreate: savedInstanceState:\n"
					+ "Enabled=" + mEnabled + "\n"
					+ "Selection=" + mSelection + "\n"
					+ "Model=" + mModel);
		}
		BlackoutApplication application = (BlackoutApplication) getApplication();
		mTracker = application.getDefaultTracker();

		setContentView(R.layout.activity_main);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		mActionBar = getSupportActionBar();
		mActionBar.setTitle(R.string.app_name_long);
		// Shows the restored model if there is one; otherwise it shows the connecting text until
		// the watch reports a model.
		mActionBar.setSubtitle(!TextUtils.isEmpty(mModel) ? mModel : getString(R.string.connecting));
		mActionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.mipmap.ic_launcher));
		mActionBar.setDisplayHomeAsUpEnabled(true);

		mSwitch = (SwitchCompat) findViewById(android.R.id.checkbox);
		// Controls stay disabled until a selection is known, either restored here or received from
		// the watch.
		mSwitch.setEnabled(mSelection != -1);
		// setCheckedSafe detaches the listener while setting the state, so restoring the switch
		// does not send settings to the watch.
		ViewUtils.setCheckedSafe(mSwitch, mEnabled, mSwitchCheckChangeListener);

		findViewById(R.id.start_delay_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showStartDelayHelpDialog();
			}
		});

		mRadioGroup = (RadioGroup) findViewById(R.id.start_delay_rg);
		ViewUtils.setEnabledWithChildren(mRadioGroup, mSelection != -1);
		// Maps index to radio id; for -1 it passes -1, which makes RadioGroup.check clear the
		// group.
		mRadioGroup.check(mSelection == 0
				? R.id.short_delay_rb
				: mSelection == 1
				? R.id.medium_delay_rb
				: mSelection == 2
				? R.id.long_delay_rb
				: -1);
		// The listener is attached only after the initial check, so the restored selection is not
		// sent back as a change.
		mRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);

		findViewById(R.id.more_apps_koko).setOnClickListener(mMoreAppsClickListener);
		findViewById(R.id.more_apps_mru).setOnClickListener(mMoreAppsClickListener);

		mAdView = (AdView) findViewById(R.id.adView);

		// The client is only built here; onStart connects it and this activity receives the
		// connection callbacks.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Wearable.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();

		// Binds by action plus the store package; the result arrives in mServiceConn, whose
		// onServiceConnected triggers getPurchases.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Sends a screen-view hit on every start, named by TAG.
		mTracker.setScreenName(TAG);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		// Connects only when not already connected; onConnected then registers listeners and looks
		// up nodes.
		if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
			mGoogleApiClient.connect();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
	}

	@Override
	public void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Listeners are removed before disconnecting, because both removal helpers only act while
		// the client is still connected.
		removeDataListener();
		removeCapabilityListener();
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
		// Unbinds only when a binder was received; mService is null if the billing service never
		// connected or has disconnected.
		if (mService != null) {
			unbindService(mServiceConn);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult: ");
		// A cancelled or failed purchase produces no change.
		if (requestCode == REQUEST_IN_APP_PURCHASE) {
			if (resultCode == RESULT_OK) {
				handlePurchaseResult(data);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The checkbox is reloaded from the preference on every preparation, including after
		// invalidateOptionsMenu.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		mHideIconMenuItem = menu.findItem(R.id.item_hide_icon);
		mHideIconMenuItem.setChecked(preferences.getBoolean(KEY_HIDE_ICON, false));

		// The remove-ads item is hidden once mPremium is set; no path makes it visible again.
		if (mPremium) {
			MenuItem removeAdsMenuItem = menu.findItem(R.id.item_remove_ads);
			if (removeAdsMenuItem != null) {
				removeAdsMenuItem.setVisible(false);
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.item_launch_wearable_app:
				sendLaunchOnWearableMessage();
				break;
			// The home icon re-resolves the node. With no node it runs a full lookup; otherwise it
			// checks that the current node is still connected and re-runs the lookup only if it is
			// not.
			case android.R.id.home:
				if (mNode == null) {
					// User selected up arrow, but we have no node.
					// Probably resulting from an error getting connected nodes earlier.
					// Try to retrieve the best node to communicate with.
					getConnectedNodes();
				} else {
					// Check if the node changed
					if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
						Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(
								new ResultCallback<NodeApi.GetConnectedNodesResult>() {
									@Override
									public void onResult(@NonNull NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
										List<Node> nodes = getConnectedNodesResult.getNodes();
										// When the node has gone, getConnectedNodes picks a new
										// one and requests its settings again.
										if (!nodes.contains(mNode)) {
											getConnectedNodes();
										}
									}
								});
					}
				}
				break;
			// The item is toggled first, and the new state decides the action: checking asks for
			// confirmation, while unchecking restores the icon at once.
			case R.id.item_hide_icon:
				// check state before action
				item.setChecked(!item.isChecked());
				showHideAppDrawerIconDialog(item.isChecked());
				break;
			case R.id.item_remove_ads:
				makePurchase(SKU_REMOVE_ADS);
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	/**
	 * Listeners are added before the node lookup, because the lookup ends in a settings request
	 * and the reply must be heard.
	 */
	@Override
	public void onConnected(@Nullable Bundle bundle) {
		Log.d(TAG, "onConnected: ");
		addDataListener();
		addCapabilityListener();
		getConnectedNodes();
	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.d(TAG, "onConnectionSuspended: ");
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		Log.d(TAG, "onConnectionFailed: ");
	}

	@Override
	public void onDataChanged(DataEventBuffer dataEventBuffer) {
		Log.d(TAG, "onDataChanged: ");
		// freezeIterable copies the events so that they stay usable apart from the buffer.
		ArrayList<DataEvent> events = FreezableUtils.freezeIterable(dataEventBuffer);

		if (events != null && !events.isEmpty()) {
			for (DataEvent event : events) {
				DataItem item = event.getDataItem();
				Uri uri = item.getUri();
				String path = uri != null ? uri.getPath() : null;
				Log.d(TAG, "onDataChanged: path=" + path);
				// Only the settings-from-wearable path changes state; other paths are only logged.
				if (Constants.PATH_RECEIVE_SETTINGS_FROM_WEARABLE.equals(path)) {
					DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
					mModel = dataMap.getString(Constants.KEY_WEARABLE_MODEL);
					// An empty or missing model leaves the previous subtitle in place.
					if (!TextUtils.isEmpty(mModel)) {
						mActionBar.setSubtitle(mModel);
					}
					mEnabled = dataMap.getBoolean(Constants.KEY_BLACKOUT_ENABLED, false);
					mSelection = dataMap.getInt(Constants.KEY_BLACKOUT_DELAY_SELECTION, Constants.DEFAULT_BLACKOUT_SELECTION);
					Log.d(TAG, "onDataChanged: enabled= " + mEnabled + ", selection=" + mSelection);

					// Receiving settings enables the controls even if they started disabled, with
					// no selection known.
					mSwitch.setEnabled(true);
					ViewUtils.setEnabledWithChildren(mRadioGroup, true);
					// The switch is set with its listener detached, so mirroring the watch does
					// not send the same value back.
					ViewUtils.setCheckedSafe(mSwitch, mEnabled, mSwitchCheckChangeListener);
					// Any index other than 0 or 1 shows long. The radio group keeps its listener
					// here, so a change of checked button runs mOnCheckedChangeListener, which
					// updates mSelection and sends the settings to the watch.
					mRadioGroup.check(mSelection == 0
							? R.id.short_delay_rb
							: mSelection == 1
							? R.id.medium_delay_rb
							: R.id.long_delay_rb);
				}
			}
		}
	}

	/**
	 * Registers only while connected; onConnected calls this after connecting.
	 */
	private void addDataListener() {
		Log.d(TAG, "addDataListener: ");
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			Wearable.DataApi.addListener(mGoogleApiClient, this);
		}
	}

	private void removeDataListener() {
		Log.d(TAG, "removeDataListener: ");
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			Wearable.DataApi.removeListener(mGoogleApiClient, this);
		}
	}

	/**
	 * Runs when the set of nodes with the capability changes. If that set is null or lacks mNode,
	 * the controls are disabled and cleared and the node is looked up again. For example, after
	 * the watch unpairs, the set is empty, the lookup finds no node, and
	 * requestSettingsFromWearable shows the not-connected toast and subtitle.
	 */
	@Override
	public void onCapabilityChanged(CapabilityInfo info) {
		Log.d(TAG, "onCapabilityChanged: " + info.getName());
		Set<Node> nodes = info.getNodes();
		if (nodes == null || !nodes.contains(mNode)) {
			Log.d(TAG, "onCapabilityChanged: No node exists for capability: blackout_screen");
			mSwitch.setEnabled(false);
			ViewUtils.setEnabledWithChildren(mRadioGroup, false);
			ViewUtils.setCheckedSafe(mSwitch, false, mSwitchCheckChangeListener);
			// clearCheck reports -1 to the radio listener, which ignores it, so nothing is sent.
			mRadioGroup.clearCheck();
			getConnectedNodes();
		}
	}

	/**
	 * Listens only for CAPABILITY_BLACKOUT_SCREEN; its only caller is onConnected, so the client
	 * is connected at that point.
	 */
	private void addCapabilityListener() {
		Log.d(TAG, "addCapabilityListener: ");
		Wearable.CapabilityApi.addCapabilityListener(mGoogleApiClient,
				this, Constants.CAPABILITY_BLACKOUT_SCREEN);
	}

	private void removeCapabilityListener() {
		Log.d(TAG, "removeCapabilityListener: ");
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			Wearable.CapabilityApi.removeCapabilityListener(mGoogleApiClient,
					this, Constants.CAPABILITY_BLACKOUT_SCREEN);
		}
	}

	/**
	 * The lookup is asynchronous. The callback replaces mNode, which may become null when no nodes
	 * exist, and then always requests settings, so an empty result leads to the not-connected
	 * path.
	 */
	private void getConnectedNodes() {
		Log.d(TAG, "getConnectedNodes: ");
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(
					new ResultCallback<NodeApi.GetConnectedNodesResult>() {
						@Override
						public void onResult(@NonNull NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
							List<Node> nodes = getConnectedNodesResult.getNodes();
							mNode = getBestNode(nodes);
							requestSettingsFromWearable();
						}

						// Prefers the first nearby node, otherwise the last one in the list
						private Node getBestNode(@NonNull List<Node> nodes) {
							Node bestNode = null;
							for (Node node : nodes) {
								bestNode = node;
								if (node.isNearby()) {
									break;
								}
							}
							return bestNode;
						}
					});
		}
	}

	/**
	 * Sends an empty message on the request path to mNode. Only a failed send is reported, by a
	 * toast and by the subtitle; with no node or no connection, not-connected is shown instead.
	 */
	private void requestSettingsFromWearable() {
		Log.d(TAG, "requestSettingsFromWearable: ");
		if (mNode != null && mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			Wearable.MessageApi.sendMessage(mGoogleApiClient, mNode.getId(),
					Constants.PATH_REQUEST_SETTINGS_FROM_WEARABLE, null)
					.setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
						@Override
						public void onResult(@NonNull MessageApi.SendMessageResult sendMessageResult) {
							if (!sendMessageResult.getStatus().isSuccess()) {
								Log.e(TAG, "onResult: error sending message to wearable");
								Toast.makeText(MainActivity.this, R.string.communication_error,
										Toast.LENGTH_SHORT).show();
								mActionBar.setSubtitle(R.string.communication_error);
							}
						}
					});
		} else {
			Log.e(TAG, "requestSettingsFromWearable: Wearable not connected");
			Toast.makeText(this, R.string.wearable_not_connected, Toast.LENGTH_SHORT).show();
			mActionBar.setSubtitle(R.string.not_connected);
		}
	}

	/**
	 * The current time is added so that each put differs from the last, even when the settings are
	 * unchanged, since the Data API reports only changed items.
	 */
	private void sendSettingsToWearable() {
		Log.d(TAG, "sendSettingsToWearable: ");
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			PutDataMapRequest request = PutDataMapRequest.create(Constants.PATH_RECEIVE_SETTINGS_FROM_HOST);
			DataMap map = request.getDataMap();
			map.putBoolean(Constants.KEY_BLACKOUT_ENABLED, mEnabled);
			map.putInt(Constants.KEY_BLACKOUT_DELAY_SELECTION, mSelection);
			// Looks up the delay value by index, which requires mSelection to be 0 to 2; for
			// example, index 1 takes the second entry of blackout_delay_values.
			map.putInt(Constants.KEY_BLACKOUT_DELAY_VALUE, getResources()
					.getIntArray(R.array.blackout_delay_values)[mSelection]);
			map.putLong(Constants.KEY_TIME_MILLIS, System.currentTimeMillis());

			Wearable.DataApi.putDataItem(mGoogleApiClient, request.asPutDataRequest())
					.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
						@Override
						public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {
							if (!dataItemResult.getStatus().isSuccess()) {
								Log.e(TAG, "onResult: error sending settings to wearable, " +
										dataItemResult.getStatus().getStatusCode());
							}
						}
					});
		}
	}

	/**
	 * Asks the watch to open its app; a failed send is only logged, while a missing node or
	 * connection shows a toast.
	 */
	private void sendLaunchOnWearableMessage() {
		Log.d(TAG, "sendLaunchOnWearableMessage: ");
		if (mNode != null && mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			Wearable.MessageApi.sendMessage(mGoogleApiClient, mNode.getId(),
					Constants.PATH_LAUNCH_WEARABLE_APPLICATION, null)
					.setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
						@Override
						public void onResult(@NonNull MessageApi.SendMessageResult sendMessageResult) {
							if (!sendMessageResult.getStatus().isSuccess()) {
								Log.e(TAG, "onResult: error sending launch on wearable message, " +
										sendMessageResult.getStatus().getStatusCode());
							}
						}
					});
		} else {
			Toast.makeText(this, R.string.wearable_not_connected, Toast.LENGTH_SHORT).show();
			Log.e(TAG, "sendLaunchOnWearableMessage: Wearable not connected");
		}
	}

	private void showStartDelayHelpDialog() {
		new AlertDialog.Builder(this)
				.setCancelable(true)
				.setTitle(R.string.start_delay)
				.setMessage(getString(R.string.dialog_start_delay_help_message))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				})
				.create()
				.show();
	}

	/**
	 * show is true when the user has just checked the item. Cancelling the dialog or pressing its
	 * negative button unchecks the item again, and only the positive button hides the icon; show
	 * set to false restores the icon without asking.
	 */
	private void showHideAppDrawerIconDialog(boolean show) {
		if (show) {
			new AlertDialog.Builder(this)
					.setCancelable(true)
					.setTitle(R.string.dialog_title_hide_icon)
					.setMessage(R.string.dialog_message_hide_icon)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							mHideIconMenuItem.setChecked(false);
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mHideIconMenuItem.setChecked(false);
						}
					})
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setAppDrawerIconHidden(true);
						}
					})
					.create()
					.show();
		} else {
			setAppDrawerIconHidden(false);
		}
	}

	/**
	 * apply writes the preference asynchronously. The alias is then disabled or enabled, and
	 * DONT_KILL_APP keeps the process alive through the change.
	 */
	private void setAppDrawerIconHidden(boolean hide) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(KEY_HIDE_ICON, hide);
		editor.apply();
		getPackageManager().setComponentEnabledSetting(
				new ComponentName(this, LAUNCHER_ALIAS),
				hide ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	/**
	 * Called from onServiceConnected. It queries billing API version 3 for owned in-app items,
	 * with a null continuation token.
	 */
	private void getPurchases() {
		Log.d(TAG, "getPurchases: ");
		try {
			Bundle ownedItems = mService.getPurchases(3, getApplication().getPackageName(), "inapp", null);
			int response = ownedItems.getInt("RESPONSE_CODE");
			Log.d(TAG, "getPurchases: response = " + response);
			// Ads load only when the query succeeds and the SKU is absent; any non-zero response
			// code neither loads ads nor sets premium.
			if (response == 0) {
				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				if (ownedSkus != null && ownedSkus.contains(SKU_REMOVE_ADS)) {
					mPremium = true;
					invalidateOptionsMenu();
				} else {
					loadAdView();
				}
			}
		} catch (RemoteException e) {
			Log.e(TAG, "getPurchases: Error querying for InApp purchases, " + e.getMessage());
		}
	}

	/**
	 * Fetches a buy intent and launches its PendingIntent's sender under REQUEST_IN_APP_PURCHASE,
	 * so the outcome returns through onActivityResult. With no binder it does nothing.
	 */
	private void makePurchase(String sku) {
		Log.d(TAG, "makePurchase: sku = " + sku);
		if (mService != null) {
			try {
				Bundle buyIntentBundle = mService.getBuyIntent(3, getApplication().getPackageName(),
						sku, "inapp", null);
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				if (pendingIntent != null) {
					IntentSender intentSender = pendingIntent.getIntentSender();
					startIntentSenderForResult(intentSender, REQUEST_IN_APP_PURCHASE,
							new Intent(), 0, 0, 0);
				}
			} catch (RemoteException e) {
				Log.e(TAG, "makePurchase: Error creating purchase intent for sku: " + sku + ", " + e.getMessage());
			} catch (IntentSender.SendIntentException e) {
				Log.e(TAG, "makePurchase: Error initiating purchase for sku: " + sku + ", " + e.getMessage());
			}
		}
	}

	/**
	 * Parses the INAPP_PURCHASE_DATA JSON. For example, {"productId": SKU_REMOVE_ADS} sets
	 * premium, hides the ad, refreshes the menu and shows a thank-you snackbar; any other product
	 * is ignored, and malformed JSON is only logged.
	 */
	private void handlePurchaseResult(Intent data) {
		Log.d(TAG, "handlePurchaseResult: ");
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		try {
			JSONObject jsonObject = new JSONObject(purchaseData);
			String sku = jsonObject.getString("productId");
			if (SKU_REMOVE_ADS.equals(sku)) {
				mPremium = true;
				hideAdView();
				invalidateOptionsMenu();
				Snackbar.make(findViewById(android.R.id.content),
						R.string.thank_you_for_your_purchase, Snackbar.LENGTH_SHORT)
						.show();
			}
		} catch (JSONException e) {
			Log.e(TAG, "handlePurchaseResult: Failed to parse purchase data, " + e.getMessage());
		}
	}

	/**
	 * The ad view is made visible only once an ad has loaded.
	 */
	private void loadAdView() {
		Log.d(TAG, "loadAdView: ");
		AdHelper.loadAd(mAdView, new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.d(TAG, "onAdLoaded: ");
				mAdView.setVisibility(View.VISIBLE);
			}
		});
	}

	private void hideAdView() {
		Log.d(TAG, "hideAdView: ");
		if (mAdView != null) {
			mAdView.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs for user toggles only, because setCheckedSafe detaches it during programmatic changes;
	 * each toggle updates mEnabled and sends the full settings.
	 */
	private CompoundButton.OnCheckedChangeListener mSwitchCheckChangeListener =
			new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
					mEnabled = checked;
					sendSettingsToWearable();
				}
			};
	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
			// The inverse of the index-to-id mapping used in onCreate and onDataChanged. A cleared
			// group reports an id that maps to -1, which is ignored.
			int selection = checkedId == R.id.short_delay_rb
					? 0
					: checkedId == R.id.medium_delay_rb
					? 1
					: checkedId == R.id.long_delay_rb
					? 2
					: -1;

			if (selection != -1) {
				mSelection = selection;
				sendSettingsToWearable();
			}
		}
	};
	/**
	 * Tries the market scheme first; if no activity handles it, it opens the https store page for
	 * the same package. Clicks on any other view id do nothing.
	 */
	private View.OnClickListener mMoreAppsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String packageName = null;
			switch (view.getId()) {
				case R.id.more_apps_koko:
					packageName = PACKAGE_NAME_KOKO;
					break;
				case R.id.more_apps_mru:
					packageName = PACKAGE_NAME_MRU;
					break;
			}
			if (!TextUtils.isEmpty(packageName)) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id="
									+ packageName)));
				}
			}
		}
	};

	/**
	 * A connection triggers the purchase query; a disconnect clears the binder so that later
	 * purchases are skipped.
	 */
	private ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "onServiceDisconnected: ");
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "onServiceConnected: ");
			mService = IInAppBillingService.Stub.asInterface(service);
			getPurchases();
		}
	};

}
