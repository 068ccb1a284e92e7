/*
 * Runs the MIDlet: startApp installs a full-screen canvas and starts a game thread whose run loop
 * loads the strings, then repeatedly updates the current layer and repaints, blocking until the
 * canvas has painted. Layer changes are deferred: replaceLayer and pushLayer switch to the shared
 * loading layer and record a pending id, and the loop builds the new layer through setLayer only
 * once the loading layer reports it was drawn. A four-slot stack keeps layers saved by pushLayer
 * so popLayer can reactivate them. The canvas also handles keys and the pause flag, and shows a
 * debug text screen whenever messages or statusText are set.
 */
package com.cymevia.aliboxing3d;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AboutLayer;
import unnamed.BattleState;
import unnamed.Layer;
import unnamed.LoadingLayer;
import unnamed.MainMenuLayer;
import unnamed.ScoreScreen;
import unnamed.ScrollLayer;
import unnamed.SelectionLayer;
import unnamed.SoundManager;
import unnamed.SplashLayer;
import unnamed.StringTable;
import unnamed.TalkScreen;
import unnamed.TextRenderer;
import unnamed.TrainingScreen;
import unnamed.VolumeLayer;
import unnamed.WeightSelectLayer;

public class App extends MIDlet implements Runnable
{       

        /**
         * Set by hideNotify and cleared only by the soft key in keyPressed; while true,
         * resumeLayer does nothing and the canvas paints the pause screen instead of the layer.
         */
        private boolean paused = false;	//-- is the app in the pause menu?
        /**
         * Order in which loadLocale tries the language files; the first code whose file loads
         * wins.
         */
        public static final String[] localeCodes = new String[] { "en", "fr", "it", "de", "es" };
	public static boolean initialized = false;
	/**
	 * Set in startApp; the static layer methods all reach the app through it, so they must not run
	 * before startApp.
	 */
	public static App instance;
	public GameCanvas canvas;  
	/**
	 * Layer saved by pushLayer; setLayer moves it onto the stack only when the pending change is a
	 * push, then clears it.
	 */
	public Layer previousLayer;	
	public Layer layer;	//-- the current Scene
	/**
	 * Holds the layers saved by pushes; stackTop is -1 when empty and otherwise indexes the
	 * topmost entry.
	 */
	public Layer[] layerStack = new Layer[4];
	public int stackTop = -1;
	/**
	 * Id of the layer run() still has to build; 0 means nothing is pending, so 0 cannot serve as a
	 * layer id.
	 */
	public byte pendingLayer = 0;
	/**
	 * Tells setLayer whether the pending change saves previousLayer on the stack.
	 */
	public boolean pendingPush;
	
	//-- we transition to/from the loadState splosh screen whenever we switch to another game state
	public LoadingLayer loadState;
	
	/**
	 * When either is non-null the canvas paints a debug text screen instead of the layer.
	 */
	public static String[] messages = null;
	public static String statusText = null;
	
	public final void destroyApp(boolean unconditional) throws MIDletStateChangeException 
	{
	}
	
	public final void pauseApp() 
	{
	}
	
	/**
	 * Restarts sound and the current layer unless the pause menu is open; called from showNotify
	 * and when the pause menu is closed.
	 */
	public final void resumeLayer()
	{
	   if (paused) return; 
           SoundManager.resume();
	   
           if (layer != null)
           {               
		layer.resume();
           }
	}
	
	
	/**
	 * Pauses sound and the current layer without touching the pause flag; hideNotify sets that
	 * itself.
	 */
	public final void suspendLayer()
	{
           SoundManager.pause();
	   	   
           if (layer != null)
           {               
		layer.pause();
           }
	}
	
	/**
	 * Canvas that forwards keys to the current layer and tells the game thread, through painted
	 * and notifyAll, when a frame has been painted.
	 */
	public class GameCanvas extends Canvas
	{
			/**
			 * Handshake flag guarded by the canvas monitor: run() clears it before repaint, paint
			 * sets it, and waitForPaint blocks until it is set.
			 */
			public boolean painted;

			public GameCanvas()
			{
				setFullScreenMode(true);
			}
			
