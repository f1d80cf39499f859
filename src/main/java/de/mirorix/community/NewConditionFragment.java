/*
 * A form for a new condition, with title, description and risk text fields, plus buttons for
 * photos, weather, date and location. Button clicks are forwarded to the host, which must
 * implement ConditionView, and each button label summarises the condition's current value. The
 * Condition lives in _condition and is loaded in onActivityCreated from the saved state or the
 * arguments. onResume writes it into the views, while onPause and onSaveInstanceState copy the
 * text fields back, so typed text survives leaving the screen. The send item passes
 * collectCondition() to submitCondition.
 */
package de.mirorix.community;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zendelix.framework.views.DialogViewContainer;
import com.zendelix.framework.views.ListButton;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.fragments.BaseFragment;

public class NewConditionFragment extends BaseFragment {

	private EditText	titleEdit;
	private EditText	descriptionEdit;
	private EditText	riskDescriptionEdit;
	private ListButton	addPhotoButton;
	private ListButton	weatherButton;
	private ListButton	dateButton;
	private ListButton	locationButton;

	// The newly added condition
	private Condition _condition;

	/**
	 * Set in onAttach and cleared in onDetach; the button handlers check it for null before use.
	 */
	private ConditionView listener;


	@Override
	public void onCreate( Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );

		setHasOptionsMenu( true );
	}


	/**
	 * Runs after onCreateView, so the views already exist; the fields are filled from _condition
	 * only later, in onResume.
	 */
	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {

		super.onActivityCreated( savedInstanceState );

		// Saved state wins; the arguments are used only on first creation, and with neither,
		// _condition stays null.
		if (savedInstanceState == null) {
			savedInstanceState = getArguments();
		}

		if (savedInstanceState != null) {
			_condition = savedInstanceState.getParcelable( Condition.KEY_CONDITION );
		}
	}


	@Override
	public View onCreateView( LayoutInflater inflater,
							  ViewGroup container,
							  Bundle savedInstanceState ) {

		DialogViewContainer viewContainer = DialogViewContainer.inflate(
				R.layout.fragment_new_condition,
				inflater, container );

		// Map views and set listener
		titleEdit = viewContainer.findEditText( R.id.condition_title_edit );
		descriptionEdit = viewContainer.findEditText( R.id.condition_description_edit );
		riskDescriptionEdit = viewContainer.findEditText( R.id.condition_riskdescription_edit );

		addPhotoButton = (ListButton) viewContainer.findView( R.id.condition_addphoto_button );
		weatherButton = (ListButton) viewContainer.findView( R.id.condition_wheather_button );
		dateButton = (ListButton) viewContainer.findView( R.id.condition_date_button );
		locationButton = (ListButton) viewContainer.findView( R.id.condition_location_button );

		addPhotoButton.setOnClickListener( new OnClickListener() {

			@Override
			public void onClick( View v ) {

				if (listener != null) {
					listener.onChoosePhotos();
				}
			}
		} );

		weatherButton.setOnClickListener( new OnClickListener() {

			@Override
			public void onClick( View v ) {

				if (listener != null) {
					listener.onChooseWeather();
				}
			}
		} );

		dateButton.setOnClickListener( new OnClickListener() {

			@Override
			public void onClick( View v ) {

				if (listener != null) {
					listener.onChooseDate();
				}
			}
		} );

		locationButton.setOnClickListener( new OnClickListener() {

			@Override
			public void onClick( View v ) {

				if (listener != null) {
					listener.onChooseLocation();
				}
			}
		} );

		return viewContainer.getRootView();
	}


	@Override
	public void onPause() {

		// onResume rewrites the fields from _condition, so the typed text must be copied into it
		// first or it would be lost.
		collectCondition();
		super.onPause();
	}


	@Override
	public void onResume() {

		super.onResume();

		setCondition( _condition );
	}


	@Override
	public void onSaveInstanceState( Bundle outState ) {

		super.onSaveInstanceState( outState );

		Condition condition = collectCondition();
		// Nothing is saved when there is no condition.
		if (condition != null) {
			outState.putParcelable( Condition.KEY_CONDITION, condition );
		}
	}


	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {

		inflater.inflate( R.menu.send_menu, menu );

		super.onCreateOptionsMenu( menu, inflater );
	}


	/**
	 * Handles only the send item and returns false for others. The collected condition may be null
	 * when none was loaded.
	 */
	public boolean onOptionsItemSelected( MenuItem item ) {

		boolean handled = false;

		switch (item.getItemId()) {
			case R.id.send_menu_item:
				listener.submitCondition( collectCondition() );
				handled = true;
				break;
		}

		return handled;
	}


	/**
	 * A null titleEdit means the views are not created yet; the condition is then returned without
	 * changes.
	 */
	public Condition collectCondition() {

		if (_condition != null && titleEdit != null) {
			_condition.setTitle( titleEdit.getText().toString() );
			_condition.setDescription( descriptionEdit.getText().toString() );
			_condition.setRiskDescription( riskDescriptionEdit.getText().toString() );
		}

		return _condition;
	}


	@Override
	public void onAttach( Context context ) {

		super.onAttach( context );

		try {
			listener = (ConditionView) context;
		}
		catch (ClassCastException e) {
			throw new ClassCastException( context.toString()
					+ " must implement ConditionView" );
		}
	}


	@Override
	public void onDetach() {

		listener = null;

		super.onDetach();
	}


	/**
	 * Does nothing before the views exist or for a null condition. Otherwise it fills the text
	 * fields and relabels the buttons. For example, with two images the photo button shows the
	 * Fotos string followed by " (2)". The location is formatted with the host activity's address
	 * formatter. Without a value, each button shows its "add" or "choose" string; the date is
	 * always shown.
	 */
	public void setCondition( Condition condition ) {

		if (titleEdit != null && condition != null) {
			_condition = condition;

			titleEdit.setText( _condition.getTitle() );
			descriptionEdit.setText( _condition.getDescription() );
			riskDescriptionEdit.setText( _condition.getRiskDescription() );

			addPhotoButton.setText(
					_condition.hasImages() ? getString( R.string.Fotos ) + " (" + _condition.getImageCount()
							+ ")" : getString( R.string.Foto_hinzufuegen ) );
			weatherButton.setText(
					_condition.hasWeatherDescription() ? getString( R.string.Wetter ) + " (" + _condition.getWeatherDescription() + ")" : getString(
							R.string.Wetter_hinzufuegen ) );
			dateButton.setText(
					getString( R.string.Datum ) + " (" + _condition.getDateLabel() + ")" );
			locationButton.setText(
					_condition.hasAddress() ? getString( R.string.Standort )
							+ " (" + getHostActivity().getAddressFormatter().formatAddress( _condition.getAddress() ) + ")" : getString(
							R.string.Standort_waehlen ) );
		}
	}
}
