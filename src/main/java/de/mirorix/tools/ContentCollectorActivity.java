/*
 * Reads the set definition, collector name and goals from the intent, pushes an intro page if
 * asked, and loads the set's objects in the background. After loading, the list shows every object
 * with the collected ones checked. Each location fix then marks as collected the objects within
 * COLLECT_RADIUS of it. New ids are saved, the list and progress are redrawn, and every goal
 * crossed by that fix is announced in a dialog that may offer sharing on Facebook.
 */
package de.mirorix.tools;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendelix.framework.dialogs.AlertDialogFragment;
import com.zendelix.framework.dialogs.DialogResults;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.DataClient;
import de.mirorix.application.FlavorConfig;
import de.mirorix.application.CollectedObjectsPreferences;
import de.mirorix.bundles.SetDefinition;
import de.mirorix.fragments.AssetHtmlFragment;
import de.mirorix.framework.BackgroundTask;
import de.mirorix.location.LocationService;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.share.FacebookShare;
import de.mirorix.share.ShareContent;
import de.mirorix.util.AppLog;
import de.mirorix.views.ConfirmDialogs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A collector: the user collects the objects of a set by going to them (within COLLECT_RADIUS of
 * the current position). The collected ids are kept in the preferences; reaching one of the goals
 * (numbers of collected objects) is announced.
 */
public class ContentCollectorActivity extends BaseActivity implements LocationService.LocationListener
{
	/**
	 * Metres, as it is compared with the result of Location.distanceBetween.
	 */
	static final float COLLECT_RADIUS = 50;

	private SetDefinition setDefinition;
	private String collectorName;
	/**
	 * Sorted ascending in onCreate and empty when the intent has none; nextGoal depends on that
	 * order.
	 */
	private ArrayList<Integer> goals;
	private CollectedObjectsPreferences preferences;

	/**
	 * Filled only when LoadTask finishes; until then, location fixes collect nothing.
	 */
	private final List<DetailedTourOrPoi> objects = new ArrayList<>();
	private TextView progressText;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setDefinition = getIntent().getParcelableExtra("objectSetDefinition");
		collectorName = getIntent().getStringExtra("collector_name");
		goals = getIntent().getIntegerArrayListExtra("collector_goals");
		if (goals == null)
		{
			goals = new ArrayList<>();
		}
		Collections.sort(goals);
		preferences = new CollectedObjectsPreferences(this);
		setActionBarTitle(collectorName);

		// savedInstanceState is null only on the first creation, so the intro is not pushed again
		// after the activity is recreated.
		if (getIntent().getBooleanExtra("openintro", false) && savedInstanceState == null)
		{
			AssetHtmlFragment intro = new AssetHtmlFragment();
			Bundle args = new Bundle();
			args.putString("assetPath", "collector_intro.html");
			intro.setArguments(args);
			pushFragment(intro);
		}

		inflateLayout(R.layout.activity_content_collector);
		followLocation(this);
		progressText = (TextView) findViewById(R.id.collector_progress);
		listView = (ListView) findViewById(R.id.collector_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// The list is disabled, so its checks only mirror the stored collected ids and cannot be
		// toggled by the user.
		listView.setEnabled(false);
		showProgressText();
		new LoadTask().executeTask();
	}

	@Override
	public void onLocationReceived(Location location)
	{
		collectAt(location);
	}

	@Override
	public void onLocationUpdated(Location location)
	{
		collectAt(location);
	}

	/**
	 * Collects every object of the set that is not yet collected and lies near the location.
	 */
	private void collectAt(Location location)
	{
		Set<String> collected = preferences.getCollectedIds(setDefinition);
		// The count before collecting is used both to detect a change and to find which goals were
		// crossed.
		int before = collected.size();
		float[] distance = new float[1];
		for (DetailedTourOrPoi object : objects)
		{
			// Objects without a geolocation are never collected here.
			if (!collected.contains(object.getId()) && object.hasGeolocation())
			{
				Location.distanceBetween(location.getLatitude(), location.getLongitude(),
						object.getLatitude(), object.getLongitude(), distance);
				// The bound is inclusive: an object 50 m away is collected, one 50.1 m away is
				// not.
				if (distance[0] <= COLLECT_RADIUS)
				{
					collected.add(object.getId());
				}
			}
		}
		// Nothing new was collected, so nothing is saved, redrawn or announced.
		if (collected.size() == before)
		{
			return;
		}
		AppLog.debug(getClass(), "collected " + (collected.size() - before) + " objects");
		preferences.saveCollectedIds(setDefinition, collected);
		preferences.saveCollectedSet(setDefinition);
		showObjects();
		for (int goal : goals)
		{
			// A goal is crossed when before < goal <= after. For example, with 4 collected before
			// and 6 after, and goals 5, 6 and 10, both 5 and 6 are announced, each in its own
			// dialog.
			if (before < goal && goal <= collected.size())
			{
				showGoalReached(goal);
			}
		}
	}

