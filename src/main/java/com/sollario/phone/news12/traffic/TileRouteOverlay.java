package com.sollario.phone.news12.traffic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.inrix.sdk.model.GeoPoint;
import com.inrix.sdk.model.Route;
import com.inrix.sdk.model.RoutesCollection;
import com.inrix.sdk.model.TripInformation;
import com.sentinelbd.news12.R;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Draws one route of a RoutesCollection on the map: its line as a tile overlay, coloured like the
 * route list by its traffic, a green pin at the start and a pin with the destination name at the
 * end, and moves the camera to show the whole route.
 */
public class TileRouteOverlay
{
	private static final int TILE_SIZE = 256;

	// Route line width and the space kept around the route when the camera frames it, in dp.
	private static final float LINE_WIDTH = 6;

	private static final int FRAME_PADDING = 48;

	private Context context;

	private GoogleMap map;

	private TileOverlay routeOverlay;

	private Marker startMarker;

	private Marker endMarker;

	public TileRouteOverlay(Context context, GoogleMap map)
	{
		this.context = context;
		this.map = map;
	}

	/**
	 * Replaces any route shown before. An index with no route shows nothing.
	 */
	public void displayRoute(RoutesCollection routes, String destinationName, int selectedRoute)
	{
		clear();
		if (routes == null || routes.getRoutes() == null || selectedRoute < 0 || selectedRoute >= routes.getRoutes().size())
		{
			return;
		}
		Route route = routes.getRoutes().get(selectedRoute);
		List<GeoPoint> points = route.getPoints();
		if (points == null || points.isEmpty())
		{
			return;
		}

		float density = context.getResources().getDisplayMetrics().density;
		routeOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(new RouteTileProvider(points, routeColour(route), LINE_WIDTH * density)));

		GeoPoint start = points.get(0);
		GeoPoint end = points.get(points.size() - 1);
		startMarker = map.addMarker(new MarkerOptions()
				.position(new LatLng(start.getLatitude(), start.getLongitude()))
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
		endMarker = map.addMarker(new MarkerOptions()
				.position(new LatLng(end.getLatitude(), end.getLongitude()))
				.title(destinationName)
				.snippet(route.getSummary() != null ? route.getSummary().getText() : null)
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

		LatLngBounds.Builder bounds = LatLngBounds.builder();
		for (GeoPoint point : points)
		{
			bounds.include(new LatLng(point.getLatitude(), point.getLongitude()));
		}
		try
		{
			map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), (int) (FRAME_PADDING * density)));
		}
		catch (IllegalStateException ex)
		{
			// The map has not been laid out yet, so it cannot frame the bounds; centre on the
			// destination instead.
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(end.getLatitude(), end.getLongitude()), 12));
		}
	}

	/**
	 * Removes the route line and both pins.
	 */
	public void clear()
	{
		if (routeOverlay != null)
		{
			routeOverlay.remove();
			routeOverlay = null;
		}
		if (startMarker != null)
		{
			startMarker.remove();
			startMarker = null;
		}
		if (endMarker != null)
		{
			endMarker.remove();
			endMarker = null;
		}
	}

	// The same colours as the route list's traffic indicator.
	private int routeColour(Route route)
	{
		TripInformation.TravelTime.RouteQuality[] quality = TripInformation.TravelTime.RouteQuality.values();
		switch (quality[route.getRouteQuality()])
		{
			case FREE_FLOW:
				return ContextCompat.getColor(context, R.color.bright_green);
			case HEAVY:
			case MODERATE:
				return ContextCompat.getColor(context, R.color.bright_orange);
			case STOP_AND_GO:
				return ContextCompat.getColor(context, R.color.bright_red);
			case CLOSED:
				return Color.BLACK;
			default:
				return ContextCompat.getColor(context, R.color.grey_background);
		}
	}

	/**
	 * Draws the route line on each 256 pixel Web Mercator tile it crosses.
	 */
	private static class RouteTileProvider implements TileProvider
	{
		private final double[] worldX;

		private final double[] worldY;

		private final int colour;

		private final float lineWidth;

		RouteTileProvider(List<GeoPoint> points, int colour, float lineWidth)
		{
			this.colour = colour;
			this.lineWidth = lineWidth;
			worldX = new double[points.size()];
			worldY = new double[points.size()];
			// Each point as a fraction of the world's width and height, 0,0 at the top left.
			for (int i = 0; i < points.size(); i++)
			{
				double sin = Math.sin(Math.toRadians(points.get(i).getLatitude()));
				worldX[i] = (points.get(i).getLongitude() + 180.0) / 360.0;
				worldY[i] = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
			}
		}

		@Override
		public Tile getTile(int x, int y, int zoom)
		{
			double scale = TILE_SIZE * Math.pow(2, zoom);
			float[] px = new float[worldX.length];
			float[] py = new float[worldY.length];
			boolean crosses = false;
			for (int i = 0; i < worldX.length; i++)
			{
				px[i] = (float) (worldX[i] * scale - x * TILE_SIZE);
				py[i] = (float) (worldY[i] * scale - y * TILE_SIZE);
				if (i > 0)
				{
					crosses |= Math.max(px[i], px[i - 1]) >= -lineWidth && Math.min(px[i], px[i - 1]) <= TILE_SIZE + lineWidth
							&& Math.max(py[i], py[i - 1]) >= -lineWidth && Math.min(py[i], py[i - 1]) <= TILE_SIZE + lineWidth;
				}
			}
			if (!crosses)
			{
				return NO_TILE;
			}

			Path path = new Path();
			path.moveTo(px[0], py[0]);
			for (int i = 1; i < px.length; i++)
			{
				path.lineTo(px[i], py[i]);
			}
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(lineWidth);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setColor(colour);

			Bitmap bitmap = Bitmap.createBitmap(TILE_SIZE, TILE_SIZE, Bitmap.Config.ARGB_8888);
			new Canvas(bitmap).drawPath(path, paint);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			bitmap.recycle();
			return new Tile(TILE_SIZE, TILE_SIZE, png.toByteArray());
		}
	}
}
