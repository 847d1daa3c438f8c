/*
 * Feeds a RecyclerView that shows one image gallery as a single scrolling page: a header image
 * row, a category and tools row, a summary row, then the gallery's photos with an ad row after
 * every fifth photo and after a final partial group. The constructor builds mAlbums as the row
 * model. getItemViewType maps each row to a view type from its position and class, and getView and
 * createViewHolder turn that type into a layout and a matching inner view holder. onBindViewHolder
 * fills each holder and hands the three fixed rows and the related media rows to private bind
 * methods, while onViewRecycled and removeWaitAds release ad views and pending photo loads. Click
 * handling, playlist setup and dialing found phone numbers go to listener fields the owner assigns
 * before rows are bound.
 */
package com.sollario.phone.news12.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.news12volleydownloader.customobjects.CO_HeadlinesItem;
import com.example.news12volleydownloader.customobjects.CO_ImageGalleryAlbum;
import com.example.news12volleydownloader.customobjects.CO_ImageGalleryAlbumItem;
import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.example.news12volleydownloader.customobjects.CO_NumbersAndLinks;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.components.AdRequestManager;
import com.sollario.phone.news12.components.CustomURLSpan;
import com.sollario.phone.news12.components.Listeners;
import com.sollario.phone.news12.widget.News12ClickableSpan;
import com.sollario.phone.news12.widget.URLSpanNoUnderline;
import com.sentinelbd.news12.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rows are addressed by adapter position. Positions 0, 1 and 2 are the header, the selector and
 * the summary, and every later position indexes mAlbums directly, so mAlbums, mOmniList and the
 * adapter positions have to stay aligned in length and order.
 */