	private void showGoalReached(int goal)
	{
		// The subject falls back to the title of the first collector menu item; a collector opened
		// without one is named by its own title.
		String subject = FlavorConfig.getNavigationItems().findAllByUriPrefix("menu://collector").isEmpty()
				? collectorName
				: FlavorConfig.getContentCollectorSubject();
		// The message is final so the dialog handler can share the same text.
		final String message = getString(R.string.collector_goal_reached, subject, goal);
		// When isActive is false, the goal gets no dialog. It is not announced later either,
		// because later fixes start from the already saved count.
		if (isActive())
		{
			AlertDialogFragment.Builder builder = AlertDialogFragment.builder()
					.setTitle(subject)
					.setMessage(message)
					.setPositiveButton(R.string.ok);
			if (!FlavorConfig.isFacebookEnabled())
			{
				// Without Facebook, only the OK button is offered, and the activity itself handles
				// the result.
				showDialog(builder, this);
				return;
			}
			showDialog(builder.setNegativeButton(R.string.Auf_Facebook_teilen), ConfirmDialogs.wrap(new DialogResults.ResultHandler()
			{
				@Override
				public boolean handleResult(int requestCode, DialogResults.ButtonAction buttonPressed, Intent data)
				{
					// The negative button is the share button here; OK just closes the dialog.
					if (buttonPressed == DialogResults.ButtonAction.NEGATIVE)
					{
						shareOnFacebook(message);
					}
					return true;
				}
			}));
		}
	}

	/**
	 * Shares the text of a reached goal with the link to the app's store page.
	 */
	private void shareOnFacebook(String text)
	{
		// The package name makes the link point to this app's own store page.
		String url = "http://play.google.com/store/apps/details?id=" + getPackageName();
		new FacebookShare(this).shareContent(new ShareContent(new CollectorTexts.Facebook(text, url)));
	}

	/**
	 * Returns the first goal above count. Past the last goal it returns the last goal, and with no
	 * goals the number of loaded objects. With goals [5, 10]: count 7 gives 10 and count 12 gives
	 * 10. With no goals and 20 objects it gives 20, or 0 before loading.
	 */
	private int nextGoal(int count)
	{
		for (int goal : goals)
		{
			if (goal > count)
			{
				return goal;
			}
		}
		return goals.isEmpty() ? objects.size() : goals.get(goals.size() - 1);
	}

	private void showProgressText()
	{
		int count = preferences.getCollectedIds(setDefinition).size();
		progressText.setText(getString(R.string.collector_progress, count, nextGoal(count)));
	}

	private void showObjects()
	{
		Set<String> collected = preferences.getCollectedIds(setDefinition);
		List<String> titles = new ArrayList<>();
		for (DetailedTourOrPoi object : objects)
		{
			titles.add(object.getTitle());
		}
		// The adapter is rebuilt from objects in order, so list position i stays matched to
		// objects.get(i) for the checks below.
		listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, titles));
		for (int i = 0; i < objects.size(); i++)
		{
			listView.setItemChecked(i, collected.contains(objects.get(i).getId()));
		}
		showProgressText();
	}

	/**
	 * Loads the objects of the set: its included ids less the excluded ones.
	 */
	private class LoadTask extends BackgroundTask<Void, Void, List<DetailedTourOrPoi>>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showProgress(R.string._Wird_geladen_____);
		}

		@Override
		protected List<DetailedTourOrPoi> doInBackground(Void... params)
		{
			List<DetailedTourOrPoi> loaded = new ArrayList<>();
			// All include ids go in one call, joined by commas; excluded ids are dropped from the
			// answer afterwards.
			Set<DetailedTourOrPoi> oois = DataClient.getInstance(ContentCollectorActivity.this)
					.loadOois(TextUtils.join(",", setDefinition.getIncludes()));
			for (DetailedTourOrPoi ooi : oois)
			{
				if (!setDefinition.getExcludes().contains(ooi.getId()))
				{
					loaded.add(ooi);
				}
			}
			return loaded;
		}

		@Override
		protected void onPostExecute(List<DetailedTourOrPoi> result)
		{
			super.onPostExecute(result);
			hideProgress();
			objects.clear();
			// The loaded objects replace any earlier list.
			objects.addAll(result);
			showObjects();
			// Collecting right away with the last known position means a user already standing at
			// an object does not have to wait for a new fix.
			if (LocationService.getInstance().hasLocation())
			{
				collectAt(LocationService.getInstance().getLastLocation());
			}
		}
	}
}
