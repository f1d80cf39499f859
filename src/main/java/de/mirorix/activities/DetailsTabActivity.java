package de.mirorix.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.ApiManager;
import de.mirorix.framework.BackgroundTask;
import de.mirorix.framework.IntentCallback;
import de.mirorix.loaders.ConditionDetailLoader;
import de.mirorix.loaders.DefaultDetailLoader;
import de.mirorix.loaders.DetailLoader;
import de.mirorix.loaders.EventDetailLoader;
import de.mirorix.loaders.OfferDetailLoader;
import de.mirorix.loaders.SkiResortDetailLoader;
import de.mirorix.loaders.TourDetailLoader;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.saveoffline.SaveOfflineSource;
import de.mirorix.util.AppLog;

/**
 * The details of one object (extra "ooi"): loaded in the background from the store, the cache or
 * the server, then shown through the detail loader of its type.
 */
public class DetailsTabActivity extends BaseActivity implements SaveOfflineSource
{
	private Ooi ooi;
	private DetailedTourOrPoi item;

	public static void open(Activity activity, TourOrPoi poi)
	{
		Intent intent = new Intent(activity, DetailsTabActivity.class);
		intent.putExtra("ooi", new Ooi(poi.getId(), poi.getType()));
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("orientation_portrait", false))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		inflateLayout(R.layout.activity_details);
		ooi = getIntent().getParcelableExtra("ooi");
		if (ooi == null || ooi.getId() == null)
		{
			showError();
			return;
		}
		new BackgroundTask<String, Void, DetailedTourOrPoi>()
		{
			@Override
			protected DetailedTourOrPoi doInBackground(String... ids)
			{
				return ApiManager.getInstance(getApplicationContext()).getDetailedTourOrPoi(ids[0]);
			}
		}.setCallback(this, new IntentCallback<DetailedTourOrPoi>()
		{
			@Override
			public void onSuccess(DetailedTourOrPoi result)
			{
				showItem(result);
			}

			@Override
			public void onError()
			{
				AppLog.warn(DetailsTabActivity.class, "no details for " + ooi.getId());
				showError();
			}
		}).executeTask(ooi.getId());
	}

	/**
	 * The loaded item, null while loading or when it could not be loaded.
	 */
	public DetailedTourOrPoi l()
	{
		return item;
	}

	@Override
	public Ooi[] getOoisToSave()
	{
		return ooi != null ? new Ooi[] { ooi } : null;
	}

	@Override
	public boolean considerUserMapSelection()
	{
		return false;
	}

	private void showItem(DetailedTourOrPoi loaded)
	{
		item = loaded;
		setHeader(loaded.getTitle());
		findViewById(R.id.details_progress).setVisibility(View.GONE);
		createLoader(loaded).load(loaded, (WebView) findViewById(R.id.details_webview));
	}

	private void showError()
	{
		findViewById(R.id.details_progress).setVisibility(View.GONE);
		findViewById(R.id.details_webview).setVisibility(View.GONE);
		findViewById(R.id.details_error).setVisibility(View.VISIBLE);
	}

	private DetailLoader<DetailedTourOrPoi> createLoader(DetailedTourOrPoi loaded)
	{
		if (loaded.getType() == null)
		{
			return new DefaultDetailLoader(this);
		}
		switch (loaded.getType())
		{
			case TOUR:
			case PLANNED:
			case TRACK:
				return new TourDetailLoader(this);
			case SKIRESORT:
				return new SkiResortDetailLoader(this);
			case CONDITION:
				return new ConditionDetailLoader(this);
			case OFFER:
				return new OfferDetailLoader(this);
			case EVENT:
				return new EventDetailLoader(this);
			default:
				return new DefaultDetailLoader(this);
		}
	}
}
