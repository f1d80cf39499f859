/*
 * Either lists the platform's quiz tours or plays one of them, depending on whether the launching
 * intent carries a game id. For a single game, all progress lives in a GeoGamePreferences object
 * for that id. Every button and station tap changes it and then calls updateViews, which redraws
 * the state line, the station list and which controls show. The title, question and stations
 * arrive asynchronously in loadGame, so updateViews first runs against an empty station list and
 * runs again once they are in. Picking a tour from the list opens a new instance of this activity
 * with the chosen id.
 */
package de.mirorix.tools;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendelix.core.tasks.ToastUtils;
import com.zendelix.framework.utils.HtmlUtils;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.DataClient;
import de.mirorix.application.FlavorConfig;
import de.mirorix.application.GeoGamePreferences;
import de.mirorix.navigation.NavigationExtras;
import de.mirorix.objects.GeoGame;

import java.util.ArrayList;
import java.util.List;

/**
 * A quiz tour: the player starts, pauses and resets the game, moves through its stations
 * (activated, reached, quiz solved), gives the final answer and mails the result. Without a game
 * id (extra "gid") the platform's quiz tours are listed.
 */
public class GeoGamingActivity extends BaseActivity
{
	/**
	 * Null means list mode, where game, stateText and stationAdapter are never set and none of the
	 * game methods below are reached.
	 */
	private String gameId;
	/**
	 * The only holder of game progress; the activity keeps none of its own, so every displayed
	 * state is read back from here.
	 */
	private GeoGamePreferences game;
	private TextView stateText;
	/**
	 * Starts empty and is replaced by the loaded game's stations; row positions in stationAdapter
	 * match indexes here because updateViews fills the adapter from this list in order.
	 */
	private List<GeoGame.Station> stations = new ArrayList<>();
	private ArrayAdapter<String> stationAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setActionBarTitle(FlavorConfig.getGeogamesTitle());
		gameId = getIntent().getStringExtra("gid");