public class Adapter_PhotoList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Number of comments shown on the selector row's comment button; -1 means unknown, and the
	 * button's text is then left as the layout provides it.
	 */
	public int mCommentCnt = -1;
    /**
     * Caption and summary text size in sp; -1 keeps the layout's size. The selector row disables
     * the larger-text button at 18 and the smaller-text button at 12.
     */
    public int mFontSize = -1;
    /**
     * Set once the header image callback has delivered a bitmap; after that, rebinding the header
     * skips the placeholder so the loaded picture doesn't flash back to it.
     */
    public boolean mHeaderImgLoaded = false;
	/**
	 * While true, onViewRecycled keeps ad views in their containers and keeps photo bitmaps, so a
	 * rebind reuses them instead of requesting new ones.
	 */
	public boolean mReSizing = false;
    /**
     * Count of advert marker rows in mAlbums, subtracted from the row count to get the number of
     * photos for page tracking.
     */
    public int mAdTotal = 0;
    /**
     * Further non-photo rows, also subtracted from the photo total in page tracking; nothing in
     * this class changes it from zero.
     */
    public int mExtrasTotal = 0;
    public int mItemNumber = -1;

	/**
	 * The gallery being shown; its images seed mAlbums and its fields fill the header, selector
	 * and summary rows.
	 */
	public CO_ImageGalleryAlbum mAlbumItem;
	public Context mContext;
	public News12Application mApplication;
    /**
     * Ad views created in onBindViewHolder and not yet destroyed. onViewRecycled removes each one
     * it destroys, and removeWaitAds destroys whatever remains.
     */
    private ArrayList<PublisherAdView> mWaitAdvertCollection;
    private String[] mAds = new String[] {"as1", "bs2", "bs3", "bs4", "bs5", "as1", "bs2", "bs3", "bs4", "bs5", "as1", "bs2", "bs3", "bs4", "bs5", "as1", "bs2", "bs3", "bs4", "bs5"};

    /**
     * Receives tapped phone numbers as ACTION_CALL intents and sets up the playlist controls for
     * the summary and related media rows, so it has to be assigned before those rows are bound or
     * tapped.
     */
    public Listeners.onPhotolistListener mOnPhotoListPlaylistCheck;
    public boolean hasRelativeMedia = false;
    public boolean hasNumLink = false;
    public boolean hasComments = false;
    /**
     * Row model indexed by adapter position: three placeholder objects for the fixed rows, then
     * photo items, advert markers (items named "advert"), and any CO_MediaItem or
     * CO_NumbersAndLinks rows present.
     */
    public ArrayList<Object> mAlbums;
    /**
     * Content rendered by every numbers-and-links row; those rows read this field rather than
     * their own item in mAlbums.
     */
    public CO_NumbersAndLinks mNumsLinks;
    public String category;
    public String subCategory;
    /**
     * One flag per row, set once that photo row's page view has been reported, so scrolling back
     * to a photo doesn't report it again.
     */
    public ArrayList<Boolean> mOmniList;
    public CO_HeadlinesItem mHeadline;
    /**
     * Shared by the header's video button and the video related media rows. Both set the clicked
     * view's tag to their view holder, so the listener can tell which row was tapped.
     */
    public View.OnClickListener mVideoClicked;
    /**
     * Shared by the header's gallery button and the gallery related media rows; no tag is set on
     * these views here.
     */
    public View.OnClickListener mPhotoClicked;
    public View.OnClickListener mCommentClicked;
    /**
     * Set on both the larger-text and smaller-text buttons, so the listener has to tell them apart
     * by the view it receives.
     */
    public View.OnClickListener mFontUpDownClicked;
    public View.OnClickListener mShareClicked;

    /**
     * Builds the row list once. The whole body runs in a try, so a failure part way leaves mAlbums
     * with only the rows added so far and mWaitAdvertCollection still null.
     */
    public Adapter_PhotoList(Context ctx, CO_ImageGalleryAlbum albumItem) {
        try {
            mContext = ctx;
            mApplication = (News12Application) ctx.getApplicationContext();
            mAlbumItem = albumItem;
            mOmniList = new ArrayList<Boolean>();
            mAlbums = new ArrayList<Object>();
            // These three placeholders reserve positions 0 to 2 for the header, selector and
            // summary rows; no code in this class reads their content.
            mAlbums.add(new Object());
            mAlbums.add(new Object());
            mAlbums.add(new Object());
            // Photos are added in the album's order; if images is null, construction stops here
            // with only the three placeholders.
            int albumSize = albumItem.images.size();
            for (int i = 0; i < albumSize; i++) {
                mAlbums.add(mAlbumItem.images.get(i));
                int incr = i + 1;
                // An advert marker follows every fifth photo. For seven photos, photos 1 to 5 take
                // positions 3 to 7, an advert takes 8, and photos 6 and 7 take 9 and 10.
                if (incr % 5 == 0) {
                    CO_ImageGalleryAlbumItem alby = new CO_ImageGalleryAlbumItem();
                    alby.name = "advert";
                    mAlbums.add(alby);
                    mAdTotal++;
                }
            }
            // If the list ends on a photo, one more advert closes the last partial group; in the
            // seven-photo example this adds an advert at 11, giving 12 rows and mAdTotal 2. With
            // no photos the last row is a placeholder Object, so no advert is added. With a
            // multiple of five photos the list already ends on an advert.
            if (mAlbums.get(mAlbums.size() - 1) instanceof CO_ImageGalleryAlbumItem && !((CO_ImageGalleryAlbumItem) mAlbums.get(mAlbums.size() - 1)).name.equals("advert")) {
                CO_ImageGalleryAlbumItem alby = new CO_ImageGalleryAlbumItem();
                alby.name = "advert";
                mAlbums.add(alby);
                mAdTotal++;
            }
            int i = 0;
            int size = mAlbums.size();
            // One tracking flag per row, so mOmniList can be indexed by the same positions as
            // mAlbums.
            for (i = 0; i < size; i++) {
                mOmniList.add(false);
            }

            mWaitAdvertCollection = new ArrayList<PublisherAdView>();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Falls back to the three fixed rows if mAlbums can't be read, for example when it is null
        // because the constructor failed early.
        int totalRows = 3;
        try {
            if (mAlbums.size() > 0)
                totalRows = mAlbums.size();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return totalRows;
    }

    @Override
    public int getItemViewType(int position) {
        // 99 is the value for ordinary photo rows; getView and createViewHolder reach it through
        // their default branches.
        int itemType = 99;
        switch (position) {
            case 0: //Header
                itemType = 0;
                break;
            case 1: //Selector
                itemType = 1;
                break;
            case 2: //Summary
                itemType = 2;
                break;
            default:
                // Later positions take their type from the row object. Advert markers are 3, and
                // media or numbers-and-links rows whose headline is "header" are section headers
                // (4). Other media rows are 5 and other numbers-and-links rows are 6. Anything
                // else, including ordinary photo items, keeps 99.
                Object current = mAlbums.get(position);
                if (current instanceof CO_ImageGalleryAlbumItem && ((CO_ImageGalleryAlbumItem) current).name.equals("advert")) {
                    itemType = 3;
                } else if (current instanceof CO_MediaItem) {
                    // A headline of exactly "header" marks a section title row rather than a media
                    // item.
                    if (((CO_MediaItem) current).headline.equals("header")) {
                        itemType = 4;
                    } else {
                        itemType = 5;
                    }
                } else if (current instanceof CO_NumbersAndLinks) {
                    if (((CO_NumbersAndLinks) current).headline.equals("header")) {
                        itemType = 4;
                    } else {
                        itemType = 6;
                    }
                }
                break;
        }
        return itemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflation and holder creation are split into two overridable steps keyed by the same
        // view type values.
        View v = getView(parent, viewType);
        RecyclerView.ViewHolder vh = createViewHolder(v, viewType);
        return vh;
    }

    /**
     * Each view type from getItemViewType picks one layout; any unlisted value, including 99, gets
     * the photo item layout.
     */
    protected View getView(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleritem_photolistheader, parent, false);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleritem_photolistselector, parent, false);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleritem_photolistsummary, parent, false);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.advert_medium_rectangle, parent, false);
                break;
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleritem_photolistheader2, parent, false);
                break;
            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.relmedia_item, parent, false);
                break;
            case 6:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleritem_photolistnumlink, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleritem_photolistitem, parent, false);
                break;
        }
        return view;
    }

    /**
     * Must keep the same type-to-class mapping as getView, because onBindViewHolder casts each
     * holder to the class chosen here for that type.
     */
    protected RecyclerView.ViewHolder createViewHolder(View v, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0:
                holder = new PhotolistHeaderViewHolder(v);
                break;
            case 1:
                holder = new PhotoListSelectorViewHolder(v);
                break;
            case 2:
                holder = new PhotoListSummaryViewHolder(v);
                break;
            case 3:
                holder = new PhotoListAdvertViewHolder(v);
                break;
            case 4:
                holder = new PhotoListHeader2ViewHolder(v);
                break;
            case 5:
                holder = new PhotoListRelatedViewHolder(v);
                break;
            case 6:
                holder = new PhotoListNumLinkViewHolder(v);
                break;
            default:
                holder = new PhotoListItemViewHolder(v);
                break;
        }

        return holder;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        try {
            if (holder instanceof PhotoListAdvertViewHolder) {
                PhotoListAdvertViewHolder vH = (PhotoListAdvertViewHolder) holder;
                // Unless resizing, the ad view is taken out of tracking, its request is cancelled,
                // the view is destroyed and the container emptied; the next bind then finds an
                // empty container and requests a fresh ad.
                if (!mReSizing && vH.mPhotolistitemadvertContainer.getChildCount() > 0) {
                    // Removed from tracking first so removeWaitAds won't destroy the same view a
                    // second time.
                    mWaitAdvertCollection.remove((PublisherAdView) vH.mPhotolistitemadvertContainer.getChildAt(0));
                    AdRequestManager.removeAdRequest((PublisherAdView) vH.mPhotolistitemadvertContainer.getChildAt(0));
                    ((PublisherAdView) vH.mPhotolistitemadvertContainer.getChildAt(0)).destroy();
                    vH.mPhotolistitemadvertContainer.removeAllViews();
                }
            } else if(holder instanceof PhotoListItemViewHolder) {
                PhotoListItemViewHolder vH = (PhotoListItemViewHolder) holder;
                if (!mReSizing) {
                    // Clearing the tag makes any pending delayed load or image callback for this
                    // holder fail its position check, so a late bitmap isn't drawn into a reused
                    // view; the spinner shows again until a new image arrives.
                    vH.mPhoLiItemImage.setImageBitmap(null);
                    vH.mPhoLiItemImage.setTag(null);
                    vH.mPhoLiItemProgress.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs after the cleanup, so RecyclerView's own recycling works on the released holder.
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            // The type is recomputed from the position, so the cast below matches the holder's
            // class only while mAlbums is unchanged since the holder was created.
            final int viewType = getItemViewType(position);

            switch (viewType) {
                case 0:
                    bindPhotolistHeader(viewHolder, position);
                    break;
                case 1:
                    bindPhotolistSelector(viewHolder, position);
                    break;
                case 2:
                    bindPhotolistSummary(viewHolder, position);
                    break;
                case 3:
                    PhotoListAdvertViewHolder vH3 = (PhotoListAdvertViewHolder) viewHolder;
                    int advertNum = (int) Math.floor(( position - 1 ) / 5);
                    // A new ad view is requested on each bind of an ad row whose container is
                    // empty. onViewRecycled destroys it again unless mReSizing is set.
                    if (vH3.mPhotolistitemadvertContainer.getChildCount() > 0) {
                        // An ad view still in the container, one kept while mReSizing was set or
                        // left by a rebind without recycling, is reused as is.
                        break;
                    }
                    // Builds the ad tag for the user's region from the common tag and loads a
                    // medium rectangle ad. The view goes into the container as its only child,
                    // which onViewRecycled relies on when it casts child 0.
                    String adURL = AdRequestManager.getAdTagWithRegion(mContext, mContext.getString(R.string.dfpCommonTag));
                    vH3.mPadView = AdRequestManager.getAdvert(mContext, adURL, AdSize.MEDIUM_RECTANGLE);
                    AdRequestManager.setListenerAndLoadAd(vH3.mPadView, mContext);
                    vH3.mPhotolistitemadvertContainer.addView(vH3.mPadView);
                    // Tracked until recycling or removeWaitAds destroys it.
                    mWaitAdvertCollection.add(vH3.mPadView);
                    break;
                case 4:
                    // Section header rows take their title from the class of the row object, not
                    // from its fields.
                    Object item = mAlbums.get(position);
                    PhotoListHeader2ViewHolder vH4 = (PhotoListHeader2ViewHolder) viewHolder;
                    if (item instanceof CO_MediaItem) {
                        vH4.mHeader2Title.setText(mContext.getResources().getString(R.string.article_relatedmedia));
                    } else if (item instanceof CO_NumbersAndLinks) {
                        vH4.mHeader2Title.setText(mContext.getResources().getString(R.string.features_num_links));
                    }
                    break;
                case 5:
                    bindPhotolistRelatedMedia(viewHolder, position);
                    break;
                case 6:
                    PhotoListNumLinkViewHolder vH6 = (PhotoListNumLinkViewHolder)viewHolder;
                    vH6.mNumLinkContent.setMovementMethod(LinkMovementMethod.getInstance());
                    // The HTML becomes a Spanned and is copied into a SpannableString so spans can
                    // be changed; the LinkMovementMethod set above makes the clickable spans
                    // respond to taps.
                    Spanned contentText =  Html.fromHtml(mNumsLinks.content);
                    SpannableString spannable = new SpannableString(contentText);
                    // The long pattern matches forms like 1-800-555-ABCD or 555-555-1234, and the
                    // short pattern matches (555) 555-1234. Each matcher scans the whole text in
                    // turn.
                    Pattern phNumPatternLong = Pattern.compile("[0-9]{1}-[0-9]{3}-[0-9]{3}-[A-Z]{4}|[0-9]{3}-[0-9]{3}-[0-9]{4}");
                    Pattern phNumPatternShort = Pattern.compile("\\([0-9]{3}\\)\\s[0-9]{3}-[0-9]{4}");
                    ArrayList<Matcher> matchers = new ArrayList<Matcher>();
                    matchers.add(phNumPatternLong.matcher(contentText));
                    matchers.add(phNumPatternShort.matcher(contentText));
                    for(Matcher matcher: matchers) {
                        while (matcher.find()) {
                            // Keypad letters become digits, so 1-800-555-ABCD dials
                            // 1-800-555-2223, and the result is turned into a tel: URI.
                            String number = PhoneNumberUtils.convertKeypadLettersToDigits(matcher.group());
                            final String newNumber = "tel:" + number;
                            Log.d("Quentin", "NewNumber: " + newNumber);
                            final Intent callGoingOut = new Intent(Intent.ACTION_CALL);
                            final int blue = mContext.getResources().getColor(R.color.blue_sectionextra);
                            // The span doesn't dial by itself; it hands the intent to the
                            // listener. The intent's data is set a few lines below, before any tap
                            // can happen.
                            News12ClickableSpan click = new News12ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    mOnPhotoListPlaylistCheck.PhotoListGoingBack(callGoingOut);

                                }
                            };
                            click.mLinkColour = blue;
                            callGoingOut.setData(Uri.parse(newNumber));
                            // The span covers exactly the matched characters of the number.
                            spannable.setSpan(click, matcher.start(0), matcher.end(0), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    // The array is captured before the loop, so spans added inside it are not
                    // revisited. Each HTML link is replaced by a CustomURLSpan with the same URL,
                    // plus a URLSpanNoUnderline over the same range built from the link text and
                    // the section colour.
                    URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
                    for (URLSpan span : spans) {
                        int start = spannable.getSpanStart(span);
                        int end = spannable.getSpanEnd(span);
                        spannable.removeSpan(span);
                        spannable.setSpan(new CustomURLSpan(span.getURL(), mContext), start, end, 0);
                        int blue = mContext.getResources().getColor(R.color.blue_sectionextra);
                        spannable.setSpan(new URLSpanNoUnderline(spannable.subSequence(start, end).toString(), blue), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    vH6.mNumLinkContent.setText(spannable);
                    break;
                default:
                    final PhotoListItemViewHolder vH99 = (PhotoListItemViewHolder)viewHolder;
                    // Rows reaching this branch must be CO_ImageGalleryAlbumItem; any other object
                    // fails the cast, and the catch leaves the holder unbound.
                    final CO_ImageGalleryAlbumItem currentItem = (CO_ImageGalleryAlbumItem) mAlbums.get(position);
                    vH99.specificItem = currentItem;
                    vH99.mPhoLiItemTitle.setText(currentItem.name);
                    // The credit line is hidden for every photo.
                    vH99.mPhoLiItemCredit.setVisibility(View.GONE);
                    vH99.mPhoLiItemContent.setText(currentItem.caption);
                    // Captions follow the chosen text size; -1 keeps the layout size.
                    if (mFontSize != -1) {
                        vH99.mPhoLiItemContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize);
                    }

                    // Photos without a path keep what the holder already shows, the spinner after
                    // a recycle.
                    if (currentItem.image_path != null && !currentItem.image_path.equals("")) {
                        // The position stored as the tag identifies which bind a later load
                        // belongs to.
                        vH99.mPhoLiItemImage.setTag(position);
                        // Loading starts only after 500 ms and only if the tag still equals this
                        // position, so rows that scroll past and are recycled or rebound within
                        // that time never start a download.
                        vH99.mPhoLiItemImage.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (vH99.mPhoLiItemImage != null && vH99.mPhoLiItemImage.getTag() != null && (int) vH99.mPhoLiItemImage.getTag() == position) {
                                        // The item is read again from mAlbums when the delayed
                                        // task runs.
                                        final CO_ImageGalleryAlbumItem currentItem = (CO_ImageGalleryAlbumItem) mAlbums.get(position);
                                        mApplication.loadImage(vH99.mPhoLiItemImage, currentItem.image_path, new Listeners.onImageLoaded() {
                                            @Override
                                            public void imageLoaded(Bitmap image) {
                                                try {
                                                    // Checked again when the bitmap arrives, because the
                                                    // holder may have been recycled or rebound while the
                                                    // download ran.
                                                    if (vH99.mPhoLiItemImage != null && vH99.mPhoLiItemImage.getTag() != null && (int) vH99.mPhoLiItemImage.getTag() == position) {
                                                        vH99.mPhoLiItemImage.setImageBitmap(image);
                                                        vH99.mPhoLiItemProgress.setVisibility(View.GONE);
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }, 500);
                    }

                    // Reports a page view only the first time each photo row is bound.
                    if (!mOmniList.get(position)) {
                        // The page number assumes groups of six rows, five photos plus an advert,
                        // after the three fixed rows. Position 9 gives posIncr 6, one advert,
                        // blankAmount 5 and page 6; position 7 gives page 5.
                        int posIncr = position - 3;
                        int advertAmount = (int) posIncr / 6;
                        int blankAmount = posIncr - advertAmount;
                        int pageNo = blankAmount + 1;
                        // An item's own position, when not -1, overrides the derived page number.
                        if (currentItem.position != -1) {
                            pageNo = currentItem.position;
                        }
                        // The photo total is the row count minus adverts, extras and the three
                        // fixed rows. With seven photos, 12 - (2 + 0 + 3) = 7, so position 9
                        // reports "6 of 7".
                        String no = pageNo + " of " + (mAlbums.size() - (mAdTotal + mExtrasTotal + 3));
                        Log.e("Marlowe", "pageNo: " + no);
                        News12_TrackingHelper.photoGalleryPageTracking(mContext, true, no, mAlbumItem.omni);
                        // Marked only after the report is sent, so later binds of the same row
                        // skip it.
                        mOmniList.set(position, true);
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void bindPhotolistHeader(RecyclerView.ViewHolder viewHolder, int pos) {
        try {
            final PhotolistHeaderViewHolder vH = (PhotolistHeaderViewHolder)viewHolder;
            // Without a header image, or with all three paths empty, the image view is hidden.
            if (mAlbumItem.image != null) {
                // Shared by whichever path is loaded; the first delivered bitmap sets
                // mHeaderImgLoaded.
                Listeners.onImageLoaded onImageDone = new Listeners.onImageLoaded() {
                    @Override
                    public void imageLoaded(Bitmap image) {
                        if (vH.mHeaderImage != null) {
                            vH.mHeaderImage.setImageBitmap(image);
                            mHeaderImgLoaded = true;
                        }
                    }
                };

                // Paths are tried in order, the default then large then small, and only the first
                // non-empty one is loaded.
                if (!mAlbumItem.image.imagePath.equals("")) {
                    // The placeholder is shown only before the first successful load, so rebinding
                    // the header doesn't blank out an image already shown.
                    if (!mHeaderImgLoaded)
                        vH.mHeaderImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.placeholder));
                    mApplication.loadImage(vH.mHeaderImage, mAlbumItem.image.imagePath, onImageDone);
                } else if (!mAlbumItem.image.imagePath_Large.equals("")) {
                    if (!mHeaderImgLoaded)
                        vH.mHeaderImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.placeholder));
                    mApplication.loadImage(vH.mHeaderImage, mAlbumItem.image.imagePath_Large, onImageDone);
                } else if (!mAlbumItem.image.imagePath_Small.equals("")) {
                    if (!mHeaderImgLoaded)
                        vH.mHeaderImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.placeholder));
                    mApplication.loadImage(vH.mHeaderImage, mAlbumItem.image.imagePath_Small, onImageDone);
                } else {
                    vH.mHeaderImage.setVisibility(View.GONE);
                }
            } else {
                vH.mHeaderImage.setVisibility(View.GONE);
            }

            boolean videoVis = false;

            // The video button is shown with a listener when a related video exists, and its
            // listener is cleared otherwise, so a reused header holder keeps no stale handler.
            if(mAlbumItem.related_video != null) {
                vH.mHeaderVidPlayBtn.setVisibility(View.VISIBLE);
                // The holder is stored as the tag so the shared mVideoClicked listener can
                // identify the header row.
                vH.mHeaderVidPlayBtn.setTag(vH);
                vH.mHeaderVidPlayBtn.setOnClickListener(mVideoClicked);
                videoVis = true;
            } else {
                vH.mHeaderVidPlayBtn.setVisibility(View.GONE);
                vH.mHeaderVidPlayBtn.setOnClickListener(null);
            }

            if (mAlbumItem.relatedGallery != null) {
                vH.mHeaderPhotoBtn.setVisibility(View.VISIBLE);
                vH.mHeaderPhotoBtn.setOnClickListener(mPhotoClicked);
                // The gallery button's left margin depends on whether the video button is shown:
                // 65dp places it beside that button, 15dp puts it in the first slot. Both values
                // are converted from dp to pixels with the display density.
                RelativeLayout.LayoutParams rLLP = (RelativeLayout.LayoutParams) vH.mHeaderPhotoBtn.getLayoutParams();
                if (videoVis) {
                    rLLP.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, mContext.getResources().getDisplayMetrics());
                } else {
                    rLLP.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, mContext.getResources().getDisplayMetrics());
                }
            } else {
                vH.mHeaderPhotoBtn.setVisibility(View.GONE);
                vH.mHeaderPhotoBtn.setOnClickListener(null);
            }

        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void bindPhotolistSelector(RecyclerView.ViewHolder viewHolder, final int pos) {
        try {
            PhotoListSelectorViewHolder vH = (PhotoListSelectorViewHolder)viewHolder;

            // A content type containing "polar_" marks sponsored content: a yellow background and
            // the sponsored label replace the category labels and the divider.
            if (mAlbumItem.content_type.contains("polar_")) {
                vH.mCategoryContainer.setBackgroundColor(mContext.getResources().getColor(R.color.yellow_sponsored));
                vH.mPolarCategory.setVisibility(View.VISIBLE);
                vH.mMainCategory.setVisibility(View.GONE);
                vH.mSubCategory.setVisibility(View.GONE);
                vH.mSelectorDivider.setVisibility(View.GONE);
            } else {
                vH.mCategoryContainer.setBackgroundColor(Color.parseColor("#00000000"));
                vH.mPolarCategory.setVisibility(View.GONE);
                // Category and subcategory labels appear only when their strings are non-null and
                // non-empty.
                if (category != null && !category.equals("")) {
                    vH.mMainCategory.setText(category);
                    vH.mMainCategory.setVisibility(View.VISIBLE);
                } else {
                    vH.mMainCategory.setVisibility(View.GONE);
                }

                if (subCategory != null && !subCategory.equals("")) {
                    vH.mSubCategory.setText(subCategory);
                    vH.mSubCategory.setVisibility(View.VISIBLE);
                } else {
                    vH.mSubCategory.setVisibility(View.GONE);
                }
                vH.mSelectorDivider.setVisibility(View.VISIBLE);
            }

            // Comments are enabled only when the album has a commenting id and isn't sponsored.
            if (mAlbumItem.facebookCommentingId != null && !mAlbumItem.content_type.contains("polar_")) {
                vH.mCommentBtn.setEnabled(true);
                if (mCommentCnt != -1) {
                    // Uses the singular string resource for a count of exactly 1 and the plural
                    // one for any other count, including 0.
                    String text = mCommentCnt + " " + mContext.getResources().getString(mCommentCnt == 1 ? R.string.Comment : R.string.Comments);
                    vH.mCommentBtn.setText(text);
                }
                vH.mCommentBtn.setOnClickListener(mCommentClicked);
            } else {
                // Sponsored albums hide the comment and story controls with INVISIBLE, which keeps
                // their space in the layout; otherwise they stay visible and the comment button is
                // disabled.
                if (mAlbumItem.content_type.contains("polar_")) {
                    vH.mCommentBtn.setVisibility(View.INVISIBLE);
                    vH.mStoryBtn.setVisibility(View.INVISIBLE);
                    vH.mBarStoryCom.setVisibility(View.INVISIBLE);
                } else {
                    vH.mCommentBtn.setVisibility(View.VISIBLE);
                    vH.mStoryBtn.setVisibility(View.VISIBLE);
                    vH.mBarStoryCom.setVisibility(View.VISIBLE);
                    if (vH.mBarComFont != null) vH.mBarComFont.setVisibility(View.VISIBLE);
                }
                vH.mCommentBtn.setEnabled(false);
            }

            vH.mFontUpBtn.setOnClickListener(mFontUpDownClicked);
            vH.mFontDownBtn.setOnClickListener(mFontUpDownClicked);

            // Only reflects mFontSize; nothing here changes it. At 18 the larger-text button and
            // at 12 the smaller-text button is disabled and shows its disabled icon.
            if (mFontSize != -1) {
                if (mFontSize == 18) {
                    vH.mFontUpBtn.setEnabled(false);
                    vH.mFontUpBtn.setImageResource(R.drawable.icon_fontsize_large_disabled);
                } else {
                    vH.mFontUpBtn.setEnabled(true);
                    vH.mFontUpBtn.setImageResource(R.drawable.icon_fontsize_large);
                }

                if (mFontSize == 12) {
                    vH.mFontDownBtn.setEnabled(false);
                    vH.mFontDownBtn.setImageResource(R.drawable.icon_fontsize_small_disabled);
                } else {
                    vH.mFontDownBtn.setEnabled(true);
                    vH.mFontDownBtn.setImageResource(R.drawable.icon_fontsize_small);
                }
            }

            vH.mShareBtn.setOnClickListener(mShareClicked);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void bindPhotolistSummary(RecyclerView.ViewHolder viewHolder, int pos) {
        try {
            final PhotoListSummaryViewHolder vH2 = (PhotoListSummaryViewHolder)viewHolder;
            if (mFontSize != -1) {
                vH2.mPhoLiSumContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize);
            }
            // Falls back to the album name when the headline is empty.
            String title = mAlbumItem.headline;
            if (title.equals("")) {
                title = mAlbumItem.name;
            }
            vH2.mPhoLiSumTitle.setText(title);

            // Sponsored albums show the label icon and load its picture if one is given. The date
            // is replaced by the sponsored label followed by " BY" in grey.
            if (mAlbumItem.content_type.contains("polar_")) {
                vH2.mPhoLiSumPolarIcon.setVisibility(View.VISIBLE);
                if (!mAlbumItem.polarLabelPicture.equals("")) {
                    mApplication.loadImage(vH2.mPhoLiSumPolarIcon, mAlbumItem.polarLabelPicture);
                }
                String polartext  = mContext.getResources().getString(R.string.sectionfront_stories_polar) + " BY";
                vH2.mPhoLiSumDate.setText(polartext);
                vH2.mPhoLiSumDate.setTextColor(mContext.getResources().getColor(R.color.grey_sponsored));
            } else {
                vH2.mPhoLiSumPolarIcon.setVisibility(View.GONE);
                vH2.mPhoLiSumDate.setText(mAlbumItem.date);
                vH2.mPhoLiSumDate.setTextColor(mContext.getResources().getColor(android.R.color.black));
            }
            //strip html tag
            vH2.mPhoLiSumContent.setMovementMethod(LinkMovementMethod.getInstance());
            Spanned contentText =  Html.fromHtml(mAlbumItem.description);
            SpannableString spannable = new SpannableString(contentText);
            // Only the dashed forms are linked here; the parenthesised form linked in
            // numbers-and-links rows isn't matched in the summary.
            Pattern phNumPattern = Pattern.compile("[0-9]{1}-[0-9]{3}-[0-9]{3}-[A-Z]{4}|[0-9]{3}-[0-9]{3}-[0-9]{4}");
            Matcher matcher = phNumPattern.matcher(contentText);
            while (matcher.find()) {
                final Intent callGoingOut = new Intent(Intent.ACTION_CALL);
                String number = PhoneNumberUtils.convertKeypadLettersToDigits(matcher.group());
                final String newNumber = "tel:" + number;
                Log.d("Quentin", "NewNumber: " + newNumber);
                callGoingOut.setData(Uri.parse(newNumber));
                final int blue = mContext.getResources().getColor(R.color.blue_sectionextra);
                News12ClickableSpan click = new News12ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        mOnPhotoListPlaylistCheck.PhotoListGoingBack(callGoingOut);

                    }
                };
                click.mLinkColour = blue;
                spannable.setSpan(click, matcher.start(0), matcher.end(0), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Spans and their offsets are read from contentText; the SpannableString copy carries
            // the same span objects at the same offsets, so removeSpan on the copy removes each
            // original link.
            URLSpan[] spans = contentText.getSpans(0, contentText.length(), URLSpan.class);
			Log.d("Quentin", "Length: " + spans.length);
            for (int i = 0; i < spans.length; i++) {
                URLSpan span = spans[i];
                int start = contentText.getSpanStart(span);
                int end = contentText.getSpanEnd(span);
                //Remove the link
                spannable.removeSpan(span);
                //Replace it with our redirect
                spannable.setSpan(new CustomURLSpan(span.getURL(), mContext), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                //Add our non link
                int blue = mContext.getResources().getColor(R.color.blue_sectionextra);
                spannable.setSpan(new URLSpanNoUnderline( spannable.subSequence(start, end).toString(),blue), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            vH2.mPhoLiSumContent.setText(spannable);

            // Hands the summary's save container, the "STORIES" kind and mHeadline to the listener
            // to set up the save or playlist control.
            mOnPhotoListPlaylistCheck.PhotoListPlayistCheck(vH2.PhoLiSumPlaySaveContainer, "STORIES", mHeadline);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void bindPhotolistRelatedMedia(RecyclerView.ViewHolder viewHolder, int pos) {
        try {
            final PhotoListRelatedViewHolder vH = (PhotoListRelatedViewHolder)viewHolder;
            // The row object must be a CO_MediaItem; view type 5 guarantees this as long as
            // mAlbums hasn't changed since getItemViewType ran.
            final CO_MediaItem currentMedia = (CO_MediaItem) mAlbums.get(pos);
            vH.mData = currentMedia;
            mApplication.loadImage(vH.mRelImage, currentMedia.image.imagePath);
            vH.mRelHeadline.setText(currentMedia.headline);
            vH.mRelSection.setText(currentMedia.sectionName);
            vH.mRelDate.setText(currentMedia.time);

            final String link = currentMedia.link;

            // Image galleries hide the video overlay and open through mPhotoClicked; any other
            // content type is treated as video, with the holder stored as the tag for
            // mVideoClicked.
            if (currentMedia.content_type.equals("imagegallery")) {
                vH.mRelVideoImage.setVisibility(View.GONE);
                mOnPhotoListPlaylistCheck.PhotoListPlayistCheck(vH.mRelPlaylist, "PHOTOS", currentMedia);
                vH.itemView.setOnClickListener(mPhotoClicked);
            } else {
                vH.mRelVideoImage.setVisibility(View.VISIBLE);
                mOnPhotoListPlaylistCheck.PhotoListPlayistCheck(vH.mRelPlaylist, "VIDEOS", currentMedia);
                vH.itemView.setTag(vH);
                vH.itemView.setOnClickListener(mVideoClicked);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * View lookups run in a try, so a view that fails its cast leaves that field and the ones
     * after it null.
     */
    public class PhotolistHeaderViewHolder extends RecyclerView.ViewHolder {
        public ImageView mHeaderImage;
        public ImageView mHeaderVidPlayBtn;
        public ImageView mHeaderPhotoBtn;

        public PhotolistHeaderViewHolder(View itemView) {
            super(itemView);
            try {
                mHeaderImage = (ImageView)itemView.findViewById(R.id.article_image);
                mHeaderVidPlayBtn = (ImageView)itemView.findViewById(R.id.relMediaVideos);
                mHeaderPhotoBtn = (ImageView)itemView.findViewById(R.id.relMediaPhotos);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Holds the category labels, comment and story controls, text size and share buttons and
     * separators that bindPhotolistSelector configures.
     */
    public class PhotoListSelectorViewHolder extends RecyclerView.ViewHolder {
        public TextView mMainCategory;
        public TextView mSubCategory;
        public TextView mPolarCategory;
        public TextView mStoryBtn;
        public TextView mCommentBtn;
        public ImageView mFontUpBtn;
        public ImageView mFontDownBtn;
        public ImageView mShareBtn;
        public View mBarStoryCom;
        public View mBarComFont;
        public View mFontShare;
        public View mSelectorDivider;
        public RelativeLayout mCategoryContainer;

        public PhotoListSelectorViewHolder(View itemView) {
            super(itemView);
            try {
                mMainCategory = (TextView)itemView.findViewById(R.id.article_main_cat);
                mSubCategory = (TextView)itemView.findViewById(R.id.article_sub_cat);
                mPolarCategory = (TextView)itemView.findViewById(R.id.article_polar_cat);
                mStoryBtn = (TextView)itemView.findViewById(R.id.article_type);
                mCommentBtn = (TextView)itemView.findViewById(R.id.comments);
                mFontUpBtn = (ImageView)itemView.findViewById(R.id.article_bar_fontup);
                mFontDownBtn = (ImageView)itemView.findViewById(R.id.article_bar_fontdown);
                mShareBtn = (ImageView)itemView.findViewById(R.id.article_share);
                mBarStoryCom= itemView.findViewById(R.id.story_comm_sep);
                mFontShare = itemView.findViewById(R.id.comm_share_sep);
                mSelectorDivider = itemView.findViewById(R.id.top_sep);
                mCategoryContainer = (RelativeLayout)itemView.findViewById(R.id.article_catcontainer);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * PhoLiSumPlaySaveContainer is the container handed to the playlist listener by
     * bindPhotolistSummary.
     */
    public class PhotoListSummaryViewHolder extends RecyclerView.ViewHolder {
        public TextView mPhoLiSumTitle;
        public TextView mPhoLiSumDate;
        public TextView mPhoLiSumContent;
        public ImageView mPhoLiSumPlaylistBtn;
        public ImageView mPhoLiSumPolarIcon;
        public LinearLayout mPhoLiSumPlayDateContainer;
        public LinearLayout PhoLiSumPlaySaveContainer;

        public PhotoListSummaryViewHolder(View itemView) {
            super(itemView);
            try {
                mPhoLiSumTitle = (TextView)itemView.findViewById(R.id.article_title);
                mPhoLiSumDate = (TextView)itemView.findViewById(R.id.article_date);
                mPhoLiSumContent = (TextView)itemView.findViewById(R.id.article_content);
                mPhoLiSumPlaylistBtn = (ImageView)itemView.findViewById(R.id.playlist_videos);
                mPhoLiSumPolarIcon = (ImageView)itemView.findViewById(R.id.article_polaricon);
                mPhoLiSumPlayDateContainer = (LinearLayout)itemView.findViewById(R.id.article_dateplaylistcontainer);
                PhoLiSumPlaySaveContainer = (LinearLayout)itemView.findViewById(R.id.article_savecontainer);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * mPadView is filled only when an ad is requested in onBindViewHolder; only the container is
     * looked up here.
     */
    public class PhotoListAdvertViewHolder extends RecyclerView.ViewHolder {
        public PublisherAdView mPadView;
        public RelativeLayout mPhotolistitemadvertContainer;

        public PhotoListAdvertViewHolder(View itemView) {
            super(itemView);
            try {
                mPhotolistitemadvertContainer = (RelativeLayout)itemView.findViewById(R.id.cube_adview_container);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The title shows either the related media heading or the numbers-and-links heading, chosen at
     * bind time.
     */
    public class PhotoListHeader2ViewHolder extends RecyclerView.ViewHolder {
        public TextView mHeader2Title;
        public View mHeader2Separator;

        public PhotoListHeader2ViewHolder(View itemView) {
            super(itemView);
            try {
                mHeader2Title = (TextView)itemView.findViewById(R.id.article_relatedmedia);
                mHeader2Separator = itemView.findViewById(R.id.bottom_article_sep);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public class PhotoListRelatedViewHolder extends RecyclerView.ViewHolder {
        public ImageView mRelImage;
        public ImageView mRelPlaylist;
        public ImageView mRelVideoImage;
        public TextView mRelHeadline;
        public TextView mRelSection;
        public TextView mRelDate;
        /**
         * The media item last bound to this holder, reachable through the holder stored in the
         * clicked view's tag.
         */
        public CO_MediaItem mData;

        public PhotoListRelatedViewHolder(View itemView) {
            super(itemView);
            try {
                mRelImage = (ImageView)itemView.findViewById(R.id.article_relatedmedia_image);
                mRelPlaylist = (ImageView)itemView.findViewById(R.id.relatedimage_playlist);
                mRelVideoImage = (ImageView)itemView.findViewById(R.id.relatedimage_playvideo);
                mRelHeadline = (TextView)itemView.findViewById(R.id.article_relatedmedia_headline);
                mRelSection = (TextView)itemView.findViewById(R.id.article_relatedmedia_section);
                mRelDate = (TextView)itemView.findViewById(R.id.article_relatedmedia_date);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public class PhotoListNumLinkViewHolder extends RecyclerView.ViewHolder {
        public TextView mNumLinkContent;

        public PhotoListNumLinkViewHolder(View itemView) {
            super(itemView);
            try {
                mNumLinkContent = (TextView) itemView.findViewById(R.id.article_numlinks_content);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public class PhotoListItemViewHolder extends RecyclerView.ViewHolder {

        public TextView mPhoLiItemTitle;
        public TextView mPhoLiItemCredit;
        public TextView mPhoLiItemContent;
        public ImageView mPhoLiItemImage;
        public ProgressBar mPhoLiItemProgress;
        /**
         * The photo item last bound to this holder.
         */
        public CO_ImageGalleryAlbumItem specificItem;

        public PhotoListItemViewHolder(View itemView) {
            super(itemView);
            try {
                mPhoLiItemTitle = (TextView) itemView.findViewById(R.id.photolist_item_title);
                mPhoLiItemCredit = (TextView) itemView.findViewById(R.id.photolist_item_credit);
                mPhoLiItemContent = (TextView) itemView.findViewById(R.id.photoList_item_content);
                mPhoLiItemImage = (ImageView) itemView.findViewById(R.id.photolist_item_imageView);
                mPhoLiItemProgress = (ProgressBar) itemView.findViewById(R.id.photolist_item_progressBar1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Destroys every tracked ad view and cancels its request, then clears and nulls the list; a
     * second call does nothing because of the null check.
     */
    public void removeWaitAds() {
        try {
            if (mWaitAdvertCollection != null && mWaitAdvertCollection.size() > 0) {
                for (PublisherAdView adView : mWaitAdvertCollection) {
                    AdRequestManager.removeAdRequest(adView);
                    adView.destroy();
                }
                mWaitAdvertCollection.clear();
                mWaitAdvertCollection = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
