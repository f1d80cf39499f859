/*
 * Base screen that hosts layouts and fragments in the base_content area and tracks lifecycle flags
 * that guard later work. stateSaved is set in onSaveInstanceState and cleared in onResume; it
 * stops fragment and dialog commits once state is saved. resumed marks the screen as being in
 * front. Location and heading listeners given to followLocation and followHeading are registered
 * in onResume and removed in onPause. One ProgressDialog is created on demand and dismissed in
 * onDestroy. Dialog results come back through handleResult to onDialogResult, and permission
 * results go to a PermissionManager first.
 */
package de.mirorix.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zendelix.framework.dialogs.AlertDialogFragment;
import com.zendelix.framework.dialogs.DialogResults;
import com.zendelix.framework.dialogs.MessageDialogFragment;
import com.zendelix.framework.orientation.OrientationSensor;
import com.zendelix.framework.views.DialogViewContainer;
import com.zendelix.framework.views.MenuViews;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.PermissionManager;
import de.mirorix.formatting.AddressFormatter;
import de.mirorix.formatting.FormatterFactory;
import de.mirorix.location.LocationService;

/**
 * Base of the app's screens: a content area for fragments, dialogs and progress, titles, and
 * runtime permissions.
 */
public class BaseActivity extends AppCompatActivity implements AlertDialogFragment.AlertDialogHandler
{
	/**
	 * Tag shared by content fragments: setContentFragment and pushFragment add under it and look
	 * up the current one by it, and showFragment(Class) checks it.
	 */
	private static final String CONTENT_TAG = "content";
	/**
	 * Negative, so it stays apart from the request codes callers pass; onDialogResult consumes it.
	 */
	private static final int CONFIRM_DISCARD_REQUEST = -1001;

	/**
	 * Gives dialog fragments the support manager and reports through canChangeFragments whether
	 * showing one is allowed now.
	 */
	private final AlertDialogFragment.FragmentHost dialogHost = new AlertDialogFragment.FragmentHost()
	{
		@Override
		public FragmentManager getFragmentManager()
		{
			return getSupportFragmentManager();
		}

		@Override
		public boolean canShow()
		{
			return canChangeFragments();
		}
	};

