/*
 * Fills one story page from the CO_StoryItem and CO_HeadlinesItem passed in its arguments.
 * onCreate reads the arguments, and sortActivityCreated loads the four saved playlists, then
 * either shows an offline page for a failed download or binds every view. Related media and
 * numbers and links are fetched once, and only when the page has its views and is the one in view,
 * which the mArticleShown and mExtrasRequested flags together ensure. The playlist lists are
 * shared with the related media adapter and the save buttons, and a save refills them in place.
 * The font size lives in shared preferences and is applied through the gallery's listener when one
 * is set.
 */
package com.sollario.phone.news12.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMFacebookComment;
import com.example.news12volleydownloader.PSDMFeedManager;
import com.example.news12volleydownloader.PSDMMediaFeedManager;
import com.example.news12volleydownloader.customobjects.CO_HeadlinesItem;
import com.example.news12volleydownloader.customobjects.CO_ImageGalleryAlbum;
import com.example.news12volleydownloader.customobjects.CO_ImageGalleryAlbumItem;
import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.example.news12volleydownloader.customobjects.CO_NumbersAndLinks;
import com.example.news12volleydownloader.customobjects.CO_RelatedMedia;
import com.example.news12volleydownloader.customobjects.CO_StoryItem;
import com.example.news12volleydownloader.playlistcomponents.PlaylistGetItems;
import com.example.news12volleydownloader.playlistcomponents.PlaylistListeners;
import com.example.news12volleydownloader.playlistcomponents.PlaylistSaveItems;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.activities.AlertWebActivity;
import com.sollario.phone.news12.activities.BaseActivity;
import com.sollario.phone.news12.adapters.RelatedMediaAdapter;
import com.sollario.phone.news12.components.CustomURLSpan;
import com.sollario.phone.news12.components.NativeShareHijacker;
import com.sollario.phone.news12.components.News12ErrorHandler;
import com.sollario.phone.news12.imagegallery.ImageGalleryV2;
import com.sollario.phone.news12.videoplayer.Activity_Video;
import com.sollario.phone.news12.widget.URLSpanNoUnderline;
import com.sentinelbd.news12.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One story page of the article gallery: category bar, lead image, title, byline, date, save
 * button, body, numbers and links, and related media. Fragment_PhotoList shows photo lists with the
 * same arguments, playlists and helpers.
 */
public class Fragment_Article extends BaseFragment {

	/**
	 * Only used to flag the gallery list for a refresh after a save, always behind a null check.
	 */
	protected Fragment_ArticleGallery fga;
	protected CO_StoryItem item;
	protected CO_HeadlinesItem headline;
	protected int mItemNumber;
	protected String category;
	protected String subCategory;
	protected CO_NumbersAndLinks numsLinks;
	/**
	 * Held so that onDestroy can cancel a comment count that is still pending.
	 */
	protected Request mFacebookCommentRequest;

	/**
	 * Loaded in sortActivityCreated; the same list objects go to RelatedMediaAdapter and are
	 * refilled in place after a save, so they must not be replaced by new lists.
	 */
	protected ArrayList<CO_HeadlinesItem> articlesPlaylistData;
	protected ArrayList<CO_MediaItem> photosPlaylistData;
	protected ArrayList<CO_MediaItem> videosPlaylistData;
	protected ArrayList<CO_NumbersAndLinks> numslinksPlaylistData;
	/**
	 * Playlist archives are this prefix plus "Stories", "Photos", "Videos" or "Links".
	 */
	protected String fileName = "Saved_";

	/**
	 * When set, font changes go to the gallery; when not, only this page resizes.
	 */
	private Fragment_ArticleGallery.FontSizeListener mFontSizeListener;
	/**
	 * True once setupViews has run, so setUserVisibleHint cannot start downloads before the views
	 * exist.
	 */
	private boolean mArticleShown = false;
	/**
	 * Guards downloadExtras so that swiping back to the page does not request the extras a second
	 * time.
	 */
	private boolean mExtrasRequested = false;

