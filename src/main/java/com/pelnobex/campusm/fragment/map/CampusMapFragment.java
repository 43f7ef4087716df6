package com.pelnobex.campusm.fragment.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.GUIElement.CampusmMapViewer;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.helper.PermissionsHelper;
import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.HttpClientGenerator;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.ImageLoader;
import com.pelnobex.campusm.util.LocationHelper;
import com.pelnobex.campusm.util.Utils;
import com.pelnobex.campusm.util.cmGPSListener;

import helpers.BundleHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * class used to display the interactive map
 */
public class CampusMapFragment extends Fragment implements ICampusMapClickListener , View.OnClickListener, IDeleteFavListener, cmGPSListener
{
	private static final long serialVersionUID = 8421552369061417690L;

	CampusmMapViewer campusMapViewer;

	private HashMap mapDetails;
	private ArrayList markerViews;
	ArrayList positionCodes;
	private RelativeLayout rootLayout;
	private boolean suppressClicks, locationShown = false,hasUserLocation=false;
	private String pageTitle;
	String mapCode, locCode, posCode;
	private double[] userLatLong = new double[] { 0.0, 0.0 };
	private ImageView userLocationView;
	cmApp app;
	Bitmap mapBitmap;
	private Bitmap markerBitmap;
	ImageLoader imageLoader;
	View popupView;
	LinearLayout permissionDeniedView;
	ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	private TextView placeholderTitleView,placeholderDetailView;
	
	boolean awaitingStoragePermission=false;
	boolean downloadingMap=false;

	//map boundaries, filled in by displayCurrentLocation
	float topLeftLat = 0.0F;
	float topLeftLong = 0.0F;
	float bottomRightLat = 0.0F;
	float bottomRightLong = 0.0F;
	
	@Override
	public String toString()
	{
		return("Map");
	}
	
	public CampusMapFragment()
	{
	}
	
	/**
	 * allows the application to show a marker at the user's current location
	 * @param currentImageMatrix, the current matrix the image is using to draw itself
	 * @param imageWidth, the original width of the image
	 * @param imageHeight, the original height of the image
	 * @param location, the user's current location in the form of a Location object
	 */
	final void placeUserMarker(float[] currentImageMatrix, int imageWidth, int imageHeight, Location location)
	{
		// The map's on-screen size is its bitmap size times the current matrix scale, so the pixel
		// steps below follow the zoom level.
		int actualWidth=(int) (imageWidth * currentImageMatrix[Matrix.MSCALE_X]);
		int actualHeight=(int) (imageHeight * currentImageMatrix[Matrix.MSCALE_Y]);

		float currentLatitude,currentLongitude;
		
		//get the user's current lat & long
		currentLatitude = (float) cmApp.currentLocation.getLatitude();
		currentLongitude = (float) cmApp.currentLocation.getLongitude();
		
		//if the Location object is not null, this overrides the cmApp.currentLocation
		if(location != null)
		{
			currentLatitude = (float) location.getLatitude();
			currentLongitude = (float) location.getLongitude();
		}
		
		//get the top left/bottom right lat/lng values from the campusmapList
		float topLeftLat = Float.parseFloat((String) mapDetails.get("tlLat"));
		float topLeftLong = Float.parseFloat((String) mapDetails.get("tlLong"));
		float bottomRightLat = Float.parseFloat((String) mapDetails.get("brLat"));
		float bottomRightLong = Float.parseFloat((String) mapDetails.get("brLong"));
		
		//determine the amount of difference a single pixel will represent in latitude and longditude
		float latPerPixel = (bottomRightLat - topLeftLat) / actualHeight;
		float lonPerPixel = (bottomRightLong - topLeftLong) / actualWidth;
		
		//default the x and y to the centre of the map
		int x=actualWidth/2;
		int y=actualHeight/2;
		
		//if the user's current lat/lng are within the coordinates of the map our user is on, calculate a more accurate x/y point
		if (currentLatitude <= topLeftLat && currentLatitude >= bottomRightLat)
		{
			y = (int) ((currentLatitude - topLeftLat) / latPerPixel);
		}
		
		if (currentLongitude >= topLeftLong && currentLongitude <= bottomRightLong)
		{
			x = (int) ((currentLongitude - topLeftLong) / lonPerPixel);
		}
		
		//adjust the x/y coordinates to use the map image matrix
		float dY = currentImageMatrix[Matrix.MTRANS_Y];
		float dX = currentImageMatrix[Matrix.MTRANS_X];
		
		
		if(locationShown)
			userLocationView.setVisibility(View.VISIBLE);
		// The marker is shifted left by half its width and up by its full height so that the
		// bottom centre of the pin sits on the point.
		userLocationView.setX(x + dX - (userLocationView.getWidth()/2));
		userLocationView.setY(y + dY - (userLocationView.getHeight()));
		
	}
	
