/*
 * Parses the scores feed layer by layer. Each element of the root "content" array holds a "scores"
 * object and a sibling "omniture" object; scores lists "sports", and each sport lists "games".
 * parseScores drives the walk and delegates to parseSports, which delegates to parseGames.
 * Required keys are fetched with get methods, so any missing layer throws FileNoGoodException and
 * the whole result is dropped. Text fields default to an empty string, and scores stay as the
 * strings sent.
 */
package com.example.news12volleydownloader.sortfunctions;

import com.example.news12volleydownloader.FileNoGoodException;
import com.example.news12volleydownloader.customobjects.CO_Game;
import com.example.news12volleydownloader.customobjects.CO_Scores;
import com.example.news12volleydownloader.customobjects.CO_Sport;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PSDMSortSports {
	
	public PSDMSortSports() {
	}
	
	public ArrayList<CO_Scores> parseScores(String rawData) throws FileNoGoodException {
		JSONObject jSports = null;
		try {
			jSports = new JSONObject(rawData);
		}  catch (JSONException ex) {
			ex.printStackTrace();
			throw new FileNoGoodException("Could not parse Sports Feed");
		}
		
		ArrayList<CO_Scores> parsedScores = new ArrayList<CO_Scores>();
		JSONObject jScores = null;
		CommonParsers cp = new CommonParsers();
		try {
			JSONArray contentArray = jSports.getJSONArray("content");
			int contentLength = contentArray.length();
			for(int i = 0; i < contentLength; i++){
				
				// scores and omniture are both read from the same content element, and both are
				// required.
				jScores = contentArray.getJSONObject(i).getJSONObject("scores");
				CO_Scores scoreObj = new CO_Scores();
				scoreObj.date = jScores.optString("date", "");
				scoreObj.title = jScores.optString("title", "");
				// A FileNoGoodException from parseSports is not a JSONException, so it passes the
				// catch below unchanged and keeps its more specific message.
				scoreObj.sports = parseSports(jScores.getJSONArray("sports"));
				
				//Sort Omniture
				scoreObj.omni = cp.parseOmniture(contentArray.getJSONObject(i).getJSONObject("omniture"));
				
				parsedScores.add(scoreObj);
			}
			
		}  catch (JSONException e) {
			e.printStackTrace();
			throw new FileNoGoodException("Could not parse Scores in sports feed");
		}
		
		return parsedScores;
	}
	
	public ArrayList<CO_Sport> parseSports(JSONArray sports) throws FileNoGoodException {
		JSONObject jSport = null;
		CO_Sport coSport;
		ArrayList<CO_Sport> parsedSports = new ArrayList<CO_Sport>();
		
		int sportsLength = sports.length();
		for (int i = 0; i < sportsLength; i++){
			try {
				jSport = sports.getJSONObject(i);
				coSport = new CO_Sport();
				coSport.name = jSport.optString("sport", "");
				// A sport without a games array fails the whole feed, not just this sport.
				coSport.games = parseGames(jSport.getJSONArray("games"));
				parsedSports.add(coSport);
			}  catch (JSONException e) {
				e.printStackTrace();
				throw new FileNoGoodException("Could not parse Sport in sports feed");
			}
		}
		return parsedSports;
	}
	
	public ArrayList<CO_Game> parseGames(JSONArray games) throws FileNoGoodException {
		JSONObject jGame = null;
		CO_Game coGame;
		ArrayList<CO_Game> parsedGames = new ArrayList<CO_Game>();
		
		int gamesLength = games.length();
		for (int i = 0; i < gamesLength; i++){
			try {
				jGame = games.getJSONObject(i);
				coGame = new CO_Game();
				// Missing fields become empty strings, so a game with only teams listed still
				// parses.
				coGame.status = jGame.optString("status", "");
				coGame.home = jGame.optString("home", "");
				coGame.homeIcon = jGame.optString("home_icon", "");
				coGame.homeScore = jGame.optString("homeScore", "");
				coGame.away = jGame.optString("away", "");
				coGame.awayIcon = jGame.optString("away_icon", "");
				coGame.awayScore = jGame.optString("awayScore", "");
				coGame.date = jGame.optString("date", "");
				coGame.link = jGame.optString("link", "");
				
				parsedGames.add(coGame);
			}  catch (JSONException e) {
				e.printStackTrace();
				throw new FileNoGoodException("Could not parse Game in sports feed");
			}
		}
		return parsedGames;
	}
}