			/**
			 * While paused only the two soft keys act: -6 unpauses and resumes the layer, -7
			 * quits, and every other key is dropped; otherwise the raw key code goes to the
			 * layer's fireEvent.
			 */
			public final void keyPressed(int keyCode)
			{
				
				if(paused) //if paused, overide other commands
                                {
                                   if ( keyCode == -6 ) // menu
                                   {
                                      App.setPaused(App.this, false);
                                      resumeLayer();
                                      return;
                                   }
                                   else if ( keyCode == -7 ) // exit paused
                                   {
                                      App.destroy(); // quit                                     
                                   }
                                   return;
                                }
				if (layer != null)
				{
					layer.fireEvent(keyCode);
				}
			}
			
			/**
			 * Key releases reach the layer through onFrame, also with the raw key code.
			 */
			public final void keyReleased(int keyCode)
			{
				if(layer != null)//has a layer
				{
					layer.onFrame(keyCode);
				}
			}
			
			/**
			 * Chooses one of three modes in priority order: debug text, pause screen, current
			 * layer. The pause and layer modes set painted and wake the game thread; the layer
			 * mode does so in finally, so an exception from onPaint still releases run().
			 */
			public final synchronized void paint(Graphics g)
			{
				if ((messages != null) || (statusText != null))
				{
					g.setColor(0);
					g.drawRect(0, 0, 640, 480);
					g.setColor(0xffffff);
				
					int i;
					int y = 30;
					
					if (messages != null)
					{
						for (int j = 0; j < messages.length; j++)
						{
							g.drawString(messages[j], 0, y, 0);
							y += 15;
						}
					}
			
					g.setColor(0xffff80);
	
					if (statusText != null)
					{
						// A colon splits statusText into two lines, the second keeping the colon
						// and indented 5 pixels; e.g. "Load: ok" draws "Load", then ": ok" 20
						// pixels lower.
						if ((i = statusText.indexOf(':')) == -1) {
							g.drawString(statusText, 0, y + 5, 0);
						} else {
							g.drawString(statusText.substring(0, i), 0, y + 5, 0);
							y += 20;
							g.drawString(statusText.substring(i), 5, y + 5, 0);
						}
					}
					
					g.setColor(0xff, 0x80, 0x80);
					y += 20;
					
					// Requests a collection first so the free figure drawn below is taken after
					// it.
					System.gc();
					
					g.drawString(
						"free " + Runtime.getRuntime().freeMemory()
						+ "/" + Runtime.getRuntime().totalMemory(), 5, y + 10, 0);
						
					return;
				}
	
				// Pause screen on the 176x208 area the layers use, with a centered message and the
				// two soft-key labels in the footer.
				if (App.this.paused) 
				{					
					g.setColor(0);
					g.fillRect(0, 0, 176, 208);
					g.setColor(0xffffff);
				
					g.drawString(StringTable.strings[163], 88, 104, Graphics.TOP | Graphics.HCENTER);
					TextRenderer.drawFooter(g, StringTable.strings[39], StringTable.strings[38]);
					painted = true;
					notifyAll();
					return;
				}
				
				try 
				{
					if (layer != null) layer.onPaint(g);
				} 
				catch (Throwable ex) 
				{
					logError("paint()", ex);
				} 
				finally 
				{
					painted = true;
					
					notifyAll();
				}
			}
			
			/**
			  Called on the application thread to wait for a paint operation.
			*/
			public final synchronized void waitForPaint()
			{
				// Loops because wait can return without a notify; interruptions are swallowed and
				// the wait retried.
				while (!painted) 
				{
					try 
					{
						wait();
					} 
					catch (Exception ex) 
					{
					}
				}
			}
			
			/**
			 * When the canvas is hidden, sound is muted, the layer paused and the pause flag set,
			 * so showNotify does not resume it; only the soft key in keyPressed leaves that state.
			 */
			public final void hideNotify()
			{
				SoundManager.setMuted(true);
				instance.suspendLayer();
				App.setPaused(App.this, true);
			}
			
			public final void showNotify()
			{
				if(!App.isPaused(App.this)) instance.resumeLayer();
			}		
			
	}
	
