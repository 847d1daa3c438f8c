/*
 * Shows the Twitter timelines for a set of regional accounts, lets a logged-in user post a tweet,
 * and lets them follow accounts from a side list. On start the views are looked up, then
 * initTwitter either builds a twitter4j client from the saved session tokens or starts a login.
 * The feed description (CO_Twitter) is downloaded, or taken from the field if already set, and
 * turned into a strip of tabs. Selecting a tab runs getTwitterFeed, whose callback fills the main
 * list and then builds the follow list through initFollowUsPopulation. The feed, the timeline and
 * the client are also stored on mApplication, and the cached start path reads the timeline and
 * client back from it.
 */
package com.sollario.phone.news12.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMFeedManager;
import com.example.news12volleydownloader.customobjects.CO_Omniture;
import com.example.news12volleydownloader.customobjects.CO_Twitter;
import com.example.news12volleydownloader.customobjects.CO_TwitterItem;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.adapters.Adapter_Twitter_Main_Feed;
import com.sollario.phone.news12.adapters.Adapter_Twitter_Region_Feed;
import com.sollario.phone.news12.components.Listeners;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sollario.phone.news12.components.News12ErrorHandler;
import com.sollario.phone.news12.twitter.FollowTwitterUser;
import com.sollario.phone.news12.twitter.GetFollowingUser;
import com.sollario.phone.news12.twitter.GetTimeLine;
import com.sollario.phone.news12.twitter.SendTweet;
import com.sollario.phone.news12.twitter.TwitterFeed;
import com.sollario.phone.news12.widget.CustomHorizontalScrollView;
import com.sentinelbd.news12.R;
import com.twitter.android.TwitterSession;
import com.twitter.android.TwitterWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public class Fragment_Twitter extends BaseFragment implements News12ActionBar.ActionBarContextButtonListener {

	/**
	 * Tweet length limit shared by the counter and sendTweet: with 100 characters typed the
	 * counter reads 40, and a 141-character text is refused before any request is sent.
	 */
	private final int MAX_CHAR_COUNT = 140;

	private ViewSwitcher _twitterSwitcher;
	private ViewGroup _twitter_not_overlay, _twitter_edit_con;
	private Button _followUsBtn;
	private ImageView _closeFollowUs;
	private ImageView mNoLogIn;

	/**
	 * Index into _myTwitterFeed.top of the chosen tab; it is saved as "topSelectedIndex" and used
	 * to pick the timeline and the tracking title.
	 */
	public int _selectedIndex = 0;
	private ArrayList<TwitterFeed> _timeLineFeed = new ArrayList<TwitterFeed>();
	private CO_Twitter _myTwitterFeed;

	private Twitter _twit = null;
	private ListView _mainListView, _followUsListView;
	private Adapter_Twitter_Region_Feed mLeftAdapter;

	/**
	 * Position in the follow list last tapped; it is saved as "leftSelectedIndex" and read back on
	 * restore.
	 */
	public int _leftSelectedIndex = 0;
	private View.OnClickListener _followClick;
	private ProgressDialog _spinner;
	/**
	 * Set in onSaveInstanceState so that onStop keeps _dataFragment when the state is being saved,
	 * rather than removing it.
	 */
	private boolean _keepFragment = false;

	private EditText _statusArea;
	private TwitterWrapper _twitWrap;

	/**
	 * Keys are lowercase account names with "@" and spaces removed, mapped to whether the user
	 * already follows them; the adapter reads this map to draw each follow button.
	 */
	private HashMap<String, Boolean> personFollows;

	private ImageButton _tweetButton;
	private TextView _charCount;

	private CO_Omniture omniData;
	private Boolean _showOmni = false;
	private Fragment_Data _dataFragment;
	/**
	 * Measured width of the last tab built in createToolBar, used to scroll the strip to the
	 * region tab.
	 */
	private int _tabWidth;

	private CustomHorizontalScrollView twitter_tablistcontainer;
	/**
	 * Consumer key, consumer secret, access token and token secret, in that order; the follow
	 * state is only requested once this is filled by a logged-in initTwitter.
	 */
	String[] serviceParams;

	@Override
	public View sortViewCreation(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_twitter, container, false);
	}

	@Override
	public void sortActivityCreated(Bundle savedInstanceState) {
		try {

			// Keeps the keyboard hidden on entry so the status box does not open it straight away.
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

			News12ActionBar _actionBar = (News12ActionBar) getActivity().findViewById(R.id.action_bar);
			((MainActivity) getActivity()).showAdvert();
			_actionBar.initalise(getActivity());
			_actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.MENUBUTTON, News12ActionBar.ActionBarComponents.REFRESHBUTTON);
			_actionBar.setActionBarContextButtonListener(this);

			// Must run before initTwitter, because the login branch toggles the overlay and edit
			// views looked up here, and showHideElementsBasedOnLogin does nothing while they are
			// null.
			setupViews();

			// A fresh start runs the login/client setup and resets the top tab to 0. A restore
			// brings back the two saved indices and runs the setup keeping the saved top tab.
			if (savedInstanceState == null) {
				initTwitter(true);
			} else {
				_leftSelectedIndex = savedInstanceState.getInt("leftSelectedIndex");
				_selectedIndex = savedInstanceState.getInt("topSelectedIndex");
				initTwitter(false);
			}
			// The spinner stays up until a non-empty timeline arrives in getTwitterFeed, or until
			// the cached branch below dismisses it.
			showHideDialog(true, "");

			if (_myTwitterFeed == null) {
				// download
				Log.e("Dana", "Downloading...");
				download();
			} else {
				Log.e("Dana", "Already downloaded");
				// Cached path: reuses the timeline and client held by the application object and
				// rebuilds the tabs without a new download.
				_timeLineFeed = mApplication._timeLineFeed;
				_twit = mApplication._twit;
				initMyLists();
				if (_timeLineFeed != null) {
					showHideElementsBasedOnLogin(true);
					_mainListView.setAdapter(new Adapter_Twitter_Main_Feed(getActivity(), R.layout.twitter_feed_item, _statusArea, _timeLineFeed));
				}
				showHideDialog(false, "");
			}

			/* Omniture */
			omniData = new CO_Omniture();
			omniData._contentTitle = "twitter";
			omniData._contentType = "front";
			// Tracking strings use the lowercase region name and abbreviation with Locale.ENGLISH
			// so the result does not depend on the device locale.
			omniData._hierarchy = "androidphone:news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":front";
			omniData._pageName = "androidphone - twitter - news 12 " + mApplication._regionAB.toLowerCase(Locale.ENGLISH) + " - front - @news12li";

			onOmnitureCheck(omniData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int getRegion() {

		String regionAbbrev = mApplication._regionAB;
		for (int i = 0; i < _myTwitterFeed.top.size(); i++) {

			if (_myTwitterFeed.top.get(i).title.endsWith(regionAbbrev)) {
				return i;
			}
		}

		return 0;
	}

	/**
	 * An empty message is replaced by the loading string. The one ProgressDialog is created on
	 * first use and reused after that, and any exception, such as one thrown when the activity is
	 * gone, is only logged.
	 */
	public void showHideDialog(boolean show, String message) {
		try {
			if (message.equalsIgnoreCase("")) {
				message = getString(R.string.loading);
			}

			if (_spinner == null) {
				_spinner = new ProgressDialog(getActivity());
				_spinner.setCancelable(true);
				_spinner.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						_spinner.dismiss();
					}
				});
			}

			_spinner.setMessage(message);

			if (show) {
				_spinner.show();
			} else {
				_spinner.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The ViewSwitcher holds the feed page and the follow-us page; the follow button moves forward
	 * to the list and the close image moves back to the feed.
	 */
	private void setupViews() {
		try {
			_twitterSwitcher = (ViewSwitcher) getView().findViewById(R.id.twitter_viewswitcher);
			_twitter_not_overlay = (ViewGroup) getView().findViewById(R.id.twitter_notwitter_overlay);
			_twitter_edit_con = (ViewGroup) getView().findViewById(R.id.twitter_edittext_container);
			_followUsBtn = (Button) getView().findViewById(R.id.twitter_followbtn);
			_followUsBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					_twitterSwitcher.showNext();
				}
			});

			mNoLogIn = (ImageView) getView().findViewById(R.id.twitter_notwitter_overlayimg);

			_closeFollowUs = (ImageView) getView().findViewById(R.id.twitter_closefollowus);
			_closeFollowUs.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					_twitterSwitcher.showPrevious();
				}
			});
			_mainListView = (ListView) getView().findViewById(R.id.twitter_feed_main);
			_followUsListView = (ListView) getView().findViewById(R.id.twitter_feed_left);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asynchronous: on success the feed is stored on both the fragment and the application and the
	 * tab strip is built. Then, if a client already exists, the saved tab's timeline is fetched
	 * and that tab is styled, which replaces the region highlight set in initMyLists. A failure is
	 * reported only while the fragment is still attached to an activity.
	 */
	public void download() {
		try {

			PSDMFeedManager.getTwitterFeed(new PSDMFeedManager.PSDMFeedListener() {

				@Override
				public void onSuccess(Object result) {
					_myTwitterFeed = (CO_Twitter) result;

					mApplication._myTwitterFeed = _myTwitterFeed;

					initMyLists();

					if (_twit != null) {
						getTwitterFeed(_myTwitterFeed.top.get(_selectedIndex).title);
						twitterTabItemSelected(_selectedIndex);
					}
				}

				@Override
				public void onFailure(DownloaderException exception) {
					if (getActivity() != null) News12ErrorHandler.handleVolleyError(getActivity(), exception);
				}

				@Override
				public void onCancelled() {
					// not used
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only called once the user is logged in; it wires the tweet button and a watcher that shows
	 * how many of the 140 characters are left after each edit.
	 */
	private void initStatusAreaView() {
		_tweetButton = (ImageButton) getView().findViewById(R.id.tweet_button);
		_tweetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendTweet();
			}
		});

		_charCount = (TextView) getView().findViewById(R.id.tweet_button_holder);
		_statusArea = (EditText) getView().findViewById(R.id.twitter_status);
		_statusArea.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				_charCount.setText("" + (MAX_CHAR_COUNT - s.length()));
			}
		});
	}

	/**
	 * Builds the tabs and selects the region tab, which also fetches its timeline and records the
	 * page. The scroll is posted 100 ms later so the tabs have been laid out first. It assumes
	 * every tab is as wide as the last one measured and does not count the separators, so with a
	 * width of 120 px and region index 3 it scrolls 360 px.
	 */
	private void initMyLists() {
		createToolBar();

		twitterTabItemSelected(getRegion());

		twitter_tablistcontainer.postDelayed(new Runnable() {

			@Override
			public void run() {
				twitter_tablistcontainer.scrollBy(_tabWidth * getRegion(), 0);
			}
		}, 100);
	}

	/**
	 * When logged in, this builds the twitter4j client from the consumer key and secret plus the
	 * session's access token, and publishes it to the application. It resets the tab to 0 only
	 * when isFirst is true, and fetches a timeline only if the feed is already known. When logged
	 * out, it clears the client, shows the overlay and starts a login. A successful login calls
	 * this method again with the same isFirst; a failed login does nothing more.
	 */
	private void initTwitter(final boolean isFirst) {

		_twitWrap = new TwitterWrapper(getActivity(), getString(R.string.twitter_key), getString(R.string.twitter_secret));
		if (_twitWrap != null) {
			boolean isLoggedIn = _twitWrap.isLoggedIn();
			if (isLoggedIn) {
				Log.e("Dana", "You are logged into twitter");

				initStatusAreaView();

				showHideElementsBasedOnLogin(true);

				TwitterSession session = new TwitterSession(getActivity());
				String consumerKey = getString(R.string.twitter_key);
				String consumerSecret = getString(R.string.twitter_secret);
				String oauthToken = session.getAccessToken().getToken();
				String oauthTokenSecret = session.getAccessToken().getTokenSecret();

				ConfigurationBuilder cb = new ConfigurationBuilder();
				cb.setOAuthAccessToken(oauthToken);
				cb.setOAuthAccessTokenSecret(oauthTokenSecret);
				cb.setOAuthConsumerKey(consumerKey);
				cb.setOAuthConsumerSecret(consumerSecret);
				TwitterFactory twitFactory = new TwitterFactory(cb.build());
				_twit = twitFactory.getInstance();
				String[] params = { consumerKey, consumerSecret, oauthToken, oauthTokenSecret };

				serviceParams = params;
				mApplication._twit = _twit;

				if (isFirst) {
					_selectedIndex = 0;
				}

				if (_myTwitterFeed != null) {
					getTwitterFeed(_myTwitterFeed.top.get(_selectedIndex).title);
				}
			} else {
				_twit = null;
				showHideElementsBasedOnLogin(false);
				_twitWrap.logIn(true, new TwitterWrapper.TwitterListener() {
					@Override
					public void finished(boolean isLoggedIn) {
						if (isLoggedIn) {
							initTwitter(isFirst);
						}
					}
				});
			}
		}
	}

	/**
	 * Tapping a follow button takes the account name from the view's tag. FollowTwitterUser
	 * reports 0 for failure, 2 for a new follow (the map and list are updated) and any other code
	 * for an account already followed; both follow outcomes are tracked. The adapter is only
	 * created once GetFollowingUser returns, so the list stays empty until then.
	 */
	private void initFollowUsPopulation(final ListView lv) {
		try {
			_followClick = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final String username = (String) view.getTag();

					if (_twit != null) {
						Log.e("Dana", "Request Follow of" + username);
						new FollowTwitterUser(new Listeners.StalkThemListener() {

							@Override
							public void contentCompleted(int result) {
								switch (result) {
								case 0:
									Toast.makeText(getActivity(), getString(R.string.twitter_following_unsuccessful), Toast.LENGTH_SHORT).show();
									break;
								case 2:
									Toast.makeText(getActivity(), "" + getString(R.string.twitter_following_nowfollowing_prefix) + " " + username, Toast.LENGTH_SHORT).show();

									// Normalised the way the map is built, for example "@News12LI"
									// becomes "news12li", so the adapter finds the same key and
									// redraws the button as followed.
									personFollows.put(username.replace("@", "").toLowerCase(), true);
									mLeftAdapter.setPersonFollows(personFollows);
									mLeftAdapter.notifyDataSetChanged();

									News12_TrackingHelper.SocialMediaTracking(getActivity(), "twitter - " + username, "follow");
									break;
								default:
									Toast.makeText(getActivity(), "" + getString(R.string.twitter_following_alreadyfollowing_prefix) + " " + username, Toast.LENGTH_SHORT).show();
									News12_TrackingHelper.SocialMediaTracking(getActivity(), "twitter - " + username, "follow");

									break;
								}
							}
						}).execute(_twit, username);
					} else {
						Toast.makeText(getActivity(), getString(R.string.twitter_following_notloggedin_prefix) + " " + username, Toast.LENGTH_SHORT).show();
					}
				}
			};

			Log.d("Robin", "Twit is null: " + (_twit == null));
			lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			if (serviceParams != null && serviceParams.length > 0) {

				new GetFollowingUser(new Listeners.TwitterServiceCompleteListener() {

					@Override
					public void contentCompleted(JSONArray result) {
						// Rebuilt from scratch on every response, so follow flags from earlier
						// taps are replaced by whatever the service now reports.
						personFollows = new HashMap<String, Boolean>();

						for (int i = 0; i < result.length(); i++) {
							try {
								JSONObject obj = result.getJSONObject(i);

								// Strips "@" and spaces and lowercases the name, so "@News12 NJ"
								// becomes "news12nj"; only a "connection" value of "following"
								// counts as followed, and any other value is stored as false.
								String name = obj.optString("name").replace("@", "").replace(" ", "").toLowerCase();

								String status = obj.optString("connection");

								Boolean follows = false;
								if (status.equalsIgnoreCase("following")) {
									follows = true;
								}

								personFollows.put(name, follows);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						mLeftAdapter = new Adapter_Twitter_Region_Feed(getActivity(), _myTwitterFeed.left, _followClick, personFollows);
						lv.setAdapter(mLeftAdapter);
					}
				}).execute(_myTwitterFeed.users, serviceParams, getActivity());
			}
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Tapping a row loads that account's timeline, records the page with the
					// account title, remembers the position and switches back to the feed page.
					CO_TwitterItem selected = _myTwitterFeed.left.get(position);
					getTwitterFeed(selected.title);

					/* Omniture */
					omniData = new CO_Omniture();
					omniData._contentTitle = "twitter";
					omniData._contentType = "front";
					omniData._hierarchy = "androidphone:news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":front";
					omniData._pageName = "android phone - twitter - news 12 " + mApplication._regionAB.toLowerCase(Locale.ENGLISH) + " - front - " + selected.title.toLowerCase(Locale.ENGLISH);

					onOmnitureCheck(omniData);
					_leftSelectedIndex = position;
					_twitterSwitcher.showPrevious();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the strip and adds one TextView per top item, tagged with its Integer index, followed
	 * by a 2dp white separator. At density 2.0 the separator is 4 px, and the container ends up
	 * with twice as many children as there are tabs. The tab at _selectedIndex is drawn
	 * highlighted.
	 */
	private void createToolBar() {
		try {

			twitter_tablistcontainer = (CustomHorizontalScrollView) getView().findViewById(R.id.twitter_tablistcontainer);
			LinearLayout tabContainer = (LinearLayout) getView().findViewById(R.id.twitter_tablist);
			tabContainer.removeAllViews();
			int tabCount = _myTwitterFeed.top.size();
			for (int i = 0; i < tabCount; i++) {
				CO_TwitterItem currentTab = _myTwitterFeed.top.get(i);
				TextView currentText = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.listitem_horizontal_simple, null);
				currentText.setText(modifyTitle(currentTab.title));
				currentText.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int position = (Integer) v.getTag();

						_selectedIndex = position;

						showHideDialog(true, "Changing feed...");

						twitterTabItemSelected(position);
					}
				});
				currentText.setTag(i);

				if (_selectedIndex == i) {
					currentText.setBackgroundDrawable(getResources().getDrawable(R.color.blue_sectionextra));
					currentText.setTextColor(getResources().getColor(android.R.color.white));
				} else {
					currentText.setBackgroundDrawable(getResources().getDrawable(R.color.grey_light));
					currentText.setTextColor(getResources().getColor(R.color.darkblue));
				}

				tabContainer.addView(currentText);

				int width = 2;
				float density = getResources().getDisplayMetrics().density;

				View view = new View(getActivity());
				view.setBackgroundDrawable(getResources().getDrawable(android.R.color.white));

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (width * density), android.widget.LinearLayout.LayoutParams.MATCH_PARENT);

				tabContainer.addView(view, layoutParams);

				currentText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				// Overwritten on each pass, so after the loop it holds the width of the last tab
				// only.
				_tabWidth = currentText.getMeasuredWidth();
			}

			// @News12HV----Hudson Valley
			// @News12WC----Westchester
			// @News12BX----Bronx
			// @News12CT----Connecticut
			// @News12BK----Brooklyn
			// @News12NJ----New Jersey
			// @News12LI----Long Island

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String modifyTitle(String originalStr) {
		try {
			if (originalStr.equals("@News12HV")) {
				originalStr = "@News12Hudson Valley";
			} else if (originalStr.equals("@News12WC")) {
				originalStr = "@News12Westchester";
			} else if (originalStr.equals("@News12BX")) {
				originalStr = "@News12Bronx";
			} else if (originalStr.equals("@News12CT")) {
				originalStr = "@News12Connecticut";
			} else if (originalStr.equals("@News12NJ")) {
				originalStr = "@News12New Jersey";
			} else if (originalStr.equals("@News12LI")) {
				originalStr = "@News12Long Island";
			} else if (originalStr.equals("@News12BK")) {
				originalStr = "@News12Brooklyn";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return originalStr;
	}

	/**
	 * Highlights the chosen tab and greys all the others, then fetches that tab's timeline and
	 * records the page. If the position has no tab, the failed lookup throws, the exception is
	 * logged and nothing is fetched.
	 */
	private void twitterTabItemSelected(int position) {
		try {
			/* Style tab layout */
			LinearLayout tabContainer = (LinearLayout) getView().findViewById(R.id.twitter_tablist);
			View v = tabContainer.findViewWithTag(position);
			v.setBackgroundDrawable(getResources().getDrawable(R.color.blue_sectionextra));
			((TextView) v).setTextColor(getResources().getColor(android.R.color.white));

			// The child count includes the separators, so some indices i have no tab with that
			// tag; the lookup then returns null, which fails the instanceof check and is skipped.
			int childCount = tabContainer.getChildCount();
			for (int i = 0; i < childCount; i++) {
				if (i != position) {
					View children = tabContainer.findViewWithTag(i);
					if (children instanceof TextView) {
						children.setBackgroundDrawable(getResources().getDrawable(R.color.grey_light));
						((TextView) children).setTextColor(getResources().getColor(R.color.darkblue));
					}
				}
			}

			CO_TwitterItem currentTab = _myTwitterFeed.top.get(position);
			getTwitterFeed(currentTab.title);

			/* Omniture */
			omniData = new CO_Omniture();
			omniData._contentTitle = "twitter";
			omniData._contentType = "front";
			omniData._hierarchy = "androidphone:news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":front";
			omniData._pageName = "androidphone - twitter - news 12 " + mApplication._regionAB.toLowerCase(Locale.ENGLISH) + " - front - " + currentTab.title.toLowerCase(Locale.ENGLISH);

			onOmnitureCheck(omniData);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing without a client. Only a non-empty result replaces the list, updates the
	 * application cache, rebuilds the follow list and closes the spinner; a null or empty result
	 * leaves the screen as it was.
	 */
	private void getTwitterFeed(String feedName) {
		try {
			if (_twit != null) {
				Log.d("Dana", "Getting Twitter Feed... " + feedName);
				new GetTimeLine(new Listeners.TwitterTimeLineListener() {
					@Override
					public void onTimeLineDownloaded(ArrayList<TwitterFeed> result) {
						_timeLineFeed = result;

						if (_timeLineFeed != null && _timeLineFeed.size() > 0) {

							_mainListView.setAdapter(new Adapter_Twitter_Main_Feed(getActivity(), R.layout.twitter_feed_item, _statusArea, _timeLineFeed));
							mApplication._timeLineFeed = _timeLineFeed;
							// show list of people to follow
							initFollowUsPopulation(_followUsListView);
							showHideDialog(false, "");
						}
					}
				}).execute(_twit, feedName);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Input and button are disabled while a request is in progress and re-enabled on every path:
	 * empty text, text over 140 characters, or once the send callback runs. A successful send
	 * clears the box and tracks the tweet under the current tab's title. Without a client, the tap
	 * has no effect.
	 */
	private void sendTweet() {
		if (_twit != null) {
			_statusArea.setEnabled(false);
			_tweetButton.setEnabled(false);

			final String tweet = _statusArea.getText().toString();
			if (tweet.length() != 0) {
				if (tweet.length() <= MAX_CHAR_COUNT) {
					showHideDialog(true, "Tweeting");

					new SendTweet(new Listeners.SendTweetListener() {
						@Override
						public void contentCompleted(boolean result) {
							if (result) {
								_statusArea.setText("");
								createSimpleDialog(getString(R.string.twitter_tweet_successful));

								CO_TwitterItem currentTab = _myTwitterFeed.top.get(_selectedIndex);
								News12_TrackingHelper.SocialMediaTracking(getActivity(), "twitter - " + currentTab.title.toLowerCase(Locale.ENGLISH), "tweet");
							} else {
								createSimpleDialog(getString(R.string.twitter_tweet_unsuccessful));
							}
							_statusArea.setEnabled(true);
							showHideDialog(false, "Tweet");
							_tweetButton.setEnabled(true);
						}
					}).execute(_twit, tweet);
					// End TWEET
				} else {
					_statusArea.setEnabled(true);
					_tweetButton.setEnabled(true);
					Toast.makeText(getActivity(), getString(R.string.twitter_tweet_toolong), Toast.LENGTH_SHORT).show();
				}
			} else {
				_statusArea.setEnabled(true);
				_tweetButton.setEnabled(true);
				Toast.makeText(getActivity(), getString(R.string.twitter_tweet_is_empty), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void createSimpleDialog(String message) {
		new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Logged in hides the overlay and its image and shows the status editor; logged out does the
	 * reverse. It is skipped while setupViews has not found the views.
	 */
	private void showHideElementsBasedOnLogin(boolean loggedin) {
		if (_twitter_not_overlay != null) {
			if (loggedin) {
				_twitter_not_overlay.setVisibility(View.GONE);
				mNoLogIn.setImageResource(0);

				_twitter_edit_con.setVisibility(View.VISIBLE);
			} else {
				_twitter_not_overlay.setVisibility(View.VISIBLE);
				mNoLogIn.setImageResource(R.drawable.image_not_logged_in_iphone);

				_twitter_edit_con.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The two indices saved here are read back in sortActivityCreated, which then calls
	 * initTwitter without resetting the tab.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.e("Dana", "Saving State...");

		outState.putInt("leftSelectedIndex", _leftSelectedIndex);
		outState.putInt("topSelectedIndex", _selectedIndex);
		if (_dataFragment != null) {
			_dataFragment.saveData("myTwitterFeed", _myTwitterFeed);
			_dataFragment.saveData("timeLineFeed", _timeLineFeed);
			_dataFragment.saveData("twit", _twit);
		}
		_keepFragment = true;
	}

	/**
	 * The shared data fragment is removed only when no state save has happened, since
	 * _keepFragment is set only in onSaveInstanceState.
	 */
	@Override
	public void onStop() {
		if (!_keepFragment) {
			if (_dataFragment != null) {
				getFragmentManager().beginTransaction().remove(_dataFragment).commitAllowingStateLoss();
			}
		}
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		_showOmni = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (_showOmni) {
			_showOmni = false;
		}
	}

	/**
	 * Sends page tracking for the given data; a null argument is ignored and tracking errors are
	 * only logged.
	 */
	protected void onOmnitureCheck(CO_Omniture omni) {
		if (omni != null) {
			try {
				News12_TrackingHelper.pageTracking(getActivity(), true, omni);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Refresh repeats the login and client setup and keeps the current tab; the spinner shown here
	 * closes when a non-empty timeline arrives.
	 */
	@Override
	public void contextButton(View v) {
		Log.d("Jordan", "Refresh twitter");
		showHideDialog(true, "Refreshing");
		initTwitter(false);
	}
}
