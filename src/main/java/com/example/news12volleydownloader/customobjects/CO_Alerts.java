/*
 * A serializable holder of four CO_AlertItem lists: weatheralerts, breakingnews, closings and
 * news12Extra.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;
import java.util.ArrayList;

public class CO_Alerts implements Serializable {
	private static final long serialVersionUID = 8859931761023248855L;
	public ArrayList<CO_AlertItem> weatheralerts;
	public ArrayList<CO_AlertItem> breakingnews;
	public ArrayList<CO_AlertItem> closings;
	public ArrayList<CO_AlertItem> news12Extra;
}
