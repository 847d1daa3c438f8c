/*
 * Places one icon per traffic incident on a circle around the centre of a RelativeLayout and
 * animates each icon outwards from the centre. createTheCircle reads the layout's size, so before
 * measurement the centre would fall at the top-left corner. It starts one background thread per
 * icon, which posts position updates through a shared Handler, and circleUp computes each
 * position. Tapping an icon opens an incident dialog whose buttons report back through
 * TrafficButtonCallback.
 */
package com.sollario.phone.news12.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.inrix.sdk.model.Incident;
import com.sollario.phone.news12.dialogs.TrafficIncidentDescriptionDialog;
import com.sollario.phone.news12.traffic.IncidentViewModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CircularLayoutFunctions {
	private int dim;
	private Context context;
	private final double PI = Math.PI;
	private RelativeLayout layout;
    private int RADIUS;
    private ArrayList<Drawable> icons = null;
    private ArrayList<Incident> incidents;
    private ArrayList<IncidentViewModel> viewModels;
    private double circumference;
    /**
     * A no-argument Handler binds to the constructing thread's looper, so the posted position
     * updates run on that thread.
     */
    private Handler mHandler = new Handler();
    private TrafficButtonCallback callback;
    
    
    
    public CircularLayoutFunctions(Context context, RelativeLayout layout, ArrayList<Drawable> icons, ArrayList<Incident> incidents, ArrayList<IncidentViewModel> viewModels, TrafficButtonCallback callback) {
    	this.context = context;
    	this.layout = layout;
    	this.icons = icons;
    	this.incidents = incidents;
    	this.viewModels = viewModels;
    	this.callback = callback;
    }
    
    public void createTheCircle(){
    	final int x = layout.getWidth() / 2;
		final int y = layout.getHeight() / 2;
				
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Converts 100 density-independent pixels to pixels. Example: density 2.0 gives 200 px, a
        // circumference of about 1257 px, and icons 66 px square.
        RADIUS = (int) (100 * metrics.density);
        
		circumference = 2 * PI * RADIUS;
		dim = RADIUS / 3;
		
		
		// icons and viewModels are read at the same index as incidents, so each needs at least as
		// many entries.
		for(int i =0; i<incidents.size(); i++){
			final int index = i;
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dim, dim);
			final ImageView img = new ImageView(context);
			img.setImageDrawable(icons.get(i));
					
			// The tag holds the index that the click handler uses to find the incident and its
			// view model.
			img.setTag(i);
			
			// Starts the icon horizontally centred and one icon size above the centre, until the
			// first animation step moves it.
			params.topMargin = (y - params.height / 2) - dim;
			params.leftMargin = x - params.width / 2;
	        
	 
	        img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					final Incident item = incidents.get((Integer)arg0.getTag());
					final IncidentViewModel model = viewModels.get((Integer)arg0.getTag());
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					String tempT = null;
					if(item != null){
						tempT = df.format(item.getStartTime());
					}
					
					TrafficIncidentDescriptionDialog.Builder builder = new TrafficIncidentDescriptionDialog.Builder(context);
					TrafficIncidentDescriptionDialog dialog = builder.create();
					// Falls back to the view model's start time when there is no incident. The
					// dialog listener ignores its argument and acts on the captured view model:
					// confirm passes true to reviewIncident and clear passes false.
					dialog.withTime(tempT == null ? model.getStartTime() : tempT )
					.withShortDescription(item != null ? item.getShortDescription() : "")
					.withIcon(((ImageView)arg0).getDrawable())
					.withFullDescription(item != null ? item.getFullDescription() : "")
					.withListener(new TrafficIncidentDescriptionDialog.IncidentDialogListener() {
						
						@Override
						public void deleteBtn(IncidentViewModel incident) {
							callback.deleteIncident(model);
						}
						
						@Override
						public boolean confirmBtn(IncidentViewModel incident) {
							return callback.reviewIncident(model, true);
						}
						
						@Override
						public boolean clearBtn(IncidentViewModel incident) {
							return callback.reviewIncident(model, false);
						}
					}).withIncident(model).show();
				}
			});
	        
			layout.addView(img, params);
			
			// Animate the icon outwards from the centre until it reaches the full radius
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Grows radius one pixel per pass with a 5 ms pause. Each icon's thread keeps
					// its own radius.
					int localRadius = 0;
					// With RADIUS at 200 px this is 200 steps of at least 5 ms each, about one
					// second, and all icons animate in parallel.
					while(localRadius<RADIUS){
				        localRadius++;
				        final int currentRadius = localRadius;
						
						mHandler.post(new Runnable() {								
						
								@Override
								public void run() {
									// Every post mutates the same params object, so the final post
									// leaves the icon at the full radius.
									circleUp(circumference/incidents.size(), index,params, x,y,currentRadius); 
					        		img.setLayoutParams(params);    
								}
							});
				        
				        try{
							Thread.sleep(5);
						} catch(Exception e){
							e.printStackTrace();
						}
				        
				   }
				}
			}).start();
		}     
    }
    
    // Positions the view on the circle at the angle matching its index
    private void circleUp(double portion, int currIndex, RelativeLayout.LayoutParams params, int x1, int y1, int Radius){
    	// Arc length up to this index. theta is that arc divided by RADIUS, which is 2π × index /
    	// count, so the angle stays fixed while Radius grows.
    	double current = portion*currIndex;
    	double theta = 0;
		for(int i = 1; i<=4; i++){
			if(current<=(circumference/4)*i){
				theta = portion/RADIUS*currIndex;
				break;
			}
		}
		// Trace with four icons: index 0 gives theta 0 and sits Radius above the centre, index 1
		// gives π/2 and sits to the left, index 2 below and index 3 to the right, so the icons run
		// anticlockwise from the top.
		double y = (double) (Radius* Math.cos(theta));
		double x = (double) (Radius* Math.sin(theta));
		int X = (int) (x1 + (-x)); 
		int Y = (int) (y1 + (-y)); 
		
		// Subtracting half the size puts the icon's centre on the computed point.
		params.topMargin = Y-params.height/2;
		params.leftMargin = X-params.width/2;
    }
    
    public interface TrafficButtonCallback{
    	public boolean reviewIncident(IncidentViewModel incident, boolean shouldDelete);
    	public void deleteIncident(IncidentViewModel incident);
    }
    
}
