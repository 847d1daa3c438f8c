/*
 * Collects one photo or video, plus a title and caption, and hands them to iSendAsyncTask for
 * upload. Media comes back through onActivityResult from the camera, the video recorder, a content
 * picker, or the Facebook and Instagram picker activities. Each route that succeeds stores a file
 * path in _pathToTakenMedia, sets mimeType and draws a thumbnail. The two text watchers and the
 * media routes call textDetector, which turns submit on only when a path and both text fields are
 * present. The upload URL and categories come from the application's _iSend data, read in
 * setupActivity, and the screen closes at once when they are missing.
 */
package com.sollario.phone.news12.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.comscore.analytics.comScore;
import com.example.news12volleydownloader.customobjects.CO_Omniture;
import com.example.news12volleydownloader.customobjects.CO_iSend;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.instagramapi.components.InstaGramPicture;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.StaticUtils;
import com.sollario.phone.news12.components.Listeners;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sollario.phone.news12.dialogs.PS_ContextMenu;
import com.sollario.phone.news12.isend.FacebookPhotosActivity;
import com.sollario.phone.news12.isend.InstagramActivity;
import com.sollario.phone.news12.isend.ThirdPartyImageDownloader;
import com.sollario.phone.news12.isend.iSendAsyncTask;
import com.sentinelbd.news12.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own action-bar listener through backButton, and as the click listener for the
 * share menu through onContextItemClick.
 */
public class ISendActivity extends BaseActivity implements News12ActionBar.ActionBarListener, Listeners.PS_ContextMenuClick {

    private ImageView _actionBarLogo, _thumbnailView;
    private ThirdPartyImageDownloader _imageDownloader;
    private ProgressDialog _progressDialog;
    private PS_ContextMenu _psContextMenu;
    private News12ActionBar actionBar;
    private EditText titleInput, captionInput;
    private RelativeLayout sendButton;
    private News12Application _application;
    private CO_Omniture _omniData;
    private Button _submitButton;
    private InputMethodManager imm;
    /**
     * Track whether the title and caption fields hold text right now; the text watchers set them
     * and textDetector reads them.
     */
    private boolean titleActive, captionActive, selectSocial;
    /**
     * Local path of the media to upload; an empty string means nothing has been chosen yet, which
     * keeps submit disabled.
     */
    private String _pathToTakenMedia;
    /**
     * Camera output path, written by createImageFile before the capture starts and copied to
     * _pathToTakenMedia only on RESULT_OK.
     */
    private String _pendingPhotoPath = "";
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, so each
     * value must stay distinct.
     */
    private final int PHOTONOW = 0, VIDEONOW = 1, CHOOSEEXISTING = 2, INSTAGRAM = 3, FACEBOOK = 4;
    /**
     * Upload settings filled in by setupActivity, and the media kind sent with the report: "photo"
     * or "video", overwritten by each successful pick.
     */
    private String _urlServer = "", _categories = "", mimeType = "photo";