	/**
	 * Returns at once when called again on the same instance, so only the first call creates the
	 * canvas and the game thread.
	 */
	public final void startApp() throws MIDletStateChangeException 
	{

		if (instance == this) return;		
		
		instance = this;
		canvas = new GameCanvas();
	
                Display.getDisplay(this).setCurrent(canvas);
		
		new Thread(this).start();	
	}
	
	/**
	  Load the language file using the following rules:
	  1) use the value of the "Force-Locale" application property if it is not null;
      2) otherwise try /<code>.lng (ie: /en.lng) for each supported locale code in turn;
      3) otherwise try /<code>/<code>.lng (ie: /en/en.lng) for each supported locale code in turn.
	*/
	public final void loadLocale()
	{
		// The Force-Locale descriptor property overrides the search; if its file fails to load,
		// the normal search below still runs.
		String locale = (String)getAppProperty("Force-Locale");
		
		if (locale != null) {
			try {
				StringTable.loadStrings("/" + locale + ".lng");
				StringTable.locale = locale;
				return;
			} catch (IOException ioe) {
			}
		}
		
		// The first file that loads wins; e.g. with /en.lng missing and /fr.lng present, the
		// locale becomes fr. If no file loads, StringTable.locale is left as it was.
		for (int i = 0; i < localeCodes.length; i++) {
			try {
				StringTable.loadStrings("/" + localeCodes[i] + ".lng");
				StringTable.locale = localeCodes[i];
				return;
			} catch (IOException ioe) {
			}
		}
		
		for (int i = 0; i < localeCodes.length; i++) {
			try {
				StringTable.loadStrings("/" + localeCodes[i] + "/" + localeCodes[i] + ".lng");
				StringTable.locale = localeCodes[i];
				return;
			} catch (IOException ioe) {
			}
		}
	}
	
	/**
	  The game loop, run on its own thread.
	*/
	
	public final void run() 
	{
		loadLocale();
				
		// The loading layer must exist before the first replaceLayer, which activates it.
		loadState = new LoadingLayer();
		
		// The first screen is layer 8, which setLayer builds as SelectionLayer with mode 0.
		replaceLayer((byte) 8, true);
		
		while (true)
		{
			try
			{
				// Building waits until the loading layer reports it was drawn, so the loading
				// screen is visible while the new layer's constructor runs; replaceLayer and
				// pushLayer reset drawn to false.
				if (pendingLayer != 0 && loadState.drawn)
				{
					//-- Load the new layer
					setLayer(pendingLayer, pendingPush);
					// Cleared after setLayer returns, and setLayer logs its own failures, so a
					// failed build is not retried every frame.
					pendingLayer = 0;
				}
				
				if (layer != null)
				{
					layer.update();
					SoundManager.checkRestart();
					
					//-- Flip the buffers
					synchronized(canvas)
					{
						// painted is cleared under the canvas lock before repaint, so waitForPaint
						// blocks until this frame's paint has run, giving one update per painted
						// frame.
						canvas.painted = false;
					}
					canvas.repaint();
					canvas.waitForPaint();
					
					Thread.yield();
				}
			}
			catch (Throwable ex)
			{
				// Any throwable is logged and the loop goes on with the next frame.
				logError("run()", ex);
			}
		}
	}	
	
	/**
	 * Called from run() to build the layer for id and make it current. Ids 7 to 10 build the same
	 * SelectionLayer with modes 1, 0, 2 and 3.
	 */
	public static final void setLayer(byte id, boolean push)
	{
		Layer layer = null;
		
		try
		{
			switch (id)
			{
				case 2: 
					layer = new TrainingScreen();
					break;
				case 1:
					layer = new BattleState();
					break;
				case 11:
					layer = new SplashLayer();
					break;
				case 14:
					layer = new TalkScreen();
					break;
				case 5:
					layer = new AboutLayer();
					break;
				case 3:
					layer = new MainMenuLayer();
					break;
				case 7: 
					layer = new SelectionLayer((byte) 1);
					break;
				case 8: 
					layer = new SelectionLayer((byte) 0);
					break;
				case 9: 
					layer = new SelectionLayer((byte) 2);
					break;
				case 10: 
					layer = new SelectionLayer((byte) 3);
					break;
				case 4:
					layer = new VolumeLayer();
					break;
				case 12: 
					layer = new WeightSelectLayer();
					break;
				case 13:
					layer = new ScoreScreen();
					break;
				case 6: 
					layer = new ScrollLayer();
					break;
			}
			
			// For a push, the layer saved by pushLayer becomes the new stack top so popLayer can
			// return to it.
			if (push)
			{
				instance.stackTop++;
				instance.layerStack[instance.stackTop] = instance.previousLayer;
				instance.previousLayer = null;
			}
	
			activate(layer);
		}
		catch (Throwable ex)
		{
			logError("SetLayer failed " + id, ex);
		}
	}
	
