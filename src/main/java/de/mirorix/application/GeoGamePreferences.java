/*
 * Persists one geo game's progress in a preferences file named after the game id, so each game
 * keeps separate state and resetGame wipes only that game. A game-level state and one state per
 * station are stored as GameState ints, and the stored current station id selects which station
 * state the current-station methods use. The expected flow: activateStation sets the station to
 * STARTED, markStationReached moves both station and game to REACHED_STATION, completeQuiz marks
 * the station ANSWERED_QUIZ and pauses the game, and answerQuiz ends the game with a hint. Once
 * the game is ANSWERED_QUIZ, startGame and pauseGame leave it unchanged.
 */
package de.mirorix.application;

import android.content.Context;

import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the state of a geo game and of its stations.
 */
public class GeoGamePreferences extends com.zendelix.framework.preferences.BasePreferences {

    /**
     * The int codes are what gets stored, so changing a value reinterprets saved games.
     */
    private enum GameState {
        NEW(0),
        STARTED(1),
        PAUSED(2),
        REACHED_STATION(3),
        ANSWERED_QUIZ(4);

        private int value;

        GameState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static GameState fromValue(int value) {
            for (GameState state : GameState.values()) {
                if (state.getValue() == value) {
                    return state;
                }
            }
            // Unknown stored codes read as NEW, as do missing keys through the default in
            // loadStationState.
            return NEW;
        }
    }

    public GeoGamePreferences(Context context, String gameId) {
        super(context, "GEOGAME_PREFERENCES_" + gameId);
    }

    public void resetGame() {
        clear();
    }

    public void startGame() {
        if (!isQuizAnswered()) {
            setGameState(GameState.STARTED);
        }
    }

    public void pauseGame() {
        if (!isQuizAnswered()) {
            setGameState(GameState.PAUSED);
        }
    }

    public void answerQuiz(String hint) {
        setGameState(GameState.ANSWERED_QUIZ);
        putString("hint", hint);
    }

    public void markSendMailSucceeded() {
        putBoolean("sendmailsucceeded", true);
    }

    public boolean isSendMailSucceeded() {
        return getBoolean("sendmailsucceeded", false);
    }

    public String getHint() {
        return getString("hint", null);
    }

    public void activateStation(String stationId) {
        // The id must be stored first, because setCurrentStationState derives its key from the
        // current station id.
        putString("currentstationid", stationId);
        setCurrentStationState(GameState.STARTED);

        Set<String> activated = loadActivatedStationIds();
        // The set is written back only for a new id, but re-activating a station still resets its
        // state to STARTED.
        if (!activated.contains(stationId)) {
            activated.add(stationId);
            putStringSet("activatedstationids", activated);
        }
    }

    public void markStationReached() {
        setCurrentStationState(GameState.REACHED_STATION);
        setGameState(GameState.REACHED_STATION);
    }

    public void completeQuiz() {
        setCurrentStationState(GameState.ANSWERED_QUIZ);
        // Finishing a station quiz leaves the game PAUSED until startGame, unless the whole game
        // is already ANSWERED_QUIZ.
        pauseGame();
    }

    public boolean isGameInProgress() {
        // Example: after completeQuiz the game is PAUSED, so it is in progress while isGameActive
        // returns false.
        return !getGameState().equals(GameState.NEW)
                && !isQuizAnswered();
    }

    public boolean isGamePaused() {
        return getGameState().equals(GameState.PAUSED);
    }

    public boolean isGameActive() {
        return isGameInProgress()
                && !isGamePaused()
                && !isQuizAnswered();
    }

    public boolean isQuizAnswered() {
        return getGameState().equals(GameState.ANSWERED_QUIZ);
    }

    public boolean isCurrentStationStarted() {
        return getCurrentStationState().equals(GameState.STARTED);
    }

    public boolean isCurrentStationReached() {
        return getCurrentStationState().equals(GameState.REACHED_STATION);
    }

    public boolean isStationReached(String stationId) {
        GameState state = loadStationState(stationStateKey(stationId));
        // A station with an answered quiz also counts as reached, since ANSWERED_QUIZ follows
        // REACHED_STATION.
        return state.equals(GameState.REACHED_STATION) || state.equals(GameState.ANSWERED_QUIZ);
    }

    public boolean isStationQuizAnswered(String stationId) {
        return loadStationState(stationStateKey(stationId)).equals(GameState.ANSWERED_QUIZ);
    }

    public ArrayList<String> getActivatedStationIds() {
        return new ArrayList<>(loadActivatedStationIds());
    }

    public String getCurrentStationId() {
        return getString("currentstationid", null);
    }

    public Ooi getCurrentOoi() {
        // The current station is wrapped as a POI; with no current station its id is null.
        return new Ooi(getCurrentStationId(), OoiType.POI);
    }

    private static String stationStateKey(String stationId) {
        return "stationstate_" + stationId;
    }

    private Set<String> loadActivatedStationIds() {
        return getStringSet("activatedstationids", new HashSet<String>());
    }

    private void setCurrentStationState(GameState state) {
        // With no current station the key becomes "stationstate_null", because concatenation
        // renders null that way.
        saveStationState(stationStateKey(getCurrentStationId()), state);
    }

    private GameState getCurrentStationState() {
        return loadStationState(stationStateKey(getCurrentStationId()));
    }

    private void setGameState(GameState state) {
        // The game state reuses the station-state helpers under the fixed key "gamestate".
        saveStationState("gamestate", state);
    }

    private GameState getGameState() {
        return loadStationState("gamestate");
    }

    private GameState loadStationState(String key) {
        return GameState.fromValue(getInt(key, GameState.NEW.value));
    }

    private void saveStationState(String key, GameState state) {
        putInt(key, state.getValue());
    }

}
