/*
 * Feeds an expandable list with one group per sport in _scores.sports and one child per game in
 * that sport. Group rows show the sport name; child rows show the game date reformatted, team
 * names, scores, status and team icons loaded from bundled assets. Rows whose game has a non-empty
 * link get the shared mOnGameClickListener and a "group@child" position tag, so that listener can
 * find the game. mOnGameClickListener is read at bind time, so rows bound before it is assigned
 * get no click handling.
 */
package com.sollario.phone.news12.adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.news12volleydownloader.customobjects.CO_Game;
import com.example.news12volleydownloader.customobjects.CO_Scores;
import com.example.news12volleydownloader.customobjects.CO_Sport;
import com.sentinelbd.news12.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScoresAdapter extends BaseExpandableListAdapter {
	private CO_Scores _scores;
	private AssetManager assetManager;
	/**
	 * Kept as a field and overwritten on each icon load.
	 */
	private InputStream istr;
	private Context _context;

	public ScoresAdapter(Context context, CO_Scores scores){
		_context = context;
		_scores = scores;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		CO_Sport sport = _scores.sports.get(groupPosition);
		return sport.games.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions and hasStableIds returns false, so they are not tied to
		// particular games.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		CO_Sport sport = _scores.sports.get(groupPosition);
		CO_Game game = (CO_Game) getChild(groupPosition, childPosition);
		
		if (convertView == null) {
			LayoutInflater layInf = (LayoutInflater)_context.getSystemService(_context.LAYOUT_INFLATER_SERVICE);
			convertView = layInf.inflate(R.layout.scores_item, null);
		}
		
		//Set the Scores Date
		TextView scoreDateText = (TextView) convertView.findViewById(R.id.score_date);
		// Parses a "yyyy-MM-dd hh:mm:ss" string and shows weekday, month name and day with no
		// year; if parsing fails, the raw string is shown instead.
		SimpleDateFormat loadDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		SimpleDateFormat formatDate = new SimpleDateFormat("EEEE MMMM d");
		Date parsedDate;
		try {
			parsedDate = loadDate.parse(game.date);
			scoreDateText.setText(formatDate.format(parsedDate));
		} catch (ParseException e) {
			e.printStackTrace();
			scoreDateText.setText(game.date);
		}
			
	    //Fill in Scores Data
		try{
			//Get & setup home team
			TextView homeTeamText=(TextView) convertView.findViewById(R.id.score_hometeam);
			homeTeamText.setText(game.home);			
			ImageView homeTeamIcon=(ImageView) convertView.findViewById(R.id.score_homeicon);
			// A null or empty icon name hides the icon; a missing asset makes the loader return
			// null, leaving a visible but blank image.
			if(game.homeIcon!=null && !game.homeIcon.equals("")){
				homeTeamIcon.setImageBitmap(getBitmapFromAsset(sport.name, game.homeIcon));
				homeTeamIcon.setVisibility(View.VISIBLE);
			}
			else{
				homeTeamIcon.setVisibility(View.GONE);
			}
			
			TextView homeTeamScore = (TextView) convertView.findViewById(R.id.score_homescore);
			homeTeamScore.setText(game.homeScore);
			
			//Get & setup away team
			TextView awayTeamText=(TextView) convertView.findViewById(R.id.score_awayteam);
			awayTeamText.setText(game.away);
			ImageView awayTeamIcon=(ImageView) convertView.findViewById(R.id.score_awayicon);
			if(game.awayIcon!=null && !game.awayIcon.equals("")){
				awayTeamIcon.setImageBitmap(getBitmapFromAsset(sport.name, game.awayIcon));
				awayTeamIcon.setVisibility(View.VISIBLE);
			}
			else{
				awayTeamIcon.setVisibility(View.GONE);
			}
			TextView awayTeamScore = (TextView) convertView.findViewById(R.id.score_awayscore);
			awayTeamScore.setText(game.awayScore);
			
			//Get Game Status
			TextView gameStatus=(TextView) convertView.findViewById(R.id.score_status);
			gameStatus.setText(game.status);

			// For group 2, child 5 the tag is "2@5"; otherwise the listener and tag are cleared so
			// a recycled row does not keep the previous game's click.
			if(!game.link.equals("") && mOnGameClickListener!=null){
				convertView.setOnClickListener(mOnGameClickListener);
				convertView.setTag(groupPosition+"@"+childPosition);

			}
			else{
				convertView.setOnClickListener(null);
				convertView.setTag(null);
			}
		}catch(IOException io){
			io.printStackTrace();			
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		CO_Sport sport = _scores.sports.get(groupPosition);
		return sport.games.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return _scores.sports.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return _scores.sports.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		CO_Sport sport=_scores.sports.get(groupPosition);

		//create a view if its the 1st loaded
		if (convertView == null) {
        	LayoutInflater layInf = (LayoutInflater)_context.getSystemService(_context.LAYOUT_INFLATER_SERVICE);
            convertView = layInf.inflate(R.layout.score_group_header, null);
        }
		
		//Get Views
		TextView header=(TextView) convertView.findViewById(R.id.scores_header_text);
		header.setText(sport.name);
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Public and assigned by the owner of the list; it is shared by every clickable game row.
	 */
	public View.OnClickListener mOnGameClickListener;
	
	private Bitmap getBitmapFromAsset(String sport,String teamName) throws IOException
	{
	    if(assetManager==null){
	    	assetManager = _context.getAssets();
	    }
	    try{
	    	istr = assetManager.open("sportsicons/"+sport+"/"+teamName+"@2x.png");
	    }catch(IOException io){
	    	io.printStackTrace();
	    	return null;
	    }
	    Bitmap bitmap;
	    try{
	    	bitmap = BitmapFactory.decodeStream(istr);
	    }finally{
	    	// Closing in finally releases the stream even if decoding throws; decodeStream returns
	    	// null for data it cannot decode.
	    	istr.close();
	    }

	    return bitmap;
	}

}
