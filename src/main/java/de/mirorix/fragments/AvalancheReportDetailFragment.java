/*
 * Shows the avalanche reports of a chosen set of regions. onCreateView reads the region ids, then
 * starts a background fetch of the whole report through the API manager. The callback either
 * builds the text in showReports or shows an error message, and it hides the progress view in both
 * cases. The callbacks use the view fields that were set before the task starts.
 */
package de.mirorix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.ApiManager;
import de.mirorix.framework.BackgroundTask;
import de.mirorix.framework.IntentCallback;
import de.mirorix.objects.AvalancheReport;

import java.util.Arrays;
import java.util.List;

/**
 * The reports of the avalanche regions whose ids are given as "key_avalanche_regions", in the
 * arguments or else in the host's intent: name, danger level and text of each.
 */
public class AvalancheReportDetailFragment extends Fragment
{
	private static final String KEY_REGIONS = "key_avalanche_regions";

	private TextView reportText;
	private View progress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_avalanche_report_detail, container, false);
		reportText = (TextView) view.findViewById(R.id.avalanche_report_text);
		progress = view.findViewById(R.id.avalanche_report_progress);
		// The intent extra is read only when the arguments lack the key; arguments that hold the
		// key with a null value give no ids.
		String[] ids = getArguments() != null && getArguments().containsKey(KEY_REGIONS)
				? getArguments().getStringArray(KEY_REGIONS) : getActivity().getIntent().getStringArrayExtra(KEY_REGIONS);
		// Null ids become an empty list, so no region matches and the no-valid-report text is
		// shown.
		final List<String> regionIds = Arrays.asList(ids != null ? ids : new String[0]);
		new BackgroundTask<Void, Void, AvalancheReport>()
		{
			@Override
			protected AvalancheReport doInBackground(Void... params)
			{
				return ApiManager.getInstance(getContext().getApplicationContext()).getAvalancheReport();
			}
		}.setCallback(getActivity(), new IntentCallback<AvalancheReport>()
		{
			@Override
			public void onSuccess(AvalancheReport result)
			{
				showReports(result, regionIds);
			}

			@Override
			public void onError()
			{
				progress.setVisibility(View.GONE);
				reportText.setText(R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_);
			}
		}).executeTask();
		return view;
	}

	private void showReports(AvalancheReport report, List<String> regionIds)
	{
		StringBuilder text = new StringBuilder();
		for (AvalancheReport.AvalancheRegion region : report.getRegions())
		{
			// A region is listed only if it has details and its id is among the chosen ones, in
			// the order the report gives its regions.
			if (region.hasDetails() && regionIds.contains(region.getId()))
			{
				text.append(region.getName()).append('\n')
						.append(getString(R.string.avalanche_danger_level, region.getDangerLevel())).append('\n')
						.append(region.getReport()).append("\n\n");
			}
		}
		progress.setVisibility(View.GONE);
		// The trim drops the blank line left after the last region; an empty builder means no
		// region matched.
		reportText.setText(text.length() > 0 ? text.toString().trim() : getString(R.string.Fuer_diese_Region_liegt_kein_gültiger_Bericht_vor));
	}
}
