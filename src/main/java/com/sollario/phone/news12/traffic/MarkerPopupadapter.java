/*
 * Builds the contents of a map marker's info window from one layout, inflated once and reused on
 * every call. Depending on hasAddress it shows nothing, a progress spinner or the address text.
 * Returning null from getInfoWindow keeps the map's default window frame, so only the inner
 * contents are customized.
 */
package com.sollario.phone.news12.traffic;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.sentinelbd.news12.R;

public class MarkerPopupadapter implements GoogleMap.InfoWindowAdapter
{
	private View popup = null;
	private LayoutInflater inflator;
	/**
	 * 0 hides both views, 1 shows only the spinner and 2 shows only the text. Any other value
	 * leaves the views as the last call set them.
	 */
	public int hasAddress = 0;
	public String text = "";

	public MarkerPopupadapter(final LayoutInflater inflator)
	{
		this.inflator = inflator;
	}

	@Override
	public View getInfoWindow(final Marker marker)
	{		
		return (null);
	}

	@Override
	public View getInfoContents(final Marker marker)
	{
		if (popup == null)
		{
			// Inflated with no parent on first use and then cached, so every marker shares this
			// view.
			popup = inflator.inflate(R.layout.location_overlay_picker, null);
		}
		
		TextView tv = (TextView) popup.findViewById(R.id.location_overlaypicker_address);
		ProgressBar pb = (ProgressBar)popup.findViewById(R.id.location_overlaypicker_progressbar);
		switch (hasAddress)
		{
			case 0:
			{
				pb.setVisibility(View.GONE);
				tv.setVisibility(View.GONE);
				break;
			}
			case 1:
			{
				pb.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
				break;
			}
			case 2:
			{
				pb.setVisibility(View.GONE);
				tv.setVisibility(View.VISIBLE);
				// Html.fromHtml drops the markup, so "<b>Main St</b>" displays as "Main St".
				tv.setText(Html.fromHtml(text).toString());
				break;
			}
		}
		return (popup);
	}
}
