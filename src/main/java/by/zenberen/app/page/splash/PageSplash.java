/*
 * Runs the startup update flow on a splash screen. onStart registers a broadcast receiver and asks
 * the host for either a forced update or a state check; the receiver then turns each broadcast
 * into progress-bar updates or the next step. Steps chain through dialogs: checkUpdateFirst,
 * updateData, showMapRequest and showImageRequest lead either to another of these steps or to a
 * host call, onUpdate with a RequestType to start more work, onComplite to go on, or finish to
 * stop. Answers persist in SharedPreferences and are read back on later runs, so a stored choice
 * can skip a dialog. The receiver touches views made in onCreateView, which the fragment lifecycle
 * runs before onStart registers it.
 */
package by.zenberen.app.page.splash;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import by.zenberen.app.R;
import by.zenberen.app.core.Utils;
import by.zenberen.app.core.enums.RequestType;
import by.zenberen.app.core.enums.UpdaterStatus;
import by.zenberen.app.core.server.CopyAssets;
import by.zenberen.app.data.db.GuideDataSource;
import by.zenberen.app.data.models.MapModel;
import by.zenberen.app.page.base.BasePage;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Also serves as the copy callback of CopyAssets, so either copy outcome leads into a state check.
 */
public class PageSplash extends BasePage implements CopyAssets.OnCopyCallBask{

	/**
	 * Host activity, cast in onAttach; the flow's steps report their outcome through it.
	 */
	protected OnSplashScreenCallBack listener;
	/**
	 * Filled in onCreateView and driven by the receiver on a 0 to 100 scale.
	 */
	private ProgressBar progressBar;
	/**
	 * Text set by the receiver to name what is being downloaded: data, images or map.
	 */
	private TextView title;
	private static final String LOG = "PageSplash";
	/**
	 * Set through needUpdate before onStart; when true, onStart asks for a forced update instead
	 * of a state check, and it is cleared only once that request is sent with a network.
	 */
	private boolean needUpdate = false;

	@Override
	public void onResume() {
		super.onResume();
		// Hidden while resumed and shown again in onPause, so the two calls pair over each resumed
		// period.
		listener.hideActionBar();
	}