	public Fragment_Article() { }

	/**
	 * Android recreates fragments through the no-argument constructor, so fga is left unset after
	 * recreation.
	 */
	@SuppressLint("ValidFragment")
	public Fragment_Article(Fragment_ArticleGallery fga) {
		this.fga = fga;
	}

	public void setFontSizeListener(Fragment_ArticleGallery.FontSizeListener fontSizeListener) {
		mFontSizeListener = fontSizeListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments item stays null, so sortActivityCreated throws at the failure check,
		// logs it, and the page stays unfilled.
		Bundle args = getArguments();
		if (args != null) {
			mItemNumber = args.getInt("section_front_index");
			item = (CO_StoryItem) args.getSerializable("story");
			headline = (CO_HeadlinesItem) args.getSerializable("headline");
			category = args.getString("category");
			subCategory = args.getString("sub_category");
		}
	}

	@Override
	public View sortViewCreation(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_article, container, false);
		return view;
	}

	@Override
	public void sortActivityCreated(Bundle savedInstanceState) {
		try {
			// The playlists must be loaded before setupViews, since onPlaylistBtnCheck iterates
			// them to mark the save button.
			PlaylistGetItems getlist = new PlaylistGetItems(getActivity());

			articlesPlaylistData = getlist.getArticleItem(fileName + "Stories");
			photosPlaylistData = getlist.getMediaItem(fileName + "Photos");
			videosPlaylistData = getlist.getMediaItem(fileName + "Videos");
			numslinksPlaylistData = getlist.getNumLinkItem(fileName + "Links");

			// PSDMArticleManager puts this id in the slot of a story it could not download
			if (item.id.equals("downloadfailed")) {
				showFailedPage();
				return;
			}

			setupViews();
			mArticleShown = true;

			// A page already in view when its views are created gets its extras now; pages built
			// off screen wait for setUserVisibleHint.
			if (getUserVisibleHint()) {
				downloadExtras();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A page asks for its related media and numbers and links only once it is the page in view.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A hint that arrives before the views exist is skipped here, and the end of
		// sortActivityCreated covers that case instead.
		if (isVisibleToUser && mArticleShown) {
			downloadExtras();
		}
	}

	private void showFailedPage() {
		// The story scroll view is hidden, and the WebView is appended to the fragment's root
		// view, which must be a ViewGroup for the cast.
		getView().findViewById(R.id.article_scrollview).setVisibility(View.GONE);
		WebView failedPage = new WebView(getActivity());
		((ViewGroup) getView()).addView(failedPage);
		// With a network present the download is taken to have failed on the server side and the
		// errored page is used; without one the plain offline page is shown.
		String page = getString(PS_HttpUtils.isNetworkAvailable(getActivity()) ? R.string.offline_page_errored : R.string.offline_page);
		failedPage.loadDataWithBaseURL("file:///android_asset/", page, "text/html", "utf-8", null);
	}

	private void setupViews() {
		View v = getView();

		// Category bar; sponsored stories show the sponsor label instead of the categories
		TextView mainCat = (TextView) v.findViewById(R.id.article_main_cat);
		TextView subCat = (TextView) v.findViewById(R.id.article_sub_cat);
		TextView polarCat = (TextView) v.findViewById(R.id.article_polar_cat);
		TextView comments = (TextView) v.findViewById(R.id.comments);
		// A content_type containing "polar_" marks a sponsored story; the flag also suppresses the
		// comment count and swaps the date for a sponsor label below.
		boolean isPolar = item.content_type.contains("polar_");
		if (isPolar) {
			v.findViewById(R.id.article_catcontainer).setBackgroundColor(getResources().getColor(R.color.yellow_sponsored));
			polarCat.setVisibility(View.VISIBLE);
			mainCat.setVisibility(View.GONE);
			subCat.setVisibility(View.GONE);
		} else {
			polarCat.setVisibility(View.GONE);
			mainCat.setText(category);
			// A null or empty category hides its label instead of leaving an empty box in the bar.
			mainCat.setVisibility((category != null && !category.equals("")) ? View.VISIBLE : View.GONE);
			subCat.setText(subCategory);
			subCat.setVisibility((subCategory != null && !subCategory.equals("")) ? View.VISIBLE : View.GONE);
		}

		v.findViewById(R.id.article_bar_fontup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				textSizeUp(true);
			}
		});
		v.findViewById(R.id.article_bar_fontdown).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				textSizeUp(false);
			}
		});
		v.findViewById(R.id.article_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareArticle();
			}
		});

		// The comment count stays hidden unless it arrives
		comments.setVisibility(View.GONE);
		// facebookCommentingId must not be null; an empty id or a sponsored story skips the count
		// request entirely.
		if (!item.facebookCommentingId.equals("") && !isPolar) {
			comments.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openComments();
				}
			});
			mFacebookCommentRequest = PSDMFacebookComment.getFacebookCount(item.facebookCommentingId, new PSDMFacebookComment.FacebookCommentListener() {
				@Override
				public void count(int numberOfComments) {
					try {
						// The count can arrive after the page was detached or its view destroyed,
						// and is dropped in that case.
						if (isAdded() && getView() != null) {
							TextView comments = (TextView) getView().findViewById(R.id.comments);
							// For example 1 gives "1 " plus the Comment string, while 0 or 5 use
							// the plural Comments string.
							comments.setText(numberOfComments + " " + getString(numberOfComments == 1 ? R.string.Comment : R.string.Comments));
							comments.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		// Lead image, tried in the order imagePath, imagePath_Large, imagePath_Small
		ImageView image = (ImageView) v.findViewById(R.id.article_image);
		String imagePath = "";
		if (item.image != null) {
			// Each candidate is used only if non-empty: an empty imagePath with a set
			// imagePath_Large uses the large one, and if all three are empty the image view is
			// hidden.
			imagePath = !item.image.imagePath.equals("") ? item.image.imagePath
					: !item.image.imagePath_Large.equals("") ? item.image.imagePath_Large : item.image.imagePath_Small;
		}
		if (!imagePath.equals("")) {
			mApplication.loadImage(image, imagePath);
		} else {
			image.setVisibility(View.GONE);
		}

		View videoBtn = v.findViewById(R.id.relMediaVideos);
		if (item.related_video != null) {
			videoBtn.setVisibility(View.VISIBLE);
			videoBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					playVideo(item.related_video);
				}
			});
		} else {
			videoBtn.setVisibility(View.GONE);
		}
		View galleryBtn = v.findViewById(R.id.relMediaPhotos);
		if (item.relatedGallery != null && !item.relatedGallery.equals("")) {
			galleryBtn.setVisibility(View.VISIBLE);
			galleryBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					downloadImages(item.relatedGallery);
				}
			});
		} else {
			galleryBtn.setVisibility(View.GONE);
		}

		String title = item.headline;
		// A story without its own headline falls back to the title of the headline item, when one
		// was passed.
		if (title.equals("") && headline != null) {
			title = headline.title;
		}
		((TextView) v.findViewById(R.id.article_title)).setText(title);

		TextView byline = (TextView) v.findViewById(R.id.article_byline);
		byline.setText(item.byline);
		byline.setVisibility(item.byline.equals("") ? View.GONE : View.VISIBLE);

		TextView date = (TextView) v.findViewById(R.id.article_date);
		ImageView polarIcon = (ImageView) v.findViewById(R.id.article_polaricon);
		if (isPolar) {
			polarIcon.setVisibility(View.VISIBLE);
			if (!item.polarLabelPicture.equals("")) {
				mApplication.loadImage(polarIcon, item.polarLabelPicture);
			}
			// Sponsored stories show the sponsor label text followed by " BY" in the date slot,
			// beside the sponsor's picture when one is given.
			date.setText(getString(R.string.sectionfront_stories_polar) + " BY");
			date.setTextColor(getResources().getColor(R.color.grey_sponsored));
		} else {
			polarIcon.setVisibility(View.GONE);
			date.setText(item.date);
		}

		// Saving needs the headline the playlist keeps
		View saveContainer = v.findViewById(R.id.article_savecontainer);
		if (headline != null) {
			onPlaylistBtnCheck(saveContainer, "STORIES", headline);
		} else {
			saveContainer.setVisibility(View.GONE);
		}

		TextView content = (TextView) v.findViewById(R.id.article_content);
		// LinkMovementMethod makes the spans that linkify installs respond to taps.
		content.setMovementMethod(LinkMovementMethod.getInstance());
		content.setText(linkify(item.content));

		SharedPreferences sharedPrefs = getActivity().getSharedPreferences(News12Application.mSharedPreferencesName, Context.MODE_PRIVATE);
		// The size is stored as a string; with nothing stored, 12sp, the minimum, is used.
		changeTextSize(Integer.parseInt(sharedPrefs.getString(getString(R.string.article_font_size), "12")));
	}

	/**
	 * The links of the HTML open through CustomURLSpan and are drawn without underline.
	 */
	private SpannableString linkify(String html) {
		// Html.fromHtml produces a URLSpan for each anchor; each one is swapped below for the
		// app's own spans over the same character range.
		SpannableString spannable = new SpannableString(Html.fromHtml(html));
		int blue = getResources().getColor(R.color.blue_sectionextra);
		// getSpans returns an array, so removing spans from the text inside the loop does not skip
		// any.
		for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
			int start = spannable.getSpanStart(span);
			int end = spannable.getSpanEnd(span);
			spannable.removeSpan(span);
			// CustomURLSpan receives the original URL, while URLSpanNoUnderline is built from the
			// link's visible text and the blue colour.
			spannable.setSpan(new CustomURLSpan(span.getURL(), getActivity()), start, end, 0);
			spannable.setSpan(new URLSpanNoUnderline(spannable.subSequence(start, end).toString(), blue), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	private void downloadExtras() {
		if (mExtrasRequested) {
			return;
		}
		mExtrasRequested = true;
		try {
			// Each extra is requested only when its feed link is non-empty; the two requests run
			// independently, and a failure of either is only logged.
			if (item.relatedMedia != null && !item.relatedMedia.equals("")) {
				PSDMFeedManager.getRelatedMedia(item.relatedMedia, new PSDMFeedManager.PSDMFeedListener() {
					@Override
					public void onSuccess(Object result) {
						try {
							// Results arriving after the page was torn down are dropped.
							if (isAdded() && getView() != null) {
								CO_RelatedMedia rel = (CO_RelatedMedia) result;
								RelatedMediaAdapter adapter = new RelatedMediaAdapter(getActivity(), rel.relatedMedia, photosPlaylistData, videosPlaylistData);
								LinearLayout list = (LinearLayout) getView().findViewById(R.id.article_relatedmedia_list);
								// Rows are made through the adapter's getView and added straight
								// to a LinearLayout; clearing first keeps a repeated result from
								// doubling them.
								list.removeAllViews();
								for (int i = 0; i < adapter.getCount(); i++) {
									list.addView(adapter.getView(i, null, list));
								}
								// An empty result hides the whole related media section.
								getView().findViewById(R.id.article_relatedmedia).setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(DownloaderException ex) {
						Log.e("Alex", "Related Media Error: " + ex);
					}

					@Override
					public void onCancelled() { }
				});
			}

			if (item.numbersAndLinks != null && !item.numbersAndLinks.equals("")) {
				PSDMFeedManager.getNumbersAndLinks(item.numbersAndLinks, new PSDMFeedManager.PSDMFeedListener() {
					@Override
					public void onSuccess(Object result) {
						try {
							// numsLinks is kept even if the view is already gone; only the display
							// is skipped.
							numsLinks = (CO_NumbersAndLinks) result;
							if (isAdded() && getView() != null) {
								TextView numLinkContent = (TextView) getView().findViewById(R.id.article_numlinks_content);
								numLinkContent.setMovementMethod(LinkMovementMethod.getInstance());
								numLinkContent.setText(linkify(numsLinks.content));
								numLinkContent.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(DownloaderException exception) {
						Log.e("Alex", "Numbers and Links Error: " + exception);
					}

					@Override
					public void onCancelled() { }
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Steps the stored article font size by 2sp within 12 to 18 and tells every page through the
	 * shared listener.
	 */
	protected void textSizeUp(boolean up) {
		try {
			SharedPreferences sharedPrefs = getActivity().getSharedPreferences(News12Application.mSharedPreferencesName, Context.MODE_PRIVATE);
			// With nothing stored, the size starts at 12.
			int fontSize = Integer.parseInt(sharedPrefs.getString(getString(R.string.article_font_size), "12"));
			// For example 16 up gives 18, 18 up stays 18, 14 down gives 12, and 12 down stays 12.
			fontSize = up ? Math.min(fontSize + 2, 18) : Math.max(fontSize - 2, 12);
			// commit writes synchronously, so pages set up afterwards read the new size in
			// setupViews.
			sharedPrefs.edit().putString(getString(R.string.article_font_size), String.valueOf(fontSize)).commit();

			if (mFontSizeListener != null) {
				mFontSizeListener.fontSizeChanged(fontSize);
			} else {
				changeTextSize(fontSize);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void changeTextSize(int fontSizeinSP) {
		try {
			View v = getView();
			// Called for pages whose view may not exist yet or any longer, and does nothing
			// without one.
			if (v != null && v.findViewById(R.id.article_content) != null) {
				((TextView) v.findViewById(R.id.article_content)).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeinSP);

				// The font buttons are disabled at the ends of the 12 to 18 range
				ImageView fontUp = (ImageView) v.findViewById(R.id.article_bar_fontup);
				ImageView fontDown = (ImageView) v.findViewById(R.id.article_bar_fontdown);
				// For example at 14 both buttons stay enabled, while at 18 only the smaller-font
				// button works.
				fontUp.setEnabled(fontSizeinSP < 18);
				fontUp.setImageResource(fontSizeinSP < 18 ? R.drawable.icon_fontsize_large : R.drawable.icon_fontsize_large_disabled);
				fontDown.setEnabled(fontSizeinSP > 12);
				fontDown.setImageResource(fontSizeinSP > 12 ? R.drawable.icon_fontsize_small : R.drawable.icon_fontsize_small_disabled);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void shareArticle() {
		try {
			// An empty shareLink means the story cannot be shared, so only a toast appears.
			if (!item.shareLink.equals("")) {
				NativeShareHijacker nSH = new NativeShareHijacker(getActivity(), item.omni, mApplication._region, mApplication._regionAB);
				// The "{region}" placeholder in the subject becomes the region abbreviation
				String subject = getString(R.string.share_subject).replace("{region}", mApplication._regionAB);
				// The subject is the regional prefix followed directly by the story headline.
				nSH.setupHijacker(subject + item.headline, item.shareLink);
			} else {
				Toast.makeText(getActivity(), getString(R.string.story_cannot_share_article), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openComments() {
		try {
			Bundle bun = new Bundle();
			bun.putString("facebook_comment_id", item.facebookCommentingId);
			((BaseActivity) getActivity()).hasOpenedNewActivity = true;
			Intent fc = new Intent(getActivity(), AlertWebActivity.class);
			fc.putExtra("args", bun);
			// Started from the activity with request code REFRESH_KILL, so the result is delivered
			// to the activity's onActivityResult, not to this fragment.
			getActivity().startActivityForResult(fc, REFRESH_KILL);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void playVideo(CO_MediaItem mediaItem) {
		// Videos need a network; offline, only a toast is shown.
		if (PS_HttpUtils.isNetworkAvailable(getActivity())) {
			((BaseActivity) getActivity()).hasOpenedNewActivity = true;
			Bundle newBundle = new Bundle();
			// The section is "category:subCategory"; a null part appears as the text "null".
			newBundle.putString("videoSection", category + ":" + subCategory);
			newBundle.putSerializable("mediaItem", mediaItem);
			Intent intent = new Intent(getActivity(), Activity_Video.class);
			intent.putExtras(newBundle);
			getActivity().startActivity(intent);
		} else {
			Toast.makeText(getActivity(), getString(R.string.offline_videos), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Downloads the album feed for photoLink and opens the gallery with it.
	 */
	protected void downloadImages(String photoLink) {
		try {
			PSDMMediaFeedManager mediaFM = new PSDMMediaFeedManager(getActivity());
			mediaFM.getMediaAlbumFeed(photoLink, new PSDMFeedManager.PSDMFeedListener() {

				@Override
				public void onSuccess(Object result) {
					// Nothing opens if the page was detached while the feed downloaded.
					if (isAdded() && getActivity() != null) {
						CO_ImageGalleryAlbum overLord = (CO_ImageGalleryAlbum) result;
						ArrayList<CO_ImageGalleryAlbumItem> images = overLord.images;

						// An album with no images shows a toast instead of an empty gallery.
						if (images.size() > 0) {
							ArrayList<String> picLinks = new ArrayList<String>();
							ArrayList<String> picCaptions = new ArrayList<String>();
							for (CO_ImageGalleryAlbumItem img : images) {
								picLinks.add(img.image_path);
								picCaptions.add(img.caption);
							}
							((BaseActivity) getActivity()).hasOpenedNewActivity = true;
							Intent intent = new Intent(getActivity(), ImageGalleryV2.class);
							intent.putStringArrayListExtra("PicLinks", picLinks);
							intent.putStringArrayListExtra("PicCaps", picCaptions);
							intent.putExtra("GalleryTitle", overLord.name);
							intent.putExtra("ShareLink", overLord.shareLink);
							intent.putExtra("omniData", (Serializable) overLord.omni);
							getActivity().startActivity(intent);
							getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.stay);
						} else {
							Toast.makeText(getActivity(), R.string.image_gallery_empty, Toast.LENGTH_SHORT).show();
						}
					}
				}

				@Override
				public void onFailure(DownloaderException exception) {
					// Errors go to the shared handler only while an activity exists to show them.
					if (getActivity() != null) {
						News12ErrorHandler.handleVolleyError(getActivity(), exception);
					}
				}

				@Override
				public void onCancelled() { }
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets up a save button: an item already in its playlist shows the saved icon and takes no
	 * clicks, otherwise a click saves it. saveBtn is the icon itself or a container holding the
	 * playlist_videos icon. Stories match on link against articlesPlaylistData, photos and videos
	 * against their lists.
	 */
	protected void onPlaylistBtnCheck(final View saveBtn, final String type, final Object obj) {
		try {
			boolean saved = false;
			// A type other than STORIES, PHOTOS or VIDEOS leaves saved false, so the button just
			// offers saving.
			if (type.equals("STORIES")) {
				for (CO_HeadlinesItem saveItem : articlesPlaylistData) {
					// Items match by link, so a story saved from another list still shows as saved
					// here.
					if (saveItem.link.equals(((CO_HeadlinesItem) obj).link)) {
						saved = true;
					}
				}
			} else if (type.equals("PHOTOS") || type.equals("VIDEOS")) {
				ArrayList<CO_MediaItem> playlist = type.equals("PHOTOS") ? photosPlaylistData : videosPlaylistData;
				for (CO_MediaItem saveItem : playlist) {
					if (saveItem.link.equals(((CO_MediaItem) obj).link)) {
						saved = true;
					}
				}
			}

			if (saved) {
				setSavedIcon(saveBtn, R.drawable.icon_small_playlist_unpressed_blue);
				// A saved item's button ignores taps, which prevents a second save of the same
				// item.
				saveBtn.setClickable(false);
			} else {
				setSavedIcon(saveBtn, R.drawable.icon_playlist);
				saveBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onFavouriteSelected(saveBtn, type, obj);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setSavedIcon(View saveBtn, int drawable) {
		// For a container, the icon must be its child with id playlist_videos, or setImageResource
		// throws and the caller logs it.
		ImageView icon = (saveBtn instanceof ImageView) ? (ImageView) saveBtn : (ImageView) saveBtn.findViewById(R.id.playlist_videos);
		icon.setImageResource(drawable);
	}

	private void onFavouriteSelected(final View saveBtn, final String type, final Object obj) {
		try {
			PlaylistSaveItems saveItem = new PlaylistSaveItems(getActivity(), new PlaylistListeners.SavedItemsChecker() {

				@Override
				public void onItemSaveButtonClick() {
					try {
						// The icon switches to saved before the isAdded check, so the button
						// changes even when the page is being removed.
						setSavedIcon(saveBtn, R.drawable.icon_small_playlist_unpressed_blue);
						saveBtn.setClickable(false);
						// Once detached, getActivity is null, so the reload, tracking and toast
						// are skipped.
						if (!isAdded()) {
							return;
						}

						// The lists are refilled in place, as the related media adapter holds them
						PlaylistGetItems getlist = new PlaylistGetItems(getActivity());
						String message;
						if (type.equals("STORIES")) {
							articlesPlaylistData.clear();
							articlesPlaylistData.addAll(getlist.getArticleItem(fileName + "Stories"));
							News12_TrackingHelper.PlaylistTracking(getActivity(), ((CO_HeadlinesItem) obj).title,
									((CO_HeadlinesItem) obj).content_type.equals("photolist") ? "photolist" : "article");
							message = "Article Added to Favorites Successfully";
						} else if (((CO_MediaItem) obj).duration != -1) {
							videosPlaylistData.clear();
							videosPlaylistData.addAll(getlist.getMediaItem(fileName + "Videos"));
							News12_TrackingHelper.PlaylistTracking(getActivity(), ((CO_MediaItem) obj).headline, "video");
							message = "Video Added to Favorites Successfully";
						} else {
							photosPlaylistData.clear();
							photosPlaylistData.addAll(getlist.getMediaItem(fileName + "Photos"));
							News12_TrackingHelper.PlaylistTracking(getActivity(), ((CO_MediaItem) obj).headline, "photo");
							message = "Photo Album Added to Favorites Successfully";
						}
						// The list that opened the articles refreshes its saved marks on return
						if (fga != null) {
							fga.setRefreshList(true);
						}
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailed(PlaylistSaveItems.SAVEDFAILED_REASON reason) {
					if (!isAdded()) {
						return;
					}
					String saveType = "Article";
					if (!type.equals("STORIES")) {
						saveType = (((CO_MediaItem) obj).duration != -1) ? "Video" : "Photo Album";
					}
					String message = "";
					// Only DATAEXISTS and PROCESSERROR set a text; any other reason leaves the
					// message empty.
					switch (reason) {
					case DATAEXISTS:
						message = saveType + " already in Favorites";
						break;
					case PROCESSERROR:
						message = "An Error occured attempting to save this " + saveType + ".  Please try again later.";
						break;
					}
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				}
			});

			// The item is set according to type before execute(), which starts the save and later
			// calls back into the checker above.
			if (type.equals("STORIES")) {
				saveItem.setArticleItemToBeSaved((CO_HeadlinesItem) obj);
			} else {
				saveItem.setMediaItemToBeSaved((CO_MediaItem) obj);
			}
			saveItem.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// A count arriving after the page is gone is not wanted
		if (mFacebookCommentRequest != null) {
			// The request is set in setupViews and stays null when no count was asked for.
			mFacebookCommentRequest.cancel();
		}
		super.onDestroy();
	}
}
