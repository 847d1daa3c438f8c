/*
 * A plain game record of date, teams, scores, status, link and icons, all as strings.
 */
package com.example.news12volleydownloader.customobjects;

public class CO_Game {
	public String date, home, away, homeScore, awayScore, status, link, homeIcon, awayIcon;
}