	/**
	 * Makes the layer current and calls its resume; the outgoing layer is not paused here, the
	 * callers do that.
	 */
	public static final void activate(Layer layer)
	{
		instance.layer = layer;
		layer.resume();
	}
	
	/**
	  Shows the loader screen and queues layer id to be created on the game thread.
	*/
	public static final void replaceLayer(byte id, boolean load)
	{
		// The outgoing layer is paused and then dropped; nothing keeps a reference to it.
		if (instance.layer != null)
			instance.layer.pause();
		
		activate(instance.loadState);
		// drawn is cleared after activating, so run() waits for a fresh draw of the loading screen
		// before building.
		instance.loadState.drawn = false;

		instance.pendingLayer = id;
		
		if (load)
		{
			instance.loadState.ready = true;
		}
		else
		{
			instance.loadState.ready = false;
		}
		// A replace never pushes, even if a push was still pending.
		instance.pendingPush = false;
	}
	
	/**
	 * Like replaceLayer, but keeps the current layer in previousLayer so setLayer stacks it and
	 * popLayer can later return to it.
	 */
	public static final void pushLayer(byte id, boolean load)
	{
		if (instance.layer != null)
			instance.layer.pause();
		
		instance.previousLayer = instance.layer;
		
		activate(instance.loadState);
		instance.loadState.drawn = false;

		instance.pendingLayer = id;
		
		if (load)
		{
			instance.loadState.ready = true;
		}
		else
		{
			instance.loadState.ready = false;
		}
		
		instance.pendingPush = true;
	}
	
	/**
	 * Push with load set to false.
	 */
	public static final void pushLayerSimple(byte id)
	{
		pushLayer(id, false);
	}
	
	/**
	 * Reactivates the top saved layer through activate and frees its slot; no loading screen is
	 * shown and the current layer is not paused. The stack must not be empty.
	 */
	public static final void popLayer()
	{
		activate(instance.layerStack[instance.stackTop]);
		instance.layerStack[instance.stackTop] = null;
		instance.stackTop--;
	}
	
	/**
	 * Drops every saved layer and resets stackTop to -1.
	 */
	public static final void clearLayers()
	{
		for (int i = 0; i < instance.layerStack.length; i++)
		{
			instance.layerStack[i] = null;
		}
		
		instance.stackTop = -1;
	}
	
	/**
	 * Ends the MIDlet without calling destroyApp; exceptions from notifyDestroyed are ignored.
	 */
	public static final void destroy()
	{
		
		try
		{
			instance.notifyDestroyed();
		}
		catch (Exception ex){}
	}
	
	/**
	 * Prints each message line to standard output, then the stack trace.
	 */
	public static final void logErrors(String[] msg, Throwable ex)
	{
		for (int i = 0; i < msg.length; i++) {
			System.out.println(msg[i]);
		}
		ex.printStackTrace();
	}
	
	/**
	 * Wraps a single message into the array form logErrors takes.
	 */
	public static final void logError(String msg, Throwable ex)
	{
		if (msg != null) {
			logErrors(new String[] { msg }, ex);
		} else {
			logErrors(null, ex);
		}
	}

    /**
     * Static accessors for paused, used from the inner canvas; setPaused returns the value just
     * set.
     */
    public static final boolean isPaused(App _theApp)
    {
          return _theApp.paused;
    }    
    public static final boolean setPaused(App _theApp, boolean _set)
    {
        return _theApp.paused = _set;
    }   
	
}
