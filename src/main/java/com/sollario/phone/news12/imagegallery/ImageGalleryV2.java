/*
 * Shows a swipeable photo gallery built from the "PicLinks" and "PicCaps" intent extras, with an
 * empty-string slot for an interstitial advert inserted at every sixth pager position.
 * setupActivity copies and pads the lists, shifts the start position to match, and builds a
 * page-to-photo-number index. It then calls setupControls, which wires the pager, the adapter and
 * the single-tap listener. Each page change runs updateCaptionText, pageSwiped and onOmnitureCheck
 * in turn. The shared isVisible flag is toggled by taps, kept across recreation, and read by those
 * handlers to decide whether the caption and toolbar layouts are shown.
 */
package com.sollario.phone.news12.imagegallery;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.comscore.analytics.comScore;
import com.example.news12volleydownloader.customobjects.CO_Omniture;
import com.facebook.FacebookWrapper;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.activities.BaseActivity;
import com.sollario.phone.news12.components.NativeShareHijacker;
import com.sollario.photos.CustomViewPager;
import com.sollario.photos.ImageGalleryAdapter;
import com.sentinelbd.news12.R;

import java.util.ArrayList;

public class ImageGalleryV2 extends BaseActivity {

	protected CustomViewPager galleryViewpager;
    protected News12GalleryAdapter adapter;

    private FacebookWrapper facebookWrapper;
	/**
	 * Padded in step with pictureLinks so the same position indexes both; stays null when the
	 * PicCaps extra is absent, and caption updates are then skipped.
	 */
	public ArrayList<String> captions;
	/**
	 * Pager pages in display order, where an empty string marks an advert slot rather than an
	 * image URL.
	 */
	public ArrayList<String> pictureLinks;

    private String tinyLink;
	private String shareLink;
	private String galleryTitle;
	/**
	 * Count of real photos, taken before padding, so it is the "of N" total shown in the counter.
	 */
	private int galSize;

    public static final String ARG_PHOTO_ARTICLE = "photoArticle";

    private CO_Omniture omniData;
    // Index of photogallery pages by page number (where adverts are ignored)
    protected SparseArray<String> photoIndex;

    protected ShareActionProvider mShareActionProvider;

    /**
     * True while captions and menus are shown; a single tap flips it, and onSaveInstanceState
     * stores it.
     */
    protected boolean isVisible;

	protected LinearLayout textContainer;
    protected TextView captionTextView;
    protected TextView captionTitle;
	/**
	 * Keeps two pages on each side alive, so the adapter instantiates the advert page next to the
	 * current photo before the user swipes to it.
	 */
	protected int offscreenLimit = 2;
	protected int interstitials = 0;
	/**
	 * Pager position in the padded list, kept in step with the pager by onPageSelected and read by
	 * the caption and button logic.
	 */
	protected int currentIndex = 0;
    private boolean showFaceBook = false;

	@Override
    public void setupActivityView() {
        setContentView(R.layout.image_gallery_viewpager);
    }

