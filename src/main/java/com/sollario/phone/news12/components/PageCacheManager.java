package com.sollario.phone.news12.components;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMWebViewCacheManager;
import com.sollario.phone.news12.StaticUtils;
import com.sollario.photos.DrawableManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PageCacheManager {

	/**
	 * Cache directory from Context.getCacheDir. Page files live in _cachePath + _pageCache, while
	 * asset files sit directly in _cachePath behind the _imageCache or _jscssCach prefix.
	 */
	protected String _cachePath;
	protected String _pageCache = "/pageCache";
	protected String _imageCache = "imageCache_";
	protected String _jscssCach = "jscssCache_";
		
	/**
	 * URLs already handed to DrawableManager, so each image URL is passed at most once per manager
	 * instance.
	 */
	protected ArrayList<String> _downloads;
	/**
	 * Ordered list of script and stylesheet URLs; onSuccess pairs download results with URLs by
	 * their position in this list.
	 */
	protected ArrayList<String> _otherDownloads;
		
	/**
	 * Absolute image URL mapped to its hash, filled by parsePageForImages and read by
	 * downloadImages.
	 */
	protected ConcurrentHashMap<String, String> _hashedUrls;
	/**
	 * Absolute .js or .css URL mapped to its hash; downloadOtherFiles takes its keys.
	 */
	protected ConcurrentHashMap<String, String> _hashedOthers;
	
	protected DrawableManager _drawableManager;
	
	protected Context context;
	
	public PageCacheManager(Context parentContext)
	{
		_cachePath = parentContext.getCacheDir().toString();
		
		File pageCache = new File(_cachePath + _pageCache);
        if (!pageCache.exists()) {
        	pageCache.mkdirs();
        }
        
        _downloads = new ArrayList<String>();
        _otherDownloads = new ArrayList<String>();
		_hashedUrls = new ConcurrentHashMap<String, String>();
		_hashedOthers = new ConcurrentHashMap<String, String>();
		
		_drawableManager = new DrawableManager(parentContext);
		
		context = parentContext;
	}
	
	/**
	 * Returns true only if the hashed file exists; any exception, for example from hashing, is
	 * printed and gives false.
	 */
	public boolean pageCached(String page)
	{
		try {
			String test = _cachePath + _pageCache + "/" + StaticUtils.makeMd5(page);
			Log.d("PageCacheManager","Page cache check for: " + test + " - " + page);
			File f = new File(test);
	        if (f.exists()){
	        	return true;
	        }
        } catch (Exception ex){
        	ex.printStackTrace();
        }
		return false;
	}
	
	/**
	 * Returns at once and the file is written on SavePageTask. key names the file, data is the
	 * HTML and url is the base for relative references. Only a failure to start the task is caught
	 * here.
	 */
	public void saveHtmlPage(String key, String data, String url) {
		try {
            SavePageTask savePageTask = new SavePageTask();
            savePageTask.execute(key, data, url);
		} catch (Exception e) {
			Log.e("PageCacheManager", "File write failed: " + e.toString());
		}
	}
	
	// Rewrites image, script and stylesheet references to point at local cache files
	protected String parsePageForImages(String page, String url){
         
		try {
			// Each alternative stops at the closing quote or '>', so group(0) looks like
			// src="img/a.png with no closing quote and the value itself contains no quote.
			Pattern p = Pattern.compile("href=\"([^\">]+)|href='([^'>]+)|src=\"([^\">]+)|src='([^'>]+)|content=\"([^\">]+)|content='([^'>]+)");
			Matcher m = p.matcher(page);
	        List<String> originalCont = new ArrayList<String>();
	        List<String> newCont = new ArrayList<String>();
			while (m.find()) {
	        	
				// begin keeps everything up to and including the opening quote, so the
				// attribute prefix survives the rewrite.
				int pos = m.group(0).indexOf("=") + 1;
				String begin = m.group(0).substring(0, pos + 1);
	        	// For src="img/a.png, pos is 4, begin is src=" and imgSr is img/a.png.
	        	String imgSr = m.group(0).substring(pos + 1);
	        	
	        	String md5Url = "";
	        	String imgSrc = "";
	        	
	        	// Extensions are found by substring anywhere in the value, so a query string or
	        	// path segment holding one also counts. When nothing matches, imgSrc stays empty
	        	// and the reference is left unchanged.
	        	if ((imgSr.contains(".jpg") | imgSr.contains(".png") | imgSr.contains(".gif") | imgSr.contains(".aspx"))) {
	        		imgSrc = imgSr.substring(0, imgSr.length());
	        	} else if (imgSr.contains(".js")) {
	        		imgSrc = imgSr.substring(0, imgSr.length());
	        	} else if (imgSr.contains(".css")) {
	        		imgSrc = imgSr.substring(0, imgSr.length());
	        	}	        	
	        	
	        	if (!imgSrc.equals("")){
	        	
		        	String modImgSrc = imgSrc;
	
	    			if (!imgSrc.startsWith("http://") && !imgSrc.startsWith("https://")){
	    				
	    				if (!imgSrc.startsWith("/")){
	    					modImgSrc = url + "/" + imgSrc;
	    				} else {
		    				modImgSrc = url + imgSrc;
	    				}
	    				
	    				
	    			}
	                
	    			if ((modImgSrc.contains(".jpg") | modImgSrc.contains(".png") | modImgSrc.contains(".gif") | modImgSrc.contains(".aspx"))) {	    				
		    			// Reusing the stored hash gives one cache name per absolute URL across all
		    			// pages.
		    			if (!_hashedUrls.containsKey(modImgSrc)){
		    		    	md5Url = StaticUtils.makeMd5(modImgSrc);
		    		    	_hashedUrls.put(modImgSrc, md5Url);
		        		} else {
			    			md5Url = _hashedUrls.get(modImgSrc);
		        		}	 
	    			} else if ((modImgSrc.contains(".js") || modImgSrc.contains(".css"))){	  		    			
		    			if (!_hashedOthers.containsKey(modImgSrc)){
		    		    	md5Url = StaticUtils.makeMd5(modImgSrc);
		    		    	_hashedOthers.put(modImgSrc, md5Url);
		        		} else {
		                	md5Url = _hashedOthers.get(modImgSrc);
		        		}	 
	    			}
	    			
	    			// The original text and its replacement are added at the same index. modImgSrc
	    			// holds whatever extension imgSrc matched, so exactly one branch below runs
	    			// and the two lists stay the same size.
	    			originalCont.add(m.group(0));	    		
	            	if ((modImgSrc.contains(".jpg") | modImgSrc.contains(".png") | modImgSrc.contains(".gif") | modImgSrc.contains(".aspx"))) {
	                	newCont.add(begin + "file://" + _cachePath + "/" + _imageCache + md5Url);
	            	} else if (modImgSrc.contains(".js")){
	            		newCont.add(begin + "file://" + _cachePath + "/" + _jscssCach + md5Url + ".js");
	            	} else if (modImgSrc.contains(".css")){
	            		newCont.add(begin + "file://" + _cachePath + "/" + _jscssCach + md5Url + ".css");
	            	}
	        	}
	        }
			
			int listL1 = originalCont.size();
			
			for(int i=0; i<listL1; i++){	    
				// String.replace changes every occurrence, so a reference repeated in the page is
				// rewritten by its first entry.
				page = page.replace(originalCont.get(i), newCont.get(i));
			}	
			
			Log.e("PageCacheManager","urls: " + _hashedUrls.size());
    		Log.e("PageCacheManager","otherUrls: " + _hashedOthers.size());
    		
    		// This runs on the SavePageTask background thread. On an exception, the page is
    		// returned with whatever replacements were already done.
    		downloadImages();
        
        } catch (Exception ex) {
        	ex.printStackTrace();
        }

		return page;
	}
	
	/**
	 * Goes over every image hashed so far and skips those in _downloads. A URL is added to
	 * _downloads before its fetch, so one whose fetch throws is not passed again.
	 */
	protected void downloadImages(){

    	Set<Entry<String, String>> images = _hashedUrls.entrySet();

    	for(Entry<String, String> image : images){
    		if (!_downloads.contains(image.getKey())){	
    			_downloads.add(image.getKey());
	    		try {    		
		    		_drawableManager.fetchDrawable(image.getKey(), 1, true);
	    		} catch (Exception ex){
	    			ex.printStackTrace();
	    		}
    		}
    	}
    	
    }
	
	/**
	 * The parameters are [0] key, [1] HTML and [2] base URL. Parsing and writing happen in
	 * doInBackground, and onPostExecute then starts the script and stylesheet download.
	 */
	public class SavePageTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... pageParams) {
            try {
                String filepath = _cachePath + _pageCache;

                File directory = new File(filepath);
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                // The file name is the hash of the key, the same path that pageCached and
                // loadHtmlPage build. The writer uses the platform default charset.
                FileOutputStream fileOutputStream = new FileOutputStream(filepath + "/" + StaticUtils.makeMd5(pageParams[0]));
                try {
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                    // Closing the writer flushes its buffered text before the finally block closes
                    // the stream.
                    outputStreamWriter.write(parsePageForImages(pageParams[1], pageParams[2]));
                    outputStreamWriter.close();
                } finally {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                Log.e("Exception", "File write failed: " + e.toString()); 
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // _hashedOthers is never emptied, so once a script or stylesheet has been seen, every
            // later save calls downloadOtherFiles.
            if (_hashedOthers.size()>0){
                downloadOtherFiles();
            }
        }
    }
    
    /**
     * Appends new keys to _otherDownloads while keeping the earlier order, then passes the whole
     * list on each call, so URLs from earlier pages are requested again.
     */
    protected void downloadOtherFiles(){
    	
    	try {
    		Set<Entry<String, String>> jscss = _hashedOthers.entrySet();
        	
        	for(Entry<String, String> item : jscss){
        		if (!_otherDownloads.contains(item.getKey())){	
        			_otherDownloads.add(item.getKey());
        		}
        	}
    		
    		PSDMWebViewCacheManager.downloadOtherCache(_otherDownloads, new PSDMWebViewCacheManager.PSDMWebViewCacheListener() {
				@Override
				public void onFailure(DownloaderException exception) {
					Log.e("PageCacheManager","onFailure: " +exception);
				}

				@Override
				public void onSuccess(Object obj) {
					if (obj != null){
						try {
							// Result i is matched to _otherDownloads.get(i), so results must come
							// back in request order. An empty string is skipped.
							ArrayList<String> results = (ArrayList<String>)obj;
							int itemCount = results.size();
							for(int i=0; i<itemCount; i++){
								String result = results.get(i);
								String url = _otherDownloads.get(i);
								
								if (!result.equals("")){
									String filename = "";
									// ".js" is tested before "css", and the name must match the one
									// parsePageForImages put in the page.
									if (url.contains(".js")){
										filename = _cachePath + "/" + _jscssCach + StaticUtils.makeMd5(url) + ".js";
									} else if (url.contains("css")){
										filename = _cachePath + "/" + _jscssCach + StaticUtils.makeMd5(url) + ".css";
									}
									// Each URL came from _hashedOthers and so contains .js or
									// .css. An exception on any one result leaves the loop, and
									// later results are not written.
									FileOutputStream fOut = new FileOutputStream(filename);
									try {
										OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
										myOutWriter.write(result);
										myOutWriter.close();
									} finally {
										fOut.close();
									}
								}
							}
						} catch (Exception e2){
							e2.printStackTrace();
						}
					}
				}

				@Override
				public void onCancelled() {
										
				}		
				
			});		
	    	
    	} catch (Exception e){
    		e.printStackTrace();
    	}
    	
    }
	
	
    /**
     * Reads the whole file into a byte array sized by File.length and decodes it with the default
     * charset. A missing file is rethrown as FileNotFoundException, while any other IOException
     * leaves the page empty and processing continues.
     */
    public String loadHtmlPage(String key, boolean external) throws FileNotFoundException {

        String page = "";

        try {
            Log.e("PageCacheManager","loadHtmlPage: " + _cachePath + _pageCache + "/" + StaticUtils.makeMd5(key));
            
            File f = new File(_cachePath + _pageCache + "/" + StaticUtils.makeMd5(key));
            InputStream inputStream = new FileInputStream(f);
            if ( inputStream != null ) {
                try {
                byte[] b = new byte[(int)f.length()];
                int len = b.length;
                int total = 0;
                int result;

                // read may return fewer bytes than asked, so the loop continues until the buffer
                // is full or end of file.
                while (total < len) {
                    result = inputStream.read(b, total, len - total);
                    if(result == -1) {
                        break;
                    }
                    total += result;
                }

                page = new String(b);
                } finally {
                    inputStream.close();
                }

            }

        } catch (FileNotFoundException e) {
            Log.e("PageCacheManager", "File not found: " + e.toString());
            // Callers show their offline page when nothing is cached.
            throw e;
        } catch (IOException e) {
            Log.e("PageCacheManager", "Can not read file: " + e.toString());
        }

        if (external){
	       
	        try {
	    		// Group 3 is a single-quoted src, and group 4 matches "Url":"value" pairs in
	    		// JSON-like text.
	    		Pattern p = Pattern.compile("href=\"([^\">]+)|src=\"([^\">]+)|src='([^'>]+)|\"Url\":\"([^\"]+)");
				Matcher m = p.matcher(page);
		        List<String> originalCont = new ArrayList<String>();
		        List<String> newCont = new ArrayList<String>();
				while (m.find()) {
		        	
					// The split is at the first single quote for group 3 and at the last double
					// quote otherwise. For "Url":"/x, pos is 6 and imgSrc is /x; for href="/a/b,
					// pos is 5 and imgSrc is /a/b.
					int pos = m.group(3) != null ? m.group(0).indexOf("'") : m.group(0).lastIndexOf("\"");
		        	String imgSrc = m.group(0).substring(pos + 1);
		        	String begin = m.group(0).substring(0, pos + 1);
		        	
		        	if (imgSrc.startsWith("src=")){
		        		imgSrc = imgSrc.substring(imgSrc.indexOf("'") + 1, imgSrc.length());
		        	}
		        	
		        	if (!imgSrc.startsWith("http://") && !imgSrc.startsWith("file://")){
		        		String modImgSrc = "http://local.example" + imgSrc;
		            	
		            	originalCont.add(m.group(0));
		            	newCont.add(begin + modImgSrc);
		        	}
		        }			
				
				int listL1 = originalCont.size();
				
				for(int i=0; i<listL1; i++){	    		
					page = page.replace(originalCont.get(i), newCont.get(i));
				}
	            
	        } catch (Exception ex) {
	        	ex.printStackTrace();
	        }
       }

        try {
            Pattern p = Pattern.compile("href=\"([^\">]+)|src=\"([^\">]+)|src='([^'>]+)");
            Matcher m = p.matcher(page);

            while (m.find()) {
            	
                int pos = m.group(0).lastIndexOf("\"");
                String imgSrc = m.group(0).substring(pos + 1);
                String begin = m.group(0).substring(0, pos + 1);
                
                if (imgSrc.startsWith("src=")){
                	imgSrc = imgSrc.substring(imgSrc.indexOf("'") + 1, imgSrc.length());
                }
                
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return page;

    }
   
 
	
}
