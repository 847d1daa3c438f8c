package com.sollario.phone.news12.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.activities.News12WebView;
import com.sollario.phone.news12.twitter.Retweet;
import com.sollario.phone.news12.twitter.TwitterFeed;
import com.sentinelbd.news12.R;
import com.twitter.android.TwitterSession;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.util.TimeSpanConverter;

/**
 * Adapter used to display Twitter feed.
 */
public class Adapter_Twitter_Main_Feed extends ArrayAdapter<TwitterFeed> {

	Twitter twitter = null;
	Retweet retweet = null;
	Drawable retweetIcon = null;
	TwitterFeed twit;
	AlertDialog.Builder builder1;
	AlertDialog.Builder builder2;
	AlertDialog alert1;
	AlertDialog alert2;

	private static final int REFRESH_KILL = 5891;
	private Context context;
	private int resID;
	private List<TwitterFeed> objects;

	private View.OnClickListener replyButtonClick;
	private View.OnClickListener retweetButtonClick;

	private EditText _statusArea;

	/**
	 * Keys are status ids retweeted through this adapter, and the value is only ever true. getView
	 * checks only containsKey, so a recycled row keeps showing "Retweeted" for that status.
	 */
	private HashMap<Long, Boolean> newString; // Tracks which statuses have been retweeted here

	/**
	 * Both dialogs and both click listeners are built once here and shared by every row.
	 */
	public Adapter_Twitter_Main_Feed(Context context, int textViewResourceId, EditText statusArea, List<TwitterFeed> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.resID = textViewResourceId;
		this.objects = objects;
		this.newString = new HashMap<Long, Boolean>();
		this._statusArea = statusArea;

		builder1 = new AlertDialog.Builder(context);
		builder2 = new AlertDialog.Builder(context);

		builder1.setTitle("Retweet Successful");
		builder1.setMessage("Status successfully retweeted");
		builder1.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		builder2.setTitle("An error has occurred");
		builder2.setMessage("Retweet unsuccessful. Please check your network connections");
		builder2.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		createTweetButtonClickListeners();
	}

