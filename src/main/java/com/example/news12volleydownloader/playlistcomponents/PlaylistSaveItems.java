package com.example.news12volleydownloader.playlistcomponents;

import android.content.Context;
import android.os.AsyncTask;

import com.example.news12volleydownloader.customobjects.CO_HeadlinesItem;
import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.example.news12volleydownloader.customobjects.CO_NumbersAndLinks;
import com.example.news12volleydownloader.customobjects.CO_TrafficCam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Adds one favourite to its archive in the background unless an entry with the same key is already
 * there, then reports to the SavedItemsChecker on the UI thread. Set one item before execute(). A
 * task instance runs only once.
 */
public class PlaylistSaveItems extends AsyncTask<Object, Integer, Object> {

    //List of new archived articles. ArrayList<CO_HeadlinesItem>
    private ArrayList<CO_HeadlinesItem> _savedArticles;
    private ArrayList<CO_MediaItem> _savedMedia;
    private ArrayList<CO_NumbersAndLinks> _savedNumLinks;
    private ArrayList<CO_TrafficCam> _savedTrafficCams;

    private CO_HeadlinesItem _currentArticleitem;
    private CO_MediaItem _currentMediaItem;
    private CO_NumbersAndLinks _currentNumLinkItem;
    private CO_TrafficCam _currentTrafficCamItem;
    PlaylistListeners.FAVOURITE_TYPE currentlyDoing;
    private Context _context;
    private PlaylistListeners.SavedItemsChecker _sIC;
    /**
     * Same prefix contract as in PlaylistDeleteItems, e.g. "Saved_" + "Links" gives
     * "Saved_Links.bodge".
     */
    public String fileName = "Saved_";
    private Boolean isSaved = true;

    //On failure do some ENUM codes
    public enum SAVEDFAILED_REASON {
        /**
         * The item's key already matches a stored entry. The archive keeps its previous entries.
         */
        DATAEXISTS,
        PROCESSERROR}

    ;

    SAVEDFAILED_REASON _currentFailure;

