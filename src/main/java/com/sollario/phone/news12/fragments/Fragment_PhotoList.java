/*
 * Shows a photo gallery article as a vertical RecyclerView list and keeps it in step with later
 * network results. sortActivityCreated loads the saved playlists, calls setupViews to find the
 * list and build the click listeners, and then hands those listeners to a new Adapter_PhotoList
 * built over the CO_ImageGalleryAlbum item. Three asynchronous requests (related media, numbers
 * and links, Facebook comment count) then add rows or a count to that adapter and call
 * notifyDataSetChanged. The adapter, the shared item fields and the listeners are all filled in
 * once during this setup.
 */
package com.sollario.phone.news12.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMFacebookComment;
import com.example.news12volleydownloader.PSDMFeedManager;
import com.example.news12volleydownloader.customobjects.CO_ImageGalleryAlbum;
import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.example.news12volleydownloader.customobjects.CO_NumbersAndLinks;
import com.example.news12volleydownloader.customobjects.CO_RelatedMedia;
import com.example.news12volleydownloader.playlistcomponents.PlaylistGetItems;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.activities.AlertWebActivity;
import com.sollario.phone.news12.activities.ArticleActivity;
import com.sollario.phone.news12.activities.BaseActivity;
import com.sollario.phone.news12.adapters.Adapter_PhotoList;
import com.sollario.phone.news12.components.Listeners;
import com.sollario.phone.news12.components.NativeShareHijacker;
import com.sollario.phone.news12.videoplayer.Activity_Video;
import com.sentinelbd.news12.R;

public class Fragment_PhotoList extends Fragment_Article {

	public View.OnClickListener mCommentClicked;
	public View.OnClickListener mFontUpDownClicked;
	public View.OnClickListener mPhotoClicked;
	public Adapter_PhotoList mPhotoListAdapter;
	public RecyclerView mRecyclerView;
	public View.OnClickListener mShareClicked;
	public View.OnClickListener mVideoClicked;
	/**
	 * Stays -1 until the Facebook count callback arrives; the adapter gets its own copy of the
	 * value.
	 */
	protected int mCommentCnt = -1;

	public Fragment_PhotoList() { }

	@SuppressLint("ValidFragment")
	public Fragment_PhotoList(Fragment_ArticleGallery fga) {
		this.fga = fga;
	}

	@Override
	public View sortViewCreation(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		// Inflate the layout for this fragment
		View view = inflater.inflate(com.sentinelbd.news12.R.layout.fragment_photolist, container,false);
		return view;
	}