	/**
	 * This method determine the scale at which to fit the map to show all points, as well as how the fit the points
	 */
	final void fitMapToMarkers(){
		
		if(mapBitmap==null)
			return;
		//get the top left/bottom right lat/lng values from the campusmapList
		float topLeftLat = Float.parseFloat((String) mapDetails.get("tlLat"));
		float topLeftLong = Float.parseFloat((String) mapDetails.get("tlLong"));
		float bottomRightLat = Float.parseFloat((String) mapDetails.get("brLat"));
		float bottomRightLong = Float.parseFloat((String) mapDetails.get("brLong"));
		
		
		//if there is one position code, then focus in on that one point
		if((positionCodes!=null)&&(positionCodes.size()!=0)){
			if(positionCodes.size()==1){
				HashMap<String, String> positionDetails=app.dh.getLocFromPosCode((String) positionCodes.get(0), app.profileId);
				int imageWidth=mapBitmap.getWidth();
				int imageHeight=mapBitmap.getHeight();
				
				// Bad coordinates give NaN, which fails the bounds tests below, so the centre is kept.
				float lat=Float.NaN, lng=Float.NaN;
				try {
					lat=Float.parseFloat(positionDetails.get("latitude"));
					lng=Float.parseFloat(positionDetails.get("longitude"));
				} catch (Exception ex) { ex.printStackTrace(); }
				
				int y=imageHeight/2;
				int x=imageWidth/2;
				
				//if the user's current lat/lng are within the coordinates of the map our user is on, calculate a more accurate x/y point
				if (lat <= topLeftLat && lat >= bottomRightLat)
				{
					// This mapping uses the unscaled bitmap size, because the viewer is given a
					// start point and a scale of 1 rather than screen coordinates.
					float latPerPixel = (bottomRightLat - topLeftLat) / imageHeight;
					y = (int) ((lat - topLeftLat) / latPerPixel);

				}
				
				if (lng >= topLeftLong && lng <= bottomRightLong)
				{
					float lngPerPixel = (bottomRightLong - topLeftLong) / imageWidth;
					x = (int) ((lng - topLeftLong) / lngPerPixel);
				}
				
				
				campusMapViewer.setStartCenterPoint(new Point(x, y));
				campusMapViewer.setSaveScale(1f);
			}
			else{
				
				//get the current scale
				Matrix currentMatrix=campusMapViewer.getImageMatrix();
				float[] matrix = new float[9];
				currentMatrix.getValues(matrix);
				
				ArrayList markerPositions = new ArrayList();
				//retrieve the Location objects to generate the markers
				if (positionCodes != null)
				{
					for (String code : (ArrayList<String>) positionCodes)
					{
						HashMap<String, String> position = app.dh.getLocFromPosCode(code, app.profileId);
						markerPositions.add(position);
					}
				}
				int imageWidth=mapBitmap.getWidth();
				int imageHeight=mapBitmap.getHeight();
				
				int x=0;
				int y=0;
				
				// The min and max start at opposite extremes, so the first marker sets all four
				// bounds. An empty list never reaches this branch.
				int maxX=Integer.MIN_VALUE;
				int minX=Integer.MAX_VALUE;
				int maxY=Integer.MIN_VALUE;
				int minY=Integer.MAX_VALUE;
				
				//locate the markers onto the map image
				for (HashMap location : (ArrayList<HashMap>) markerPositions)
				{
					// Bad coordinates give NaN, which fails the bounds tests below, so the centre is used.
					float currentLatitude = Float.NaN, currentLongitude = Float.NaN;
					try {
						currentLatitude = Float.parseFloat((String) location.get("latitude"));
						currentLongitude = Float.parseFloat((String) location.get("longitude"));
					} catch (Exception ex) { ex.printStackTrace(); }

					//determine the amount of difference a single pixel will represent in latitude and longditude
					float latPerPixel = (bottomRightLat - topLeftLat) / imageHeight;
					float lonPerPixel = (bottomRightLong - topLeftLong) / imageWidth;
					
					//default the x and y to the centre of the map
					x = imageWidth/2;
					y = imageHeight/2;
					
					//if the user's current lat/lng are within the coordinates of the map our user is on, calculate a more accurate x/y point
					if (currentLatitude <= topLeftLat && currentLatitude >= bottomRightLat)
					{
						y = (int) ((currentLatitude - topLeftLat) / latPerPixel);

					}
					
					if (currentLongitude >= topLeftLong && currentLongitude <= bottomRightLong)
					{
						x = (int) ((currentLongitude - topLeftLong) / lonPerPixel);
					}
					
					//set initial values
					minX=Math.min(minX, x);
					maxX=Math.max(maxX, x);
					
					minY=Math.min(minY, y);
					maxY=Math.max(maxY, y);
				}
				
				
				int height=maxY-minY;
				int width=maxX-minX;
				
				// This is the zoom at which the marker box fills the map. For example, markers
				// spanning 200 by 400 pixels on a 1000 by 1000 image give wScale 5 and hScale
				// 2.5, and the smaller, 2.5, is chosen so that the whole box is in view.
				float hScale=(imageHeight*1f/height*1f);
				float wScale=(imageWidth*1f/width*1f);
				
				float scale=(wScale<hScale)?wScale:hScale;
				
				// Markers spread over the whole map give a ratio below the viewer's minimum scale,
				// and tightly grouped ones a very large one: it is kept between the two.
				if(scale<campusMapViewer.getMinScale()){
					scale=campusMapViewer.getMinScale();
				}
				if(scale>CampusmMapViewer.MAX_ZOOM_LEVEL){
					scale=CampusmMapViewer.MAX_ZOOM_LEVEL;
				}
				
				//apply the scale to the matrix
				currentMatrix.postScale(scale,scale);
				
				//work out the new point to make the center point
				Point point=new Point();
				// The centre of the marker bounding box, in unscaled image pixels, becomes the
				// point the viewer starts on.
				point.x=Math.round(minX+width/2f);
				point.y=Math.round(minY+height/2f);
				
				campusMapViewer.setStartCenterPoint(point);
				campusMapViewer.setSaveScale(scale);
				//save the matrix with the new calculations
				campusMapViewer.setMatrix(currentMatrix);
				
				// Markers already in the layout are moved to match the new matrix.
				adjustPan(currentMatrix);
				
				campusMapViewer.postInvalidate();
				rootLayout.postInvalidate();
			}
		}
		else{
			//set the start center point in the middle of the map
			int imageWidth=mapBitmap.getWidth();
			int imageHeight=mapBitmap.getHeight();
			
			int x=imageWidth/2;
			int y=imageHeight/2;
			campusMapViewer.setStartCenterPoint(new Point(x, y));
			campusMapViewer.setSaveScale(1f);
		}
		
		
	}
	