    public PlaylistSaveItems(Context context, PlaylistListeners.SavedItemsChecker sIC) {
        _context = context;
        _sIC = sIC;
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {

            // Only the first non-null item is handled, in the order article, link, traffic cam,
            // media.
            if (_currentArticleitem != null) {
                saveArticleItem(fileName + "Stories");
            } else if (_currentNumLinkItem != null) {
                saveNumLinkItem(fileName + "Links");
            } else if (_currentTrafficCamItem != null) {
                saveTrafficCamItem(fileName + "TrafficCams");
            } else if (_currentMediaItem != null) {
                // A duration of -1 sends the item to the photo archive, and any other value to the
                // video archive. The delete task uses the same test.
                if (_currentMediaItem.duration != -1) {
                    currentlyDoing = PlaylistListeners.FAVOURITE_TYPE.VIDEOS;
                    saveMediaItem(fileName + "Videos");
                } else {
                    currentlyDoing = PlaylistListeners.FAVOURITE_TYPE.PHOTOS;
                    saveMediaItem(fileName + "Photos");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Loads the stories list and refuses an item whose link is already stored. Otherwise it
     * appends the item at the end. It then rewrites the whole file, even when nothing was added.
     */
    private void saveArticleItem(String fileName) {
        try {
            int ctn = -1;
            //Get the old archive.
            File mediaArchive = _context.getFileStreamPath(fileName + ".bodge");
            //If it exists then process existing archive.
            if (mediaArchive.exists()) {
                //old archive exist so process it if it has data.
                FileInputStream fis = _context.openFileInput(fileName + ".bodge");
                try {
                    ObjectInputStream is = new ObjectInputStream(fis);
                    // The file must hold a serialized ArrayList of this element type. Anything else
                    // throws inside the try and is recorded as PROCESSERROR.
                    _savedArticles = (ArrayList<CO_HeadlinesItem>) is.readObject();
                    is.close();
                } finally {
                    fis.close();
                }
                //if old archive has data then loop it looking for the conflict.
                if (_savedArticles != null) {
                    int listL1 = _savedArticles.size();
                    for (int i = 0; i < listL1; i++) {
                        CO_HeadlinesItem currentItem = _savedArticles.get(i);
                        // Keys must match PlaylistDeleteItems: link here and for media, content
                        // for links, webid for traffic cams. Changing one side alone lets
                        // duplicates in or leaves items that cannot be deleted.
                        if (currentItem.link.equals(_currentArticleitem.link)) {
                            ctn = i;
                            break;
                        }
                    }

                    //old archive was null so create new dynamic array.
                } else {
                    _savedArticles = new ArrayList<CO_HeadlinesItem>();
                }
                //Archive does not exist
            } else {
                _savedArticles = new ArrayList<CO_HeadlinesItem>();
            }

            //item is already in the archive.
            if (ctn != -1) {
                isSaved = false;
                _currentFailure = SAVEDFAILED_REASON.DATAEXISTS;
            } else {
                //Add new user Item
                _savedArticles.add(_currentArticleitem);
                isSaved = true;
            }
            //Saved All Items..
            FileOutputStream fos = _context.openFileOutput(fileName + ".bodge", Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(_savedArticles);
                os.close();
            } finally {
                fos.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            isSaved = false;
            _currentFailure = SAVEDFAILED_REASON.PROCESSERROR;
        }
    }

    /**
     * Same flow as saveArticleItem, with entries keyed on content.
     */
    private void saveNumLinkItem(String fileName) {
        try {
            int ctn = -1;
            //Get the old archive.
            File mediaArchive = _context.getFileStreamPath(fileName + ".bodge");
            //If it exists then process existing archive.
            if (mediaArchive.exists()) {
                //old archive exist so process it if it has data.
                FileInputStream fis = _context.openFileInput(fileName + ".bodge");
                try {
                    ObjectInputStream is = new ObjectInputStream(fis);
                    _savedNumLinks = (ArrayList<CO_NumbersAndLinks>) is.readObject();
                    is.close();
                } finally {
                    fis.close();
                }
                //if old archive has data then loop it looking for the conflict.
                if (_savedNumLinks != null) {
                    int listL1 = _savedNumLinks.size();
                    for (int i = 0; i < listL1; i++) {
                        CO_NumbersAndLinks currentItem = _savedNumLinks.get(i);
                        if (currentItem.content.equals(_currentNumLinkItem.content)) {
                            ctn = i;
                            break;
                        }
                    }

                    //old archive was null so create new dynamic array.
                } else {
                    _savedNumLinks = new ArrayList<CO_NumbersAndLinks>();
                }
                //Archive does not exist
            } else {
                _savedNumLinks = new ArrayList<CO_NumbersAndLinks>();
            }

            //item is already in the archive.
            if (ctn != -1) {
                isSaved = false;
                _currentFailure = SAVEDFAILED_REASON.DATAEXISTS;
            } else {
                //Add new user Item
                _savedNumLinks.add(_currentNumLinkItem);
                isSaved = true;
            }
            //Saved All Items..
            FileOutputStream fos = _context.openFileOutput(fileName + ".bodge", Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(_savedNumLinks);
                os.close();
            } finally {
                fos.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            isSaved = false;
            _currentFailure = SAVEDFAILED_REASON.PROCESSERROR;
        }
    }


    /**
     * Shared by photos and videos, with entries keyed on link. The file name decides which archive
     * is edited.
     */
    private void saveMediaItem(String fileName) {
        try {
            int ctn = -1;
            //Get the old archive.
            File mediaArchive = _context.getFileStreamPath(fileName + ".bodge");
            //If it exists then process existing archive.
            if (mediaArchive.exists()) {
                //old archive exist so process it if it has data.
                FileInputStream fis = _context.openFileInput(fileName + ".bodge");
                try {
                    ObjectInputStream is = new ObjectInputStream(fis);
                    _savedMedia = (ArrayList<CO_MediaItem>) is.readObject();
                    is.close();
                } finally {
                    fis.close();
                }
                //if old archive has data then loop it looking for the conflict.
                if (_savedMedia != null) {
                    int listL1 = _savedMedia.size();
                    for (int i = 0; i < listL1; i++) {
                        CO_MediaItem currentItem = _savedMedia.get(i);
                        if (currentItem.link.equals(_currentMediaItem.link)) {
                            ctn = i;
                            break;
                        }
                    }
                } else {
                    //old archive was null so create new dynamic array.
                    _savedMedia = new ArrayList<CO_MediaItem>();
                }
                //Archive does not exist
            } else {
                _savedMedia = new ArrayList<CO_MediaItem>();
            }

            //item is already in the archive.
            if (ctn != -1) {
                isSaved = false;
                _currentFailure = SAVEDFAILED_REASON.DATAEXISTS;
            } else {
                //Add new user Item
                _savedMedia.add(_currentMediaItem);
                isSaved = true;
            }
            //Saved All Items..
            FileOutputStream fos = _context.openFileOutput(fileName + ".bodge", Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(_savedMedia);
                os.close();
            } finally {
                fos.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            isSaved = false;
            _currentFailure = SAVEDFAILED_REASON.PROCESSERROR;
        }
    }

    /**
     * Same flow as saveArticleItem, keyed on webid. Writing goes through simpleSaveTrafficCamItem.
     */
    private void saveTrafficCamItem(String fileName) {
        try {
            int ctn = -1;
            //Get the old archive.
            File mediaArchive = _context.getFileStreamPath(fileName + ".bodge");
            //If it exists then process existing archive.
            if (mediaArchive.exists()) {
                //old archive exist so process it if it has data.
                FileInputStream fis = _context.openFileInput(fileName + ".bodge");
                try {
                    ObjectInputStream is = new ObjectInputStream(fis);
                    _savedTrafficCams = (ArrayList<CO_TrafficCam>) is.readObject();
                    is.close();
                } finally {
                    fis.close();
                }
                //if old archive has data then loop it looking for the conflict.
                if (_savedTrafficCams != null) {
                    int listL1 = _savedTrafficCams.size();
                    for (int i = 0; i < listL1; i++) {
                        CO_TrafficCam currentItem = _savedTrafficCams.get(i);
                        if (currentItem.webid.equals(_currentTrafficCamItem.webid)) {
                            ctn = i;
                            break;
                        }
                    }
                } else {
                    //old archive was null so create new dynamic array.
                    _savedTrafficCams = new ArrayList<CO_TrafficCam>();
                }
                //Archive does not exist
            } else {
                _savedTrafficCams = new ArrayList<CO_TrafficCam>();
            }

            //item is already in the archive.
            if (ctn != -1) {
                isSaved = false;
                _currentFailure = SAVEDFAILED_REASON.DATAEXISTS;
            } else {
                //Add new user Item
                _savedTrafficCams.add(_currentTrafficCamItem);
                isSaved = true;
            }
            //Saved All Items..
            simpleSaveTrafficCamItem(fileName, _savedTrafficCams);
        } catch (Exception e) {
            e.printStackTrace();
            isSaved = false;
            _currentFailure = SAVEDFAILED_REASON.PROCESSERROR;
        }
    }

    /**
     * Overwrites the whole archive with the given list as it is, with no duplicate check. The list
     * is written under fileName plus ".bodge".
     */
    public void simpleSaveTrafficCamItem(String fileName,ArrayList<CO_TrafficCam> savedTrafficCams) {
        try {
            FileOutputStream fos = _context.openFileOutput(fileName + ".bodge", Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(savedTrafficCams);
                os.close();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            isSaved = false;
            _currentFailure = SAVEDFAILED_REASON.PROCESSERROR;
        }
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Runs on the UI thread. onFailed gets the reason last recorded by the save method.
        if (isSaved) {
            _sIC.onItemSaveButtonClick();
        } else {
            _sIC.onFailed(_currentFailure);
        }
    }

    public void setArticleItemToBeSaved(CO_HeadlinesItem Articleitem) {
        _currentArticleitem = Articleitem;
    }

    public void setNumLinkItemToBeSaved(CO_NumbersAndLinks numLinkItem) {
        _currentNumLinkItem = numLinkItem;
    }

    public void setMediaItemToBeSaved(CO_MediaItem mediaItem) {
        _currentMediaItem = mediaItem;
    }

    public void setTrafficCamItemToBeSaved(CO_TrafficCam trafficCamItem) {
        _currentTrafficCamItem = trafficCamItem;
    }
}