    @Override
	public void setupActivity(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                if (extras.containsKey("isDeepLink")) {
                    isDeepLink = true;
                }

                if(extras.getString("GalleryTitle") != null) {
                    galleryTitle = extras.getString("GalleryTitle");
                }else {
                    galleryTitle ="Metro Photos";
                }

                if(extras.getString("ShareLink") != null){
                    shareLink = extras.getString("ShareLink");
                }else {
                    shareLink = "http://www.metro-paper.example";
                }

                if(extras.getString("TinyLink")  != null){
                    tinyLink = extras.getString("TinyLink");
                }else {
                    // With no TinyLink extra, the share link stands in for it.
                    tinyLink = shareLink;
                }

                // PicCaps must be at least as long as PicLinks, because captions get the same
                // inserts and are read by pager position.
                // Copies, so a recreated activity does not pad the intent's lists a second time.
                pictureLinks = new ArrayList<String>(extras.getStringArrayList("PicLinks"));
                captions = extras.getStringArrayList("PicCaps");
                if (captions != null) {
                    captions = new ArrayList<String>(captions);
                }
                // Recorded before the advert slots are added, so it counts photos only.
                galSize = pictureLinks.size();
                // galleryPos refers to the unpadded list; the loop below moves it past each slot
                // inserted at or before it.
                currentIndex = extras.getInt("galleryPos");
                // Insert an empty slot for an interstitial advert at every sixth position
                for (int i = 0; i < pictureLinks.size(); i++) {
                    // The list grows while it is scanned, and each insert pushes the photo at i
                    // one place right. With 12 photos, slots go in at 5 and 11, giving a size of
                    // 14. A galleryPos of 7 becomes 8 after the insert at 5 and is unaffected at
                    // 11, and position 8 does hold the eighth photo.
                    if (i % 6 == 5) {
                        pictureLinks.add(i, "");
                        if (captions != null) {
                            captions.add(i, "");
                        }

                        if (currentIndex >= i) {
                            currentIndex++;

                        }
                    }
                }


                // Numbering starts at 1 and advances only on real photos. With 12 photos,
                // positions 0–4 map to "1"–"5", positions 6–10 to "6"–"10", and positions 12–13 to
                // "11"–"12".
                int index = 1;
                //Create a photo index for the titles that skips the interstitials
                photoIndex = new SparseArray<String>();
                int length = pictureLinks.size();
                for (int i = 0; i < length; i++) {
                    if (!pictureLinks.get(i).equals("")) {
                        photoIndex.put(i, Integer.toString(index));
                        index++;
                    }
                }
                if (extras.getSerializable("omniData") != null) {
                    omniData = (CO_Omniture) extras.getSerializable("omniData");
                    // Reports position 0 once at setup; later reports come from onPageSelected.
                    onOmnitureCheck(0);
                }

                // Fresh starts show the menus; a recreated activity restores the saved flag, and
                // falls back to visible if the key is missing.
                if (savedInstanceState == null) {
                    isVisible = true;
                } else {
                    if (savedInstanceState.containsKey("isVisible")) {
                        isVisible = savedInstanceState.getBoolean("isVisible");
                    } else {
                        isVisible = true;
                    }

                }

                setupControls();


                // The Facebook session is rebuilt from saved state only on recreation, and only
                // when showFaceBook is set.
                if (savedInstanceState != null && showFaceBook) {
                    facebookWrapper = new FacebookWrapper(getResources().getString(R.string.fbAppId));
                    facebookWrapper.restoreSession(ImageGalleryV2.this, savedInstanceState);
                }

                // Applied after setupControls so the saved state overrides the menu state it set
                // for the start position.
                if (!isVisible) {
                    hideMenus();
                    showHideControls(false);
                } else {
                    showMenus();
                    showHideControls(true);
                }
            }catch (Exception ex){
                // An absent PicLinks extra makes the ArrayList copy constructor throw
                // NullPointerException, which is printed here, and every later setup step is
                // skipped.
                ex.printStackTrace();
            }
        }
	}


    /**
     * Must run after pictureLinks, captions and currentIndex are final, because the adapter
     * receives the same list and the pager is moved to currentIndex.
     */
    protected void setupControls(){

        textContainer = (LinearLayout)findViewById(R.id.gal_txt_container);

        captionTextView = (TextView)findViewById(R.id.gal_txt);
        captionTitle = (TextView)findViewById(R.id.gal_title);


            galleryViewpager = (CustomViewPager) findViewById(R.id.imageGallery_viewPager);
            galleryViewpager.setOffscreenPageLimit(offscreenLimit);
            galleryViewpager.setPageMargin(20);
            galleryViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Set first because updateCaptionText checks currentIndex, not its argument,
                    // for the advert and edge-button decisions.
                    currentIndex = position;
                    updateCaptionText(position);
                    pageSwiped(position);
                    onOmnitureCheck(position);
                }

                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            adapter = new News12GalleryAdapter(this, pictureLinks);
            adapter.setSingleTapListener(new ImageGalleryAdapter.SingleTapListener() {
                @Override
                public void tapped() {
                    // Flips visibility for the whole gallery; the next page change applies the
                    // same state through updateCaptionText and pageSwiped.
                    if (isVisible) {
                        isVisible = false;
                        hideMenus();
                    } else {
                        isVisible = true;
                        showMenus();
                    }
                }
            });
            galleryViewpager.setAdapter(adapter);
            // The jump is not animated, and updateCaptionText is called directly so the caption
            // and counter are filled even when no page-selected event arrives, as at position 0.
            galleryViewpager.setCurrentItem(currentIndex, false);
            updateCaptionText(currentIndex);
    }

    /**
     * Updates the caption text and title with a formatted caption
     */
    protected void updateCaptionText(int position){
        try {
            // The number of advert slots before a position is position/6. For position 12: 12/6 =
            // 2, itemNumber = 10, and the counter shows "11 of 12".
            int modifier = position/6;
            int itemNumber = position - modifier;
            // On an advert slot the caption container and menus are hidden without changing
            // isVisible, so moving back to a photo restores the user's choice.
            if (currentIndex % 6 == 5) {
                showHideControls(false);
                hideMenus();
            } else if (isVisible) {
                showHideControls(true);
                showMenus();
            }
            TextView txt = (TextView) findViewById(R.id.gal_title);
            txt.setText(galleryTitle);
            txt = (TextView) findViewById(R.id.gal_num);
            txt.setText(Integer.toString(itemNumber + 1) + " of " + Integer.toString(galSize));
            if (captions != null) {
                txt = (TextView) findViewById(R.id.gal_txt);
                String text = captions.get(position).toString();
                // Caption HTML is flattened to plain text before display.
                text = Html.fromHtml(text).toString();
                txt.setText(text);
                txt.setMovementMethod(ScrollingMovementMethod.getInstance());
                // Resets the scroll so each new caption starts at its top.
                txt.scrollTo(0, 0);

            }
            // showControlButtons first re-shows both buttons, so one hidden at an end returns
            // after moving away. At the last position hideLeftButton removes galFwdBtn, and at
            // position 0 hideRightButton removes galRwdBtn.
            if (pictureLinks.size() != 1) {
                if (currentIndex == pictureLinks.size() - 1) {
                    showControlButtons();
                    hideLeftButton();
                } else if (currentIndex == 0) {
                    showControlButtons();
                    hideRightButton();
                } else {
                    showControlButtons();
                }
            } else {
                hideControlButtons();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void pageSwiped(final int position) {
        try {
            // An empty link marks an advert page, and its menus are hidden only if they are
            // currently visible.
            if (pictureLinks.get(position).equalsIgnoreCase("")) {
                if (isVisible) {
                    hideMenus();
                }
            } else {
                String s = photoIndex.get(position);
                if (isVisible) {
                    showMenus();
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void hideLeftButton() {
        ImageView button = (ImageView)findViewById(R.id.galFwdBtn);
        button.setVisibility(View.GONE);
    }

    protected void hideRightButton() {
        ImageView button = (ImageView)findViewById(R.id.galRwdBtn);
        button.setVisibility(View.GONE);
    }

    protected void showControlButtons(){
        ImageView button = (ImageView)findViewById(R.id.galFwdBtn);
        button.setVisibility(View.VISIBLE);
        button = (ImageView)findViewById(R.id.galRwdBtn);
        button.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE, so the buttons keep their layout space in a single-page gallery.
     */
    protected void hideControlButtons(){
        ImageView button = (ImageView)findViewById(R.id.galFwdBtn);
        button.setVisibility(View.INVISIBLE);
        button = (ImageView)findViewById(R.id.galRwdBtn);
        button.setVisibility(View.INVISIBLE);
    }

    /**
     * The optional views are null-checked; gal_txt_container is the same view that
     * showHideControls toggles.
     */
    protected void showMenus(){
        TextView text = (TextView)findViewById(R.id.gal_txt);
        if(text != null){
            text.setVisibility(View.VISIBLE);
        }

        RelativeLayout layout = (RelativeLayout)findViewById(R.id.relativeLayout2);
        if(layout != null){
            layout.setVisibility(View.VISIBLE);
        }

        layout = (RelativeLayout)findViewById(R.id.relativeLayout1);
        if(layout != null){
            layout.setVisibility(View.VISIBLE);
        }

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.gal_txt_container);
        linearLayout.setVisibility(View.VISIBLE);
    }

    protected void hideMenus(){
        TextView text = (TextView)findViewById(R.id.gal_txt);
        if(text != null) {
            text.setVisibility(View.GONE);
        }

        RelativeLayout layout = (RelativeLayout)findViewById(R.id.relativeLayout2);
        if(layout != null){
            layout.setVisibility(View.GONE);
        }

        layout = (RelativeLayout)findViewById(R.id.relativeLayout1);
        if(layout != null){
            layout.setVisibility(View.GONE);
        }

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.gal_txt_container);
        linearLayout.setVisibility(View.GONE);
    }

    /**
     * Affects only the caption container, leaving the toolbar layouts handled by showMenus and
     * hideMenus alone.
     */
    private void showHideControls(boolean show) {
        ViewGroup control = (ViewGroup) findViewById(R.id.gal_txt_container);
        if (show) {
            control.setVisibility(ViewGroup.VISIBLE);
        } else {
            control.setVisibility(ViewGroup.GONE);
        }
    }

    protected void moveRight() {
        // Bounds come from currentIndex, which onPageSelected keeps equal to the pager's item.
        if (currentIndex < pictureLinks.size() - 1) {
            galleryViewpager.setCurrentItem(galleryViewpager.getCurrentItem() + 1);
        }
    }

    protected void moveLeft() {
        if (currentIndex > 0) {
            galleryViewpager.setCurrentItem(galleryViewpager.getCurrentItem() - 1);
        }
    }

    /**
     * Dispatches on the clicked view's id: forward and back step the pager, galBckBtn2 closes with
     * a slide-out, and galShrBtn2 opens sharing.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.galFwdBtn) {
            moveRight();
        } else if (v.getId() == R.id.galRwdBtn) {
            moveLeft();
        } else if (v.getId() == R.id.galBckBtn2) {
            finish();
            this.overridePendingTransition(0, R.anim.out_to_bottom);
        } else if (v.getId() == R.id.galShrBtn2) {
            // Sharing is offered only when the omniData extra exists; it is read again from the
            // intent rather than from the field.
            if (getIntent().getExtras().getSerializable("omniData") != null) {
                CO_Omniture omniData = (CO_Omniture) getIntent().getExtras().getSerializable("omniData");
                //Native Share Drawer
                NativeShareHijacker nSH = new NativeShareHijacker(this, omniData, mApplication._region, mApplication._regionAB);
                // The {region} placeholder in the subject is replaced by the region abbreviation,
                // and the gallery title is appended.
                String subject = getString(R.string.share_subject).replace("{region}", mApplication._regionAB);
                nSH.setupHijacker(subject+galleryTitle, shareLink);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in setupActivity to restore the menu state after recreation.
        outState.putBoolean("isVisible", isVisible);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is passed on only when a Facebook session was restored, and showFaceBook is
        // cleared first.
        if(facebookWrapper != null) {
            showFaceBook = false;
            facebookWrapper.onComplete(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The resource string is parsed with Boolean.parseBoolean, so any value other than "true"
        // (case-insensitive) turns comScore tracking off.
        if(Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore))){
            comScore.onEnterForeground();
        }

        // Deep-link handling runs whenever any pending deep-link target is held on the application
        // object.
        if(mApplication.mDeepStory != null ||
                mApplication.mDeepImageG != null ||
                mApplication.mDeepMedia != null ||
                mApplication.mDeepSection != null){
            checkDeepLinkStatus();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore))){
            comScore.onExitForeground();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.animation_leave_back, R.anim.animation_enter_back);
    }

    protected void onOmnitureCheck(int swipeNo) {
        // TRACK IMAGE: Track that an image was viewed
        try {
            // Advert positions are not tracked. Both the total and the position drop one per six
            // pages: a padded size of 14 gives 14 − 14/6 = 12, and swipe 12 gives 12 − 2 = 10,
            // reported as "11 of 12".
            if (omniData != null && swipeNo % 6 != 5) {
                int adTotleNo= pictureLinks.size()/6;
                int displayPosition = swipeNo - swipeNo / 6;
                News12_TrackingHelper.photoGalleryPageTracking(this, true, (displayPosition + 1) + " of " + (pictureLinks.size() - adTotleNo), omniData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