	private Bitmap loadMapImage(String imageCode){
		File directory = null;

    	directory = Utils.GetFileCacheDir(getContext(),"cmImageCacheDir");
		if(!directory.exists()){
			directory.mkdirs();
		}

    	// The cache file is named by the hash code of the image key at size "XL", so it must match
    	// the name the image cache writes under.
    	File file=new File(directory, String.valueOf(BundleHelper.getImageKey(imageCode, "XL").hashCode()));
    	Bitmap bitmap=null;

		try
		{
			//obtain the device screen size
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;

			//load the image from the cached file, scale it to fit the screen size
			
		    FileInputStream fis = new FileInputStream(file);
		    Bitmap decoded = BitmapFactory.decodeStream(fis, null, null);
		    float ratio=decoded.getWidth()/(float)decoded.getHeight();
		    
		    int width;
		    int height;
		    
		    // Scales the image to fit inside the screen while keeping its aspect ratio. For
		    // example, on a 1080 by 1920 screen (ratio 0.5625), an image with ratio 1.5 is
		    // narrower than the screen's height allows, so it becomes 1080 by 720.
		    if((screenWidth/(float)screenHeight)>ratio){
		    	width=(int)(screenHeight*ratio);
		    	height=screenHeight;
		    }
		    else{
		    	width=screenWidth;
		    	height=(int)(screenWidth/ratio);
		    }
		    
		    bitmap=Bitmap.createScaledBitmap(decoded, width, height, true);
		}
		catch (Exception ex){/*maybe the image failed to load ...*/}
		
		return bitmap;
	}
	
	/**
	 * Downloads a map image into the file cache under the name the map screens read it from,
	 * unless it is there already; true when the file is there afterwards.
	 */
	static boolean cacheMapImage(Context context, String imageCode){
		File directory = Utils.GetFileCacheDir(context,"cmImageCacheDir");
		if(!directory.exists()){
			directory.mkdirs();
		}
		File file=new File(directory, String.valueOf(BundleHelper.getImageKey(imageCode, "XL").hashCode()));
		if(file.exists())
			return true;
		try
		{
			InputStream in = HttpClientGenerator.openConnectionCheckRedirects(HttpClientGenerator.getHttpURLConnection(imageCode, "GET"));
			FileOutputStream out = new FileOutputStream(file);
			Utils.CopyStream(in, out);
			out.close();
			in.close();
			return true;
		}
		catch (Exception ex)
		{
			file.delete();
			return false;
		}
	}

	/**
	 * Fetches the map image in the background when it could not be loaded from the cache, then
	 * lays the map and its markers out again.
	 */
	void downloadMap(){
		if((mapBitmap!=null)||(downloadingMap)||(mapDetails==null)||(mapDetails.get("img")==null))
			return;
		downloadingMap=true;
		new Thread(new MapUiTaskRunnable(7,this,mapDetails.get("img"))).start();
	}

	private String getMarkerImageCode(String mapCode){
		ArrayList<Object> categories=app.dh.getCats(mapCode, app.profileId);
		
		String myLocCode="";
		if ((locCode == null) || (locCode.length() == 0))
		{
			if ((posCode != null) && (posCode.length() > 0))
			{
				HashMap<String, String> position = app.dh.getLocFromPosCode(posCode, app.profileId);
				// Without a category code, the category of the position is used.
				myLocCode=(String) position.get("locCode");
			}
		}
		else
			myLocCode=locCode;
		
		for(HashMap category : (ArrayList<HashMap>) (ArrayList) categories){
			if((myLocCode != null) && (myLocCode.length() > 0))
			{
				if ((myLocCode).equals(category.get("code")))
					return (String) category.get("img");
			}
		}
		
		return "";
	}
	
