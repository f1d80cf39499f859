package de.mirorix.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import com.zendelix.framework.activity.ActivityTransitions;

import de.mirorix.activities.FragmentDisplayActivity;
import de.mirorix.activities.GMapActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.AppSettings;
import de.mirorix.activities.BaseActivity;
import de.mirorix.bundles.ImageList;
import de.mirorix.fragments.DateSelectionFragment;
import de.mirorix.fragments.ImageSelectionFragment;
import de.mirorix.fragments.WeatherDescriptionFragment;
import de.mirorix.util.AppLog;
import de.mirorix.navigation.CommunityLinkHandler;
import de.mirorix.navigation.NavigationExtras;

import java.util.Date;

/**
 * Activity to create and submit a new condition report.
 */
public class ConditionActivity extends BaseActivity implements ConditionView, ImageSelectionFragment.OnImagesSelectedListener,
																						WeatherDescriptionFragment.OnWeatherDescriptionListener,
																						DateSelectionFragment.OnDateSelectedListener {
	private Condition condition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Request code 17 is the community login; onActivityResult finishes the activity if login
		// is not confirmed.
		setActionBarTitle(R.string.Aktuelle_Bedingung);

		// check if user is logged into community -> redirect if not
		if (!AppSettings.getInstance().isLoggedIn()) {
			startActivityForResult(CommunityLinkHandler.communityIntent(this), 17);
		}

		// init condition
		if (savedInstanceState == null) {

			// new activity
			this.condition = new Condition();
			// A new report starts as "today", stamped with the current time in milliseconds.
			this.condition.setDate(getString(R.string.Heute), new Date().getTime());

			// if there is a related object sent with the intent
			if (getIntent() != null) {
				String relatedObject = getIntent().getStringExtra("RELATED_OBJECT");
				// An empty extra is ignored so the related object id keeps its initial empty string.
				if (relatedObject != null && !relatedObject.equals("")) {
					this.condition.setRelatedObjectId(relatedObject);
				}
			}

			// setup the form for condition submission
			addFragment(new ConditionSubmitFragment());

			// propagate the condition as view
			final Bundle bundle = new Bundle();
			// The fragment receives a parcelled copy; later changes are pushed to it through
			// refreshConditionFragment.
			bundle.putParcelable(Condition.KEY_CONDITION, this.condition);
			NewConditionFragment fragment = new NewConditionFragment();
			fragment.setArguments(bundle);
			replaceFragment(fragment);
		} else {

			// restore after a configuration change
			this.condition = savedInstanceState.getParcelable("condition");
			NewConditionFragment conditionFragment = findFragment(NewConditionFragment.class);
			if (conditionFragment != null) {
				conditionFragment.setCondition(this.condition);
			}
		}

		// open location input if user is logged in and has not entered any location
		if (AppSettings.getInstance().isLoggedIn() && !this.condition.hasAddress()) openLocationInput();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("condition", this.condition);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			// Only at the root of the back stack, and once a location is set, is there input worth
			// confirming before leaving; otherwise back behaves normally and the event counts as
			// handled.
			if (getSupportFragmentManager().getBackStackEntryCount() == 0 &&
					this.condition.hasAddress()) {
				confirmDiscard();
			} else {
				result = super.dispatchKeyEvent(event);
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (isHomeItem(item)) {
			// Same rule as the back key, so Up and Back discard input the same way.
			if (getSupportFragmentManager().getBackStackEntryCount() == 0 &&
					this.condition.hasAddress()) {
				confirmDiscard();
			} else {
				result = super.onOptionsItemSelected(item);
			}
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 17:
				if (ActivityTransitions.isResultOk(resultCode)) {
					if (AppSettings.getInstance().isLoggedIn() && !this.condition.hasAddress()) {
						openLocationInput();
					}
				} else {
					AppLog.info(getClass(), "No community access -> close condition activity");
					finish();
				}
				break;
			case 18:
				// Code 18 is the location input. It can ask for the map instead of returning an
				// address; cancelling before any address is set closes the whole activity, since a
				// report needs a location.
				if (ActivityTransitions.isResultOk(resultCode, data)) {
					if (data.hasExtra("open_map_requested")) {
						openMapSelection();
					} else {
						handleResultIntent(data);
					}
				} else {
					// no data returned, close if no location has been set yet
					if (this.condition == null || !this.condition.hasAddress()) {
						finish();
					}
				}
				break;
			case 19:
				// Code 19 is map selection. Cancelling without an address goes back to the
				// location input instead of closing.
				if (ActivityTransitions.isResultOk(resultCode, data)) {
					handleResultIntent(data);
				} else {
					// no data returned, reopen the location input if no location has been set yet
					if (this.condition == null || !this.condition.hasAddress()) {
						openLocationInput();
					}
				}
				break;
		}
	}

	//region callbacks

	@Override
	public void onChoosePhotos() {
		ImageSelectionFragment fragment = new ImageSelectionFragment();
		if (this.condition != null) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("images", this.condition.getImages());
			fragment.setArguments(bundle);
		}
		pushFragment(fragment);
	}

	@Override
	public void onImagesSelected(ImageList images) {
		this.condition.setImages(images);
		refreshConditionFragment();
	}

	@Override
	public void onChooseWeather() {
		WeatherDescriptionFragment fragment = new WeatherDescriptionFragment();
		if (this.condition != null) {
			Bundle bundle = new Bundle();
			bundle.putString("weather_description", this.condition.getWeatherDescription());
			fragment.setArguments(bundle);
		}
		pushFragment(fragment);
	}

	@Override
	public void onWeatherDescriptionChanged(String description) {
		this.condition.setWeatherDescription(description);
		refreshConditionFragment();
	}

	@Override
	public void onChooseDate() {
		pushFragment(new DateSelectionFragment());
	}

	//endregion

	@Override
	public void onDateSelected(String text, long timestamp) {
		this.condition.setDate(text, timestamp);
		refreshConditionFragment();
	}

	@Override
	public void onChooseLocation() {
		openLocationInput();
	}

	@Override
	public void submitCondition(Condition condition) {
		getFormFragment().submitCondition(condition);
	}

	@Override
	public void onConditionSent() {
		// Condition has been sent
		Toast.makeText(this, R.string.Die_aktuelle_Bedingung_wurde_erfolgreich_gesendet_, Toast.LENGTH_LONG).show();
		ActivityTransitions.applyClosingTransition(this);
		finish();
	}

	@Override
	public void onProgressUpdate(int progress) {
		updateProgress(progress);
	}

	/**
	 * Opens the location input for the condition.
	 */
	private void openLocationInput() {
		// The location fragment runs inside a generic host activity, named by class and given its
		// arguments in a nested bundle.
		Intent intent = new Intent(this, FragmentDisplayActivity.class);
		intent.putExtra("actionbar_title", getString(R.string.Aktuelle_Bedingung));
		intent.putExtra("fragment_class", ConditionLocationFragment.class.getName());
		if (this.condition != null && this.condition.hasAddress()) {
			Bundle args = new Bundle();
			args.putParcelable("geoAddress", this.condition.getAddress());
			intent.putExtra("fragment_bundle", args);
		}
		startActivityForResult(intent, 18);
	}

	/**
	 * Opens a maps activity, where user can configure an address location.
	 * The selected result is send back as GeoAddress object.
	 */
	private void openMapSelection() {
		Intent intent = new Intent(this, GMapActivity.class);

		// force selection for location only
		intent.putExtra("MAPMODE_LOCATION_SELECTION", true);
		NavigationExtras.setHeaderTextResId(intent, R.string.Aktuelle_Bedingung);

		// send address object
		if (this.condition != null && this.condition.hasAddress()) {
			intent.putExtra("geoAddress", this.condition.getAddress());
		}

		// open map selection
		startActivityForResult(intent, 19);
	}

	/**
	 * Queries the user if all entered information should be discarded.
	 */
	private void confirmDiscard() {
		showConfirmDialog(R.string.Eingabe_abbrechen, R.string.Sollen_die_eingegebenen_Daten_wirklich_verworfen_werden_);
	}

	/**
	 * @return submit fragment to send user input.
	 */
	private ConditionSubmitFragment getFormFragment() {
		return findFragment(ConditionSubmitFragment.class);
	}

	/**
	 * Updates the GeoAddress result received during location selection by user.
	 *
	 * @param data resulting intent containing the selected GeoAddress
	 */
	private void handleResultIntent(Intent data) {
		// Overwrites the address even when the extra is missing, which can leave it null.
		this.condition.setAddress(data.getParcelableExtra("geoAddress"));
		refreshConditionFragment();
	}

	/**
	 * Updates the user interface with a changed condition.
	 */
	private void refreshConditionFragment() {
		NewConditionFragment fragment = findFragment(NewConditionFragment.class);
		// A resumed fragment is updated in place; otherwise a new instance is created, because a
		// fragment that is not resumed may not be showing the data.
		if (fragment != null && fragment.isResumed()) {
			fragment.setCondition(this.condition);
			showFragment(NewConditionFragment.class);
		} else {
			Bundle bundle = new Bundle();
			bundle.putParcelable(Condition.KEY_CONDITION, this.condition);
			fragment = new NewConditionFragment();
			fragment.setArguments(bundle);
			replaceFragment(fragment);
		}
	}

}
