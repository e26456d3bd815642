/*
 * Caches screen metrics in static fields and converts point, sp and other metric sizes to pixels
 * from them. It also replays a byte-encoded drawing command list onto an Android Canvas.
 * iGdi_GetMetricsInfo fills the metric fields on its first call and leaves them alone after that.
 * The conversion helpers read scaledDensity, so iGdi_GetMetricsInfo must run before them.
 * PlayCmdList keeps pen, brush and current-point state across commands, and each opcode byte is
 * followed by big-endian int operands that GetInt decodes.
 */
package it.velreto.icolib;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class IcoGdi {
    /**
     * Every metric starts at -1, meaning not yet read; iGdi_GetMetricsInfo tests only widthPixels
     * and densityDpi, and each of them guards the group of fields filled with it.
     */
    public static float iGdi_DisplayMetrics_scaledDensity = -1;
    public static float iGdi_DisplayMetrics_ydpi = -1;
    public static float iGdi_DisplayMetrics_xdpi = -1;
    public static float iGdi_DisplayMetrics_density = -1;
    public static int iGdi_DisplayMetrics_densityDpi = -1;
    public static int iGdi_DisplayMetrics_heightPixels = -1;
    public static int iGdi_DisplayMetrics_widthPixels = -1;
    /**
     * Diagonal size in inches, derived from pixel counts and dpi rather than read from the system.
     */
    public static float iGdi_DisplayMetrics_calcscreeninches = -1;
    public static float iGdi_DisplayMetrics_OSDensityClass= -1;
    
    public static int iGdi_DisplayMetrics_smallestScreenWidthDp= -1;
    /**
     * Status bar height in pixels, left at 0 when the platform dimension is not found.
     */
    public static float iGdi_DisplayMetrics_StatusBar= -1;

    /**
     * Scales metric by 160 times scaledDensity over the unit's dots per inch, truncating toward
     * zero; before iGdi_GetMetricsInfo runs, scaledDensity is -1, so results come out negative.
     */
    public static int iGdi_MetricToPixelX_int_(int metric, double xdpi)
    {
        return (int)((double)metric * LOGPIXELSX * IcoGdi.iGdi_DisplayMetrics_scaledDensity / xdpi);
    }
    /**
     * Same formula as the X version, but divided by the caller's vertical dpi.
     */
    public static int iGdi_MetricToPixelY_int_(int metric, double ydpi)
    {
        return (int)((double)metric * LOGPIXELSX * IcoGdi.iGdi_DisplayMetrics_scaledDensity / ydpi);
    }
    /**
     * A point is 1/72 inch: 12 pt with scaledDensity 2 gives 12*160*2/72 = 53.33, truncated to 53
     * pixels.
     */
    public static int  iGdi_PtToPixelX(int pt)
    {
        return iGdi_MetricToPixelX_int_(pt,72.0);
    }
    public static int  iGdi_PtToPixelY(int pt)
    {
        return iGdi_MetricToPixelY_int_(pt,72.0);
    }
    /**
     * Plain multiply and truncate: 14 sp at scaledDensity 2.625 gives 36.75, returned as 36.
     */
    public static int iGdi_SpToPixelX(int sp)
    {
        return (int)(sp*iGdi_DisplayMetrics_scaledDensity);
    }
    public static int iGdi_SpToPixelY(int sp)
    {
        return (int)(sp*iGdi_DisplayMetrics_scaledDensity);
    }
    
    /**
     * Returns the window manager's default display below API 30 (R) and null from R on, the
     * reverse of GetDisplay_B, so only one of them yields a display on a given device.
     */
    public static Display iGdi_GetMetricsInfo_GetDisplay_A(WindowManager windowManager)
    {
  	      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
  	      {
  			  return windowManager.getDefaultDisplay();
  	      }
  	      else
  	      {
  		  		return null;
  	      }
    	 
    }
    /**
     * Non-null only from API 30 (R) on, where the display comes from the application context.
     */
    public static Display iGdi_GetMetricsInfo_GetDisplay_B()
    {
  	      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
  	      {
  		  		return null;
  	      }
  	      else
  	      {
  	    	  return IcoApp.iMain_GetApplicationContext().getDisplay();
  	      }
    	 
    }
    /**
     * Fills the static metrics lazily in two guarded blocks. The density block reads widthPixels
     * and xdpi/ydpi from the size block, so the size block has to run first. That order holds
     * within this call.
     */
    public static void iGdi_GetMetricsInfo() {
        WindowManager windowManager;
        Display display;
        android.util.DisplayMetrics  displayMetrics;
        int ApiLevelId;

        // --------------------------------------------------------------
        if (iGdi_DisplayMetrics_widthPixels==-1)
        {
              // The platform level picks the display source, because GetDisplay_A and GetDisplay_B
              // each return null outside their range.
              ApiLevelId=Build.VERSION.SDK_INT;
              if (ApiLevelId<Build.VERSION_CODES.R)
        	  {
        		  windowManager = IcoApp.iMain_GetActivity().getWindowManager();
        	      display = iGdi_GetMetricsInfo_GetDisplay_A(windowManager);
        	  }
              else
        	  {
        		  display = iGdi_GetMetricsInfo_GetDisplay_B();
        	  }
        	  
        	  // a copy: the real metrics below must not overwrite the resources' own
        	  displayMetrics = new DisplayMetrics();
        	  displayMetrics.setTo(IcoApp.iMain_GetApplicationContext().getResources().getDisplayMetrics());
        	  
        	  // Sizes from the resource metrics; they remain the result if the reflective lookups
        	  // below fail or are skipped.
        	  iGdi_DisplayMetrics_widthPixels = displayMetrics.widthPixels;
        	  iGdi_DisplayMetrics_heightPixels = displayMetrics.heightPixels;
        	  
        	  
        	  // On API 14 to 16 the raw size is read through reflection; any exception is
        	  // swallowed, keeping the fallback values.
        	  if (ApiLevelId>=Build.VERSION_CODES.ICE_CREAM_SANDWICH && ApiLevelId<Build.VERSION_CODES.JELLY_BEAN_MR1  )
        	  {
        	      try
        	      {
        	            Method mGetRawW = Display.class.getMethod("getRawWidth");
        	            iGdi_DisplayMetrics_widthPixels = (Integer) mGetRawW.invoke(display);
        	            Method mGetRawH = Display.class.getMethod("getRawHeight");
        	            iGdi_DisplayMetrics_heightPixels = (Integer) mGetRawH.invoke(display);
        	      }
        	      catch (Exception ignored)
        	      {
        	      }
        	  }
        	  
        	  // From API 17, getRealMetrics overwrites the copied metrics, so the xdpi/ydpi read
        	  // below come from the real metrics whenever this succeeds. A null display or
        	  // reflection failure throws inside the try and leaves the earlier values.
        	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
              {
            	  try
            	  {
            		  //Android 4.2 or higher
            	      Point realSize = new Point();
            	      Display.class.getMethod("getRealMetrics", DisplayMetrics.class).invoke(display, displayMetrics);
            	      Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
            	      iGdi_DisplayMetrics_widthPixels = realSize.x;
                	  iGdi_DisplayMetrics_heightPixels = realSize.y;
                	  
            	  }
            	  catch (Exception ignored)
            	  {
            	  }
              }
        	  
        	  // Taken after the reflective calls on purpose, so they reflect the real metrics when
        	  // available.
        	  iGdi_DisplayMetrics_xdpi = displayMetrics.xdpi;
        	  iGdi_DisplayMetrics_ydpi = displayMetrics.ydpi;
        	  
        }
        // --------------------------------------------------------------
        if (iGdi_DisplayMetrics_densityDpi ==-1)
        {
            // Runs once, guarded by densityDpi; the density values come from the application
            // resources' metrics, which are read here but not modified.
            ApiLevelId=Build.VERSION.SDK_INT;
            if (ApiLevelId<Build.VERSION_CODES.R)
        	  {
            	windowManager = IcoApp.iMain_GetActivity().getWindowManager();
          	    display = iGdi_GetMetricsInfo_GetDisplay_A(windowManager);
        	  }
              else
        	  {
        		  display = iGdi_GetMetricsInfo_GetDisplay_B();
        	  }
            displayMetrics = IcoApp.iMain_GetApplicationContext().getResources().getDisplayMetrics();
            
            iGdi_DisplayMetrics_density=displayMetrics.density;
            iGdi_DisplayMetrics_densityDpi=displayMetrics.densityDpi;
            
            iGdi_DisplayMetrics_scaledDensity= displayMetrics.scaledDensity;
            // Diagonal by Pythagoras: 1080x1920 pixels at 400 dpi on both axes gives 2.7 and 4.8
            // inches, and sqrt(7.29 + 23.04) is about 5.51.
            double calcScreenInches = Math.sqrt(Math.pow((double) iGdi_DisplayMetrics_widthPixels / iGdi_DisplayMetrics_xdpi, 2.0) + Math.pow((double) iGdi_DisplayMetrics_heightPixels / iGdi_DisplayMetrics_ydpi, 2.0));
            iGdi_DisplayMetrics_calcscreeninches     = (float) calcScreenInches;
            
            // Smallest width in dp as reported by the current configuration.
            iGdi_DisplayMetrics_smallestScreenWidthDp=IcoApp.iMain_GetApplicationContext().getResources().getConfiguration().smallestScreenWidthDp;
            
            
            iGdi_DisplayMetrics_StatusBar=0;
            Resources resources  = IcoApp.iMain_GetApplicationContext().getResources();
            // getIdentifier returns 0 when the dimension does not exist, which keeps the height at
            // 0.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0)
            {
                iGdi_DisplayMetrics_StatusBar= resources.getDimensionPixelSize(resourceId);
            }
            
            // ---------
            // Round the density up to the next standard density bucket, 640 at most
            iGdi_DisplayMetrics_OSDensityClass = DisplayMetrics.DENSITY_MEDIUM;
            // Anything at or below DENSITY_MEDIUM, including values at or below DENSITY_LOW, stays
            // MEDIUM. For example, 420 dpi is above XHIGH (320) and at most XXHIGH (480), so the
            // class becomes XXHIGH. Anything above 480 becomes XXXHIGH.
            if (IcoGdi.iGdi_DisplayMetrics_densityDpi > DisplayMetrics.DENSITY_LOW)
            {
                if (IcoGdi.iGdi_DisplayMetrics_densityDpi > DisplayMetrics.DENSITY_MEDIUM)
                {
                if (IcoGdi.iGdi_DisplayMetrics_densityDpi<=DisplayMetrics.DENSITY_HIGH)
                {
                    iGdi_DisplayMetrics_OSDensityClass=DisplayMetrics.DENSITY_HIGH;
                }
                else if (IcoGdi.iGdi_DisplayMetrics_densityDpi<=DisplayMetrics.DENSITY_XHIGH)
                {
                    iGdi_DisplayMetrics_OSDensityClass=DisplayMetrics.DENSITY_XHIGH;
                }
                else if (IcoGdi.iGdi_DisplayMetrics_densityDpi<=DisplayMetrics.DENSITY_XXHIGH)
                {
                    iGdi_DisplayMetrics_OSDensityClass=DisplayMetrics.DENSITY_XXHIGH;
                }
                else
                {
                    iGdi_DisplayMetrics_OSDensityClass=DisplayMetrics.DENSITY_XXXHIGH;
                }
                }
            }
            
            
            // ---------
        }
    }
    
    ///
    
    public Canvas m_DrawCanvas = null;
    public Paint m_Paint = null;
    public View m_View;
    public boolean m_PendingPaint = false;
    public int m_Px;
    public int m_Py;
    public int m_PenSize;
    public int m_PenColor;
    public int m_BrushColor;
    
    public int m_ViewOnDrawSx;
    public int m_ViewOnDrawSy;

    /**
     * Starts each instance in the state Init sets up.
     */
    public IcoGdi()
    {
        Init();
    }
    /**
     * Drops the references to the paint, view and canvas; the object needs Init before it can draw
     * again.
     */
    public void IcoDelete()
    {
        m_Paint      = null;
        m_View       = null;
        m_DrawCanvas = null;
    }
    /**
     * Resets the current point to the origin, pen size to 1 and both colors to black, then
     * allocates a fresh Paint.
     */
    public void Init()
    {
        m_DrawCanvas = null;
        m_Paint      = null;
	    m_Px         = 0;
	    m_Py         = 0;
	    m_PenSize    = 1;
	    m_PenColor   = Color.BLACK;
	    m_BrushColor = Color.BLACK;

	    m_Paint    = new Paint();
    }
    
    // Reads a big-endian 32-bit integer
    public static int GetInt(int offsetIdx, byte[] data)
    {
  	  // Needs four bytes from offsetIdx on; with fewer, the array access throws
  	  // ArrayIndexOutOfBoundsException.
  	  int intDone;
  	  
  	  // Masking with 0xFF stops Java's signed bytes from sign-extending: bytes 00 00 01 2C decode
  	  // to 300, and FF FF FF FF to -1.
  	  intDone=(data[offsetIdx]   &0x000000FF)<<8;
  	  intDone=(data[offsetIdx+1] &0x000000FF) | intDone;
  	  
  	  intDone=(intDone<<8);
  	  intDone=(data[offsetIdx+2] &0x000000FF) | intDone;
  	  
  	  intDone=(intDone<<8);
  	  intDone=(data[offsetIdx+3] &0x000000FF) | intDone;

  	  return intDone;
    }

    /**
     * 160 dpi is the baseline density at which one dp equals one pixel.
     */
    static final int LOGPIXELSX=160;
    /**
     * Walks the list once, reading one opcode byte and then that opcode's operands. A command cut
     * short by the end of the array throws out of GetInt or the String constructor. A null list
     * draws nothing.
     */
    public static void PlayCmdList(byte[] CmdList, Canvas canvasIn)
    {
        int iCmdLen;
        int iCmdIdx;
        int iCmdId;
        int iSrcX;
        int iSrcY;
        int iSrcW;
        int iSrcH;
        int iDstX;
        int iDstY;
        int iDstW;
        int iDstH;
        int tmpint;


        // paint serves lines, rectangles and bitmaps; paint2 is kept separate so a font set by 'm'
        // persists for later 'n' text commands.
        Paint paint= new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        Paint paint2= new Paint();
        
        // Pen, brush and current point carry over from command to command, and they start as a
        // black 1-pixel pen at the origin.
        int  PenColor=Color.BLACK;
        int  BrushColor=Color.BLACK;
        int  PenSize=1;
        int  pY=0;
        int  pX=0;
        
        iCmdIdx=0;
        
        if (CmdList==null)
        {
            return;
        }
        iCmdLen= CmdList.length;
        while (iCmdIdx<iCmdLen)
        {
        	// Masked so opcodes read as 0 to 255; unknown ones fall to default and consume only
        	// their own byte.
        	iCmdId=CmdList[iCmdIdx]&0xFF;
            iCmdIdx+=1;
            switch (iCmdId)
            {
              // Operands are size then color, each four bytes; colors are ARGB ints as
              // Paint.setColor expects.
              case 0x64: //'d' inic pen
                  PenSize = GetInt(iCmdIdx, CmdList);
                  iCmdIdx+=4;
                  PenColor = GetInt(iCmdIdx, CmdList);
                  iCmdIdx+=4;
                  break;
              case 0x65: //'e' brush
                  BrushColor = GetInt(iCmdIdx, CmdList);
                  iCmdIdx+=4;
                  break;
              // Moves the current point without drawing, setting where the next 'h' line starts.
              case 0x66: //'f'
                  pX = GetInt(iCmdIdx, CmdList);
                  iCmdIdx+=4;
                  pY = GetInt(iCmdIdx, CmdList);
                  iCmdIdx+=4;
                  break;
              case 0x68: //'h'
                paint.setColor(PenColor);
                paint.setStrokeWidth(PenSize);
                paint.setStyle(Paint.Style.STROKE);
            	// Draws from the current point to the decoded point, which then becomes the
            	// current point: after 'f' (10,10), 'h' (50,10) draws a horizontal line and leaves
            	// the point at (50,10).
            	iSrcX = pX;
                iSrcY = pY;

                pX = GetInt(iCmdIdx, CmdList);
                iCmdIdx+=4;
                pY = GetInt(iCmdIdx, CmdList);
                iCmdIdx+=4;

                canvasIn.drawLine(iSrcX,iSrcY , pX, pY, paint);
                break;
              case 0x69: //'i' roundrect
            	iDstX = GetInt(iCmdIdx, CmdList);
                iCmdIdx+=4;

                iDstY = GetInt(iCmdIdx, CmdList);
                iCmdIdx+=4;

                iDstW = GetInt(iCmdIdx, CmdList);
                iCmdIdx+=4;

                iDstH = GetInt(iCmdIdx, CmdList);
                iCmdIdx+=4;

            	// The last two operands are the corner radii on x and y, not a source size; all
            	// six ints are consumed even when the rectangle is skipped.
            	iSrcW = GetInt(iCmdIdx, CmdList);
                iCmdIdx+=4;

                iSrcH = GetInt(iCmdIdx, CmdList);
                iCmdIdx+=4;
                //----------
            	if (iDstW>0 && iDstH>0)
                {
            		//Prima riempimento
                  paint.setColor(BrushColor);
                  paint.setStyle(Paint.Style.FILL);

                  // Filled with the brush first so the pen outline drawn afterwards stays on top;
                  // a pen size of 0 or less leaves only the fill.
                  canvasIn.drawRoundRect(iDstX,iDstY,iDstX+iDstW,iDstY+iDstH,iSrcW,iSrcH,paint);
                  //poi bordo
                  if (PenSize>0)
                  {
                    paint.setColor(PenColor);
                    paint.setStrokeWidth(PenSize);
                    paint.setStyle(Paint.Style.STROKE);

                    canvasIn.drawRoundRect(iDstX,iDstY,iDstX+iDstW,iDstY+iDstH,iSrcW,iSrcH,paint);
                  }
                }
                break;
              // Filled rectangle in the brush color; operands are x, y, width, height, and zero or
              // negative sizes draw nothing.
              case 0x6a: //'j'
                paint.setColor(BrushColor);
                paint.setStyle(Paint.Style.FILL);

                iDstX = GetInt(iCmdIdx, CmdList);
                iCmdIdx+=4;

                iDstY = GetInt(iCmdIdx, CmdList);
                iCmdIdx+=4;

                iDstW = GetInt(iCmdIdx, CmdList);
                iCmdIdx+=4;

                iDstH = GetInt(iCmdIdx, CmdList);
                iCmdIdx+=4;

                if (iDstW>0 && iDstH>0)
                {
                  canvasIn.drawRect(iDstX,iDstY,iDstX+iDstW,iDstY+iDstH,paint);
                }
                break;
              // Same operands as 'j' but outlined with the current pen.
              case 0x6b: //'k'
                paint.setColor(PenColor);
                paint.setStrokeWidth(PenSize);
                paint.setStyle(Paint.Style.STROKE);
                // -------
                iDstX = GetInt(iCmdIdx, CmdList);
                iCmdIdx+=4;

                iDstY = GetInt(iCmdIdx, CmdList);
                iCmdIdx+=4;

                iDstW = GetInt(iCmdIdx, CmdList);
                iCmdIdx+=4;

                iDstH = GetInt(iCmdIdx, CmdList);
                iCmdIdx+=4;

                if (iDstW>0 && iDstH>0)
                {
                  canvasIn.drawRect(iDstX,iDstY,iDstX+iDstW,iDstY+iDstH,paint);
                }
              	break;
              case 0x6c: //'l'
            	// Translucent grey overlay rectangle
                Paint shadePaint = new Paint();
                shadePaint.setColor(0x407F7F7F);
                shadePaint.setStyle(Paint.Style.FILL);

                iDstX = GetInt(iCmdIdx, CmdList);
                iCmdIdx+=4;

                iDstY = GetInt(iCmdIdx, CmdList);
                iCmdIdx+=4;

                iDstW = GetInt(iCmdIdx, CmdList);
                iCmdIdx+=4;

                iDstH = GetInt(iCmdIdx, CmdList);
                iCmdIdx+=4;

                if (iDstW>0 && iDstH>0)
                {
                  canvasIn.drawRect(iDstX,iDstY,iDstX+iDstW,iDstY+iDstH,shadePaint);
                }
            	break;
              case 0x6d: //'m'
                // Length-prefixed string, decoded with the platform default charset; it is passed
                // with paint2 to IcoApp.iMain_SetFont.
                tmpint = GetInt(iCmdIdx, CmdList);
                iCmdIdx+=4;
                String tmpStr = new String(CmdList,iCmdIdx,tmpint);
                iCmdIdx+=tmpint;

                IcoApp.iMain_SetFont(paint2,tmpStr);
                break;
              case 0x6e: //'n'
                // Operands are text color, x, y and a length-prefixed string. Android places the
                // text baseline at y. The position also replaces the current point used by later
                // 'h' lines.
                int iTextColor = GetInt(iCmdIdx, CmdList);
                iCmdIdx+=4;
                
                pX = GetInt(iCmdIdx, CmdList);
                iCmdIdx+=4;
                
                pY = GetInt(iCmdIdx, CmdList);
                iCmdIdx+=4;

                int iCmdStrLen = GetInt(iCmdIdx, CmdList);
                iCmdIdx+=4;
                String iCmdStr = new String(CmdList,iCmdIdx,iCmdStrLen);
                iCmdIdx+=iCmdStrLen;
                
            	paint2.setColor(iTextColor);
                paint2.setStyle(Paint.Style.FILL);
            	
            	canvasIn.drawText(iCmdStr,pX,pY,paint2);
            	break;
              case 0x6f: // 111 DRAWIMAGE
                
            	  int ImageId = GetInt(iCmdIdx, CmdList);
                  iCmdIdx+=4;
                  
              	  iSrcX = GetInt(iCmdIdx, CmdList);
              	  iCmdIdx+=4;

                  iSrcY = GetInt(iCmdIdx, CmdList);
                  iCmdIdx+=4;

                  // Each decoded width and height gets one added, and Rect takes right and bottom
                  // here, so these act as the right and bottom edges: src 0, 0, 99, 49 becomes
                  // Rect(0, 0, 100, 50).
                  iSrcW = GetInt(iCmdIdx, CmdList)+1;
                  iCmdIdx+=4;

                  iSrcH = GetInt(iCmdIdx, CmdList)+1;
                  iCmdIdx+=4;


                  
                  iDstX = GetInt(iCmdIdx, CmdList);
                  iCmdIdx+=4;

                  iDstY = GetInt(iCmdIdx, CmdList);
                  iCmdIdx+=4;

                  iDstW = GetInt(iCmdIdx, CmdList)+1;
                  iCmdIdx+=4;

                  iDstH = GetInt(iCmdIdx, CmdList)+1;
                  iCmdIdx+=4;
            	  
            	  
            	  // Any object that is not an IcoBitmap skips the draw, but all nine operands have
            	  // already been consumed, so later commands still parse correctly.
            	  Object ImageObj = IcoApp.iMain_GetJavaObj(ImageId);
            	  
            	  if (ImageObj instanceof  IcoBitmap)
                  {
            		  // Filtering and dithering apply only to this bitmap; the saved flags are
            		  // restored so later shapes use the original paint flags.
            		  int iOldFlags=paint.getFlags();
	                  paint.setFilterBitmap(true);
	                  paint.setDither(true);
            		  canvasIn.drawBitmap(((IcoBitmap) ImageObj).GetBitmap(),new Rect(iSrcX,iSrcY,iSrcW,iSrcH),
            		                                                         new Rect(iDstX,iDstY,iDstW,iDstH),
            		                                                         paint);
                      paint.setFlags(iOldFlags);
                  }
                break;
              // These three opcodes read four ints (16 bytes) and draw nothing; reading them keeps
              // later commands aligned.
              case 0x78: //'x'
              case 0x79: //'y'
              case 0x7a: //'z'
              	  iSrcX = GetInt(iCmdIdx, CmdList);
                  iCmdIdx+=4;

                  iSrcY = GetInt(iCmdIdx, CmdList);
                  iCmdIdx+=4;

                  iSrcW = GetInt(iCmdIdx, CmdList);
                  iCmdIdx+=4;

                  iSrcH = GetInt(iCmdIdx, CmdList);
                  iCmdIdx+=4;
            	  break;
              default:
            	  break;
            }
        }
    }
    
}
