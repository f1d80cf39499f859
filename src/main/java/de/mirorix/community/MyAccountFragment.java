/*
 * Edits the account part of a user profile passed in the arguments under userprofile: gender, zip
 * code, town, home region, birthday and newsletter subscription. Gender and birthday are kept in
 * fields while editing and survive recreation through the saved state. The home region comes back
 * from a region chooser activity. The other edits reach the profile only when collectProfile is
 * called. Password change opens its own activity, and logout is forwarded to the attached
 * ProfileActionListener.
 */
package de.mirorix.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import com.zendelix.framework.dialogs.AlertDialogFragment;
import com.zendelix.framework.dialogs.DatePickerFragment;
import com.zendelix.framework.dialogs.DialogResults;
import com.zendelix.framework.bundles.MenuTree;
import com.zendelix.framework.util.StringUtils;
import com.zendelix.framework.views.DialogViewContainer;
import com.zendelix.framework.views.SelectionButton;

import de.mirorix.activities.RegionChooserActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.DataClient;
import de.mirorix.filter.DateRanges;
import de.mirorix.framework.FormFieldManager;
import de.mirorix.fragments.BaseFragment;
import de.mirorix.util.DateFormatter;
import de.mirorix.navigation.NavigationExtras;
import de.mirorix.objects.Region;
import de.mirorix.views.ConfirmDialogs;

public class MyAccountFragment extends BaseFragment {

	/**
	 * Profile from the arguments; collectProfile writes the edited values into this object, and
	 * onActivityResult writes the home region right away.
	 */
	private EditProfile profile;

	/**
	 * Gender code: m, f, u, or empty for no information; any other value also displays as no
	 * information.
	 */
	private String gender;

	private String homeRegionId;
	/**
	 * Birthday string, set from the profile and then by DateFormatter.formatDate after a date is
	 * picked; null means none chosen.
	 */
	private String birthday;

	private EditText zipCodeEdit;
	private EditText cityEdit;

	private SelectionButton homeRegionButton;
	private SelectionButton birthdayButton;

	private Switch subscribeSwitch;

	/**
	 * Own listener, set in onAttach from the hosting context and cleared in onDetach.
	 */
	private ProfileActionListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final DialogViewContainer v = DialogViewContainer.inflate(R.layout.community_myaccount_fragment, inflater, container);

		profile = getArguments().getParcelable("userprofile");

		if (savedInstanceState != null) {
			// The saved gender overrides the profile's value; the profile is the fallback when the
			// key is missing.
			gender = savedInstanceState.getString(GENDER, profile.getGender());
			
			// If there was a dialog open, make sure we STILL
			// can tell it what to do
			final Fragment frag = getChildFragmentManager().findFragmentByTag(DatePickerFragment.class.getName());
			// The picker is found by the same tag used when it is shown, the class name.
			if (frag != null) {
				((DatePickerFragment) frag).setListener(createBirthdaySetter());
			}
		}
		else {
			gender = profile.getGender();
		}

