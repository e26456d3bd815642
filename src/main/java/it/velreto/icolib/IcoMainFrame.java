/*
 * A full-size layout that registers itself with IcoApp, attaches to a parent given by id, and
 * paints itself by replaying a byte command list through IcoGdi. setCmdData stores a fresh copy of
 * the commands and schedules a redraw. When the view is asked whether it draws and it has no
 * commands, it posts its redraw message to IcoApp instead.
 */
package it.velreto.icolib;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.nio.ByteBuffer;

public class IcoMainFrame extends RelativeLayout {
	protected NativeHandle icoObj = null;
	public IcoMsg redrawMsg = null;
	public byte[] frameData = null;

	private String tag = null;
	private ItemList cmdList = null;

	public IcoMainFrame(Context context, int kind, int parent)
	{
		super(context);
		
		initFrame(kind, parent);
	}

	/**
	 * Compares by identity across all children, so a view already present is not added a second
	 * time.
	 */
	public void addViewIfAbsent(View view)
	{
		IcoCheck.check(view != null);

		int idx = 0;
		boolean foundChild = false;
		int cnt = getChildCount();
		while (idx < cnt)
		{
			if (getChildAt(idx) == view)
				foundChild = true;

			idx += 1;
		}

		if (!foundChild)
		{
			addView(view);
		}
	}

	public int getFrameHeight()
	{
		return getHeight();
	}

	public int getIcoId()
	{
		return icoObj.objId;
	}

	public void clientToScreen(int [] screenPoint)
	{
		IcoApp.iMain_ClientToScreen(this, screenPoint);
	}

	/**
	 * size must hold at least two elements: width at index 0 and height at index 1, in pixels.
	 */
	public void getSizeInto(int [] size)
	{
		size[0] = getWidth();
		size[1] = getHeight();
	}

	public int getFrameWidth()
	{
		return getWidth();				
	}

	public void releaseResources()
	{
		if (icoObj != null)
		{
			icoObj.clear();
			icoObj = null;
		}

		if (redrawMsg != null)
		{
			redrawMsg.release();
			redrawMsg = null;
		}		
		
		frameData = null;
		tag = null;
		cmdList = null;
	}

	/**
	 * The parent id doubles as the owner id. The redraw message is built from this frame's id, so
	 * it must come after registration.
	 */
	public void initFrame(int kind, int parent)
	{
		icoObj = new NativeHandle();
		icoObj.kind = kind;
		icoObj.objId = IcoApp.iMain_AddJavaObj(this);
		icoObj.parentId = parent;
		icoObj.ownerId = parent;
		icoObj.setLabel(toString());
		redrawMsg = new IcoMsg(5, getIcoId());

		IcoApp.iMain_AddToParent(this, icoObj.parentId);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		lp.leftMargin = 0;
		lp.topMargin = 0;
		setLayoutParams(lp);

		setShown(-1);
		
		setBackgroundColor(0);
		setAlpha(1.0f);
		
		// ViewGroups skip onDraw by default; clearing that flag lets onDraw run.
		setWillNotDraw(false);
	}

	/**
	 * Copies dataSize bytes from the start of data, whatever its position; postInvalidate allows
	 * this to be called off the UI thread.
	 */
	public void setCmdData(int dataSize, ByteBuffer data, boolean checkList)
	{
		byte[] cmds = new byte[dataSize];
		data.rewind();
		data.get(cmds, 0, dataSize);
		frameData = cmds;
		
		postInvalidate();
	}

	public void removeChildView(View view)
	{
		IcoCheck.check(view != null);

		removeView(view);
	}

	/**
	 * -1 shows the frame; any other value makes it INVISIBLE, which keeps its layout space.
	 */
	public void setShown(int yesNo)
	{
		setVisibility(yesNo == -1 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// A frame that is not yet laid out, with zero width or height, skips playback.
		if ((getFrameWidth() <= 0) || (getFrameHeight() <= 0))
			return;

		IcoGdi.PlayCmdList(frameData, canvas);
	}

	/**
	 * A null or empty command list answers true and posts redrawMsg, unless releaseResources has
	 * already cleared it.
	 */
	@Override
	public boolean willNotDraw()
	{
		boolean noCmds = false;
		
		if (frameData == null)
			noCmds = true;
		else if (frameData.length == 0)
			noCmds = true;

		if (noCmds)
		{
			if (redrawMsg != null)
				IcoApp.iMain_PostIcoCmd(redrawMsg);
		}

		return noCmds;
	}
}