	/**
	 * loads the map of locations display from the embedded campusmMapList and assigns it to the containers background
	 */
	final void loadMapWithPositions()
	{
		for (HashMap map : (ArrayList<HashMap>) (ArrayList) app.dh.getMaps(app.profileId))
		{
			if (map.get("code").equals(mapCode))
			{
				mapDetails = map;
				if (map.get("img") != null)
				{
					mapBitmap=loadMapImage((String) mapDetails.get("img"));
					//simulate a campusmMapList object for the locations passed in
					ArrayList singlePosition = new ArrayList();
					// positionCodes must be non-null here; refreshMap only calls this when the
					// list is non-empty.
					for (String code : (ArrayList<String>) positionCodes)
					{
						HashMap<String, String> position = app.dh.getLocFromPosCode(code, app.profileId);
						singlePosition.add(position);
					}
					setupCampusMapImage(mapBitmap,singlePosition);
				}
				break;
			}
		}
	}
	
	/**
	 * Reloads the map and its markers, then fits the view. Without a position list, clicks on
	 * markers are suppressed, so a single location shows no popup.
	 */
	final void refreshMap(){
		
		if ((positionCodes != null) && (positionCodes.size() != 0)){
			loadMapWithPositions();
		}
		else{
			loadMapWithLocation();
			suppressClicks=true;
		}
		
		// This runs after the load so that mapBitmap and mapDetails are set. fitMapToMarkers
		// returns early when no bitmap has loaded.
		fitMapToMarkers();

		// A map image not in the cache yet is downloaded, and the map is laid out again then.
		if(mapBitmap==null)
			downloadMap();

		// The saved location is reapplied after fitting, because fitting resets the start point
		// and the scale.
		if(hasUserLocation){
			panToUserLocation(userLatLong[0], userLatLong[1]);
		}
	}
	