    @SuppressLint("InlinedApi")
	@Override
    public void setupActivity(Bundle savedInstanceState) {
    	
    	// The configuration holder lives on the application object. The early-exit paths below
    	// call finish before any view field is assigned, which is why finish checks imm and
    	// titleInput for null.
    	CO_iSend tempData = ((News12Application) getApplication())._iSend;
    	if(tempData == null)
		{
			finish();
			Toast.makeText(getApplication(), getApplication().getString(R.string.iSend_error), Toast.LENGTH_SHORT).show();
		}
		else
		{
			_urlServer = tempData.upload_url;
			_categories = tempData.categories;
	    	
			// An empty upload URL or category string is handled the same way as missing
			// configuration: the activity finishes and shows the error toast.
			if(_urlServer.isEmpty() || _categories.isEmpty())
			{
				finish();
				Toast.makeText(getApplication(), getApplication().getString(R.string.iSend_error), Toast.LENGTH_SHORT).show();
			}
			else
			{
		    	_application = (News12Application) getApplicationContext();
		    	
		        actionBar = (News12ActionBar) findViewById(R.id.isend_actionbar);
		        _actionBarLogo = (ImageView) findViewById(R.id.actionbar_image);
		    	
				// Starts with no media, so textDetector keeps submit disabled until a pick
				// succeeds.
				_pathToTakenMedia = "";
		    	
		    	try
		    	{
		    		titleActive = false;
		    		captionActive = false;
		    		
		    		titleInput = (EditText) findViewById(R.id.send_photos_title);
		    		captionInput = (EditText) findViewById(R.id.send_photos_caption);
		    		
		    		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    		
		    		actionBar.initalise(this);
		    		actionBar.setActionbarListener(this);
		    		
		    		// Only the back button is shown; its taps arrive in backButton, which closes
		    		// the screen with the slide-out animation.
		    		actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.BACKBUTTON, News12ActionBar.ActionBarComponents.NONE);
		    		changeLogo();
		    		
		            Button cancelButton = (Button) findViewById(R.id.send_photos_cancel);
		            cancelButton.setOnClickListener(new View.OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                    ISendActivity.this.onBackBtnPressed();
		                }
		            });
		
		            // The send button opens the media-source menu rather than uploading; uploading
		            // happens only through the separate submit button.
		            sendButton = (RelativeLayout) findViewById(R.id.send_photos_button);
		            sendButton.setOnClickListener(new View.OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                    showPSContextMenu();
		                }
		            });
		            
		            _thumbnailView = (ImageView) findViewById(R.id.isend_thumbnail_view);
		
		            _submitButton = (Button) findViewById(R.id.send_photos_submit);
		            _submitButton.setOnClickListener(new View.OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                    postReport();
		                }
		            });
		            
		            // Each watcher sets its flag from the new length in onTextChanged, and
		            // afterTextChanged then re-evaluates the submit button, so the flag is current
		            // when textDetector reads it.
		            titleInput.addTextChangedListener(new TextWatcher() {
		        		@Override public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
		        			
		        			if(s.length() > 0) {
		        				titleActive = true;
		        			}
		        			else if(s.length() == 0) {
		        				titleActive = false;
		        			}
		        		}
		        		@Override public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}
		        		@Override public void afterTextChanged(Editable s) { textDetector(); }
		            });
		        	
		            captionInput.addTextChangedListener(new TextWatcher() {
		        		@Override public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
		        			
		        			if(s.length() > 0) {
		        				captionActive = true;
		        			}
		        			else if(s.length() == 0) {
		        				captionActive = false;
		        			}
		        		}
		        		@Override public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}
		        		@Override public void afterTextChanged(Editable s) { textDetector(); }
		            });
		            
					//Omniture
					_omniData = new CO_Omniture();
					
					_omniData._contentTitle	= "isend";
					_omniData._contentType	= "other";
					// The region is lower-cased with a fixed locale so the tracking strings stay
					// the same in any device language; a region of "Region" gives the hierarchy
					// "androidphone:news 12 region:users:isend".
					_omniData._hierarchy	= "androidphone:news 12 " + _application._region.toLowerCase(Locale.ENGLISH) + ":users:isend";
					_omniData._pageName		= "androidphone - isend - news 12 " + _application._region.toLowerCase(Locale.ENGLISH) + ":users:isend - other";
					
					onOmnitureCheck(_omniData);
		    	}
		    	catch(Exception ex) {
		    		ex.printStackTrace();
		    	}
			}
		}
    }

    @Override
    public void setupActivityView() {
        // Supplies the layout whose view ids setupActivity looks up.
        setContentView(R.layout.send_photos_videos);
    }

	@Override
	public void onContextItemClick(View view) {
		// Maps menu item ids to media sources. The select_from_social item matches but runs an
		// empty statement, so tapping it starts nothing.
		int id = view.getId();
		if (id == R.id.take_photo) takePhoto();
		else if (id == R.id.take_video) takeVideo();
		else if (id == R.id.choose_existing) chooseExisting();
		else if (id == R.id.select_from_social);
		else if (id == R.id.facebook) selectFacebook();
		else if (id == R.id.instagram) selectInstagram();
	}
	
    private void showPSContextMenu() {
    	// The menu is built on first use and reused for later taps.
    	if(_psContextMenu == null) {
    		_psContextMenu = new PS_ContextMenu(this);
    		_psContextMenu.setPSContextMenuClickListener(this);
    		_psContextMenu.setTitle(getString(R.string.share));
    		
    	}
    	
    	_psContextMenu.show();
    }
    
    public void postReport() {
        Log.e("Robin","post report");
    	
    	// available() on a freshly opened FileInputStream gives the file's byte count, and
    	// anything above 104857600 bytes (100 MB) is refused. If the file cannot be opened, the
    	// exception is only logged and fileAllowed stays true.
    	boolean fileAllowed = true;
		try {
			
	        FileInputStream fis = new FileInputStream(new File(_pathToTakenMedia));
	        float f = fis.available();
	        fis.close();
	        
	        if(f > 100 * 1024 * 1024) //100MB
	        {
	        	fileAllowed = false;
	        	Log.e("Taylor","File Size too large");
	        }
	        
	    } catch(Exception e) {
	        Log.e(getClass().getSimpleName(), "Error - " + e);
	    }

		// Network availability is checked before the size result is used, so with no connection
		// the network message appears even for an oversized file.
		if(PS_HttpUtils.isNetworkAvailable(this))
    	{
			if (fileAllowed) {
				SharedPreferences sp = getSharedPreferences(News12Application.mSharedPreferencesName, 0);

				// Stored contact details come from shared preferences; when a key is absent, the
				// literal default words are sent instead.
				String username = sp.getString(getString(R.string.pref_prev_username), "username");
				String emailaddress = sp.getString(getString(R.string.pref_prev_email), "emailaddress");
				String zipcode = sp.getString(getString(R.string.pref_prev_zipcode), "zipcode");

				iSendAsyncTask task = new iSendAsyncTask(this);
				// The task gets one Object array. In order, its positions hold an unset first
				// slot, media path, upload URL, user name, email, zip code, title, caption,
				// categories and mime type, and this order must match what iSendAsyncTask reads.
				task.execute(new Object[][]{
						{null, _pathToTakenMedia, _urlServer, username, emailaddress, zipcode, titleInput.getText().toString(), captionInput.getText().toString(), _categories, mimeType}
				});
				// The activity closes right after starting the task and does not wait for its
				// outcome.
				finish();
			} else {
				throwError("File type not allowed, or file size too large");
			}
    	}
    	else
    	{
    		throwError("No Internet Connection detected.");
    	}
    	

    }
    
    private void throwError(final String message) {
    	// The outer Runnable runs at once on the calling thread. The toast itself is posted with
    	// runOnUiThread, so throwError can be called from any thread.
    	new Runnable() {
    		@Override
    		public void run() {
    			runOnUiThread(new Runnable() { @Override
				public void run() {Toast.makeText(getApplication(), message, Toast.LENGTH_LONG).show();} });
    		};
    	}.run();
    }
	
    private void selectFacebook()
    {
        Log.d("Jordan","Select from facebook...");
        // hasOpenedNewActivity is an inherited flag, set before leaving for the picker activity.
        hasOpenedNewActivity = true;
        Intent i = new Intent(this, FacebookPhotosActivity.class);
        startActivityForResult(i, FACEBOOK);
    }
    
    private void selectInstagram()
    {
        Log.d("Jordan","Select from instagram...");
        hasOpenedNewActivity = true;
        Intent i = new Intent(this, InstagramActivity.class);
        startActivityForResult(i, INSTAGRAM);
    }
    
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture starts only when some app can handle the intent and the output file could be
        // prepared.
        if (intent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                // createImageFile records the photo path before the camera opens. It becomes
                // _pathToTakenMedia only when the capture succeeds. The file name is fixed, so each
                // new photo overwrites the last.
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
                Log.e("Robin","Error creating temp file photo now");
            }
            if (photoFile != null) {
                // The camera writes the full-size image to this file URI. On return, the result
                // intent's data is not used and the path comes from _pendingPhotoPath.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(intent, PHOTONOW);
            }
        }
    }
    
    private void changeLogo() {
    	
    	// Looks up the region abbreviation in the region_abbrev array after sorting it
    	// alphabetically, so the index is the alphabetical position, not the resource order.
    	String regionAbbrev = _application._regionAB;
    	List<String> abbrations = Arrays.asList(getResources().getStringArray(R.array.region_abbrev));
    	Collections.sort(abbrations);
    	int regionID = abbrations.indexOf(regionAbbrev);
    	
    	// Indices 0 to 6 pick a regional logo. An abbreviation that is not in the array (indexOf
    	// gives -1) or an index above 6 shows the default logo.
    	switch(regionID) {
	    	case 0:
	    		_actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_brooklyn));
	    		break;
	    	case 1:
	    		_actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_bronx));
	    		break;
	    	case 2:
	    		_actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_connecticut));
	    		break;
	    	case 3:
	    		_actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_hudsonvalley));
	    		break;
	    	case 4:
	    		_actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_longisland));
	    		break;
	    	case 5:
	    		_actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_newjersey));
	    		break;
	    	case 6:
	    		_actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_westchester));
	    		break;
	    	default:
	    		_actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.news12_logo));
	    		break;
    	}
	}

    private void takeVideo() {
        Intent takeVid = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Quality 0 asks the recorder for low quality. The duration limit is in seconds, so clips
        // stop at 45 seconds.
        takeVid.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        takeVid.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 45);
        startActivityForResult(takeVid, VIDEONOW);
    }

    private void chooseExisting() {
        try {
            // A system chooser lets the user pick which app supplies the existing media; its title
            // is fixed text.
            Intent choosePic = new Intent(Intent.ACTION_GET_CONTENT);
            choosePic.setType("image/* video/*");
            startActivityForResult(
                    Intent.createChooser(choosePic, "Complete action using"),
                    CHOOSEEXISTING);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @SuppressWarnings("deprecation")
	private File createImageFile() throws IOException {
    	// Uses a fixed file name under the app's external pictures directory.
    	File image = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "news12.jpg");
        _pendingPhotoPath = image.getAbsolutePath();
        return image;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each case stores the chosen file in _pathToTakenMedia before drawing the thumbnail,
        // because the thumbnail methods and textDetector read that field.
        switch (requestCode) {
            case PHOTONOW:
                // PHOTO TAKEN
                if (resultCode == RESULT_OK) {
                    _pathToTakenMedia = _pendingPhotoPath;
                    createImageThumbnail();
                    mimeType = "photo";
                }
                // A cancelled capture leaves the earlier path and type as they were.
                break;
            case VIDEONOW:
                // VIDEO TAKEN
                if (resultCode == RESULT_OK) {
                    // The recorder returns a content URI in the result intent, which is resolved
                    // to a file path through the MediaStore query in getRealPathFromURI.
                    _pathToTakenMedia = getRealPathFromURI(data.getData());
                    createVideoThumbnail();
                    mimeType = "video";
                }
                break;
            case CHOOSEEXISTING:
                // EXISTING PHOTO / VIDEO CHOSEN

                if (resultCode == RESULT_OK) {
                    // File URIs whose text contains ".mp4" or ".3gp" are used as file paths
                    // directly through getPath(). All others are resolved through the MediaStore
                    // DATA column.
                    if ("file".equals(data.getData().getScheme())
                            && (data.getData().toString().contains(".mp4")
                            || data.getData().toString().contains(".3gp"))) {
                        _pathToTakenMedia = data.getData().getPath();

                    } else {
                        _pathToTakenMedia = getRealPathFromURI(data.getData());
                    }
                    
                    
                    // A null path from the MediaStore lookup falls through to the version-specific
                    // resolvers below.
                    if (_pathToTakenMedia != null) {

                        // Try to create an image thumbnail from the path, otherwise treat it as video
                        boolean isJPEG = createImageThumbnail();
                        if (!isJPEG) {
                            createVideoThumbnail();

                            mimeType = "video";
                        } else {
                            mimeType = "photo";
                        }

                    } else {
                        // got null path try another way

                        // Resolve the file path depending on the platform version
                        if (Build.VERSION.SDK_INT < 11)
                            _pathToTakenMedia = getRealPathFromURI_BelowAPI11(
                                    this, data.getData());

                        // SDK >= 11 && SDK < 19
                        else if (Build.VERSION.SDK_INT < 19)
                            _pathToTakenMedia = getRealPathFromURI_API11to18(
                                    this, data.getData());

                        // SDK >= 19 (Android KitKat)
                        else
                            _pathToTakenMedia = getRealPathFromURI_API19(this,
                                    data.getData());

                        // An empty result from any resolver means the URI could not be mapped to a
                        // file. Otherwise, decoding as an image decides the kind: a file that
                        // decodes is a photo, and anything else is sent as video.
                        if (!_pathToTakenMedia.equalsIgnoreCase("")) {
                            if (!createImageThumbnail()) {
                                createVideoThumbnail();
                                mimeType = "video";
                            } else {
                                mimeType = "photo";
                            }
                        } else {
                            // Failed to resolve a path from the URI

                            _pathToTakenMedia = "";
                            textDetector();
                            // The message is shown centred, and the path was reset so submit is
                            // disabled.
                            Toast toast = Toast
                                    .makeText(
                                            this,
                                            getString(R.string.iSend_cannot_load),
                                            Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }

                    }
                }
                break;
            
            case INSTAGRAM:
                // INSTAGRAM PHOTO CHOSEN

                if (data != null) {
                    // The Instagram and Facebook results are used whenever the intent carries
                    // data; resultCode is not checked. The low-resolution URL fills the thumbnail
                    // while the standard-resolution image is downloaded for upload.
                    InstaGramPicture picture = data.getParcelableExtra("chosenImage");
                    if (picture != null) {
                    	
                    	mApplication.loadImage(_thumbnailView, picture.lowResolutionUrl);
                        downloadThirdPartyImage(picture.standardResolutionUrl);
                        mimeType = "photo";
                    }
                }
                break;
                

            case FACEBOOK:
                // FACEBOOK PHOTO CHOSEN

                if (data != null) {
                    String url = data.getStringExtra("photoUrl");
                    if (url != null) {
                    	// Facebook returns a single URL, which is used both for the thumbnail and
                    	// for the upload copy.
                    	mApplication.loadImage(_thumbnailView, url);
                        downloadThirdPartyImage(url);
                        mimeType = "photo";
                    }
                }
                break;
        }
    }

    @SuppressLint("NewApi") 
    public String getRealPathFromURI_API19(Context context, Uri uri) {
        String filePath = "";
        try {
            // A document id has the form type:number; for example, "video:42" gives type "video"
            // and id "42". The type chooses the video or images table, and the id fills the _ID
            // selection. An id without a colon throws, and the catch returns the empty string.
            String wholeID = DocumentsContract.getDocumentId(uri);

            // Split at colon, use second item in the array
            String id = wholeID.split(":")[1];

            String[] column = { MediaStore.Images.Media.DATA };

            // WHERE CLAUSE
            String sel = MediaStore.Images.Media._ID + "=?";

            Cursor cursor = context.getContentResolver().query(
                    "video".equals(wholeID.split(":")[0])
                            ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel,
                    new String[] { id }, null);

            int columnIndex = cursor.getColumnIndex(column[0]);

            // An empty cursor leaves filePath as the empty string.
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(columnIndex);
            }
            cursor.close();
        } catch (Exception e) {

            e.printStackTrace();
        }
        return filePath;
    }

    @SuppressLint("NewApi") 
    public String getRealPathFromURI_API11to18(Context context,
            Uri contentUri) {
        String result = "";
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            // loadInBackground is called directly, so the query runs synchronously on the calling
            // thread; a null cursor leaves the result empty.
            CursorLoader cursorLoader = new CursorLoader(context, contentUri,
                    proj, null, null, null);
            Cursor cursor = cursorLoader.loadInBackground();

            if (cursor != null) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                cursor.moveToFirst();
                result = cursor.getString(column_index);
                cursor.close();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        return result;
    }

    public String getRealPathFromURI_BelowAPI11(Context context,
            Uri contentUri) {
        String result = "";
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            @SuppressWarnings("deprecation")
			Cursor cursor = context.getContentResolver().query(contentUri,
                    proj, null, null, null);
            // Any failure, including a null cursor, is caught and yields the empty string.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        } catch (Exception e) {

        	e.printStackTrace();
        }

        return result;
    }
    
    protected void downloadThirdPartyImage(final String url) {
        try {

            // Is it a url?
            if (URLUtil.isValidUrl(url)) {
                // Where to write files, for modifying if required
                File masterImageLocation = this.getCacheDir();

                // Downloads are cached under cacheDir/imageCache, named by the MD5 of the URL, so
                // picking the same image again reuses the file and skips the network.
                String writeLocation = masterImageLocation.getAbsolutePath() + "/imageCache/"
                        + StaticUtils.makeMd5(url);
                // Make sure directory has been created

                File file = new File(masterImageLocation.getAbsolutePath() + "/imageCache/");
                if (!file.exists()) {
                    file.mkdirs();
                }

                // Check if already downloaded
                file = new File(writeLocation);
                if (!file.exists()) {
                    // Any earlier downloader is cancelled before the new one is created and stored
                    // in the field.
                    if (_imageDownloader != null)
                        _imageDownloader.cancel(true);

                    _imageDownloader = new ThirdPartyImageDownloader();
                    // The listener passes the finished path to thirdPartyImageDownloaded, which
                    // moves the work onto the main thread.
                    _imageDownloader.listener = new ThirdPartyImageDownloader.ImageDownloadListener() {
                        @Override
                        public void downloadComplete(final String filePath) {
                            Log.d("Robin", "Downloaded Path: " + filePath);
                            thirdPartyImageDownloaded(filePath);

                        }
                    };

                    String[] args = { url, writeLocation };

                    // Start Download

                    _imageDownloader.execute(args);
                    // The spinner stays up until thirdPartyImageDownloaded dismisses it.
                    showSpinner(getString(R.string.Downloading));

                } else {
                    Log.d("Robin", "Path: " + writeLocation);
                    thirdPartyImageDownloaded(writeLocation);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            dismissSpinner();
        }
    }
    
    private void thirdPartyImageDownloaded(final String filePath) {
        if (filePath != null) {
            try {
                // Posting to the main looper makes the field and view updates run on the UI
                // thread, whichever thread delivered the download callback.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Setting the path and then calling textDetector enables submit if the
                            // title and caption are already filled; the thumbnail was set earlier
                            // from the URL.
                            _pathToTakenMedia = filePath;
                            textDetector();
                            dismissSpinner();
                        }
                        catch(Exception ex) {
                            ex.printStackTrace();
                            dismissSpinner();
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                dismissSpinner();
            }
        }
    }

    private boolean createImageThumbnail() {
    	boolean isJPEG = false;
    	
        try {
            // Get the dimensions of the View
            int targetW = _thumbnailView.getWidth();
            int targetH = _thumbnailView.getHeight();
    
            // Get the dimensions of the bitmap
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(_pathToTakenMedia, bmOptions);
            int photoW = bmOptions.outWidth;
            int photoH = bmOptions.outHeight;
    
            // Determine how much to scale down the image
            int scaleFactor = (targetW > 0 && targetH > 0) ? Math.min(photoW / targetW, photoH / targetH) : 1;
    
            // Decode the image file into a Bitmap sized to fill the view
            bmOptions.inJustDecodeBounds = false;
            bmOptions.inSampleSize = scaleFactor;
            bmOptions.inPurgeable = true;
    
            Bitmap bitmap = BitmapFactory.decodeFile(_pathToTakenMedia, bmOptions);
            // A null bitmap means the file is not a decodable image, and returning false lets
            // callers treat it as video.
            if (bitmap != null) {
            	_thumbnailView.setImageBitmap(bitmap);
                textDetector();
            } else {
                return isJPEG;
            }
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        	return isJPEG;
        }

        return true;
    }

    private void createVideoThumbnail() {
    	try {
	        // If no frame can be pulled from the file, the result is null and the thumbnail view
	        // is cleared.
	        Bitmap bitmap = ThumbnailUtils
	                .createVideoThumbnail(_pathToTakenMedia,
	                        MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
	        
	        _thumbnailView.setImageBitmap(bitmap);
	        textDetector();
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
    	}
    }

    @SuppressWarnings("deprecation")
	public String getRealPathFromURI(Uri contentUri) {

        String[] proj = { MediaStore.Images.Media.DATA };
        // managedQuery ties the cursor to the activity lifecycle. There is no try here, so a null
        // cursor or a missing column throws to the caller; a null column value comes back as null,
        // which onActivityResult checks.
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();

        return cursor.getString(column_index);
    }
    
    protected void textDetector() {
        // Submit is enabled only when a media path is set and both title and caption contain text;
        // every other combination disables it.
        if (!_pathToTakenMedia.equals("")) {

            if (titleActive && captionActive) {
                toggleSubmissionButton(true);
            }
            else {
                toggleSubmissionButton(false);
            }
        }
        else {
            toggleSubmissionButton(false);
        }
    }

    private void toggleSubmissionButton(boolean enabled) {
        _submitButton.setEnabled(enabled);
    }
    
    private void onBackBtnPressed() {
    	try {
    		finish();
    		// Set right after finish so that the closing transition uses these slide animations.
    		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    	}
    }
    
    @Override
    public void backButton() {
    	onBackBtnPressed();
    }
    
    @Override
	public void finish() {
    	// The views are not set up yet when setup fails early
    	if (imm != null && titleInput != null) {
    		imm.hideSoftInputFromWindow(titleInput.getWindowToken(), 0);
    	}
		super.finish();
	}

    private void showSpinner(String message) {
    	try {
	        // A single dialog is created on first use and reused, with its message replaced on
	        // each show.
	        if (_progressDialog == null) {
	            _progressDialog = new ProgressDialog(this);
	        }
	
	        _progressDialog.setMessage(message);
	        _progressDialog.show();
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    	}
    }

    private void dismissSpinner() {
    	try {
	        // Does nothing when no dialog was ever created or it is already hidden.
	        if (_progressDialog != null && _progressDialog.isShowing()) {
	            _progressDialog.dismiss();
	        }
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    	}
    }
    
	// OMNITURE
	protected void onOmnitureCheck(CO_Omniture omni) {
		// A null tracking object skips page tracking, and tracking errors are only logged.
		if (omni != null)
		{
			try {
				News12_TrackingHelper.pageTracking(this, true, omni);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	// COMSCORE
	@Override
	protected void onResume() {
		super.onResume();
        // The switch is a string resource. parseBoolean treats only "true", in any case, as
        // enabled, so any other value turns foreground tracking off.
        if(Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore)))
        	comScore.onEnterForeground();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        // Checks the same resource as onResume, so each foreground entry is paired with an exit.
        if(Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore)))
        	comScore.onExitForeground();
	}
}
