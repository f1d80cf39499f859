/*
 * Shows a community user's profile, read from the arguments under "userprofile". It covers the
 * counts of tours, conditions and comments, the town, home region, source, website, favoured
 * activities, qualifications and social links. onCreateView binds every view field and then calls
 * showProfile, which fills them in. Most sections with no data are hidden together with their
 * separator. For the user's own profile the counts are loaded by a BackgroundTask, but only after
 * a sync has happened; before that, tapping a count asks the host, which must implement
 * MyProfileFragmentListener, to sync. Every clickable count label shares one listener from
 * createCountClickListener, which tells the labels apart by view identity and reads each count
 * from the view's tag.
 */
package de.mirorix.community;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mirorix.framework.BackgroundTask;
import com.zendelix.framework.bundles.MenuTree;
import com.zendelix.framework.util.StringUtils;
import com.zendelix.framework.views.Separator;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.DataClient;
import de.mirorix.api.ApiFactory;
import de.mirorix.application.AppSettings;
import de.mirorix.fragments.BaseFragment;
import de.mirorix.images.IconUrl;
import de.mirorix.images.ImageLoader;
import de.mirorix.navigation.NavigationExtras;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.Property;
import de.mirorix.objects.Region;
import de.mirorix.objects.TreeType;
import de.mirorix.platform.TourActivity;
import de.mirorix.platform.TourActivityTree;
import de.mirorix.sync.SyncManager;
import de.mirorix.views.ConfirmDialogs;
import de.mirorix.views.TagCloudView;

import java.util.List;
import java.util.Locale;

public class MyProfileFragment extends BaseFragment {

	private TextView	aboutMe;
	private TextView	homeBase;
	private TextView	town;
	private TextView	writesTo;
	private TextView	source;
	private TextView	tourCount;
	private TextView	conditionCount;
	private TextView	commentCount;

	private TextView	purchaseCount;
	private View		purchaseSeparator;

	private TextView		website;
	private ImageView		sourceFavicon;
	private ImageView		townIcon;
	private TagCloudView	activitiesCloud;
	private LinearLayout	qualificationsCloud;
	private LinearLayout	qualificationsOverflowCloud;
	private TagCloudView	socialCloud;

	private Separator activitiesSeparator;
	private Separator qualificationsSeparator;
	private Separator websiteSeparator;
	private Separator socialSeparator;

	/**
	 * The count request currently running, kept so a later showProfile call or onDetach can cancel
	 * it before it updates the labels.
	 */
	private BackgroundTask<Void, Void, int[]> loadTask;

	/**
	 * Set in onAttach and cleared in onDetach; only the click listener used before the first sync
	 * calls it.
	 */
	private MyProfileFragmentListener listener;