		final SelectionButton genderButton = (SelectionButton) v.findView(R.id.title_edit);
		// For example gender "f" shows the female label, while null or "" fall through to no
		// information.
		if (StringUtils.isEqual(gender, "m")) {
			genderButton.setSubText(getString(R.string.Maennlich));
		}
		else if (StringUtils.isEqual(gender, "f")) {
			genderButton.setSubText(getString(R.string.Weiblich));
		}
		else if (StringUtils.isEqual(gender, "u")) {
            genderButton.setSubText(getString(R.string.Unbestimmt));
        }
		else {
			genderButton.setSubText(getString(R.string.Keine_Angabe));
		}
		genderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showGenderMenu(genderButton);
			}
		});

        final FormFieldManager form = new FormFieldManager(getContext());

		zipCodeEdit = v.findEditText(R.id.zip_code_edit);
		zipCodeEdit.setText(profile.getZipCode());
        form.register(zipCodeEdit);

		cityEdit = v.findEditText(R.id.city_edit);
		cityEdit.setText(profile.getTown());
        form.register(cityEdit);

		subscribeSwitch = (Switch) v.findView(R.id.community_account_subscribe_switch);
		subscribeSwitch.setChecked(profile.getSubscribesNewsletter());

		v.findView(R.id.community_account_change_password_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
				startActivity(intent);
			}
		});

		homeRegionId = profile.getHomeRegion();
		homeRegionButton = (SelectionButton) v.findView(R.id.home_region_edit);
		homeRegionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), RegionChooserActivity.class);
				NavigationExtras.setHeaderTextResId(intent, R.string.Region_waehlen);
				intent.putExtra("selectedRegionId", homeRegionId);
				intent.putExtra("chooseHomeRegion", true);
				// Request code 12 is the value onActivityResult checks to accept the chosen
				// region.
				startActivityForResult(intent, 12);
			}
		});
		final Region homeRegion = DataClient.getInstance(getContext()).getRegions().getRegion(homeRegionId);
		// When no region matches the id, the button gets a null sub text.
		homeRegionButton.setSubText(homeRegion != null ? homeRegion.getName() : null);

		birthdayButton = (SelectionButton) v.findView(R.id.birthday_edit);
		if (savedInstanceState != null) {
			birthday = savedInstanceState.getString(BIRTHDAY, profile.getBirthday());
		}
		else {
			birthday = profile.getBirthday();
		}
		birthdayButton.setSubText(DateFormatter.formatDisplayDate(birthday));
		birthdayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker starts at the current birthday, or at 1 January 1970 when none is
				// set, and only allows dates from 1 January 1900 up to the start of today.
				DatePickerFragment.newInstance(
						(birthday != null) ? DateFormatter.parseDate(birthday) : DateRanges.dateMillis(1970, 1, 1),
						DateRanges.dateMillis(1900, 1, 1), DateRanges.todayStart())
						.setListener(createBirthdaySetter())
						.show(getChildFragmentManager(), DatePickerFragment.class.getName());
			}
		});

		((Button) v.findView(R.id.community_account_logout_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onLogout();
			}
		});

		return v.getRootView();
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// The host activity must implement ProfileActionListener; otherwise attaching fails
			// with a ClassCastException naming the context.
			listener = (ProfileActionListener) context;
		}
		catch (ClassCastException ex) {
			throw new ClassCastException(context.toString() + " must implement ProfileActionListener");
		}
	}
	
	@Override
	public void onDetach() {
		listener = null;
		super.onDetach();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outstate) {
		// Only gender and birthday are saved here; onCreateView reads them back with the profile
		// values as defaults.
		outstate.putString(GENDER, gender);
		outstate.putString(BIRTHDAY, birthday);
		super.onSaveInstanceState(outstate);
	}
	

	/*
	 * Writes the edited account fields back into the profile.
	 *
	 * @return the updated profile
	 */
	public EditProfile collectProfile() {
		// Copies the form fields and the pending gender, birthday and home region into profile and
		// returns that same object rather than a new one.
		profile.setTown(cityEdit.getText().toString());
		profile.setZipCode(zipCodeEdit.getText().toString());
		profile.setHomeRegion(homeRegionId);
		profile.setBirthday(birthday);
		profile.setSubscribesNewsletter(subscribeSwitch.isChecked());
		profile.setGender(gender);

		return profile;
	}
	
	private void showGenderMenu( SelectionButton genderButton) {
		// Root node with no title; its four checkable children are added in display order, each
		// checked when gender already holds its code.
		MenuTree genderTree = new MenuTree( null, -2);

		final MenuTree noneItem = new MenuTree( getString(R.string.Keine_Angabe),  0);
		noneItem.setCheckable(true);
		noneItem.setChecked(StringUtils.isEqual(gender, ""));
		genderTree.addChild(noneItem);

		final MenuTree femaleItem = new MenuTree( getString(R.string.Weiblich),  1);
		femaleItem.setCheckable(true);
		femaleItem.setChecked( StringUtils.isEqual(gender, "f"));
		genderTree.addChild(femaleItem);

		final MenuTree maleItem = new MenuTree( getString(R.string.Maennlich),  2);
		maleItem.setCheckable(true);
		maleItem.setChecked( StringUtils.isEqual(gender, "m"));
		genderTree.addChild(maleItem);

        final MenuTree unspecifiedItem = new MenuTree( getString(R.string.Unbestimmt),  3);
        unspecifiedItem.setCheckable(true);
        unspecifiedItem.setChecked( StringUtils.isEqual(gender, "u"));
        genderTree.addChild(unspecifiedItem);

		final AlertDialogFragment.Builder dialogBuilder = AlertDialogFragment.builder()
				.setTitle(getString(R.string.Geschlecht))
				.setNegativeButton(R.string.Abbrechen)
				.setMenuTree(genderTree)
				.setSingleChoice(true);

		showDialog(dialogBuilder, ConfirmDialogs.wrap(new DialogResults.ResultHandler() {
			@Override
			public boolean handleResult(int reqCode, DialogResults.ButtonAction action, final Intent data) {
				if (action == DialogResults.ButtonAction.ITEM_SELECTED) {
					// The selected index follows that order: 1 female, 2 male, 3 unspecified,
					// anything else no information. Cancelling gives no ITEM_SELECTED, so gender
					// stays unchanged.
					if (DialogResults.getSelectedIndex(data) == 1) {
						gender = "f";
						genderButton.setSubText(getString(R.string.Weiblich));
					}
					else if (DialogResults.getSelectedIndex(data) == 2) {
						gender = "m";
						genderButton.setSubText(getString(R.string.Maennlich));
					}
                    else if (DialogResults.getSelectedIndex(data) == 3) {
                        gender = "u";
                        genderButton.setSubText(getString(R.string.Unbestimmt));
                    }
					else {
						// "No information" is stored as "", which is the value noneItem is checked
						// against.
						gender = "";
						genderButton.setSubText(getString(R.string.Keine_Angabe));
					}
				}
				// Returns true for every action, including cancel.
				return true;
			}
		}));
	}

	@Override
	public void onActivityResult(final int reqCode, final int resultCode, final Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		// Ignores other request codes and a missing result intent, for example when the chooser is
		// closed without returning one.
		if (reqCode == 12 && data != null) {
			// Updates both the field and profile, so the chosen region is in the profile even if
			// collectProfile is not called.
			homeRegionId = data.getStringExtra("regionId");
			homeRegionButton.setSubText(data.getStringExtra("regionName"));
			profile.setHomeRegion(homeRegionId);
		}
	}

	/**
	 * Creates a DateSelectionListener that stores the selected date as birthday
	 * and updates the birthday button.
	 * 
	 * @return a new DateSelectionListener
	 */
	private DatePickerFragment.DateSelectionListener createBirthdaySetter() {
		return new DatePickerFragment.DateSelectionListener() {
			@Override
			public void onDateSelected(long millis) {
				// Stores the picked date as a string and shows it in display form;
				// onSaveInstanceState then keeps it across recreation.
				birthday = DateFormatter.formatDate(millis);
				birthdayButton.setSubText(DateFormatter.formatDisplayDate(birthday));
			}
		};
	}
	/**
	 * Keys shared by onSaveInstanceState and the restore in onCreateView.
	 */
	private static final String GENDER = "gender";
	private static final String BIRTHDAY = "birthday";
}