	@Override
	public void onPause() {
		super.onPause();
		listener.showActionBar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.page_splash, container, false);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		title = (TextView) view.findViewById(R.id.title);
		// The 0 to 100 range matches the receiver, which scales fractional progress by 100.
		progressBar.setMax(100);
		progressBar.setProgress(0);
		return view;
	}
	
	@Override
	public void onCopyOk() {
		// Both copy outcomes store server_copy as true, so the flag records that a copy ran,
		// whatever its result.
		Utils.getSharedPreferences(getActivity(), "server").edit().putBoolean("server_copy", true).commit();
		Time time = new Time();
		// Time.set takes day, month (zero-based) and year; toMillis(true) ignores daylight saving,
		// giving a fixed local timestamp as the check's time.
		time.set(31, 0, 2014);
		listener.onUpdate(RequestType.REQUEST_CHECK_STATE, time.toMillis(true));
	}

	@Override
	public void onCopyError(String error) {
		Utils.getSharedPreferences(getActivity(), "server").edit().putBoolean("server_copy", true).commit();
		// On failure the state check gets 0 instead of the fixed timestamp.
		listener.onUpdate(RequestType.REQUEST_CHECK_STATE, 0L);
	}
	
	private void checkUpdateFirst(){
		// These are the activity's own private preferences, not a Utils group, and hold the flag
		// written below when a first update starts.
		SharedPreferences sp = getActivity().getPreferences(Context.MODE_PRIVATE);
		// Flag set: a first update was started on an earlier run, so this is the ordinary update
		// question, and declining or dismissing goes on with onComplite.
		if(sp.getBoolean("eeeeeeeeeee", false)){
			new MaterialDialog.Builder(getActivity())
			.title(R.string.dialog_title_update)
			.content(R.string.dialog_message_update)
			.positiveText(R.string.dialog_yes)
			.negativeText(R.string.dialog_no)
			.callback(new MaterialDialog.ButtonCallback() {
				
				@Override
				public void onNegative(MaterialDialog dialog) {
					super.onNegative(dialog);
					listener.onComplite();
				}
				
				@Override
				public void onPositive(MaterialDialog dialog) {
					super.onPositive(dialog);
					updateData();
				}
			})
			.cancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					listener.onComplite();
				}
			})
			.show();
		}else{
			// Flag unset: the first-update question, where declining or dismissing finishes the
			// host instead of going on.
			new MaterialDialog.Builder(getActivity())
			.title(R.string.dialog_title_update_first)
			.content(R.string.dialog_message_update_first)
			.positiveText(R.string.dialog_yes)
			.negativeText(R.string.dialog_no)
			.callback(new MaterialDialog.ButtonCallback() {

				@Override
				public void onNegative(MaterialDialog dialog) {
					super.onNegative(dialog);
					listener.finish();
				}

				@Override
				public void onPositive(MaterialDialog dialog) {
					super.onPositive(dialog);
					// updateData repeats the network check and shows its no-internet dialog when
					// offline, so the flag stays unset and this question returns on the next run.
					updateData();
					// Written only when updateData has started the update, which needs a network.
					// apply saves asynchronously.
					if(Utils.isNetworkConnected(getActivity())){
						getActivity().getPreferences(Context.MODE_PRIVATE).edit().putBoolean("eeeeeeeeeee", true).apply();
					}
				}
			})
			.cancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					listener.finish();
				}
			})
			.show();
		}
	}
	
	/**
	 * Starts the data update only with a network; offline, the single OK button and dismissal both
	 * finish the host.
	 */
	private void updateData(){
		if(Utils.isNetworkConnected(getActivity())){
			listener.onUpdate(RequestType.REQUEST_UPDATE, 0L);
		}else{
			new MaterialDialog.Builder(getActivity())
			.title(R.string.dialog_title_update)
			.content(R.string.dialog_message_update_no_internet)
			.positiveText(R.string.dialog_ok)
			.callback(new MaterialDialog.ButtonCallback() {
				
				@Override
				public void onPositive(MaterialDialog dialog) {
					super.onPositive(dialog);
					listener.finish();
				}
			})
			.cancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					listener.finish();
				}
			})
			.show();
		}
	}
	
	protected void showError(String error){
		// One builder is filled in either branch and shown once at the end.
		MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
		builder.title(R.string.dialog_title_error);
		SharedPreferences sp =  Utils.getSharedPreferences(getActivity(), "server");
		// Server's update time "time_last" below 1000000, or none at all, counts as no data, so the
		// only choice is to finish. Otherwise the user may continue with old data.
		if(sp.getLong("time_last", 0L)<1000000L){
			builder.content(R.string.dialog_message_no_data);
			builder.positiveText(R.string.dialog_ok);
			builder.callback(new MaterialDialog.ButtonCallback() {
				
				@Override
				public void onPositive(MaterialDialog dialog) {
					super.onPositive(dialog);
					listener.finish();
				}
			});
			builder.cancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					listener.finish();
				}
			});
		}else{
			// With stored data the user chooses: OK goes on with onComplite, cancel finishes.
			builder.content(R.string.dialog_message_data_old);
			builder.positiveText(R.string.dialog_ok);
			builder.negativeText(R.string.dialog_cancel);
			builder.callback(new MaterialDialog.ButtonCallback() {
				
				@Override
				public void onPositive(MaterialDialog dialog) {
					super.onPositive(dialog);
					listener.onComplite();
				}
				
				@Override
				public void onNegative(MaterialDialog dialog) {
					super.onNegative(dialog);
					listener.finish();
				}
			});
			// Dismissed with back or outside it, the dialog closes the host as its cancel button does.
			builder.cancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					listener.finish();
				}
			});
		}
		builder.show();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A host without OnSplashScreenCallBack fails at attach with a message naming it.
			listener = (OnSplashScreenCallBack) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnSplashScreenCallBack");
		}
	}
	
	/**
	 * Receives update broadcasts whose "key" extra gives the request type and "keystatus" the
	 * status, both read as ints with default 0 and turned into enums by their valueOf(int). Only
	 * REQUEST_UPDATE, REQUEST_UPDATE_IMAGES and REQUEST_UPDATE_MAP are handled; other types, and
	 * statuses outside a branch's cases, do nothing.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null){
				RequestType type = RequestType.valueOf(intent.getIntExtra("key", 0));
				UpdaterStatus status = UpdaterStatus.valueOf(intent.getIntExtra("keystatus", 0));
				if(type == RequestType.REQUEST_UPDATE){
					switch (status) {
					case UPDATE_UPDATE:{
						// progress is a fraction; 0.425 becomes (int)42.5 = 42 on the bar,
						// truncated rather than rounded.
						float current = intent.getFloatExtra("progress", 0);
						title.setText(R.string.downloading_data);
						progressBar.setProgress((int)(current*100));
						break;
					}
					// OK and NONE both lead to onComplite, without filling the bar first as the
					// other two branches do.
					case UPDATE_OK:
					case UPDATE_NONE:{
						listener.onComplite();
						break;
					}
					// Data step done: the bar is set full, then the image question follows.
					case UPDATE_NEED_IMAGE:{
						progressBar.setProgress(100);
						showImageRequest();
						break;
					}
					// Data step done with a map wanted: bar full, then the map question, which
					// itself can lead on to the image question.
					case UPDATE_NEED_MAP:{
						progressBar.setProgress(100);
						showMapRequest();
						break;
					}
					
					case UPDATE_ERROR:{
						// The broadcast's "error" extra is passed on; showError picks its dialog
						// from stored data.
						showError(intent.getStringExtra("error"));
						break;
					}
					case UPDATE_NEED:{
						// checkUpdateFirst picks between the first-update and ordinary update
						// dialogs by its stored flag.
						checkUpdateFirst();
						break;
					}
					default:
						break;
					}
				}else if(type == RequestType.REQUEST_UPDATE_IMAGES){
					switch (status) {
					case UPDATE_UPDATE:{
						float current = intent.getFloatExtra("progress", 0);
						title.setText(R.string.downloading_images);
						progressBar.setProgress((int)(current*100));
						break;
					}
					case UPDATE_OK:
					case UPDATE_NONE:{
						progressBar.setProgress(100);
						listener.onComplite();
						break;
					}
					case UPDATE_ERROR:{
						showError(intent.getStringExtra("error"));
						break;
					}
					default:
						break;
					}
				}else if(type == RequestType.REQUEST_UPDATE_MAP){
					switch (status) {
					case UPDATE_UPDATE:{
						float current = intent.getFloatExtra("progress", 0);
						title.setText(R.string.downloading_map);
						progressBar.setProgress((int)(current*100));
						break;
					}
					case UPDATE_OK:
					case UPDATE_NONE:{
						progressBar.setProgress(100);
						listener.onComplite();
						break;
					}
					case UPDATE_NEED_IMAGE:{
						progressBar.setProgress(100);
						showImageRequest();
						break;
					}
					// A newer map failed while an older one is kept: on to the images, as "Not now" does.
					case UPDATE_ERROR_MAP:{
						showImageRequest();
						break;
					}
					case UPDATE_ERROR:{
						showError(intent.getStringExtra("error"));
						break;
					}
					default:
						break;
					}
				}
			}
		}
	};
	
	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the registration in onStart, so broadcasts sent while stopped are not
		// received.
		listener.onUnregisterReceiver(receiver);
	}
	
	/**
	 * Asks once whether to load images and remembers the answer in the "main" group under
	 * "imageLoading".
	 */
	private void showImageRequest(){
		SharedPreferences sp = Utils.getSharedPreferences(getActivity(), "main");
		// A stored answer skips the dialog: true starts the image update, false completes at once.
		if(sp.contains("imageLoading")){
			if(sp.getBoolean("imageLoading", false)){
				listener.onUpdate(RequestType.REQUEST_UPDATE_IMAGES, 0L);
			}else{
				listener.onComplite();
			}
		}else{
			new MaterialDialog.Builder(getActivity())
			.title(R.string.dialog_title_update)
			.content(R.string.dialog_message_loading_images)
			.positiveText(R.string.dialog_load)
			.negativeText(R.string.dialog_no)
			.callback(new MaterialDialog.ButtonCallback() {
				
				@Override
				public void onNegative(MaterialDialog dialog) {
					super.onNegative(dialog);
					SharedPreferences sp = Utils.getSharedPreferences(getActivity(), "main");
					// Declining stores false, so later calls complete without asking.
					sp.edit().putBoolean("imageLoading", false).apply();
					listener.onComplite();
				}
				
				@Override
				public void onPositive(MaterialDialog dialog) {
					super.onPositive(dialog);
					// The update request goes out before true is stored; apply saves
					// asynchronously.
					listener.onUpdate(RequestType.REQUEST_UPDATE_IMAGES, 0L);
					SharedPreferences sp = Utils.getSharedPreferences(getActivity(), "main");
					sp.edit().putBoolean("imageLoading", true).apply();
				}
			})
			.cancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					SharedPreferences sp = Utils.getSharedPreferences(getActivity(), "main");
					// Dismissal completes now but stores true, so the next call here starts the
					// image update without asking.
					sp.edit().putBoolean("imageLoading", true).apply();
					listener.onComplite();
				}
			})
			.show();
		}
	}
	
	/**
	 * Offers a map download when none exists or a newer one is known; otherwise, or when the user
	 * declines, it moves on to the image question.
	 */
	private void showMapRequest(){
		if(listener.isMapExist()){
			GuideDataSource db = GuideDataSource.getInstance(getActivity());
			// The language read from "local" both selects the map record and forms the stored time
			// key.
			String lang = Utils.getSharedPreferences(getActivity(), "local").getString("local", "en");
			SharedPreferences sp = Utils.getSharedPreferences(getActivity(), "server");
			MapModel model = db.getMap(lang);
			// With lang "ru" the key is "map_time_ru": a record time of 200 against a stored 150
			// shows the dialog, while a stored 200, or no record at all, goes straight to images.
			if(model==null || model.getTime()<=sp.getLong("map_time_"+lang, 0)){
				showImageRequest();
			}else{
				MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
				builder.title(R.string.dialog_title_update).content(R.string.dialog_message_update_map);
				builder.positiveText(R.string.dialog_load).negativeText(R.string.dialog_not_now);
				builder.callback(new MaterialDialog.ButtonCallback() {
					
					@Override
					public void onNegative(MaterialDialog dialog) {
						super.onNegative(dialog);
						showImageRequest();
					}
					
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						listener.onUpdate(RequestType.REQUEST_UPDATE_MAP, 0L);
					}
				});
				builder.cancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						showImageRequest();
					}
				});
				builder.show();
			}
		}else{
			// No map on the device: the same load or not-now choice, with the new-map message.
			MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
			builder.title(R.string.dialog_title_update);
			builder.content(R.string.dialog_message_new_map);
			builder.positiveText(R.string.dialog_load);
			builder.negativeText(R.string.dialog_not_now);
			builder.callback(new MaterialDialog.ButtonCallback() {
				
				@Override
				public void onPositive(MaterialDialog dialog) {
					super.onPositive(dialog);
					listener.onUpdate(RequestType.REQUEST_UPDATE_MAP, 0L);
				}
				
				@Override
				public void onNegative(MaterialDialog dialog) {
					super.onNegative(dialog);
					showImageRequest();
				}
			});
			builder.cancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					showImageRequest();
				}
			});
			builder.show();

		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Registered here and unregistered in onStop, so each start pairs with one stop.
		IntentFilter intFilt = new IntentFilter("by.zenberen.app.core.server.callback.action");
		listener.onRegisterReceiver(receiver, intFilt);
		// A pending forced update needs a network; offline, the dialog's button and dismissal both
		// finish the host.
		if(needUpdate){
			if(Utils.isNetworkConnected(getActivity())){
				listener.onUpdate(RequestType.REQUEST_UPDATE_FORCE, 0L);
				// Cleared only after the forced request goes out; offline it stays set.
				needUpdate = false;
			}else{
				new MaterialDialog.Builder(getActivity())
				.title(R.string.dialog_title_update)
				.content(R.string.dialog_message_update_no_internet)
				.positiveText(R.string.dialog_ok)
				.callback(new MaterialDialog.ButtonCallback() {
					
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						listener.finish();
					}
				})
				.cancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						listener.finish();
					}
				})
				.show();
			}
		}else{
			// Default path: a plain state check with time 0.
			listener.onUpdate(RequestType.REQUEST_CHECK_STATE, 0L);
		}
	}
	
	/**
	 * Takes effect at the next onStart; a call after that start has run only affects the following
	 * one.
	 */
	public void needUpdate(boolean update){
		needUpdate = update;
	}
}
