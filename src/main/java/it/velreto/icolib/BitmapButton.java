/*
 * Wraps an image button that shows one of two bitmaps named in a property string and links it to a
 * native peer object. init registers the view with IcoApp to get its id, attaches it to the
 * parent, sets size, position and visibility through RelativeLayout parameters, loads both images
 * and shows the unchecked one. A click only posts a message; the shown image changes only when
 * applyState is called.
 */
package it.velreto.icolib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RelativeLayout;

public class BitmapButton extends androidx.appcompat.widget.AppCompatImageButton {
	
	/**
	 * Null after release, so getNativeId must not be called then.
	 */
	public NativeHandle nativePeer;
	private BitmapDrawable uncheckedImage = null;
	private BitmapDrawable checkedImage = null;
	private int initialState=0;
	protected int state=0;
	
	public BitmapButton(Context context,int kind,int ownerId, int x, int y, int w, int h, String props) {
		super(context);
		init(context,kind,ownerId,x,y,w,h,props);
	}

	public int getState() {
		return state;
	}
	
	public int getNativeId() {
		return nativePeer.objId;
	}

	/**
	 * The size comes from the checked bitmap only, and is 0 when that image was not loaded.
	 */
	public int getImageWidth() {
		if(checkedImage != null) {
			Bitmap bitm = checkedImage.getBitmap();
			if(bitm != null) {
				return bitm.getWidth();
			}
		}
		return 0;
	}
	
	public int getImageHeight() {
		if(checkedImage != null) {
			Bitmap bitm = checkedImage.getBitmap();
			if(bitm != null) {
				return bitm.getHeight();
			}
		}
		return 0;
	}

	public void release() {
		if(nativePeer != null) {
			nativePeer.clear();
			nativePeer = null;
		}
		uncheckedImage = null;
		checkedImage = null;
	}
		
    public void init(Context context, int kind, int parentId, int x, int y, int w, int h, String props) {
		
		nativePeer = new NativeHandle();		
		nativePeer.kind = kind;
		// Click messages carry this id, so registration has to come before bindClick.
		nativePeer.objId = IcoApp.iMain_AddJavaObj(this);
		nativePeer.parentId = parentId;
		nativePeer.ownerId = parentId;
		nativePeer.setLabel(this.toString());
		nativePeer.setProps(props);	
		IcoApp.iMain_AddToParent(this, nativePeer.parentId);
		
        setSize(w,h);
        setPosition(x,y);
        setInitialState(initialState);
        setPadding(0,0,0,0);
        setShown(-1);
        
        String fname = "";
        // When this returns null the image stays null, and applyState then sets a null drawable
        // for that state.
        fname = IcoApp.iMain_ParseStringGetString(props, "UNCHECKEDBITMAP", null);
        
    	if(fname != null) {
    		uncheckedImage = loadBitmap(fname);
    	}
    	
    	fname = IcoApp.iMain_ParseStringGetString(props, "CHECKEDBITMAP", null);
    	
    	if(fname != null) {
    		checkedImage = loadBitmap(fname);
    	}
        
        applyState(0);
        bindClick();
    } 	
	
	public  void setBackgroundArgb(int val) {		
        this.setBackgroundColor(val);
	}

    @Override  
    protected int getSuggestedMinimumHeight() {  
        return super.getSuggestedMinimumHeight();  
    }  

    @Override  
    protected int getSuggestedMinimumWidth() {  
        return super.getSuggestedMinimumWidth();  
    }  
	
	public void setInitialState(int st) {
		initialState = st;
	}
		
	public BitmapDrawable loadBitmap(String filename) {
		BitmapDrawable bdr = null;
		IcoBitmap bmp = IcoApp.iMain_CreateBitmapFromFile(filename);
		if(bmp != null) {
			// The drawable keeps the Bitmap taken from the wrapper before IcoDelete is called on
			// the wrapper; null is returned when the file gives no bitmap.
			bdr = new BitmapDrawable(this.getResources(), bmp.GetBitmap());
			bmp.IcoDelete();
		}
		return bdr;
	}
	
    public void applyState(int state) {
		// Any state other than 0 selects the checked image; for example, 1 and 2 both show it.
		BitmapDrawable bd  = (state==0) ? uncheckedImage : checkedImage;
        this.setImageDrawable(bd);
        this.state = state;
    }    
    
    public void bindClick() {
		this.setOnClickListener(new OnClickListener() { 
            
            @Override 
            public void onClick(View v) { 
                // Message 4 carries the object id so the native side can find this button; the
                // state is not changed here.
                IcoApp.iMain_PostIcoCmd(new IcoMsg(4, nativePeer.objId));
            } 
        }); 			
	}

	public void setPosition(int x,int y) {
		// The current params must be RelativeLayout.LayoutParams or null; the same object then
		// holds both size and margins.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)getLayoutParams();
		if(lp == null) {
			lp = new RelativeLayout.LayoutParams(0, 0);
		}
		lp.leftMargin = x;
		lp.topMargin = y;
		setLayoutParams(lp);
	}
	
	public void setSize(int w,int h) {		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)getLayoutParams();
		if(lp == null) {
			lp = new RelativeLayout.LayoutParams(0, 0);
		}
		lp.width = w;
		lp.height = h;
		setLayoutParams(lp);
	}
	
	public void setShown(int val) {
		// -1 means visible; any other value hides the view but keeps its space and its place in
		// the parent.
		setVisibility(val==-1?View.VISIBLE:View.INVISIBLE);
	}


}
