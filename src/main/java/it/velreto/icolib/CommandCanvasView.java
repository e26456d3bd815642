/*
 * Provides a view the size of the main frame that draws the byte command list the native side last
 * supplied. initNative registers the view, builds a draw-request message with its id, sizes the
 * view to the main frame at offset 0,0 and attaches it to the parent. setCommands copies a command
 * buffer and asks for a redraw. onDraw replays the buffer through IcoGdi, and willNotDraw posts
 * the draw request while no commands are held.
 */
package it.velreto.icolib;

import android.graphics.Canvas;
import android.view.View;
import android.widget.RelativeLayout;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class CommandCanvasView extends RelativeLayout {
	protected NativeHandle nativeObj = null;
	/**
	 * Message 5 carrying this view's id, built once and posted again for each request.
	 */
	public IcoMsg  drawCommand = null;
	public byte[] commandBuffer = null;
	private String caption=null;
	private int offsetX=0;
	private int offsetY=0;
	private int width=0;
	private int height=0;

	public CommandCanvasView(android.content.Context context, int kind, int parentId) {
		super(context);
		initNative(kind,parentId);
	}
	
	public void addChild(View child) {
		IcoCheck.check(child != null);
		addView(child);		
	}
	
	public void zeroPoint(int[] pt) {
		pt[0] = 0;
		pt[1] = 0;
	}
	
	public void getFrameSize(int[] sz) {
		sz[0] = IcoApp.iMain_GetMainFrame().getFrameWidth();
		sz[1] = IcoApp.iMain_GetMainFrame().getFrameHeight();
	}	
	
	public int getFrameWidth() {
		return IcoApp.iMain_GetMainFrame().getFrameWidth();
	}
	
	public int getFrameHeight() {
		return IcoApp.iMain_GetMainFrame().getFrameHeight();
	}
		
	public int getNativeId() {
		return nativeObj.objId;
	}
	public void release() {
		if(nativeObj != null) {
			nativeObj.clear();
			nativeObj = null;
		}
		if(drawCommand != null) {
			drawCommand.release();
			drawCommand = null;
		}
		commandBuffer = null;
		caption = null;
	}
	
    public void initNative(int kind, int ownerId) {
    	
		nativeObj = new NativeHandle();		
		nativeObj.kind = kind;
		nativeObj.objId = IcoApp.iMain_AddJavaObj(this);
		nativeObj.parentId = ownerId;
		nativeObj.ownerId = ownerId;
		nativeObj.setLabel(this.toString());
		
		drawCommand = new IcoMsg(5, getNativeId());
        updateSize();
        resetOffset();
        setShown(-1);
        this.setBackgroundColor(0);
        this.setAlpha(1f);
        setWillNotDraw(false); 
    } 
    
	public void setCommands(int size,ByteBuffer buffer,boolean multiBuffer) {
		byte[] cmds = new byte[size];
		((Buffer) buffer).rewind();
		buffer.get(cmds, 0, size);
		commandBuffer = cmds;
		// postInvalidate allows this call from threads other than the UI thread; the array is
		// replaced each time, not appended to.
		postInvalidate();
	}

	public void resetOffset() {
	    offsetX=0;
	    offsetY=0;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)getLayoutParams();
		if(lp == null) {
			lp = new RelativeLayout.LayoutParams(0, 0);
		}
		lp.leftMargin = offsetX;
		lp.topMargin = offsetY;
		setLayoutParams(lp);
	}
	
	public void updateSize() {
	    width = IcoApp.iMain_GetMainFrame().getFrameWidth();
	    height = IcoApp.iMain_GetMainFrame().getFrameHeight();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)getLayoutParams();
		if(lp == null) {
			lp = new RelativeLayout.LayoutParams(0, 0);
		}
		lp.width = width;
		lp.height = height;		
		setLayoutParams(lp);
	}
	
	public void setCaption(String val) {
		caption = val;
		if(caption==null) {
			caption = "";
		}
	}
	
	public void setShown(int val) {
		
		int sts = View.VISIBLE;
		
		// -1 attaches the view to its parent and shows it; any other value detaches and hides it,
		// so parentId must be set before the first call.
		if(val==-1) {
			IcoApp.iMain_AddToParent(this, nativeObj.parentId);
		} else {
			IcoApp.iMain_RemoveFromParent(this, nativeObj.parentId);
			sts = View.INVISIBLE;
		}
		
		setVisibility(sts);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {		
        // Nothing is drawn while the frame has no size, even when commands are held.
        if(getFrameWidth() > 0 && getFrameHeight() > 0)
            IcoGdi.PlayCmdList(commandBuffer, canvas);
	}
	
	@Override
	public boolean willNotDraw() { 		
		// Returns true and posts a draw request when the buffer is null or empty.
		boolean ret = !(commandBuffer != null && commandBuffer.length > 0);
		if(ret  && drawCommand != null) {
			IcoApp.iMain_PostIcoCmd(drawCommand);
		}
		return  ret;
	}


}
