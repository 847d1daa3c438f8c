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
 * Removes one favourite from its archive file in the background and reports the outcome to the
 * RemoveSavedItem listener. Set one item with a setter before execute(). An AsyncTask instance
 * runs only once, so each removal needs a new task.
 */
public class PlaylistDeleteItems extends AsyncTask<Object, Integer, Object> {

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
    private PlaylistListeners.RemoveSavedItem _rSI;
    /**
     * Prefix for every archive name; the kind and ".bodge" are appended. For example "Saved_" +
     * "Videos" gives "Saved_Videos.bodge". It must match the prefix used by PlaylistSaveItems and
     * by readers, or removals edit a different file.
     */
    public String fileName = "Saved_";
    private Boolean isRemoved = true;

    //On failure do some ENUM codes
    public enum FAILED_REASON {
        SAVEFILENOTEXIST, //File not found oh no!
        NOSAVEDDATA, //Saved Items has never been used, i.e it is null
        DATANOTPRESENT, //the data you are refering too does not exist in the archive hash has not found anything.
        PROCESSERROR }

    FAILED_REASON _currentFailure;

    public PlaylistDeleteItems(Context context, PlaylistListeners.RemoveSavedItem rSI){
        _context = context;
        _rSI = rSI;
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {

        // Only the first non-null item is handled, in the order article, link, traffic cam, media.
        // Any other item set on the same task is ignored.
        if(_currentArticleitem != null){
            removeArticleItem(fileName+"Stories");
        }else if(_currentNumLinkItem != null){
            removeNumLinkItem(fileName+"Links");
        }else if(_currentTrafficCamItem != null){
            removeTrafficCamItem(fileName+"TrafficCams");
        }else if(_currentMediaItem != null){
            // A duration of -1 marks a photo. Any other value, including 0, sends the item to the
            // video archive. PlaylistSaveItems uses the same test, so an item must keep its
            // duration to be found again.
            if(_currentMediaItem.duration != -1){
                currentlyDoing = PlaylistListeners.FAVOURITE_TYPE.VIDEOS;
                removeMediaItem(fileName+"Videos");
            }else{
                currentlyDoing = PlaylistListeners.FAVOURITE_TYPE.PHOTOS;
                removeMediaItem(fileName+"Photos");
            }
        }
        }catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the whole stories list, drops the first entry whose link equals the target's, and
     * writes the full list back. Only one entry is removed even if several share the link.
     */
    private void removeArticleItem(String fileName){
        try {
            int ctn = -1;
            //Get the old archive.
            File mediaArchive = _context.getFileStreamPath(fileName + ".bodge");
            //If it exists then process existing archive.
            if (mediaArchive.exists()) {
                //old archive exist so process it if it has data.
                FileInputStream fis = _context.openFileInput(fileName + ".bodge");
                try {
                    // The file must hold a serialized ArrayList of this element type. A file of
                    // another type, or stored classes that no longer match, throws inside the try and
                    // is recorded as PROCESSERROR.
                    ObjectInputStream is = new ObjectInputStream(fis);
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
                        // A stored entry with a null link throws here. A null link on the target
                        // does not throw; it simply never matches.
                        if (currentItem.link.equals(_currentArticleitem.link)) {
                            ctn = i;
                            break;
                        }
                    }

                //old archive was null so create new dynamic array.
                } else {
                    _savedArticles = new ArrayList<CO_HeadlinesItem>();
                    _currentFailure = FAILED_REASON.NOSAVEDDATA;
                }
            //Archive does not exist
            }else{
                _savedArticles = new ArrayList<CO_HeadlinesItem>();
                _currentFailure = FAILED_REASON.SAVEFILENOTEXIST;
            }

            //item was found in the archive.
            if (ctn != -1)
            {
                _savedArticles.remove(ctn);
                isRemoved = true;;
            } else {
                //item was not found in the archive.
                isRemoved = false;
                if (_currentFailure == null) {
                    _currentFailure = FAILED_REASON.DATANOTPRESENT;
                }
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

        }catch(Exception e){
            e.printStackTrace();
            isRemoved = false;
            _currentFailure = FAILED_REASON.PROCESSERROR;
        }
    }

    /**
     * Same flow as removeArticleItem, but entries are matched on content instead of link.
     */
    private void removeNumLinkItem(String fileName){
        try {
            int ctn = -1 ;
            //Get the old archive.
            File mediaArchive = _context.getFileStreamPath(fileName+".bodge");
            //If it exists then process existing archive.
            if(mediaArchive.exists()) {
                //old archive exist so process it if it has data.
                FileInputStream fis = _context.openFileInput(fileName+".bodge");
                try {
                    ObjectInputStream is = new ObjectInputStream(fis);
                    _savedNumLinks = (ArrayList<CO_NumbersAndLinks>)is.readObject();
                    is.close();
                } finally {
                    fis.close();
                }
                //if old archive has data then loop it looking for the conflict.
                if(_savedNumLinks != null) {
                    int listL1 = _savedNumLinks.size();
                    for (int i = 0; i < listL1; i++) {
                        CO_NumbersAndLinks currentItem = _savedNumLinks.get(i);
                        if (currentItem.content.equals(_currentNumLinkItem.content))
                        {
                            ctn = i;
                            break;
                        }
                    }
                }else{
                    //old archive was null so create new dynamic array.
                    _savedNumLinks = new ArrayList<CO_NumbersAndLinks>();
                    _currentFailure = FAILED_REASON.NOSAVEDDATA;
                }
                //Archive does not exist
            }else{
                _savedNumLinks = new ArrayList<CO_NumbersAndLinks>();
                _currentFailure = FAILED_REASON.SAVEFILENOTEXIST;
            }

            //item was found in the archive.
            if(ctn != -1)
            {
                _savedNumLinks.remove(ctn);
                isRemoved = true;
            }else{
                //item was not found in the archive.
                isRemoved = false;
                if (_currentFailure == null) {
                    _currentFailure = FAILED_REASON.DATANOTPRESENT;
                }
            }
            //Saved All Items..
            FileOutputStream fos = _context.openFileOutput(fileName+".bodge", Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(_savedNumLinks);
                os.close();
            } finally {
                fos.close();
            }

        }catch(Exception e){
            e.printStackTrace();
            isRemoved = false;
            _currentFailure = FAILED_REASON.PROCESSERROR;
        }
    }

    /**
     * Shared by photos and videos; the file name alone decides which archive is edited. Entries
     * are matched on link.
     */
    private void removeMediaItem(String fileName){
        try {
            int ctn = -1 ;
            //Get the old archive.
            File mediaArchive = _context.getFileStreamPath(fileName+".bodge");
            //If it exists then process existing archive.
            if(mediaArchive.exists()) {
                //old archive exist so process it if it has data.
                FileInputStream fis = _context.openFileInput(fileName+".bodge");
                try {
                    ObjectInputStream is = new ObjectInputStream(fis);
                    _savedMedia = (ArrayList<CO_MediaItem>)is.readObject();
                    is.close();
                } finally {
                    fis.close();
                }
                //if old archive has data then loop it looking for the conflict.
                if(_savedMedia != null) {
                    int listL1 = _savedMedia.size();
                    for (int i = 0; i < listL1; i++) {
                        CO_MediaItem currentItem = _savedMedia.get(i);
                        if (currentItem.link.equals(_currentMediaItem.link))
                        {
                            ctn = i;
                            break;
                        }
                    }
                }else{
                    //old archive was null so create new dynamic array.
                    _savedMedia = new ArrayList<CO_MediaItem>();
                    _currentFailure = FAILED_REASON.NOSAVEDDATA;
                }
            //Archive does not exist
            }else{
                _savedMedia = new ArrayList<CO_MediaItem>();
                _currentFailure = FAILED_REASON.SAVEFILENOTEXIST;
            }

            //item was found in the archive.
            if(ctn != -1)
            {
                _savedMedia.remove(ctn);
                isRemoved = true;;
            }else{
                //item was not found in the archive.
                isRemoved = false;
                if (_currentFailure == null) {
                    _currentFailure = FAILED_REASON.DATANOTPRESENT;
                }
            }
            //Saved All Items..
            FileOutputStream fos = _context.openFileOutput(fileName+".bodge", Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(_savedMedia);
                os.close();
            } finally {
                fos.close();
            }

        }catch(Exception e){
            e.printStackTrace();
            isRemoved = false;
            _currentFailure = FAILED_REASON.PROCESSERROR;
        }
    }

    /**
     * Same flow as removeArticleItem, with traffic cams matched on webid.
     */
    private void removeTrafficCamItem(String fileName){
        try {
            int ctn = -1 ;
            //Get the old archive.
            File mediaArchive = _context.getFileStreamPath(fileName+".bodge");
            //If it exists then process existing archive.
            if(mediaArchive.exists()) {
                //old archive exist so process it if it has data.
                FileInputStream fis = _context.openFileInput(fileName+".bodge");
                try {
                    ObjectInputStream is = new ObjectInputStream(fis);
                    _savedTrafficCams = (ArrayList<CO_TrafficCam>)is.readObject();
                    is.close();
                } finally {
                    fis.close();
                }
                //if old archive has data then loop it looking for the conflict.
                if(_savedTrafficCams != null) {
                    int listL1 = _savedTrafficCams.size();
                    for (int i = 0; i < listL1; i++) {
                        CO_TrafficCam currentItem = _savedTrafficCams.get(i);
                        if (currentItem.webid.equals(_currentTrafficCamItem.webid))
                        {
                            ctn = i;
                            break;
                        }
                    }
                }else{
                    //old archive was null so create new dynamic array.
                    _savedTrafficCams = new ArrayList<CO_TrafficCam>();
                    _currentFailure = FAILED_REASON.NOSAVEDDATA;
                }
            //Archive does not exist
            }else{
                _savedTrafficCams = new ArrayList<CO_TrafficCam>();
                _currentFailure = FAILED_REASON.SAVEFILENOTEXIST;
            }

            //item was found in the archive.
            if(ctn != -1)
            {
                _savedTrafficCams.remove(ctn);
                isRemoved = true;;
            }else{
                //item was not found in the archive.
                isRemoved = false;
                if (_currentFailure == null) {
                    _currentFailure = FAILED_REASON.DATANOTPRESENT;
                }
            }
            //Saved All Items..
            FileOutputStream fos = _context.openFileOutput(fileName+".bodge", Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(_savedTrafficCams);
                os.close();
            } finally {
                fos.close();
            }

        }catch(Exception e){
            e.printStackTrace();
            isRemoved = false;
            _currentFailure = FAILED_REASON.PROCESSERROR;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the UI thread after doInBackground, so the listener may update views directly.
        if(isRemoved){
            _rSI.onItemRemoved();
        }else{
            _rSI.onFailed(_currentFailure);
        }
        super.onPostExecute(result);
    }

    public void setArticleItemToBeDeleted(CO_HeadlinesItem Articleitem){
        _currentArticleitem = Articleitem;
    }

    public void setNumLinkItemToBeDeleted(CO_NumbersAndLinks numLinkItem){
        _currentNumLinkItem = numLinkItem;
    }

    public void setMediaItemToBeDeleted(CO_MediaItem mediaItem){
        _currentMediaItem = mediaItem;
    }

    public void setTrafficCamItemToBeDeleted(CO_TrafficCam trafficCamItem){
        _currentTrafficCamItem = trafficCamItem;
    }

}
