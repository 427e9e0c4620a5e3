/*
 * Hosts a native game engine on an OpenGL ES 2.0 surface, paces its frames at about 30 per second
 * and passes touch input to it. Construction stores the context in a static field, builds the JNI
 * bridge and then runs init, which reads the display size into static fields, installs the context
 * factory and renderer, and loads assets. The renderer runs on the GL thread: onSurfaceCreated
 * hands the stored size and context to JNI.init, and each onDrawFrame sleeps as needed, then calls
 * JNI.gfRender with a fixed step while the static render flag is set. Touches from the UI thread
 * go to the instance's JNIAndroid bridge.
 */
package com.telrivan.dodge.android;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.telrivan.dodge.android.core.LOG;
import com.telrivan.dodge.android.jni.JNI;
import com.telrivan.dodge.android.jni.JNIAndroid;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class LookOutView extends GLSurfaceView{
  private static final boolean DEBUG = false;
  static final String TAG = "GLSurfaceView";
  
  /**
   * Static so the static nested Renderer can pass it to JNI.init; each new view overwrites it.
   */
  private static Context context;

  
  JNI jni;
  
  private static boolean firstRun = true;
  
  private static boolean loading = false;
  
  private static int screenWidth, screenHeight;
  
  /**
   * Starts at -1; onPause moves -1 or 1 to 0, and onResume moves only 0 to 1.
   */
  int glState = -1;
  
  
  private static long startTime, endTime;
  
  /**
   * Read by the GL thread on every frame; while false, frames are still paced but nothing is
   * drawn.
   */
  public static boolean render = true;
  
  private LookOutView.Renderer renderer;
  
    public LookOutView(Context context) {
  	super(context);
    	 this.context = context;
             // The context must be a MainActivity, or this cast throws ClassCastException.
             jni = new JNIAndroid((MainActivity) LookOutView.context);
             init(false, 0, 0);
	} 	
	
  private void init(boolean translucent, int depth, int stencil) {
 	  firstRun = true;
 	  if (translucent) {
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
 	  
 	  // GLSurfaceView requires the context factory to be set before setRenderer, which starts the
 	  // GL thread.
 	  setEGLContextFactory(new ContextFactory());
 	  

 	  WindowManager wm = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
 	  Display display = wm.getDefaultDisplay();
 	  
 	  // Stored statically because the renderer reads them later in onSurfaceCreated.
 	  screenWidth = display.getWidth();
 	  screenHeight = display.getHeight(); 	  

 	  LOG.d(TAG, String.format("height %d, width %d", screenHeight, screenWidth));
 	  renderer = new Renderer();
 	  this.setRenderer(renderer);
 	  jni.loadAM(JNI.mgr,context.getFilesDir().getAbsolutePath());
 	  // Asks GLSurfaceView to keep the EGL context across pause so GL resources may survive
 	  // onPause.
 	  this.setPreserveEGLContextOnPause(true);
  }
  
	private static class ContextFactory implements EGLContextFactory {
        private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            LOG.d(TAG, "creating OpenGL ES 2.0 context");
            checkEglError("Before eglCreateContext", egl);
            // Requests an ES 2 client context; the list is terminated by EGL_NONE.
            int[] attrib_list = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            checkEglError("After eglCreateContext", egl);
            return context;
        }

        public void destroyContext(EGL10 egl, EGLDisplay display,
                EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }

    private static void checkEglError(String prompt, EGL10 egl) {
        int error;
        // eglGetError returns and clears one pending error per call, so this loops until all are
        // logged.
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            LOG.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
        }
    }
  
  private static class Renderer implements GLSurfaceView.Renderer {
  	/**
  	 * These instance fields hide the outer class's static startTime and endTime.
  	 */
  	long startTime,endTime;
  	public void onDrawFrame(GL10 gl) {
  		endTime = System.currentTimeMillis();
  		// dt is the time since the previous frame's sleep ended, so it includes the engine's
  		// render time.
  		long dt = endTime-startTime;
  		// Cap the frame rate at about 30 fps
  		if (dt < 33) {
  			try {
  				// Example: if 20 ms passed since the last frame, this sleeps 13 ms, bringing the
  				// frame to 33 ms.
  				Thread.sleep(33-dt);
  			}
  			catch (InterruptedException e) {
  				LOG.d(TAG,"error");
  			}
  		}
  		// Taken after the sleep so the next dt measures only work done since this point.
  		startTime =  System.currentTimeMillis();

  		  if(render)
  				  JNI.gfRender( 1.0f / 30.0f);
	}
  	
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		LOG.d(TAG,"onSurfaceChanged");

        
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		startTime =  System.currentTimeMillis();
		LOG.d(TAG,"onSurfaceCreated");
		loading = true;
        JNI.init(screenWidth, screenHeight, 0, context);
	}
  }
  
    public void onPause() {
    	LOG.d(TAG, "GL  onPause");
    	if(glState == 1 || glState == -1) {
    		LOG.d(TAG, Integer.toString(glState));
    		glState = 0;
    	}
    super.onPause();
    // Called after super.onPause, which has already paused the GL thread.
    JNI.ClearGL();
    }

    public void onResume() {
    	super.onResume();
    	LOG.d(TAG, "GL  onResume");
    	if(glState == 0) {
    		 LOG.d(TAG, Integer.toString(glState));
    		glState = 1;
    	}
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent pEvent) {  
        int pointerCount = pEvent.getPointerCount();
        // With one pointer the raw action is used and the engine always sees pointer id 0.
        if (pointerCount==1) {
            switch (pEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                     jni.TouchBegan(0, (int)pEvent.getX(), (int)pEvent.getY());
                    break;
            case MotionEvent.ACTION_MOVE:
                    jni.TouchMoved(0,(int)pEvent.getX(), (int)pEvent.getY());
                    break;
            case MotionEvent.ACTION_UP:
                    jni.TouchEnded(0,(int)pEvent.getX(), (int)pEvent.getY());
                    break;
            }
        }
        
        // Three or more pointers fall through both checks and send nothing.
        if(pEvent.getPointerCount() == 2)
        {
                // getAction is unmasked here, so POINTER_DOWN and POINTER_UP match only index 0,
                // and the POINTER_2 constants only index 1.
                switch (pEvent.getAction())
                {
                        case MotionEvent.ACTION_MOVE: {
                        	jni.TouchMoved(0, (int)pEvent.getX(0), (int)pEvent.getY(0));
                        	jni.TouchMoved(1, (int)pEvent.getX(1), (int)pEvent.getY(1));
                                break;
                        }
                        // Pointer index 0 went down or up
                        case MotionEvent.ACTION_POINTER_DOWN: {
                        	jni.TouchBegan(0, (int)pEvent.getX(0), (int)pEvent.getY(0));
                        	break;
                        }
                        case MotionEvent.ACTION_POINTER_UP: {
                        	jni.TouchEnded(0, (int)pEvent.getX(0), (int)pEvent.getY(0));
                        	break;
                        }
                        // Pointer index 1 went down or up
                        case MotionEvent.ACTION_POINTER_2_DOWN: {
                        	jni.TouchBegan(1, (int)pEvent.getX(1), (int)pEvent.getY(1));
                        	break;
                        }
                        case MotionEvent.ACTION_POINTER_2_UP: {
                        	jni.TouchEnded(1, (int)pEvent.getX(1), (int)pEvent.getY(1));
                        	break;
                        }
                }
        
        }
        // Returning true claims every event, so the view keeps getting the rest of each gesture.
        return true;
    }
    
    private static String levelName, currentLevelName;
    
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this view.
	 */
	public Handler handlerTouch = new Handler() {
		@Override
			public void handleMessage(Message msg) {
			// A message is ignored unless its Bundle holds all of the id, x and y keys.
			if(msg.getData()!= null && msg.getData().containsKey("id") && msg.getData().containsKey("x") && msg.getData().containsKey("y"))
				jni.TouchEnded(msg.getData().getInt("id"), msg.getData().getInt("x"), msg.getData().getInt("y"));
		}
	};
}