	public void onCreate( Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );
	}


	@Override
	public View onCreateView( LayoutInflater inflater,
							  ViewGroup container,
							  Bundle savedInstanceState ) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(
				R.layout.fragment_myprofile,
				container,
				false );

		aboutMe = (TextView) rootView.findViewById( R.id.aboutme );
		homeBase = (TextView) rootView.findViewById( R.id.homebase );
		town = (TextView) rootView.findViewById( R.id.town );
		writesTo = (TextView) rootView.findViewById( R.id.schreibtfuer );
		source = (TextView) rootView.findViewById( R.id.source );
		website = (TextView) rootView.findViewById( R.id.website );
		sourceFavicon = (ImageView) rootView
				.findViewById( R.id.image_source_favicon_icon );
		townIcon = (ImageView) rootView
				.findViewById( R.id.image_townicon );

		purchaseCount = (TextView) rootView.findViewById( R.id.purchasecount );
		// The purchase row starts hidden and is shown only when showCounts receives a fourth
		// count.
		purchaseCount.setVisibility( View.GONE );
		purchaseSeparator = rootView.findViewById( R.id.purchasecount_separator );
		purchaseSeparator.setVisibility( View.GONE );

		tourCount = (TextView) rootView.findViewById( R.id.tourcount );
		conditionCount = (TextView) rootView.findViewById( R.id.conditioncount );
		commentCount = (TextView) rootView.findViewById( R.id.commentcount );

		activitiesCloud = (TagCloudView) rootView.findViewById( R.id.activities );
		qualificationsCloud = (LinearLayout) rootView.findViewById( R.id.qualifications );
		qualificationsOverflowCloud = (LinearLayout) rootView.findViewById( R.id.qualifications2 );
		socialCloud = (TagCloudView) rootView.findViewById( R.id.social );

		activitiesSeparator = (Separator) rootView.findViewById( R.id.separator_activities );
		qualificationsSeparator = (Separator) rootView.findViewById( R.id.separator_qualifications );
		websiteSeparator = (Separator) rootView.findViewById( R.id.separator_website );
		socialSeparator = (Separator) rootView.findViewById( R.id.separator_social );

		// showProfile writes into every field bound above, so it must run after them; without
		// arguments the views keep their layout defaults.
		if (getArguments() != null) {
			showProfile( getArguments().getParcelable( "userprofile" ) );
		}

		return rootView;
	}


	/**
	 * Opens DetailListTabActivity in basket mode for one basket of the user's own content, with
	 * the tree type passed as its enum name and the given title as the header.
	 */
	private void startBasketList( BasketType basketType, TreeType treeType, String title ) {

		Intent intent = new Intent( getActivity(), DetailListTabActivity.class );
		intent.putExtra( "ACTIVITY_MODE", DetailListTabActivity.MODE_BASKET );
		intent.putExtra( "basket_id", basketType.getId() );
		NavigationExtras.setHeaderText( intent, title );
		intent.putExtra( "treeType", treeType.name() );
		// Uses the same request key as openOoiList, so both kinds of list come back under one key.
		intent.putExtra( "ACTIVITY_RESULT_KEY", 0x1b1 );
		startActivity( intent );
	}


	/**
	 * Opens another user's content list. TOUR and CONDITION use id-list mode, with a request URL
	 * made of the base URL followed by the user-specific path. COMMENT uses user-comments mode and
	 * passes the user id. Each header is the list label, then the _von_ string, then the user's
	 * forename.
	 */
	private void openOoiList( OoiType ooiType, EditProfile profile ) {

		ApiEndpoints endpoints = new ApiEndpoints( getHostContext() );

		Intent intent = new Intent( getHostContext(), DetailListTabActivity.class );

		switch (ooiType) {
			case TOUR:
				intent.putExtra( "ACTIVITY_MODE", DetailListTabActivity.MODE_ID_LIST );
				intent.putExtra( "idListRequest", endpoints.getBaseUrl().concat( endpoints.getUserToursUrl( profile.getUserId() ) ) );
				intent.putExtra( "treeType", TreeType.TOUR.name() );
				NavigationExtras.setHeaderText( intent, getString( R.string.Touren )
						.concat( getString( R.string._von_ ) ).concat( profile.getForename() ) );
				break;

			case CONDITION:
				intent.putExtra( "ACTIVITY_MODE", DetailListTabActivity.MODE_ID_LIST );
				intent.putExtra( "idListRequest", endpoints.getBaseUrl().concat( endpoints.getUserConditionsUrl( profile.getUserId() ) ) );
				NavigationExtras.setHeaderText( intent, getString( R.string.Aktuelle_Bedingungen )
						.concat( getString( R.string._von_ ) ).concat( profile.getForename() ) );
				break;

			case COMMENT:
				intent.putExtra( "ACTIVITY_MODE", DetailListTabActivity.MODE_USER_COMMENTS );
				intent.putExtra( "userId", profile.getUserId() );
				NavigationExtras.setHeaderText( intent, getString( R.string.Kommentare )
						.concat( getString( R.string._von_ ) ).concat( profile.getForename() ) );
				break;

		}

		intent.putExtra( "ACTIVITY_RESULT_KEY", 0x1b1 );
		startActivity( intent );
	}


	/**
	 * Formats the label as "<label> (<count>)"; for example, a count of 3 gives "<label> (3)".
	 * Locale.ENGLISH keeps the digits ASCII on every device. With a listener, the count goes into
	 * the tag, where createCountClickListener reads it back. Without one, the view is only marked
	 * not clickable.
	 */
	private void setCountLabel( TextView textView, int resId, int count, OnClickListener clickListener ) {
		textView.setText( String.format( Locale.ENGLISH, "%s (%d)", getString( resId ), count ) );

		if (clickListener != null) {
			textView.setClickable( true );
			textView.setOnClickListener( clickListener );
			textView.setTag( count );
		}
		else {
			textView.setClickable( false );
		}
	}


	/**
	 * A null profile leaves all views as they are.
	 */
	private void showProfile( final EditProfile profile ) {

		if (profile != null) {

			if (CommunityProfileActivity.isOwnProfile( profile )) {
				// Counts are fetched from the server only once a sync has finished at least once,
				// which is recorded as a last-sync timestamp above zero.
				if (AppSettings.getInstance().getLastSyncTimestamp() > 0) {

					// Cancels the previous request, so an older result cannot overwrite the labels
					// after a newer one was started.
					if (loadTask != null) {
						loadTask.cancel( false );
					}

					loadTask = new BackgroundTask<Void, Void, int[]>() {

						@Override
						protected int[] doInBackground( Void... params ) {

							return loadCounts( params );
						}


						@Override
						protected void onPostExecute( int[] result ) {

							showCounts( result );
						}


						protected int[] loadCounts( Void... params ) {

							// With purchases, four basket types are requested and the result
							// should have four entries; otherwise there are three. showCounts uses
							// this length to decide whether to show the purchase row.
							if (profile.hasPurchases()) {
								return ApiFactory.getInstance( getActivity() ).getBasketCounts( BasketType.OWNTOURS, BasketType.MYCONDITIONS, BasketType.MYCOMMENTS,
										BasketType.OWNPURCHASES );
							}
							else {
								return ApiFactory.getInstance( getActivity() ).getBasketCounts( BasketType.OWNTOURS, BasketType.MYCONDITIONS, BasketType.MYCOMMENTS );
							}
						}


						protected void showCounts( int[] counts ) {

							// A null or too-short result leaves the labels unchanged, so a failed
							// request shows no counts.
							if (counts != null && counts.length >= 3) {
								OnClickListener countClickListener = createCountClickListener( profile );

								setCountLabel( tourCount, R.string.Meine_Touren, counts[0], countClickListener );
								setCountLabel( conditionCount, R.string.Meine_aktuellen_Bedingungen, counts[1], countClickListener );
								setCountLabel( commentCount, R.string.Meine_Kommentare, counts[2], countClickListener );

								// Only a fourth count, which is requested only for profiles with
								// purchases, shows the purchase row.
								if (counts.length == 4) {
									purchaseSeparator.setVisibility( View.VISIBLE );
									purchaseCount.setVisibility( View.VISIBLE );
									setCountLabel( purchaseCount, R.string.Einkaeufe, counts[3], countClickListener );
								}
							}
						}

					};

					loadTask.executeTask( new Void[0] );
				}
				else {
					// Before the first sync, tapping any count starts a sync through the host,
					// unless SyncManager reports one already running. The labels meanwhile show
					// the counts stored in the profile.
					OnClickListener disabledClickListener = new OnClickListener() {

						@Override
						public void onClick( View v ) {
							if (!SyncManager.isSyncing()) {
								listener.onSyncRequested();
							}
						}


					};

					setCountLabel( tourCount, R.string.Meine_Touren, profile.getPublishedToursCount(), disabledClickListener );
					setCountLabel( conditionCount, R.string.Meine_aktuellen_Bedingungen, profile.getPublishedConditionsCount(),
							disabledClickListener );
					setCountLabel( commentCount, R.string.Meine_Kommentare, profile.getUserCommentsCount(), disabledClickListener );
				}
			}
			else {
				// Other users' profiles show the counts stored in the profile, with no background
				// request. Their labels use the shorter resource strings.
				OnClickListener countClickListener = createCountClickListener( profile );

				setCountLabel( tourCount, R.string.Touren, profile.getPublishedToursCount(), countClickListener );
				setCountLabel( conditionCount, R.string.Aktuelle_Bedingungen, profile.getPublishedConditionsCount(), countClickListener );
				setCountLabel( commentCount, R.string.Kommentare, profile.getUserCommentsCount(), countClickListener );
			}

			activitiesSeparator.setText( getString( R.string.Lieblingsaktivitaeten ) );
			qualificationsSeparator.setText( getString( R.string.Besondere_Qualifikationen ) );
			websiteSeparator.setText( getString( R.string.Webseite ) );
			socialSeparator.setText( getString( R.string.soziale_profile ) );

			aboutMe.setText( profile.getAboutMe() );

			// Without a town, both the town text and its icon are hidden.
			if (StringUtils.isNotEmpty( profile.getTown() )) {
				townIcon.setImageResource( R.drawable.icon_position );
				town.setText( profile.getTown() );
			}
			else {
				townIcon.setVisibility( View.GONE );
				town.setVisibility( View.GONE );
			}

			// Looks up the profile's home region among the known regions; if no region matches,
			// the line is hidden.
			Region region = DataClient.getInstance( getContext() ).getRegions()
					.getRegion( profile.getHomeRegion() );
			if (region != null) {
				// Shows the label, ": " and the region name.
				homeBase.setText( getString( R.string.Heimatregion ) + ": " + region.getName() );
			}
			else {
				homeBase.setVisibility( View.GONE );
			}

			writesTo.setText( getString( R.string.Schreibt ) );
			source.setText( profile.getSourceName() );

			if (profile.hasSourceFavicon()) {
				ImageLoader.loadFavicon( this.context, profile.getSourceFaviconImage(), sourceFavicon );
			}
			else {
				sourceFavicon.setVisibility( View.GONE );
			}

			// With an empty address the website text and its separator are hidden; otherwise
			// tapping the text opens the address with ACTION_VIEW.
			if (profile.getWeb().isEmpty()) {
				website.setVisibility( View.GONE );
				websiteSeparator.setVisibility( View.GONE );
			}
			else {
				website.setText( profile.getWeb() );
				website.setOnClickListener( new OnClickListener() {

					@Override
					public void onClick( View v ) {

						Intent intent = new Intent();
						intent.setAction( Intent.ACTION_VIEW );
						intent.setData( Uri.parse( profile.getWeb() ) );
						NavigationExtras.startFragmentActivity( MyProfileFragment.this, intent );
					}

				} );
			}

			// Aktivitaeten
			TourActivityTree tourActivities = getArguments().getParcelable( "sports" );
			// Both lookup tables come from the same arguments as the profile. If either one is
			// absent, its section is hidden.
			Property qualificationProperties = getArguments().getParcelable( "qualifications" );

			List<String> favouredSports = profile.getFavouredSports();

			if (tourActivities != null && !favouredSports.isEmpty()) {

				// Each favoured sport code is looked up in the activity tree, and codes that are
				// not found are skipped. Each match adds a tag with the activity's icon, loaded
				// from IconUrl, and its name.
				for (int i = 0; i < favouredSports.size(); i++) {
					TourActivity tourActivity = tourActivities.findActivityByCode( favouredSports.get( i ) );
					if (tourActivity != null) {
						View tagContent = View.inflate( getContext(), R.layout.tagcloud_activities, null );
						ImageView tagImage = (ImageView) tagContent.findViewById( R.id.tagImageView );
						ImageLoader.loadIcon( getContext(),
								new IconUrl( tourActivity.getIconName() ).getUrl(), tagImage );
						TextView tagText = (TextView) tagContent.findViewById( R.id.tagTextView );
						tagText.setText( tourActivity.getName() );
						activitiesCloud.addView( tagContent );
					}
				}
			}
			else {
				activitiesSeparator.setVisibility( View.GONE );
			}

			// Qualifikationen
			List<Integer> profileQualifications = profile.getQualifications();

			if (qualificationProperties != null && !profileQualifications.isEmpty()) {

				// These two roots, with no text and ids -1 and -2, serve only as column
				// containers.
				MenuTree firstColumn = new MenuTree( null, -1 );
				MenuTree secondColumn = new MenuTree( null, -2 );

				// i counts every stored id, including ids that match nothing, so the column split
				// follows the stored order. For example, with ids [5, 7, 9] in landscape where 7
				// is unknown, 5 (i=0) and 9 (i=2) both go to the first column, and the second
				// column stays empty and is hidden.
				for (int i = 0; i < profileQualifications.size(); i++) {
					Property property = qualificationProperties.findById( profileQualifications.get( i ) );

					if (property != null) {
						MenuTree menu = new MenuTree( property.getText(), property.getId() );
						menu.setEnabled( false );
						// in landscape every second qualification goes to the second column
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && i % 2 == 1) {
							secondColumn.addChild( menu );
						}
						else {
							firstColumn.addChild( menu );
						}
					}
				}

				// The first column is always inflated, even when no id matched. The second is
				// inflated only when it received entries, and is hidden otherwise.
				// Built without an activity, so selecting an entry changes nothing: the lists are
				// read-only.
				ConfirmDialogs.create( getActivity() ).withMenuTree( firstColumn )
						.buildInto( qualificationsCloud );
				if (secondColumn.getChildCount() > 0) {
					ConfirmDialogs.create( getActivity() ).withMenuTree( secondColumn )
							.buildInto( qualificationsOverflowCloud );
				}
				else {
					qualificationsOverflowCloud.setVisibility( View.GONE );
				}
			}
			else {
				qualificationsSeparator.setVisibility( View.GONE );
			}

			// Social Profiles
			if (profile.hasSocialLinks()) {
				addSocialIcon( profile.getGoogle(), R.drawable.icon_google );
				addSocialIcon( profile.getFacebook(), R.drawable.icon_facebook );
				addSocialIcon( profile.getTwitter(), R.drawable.icon_twitter );
				addSocialIcon( profile.getInstagram(), R.drawable.icon_instagram );
				addSocialIcon( profile.getYoutube(), R.drawable.icon_youtube );
				addSocialIcon( profile.getXing(), R.drawable.icon_xing );
				addSocialIcon( profile.getLinkedIn(), R.drawable.icon_linked_in );
			}
			else {
				socialSeparator.setVisibility( View.GONE );
			}
		}
	}


	/**
	 * Adds one tappable icon to the social cloud that opens the link with ACTION_VIEW. A link that
	 * StringUtils.isNotEmpty rejects adds nothing.
	 */
	private void addSocialIcon( final String link, @DrawableRes int iconId ) {

		if (StringUtils.isNotEmpty( link )) {
			View tagContent = View.inflate( getContext(), R.layout.tagcloud_socialprofiles, null );

			ImageView tagImage = (ImageView) tagContent.findViewById( R.id.tagImageView );
			tagImage.setImageResource( iconId );
			tagImage.setOnClickListener( new OnClickListener() {

				@Override
				public void onClick( View view ) {

					Intent intent = new Intent();
					intent.setAction( Intent.ACTION_VIEW );
					intent.setData( Uri.parse( link ) );
					NavigationExtras.startFragmentActivity( MyProfileFragment.this, intent );
				}

			} );

			socialCloud.addView( tagContent );
		}
	}


	/**
	 * Builds one listener for all count labels; a label without a tag is ignored. At zero,
	 * conditions and comments show a message on any profile. Tours show a message at zero only on
	 * other users' profiles; the user's own tour basket opens even when empty. Purchases open only
	 * on the user's own profile, and only when it has purchases.
	 */
	private OnClickListener createCountClickListener( final EditProfile profile ) {

		return new OnClickListener() {

			@Override
			public void onClick( View v ) {

				if (v.getTag() != null) {
					// Unboxes the Integer that setCountLabel stored in the tag.
					int count = (int) v.getTag();

					// The checks are separate ifs, but v is a single view, so at most one of them
					// applies.
					if (v == tourCount) {
						if (CommunityProfileActivity.isOwnProfile( profile )) {
							startBasketList( BasketType.OWNTOURS, TreeType.TOUR, getString( R.string.Touren ) );
						}
						else {
							if (count == 0) {
								showMessage( R.string.Es_gibt_noch_keine_Touren_ );
							}
							else {
								openOoiList( OoiType.TOUR, profile );
							}
						}
					}

					if (v == conditionCount) {
						if (count == 0) {
							showMessage( R.string.Es_gibt_noch_keine_aktuellen_Bedingungen_ );
						}
						else if (CommunityProfileActivity.isOwnProfile( profile )) {
							startBasketList( BasketType.MYCONDITIONS, TreeType.CONDITION, getString( R.string.Meine_aktuellen_Bedingungen ) );
						}
						else {
							openOoiList( OoiType.CONDITION, profile );
						}
					}

					if (v == commentCount) {
						if (count == 0) {
							showMessage( R.string.Es_gibt_noch_keine_Kommentare_ );
						}
						else if (CommunityProfileActivity.isOwnProfile( profile )) {
							startBasketList( BasketType.MYCOMMENTS, TreeType.POI, getString( R.string.Meine_Kommentare ) );
						}
						else {
							openOoiList( OoiType.COMMENT, profile );
						}
					}

					if (v == purchaseCount) {
						if (CommunityProfileActivity.isOwnProfile( profile ) && profile.hasPurchases()) {
							startBasketList( BasketType.OWNPURCHASES, TreeType.TOUR, getString( R.string.Einkaeufe ) );
						}
					}
				}
			}


		};
	}


	/**
	 * The host must implement MyProfileFragmentListener; otherwise the cast fails and is rethrown
	 * with a message that names the missing interface.
	 */
	@Override
	public void onAttach( Context context ) {

		super.onAttach( context );
		try {
			listener = (MyProfileFragmentListener) context;
		}
		catch (ClassCastException e) {
			throw new ClassCastException( context.toString()
					+ " must implement MyProfileFragmentListener" );
		}
	}


	@Override
	public void onDetach() {

		// Cleared first, so no callback reaches the departing host.
		listener = null;
		// A count request still running must not update the labels of the detached fragment.
		if (loadTask != null) {
			loadTask.cancel( false );
		}
		super.onDetach();
	}

	// Container Activity must implement this interface

	public interface MyProfileFragmentListener {

		public void onSyncRequested();
	}

}
