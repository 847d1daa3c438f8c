// Stand-in for Google Maps GoogleMap: draws nothing; keeps the camera, markers, info window, tile overlays, listeners and my-location the app sets, and calls the listeners as a map would.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	static final float MIN_ZOOM = 2.0f;
	static final float MAX_ZOOM = 21.0f;
	/** The length of animateCamera(CameraUpdate) without a duration. */
	private static final int DEFAULT_ANIMATION_MS = 300;

	private final Context context;
	/** The view the map fills; its size is the viewport. SupportMapFragment replaces it when it makes a new view. */
	View view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();

	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
	private Runnable animation;
	private CancelableCallback animationCallback;
	private boolean cameraChangePending;

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<TileOverlay> tileOverlays = new ArrayList<TileOverlay>();
	private int nextMarkerId;
	private Marker infoWindowMarker;
	private View infoWindowView;

	private boolean trafficEnabled;
	private boolean buildingsEnabled = true;
	private boolean indoorEnabled = true;
	private boolean myLocationEnabled;
	private Location myLocation;
	private LocationListener locationListener;

	private InfoWindowAdapter infoWindowAdapter;
	private OnCameraChangeListener onCameraChangeListener;
	private OnMapClickListener onMapClickListener;
	private OnMapLongClickListener onMapLongClickListener;
	private OnMarkerClickListener onMarkerClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMarkerDragListener onMarkerDragListener;
	private OnMyLocationChangeListener onMyLocationChangeListener;

	/** Stand-in constructor: a map shown in the given view (SupportMapFragment and the weather map view make one). */
	public GoogleMap(View view) {
		this.view = view;
		this.context = view.getContext();
	}

	/* ----- camera ----- */

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/** Moves at once, stopping any animation (its callback gets onCancel); the camera listener is called after. */
	public void moveCamera(CameraUpdate update) {
		CameraPosition target = apply(update);
		cancelAnimation();
		setCamera(target);
	}

	public void animateCamera(CameraUpdate update) {
		animateCamera(update, DEFAULT_ANIMATION_MS, null);
	}

	/**
	 * The camera reaches the target when durationMs has passed on the main looper; then the camera listener and
	 * callback.onFinish are called. A later move or animation first stops this one, with callback.onCancel.
	 */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		final CameraPosition target = apply(update);
		cancelAnimation();
		animationCallback = callback;
		animation = new Runnable() {
			@Override
			public void run() {
				CancelableCallback finished = animationCallback;
				animation = null;
				animationCallback = null;
				setCamera(target);
				if (finished != null) {
					finished.onFinish();
				}
			}
		};
		handler.postDelayed(animation, Math.max(0, durationMs));
	}

	private CameraPosition apply(CameraUpdate update) {
		return update.apply(camera, view.getWidth(), view.getHeight(), density());
	}

	private void cancelAnimation() {
		if (animation != null) {
			handler.removeCallbacks(animation);
			animation = null;
			CancelableCallback cancelled = animationCallback;
			animationCallback = null;
			if (cancelled != null) {
				cancelled.onCancel();
			}
		}
	}

	private void setCamera(CameraPosition target) {
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, target.zoom));
		float tilt = Math.max(0f, Math.min(90f, target.tilt));
		camera = new CameraPosition(target.target, zoom, tilt, target.bearing);
		// Like the real map, the listener hears of the change once the move is drawn, once for moves made together.
		if (!cameraChangePending) {
			cameraChangePending = true;
			handler.post(new Runnable() {
				@Override
				public void run() {
					cameraChangePending = false;
					if (onCameraChangeListener != null) {
						onCameraChangeListener.onCameraChange(camera);
					}
				}
			});
		}
	}

	public Projection getProjection() {
		return new Projection(camera, view.getWidth(), view.getHeight(), density());
	}

	private float density() {
		return context.getResources().getDisplayMetrics().density;
	}

	/* ----- markers, info window, overlays ----- */

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, "m" + nextMarkerId++, options);
		markers.add(marker);
		return marker;
	}

	public TileOverlay addTileOverlay(TileOverlayOptions options) {
		TileOverlay overlay = new TileOverlay(this, options);
		tileOverlays.add(overlay);
		return overlay;
	}

	/** Removes every marker and overlay. */
	public void clear() {
		infoWindowMarker = null;
		infoWindowView = null;
		markers.clear();
		tileOverlays.clear();
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/** Called by Marker.remove. */
	public void removeMarker(Marker marker) {
		hideInfoWindow(marker);
		markers.remove(marker);
	}

	/** Called by TileOverlay.remove. */
	public void removeTileOverlay(TileOverlay overlay) {
		tileOverlays.remove(overlay);
	}

	/**
	 * Called by Marker.showInfoWindow: the adapter's getInfoWindow, else its getInfoContents, else a default window of
	 * title and snippet, which a marker without a title does not get. One info window is open at a time.
	 */
	public void showInfoWindow(Marker marker) {
		if (!markers.contains(marker)) {
			return;
		}
		View window = null;
		if (infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				window = infoWindowAdapter.getInfoContents(marker);
			}
		}
		if (window == null) {
			if (marker.getTitle() == null) {
				return;
			}
			TextView text = new TextView(context);
			text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
			window = text;
		}
		infoWindowMarker = marker;
		infoWindowView = window;
	}

	/** Called by Marker when it is hidden. */
	public void hideInfoWindow(Marker marker) {
		if (marker.equals(infoWindowMarker)) {
			infoWindowMarker = null;
			infoWindowView = null;
		}
	}

	/** Called by Marker.isInfoWindowShown. */
	public boolean isInfoWindowShown(Marker marker) {
		return marker.equals(infoWindowMarker);
	}

	/* ----- settings ----- */

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	public void setBuildingsEnabled(boolean enabled) {
		buildingsEnabled = enabled;
	}

	public boolean isBuildingsEnabled() {
		return buildingsEnabled;
	}

	public void setIndoorEnabled(boolean enabled) {
		indoorEnabled = enabled;
	}

	public boolean isIndoorEnabled() {
		return indoorEnabled;
	}

	/* ----- my location: the device's fixes from LocationManager while enabled ----- */

	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled) {
			return;
		}
		myLocationEnabled = enabled;
		if (enabled) {
			startLocationUpdates();
		} else {
			stopLocationUpdates();
		}
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/** The last fix while my-location is enabled, else null. */
	public Location getMyLocation() {
		return myLocationEnabled ? myLocation : null;
	}

	private void startLocationUpdates() {
		final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return;
		}
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				onMyLocation(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		Location last = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				if (manager.getAllProviders().contains(provider)) {
					manager.requestLocationUpdates(provider, 1000L, 0f, locationListener, Looper.getMainLooper());
					Location known = manager.getLastKnownLocation(provider);
					if (known != null && (last == null || known.getTime() > last.getTime())) {
						last = known;
					}
				}
			} catch (SecurityException e) {
				// Without the location permission the layer shows no position, as on a device.
			}
		}
		if (last != null) {
			final Location first = last;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (myLocation == null) {
						onMyLocation(first);
					}
				}
			});
		}
	}

	/** Also called by SupportMapFragment when it is destroyed. */
	void stopLocationUpdates() {
		if (locationListener != null) {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (manager != null) {
				manager.removeUpdates(locationListener);
			}
			locationListener = null;
		}
	}

	private void onMyLocation(Location location) {
		if (!myLocationEnabled) {
			return;
		}
		myLocation = location;
		if (onMyLocationChangeListener != null) {
			onMyLocationChangeListener.onMyLocationChange(location);
		}
	}

	/* ----- listeners ----- */

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		onMapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		onMarkerDragListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		onMyLocationChangeListener = listener;
	}

	/* ----- stand-in hooks: what a user's touch on the map would do, and what the map shows ----- */

	/**
	 * A tap on a marker: the OnMarkerClickListener first; unless it returns true, the map's default follows (the
	 * marker's info window opens and the camera moves to the marker). Returns whether the listener consumed the tap.
	 */
	public boolean performMarkerClick(Marker marker) {
		if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
			return true;
		}
		marker.showInfoWindow();
		animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom));
		return false;
	}

	/** A tap on the open info window. */
	public void performInfoWindowClick() {
		if (infoWindowMarker != null && onInfoWindowClickListener != null) {
			onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
		}
	}

	/** A tap on the map away from markers: closes the info window, then tells the OnMapClickListener. */
	public void performMapClick(LatLng point) {
		infoWindowMarker = null;
		infoWindowView = null;
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(point);
		}
	}

	public void performMapLongClick(LatLng point) {
		if (onMapLongClickListener != null) {
			onMapLongClickListener.onMapLongClick(point);
		}
	}

	/** A long press and drag of a draggable marker to a new place. */
	public void performMarkerDrag(Marker marker, LatLng to) {
		if (!marker.isDraggable() || !markers.contains(marker)) {
			return;
		}
		if (onMarkerDragListener != null) {
			onMarkerDragListener.onMarkerDragStart(marker);
		}
		marker.setPosition(to);
		if (onMarkerDragListener != null) {
			onMarkerDragListener.onMarkerDrag(marker);
			onMarkerDragListener.onMarkerDragEnd(marker);
		}
	}

	/** The markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public List<TileOverlay> getTileOverlays() {
		return new ArrayList<TileOverlay>(tileOverlays);
	}

	/** The view of the open info window, or null. */
	public View getInfoWindowView() {
		return infoWindowView;
	}

	/* ----- nested types ----- */

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}
}
