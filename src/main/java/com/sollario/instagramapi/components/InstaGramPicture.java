/*
 * Holds one feed picture's id, caption text, three image URLs and a link, and lets it pass between
 * Android components as a Parcelable by writing all six strings as a single string array.
 */
package com.sollario.instagramapi.components;

import android.os.Parcel;
import android.os.Parcelable;

public class InstaGramPicture implements Parcelable{
	public String id;
	public String text;
	public String thumbnailUrl;
	public String lowResolutionUrl;
	public String standardResolutionUrl;
	public String instagramLink;
	
	@Override
	public String toString()
	{
		return "InstaGramPicture: " + id + ", " + text + ", " + thumbnailUrl + ", " + lowResolutionUrl + ", " + standardResolutionUrl + ", " + instagramLink;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of this array must match the indices the Parcel constructor reads back;
		// reordering one side alone would swap fields.
		dest.writeStringArray(new String[]
        		{ this.id, this.text, 
			this.thumbnailUrl, this.lowResolutionUrl,
			this.standardResolutionUrl, this.instagramLink
        });
	}
	
	public static final Parcelable.Creator<InstaGramPicture> CREATOR = new Parcelable.Creator<InstaGramPicture>() {
        public InstaGramPicture createFromParcel(Parcel in) {
            return new InstaGramPicture(in); 
        }
 
        public InstaGramPicture[] newArray(int size) {
            return new InstaGramPicture[size];
        }
    };
    
    public InstaGramPicture(Parcel in){
        // The length 6 must equal the number of strings writeToParcel writes.
        String[] data = new String[6];
 
        in.readStringArray(data);
        this.id = data[0];
        this.text = data[1];
        this.thumbnailUrl = data[2];
        this.lowResolutionUrl = data[3];
        this.standardResolutionUrl = data[4];
        this.instagramLink = data[5];
        
    }
    
    /**
     * Leaves every field null; ResponseParser fills only those present in the JSON.
     */
    public InstaGramPicture(){
    }
}