	private PermissionManager permissionManager;
	private ProgressDialog progressDialog;
	/**
	 * Committing a fragment transaction after onSaveInstanceState throws IllegalStateException, so
	 * this flag blocks such changes until the next onResume.
	 */
	private boolean stateSaved;
	private boolean resumed;
	/**
	 * Set by followLocation and followHeading; registered only between onResume and onPause.
	 */
	private LocationService.LocationListener locationListener;
	private OrientationSensor orientationSensor;
	private OrientationSensor.HeadingListener headingListener;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		permissionManager = new PermissionManager(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			// The up arrow is shown unless the intent carries the launcher category.
			actionBar.setDisplayHomeAsUpEnabled(!getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		stateSaved = false;
		resumed = true;
		if (locationListener != null)
		{
			// Listeners are registered again on every resume, to match their removal in onPause.
			LocationService.getInstance().requestLocation(locationListener);
		}
		if (headingListener != null)
		{
			orientationSensor.addHeadingListener(headingListener);
		}
	}

	@Override
	protected void onPause()
	{
		// Cleared first so isPromptEnabled already reports false while pausing.
		resumed = false;
		if (locationListener != null)
		{
			LocationService.getInstance().removeListener(locationListener);
		}
		if (headingListener != null)
		{
			orientationSensor.removeHeadingListener(headingListener);
		}
		super.onPause();
	}

	/**
	 * Lets the listener follow the device position while this screen is in front.
	 */
	protected void followLocation(LocationService.LocationListener listener)
	{
		// The listener is only stored here; it is registered at the next onResume, so call this
		// before the screen resumes.
		locationListener = listener;
	}

	/**
	 * Lets the listener follow the heading and tilt of the device while this screen is in front.
	 */
	protected void followHeading(OrientationSensor.HeadingListener listener)
	{
		// Each call creates a new sensor; as with location, listening starts at the next onResume.
		orientationSensor = new OrientationSensor(this);
		headingListener = listener;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		stateSaved = true;
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy()
	{
		// Dismissing here keeps the dialog from outliving the activity's window.
		hideProgress();
		super.onDestroy();
	}

	// CONTENT

	private ViewGroup getContentView()
	{
		// Looked up on each call rather than cached.
		return (ViewGroup) findViewById(R.id.base_content);
	}

	/**
	 * Inflates a layout into the content area.
	 */
	public DialogViewContainer inflateLayout(int layoutId)
	{
		// Passing the parent with attachToRoot false applies the layout's own layout params; the
		// view is then added after any views already there.
		View view = LayoutInflater.from(this).inflate(layoutId, getContentView(), false);
		getContentView().addView(view);
		return new DialogViewContainer(view);
	}

	public DialogViewContainer inflateContainer(int layoutId)
	{
		return inflateLayout(layoutId);
	}

	// FRAGMENTS

	public boolean canChangeFragments()
	{
		// False once the screen is finishing or its state has been saved; fragment changes and
		// dialogs check this.
		return !isFinishing() && !stateSaved;
	}

	/**
	 * Adds a fragment to the content area beside the others, tagged with its class name.
	 */
	public void addFragment(Fragment fragment)
	{
		// Tagged with its class name, so two fragments of one class share a tag; findFragment
		// searches by class instead.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.base_content, fragment, fragment.getClass().getName()).commit();
	}

	/**
	 * Replaces the content fragment; other fragments stay.
	 */
	public void setContentFragment(Fragment fragment)
	{
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// The old content is removed and the new one added in one transaction without the back
		// stack, so back does not return to the old content.
		Fragment current = fm.findFragmentByTag(CONTENT_TAG);
		if (current != null)
		{
			transaction.remove(current);
		}
		transaction.add(R.id.base_content, fragment, CONTENT_TAG).commit();
	}

	public void replaceFragment(Fragment fragment)
	{
		setContentFragment(fragment);
	}

	public void showFragment(Fragment fragment)
	{
		setContentFragment(fragment);
	}

	/**
	 * Goes back until the content fragment is of the given class.
	 */
	public void showFragment(Class<? extends Fragment> fragmentClass)
	{
		FragmentManager fm = getSupportFragmentManager();
		// Queued commits run first so that fragments just pushed are counted.
		fm.executePendingTransactions();
		// Pops until the fragment under CONTENT_TAG is of the class or the back stack is empty; if
		// nothing matches, the bottom content remains.
		while (fm.getBackStackEntryCount() > 0 && !fragmentClass.isInstance(fm.findFragmentByTag(CONTENT_TAG)))
		{
			fm.popBackStackImmediate();
		}
	}

	/**
	 * Shows a fragment over the current content; back returns to it.
	 */
	public void pushFragment(Fragment fragment)
	{
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		Fragment current = fm.findFragmentByTag(CONTENT_TAG);
		if (current != null)
		{
			// The current content is hidden rather than removed, so its view and state remain for
			// when back pops this transaction.
			transaction.hide(current);
		}
		// addToBackStack lets back undo both the hide and the add in one step.
		transaction.add(R.id.base_content, fragment, CONTENT_TAG).addToBackStack(null).commit();
	}

	/**
	 * Adds a fragment without a view, e.g. one that keeps state or runs work.
	 */
	public void addHeadlessFragment(Fragment fragment)
	{
		// Adding with no container id gives the fragment no place in the layout, so it needs no
		// view.
		getSupportFragmentManager().beginTransaction().add(fragment, fragment.getClass().getName()).commit();
	}

	public void addWorkerFragment(Fragment fragment)
	{
		addHeadlessFragment(fragment);
	}

	@SuppressWarnings("unchecked")
	public <T extends Fragment> T findFragment(Class<T> fragmentClass)
	{
		FragmentManager fm = getSupportFragmentManager();
		// Pending commits run first so a fragment added just before can be found.
		fm.executePendingTransactions();
		// Returns the first match in the manager's list, or null when there is none or the list
		// itself is null.
		if (fm.getFragments() != null)
		{
			for (Fragment fragment : fm.getFragments())
			{
				if (fragmentClass.isInstance(fragment))
				{
					return (T) fragment;
				}
			}
		}
		return null;
	}

	// TITLES

	public void setActionBarTitle(String title)
	{
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setTitle(title);
		}
		// The activity title is set as well as the action bar title.
		setTitle(title);
	}

	public void setActionBarTitle(int titleRes)
	{
		setActionBarTitle(getString(titleRes));
	}

	public void setScreenTitle(int titleRes)
	{
		setActionBarTitle(titleRes);
	}

	public void setHeaderTitle(int titleRes)
	{
		setActionBarTitle(titleRes);
	}

	public void setHeader(CharSequence title)
	{
		// A null title is passed on as null, not as the text "null".
		setActionBarTitle(title != null ? title.toString() : null);
	}

	/**
	 * Sets the subtitle.
	 */
	public void setTitleRes(int subtitleRes)
	{
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setSubtitle(subtitleRes);
		}
	}

