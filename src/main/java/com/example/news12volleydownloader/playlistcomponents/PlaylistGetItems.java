/*
 * Reads the saved favourites lists back from app-private files, with one method per item type,
 * each reading a serialized ArrayList from the file named by its argument plus ".bodge". A method
 * returns the stored list when the file exists and holds a non-null list. In every other case,
 * such as a missing file, null content or any exception (which is only printed), it returns a new
 * empty list, so callers never get null. The methods share only the context given to the
 * constructor, and read nothing else from the instance.
 */
package com.example.news12volleydownloader.playlistcomponents;

import android.content.Context;

import com.example.news12volleydownloader.customobjects.CO_HeadlinesItem;
import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.example.news12volleydownloader.customobjects.CO_NumbersAndLinks;
import com.example.news12volleydownloader.customobjects.CO_TrafficCam;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class PlaylistGetItems {

    private Context _context;
    private PlaylistListeners.GetPlaylistArchive _gPA;
    PlaylistListeners.FAVOURITE_TYPE currentlyDoing;
    public String fileName = "Saved_";

    public PlaylistGetItems(Context context){
        _context = context;
    }


    /**
     * Pass the base name without the extension: "Saved_Stories" opens Saved_Stories.bodge, the
     * file the save and delete tasks rewrite for articles, since they build the name as "Saved_" +
     * "Stories".
     */
    public ArrayList<CO_HeadlinesItem> getArticleItem(String fileName){
        ArrayList<CO_HeadlinesItem> savedArticles;
        try {
            //Get the old archive.
            File mediaArchive = _context.getFileStreamPath(fileName + ".bodge");
            //If it exists then process existing archive.
            if (mediaArchive.exists()) {
                //old archive exist so process it if it has data.
                FileInputStream fis = _context.openFileInput(fileName + ".bodge");
                // The cast is unchecked, so a file holding some other object type fails here with
                // ClassCastException, which the outer catch turns into an empty list.
                try {
                    ObjectInputStream is = new ObjectInputStream(fis);
                    savedArticles = (ArrayList<CO_HeadlinesItem>) is.readObject();
                    is.close();
                } finally {
                    // Closing in finally releases the file even when readObject throws; the
                    // exception still reaches the outer catch.
                    fis.close();
                }
                // readObject returns null if null itself was written; that case falls through to
                // the empty list at the end.
                if (savedArticles != null) {
                    //old archive has data so return it.
                    return savedArticles;

                }
            }
        }catch(Exception e){
            // A corrupt or incompatible file is only logged, so callers cannot tell a damaged
            // archive from an empty one.
            e.printStackTrace();
        }

        // Each call builds a fresh list, so adding to it changes nothing on disk until a save task
        // writes its own list.
        savedArticles = new ArrayList<CO_HeadlinesItem>();
        return savedArticles;
        }

    public ArrayList<CO_NumbersAndLinks> getNumLinkItem(String fileName){
        ArrayList<CO_NumbersAndLinks> savedNumLinks;
        try {
            //Get the old archive.
            File mediaArchive = _context.getFileStreamPath(fileName+".bodge");
            //If it exists then process existing archive.
            if(mediaArchive.exists()) {
                //old archive exist so process it if it has data.
                FileInputStream fis = _context.openFileInput(fileName+".bodge");
                try {
                    ObjectInputStream is = new ObjectInputStream(fis);
                    savedNumLinks = (ArrayList<CO_NumbersAndLinks>)is.readObject();
                    is.close();
                } finally {
                    fis.close();
                }
                if(savedNumLinks != null) {
                    return savedNumLinks;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        savedNumLinks = new ArrayList<CO_NumbersAndLinks>();
        return savedNumLinks;
    }

    /**
     * Photos and videos are both CO_MediaItem; the save task files items with duration -1 under
     * "Photos" and the rest under "Videos", so the name passed picks which of the two lists comes
     * back.
     */
    public ArrayList<CO_MediaItem> getMediaItem(String fileName){

        ArrayList<CO_MediaItem> savedMedia;
        try {
        //Get the old archive.
        File mediaArchive = _context.getFileStreamPath(fileName + ".bodge");
        //If it exists then process existing archive.
        if (mediaArchive.exists()) {
            //old archive exist so process it if it has data.
            FileInputStream fis = _context.openFileInput(fileName + ".bodge");
            try {
                ObjectInputStream is = new ObjectInputStream(fis);
                savedMedia = (ArrayList<CO_MediaItem>) is.readObject();
                is.close();
            } finally {
                fis.close();
            }
            if(savedMedia != null) {
                return savedMedia;
            }
        }
        }catch(Exception e){
            e.printStackTrace();
        }

        savedMedia = new ArrayList<CO_MediaItem>();
        return savedMedia;
    }



        /**
         * Same pattern as the other getters; the matching file is fileName + "TrafficCams", where
         * the save task adds cameras and rejects a repeated webid.
         */
        public ArrayList<CO_TrafficCam> getTrafficCams(String fileName){
            ArrayList<CO_TrafficCam> savedTrafficCams;
            try {
                //Get the old archive.
                File mediaArchive = _context.getFileStreamPath(fileName+".bodge");
                //If it exists then process existing archive.
                if(mediaArchive.exists()) {
                    //old archive exist so process it if it has data.
                    FileInputStream fis = _context.openFileInput(fileName+".bodge");
                    try {
                        ObjectInputStream is = new ObjectInputStream(fis);
                        savedTrafficCams = (ArrayList<CO_TrafficCam>)is.readObject();
                        is.close();
                    } finally {
                        fis.close();
                    }
                    if (savedTrafficCams != null) {
                        return savedTrafficCams;
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            savedTrafficCams = new ArrayList<CO_TrafficCam>();
        return savedTrafficCams;
    }
}