		// Without an id only the tour list is inflated, so the early return keeps the game views
		// and listeners from being set up.
		if (gameId == null)
		{
			loadGames();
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
		findViewById(R.id.geogame_answer_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The answer field is read at tap time, so whatever is typed when the button is
				// pressed is what gets checked.
				game.answerQuiz(((TextView) findViewById(R.id.geogame_answer)).getText().toString());
				updateViews();
			}
		});
		stationAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
		ListView stationList = (ListView) findViewById(R.id.geogame_stations);
		stationList.setAdapter(stationAdapter);
		stationList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The tapped position indexes stations directly, which holds because every
				// updateViews call rebuilds the adapter from the same list.
				moveStation(stations.get(position).getId());
				updateViews();
			}
		});
		// Shows the stored progress at once, with no stations yet; loadGame redraws when the game
		// data arrives.
		updateViews();
		loadGame();
	}

	private void loadGames()
	{
		final ListView list = inflateLayout(R.layout.activity_geogame_list).findView(R.id.geogame_list);
		new AsyncTask<Void, Void, GeoGame[]>()
		{
			@Override
			protected GeoGame[] doInBackground(Void... voids)
			{
				return DataClient.getInstance(getApplicationContext()).getGeoGames();
			}

			@Override
			protected void onPostExecute(final GeoGame[] games)
			{
				// The activity may have been closed while the request ran, and its views are then
				// left alone.
				if (!isAlive())
				{
					return;
				}
				// A null result means the request failed, so only an error toast is shown and the
				// list stays empty.
				if (games == null)
				{
					ToastUtils.showToast(GeoGamingActivity.this, R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_);
					return;
				}
				List<String> titles = new ArrayList<>();
				for (GeoGame geoGame : games)
				{
					titles.add(geoGame.getTitle());
				}
				list.setAdapter(new ArrayAdapter<>(GeoGamingActivity.this, android.R.layout.simple_list_item_1, titles));
				list.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						// games[position] matches the tapped title because titles were built from
						// the same array in the same order.
						startActivity(new Intent(GeoGamingActivity.this, GeoGamingActivity.class).putExtra("gid", games[position].getId()));
					}
				});
			}
		}.execute();
	}

	/**
	 * A tap on a station while the game runs moves it on: activated, then reached, then its quiz
	 * solved (which pauses the game until it is started again).
	 */
	private void moveStation(String stationId)
	{
		if (!game.isGameActive())
		{
			return;
		}
		// A tap on the current station walks it forward one step per tap: started, then reached,
		// then quiz completed.
		boolean current = stationId.equals(game.getCurrentStationId());
		// Reached is tested before started, so a reached current station goes on to its quiz
		// instead of being marked reached again.
		if (current && game.isCurrentStationReached())
		{
			game.completeQuiz();
		}
		else if (current && game.isCurrentStationStarted())
		{
			game.markStationReached();
		}
		else if (!game.isStationQuizAnswered(stationId))
		{
			// Any other station, or the current one before it has started, is activated, unless
			// its quiz is already solved; taps on solved stations change nothing.
			game.activateStation(stationId);
		}
	}

	private void loadGame()
	{
		new AsyncTask<Void, Void, GeoGame>()
		{
			@Override
			protected GeoGame doInBackground(Void... voids)
			{
				return DataClient.getInstance(getApplicationContext()).getGeoGame(gameId);
			}

			@Override
			protected void onPostExecute(GeoGame geoGame)
			{
				// A failed load is ignored without a message here, and the station list stays
				// empty.
				if (geoGame != null && isAlive())
				{
					((TextView) findViewById(R.id.geogame_title)).setText(geoGame.getTitle());
					((TextView) findViewById(R.id.geogame_question)).setText(geoGame.getQuestion());
					stations = geoGame.getStations();
					updateViews();
				}
			}
		}.execute();
	}

	private void updateViews()
	{
		// The checks run in priority order: an answered quiz outranks paused, paused outranks
		// running, and only then does the game count as not started.
		int stateRes = game.isQuizAnswered() ? R.string.Quiz_beantwortet
				: game.isGamePaused() ? R.string.Spiel_pausiert
				: game.isGameActive() ? R.string.Spiel_laeuft : R.string.Spiel_nicht_gestartet;
		List<String> activated = game.getActivatedStationIds();
		int reached = 0;
		int solved = 0;
		// The adapter is cleared and refilled on every call, so its rows always mirror stations
		// one to one.
		stationAdapter.clear();
		for (GeoGame.Station station : stations)
		{
			reached += game.isStationReached(station.getId()) ? 1 : 0;
			solved += game.isStationQuizAnswered(station.getId()) ? 1 : 0;
			// Each station shows its furthest stage only: solved beats reached, and reached beats
			// activated.
			int stationRes = game.isStationQuizAnswered(station.getId()) ? R.string.Quiz_geloest
					: game.isStationReached(station.getId()) ? R.string.erreicht
					: activated.contains(station.getId()) ? R.string.aktiviert : R.string.offen;
			stationAdapter.add(station.getTitle() + " – " + getString(stationRes));
		}
		// The reached count and the station total are passed as format arguments, for example 2
		// and 5; the sent note is appended only after markSendMailSucceeded.
		stateText.setText(getString(stateRes) + "\n" + getString(R.string.geogame_stations_reached, reached, stations.size())
				+ (game.isSendMailSucceeded() ? "\n" + getString(R.string.Ergebnis_gesendet) : ""));

		findViewById(R.id.geogame_start).setEnabled(!game.isGameActive());
		findViewById(R.id.geogame_pause).setEnabled(game.isGameActive());
		// The final answer row appears only when every station's quiz is solved; the isEmpty check
		// keeps it hidden before stations load, where 0 solved would equal 0 stations.
		boolean canAnswer = !game.isQuizAnswered() && !stations.isEmpty() && solved == stations.size();
		findViewById(R.id.geogame_answer_row).setVisibility(canAnswer ? View.VISIBLE : View.GONE);
		// Sending needs both an answered quiz and a configured result address in the flavor.
		boolean canSend = game.isQuizAnswered() && FlavorConfig.hasGeogameEmail();
		findViewById(R.id.geogame_send_result).setVisibility(canSend ? View.VISIBLE : View.GONE);
	}

	private void sendResult()
	{
		String html = FlavorConfig.getGeogameSendMailHtml();
		if (game.getHint() != null)
		{
			// The player's hint, when set, goes into the mail as its own paragraph after the
			// flavor's text.
			html += "<p>" + game.getHint() + "</p>";
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.geogame_email_address)});
		intent.putExtra(Intent.EXTRA_SUBJECT, FlavorConfig.getGeogameSubject(gameId));
		intent.putExtra(Intent.EXTRA_TEXT, HtmlUtils.fromHtml(html));
		intent.setType("text/html");
		NavigationExtras.startActivitySafely(this, Intent.createChooser(intent, getString(R.string.Ergebnis_senden)));
		// The result is marked sent as soon as the chooser is opened; what the user does in the
		// mail app is not observed here.
		game.markSendMailSucceeded();
		updateViews();
	}
}