	final void loadMapWithLocation()
	{	
		for (HashMap map : (ArrayList<HashMap>) (ArrayList) app.dh.getMaps(app.profileId))
		{
			if (map.get("code").equals(mapCode))
			{
				mapDetails = map;
				if (map.get("img") != null)
				{
					mapBitmap=loadMapImage((String) mapDetails.get("img"));
					//simulate a campusmMapList object for the locations passed in
					ArrayList singlePosition = new ArrayList();
					if (posCode != null)
					{
						HashMap<String, String> position = app.dh.getLocFromPosCode(posCode, app.profileId);
						singlePosition.add(position);
					}
					setupCampusMapImage(mapBitmap,singlePosition);
					// positionCodes is filled only after the markers exist, so that fitting and
					// panning then treat the single location as a one-item list.
					if (posCode != null){
						positionCodes = new ArrayList();
						HashMap<String, String> position = app.dh.getLocFromPosCode(posCode, app.profileId);
						positionCodes.add((String) position.get("posCode"));
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Uses the map bound fields that displayCurrentLocation fills in. Until that has run they are
	 * all zero, and the mapping falls back to the map centre.
	 */
	private void panToUserLocation(double lat, double lng){
		if((campusMapViewer==null)||(mapBitmap==null))
			return;
		Matrix matrix = campusMapViewer.getImageMatrix();
		float[] currentMatrix = new float[9];
		matrix.getValues(currentMatrix);
		
		// The size here comes from the saved scale rather than the matrix scale, unlike adjustPan.
		int width = (int) (mapBitmap.getWidth() * campusMapViewer.getSaveScale());
		int height = (int) (mapBitmap.getHeight() * campusMapViewer.getSaveScale());
		
		float latPerPixel = (bottomRightLat - topLeftLat) / height;
		float lonPerPixel = (bottomRightLong - topLeftLong) / width;
		
		int x=width/2;
		int y=height/2;
		
		//if the user's current lat/lng are within the coordinates of the map our user is on, calculate a more accurate x/y point
		if (lat <= topLeftLat && lat >= bottomRightLat)
			y = (int) ((lat - topLeftLat) / latPerPixel);

		if (lng >= topLeftLong && lng <= bottomRightLong)
			x = (int) ((lng - topLeftLong) / lonPerPixel);
		
		// The user marker view is created once and reused. onCreateView clears it, so a recreated
		// view builds a new one.
		if(userLocationView==null){
			
			userLocationView=new ImageView(getActivity());
			userLocationView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			userLocationView.setAdjustViewBounds(false);
			userLocationView.setImageDrawable(getResources().getDrawable(R.drawable.ic_user_location));
			rootLayout.addView(userLocationView);
		}
		
		userLocationView.setVisibility(View.VISIBLE);
		
		float dY = currentMatrix[Matrix.MTRANS_Y];
		float dX = currentMatrix[Matrix.MTRANS_X];
		
		userLocationView.setX(x + dX - (userLocationView.getWidth()/2));
		userLocationView.setY(y + dY - (userLocationView.getHeight()));
		
		
		campusMapViewer.panToCurrentLocation(x, y, getResources().getDrawable(R.drawable.ic_user_location).getMinimumWidth(), getResources().getDrawable(R.drawable.ic_user_location).getIntrinsicHeight());
	}
	
	@SuppressLint("NewApi")
	@Override
	public void adjustPan(Matrix matrix)
	{
		if(mapBitmap==null)
			return;
		float[] currentMatrix = new float[9];
		matrix.getValues(currentMatrix);
		
		//get the top left/bottom right lat/lng values from the campusmapList
		float topLeftLat = Float.parseFloat((String) mapDetails.get("tlLat"));
		float topLeftLong = Float.parseFloat((String) mapDetails.get("tlLong"));
		float bottomRightLat = Float.parseFloat((String) mapDetails.get("brLat"));
		float bottomRightLong = Float.parseFloat((String) mapDetails.get("brLong"));
		
		//retrieve the Location objects to generate the markers
		ArrayList markerPositions = new ArrayList();
		if (positionCodes != null)
		{
			for (String code : (ArrayList<String>) positionCodes)
			{
				HashMap<String, String> position = app.dh.getLocFromPosCode(code, app.profileId);
				markerPositions.add(position);
			}
		}
		
		int imageWidth=mapBitmap.getWidth();
		int imageHeight=mapBitmap.getHeight();
		
		//locate the markers onto the map image
		int counter = 0;
		for (Object marker : markerPositions)
		{
			try
			{
				//instantiate and setup the marker image
				HashMap location = (HashMap) marker;
				
				int actualWidth=(int) (imageWidth * currentMatrix[Matrix.MSCALE_X]);
				int actualHeight=(int) (imageHeight * currentMatrix[Matrix.MSCALE_Y]);
				
				float currentLatitude = Float.parseFloat((String) location.get("latitude"));
				float currentLongitude = Float.parseFloat((String) location.get("longitude"));

				//determine the amount of difference a single pixel will represent in latitude and longditude
				float latPerPixel = (bottomRightLat - topLeftLat) / actualHeight;
				float lonPerPixel = (bottomRightLong - topLeftLong) / actualWidth;
				
				//default the x and y to the centre of the map
				int x=actualWidth/2;
				int y=actualHeight/2;
				
				//if the user's current lat/lng are within the coordinates of the map our user is on, calculate a more accurate x/y point
				if (currentLatitude <= topLeftLat && currentLatitude >= bottomRightLat)
				{
					y = (int) ((currentLatitude - topLeftLat) / latPerPixel);

				}
				
				if (currentLongitude >= topLeftLong && currentLongitude <= bottomRightLong)
				{
					x = (int) ((currentLongitude - topLeftLong) / lonPerPixel);
				}
				
				ImageView markerImage = (ImageView) markerViews.get(counter);
				float dY = currentMatrix[Matrix.MTRANS_Y];
				float dX = currentMatrix[Matrix.MTRANS_X];
				markerImage.setX((x + dX) - (markerImage.getWidth()/2));
				markerImage.setY((y + dY) - (markerImage.getHeight()));
				
				// The popup is moved only when it is showing for this marker; tags are compared by
				// identity.
				if ((popupView.getVisibility() == View.VISIBLE) && (popupView.getTag() == markerImage.getTag()))
				{
					//realign the info view to be visible at the coordinates it represents
					float pinX = markerImage.getX();
					// The 20-pixel offset matches the one used in realignPopView.
					int xpos = Math.round(pinX + (markerImage.getWidth()/2.0f) - 20.0f);
					int myX = Math.round(popupView.getWidth()/2.0f);
					
					int myHeight = popupView.getHeight();
					int myY = (int) markerImage.getY() - myHeight;
					
					popupView.setX(xpos - myX);
					popupView.setY(myY);
				}
				
				counter++;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		if ((cmApp.currentLocation != null) && (userLocationView != null))
		{
			placeUserMarker(currentMatrix, imageWidth, imageHeight, null);
			rootLayout.postInvalidate();
		}
		else
			rootLayout.postInvalidate();
	}

	@Override
	public void deleteFav(String code)
	{
		if (positionCodes != null)
			positionCodes.remove(code);
	}

	/**
	 * Fills the map bound fields and pans to the user when they are inside the map; otherwise it
	 * shows a message. It does nothing unless location display is on, or when no location is
	 * known.
	 */
	@SuppressLint("NewApi")
	public void displayCurrentLocation()
	{
		//if not showing location, don't do anything
		if(!locationShown)
			return;
		
		//get the top left/bottom right lat/lng values from the campusmapList
		topLeftLat = Float.parseFloat((String) mapDetails.get("tlLat"));
		topLeftLong = Float.parseFloat((String) mapDetails.get("tlLong"));
		bottomRightLat = Float.parseFloat((String) mapDetails.get("brLat"));
		bottomRightLong = Float.parseFloat((String) mapDetails.get("brLong"));
		
		//get the current user's Location information
		Location currentLocation = cmApp.currentLocation;
		
		if(currentLocation != null)
		{
			//if the user is within the boundaries of the map
			if ((currentLocation.getLatitude() <= topLeftLat) && (currentLocation.getLatitude() >= bottomRightLat) &&
					(currentLocation.getLongitude() >= topLeftLong) && (currentLocation.getLongitude() <= bottomRightLong))
			{
				//save the user's location
				double lat=currentLocation.getLatitude();
				double lng=currentLocation.getLongitude();
				userLatLong[0] = lat;
				userLatLong[1]=lng;
				hasUserLocation=true;
				
				panToUserLocation(lat, lng);
			}
			else
			{
				//if user is outside the map's boundaries set flag to false
				hasUserLocation = false;
				
				//display a popup describing that the user is not on the map
				String locationErrorMessage = DataHelper.getDatabaseString(getString(R.string.lp_not_currently_in_location));
				String locationErrorTitle = DataHelper.getDatabaseString(getString(R.string.lp_location_error));

				// Only shown while the fragment is attached to an activity.
				if(getActivity() != null)
					getActivity().runOnUiThread(new ShowMessageDialogRunnable(this,locationErrorMessage,locationErrorTitle));
			}
		}
	}
	
	/**
	 * checks to see if the user's current location falls within the boundaries of the map
	 * @return true if the current location falls within the map's boundaries
	 */
	public boolean isCurrentLocationInCampusmMap()
	{
		//get the top left/bottom right lat/lng values from the campusmapList
		float topLeftLat = Float.parseFloat((String) mapDetails.get("tlLat"));
		float topLeftLong = Float.parseFloat((String) mapDetails.get("tlLong"));
		float bottomRightLat = Float.parseFloat((String) mapDetails.get("brLat"));
		float bottomRightLong = Float.parseFloat((String) mapDetails.get("brLong"));
		
		//get the current user's Location information
		Location currentLocation = cmApp.currentLocation;
		
		if(currentLocation != null)
		{
			//if the user is within the boundaries of the map
			if ((currentLocation.getLatitude() <= topLeftLat) && (currentLocation.getLatitude() >= bottomRightLat) &&
					(currentLocation.getLongitude() >= topLeftLong) && (currentLocation.getLongitude() <= bottomRightLong))
				return true;
		}
		
		return false;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View view)
	{
		if(suppressClicks)
			return;
		
		//this will show the descriptive layout over the view that was clicked
		HashMap position = (HashMap) view.getTag();
		
		//if the view is visible
		if (popupView.getVisibility() == View.VISIBLE)
		{
			//remove the view and set itself to invisible
			HashMap lastPosition = (HashMap) popupView.getTag();
			rootLayout.removeView(popupView);

			//if the last clicked tag was the same as the new one, simply dismiss the view
			if (lastPosition == position)
			{
				popupView.setTag(null);
				return;
			}
		}

		TextView title = (TextView) popupView.findViewById(R.id.title);
		title.setText((CharSequence) position.get("desc"));
		popupView.setTag(position);
		
		//set the listener
		popupView.setOnClickListener(new CampusMapInfoClickListener(this, position));
		// The popup is placed before it is added, so that it does not first show at a stale
		// position.
		realignPopView(view);
		
		//add the view to the container
		rootLayout.addView(popupView);
		
		rootLayout.postInvalidate();
		
		//hide the popup and show it again after a short delay
		popupView.setVisibility(View.INVISIBLE);
		new Handler().postDelayed(new MapUiTaskRunnable(1,this, view), 2);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		
		//inflate the action menu
		inflater.inflate(R.menu.map_basic, menu);
		MenuItem locateMenuItem = menu.findItem(R.id.action_locate);
		
		//change the text based what boolean we are currently on
		if (locationShown)
			locateMenuItem.setTitle(DataHelper.getDatabaseString(getString(R.string.lp_hide_loc)));
		else
			locateMenuItem.setTitle(DataHelper.getDatabaseString(getString(R.string.lp_show_loc)));
		
		LocationMenuItemClickListener listener = new LocationMenuItemClickListener(this);
		locateMenuItem.setOnMenuItemClickListener(listener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		View returnView = inflater.inflate(R.layout.fragment_campus_map_viewer,container,false);
		
		pageTitle = DataHelper.getDatabaseString(getString(R.string.lp_map));
		
		rootLayout = (RelativeLayout) returnView.findViewById(R.id.rootView);
		
		popupView = inflater.inflate(R.layout.include_position_detail_popup, null);
		
		campusMapViewer = (CampusmMapViewer) returnView.findViewById(R.id.campusMap);
		campusMapViewer.setMapClickInterface(this);
		campusMapViewer.setContentDescription(DataHelper.getDatabaseString(getString(R.string.lp_campus_map)));
		
		//load the map, location and possible position code from the passed in arguments
		mapCode = getArguments().getString("mapCode");
		locCode = getArguments().getString("locCode");
		posCode = getArguments().getString("posCode");
		// positionList takes priority over posCode in refreshMap when it is present and non-empty.
		positionCodes = getArguments().getStringArrayList("positionList");
		
		Button switchNavigationButton = (Button) returnView.findViewById(R.id.switchGoogleMaps);
		
		Bundle arguments = getArguments();
		
		//hide the button if the arguments ask for it
		if (arguments.containsKey("hideGoogleMaps") && arguments.getBoolean("hideGoogleMaps"))
			switchNavigationButton.setVisibility(View.GONE);
		else
			//setup the button listener to allow the user to switch to Google Maps
			switchNavigationButton.setOnClickListener(new MapNavigationClickListener(0, this));
		
		//setup the image loader and marker view holder
		app = (cmApp) getActivity().getApplication();
		imageLoader = new ImageLoader(getActivity(),200,R.drawable.bg_imageplaceholder);
		markerViews = new ArrayList();
		userLocationView=null;

		placeholderTitleView=(TextView) rootLayout.findViewById(R.id.tvmapplaceholder);
		placeholderDetailView=(TextView) rootLayout.findViewById(R.id.tvmapplaceholderdetail);

		permissionDeniedView = (LinearLayout) rootLayout.findViewById(R.id.llPermissionDenied);

		placeholderTitleView.setText(getActivity().getString(R.string.lp_storage_permission_denied));
		placeholderDetailView.setText(getActivity().getString(R.string.lp_storage_permission_denied_explanation));
		
		// The location is restored only when HASLOCATION was saved, which onSaveInstanceState does
		// only when a location was known.
		if(savedInstanceState!=null){
			if(savedInstanceState.containsKey("HASLOCATION")){
				hasUserLocation=savedInstanceState.getBoolean("HASLOCATION");
				if(hasUserLocation){
					userLatLong[0]=savedInstanceState.getDouble("USERLAT", 0);
					userLatLong[1]=savedInstanceState.getDouble("USERLONG", 0);
				}
			}
		}

		Dbg.d("CampusMapFragment:onClick","Sending a hit to insight with this hit type:" + cmApp.INSIGHT_HIT_PAGE + "and desc: " + pageTitle);
		app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE,pageTitle);
		setHasOptionsMenu(true);
		
		layoutListener=new CampusMapLayoutListener(this);

		MapPermissionResultListener listener = new MapPermissionResultListener(this, 0);

		// From API 33 on, the map loads without the storage permission result.
		if (PermissionsHelper.checkPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, "_shouldCheckStorage", getActivity().getString(R.string.file_default_permission_rationale), listener) || (Build.VERSION.SDK_INT>=33))
		{
			awaitingStoragePermission=false;
			permissionDeniedView.setVisibility(View.GONE);

			refreshMap();
		}
		else
		{
			//show the permission denied view before refreshing the map
			permissionDeniedView.setVisibility(View.VISIBLE);

			// When the preference is false, a settings dialog is offered. The map still loads, and
			// awaitingStoragePermission makes onResume load it again once access is granted.
			if (SharedPreferencesHelper.getBoolean(getActivity(), "_shouldCheckStorage") == false)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

				builder.setTitle(getActivity().getString(R.string.permission_denied))
						.setMessage(getActivity().getString(R.string.permissions_file_failure))
						.setPositiveButton(getActivity().getString(R.string.permissions_settings), new SettingsDialogClickListener(this, 1))
						.setNegativeButton(getActivity().getString(R.string.generic_cancel), new SettingsDialogClickListener(this, 0));

				refreshMap();

				builder.show();

				awaitingStoragePermission=true;
			}
			else
			{
				refreshMap();
			}
		}
			
		return returnView;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// The bitmap is recycled here, so any later use of mapBitmap must first check it for null.
		if(mapBitmap!=null){
			mapBitmap.recycle();
			mapBitmap=null;
		}
	}

	@Override
	public void onLocationChange(Location location)
	{
		// Updates are skipped until the user marker exists and location display is turned on. The
		// work is moved to the UI thread because listener callbacks may arrive elsewhere.
		if((userLocationView==null)||(!locationShown))
			return;
		
		getActivity().runOnUiThread(new MapUiTaskRunnable(2,this, location));
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume()
	{
		super.onResume();
		
		((FragmentHolder) getActivity()).getSupportActionBar().setTitle(pageTitle);
		
		// The listener is removed before it is added, so repeated resumes do not register it
		// twice.
		if(campusMapViewer.getViewTreeObserver().isAlive()){
			campusMapViewer.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
			campusMapViewer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		}
		
		LocationHelper.addcmGPSListener(this);

		// A favourite removed on the detail screen leaves positionCodes (the arguments' list), so
		// its marker leaves the map too and adjustPan keeps pairing markers with positions.
		for (int i = markerViews.size() - 1; i >= 0; i--)
		{
			View marker = (View) markerViews.get(i);
			if ((positionCodes == null) || !positionCodes.contains(((HashMap) marker.getTag()).get("posCode")))
				rootLayout.removeView((View) markerViews.remove(i));
		}

		if (awaitingStoragePermission)
		{
			//once storage access is available, load the map
			if ((PermissionsHelper.checkPermissionsNoPrompt(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) || (Build.VERSION.SDK_INT>=33)))
			{
				awaitingStoragePermission=false;

				//hide the permission denied view
				permissionDeniedView.setVisibility(View.GONE);

				//refresh the current map view
				refreshMap();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		// Nothing is saved without a known location, and restore then leaves the defaults in
		// place.
		if(hasUserLocation){
			outState.putDouble("USERLAT", userLatLong[0]);
			outState.putDouble("USERLONG", userLatLong[1]);
			outState.putBoolean("HASLOCATION", hasUserLocation);
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		// The listener is removed before GPS is stopped, so this fragment gets no callbacks while
		// it is stopped.
		LocationHelper.removecmGPSListener(this);
		LocationHelper.stopGPS(getActivity());
	}
	
	/**
	 * used to reposition the information pop view on the map based on its x/y values
	 * @param attachedTo, the object the popview is to be attached to
	 */
	@SuppressLint("NewApi")
	public void realignPopView(View attachedTo)
	{
		//realign the info view to be visible at the coordinates it represents
		float pinX = attachedTo.getX();
		int xpos = Math.round(pinX + (attachedTo.getWidth()/2.0f) - 20.0f); //20 is the offset from the x value the popview needs
		int myX = Math.round(popupView.getWidth()/2.0f);
		
		int myHeight = popupView.getHeight();
		int myY = (int) (attachedTo.getY() - myHeight);
		
		popupView.setX(xpos - myX);
		popupView.setY(myY);
	}
	
	public void resetupMapOnMainThread(){
		getActivity().runOnUiThread(new FragmentUpdateRunnable(this, 1));
	}
	
	@SuppressLint("NewApi")
	public void setupCampusMapImage(Bitmap thisImage, ArrayList<Object> locations)
	{
		//get the top left/bottom right lat/lng values from the campusmapList
		float topLeftLat = Float.parseFloat((String) mapDetails.get("tlLat"));
		float topLeftLong = Float.parseFloat((String) mapDetails.get("tlLong"));
		float bottomRightLat = Float.parseFloat((String) mapDetails.get("brLat"));
		float bottomRightLong = Float.parseFloat((String) mapDetails.get("brLong"));

		//set the image for the campus map
		campusMapViewer.setImageBitmap(thisImage);

		//decode the default marker image to be reused for any failed image loads, etc..
		markerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mappindark);

		//locate the markers onto the map image
		if (locations != null)
		{
			for (Object location : locations)
			{
				try
				{
					//instantiate and setup the marker image
					HashMap marker = (HashMap) location;

					// Marker positions use the saved scale and no translation; adjustPan later
					// moves them to match the live matrix.
					int actualWidth=(int) (thisImage.getWidth() * campusMapViewer.getSaveScale());
					int actualHeight=(int) (thisImage.getHeight() * campusMapViewer.getSaveScale());
					
					float currentLatitude = Float.parseFloat((String) marker.get("latitude"));
					float currentLongitude = Float.parseFloat((String) marker.get("longitude"));

					//determine the amount of difference a single pixel will represent in latitude and longditude
					float latPerPixel = (bottomRightLat - topLeftLat) / actualHeight;
					float lonPerPixel = (bottomRightLong - topLeftLong) / actualWidth;
					
					//default the x and y to the centre of the map
					int x=actualWidth/2;
					int y=actualHeight/2;
					
					//if the user's current lat/lng are within the coordinates of the map our user is on, calculate a more accurate x/y point
					if (currentLatitude <= topLeftLat && currentLatitude >= bottomRightLat)
					{
						y = (int) ((currentLatitude - topLeftLat) / latPerPixel);

					}
					
					if (currentLongitude >= topLeftLong && currentLongitude <= bottomRightLong)
					{
						x = (int) ((currentLongitude - topLeftLong) / lonPerPixel);
					}
					
					//get this category's complementary pin/icon
					String markerImageCode=getMarkerImageCode((String) mapDetails.get("code"));
					
					if(markerImageCode!=null){
						if(markerImageCode.length()>0){
							if(!imageLoader.isImageOnCache(markerImageCode)){
								new Thread(new MapUiTaskRunnable(3,this,markerImageCode)).start();
								return;
							}
							else{
								markerBitmap=imageLoader.getBitMapImage(markerImageCode);
							}
						}
					}
					
					ImageView markerImage = new ImageView(getActivity());
					markerImage.setClickable(true);
					markerImage.setOnClickListener(this);
					markerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
					markerImage.setContentDescription((CharSequence) marker.get("desc"));
					markerImage.setAdjustViewBounds(false);
					markerImage.setImageBitmap(markerBitmap);
					markerImage.setTag(marker);
					
					
					// Unlike adjustPan, no pin-tip offset is applied here, so the marker's
					// top-left corner sits on the point until the next pan.
					markerImage.setX(x);
					markerImage.setY(y);

					//add the marker to the container
					rootLayout.addView(markerImage);
					markerViews.add(markerImage);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
		
		// This must follow the markers, since it pans and relies on mapDetails being set.
		displayCurrentLocation();
		
		//request a full redraw to prevent corrupted images
		rootLayout.requestLayout();
	}
	
	/**
	 * Does nothing without the fine location permission. The toggle only changes when the user is
	 * inside the map bounds, so the menu title never flips while the user is off the map.
	 */
	public void toggleShowLocation(MenuItem item)
	{
		//only continue if permission to get the user's current location has been granted
		if (PermissionsHelper.checkPermissionsNoPrompt(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION))
		{
			//if the current location is within the boundaries of the map, proceed to display the location
			if (isCurrentLocationInCampusmMap())
			{
				//flip the boolean and display the user's location, or reset the flag if toggling off
				locationShown = !locationShown;
				
				if (locationShown)
				{
					item.setTitle(DataHelper.getDatabaseString(getString(R.string.lp_hide_loc)));
					
					displayCurrentLocation();
				}
				else
				{
					item.setTitle(DataHelper.getDatabaseString(getString(R.string.lp_show_loc)));
					
					//hide the user location marker
					if(userLocationView!=null){	
						userLocationView.setVisibility(View.GONE);
						rootLayout.postInvalidate();
					}
				}
			}
			//display error
			else
			{
				String locationErrorMessage = DataHelper.getDatabaseString(getString(R.string.lp_not_around_mapped_locations));
				String locationErrorTitle = DataHelper.getDatabaseString(getString(R.string.lp_could_not_locate));

				if(getActivity() != null)
					getActivity().runOnUiThread(new ShowMessageDialogRunnable(this,locationErrorMessage,locationErrorTitle));
			}
		}
	}
	
}