	// MENU

	public boolean isHomeItem(MenuItem item)
	{
		// android.R.id.home is the id of the action bar's home/up button.
		return item.getItemId() == android.R.id.home;
	}

	public boolean isUpNavigation(MenuItem item)
	{
		return isHomeItem(item);
	}

	public boolean handleHomeItem(MenuItem item)
	{
		// Up closes this screen instead of starting a parent screen.
		finish();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (isHomeItem(item))
		{
			return handleHomeItem(item);
		}
		// Other items go to the framework's handling.
		return super.onOptionsItemSelected(item);
	}

	public void hideSoftKeyboard()
	{
		View focus = getCurrentFocus();
		// Without a focused view there is no window token to hide the keyboard from, so nothing
		// happens.
		if (focus != null)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	// DIALOGS

	public AlertDialogFragment.FragmentHost getDialogHost()
	{
		return dialogHost;
	}

	public void showDialog(AlertDialogFragment.Builder builder, AlertDialogFragment.AlertDialogHandler handler)
	{
		// The given handler receives the result with request code 0.
		builder.build().setHandler(handler).showDialog(0, dialogHost);
	}

	/**
	 * Shows a dialog whose result goes to {@link #onDialogResult}.
	 */
	public void showAlertDialog(int requestCode, AlertDialogFragment.Builder builder)
	{
		// This activity is the handler, so the result reaches handleResult and then
		// onDialogResult; an override that doesn't pass other codes to super loses the discard
		// handling.
		builder.build().setHandler(this).showDialog(requestCode, dialogHost);
	}

	public void showConfirmDialog(int requestCode, int titleRes, int messageRes, int positiveRes, int negativeRes, boolean cancelable)
	{
		showAlertDialog(requestCode, AlertDialogFragment.builder().setTitleId(titleRes).setMessageId(messageRes)
				.setPositiveButton(positiveRes).setNegativeButton(negativeRes).setCancelable(cancelable));
	}

	/**
	 * Asks whether the input shall be discarded; yes closes the screen.
	 */
	public void showConfirmDialog(int titleRes, int messageRes)
	{
		// A yes/no question that can be cancelled, sent under CONFIRM_DISCARD_REQUEST.
		showConfirmDialog(CONFIRM_DISCARD_REQUEST, titleRes, messageRes, R.string.yes, R.string.no, true);
	}

	public void showMessage(int titleRes, int messageRes)
	{
		// Uses request code 0, which onDialogResult here leaves unhandled.
		showAlertDialog(0, AlertDialogFragment.builder().setTitleId(titleRes).setMessageId(messageRes)
				.setPositiveButton(R.string.ok));
	}

	public void showMessageDialog(int messageRes)
	{
		// Skipped silently when fragments can't change, since show() commits a transaction.
		if (canChangeFragments())
		{
			MessageDialogFragment.newInstance(messageRes, true).show(getSupportFragmentManager(),
					MessageDialogFragment.class.getName());
		}
	}

	/**
	 * The result of a dialog shown by {@link #showAlertDialog} or {@link #showConfirmDialog}.
	 *
	 * @return true if the result was handled
	 */
	public boolean onDialogResult(int requestCode, DialogResults.ButtonAction buttonAction, Intent data)
	{
		if (requestCode == CONFIRM_DISCARD_REQUEST)
		{
			// Only the positive button closes the screen; negative or cancel keep it open, but the
			// result still counts as handled.
			if (buttonAction == DialogResults.ButtonAction.POSITIVE)
			{
				finish();
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean handleResult(int requestCode, DialogResults.ButtonAction buttonAction, Intent dialogOutputs)
	{
		return onDialogResult(requestCode, buttonAction, dialogOutputs);
	}

	@Override
	public MenuViews.MenuProvider getMenuProvider()
	{
		// No custom menu rows; MenuListBuilder, given a null provider, falls back to its default
		// rows.
		return null;
	}

	/**
	 * Formats addresses for the screens and fragments shown here.
	 */
	public AddressFormatter getAddressFormatter()
	{
		// A factory is looked up for this context on each call.
		return FormatterFactory.forContext(this).getAddressFormatter();
	}

	public void showMessage(int messageRes)
	{
		displayMessage(messageRes);
	}

	public void showToast(int messageRes)
	{
		Toast.makeText(this, messageRes, Toast.LENGTH_LONG).show();
	}

	public void displayMessage(int messageRes)
	{
		showToast(messageRes);
	}

	// PROGRESS

	public void showProgress(int messageRes)
	{
		showProgress(messageRes, false);
	}

	@SuppressWarnings("deprecation")
	public void showProgress(int messageRes, boolean cancelable)
	{
		// Nothing is shown once the screen is finishing or destroyed.
		if (!isAlive())
		{
			return;
		}
		// One dialog is reused, and its message and cancelable setting are applied again on every
		// call.
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(getString(messageRes));
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	public void showProgressDialog(int messageRes)
	{
		showProgress(messageRes);
	}

	/**
	 * Shows the progress of the running work in percent.
	 */
	@SuppressWarnings("deprecation")
	public void updateProgress(int percent)
	{
		// Updates only while the dialog is showing; otherwise the value is dropped.
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.setProgress(percent);
		}
	}

	public void hideProgress()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			// Set to null so the next showProgress builds a new dialog.
			progressDialog = null;
		}
	}

	public void hideProgressDialog()
	{
		hideProgress();
	}

	public void refreshStatus()
	{
		hideProgress();
	}

	// STATE

	public boolean isAlive()
	{
		// isFinishing covers the time after finish was called, and isDestroyed the time after
		// onDestroy.
		return !isFinishing() && !isDestroyed();
	}

	public boolean isActive()
	{
		return isAlive();
	}

	public boolean isPromptEnabled()
	{
		// True only while the screen is alive and between onResume and onPause.
		return isAlive() && resumed;
	}

	// PERMISSIONS

	public boolean hasStorageAccess()
	{
		// From Android 10 on, access is reported without checking WRITE_EXTERNAL_STORAGE; below
		// that, the permission must be granted.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
				|| ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	public boolean hasStoragePermission()
	{
		return hasStorageAccess();
	}

	public void requestPermission(PermissionManager.PermissionType type, PermissionManager.PermissionCallback callback)
	{
		permissionManager.request(type, callback);
	}

	/**
	 * Runs the callback once the permission is granted; nothing happens if it is refused.
	 */
	public void runWithPermission(PermissionManager.PermissionType type, final PermissionManager.GrantedCallback callback)
	{
		requestPermission(type, new PermissionManager.PermissionCallback()
		{
			@Override
			public void onGranted()
			{
				callback.onGranted();
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// The manager returns true when the request code is one of its own; other results go on to
		// the default handling.
		if (!permissionManager.onRequestPermissionsResult(requestCode, grantResults))
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Called when the user comes back from the augmented reality view.
	 */
	public void onReturnFromAr()
	{
	}
}
