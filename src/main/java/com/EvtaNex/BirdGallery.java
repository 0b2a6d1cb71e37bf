package com.EvtaNex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Full-screen viewer for one bird's photos, or for a single range map when the "rangemap" extra is
 * non-empty. Drag moves the image, pinch zooms it, and a double tap or the Forward menu item steps
 * to the next photo.
 */
public class BirdGallery extends Activity implements View.OnTouchListener{
	
private static final String TAG = "Touch";

String rmap, zref;
int dtap;
int direction;
char ch;
ImageView birdphoto;
private MyApplication appdb;
public LifeDatabase checklistdb;
int curPhoto, InitPhoto, NoOfPhotos;
private RectF vRect;
private int dwidth, dheight;
Matrix matrix = new Matrix();
Matrix savedMatrix = new Matrix();

int width, height;
float x1, x2;
int containerWidth, containerHeight;
private int TitleBarHeight;
static int picmargin = 5;
String[] fnames;

public static int SampleSize = 1;

Bitmap bmp;

private float m_maxZoom = 3.0f;
private float m_minZoom = 0.4f;
private float[] matrixValues = new float[9];

// The states (events) which the user is trying to perform
static final int NONE = 0;
static final int DRAG = 1;
static final int ZOOM = 2;
static final int TAP = 3;
int mode = NONE;

// these PointF objects are used to record the point(s) the user is touching
PointF start = new PointF();
PointF mid = new PointF();
float oldDist = 1f;
long birdid;

  /** Called when the activity is first created. */
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.birdgallery);
      
      appdb = (MyApplication) getApplication(); 
      checklistdb = appdb.getChecklistdb(); 
      
      // An empty "rangemap" string selects photo mode in switchPhotos, onPause and onResume.
      // fnames is indexed by curPhoto, so it needs at least NoOfPhotos entries.
      fnames = getIntent().getStringArrayExtra("photofiles");
	  InitPhoto = getIntent().getIntExtra("curphoto", 0);
	  NoOfPhotos = getIntent().getIntExtra("noofphotos", 1);
	  rmap = getIntent().getStringExtra("rangemap");
	  
     // Counts consecutive taps. Any release 8 pixels or more from the touch-down point resets it
     // to 0.
     dtap = 0;
     birdphoto = (ImageView) findViewById(R.id.fullphoto);
     // Set the OnTouchListener for the ImageView so we can be notified of touch events
    birdphoto.setOnTouchListener(this);
    // Set the initial matrix to a one pixel translation
    matrix.setTranslate(1, 1);

    // Apply the initial matrix
    birdphoto.setImageMatrix(matrix);
    // Set the scale type to be matrix.  This is required for working with transform matrices
    birdphoto.setScaleType(ImageView.ScaleType.MATRIX);
  }
   
/**
 * Reacts to the user's touch events on the photo:
 * drag to move it, pinch to zoom it, double tap to show the next photo.
 */