	/**
	 * Defines the tweet button click listeners
	 */
	private void createTweetButtonClickListeners() {
		// Defines the click action for performing a retweet
		retweetButtonClick = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Falls back to 0 when the button has no tag. getView always sets the status id as
				// the tag before a row is shown.
				Long l = Long.valueOf(0);
				if (v.getTag() != null)
					l = (Long) v.getTag();

				TwitterFactory twitFactory = new TwitterFactory();
				twitter = twitFactory.getInstance();

				TwitterSession session = new TwitterSession(context);
				AccessToken token = session.getAccessToken();

				// initialize Twitter4J
				twitter = twitFactory.getInstance();
				twitter.setOAuthConsumer(context.getResources().getString(R.string.twitter_key), context.getResources().getString(R.string.twitter_secret));
				twitter.setOAuthAccessToken(token);

				// Creates the new retweet object and performs the retweet in the background. The
				// dialog appears once the retweet has finished or failed.
				final Long statusId = l;
				retweet = new Retweet() {
					@Override
					protected void onPostExecute(Boolean success) {
						if (!success) {
							System.out.println("Unsuccessful retweet");
							alert2 = builder2.create();
							alert2.show();
						} else {
							alert1 = builder1.create();
							alert1.show();
							// Change colour and text
							retweetIcon = context.getResources().getDrawable(R.drawable.icon_retweet_selected);
							// v is the retweet LinearLayout itself, because the listener is attached
							// to it in getView. Its children are restyled directly while it still
							// shows this tweet, and the map entry below keeps that state after the
							// row is recycled.
							if (statusId.equals(v.getTag())) {
								LinearLayout currentRetweetButton = (LinearLayout) v;
								TextView buttonText = (TextView) currentRetweetButton.findViewById(R.id.twitter_retweet_button_text);
								ImageView buttonIcon = (ImageView) currentRetweetButton.findViewById(R.id.twitter_retweet_button_icon);
								buttonIcon.setImageDrawable(retweetIcon);
								buttonText.setText("Retweeted");

								buttonText.setTextColor(context.getResources().getColor(R.color.twitter_green));
							}
							newString.put(statusId, true);

						}
					}
				};
				retweet.execute(twitter, l);
			}
		};

		replyButtonClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Depends on the layout: the reply button must sit two levels below a row view
				// that contains twitter_tag.
				View p = (View) v.getParent().getParent();
				if (p != null) {
					TextView name = (TextView) p.findViewById(R.id.twitter_tag);
					// The tag is the screen name set in getView through processTag(1). A null tag
					// shows the toast instead.
					String t = (String) v.getTag();
					if (t != null && name != null) {
						_statusArea.setText(t);
						_statusArea.requestFocus();
						InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(_statusArea, InputMethodManager.SHOW_IMPLICIT);
						
						// Puts the cursor after the inserted name so typing continues from there.
						int textLength = _statusArea.getText().length();
						_statusArea.setSelection(textLength, textLength);
					} else {
						Toast.makeText(context, "Unable to comply", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Uses the holder pattern. The twit field is overwritten on every call, and processTag
		// reads it, so processTag must run after the assignment below.
		TwitterFeedRow rowLayout = null;
		// Stores the value in the feeditem so try catches and such are removed
		twit = this.objects.get(position);
		if (convertView == null) {
			// The cast requires the adapter's context to be an Activity.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(resID, parent, false);
			rowLayout = new TwitterFeedRow();

			// Basic Items
			rowLayout.profilePic = (ImageView) convertView.findViewById(R.id.twitter_pic);
			rowLayout.username = (TextView) convertView.findViewById(R.id.twitter_username);
			rowLayout.screenName = (TextView) convertView.findViewById(R.id.twitter_tag);
			rowLayout.text = (TextView) convertView.findViewById(R.id.twitter_text);
			rowLayout.text.setMovementMethod(LinkMovementMethod.getInstance()); // allow clicking links
			rowLayout.timeStamp = (TextView) convertView.findViewById(R.id.twitter_post_time);
			rowLayout.tags = (TextView) convertView.findViewById(R.id.twitter_hashtags);

			// Retweet Button Items
			rowLayout.reply = (LinearLayout) convertView.findViewById(R.id.twitter_reply_button);
			rowLayout.retweet = (LinearLayout) convertView.findViewById(R.id.twitter_retweet_button);
			rowLayout.replyText = (TextView) convertView.findViewById(R.id.twitter_reply_button_text);
			rowLayout.retweetText = (TextView) convertView.findViewById(R.id.twitter_retweet_button_text);
			rowLayout.retweetIcon = (ImageView) convertView.findViewById(R.id.twitter_retweet_button_icon);

			rowLayout.reply.setOnClickListener(replyButtonClick);
			rowLayout.retweet.setOnClickListener(retweetButtonClick);

			convertView.setTag(rowLayout);
		} else {
			rowLayout = (TwitterFeedRow) convertView.getTag();
		}

		// Change the retweet button if True or false is saved
		if (!newString.containsKey(twit.getStatusId()) && !twit.getRetweeted()) { // Check if clicked or already retweeted
			retweetIcon = context.getResources().getDrawable(R.drawable.icon_retweet);
			rowLayout.retweetIcon.setImageDrawable(retweetIcon); // Set image
			rowLayout.retweetText.setText("Retweet"); // Set Text

			rowLayout.retweetText.setTextColor(context.getResources().getColor(R.color.twitter_blue));
		} else {
			retweetIcon = context.getResources().getDrawable(R.drawable.icon_retweet_selected);
			rowLayout.retweetIcon.setImageDrawable(retweetIcon); // Set image
			rowLayout.retweetText.setText("Retweeted"); // Set Text

			rowLayout.retweetText.setTextColor(context.getResources().getColor(R.color.twitter_green));
		}

		// Basic Content Section
		rowLayout.username.setText(twit.getUsername());
		// TODO: possible removal
		String[] sS = rowLayout.text.getText().toString().split(" ");

		for (int i = 0; i < sS.length; i++) {
			if (sS[i].contains("http://")) {
				String s = sS[i];
			}
		}

		rowLayout.text.setText(twit.getText()); // Associates the correct text into listViews
		// Custom Hyperlinks
		String str = "(?i)\\b((?:https?://|www\\d{0,3}[.]|[a-z0-9.\\-]+[.][a-z]{2,4}/)(?:[^\\s()<>]+|\\(([^\\s()<>]+|(\\([^\\s()<>]+\\)))*\\))+(?:\\(([^\\s()<>]+|(\\([^\\s()<>]+\\)))*\\)|[^\\s`!()\\[\\]{};:'\".,<>?]))";
		String html = Html.toHtml(new SpannedString(rowLayout.text.getText()));

		Pattern pat = Pattern.compile(str);
		Matcher mat = pat.matcher(html);
		String newHtml = mat.replaceAll("<a href=\"$1\">$1</a>");
		newHtml = newHtml.replace("<p>", "<span>");
		newHtml = newHtml.replace("</p>", "</span>");

		rowLayout.timeStamp.setText(sortOutDate(twit.getTime()));
		rowLayout.screenName.setText(twit.getScreenName());

		// These tags are what the retweet and reply click listeners read.
		rowLayout.retweet.setTag(twit.getStatusId());
		processTag(0); // Just a tag. Considering which button is being clicked
		String nametags = processTag(1); // The name tag. For changing the screen name for reply
		rowLayout.reply.setTag(nametags);

		// Custom Click detection
		rowLayout.text.setAutoLinkMask(1);
		rowLayout.text.setMovementMethod(LinkMovementMethod.getInstance());
		rowLayout.text.setText(twit.getText());
		SpannableString current = (SpannableString) rowLayout.text.getText();
		URLSpan[] spans = current.getSpans(0, current.length(), URLSpan.class);
		// Each URLSpan is swapped for a TwitterHTMLLinkSpan over the same range, so a link tap is
		// tracked and opens the in-app web view.
		for (URLSpan span : spans) {
			int start = current.getSpanStart(span);
			int end = current.getSpanEnd(span);
			current.removeSpan(span);
			current.setSpan(new TwitterHTMLLinkSpan(span.getURL()), start, end, 0);
		}
		// Twitter Profile Picture
		if (twit.getProfilePicUrl() != null) {
			rowLayout.profilePic.setImageDrawable(getContext().getResources().getDrawable(R.drawable.placeholder_small));
			((News12Application) parent.getContext().getApplicationContext()).loadImage(rowLayout.profilePic, twit.getProfilePicUrl());
		} else {
			rowLayout.profilePic.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder_small));
		}

		return convertView;
	}

	/**
	 * Trims trailing whitespace only. null gives "", an all-whitespace input ends with ln at -1
	 * and gives "", and "ab  " gives "ab".
	 */
	private CharSequence removeWhitespace(CharSequence source) {
		if (source == null) {
			return "";
		}
		int ln = source.length();
		for (; --ln >= 0;) {
			if (!Character.isWhitespace(source.charAt(ln))) {
				break; // for
			}
		}
		return source.subSequence(0, ln + 1);
	}

	/**
	 * Special class to create a listener intercept
	 */
	private class TwitterHTMLLinkSpan extends URLSpan {
		public TwitterHTMLLinkSpan(String url) {
			super(url);
		}
		public void onClick(View v) {
			News12_TrackingHelper.WeblinkClickedTracking(context, getURL());
			Intent webBrowser = new Intent(getContext(), News12WebView.class);
			webBrowser.putExtra("webTitle", "Numbers and Links");
			webBrowser.putExtra("URL", getURL());
			((Activity) getContext()).startActivityForResult(webBrowser, REFRESH_KILL);
		}
	}

	/**
	 * Holds a row's child views so findViewById runs only when the row is first inflated.
	 */
	static class TwitterFeedRow {
		ImageView profilePic;
		TextView ID;
		TextView username;
		TextView screenName;
		TextView text;
		TextView timeStamp;
		TextView tags;

		LinearLayout retweet;
		LinearLayout reply;
		TextView retweetText;
		TextView replyText;
		ImageView retweetIcon;
	}

	/**
	 * Easily and succinctly strips the tags from the string
	 * 
	 * @call processTag(0): get the hastag / processTag(1): get the user name
	 */
	private String processTag(int which) {
		String s = "";
		if (which == 0) { // Hash Tags
			for (int i = 0; i < twit.getHashTags().length; i++) {
				if (i != twit.getHashTags().length - 1) {
					s += stripTags(twit.getHashTags()[i].toString()) + " ";
				} else {
					s += stripTags(twit.getHashTags()[i].toString());
				}
			}
		} else { // Get the author. Presumably for reply and quote
			s = twit.getScreenName();
		}

		return s;
	}

	/**
	 * Strips the String (HashTags or Users) of unneeded characters from the twitter feed dump
	 */
	private String stripTags(String s) {
		String s1;
		if (s.contains("HashtagEntityJSONImpl{text='")) { // Hash Tag
			s1 = s.replace("HashtagEntityJSONImpl{text='", "#").replace("'}", "");
		} else { // User (Retweet and mention)
			s = s.replace("UserMentionEntityJSONImpl{name='", "@");
			s1 = s.replace(s.substring(s.indexOf('\'')), ""); // Extra tag. Clean up.
		}
		return s1;
	}

	/**
	 * Sets up the date to format: "8 hours ago"
	 * 
	 * @param localeDate
	 *            : a date object. Represents the date that the tweet was created. Preferably local.
	 */
	private String sortOutDate(Date localeDate) {
		TimeSpanConverter tsc = new TimeSpanConverter();
		String s = tsc.toTimeSpanString(localeDate);
		return s;
	}

	/**
	 * Returns the code unchanged.
	 */
	private String repairHTMLSequences(String contextCode) {
		return contextCode;
	}

}