	/**
	 * Must run after sortViewCreation, because setupViews looks the RecyclerView up through
	 * getView(). Any exception in the block stops the remaining setup steps and is only printed.
	 */
	@Override
	public void sortActivityCreated(Bundle savedInstanceState) {
		try {
			PlaylistGetItems getlist = new PlaylistGetItems(getActivity());

			// Each playlist key is fileName plus a suffix, so a fileName of "abc" reads
			// "abcStories", "abcPhotos", "abcVideos" and "abcLinks".
			articlesPlaylistData =getlist.getArticleItem(fileName+"Stories");
			photosPlaylistData   =getlist.getMediaItem(fileName+"Photos");
			videosPlaylistData   =getlist.getMediaItem(fileName+"Videos");
			numslinksPlaylistData=getlist.getNumLinkItem(fileName+"Links");

			//Adds the views
			setupViews();

			// Lets the adapter send save-button checks to onPlaylistBtnCheck, and tell
			// ArticleActivity through PhoneCallMade when a call intent goes out, but only while
			// the fragment is still attached.
			Listeners.onPhotolistListener mOnPhotoListPlaylistCheck = new Listeners.onPhotolistListener(){
				@Override
				public void PhotoListPlayistCheck(View saveBtn, String type, Object obj) {
					onPlaylistBtnCheck(saveBtn, type, obj);
				}
				@Override
				public void PhotoListGoingBack(Intent callGoingOut) {
					if(isAdded() && getActivity()!=null){
						((ArticleActivity) getActivity()).PhoneCallMade();
					}
				}

			};

			SharedPreferences sharedPrefs = getActivity().getSharedPreferences(News12Application.mSharedPreferencesName,Context.MODE_PRIVATE);
			// The font size is stored as a string and is null when the user never changed it, so
			// the adapter then keeps its own default.
			String fontSize = sharedPrefs.getString(getString(R.string.article_font_size), null);

			//set articalItem to albummItem holding list
			CO_ImageGalleryAlbum image = (CO_ImageGalleryAlbum) item;
			// The adapter is created after setupViews, so the listener fields copied below are
			// already built. They are copied as references, so assigning a new listener to a
			// fragment field later would not reach the adapter.
			mPhotoListAdapter = new Adapter_PhotoList(getActivity(), image);
			if(fontSize!=null){
				// A value that is not a number throws here, and the outer catch then skips all
				// setup after this point, including attaching the adapter.
				mPhotoListAdapter.mFontSize = Integer.parseInt(fontSize);
			}

			//pass back data and listeners
			mPhotoListAdapter.mItemNumber = mItemNumber;
			mPhotoListAdapter.mHeadline = headline;
			mPhotoListAdapter.category = category;
			mPhotoListAdapter.subCategory = subCategory;
			mPhotoListAdapter.mOnPhotoListPlaylistCheck = mOnPhotoListPlaylistCheck;

			// listeners view items clicked on adapter
			mPhotoListAdapter.mCommentClicked	  = mCommentClicked;
			mPhotoListAdapter.mFontUpDownClicked  = mFontUpDownClicked;
			mPhotoListAdapter.mShareClicked		= mShareClicked;
			mPhotoListAdapter.mPhotoClicked	   = mPhotoClicked;
			mPhotoListAdapter.mVideoClicked	   = mVideoClicked;

			mRecyclerView.setAdapter(mPhotoListAdapter);


			//related media using, related gallery
			if(item.relatedMedia!=null && !item.relatedMedia.equals("")) {
				// Only runs when the item has a non-empty related-media reference.
				PSDMFeedManager.getRelatedMedia(item.relatedMedia, new PSDMFeedManager.PSDMFeedListener() {
					@Override
					public void onSuccess(Object result) {
						// The callback arrives later, so it adds rows only if the adapter exists.
						// Each added row also increments mExtrasTotal and appends false to
						// mOmniList, which keeps those in step with mAlbums. For example, 3
						// related items add 4 rows, the header included, and raise mExtrasTotal by
						// 4.
						CO_RelatedMedia rel = (CO_RelatedMedia) result;
						if(mPhotoListAdapter!=null) {
							mPhotoListAdapter.hasRelativeMedia = true;
							// section header before the related media entries
							CO_MediaItem headerItem = new CO_MediaItem();
							headerItem.headline = "header";
							mPhotoListAdapter.mAlbums.add(headerItem);
							mPhotoListAdapter.mExtrasTotal++;
							mPhotoListAdapter.mOmniList.add(Boolean.valueOf(false));
							int sizeL2 = rel.relatedMedia.size();
							for (int i = 0; i < sizeL2; i++) {
								mPhotoListAdapter.mAlbums.add(rel.relatedMedia.get(i));
								mPhotoListAdapter.mExtrasTotal++;
								mPhotoListAdapter.mOmniList.add(Boolean.valueOf(false));
							}
							mPhotoListAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(DownloaderException ex) {
						Log.e("Alex", "Related Media Error: " + ex);
						PSDMFeedManager.cancelRequest();
					}

					@Override
					public void onCancelled() { }
				});
			}

			//getting links and numbers data
			if(item.numbersAndLinks !=null && !item.numbersAndLinks.equalsIgnoreCase("")){
				PSDMFeedManager.getNumbersAndLinks(item.numbersAndLinks, new PSDMFeedManager.PSDMFeedListener() {
					@Override
					public void onSuccess(Object result) {
						// The result is kept in the inherited numsLinks field as well as being
						// passed to the adapter.
						numsLinks = (CO_NumbersAndLinks) result;
						if(mPhotoListAdapter!=null) {
							mPhotoListAdapter.mNumsLinks = numsLinks;
							// section header before the numbers and links entry
							CO_NumbersAndLinks headerItem = new CO_NumbersAndLinks();
							headerItem.headline = "header";
							mPhotoListAdapter.mAlbums.add(headerItem);
							mPhotoListAdapter.mExtrasTotal++;
							mPhotoListAdapter.mOmniList.add(Boolean.valueOf(false));
							mPhotoListAdapter.mAlbums.add(numsLinks);
							mPhotoListAdapter.mExtrasTotal++;
							mPhotoListAdapter.mOmniList.add(Boolean.valueOf(false));
							mPhotoListAdapter.hasNumLink = true;
							mPhotoListAdapter.notifyDataSetChanged();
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

			//get facebook comment from this page.
			if(!item.facebookCommentingId.equals("") && !item.content_type.contains("polar_")){
				// Skipped when the commenting id is empty or the content type contains "polar_".
				// The request handle is kept in mFacebookCommentRequest.
				mFacebookCommentRequest = PSDMFacebookComment.getFacebookCount(item.facebookCommentingId, new PSDMFacebookComment.FacebookCommentListener() {
					@Override
					public void count(int numberOfComments) {
						// The count is stored on the fragment even if the adapter is gone, then
						// copied to the adapter and shown through a rebind.
						mCommentCnt = numberOfComments;
						if(mPhotoListAdapter!=null) {
							mPhotoListAdapter.mCommentCnt = mCommentCnt;
							mPhotoListAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Builds the list and all five click listeners. Every listener checks isAdded() first, because
	 * a click can arrive after the fragment has been detached.
	 */
	private void setupViews(){

		try{

			//recycle view is the list where all the information is shown.
			mRecyclerView = (RecyclerView) getView().findViewById(R.id.photoList_recycler_view);
			LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
			mRecyclerView.setLayoutManager(mLayoutManager);
			// A view cache size of zero means rows that scroll off screen are bound again when
			// they come back.
			mRecyclerView.setItemViewCacheSize(0);


			//play
			mVideoClicked = new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					//play either a related media video or the article's own related video.
					try{
						if (isAdded() && getActivity() != null) {

							// The adapter tags each clickable view with its ViewHolder. A
							// related-media row plays its own mData, and any other row plays the
							// article's related_video.
							RecyclerView.ViewHolder viewH = (RecyclerView.ViewHolder) v.getTag();
							if (viewH instanceof Adapter_PhotoList.PhotoListRelatedViewHolder) {
								if (PS_HttpUtils.isNetworkAvailable(getActivity())) {
									((ArticleActivity) getActivity()).hasOpenedNewActivity = true;
									Bundle newBundle = new Bundle();
									// The section is "category:subCategory", so category "news"
									// with subCategory "local" gives "news:local".
									newBundle.putString("videoSection", category + ":" + subCategory);
									newBundle.putSerializable("mediaItem", ((Adapter_PhotoList.PhotoListRelatedViewHolder) viewH).mData);
									Intent intent = new Intent(getActivity(), Activity_Video.class);
									intent.putExtras(newBundle);
									getActivity().startActivity(intent);
								} else {
									Toast.makeText(getActivity(), getActivity().getString(R.string.offline_videos), Toast.LENGTH_SHORT).show();
								}
							} else {
								if (PS_HttpUtils.isNetworkAvailable(getActivity())) {
									((ArticleActivity) getActivity()).hasOpenedNewActivity = true;
									Bundle newBundle = new Bundle();
									newBundle.putString("videoSection", category + ":" + subCategory);
									newBundle.putSerializable("mediaItem", item.related_video);
									Intent intent = new Intent(getActivity(), Activity_Video.class);
									intent.putExtras(newBundle);
									getActivity().startActivity(intent);
								} else {
									Toast.makeText(getActivity(), getActivity().getString(R.string.offline_videos), Toast.LENGTH_SHORT).show();
								}
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			};
			//photo
			mPhotoClicked = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//open either a related media gallery or the article's own related gallery.
					if (isAdded() && getActivity() != null) {
						// A related-media row opens its mData.link, and any other row opens
						// item.relatedGallery. downloadImages does the fetch either way.
						RecyclerView.ViewHolder viewH = (RecyclerView.ViewHolder) v.getTag();
						if (viewH instanceof Adapter_PhotoList.PhotoListRelatedViewHolder) {
							String archiveURL = ((Adapter_PhotoList.PhotoListRelatedViewHolder) viewH).mData.link;
							downloadImages(archiveURL);
						} else {
							downloadImages(item.relatedGallery);
						}
					}
				}
			};
			//comment
			mCommentClicked = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//open the facebook comments screen for adapter.
					try{
						if (isAdded() && getActivity() != null) {
							Bundle bun = new Bundle();

							bun.putString("facebook_comment_id", item.facebookCommentingId);
							((BaseActivity) getActivity()).hasOpenedNewActivity = true;
							Intent fc = new Intent(getActivity(),AlertWebActivity.class);
							fc.putExtra("args",bun);
							// Started from the activity, so the REFRESH_KILL result goes to the
							// activity's onActivityResult.
							getActivity().startActivityForResult(fc, REFRESH_KILL);
							getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
					}catch(Exception e){
						e.printStackTrace();
					}
						  }
			};
			//font
			mFontUpDownClicked = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
					//font size increase and decrease for adapter.
					if (isAdded() && getActivity() != null) {
						// One listener serves both font buttons and tells them apart by view id.
						// Any other id does nothing.
						if (v.getId() == R.id.article_bar_fontup) {
							textSizeUp(true);
						} else if (v.getId() == R.id.article_bar_fontdown) {
							textSizeUp(false);
						}
					}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			};
			//share
			mShareClicked = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// call share native intent and share for adapter.
					if (isAdded() && getActivity() != null) {
						try {
							// Sharing needs a non-empty shareLink. The title falls back to the
							// album name when the headline is empty, and the subject replaces
							// "{region}" with the region abbreviation before the title is
							// appended.
							if (!item.shareLink.equals("")) {
								Log.d("Jordan", "share me " + item.shareLink);
								String title = ((CO_ImageGalleryAlbum) item).headline;
								if (title.equals("")) {
									title = ((CO_ImageGalleryAlbum) item).name;
								}
								String region = mApplication._region;
								String regionAB = mApplication._regionAB;

								NativeShareHijacker nSH = new NativeShareHijacker(getActivity(), item.omni, region, regionAB);
								String subject = getString(R.string.share_subject).replace("{region}", mApplication._regionAB);
								nSH.setupHijacker(subject + title, item.shareLink);
							} else {
								Toast.makeText(getActivity(), getString(R.string.story_cannot_share_article), Toast.LENGTH_SHORT).show();
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				}
			};

		}catch (Exception e){e.printStackTrace();}

	}

	@Override
	public void changeTextSize(int fontSizeinSP) {
		try {
			// Does nothing when the size is unchanged. Otherwise it sets mReSizing for the rebind
			// pass and posts the reset to the RecyclerView's message queue, so the flag is cleared
			// only after the work already queued.
			if (mPhotoListAdapter != null && mPhotoListAdapter.mFontSize != fontSizeinSP) {

				mPhotoListAdapter.mReSizing = true;
				mPhotoListAdapter.mFontSize = fontSizeinSP;
				mPhotoListAdapter.notifyDataSetChanged();
				//reset mReSizing back to false once the posted rebind has run
				mRecyclerView.post(new Runnable() {
					@Override
					public void run() {
						try {
							mPhotoListAdapter.mReSizing = false;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}catch(Exception e){e.printStackTrace();}
	}

	@Override
	public void onDestroy(){
		try{
			if(mPhotoListAdapter!=null) {
				// Lets the adapter remove its waiting ads before the fragment itself is destroyed.
				mPhotoListAdapter.removeWaitAds();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	//spacing for the adapter
	public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
		public int space;

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// Adds space pixels below each item and leaves the other sides at zero.
			outRect.bottom = space;
		}
	}
}