public boolean onTouch(View v, MotionEvent event1) {
	WrapMotionEvent event = WrapMotionEvent.wrap(event1);
    	
    // Handle touch events here...
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
    case MotionEvent.ACTION_DOWN:
        // Snapshot taken at touch-down. Each MOVE rebuilds the matrix from it with the whole
        // offset from start, so movements are never added twice.
        savedMatrix.set(matrix);
        start.set(event.getX(), event.getY());
        Log.d(TAG, "mode=DRAG" );
        mode = DRAG;
        break;
    case MotionEvent.ACTION_POINTER_DOWN:
        oldDist = spacing(event);
        Log.d(TAG, "oldDist=" + oldDist);
        // Fingers closer than 10 pixels are ignored, which keeps oldDist well above zero for the
        // scale ratio.
        if (oldDist > 10f) {
            savedMatrix.set(matrix);
            midPoint(mid, event);
            mode = ZOOM;
            Log.d(TAG, "mode=ZOOM" );
        }
        break;
        
    case MotionEvent.ACTION_POINTER_UP:
        // Lifting one of two fingers stops zooming. The remaining finger does not drag until a
        // fresh ACTION_DOWN.
        mode = NONE;
        Log.d(TAG, "mode=NONE pointer_up");
    	break;
    	
    case MotionEvent.ACTION_UP:  
    	Log.d(TAG, "mode=NONE");
        Float moveX = Math.abs(event.getX() - start.x);
        Float moveY = Math.abs(event.getY() - start.y);
        int moveint1 = moveX.intValue();
        int moveint2 = moveY.intValue();
        // A tap moves under 8 pixels on both axes: (5, 3) counts, but (9, 0) resets the counter.
        // There is no time limit, so any two taps in a row make a double tap.
        if ((moveint1 < 8) && (moveint2 < 8)) {		// tap
        	dtap += 1;
        	if (dtap == 2) {
        		dtap = 0;
        		mode = NONE;
        		Log.d(TAG, "Double tap" );
        		direction = +1;
        		switchPhotos();
        		
        	}
        }
        else dtap = 0;
        mode = NONE;
        Log.d(TAG, "mode=NONE pointer_up");
    	
    	break;
        
    case MotionEvent.ACTION_MOVE:
        if (mode == DRAG) {
        	
        	// Start from the touch-down matrix, so x and y below are the total offset since
        	// ACTION_DOWN.
        	matrix.set(savedMatrix);
        	Rect r = new Rect();
            
        	Window window = this.getWindow();
           window.getDecorView().getWindowVisibleDisplayFrame(r);
           int statusBarHeight = r.top;
           int contentViewTop = 
        		     window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
           // The title bar height, added to the lower limit for the image's top edge.
           TitleBarHeight = contentViewTop - statusBarHeight;
        	
           int drawableHeight = birdphoto.getDrawable().getIntrinsicHeight();
           int drawableWidth = birdphoto.getDrawable().getIntrinsicWidth();
           float[] mValues = matrixValues;
        matrix.getValues(mValues);

        	float imageTop = mValues[Matrix.MTRANS_Y];
        	float imageLeft = mValues[Matrix.MTRANS_X];
        	// MSCALE_X also serves for the height, because setRectToRect with CENTER and
        	// postScale(scale, scale) both keep the scale uniform.
        	float origScaleX = mValues[Matrix.MSCALE_X];
        	  
        	  float x = event.getX() - start.x;
        	  float y = event.getY() - start.y;
        	  
         // where the image would be after this move
         RectF orig1 = new RectF(
        				    imageLeft + x, imageTop + y,             // top left
        					imageLeft + x + drawableWidth * origScaleX, imageTop + y + drawableHeight * origScaleX  // bottom right
        					);
        	  
        	  // keep at least picmargin pixels of the image on screen
        	  //right
        	  if (orig1.right < picmargin) {
        		  x += -orig1.right + picmargin;
        	  }
          	//left
          	  if (orig1.left > dwidth - picmargin) {
          		  // With dwidth 480, a left edge at 500 takes 25 off x and leaves the edge at 475.
          		  x -= orig1.left - dwidth + picmargin;
          	  }
          	  //bottom
        	  if (orig1.bottom < picmargin) {
        		  y += -orig1.bottom + picmargin;
        	  }
          	  //Top
          	  if (orig1.top > dheight + TitleBarHeight - picmargin) {
          		  y -= orig1.top - (dheight + TitleBarHeight) + picmargin;
          	  }
          	  
             matrix.postTranslate(x, y); // create the transformation in the matrix of points
        }
        else if (mode == ZOOM) {
            // pinch zooming
            float newDist = spacing(event);
            Log.d(TAG, "newDist=" + newDist);
            if (newDist > 10f) {
                matrix.set(savedMatrix);
                // The ratio is measured against the spacing at ACTION_POINTER_DOWN and applied to
                // the matrix saved then, so zoom does not compound between MOVE events.
                float scale = newDist / oldDist; // setting the scaling of the
                                                // matrix...if scale > 1 means
                                                // zoom in...if scale < 1 means
                                                // zoom out
                // limit the zoom
                matrix.getValues(matrixValues);
                float currentScale = matrixValues[Matrix.MSCALE_X];

               // Keep the total scale within 0.4 to 3.0. At a current scale of 2.0, a ratio of 2.0
               // would give 4.0, so the ratio becomes 1.5 and the result 3.0.
               if (scale * currentScale > m_maxZoom)
                    scale = m_maxZoom / currentScale;
                else if (scale * currentScale < m_minZoom)
                    scale = m_minZoom / currentScale;
              	
               // Zooms about the midpoint taken at ACTION_POINTER_DOWN, not the current one.
               matrix.postScale(scale, scale, mid.x, mid.y);
                
            }
        }
        break;
        }
    // Perform the transformation
    birdphoto.setImageMatrix(matrix); 
    
    // Returning true keeps the later MOVE and UP events of this gesture coming to this listener.
    return true; // indicate event was handled
}


