/*
 * Prefetches detail records when a WebTopTipTree has been transformed. For each request key of the
 * tree, the key's IDs are split by IdBatcher and loaded in batches as "details-" requests from the
 * "WebProvider" client. The results are merged and stored once under that key. An optional filter,
 * set by addRequestKeys and reset by clearRequestKeys, limits which keys are handled.
 */
package de.mirorix.api;

import android.content.Context;

import de.mirorix.util.AppLog;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.WebTopTipTree;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DetailsPrefetcher implements TransformListener
{
	private Context context;
	/**
	 * Null means no filtering; once any key is added this becomes a set and only its keys are
	 * prefetched.
	 */
	private Set<String> requestKeyFilter;

	public DetailsPrefetcher(Context context)
	{
		this.context = context;
		this.requestKeyFilter = null;
	}

	public void addRequestKeys(String... requestKeys)
	{
		// A call with no keys leaves the filter unchanged, so it cannot turn "all keys" into "no
		// keys".
		if (requestKeys != null && requestKeys.length > 0)
		{
			if (requestKeyFilter == null)
			{
				requestKeyFilter = new HashSet<String>();
			}
			Collections.addAll(requestKeyFilter, requestKeys);
		}
	}

	public void clearRequestKeys()
	{
		requestKeyFilter = null;
	}

	@Override
	public void onObjectTransformed(TransformableObject<?> object, Object requestKey)
	{
		AppLog.debug(getClass(), "onObjectTransformed()");
		if (object instanceof WebTopTipTree)
		{
			AppLog.debug(getClass(), "onObjectTransformed() -  webtoptiptree");
			final ApiManager apiManager = ApiManager.getInstance(context);

			for (Map.Entry<String, List<String>> entry : ((WebTopTipTree) object).getRequestMap().entrySet())
			{
				// if filter != null: skip request if it's not in our filter-set
				if (requestKeyFilter != null && !requestKeyFilter.contains(entry.getKey()))
				{
					continue;
				}
				// An IOException is caught per key, so the remaining keys are still processed.
				try
				{
					List<TourOrPoi> items = new ArrayList<TourOrPoi>();
					if (entry.getValue().size() > 0)
					{
						for (String batch : IdBatcher.toBatches(entry.getValue()))
						{
							List<TourOrPoi> results = new ArrayList<TourOrPoi>();
							apiManager.getClient().forProvider("WebProvider").load("details-".concat(batch),
									TourOrPoi.class, results, ClientConfig.newBuilder().setEnabled(true).build());
							items.addAll(results);
						}
					}
					// Keys with no IDs, or whose batches return nothing, are skipped so no empty
					// list is stored.
					if (items.size() > 0)
					{
						apiManager.getClient().store(ApiRequest.get(entry.getKey()), items);
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

		}
	}
}
