package de.mirorix.tools;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendelix.framework.utils.HtmlUtils;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.ApiClient2;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.GeoGamePreferences;
import de.mirorix.fragments.AssetHtmlFragment;
import de.mirorix.navigation.NavigationExtras;
import de.mirorix.objects.GeoGame;

import java.util.ArrayList;

/**
 * A quiz tour: the player starts, pauses and resets the game, sees the stations reached, and
 * mails the result once the quiz is answered. Without a game id (extra "gid") the intro page is
 * shown.
 */
public class GeoGamingActivity extends BaseActivity
{
	private String gameId;
	private GeoGamePreferences game;
	private TextView stateText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setActionBarTitle(AppConfig2.getGeogamesTitle());
		gameId = getIntent().getStringExtra("gid");

		if (gameId == null)
		{
			if (savedInstanceState == null)
			{
				AssetHtmlFragment intro = new AssetHtmlFragment();
				Bundle args = new Bundle();
				args.putString("assetPath", "geogame_intro.html");
				intro.setArguments(args);
				setContentFragment(intro);
			}
			return;
		}

		game = new GeoGamePreferences(this, gameId);
		inflateLayout(R.layout.activity_geogaming);
		stateText = (TextView) findViewById(R.id.geogame_state);
		findViewById(R.id.geogame_start).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				game.startGame();
				updateViews();
			}
		});
		findViewById(R.id.geogame_pause).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				game.pauseGame();
				updateViews();
			}
		});
		findViewById(R.id.geogame_reset).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				game.resetGame();
				updateViews();
			}
		});
		findViewById(R.id.geogame_send_result).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendResult();
			}
		});
		updateViews();
		loadTitle();
	}

	private void loadTitle()
	{
		new AsyncTask<Void, Void, GeoGame>()
		{
			@Override
			protected GeoGame doInBackground(Void... voids)
			{
				return ApiClient2.getInstance(getApplicationContext()).getGeoGame(gameId);
			}

			@Override
			protected void onPostExecute(GeoGame geoGame)
			{
				if (geoGame != null && isAlive())
				{
					((TextView) findViewById(R.id.geogame_title)).setText(geoGame.getTitle());
				}
			}
		}.execute();
	}

	private void updateViews()
	{
		int stateRes = game.isQuizAnswered() ? R.string.Quiz_beantwortet
				: game.isGamePaused() ? R.string.Spiel_pausiert
				: game.isGameActive() ? R.string.Spiel_laeuft : R.string.Spiel_nicht_gestartet;
		ArrayList<String> stations = game.getActivatedStationIds();
		int reached = 0;
		for (String station : stations)
		{
			if (game.isStationReached(station))
			{
				reached++;
			}
		}
		stateText.setText(getString(stateRes) + "\n" + getString(R.string.geogame_stations_reached, reached, stations.size()));

		findViewById(R.id.geogame_start).setEnabled(!game.isGameActive());
		findViewById(R.id.geogame_pause).setEnabled(game.isGameActive());
		boolean canSend = game.isQuizAnswered() && AppConfig2.hasGeogameEmail();
		findViewById(R.id.geogame_send_result).setVisibility(canSend ? View.VISIBLE : View.GONE);
	}

	private void sendResult()
	{
		String html = AppConfig2.getGeogameSendMailHtml();
		if (game.getHint() != null)
		{
			html += "<p>" + game.getHint() + "</p>";
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.geogame_email_address)});
		intent.putExtra(Intent.EXTRA_SUBJECT, AppConfig2.getGeogameSubject(gameId));
		intent.putExtra(Intent.EXTRA_TEXT, HtmlUtils.fromHtml(html));
		intent.setType("text/html");
		NavigationExtras.startActivitySafely(this, Intent.createChooser(intent, getString(R.string.Ergebnis_senden)));
		game.markSendMailSucceeded();
		updateViews();
	}
}