/** Determine the space between the first two fingers */
private float spacing(WrapMotionEvent event) {
   // Needs two pointers in the event. Only ACTION_POINTER_DOWN and moves in ZOOM mode call it.
   float x = event.getX(0) - event.getX(1);
   float y = event.getY(0) - event.getY(1);
   return (float) Math.sqrt(x * x + y *y);
}

/** Calculate the mid point of the first two fingers */
private void midPoint(PointF point, WrapMotionEvent event) {
   float x = event.getX(0) + event.getX(1);
   float y = event.getY(0) + event.getY(1);
   point.set(x / 2, y / 2); 
}

/** Show an event in the LogCat view, for debugging */
private void dumpEvent(WrapMotionEvent event) {
   String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,
      "POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
   StringBuilder sb = new StringBuilder();
   int action = event.getAction();
   // names covers codes 0 to 9, so the masked action must be below 10.
   int actionCode = action & MotionEvent.ACTION_MASK;
   sb.append("event ACTION_" ).append(names[actionCode]);
   if (actionCode == MotionEvent.ACTION_POINTER_DOWN
         || actionCode == MotionEvent.ACTION_POINTER_UP) {
      sb.append("(pid " ).append(action >>
            MotionEvent.ACTION_POINTER_ID_SHIFT);
      sb.append(")" );
   }
   sb.append("[" );
   for (int i = 0; i < event.getPointerCount(); i++) {
      sb.append("#" ).append(i);
      sb.append("(pid " ).append(event.getPointerId(i));
      sb.append(")=" ).append((int) event.getX(i));
      sb.append("," ).append((int) event.getY(i));
      if (i + 1 < event.getPointerCount())
         sb.append(";" );
   }
   sb.append("]" );
   Log.d(TAG, sb.toString());
}

/**
 * Shows the range map when rmap is set. Otherwise it steps curPhoto by direction (+1, -1, or 0 to
 * redisplay) and shows that photo. Nothing changes without storage or for a file not ending in
 * JPG.
 */
