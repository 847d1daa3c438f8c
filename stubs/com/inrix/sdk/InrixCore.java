// Stand-in for the INRIX SDK InrixCore: starts the stand-in traffic service and hands out its managers.
package com.inrix.sdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class InrixCore {

	private static Context context;
	private static boolean ready;
	private static final List<OnInrixReadyListener> readyListeners = new ArrayList<OnInrixReadyListener>();
	private static IncidentsManager incidentsManager;
	private static RouteManager routeManager;
	private static TileManager tileManager;
	private static GasStationManager gasStationManager;

	private InrixCore() {
	}

	/** Makes the managers and becomes ready; the ready listeners are told on the main looper. */
	public static void initialize(Context appContext) {
		context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
		if (ready) {
			return;
		}
		incidentsManager = new IncidentsManager();
		routeManager = new RouteManager();
		tileManager = new TileManager();
		gasStationManager = new GasStationManager();
		ready = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (OnInrixReadyListener listener : new ArrayList<OnInrixReadyListener>(readyListeners)) {
					listener.onInrixReady();
				}
			}
		});
	}

	public static boolean isReady() {
		return ready;
	}

	public static void addOnInrixReadyListener(OnInrixReadyListener listener) {
		if (listener != null && !readyListeners.contains(listener)) {
			readyListeners.add(listener);
		}
	}

	public static void removeOnInrixReadyListener(OnInrixReadyListener listener) {
		readyListeners.remove(listener);
	}

	/** Null until initialize. */
	public static IncidentsManager getIncidentsManager() {
		return incidentsManager;
	}

	public static RouteManager getRouteManager() {
		return routeManager;
	}

	public static TileManager getTileManager() {
		return tileManager;
	}

	public static GasStationManager getGasStationManager() {
		return gasStationManager;
	}

	/** The device's newest known fix, which is where a report is placed; null when there is none. */
	static Location lastKnownLocation() {
		if (context == null) {
			return null;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		if (manager != null) {
			for (String provider : manager.getAllProviders()) {
				try {
					Location known = manager.getLastKnownLocation(provider);
					if (known != null && (best == null || known.getTime() > best.getTime())) {
						best = known;
					}
				} catch (SecurityException e) {
					// No permission for this provider: no fix from it.
				}
			}
		}
		return best;
	}

	public interface OnInrixReadyListener {
		void onInrixReady();
	}
}