private void switchPhotos() {
	if (SDcard.hasStorage(false)) {
		// Get a File that points to the photo or range map on the SD card
		File ecphotosdir;
		if (!rmap.contentEquals("")) ecphotosdir = new File(Environment.getExternalStorageDirectory().toString() 
				+ Constants.RangeDir + rmap);
		else {
			
			String s = "";
			if (NoOfPhotos > 1) {
			// Wraps at both ends: with 4 photos, +1 from 3 gives 0 and -1 from 0 gives 3. Names
			// not ending in JPG, in any case, are skipped, so at least one name must end in JPG.
			while (!s.contentEquals("JPG")) {
				 curPhoto = curPhoto + direction; // move to next photo
				if (curPhoto >= NoOfPhotos ) curPhoto = 0;	// if last photo then go to first
				if (curPhoto < 0) curPhoto = NoOfPhotos - 1;
				String fname = fnames[curPhoto];	
				// Every name needs at least three characters for this suffix test.
				s = fname.substring(fname.length() - 3, fname.length()).toUpperCase();
			}
			}
		 ecphotosdir = new File(Environment.getExternalStorageDirectory().toString() 
				 + Constants.PhotosDir +"/"+ fnames[curPhoto]);

		}
	String fileName = ecphotosdir.getName();
	
	// A range map is only shown if its name also ends in JPG.
	String ext = fileName.substring(fileName.length() - 3, fileName.length()).toUpperCase();
	if (ext.contentEquals("JPG"))
	  {
	   try {
	   // Decode the photo and display it
	   BitmapFactory.Options o = new BitmapFactory.Options();
	   // SampleSize 1 decodes at full size. A value of 2 would halve each side and quarter the
	   // memory.
	   o.inSampleSize = SampleSize;
	   o.inPurgeable = true;
	   o.inScaled = true;
      
	   // create a URL object for the file on the SD card
	   URL url = ecphotosdir.toURL();

	   // Use an InputStream on the URL to get an Image
	   InputStream in = url.openStream();
	   bmp = BitmapFactory.decodeStream(in, null, o);
	   in.close();
       birdphoto.setImageBitmap(bmp);
       height = bmp.getHeight();
       width = bmp.getWidth();
       
       
       Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
       int displayWidth = display.getWidth();  
       int displayHeight = display.getHeight();


 	  RectF srcrect = new RectF(0, 0, width, height);
	   RectF dstrect = new RectF(0, 0, displayWidth, displayHeight);
	   // Fit the whole bitmap to the display, centred, discarding any earlier drag and zoom. For
	   // example, 1600x1200 on a 480x800 display scales by 0.3 to 480x360 and sits 220 pixels
	   // down.
	   matrix.setRectToRect(srcrect, dstrect, Matrix.ScaleToFit.CENTER);
		
		birdphoto.setImageMatrix(matrix);
     
     } catch (IOException e1) {
  	 // On failure only a log line is written, and the previous bitmap and matrix stay.
  	 Log.d("sd.card", "IO Exception");
   }
}}}

/**
 * In photo mode, saves the index so onResume reopens the same photo.
 */
protected void onPause() {
    super.onPause();
    if (rmap.contentEquals("")) {
    	// save the last photo into shared preferences
        SharedPreferences preferences = getSharedPreferences("ChecklistPrefs", Context.MODE_PRIVATE); 
	    	SharedPreferences.Editor editor = preferences.edit(); 
	    	editor.putInt("curphoto", curPhoto);
	    	editor.commit();	
    }
}

@Override
 protected void onResume() {
    super.onResume();
   
    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
    // Cached here for the drag limits in onTouch.
    dwidth = display.getWidth();  
    dheight = display.getHeight();
    vRect = new RectF(0, 0, dwidth, dheight);
    if (rmap.contentEquals("")) {
    	 // restore the last photo shown from shared preferences
    int PageNo; 
    SharedPreferences prefs = getSharedPreferences("ChecklistPrefs", Context.MODE_PRIVATE);  
        
    PageNo = prefs.getInt("curphoto", -1);
    
    // -1 means nothing was saved, so the intent's "curphoto" is used. A saved index always wins
    // over it.
    if ((PageNo < 0)) curPhoto = InitPhoto;
    else curPhoto = PageNo;
    // 0 makes switchPhotos redisplay curPhoto rather than step away from it.
    direction = 0;
    }
    
    switchPhotos();
   }

@Override
public boolean onCreateOptionsMenu(Menu menu) {
	super.onCreateOptionsMenu(menu);
	MenuInflater mi = getMenuInflater();
	mi.inflate(R.menu.birdgallery_menu, menu);
  
	return true;
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	case R.id.bgmnuBack:
	       // Previous photo. Has no effect on which file is shown in range map mode, because
	       // switchPhotos ignores direction there.
	       direction = -1;
	       switchPhotos();
	       return true;
	
	case R.id.bgmnuForward:
	       direction = 1;
	       switchPhotos();
	       return true;
	       
	case R.id.bgmnuHelp:
		
		bdHelpDialog helpdialog = new bdHelpDialog(this);
		((TextView)helpdialog.findViewById(R.id.htext01)).setText(R.string.bghtext01);
		((TextView)helpdialog.findViewById(R.id.Title01)).setText(R.string.birdgalleryhelp);
		helpdialog.show();

		return true;

	
	default:
		return super.onOptionsItemSelected(item);
	}
}

}
