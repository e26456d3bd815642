package it.velreto.icolib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class CanvasView extends View {
    public NativeHandle nativeNode;
    public IcoMsg clickMsg;
    public IcoMsg redrawMsg;
    public Bitmap bitmap;
    public boolean scrollEnabled;
    public boolean lockAxis;
    public boolean scrolling;
    public boolean messagePending;
    public boolean flinging;
    public int lastScrollX;
    public int lastScrollY;
    public float pendingDx;
    public float pendingDy;
    public byte[] commandList;
    public boolean bitmapValid;
    public int bitmapAge;
    public Canvas bitmapCanvas;
    public Canvas scrollCanvas;
    public int drawState;
    public int clipLeft;
    public int clipTop;
    public int clipHeight;
    private int horizontalRange;
    private int horizontalOffset;
    private int horizontalExtent;
    private int verticalRange;
    private int verticalOffset;
    private int verticalExtent;
    private GestureHandler gestureListener;
    public Scroller scroller;
    private GestureDetector gestureDetector;
    public int[] location;
    public Rect srcRect;
    public Rect dstRect;

    public CanvasView(Context context, int index, int viewId, int x, int y, int width, int height, String props) {
        super(context);
        this.nativeNode = null;
        this.clickMsg = null;
        this.redrawMsg = null;
        this.bitmap = null;
        this.scrollEnabled = true;
        this.lockAxis = true;
        this.scrolling = false;
        this.messagePending = false;
        this.flinging = false;
        this.lastScrollX = 0;
        this.lastScrollY = 0;
        this.pendingDx = 0.0f;
        this.pendingDy = 0.0f;
        this.commandList = null;
        this.bitmapValid = false;
        this.bitmapAge = 0;
        this.bitmapCanvas = null;
        this.scrollCanvas = null;
        this.drawState = 0;
        this.location = new int[2];
        this.srcRect = new Rect();
        this.dstRect = new Rect();
        this.init(context, index, viewId, x, y, width, height, props);
    }
    
    private void setParentsDisallowIntercept(View view, final Boolean b) {
        while (view.getParent() != null && view.getParent() instanceof View) {
            if (view.getParent() instanceof ScrollView) {
                view.getParent().requestDisallowInterceptTouchEvent((boolean)b);
            }
            view = (View)view.getParent();
        }
    }
    
    public int getViewId() {
        return this.nativeNode.objId;
    }
    
    @Override
    protected boolean awakenScrollBars(final int n) {
        return super.awakenScrollBars(n);
    }
    
    public void release() {
        if (this.nativeNode != null) {
            this.nativeNode.clear();
            this.nativeNode = null;
        }
        if (this.clickMsg != null) {
            this.clickMsg.release();
            this.clickMsg = null;
        }
        if (this.redrawMsg != null) {
            this.redrawMsg.release();
            this.redrawMsg = null;
        }
        this.commandList = null;
        this.bitmap = null;
        this.bitmapCanvas = null;
        this.scrollCanvas = null;
        if (this.gestureListener != null) {
            this.gestureListener.reset();
            this.gestureListener = null;
        }
        this.gestureDetector = null;
        this.scroller = null;
        this.srcRect = null;
        this.dstRect = null;
    }
    
    public void init(Context context, int kind, int parentId, final int n, final int n2, final int n3, final int n4, final String s) {
        this.nativeNode = new NativeHandle();
        this.nativeNode.kind = kind;
        this.nativeNode.objId = IcoApp.iMain_AddJavaObj(this);
        this.nativeNode.parentId = parentId;
        this.nativeNode.ownerId = parentId;
        this.nativeNode.setLabel(this.toString());
        this.clickMsg = new IcoMsg(5, this.getViewId());
        this.redrawMsg = new IcoMsg(8, this.getViewId());
        IcoApp.iMain_AddToParent(this, this.nativeNode.parentId);
        this.setSize(n3, n4);
        this.setMargins(n, n2);
        this.setVisibleState(0);
        this.gestureListener = new GestureHandler(this);
        this.gestureDetector = new GestureDetector(context, (GestureDetector.OnGestureListener)this.gestureListener);
        (this.scroller = new Scroller(IcoApp.iMain_GetApplicationContext())).forceFinished(true);
        this.setWillNotDraw(false);
        this.setAlpha(1.0f);
        this.setBackground(null);
        if (IcoApp.iMain_ParseStringGetString(s, "SCROLLENABLED", "1").equals("0")) {
            this.scrollEnabled = false;
        }
        if (IcoApp.iMain_ParseStringGetString(s, "SCROLLTYPE", "1").equals("1")) {
            this.setScrollType(-1);
        }
        else {
            this.setScrollType(0);
        }
        final int iMain_ParseStringGetInt = IcoApp.iMain_ParseStringGetInt(s, "SCREENLAYER", 0);
        if (iMain_ParseStringGetInt != 0) {
            this.setScreenLayer(iMain_ParseStringGetInt);
        }
    }
    
    @Override
    protected int computeHorizontalScrollExtent() {
        return this.horizontalExtent;
    }
    
    @Override
    protected int computeHorizontalScrollOffset() {
        return this.horizontalOffset;
    }
    
    @Override
    protected int computeHorizontalScrollRange() {
        return this.horizontalRange;
    }
    
    @Override
    protected int computeVerticalScrollExtent() {
        return this.verticalExtent;
    }
    
    @Override
    protected int computeVerticalScrollOffset() {
        return this.verticalOffset;
    }
    
    @Override
    protected int computeVerticalScrollRange() {
        return this.verticalRange;
    }
    
    public void updateCommands(final int n, final ByteBuffer byteBuffer, final boolean b) {
        final byte[] cmds = new byte[n];
        ((Buffer)byteBuffer).rewind();
        byteBuffer.get(cmds, 0, n);
        this.commandList = cmds;
        boolean b2;
        if (this.getVisibility() == 0 && b) {
            b2 = true;
        }
        else {
            b2 = false;
        }
        if (b2) {
            if (this.bitmap != null) {
                if ((this.commandList[0] & 0xFF) == 0x80) {
                    this.getLocationOnScreen(this.location);
                    this.bitmapCanvas = new Canvas(this.bitmap);
                    this.bitmapCanvas.translate((float)this.location[0], (float)this.location[1]);
                    this.bitmapCanvas.clipRect(0, 0, this.getWidth(), this.getHeight());
                    IcoGdi.PlayCmdList(this.commandList, this.bitmapCanvas);
                    this.bitmapValid = true;
                    this.bitmapAge = ++IcoApp.BitmapAge;
                    this.bitmapCanvas = null;
                }
                else if ((this.commandList[0] & 0xFF) == 0x81) {
                    if (this.drawState <= 0) {
                        this.bitmapValid = false;
                        this.commandList = null;
                    }
                    else {
                        // Render the strip into the scroll bitmap, then copy the clip area onto the screen layer
                        this.scrollCanvas = new Canvas(IcoApp.ScrollBitmap);
                        this.scrollCanvas.clipRect(0, 0, this.getWidth() + IcoApp.ScrollBitmapInflate * 2, this.getHeight() + IcoApp.ScrollBitmapInflate * 2);
                        this.scrollCanvas.translate((float)IcoApp.ScrollBitmapInflate, (float)IcoApp.ScrollBitmapInflate);
                        IcoGdi.PlayCmdList(this.commandList, this.scrollCanvas);
                        this.scrollCanvas = null;
                        this.clipLeft += IcoApp.ScrollBitmapInflate;
                        this.clipTop += IcoApp.ScrollBitmapInflate;
                        this.drawState -= IcoApp.ScrollBitmapInflate * 2;
                        this.clipHeight -= IcoApp.ScrollBitmapInflate * 2;
                        this.srcRect.top = this.clipTop + IcoApp.ScrollBitmapInflate;
                        this.srcRect.left = this.clipLeft + IcoApp.ScrollBitmapInflate;
                        this.srcRect.bottom = this.srcRect.top + this.clipHeight;
                        this.srcRect.right = this.srcRect.left + this.drawState;
                        this.getLocationOnScreen(this.location);
                        this.dstRect.top = this.clipTop + this.location[1];
                        this.dstRect.left = this.clipLeft + this.location[0];
                        this.dstRect.bottom = this.dstRect.top + this.clipHeight;
                        this.dstRect.right = this.dstRect.left + this.drawState;
                        this.bitmapCanvas = new Canvas(this.bitmap);
                        this.bitmapCanvas.clipRect(this.location[0], this.location[1], this.location[0] + this.getWidth(), this.location[1] + this.getHeight());
                        this.bitmapCanvas.drawBitmap(IcoApp.ScrollBitmap, this.srcRect, this.dstRect, null);
                        this.bitmapCanvas = null;
                    }
                }
                else if (this.bitmapValid) {
                    this.bitmapCanvas = new Canvas(this.bitmap);
                    this.getLocationOnScreen(this.location);
                    this.bitmapCanvas.translate((float)this.location[0], (float)this.location[1]);
                    this.bitmapCanvas.clipRect(0, 0, this.getWidth(), this.getHeight());
                    IcoGdi.PlayCmdList(this.commandList, this.bitmapCanvas);
                    this.bitmapValid = true;
                    this.bitmapCanvas = null;
                }
            }
            this.drawState = -1;
            this.postInvalidate();
        }
        else {
            this.bitmapValid = false;
            this.bitmapCanvas = null;
        }
    }
    
    @Override
    public void draw(final Canvas canvas) {
        if (this.getVisibility() != 0) {
            return;
        }
        if (this.bitmap == null || !this.willNotDraw()) {
            super.draw(canvas);
        }
    }
    
    public int tryFastScroll(final int[] array) {
        final int n = array[2];
        final int n2 = array[3];
        final int n3 = array[4];
        final int n4 = array[5];
        final int n5 = array[6];
        final int n6 = array[7];
        if (!this.scrollEnabled) {
            return 0;
        }
        if ((n5 == 0 && n6 == 0) || n3 == 0 || n4 == 0) {
            this.drawState = 0;
            this.flinging = false;
            return 3;
        }
        if (this.bitmap == null) {
            this.drawState = 0;
            return 2;
        }
        if (this.bitmapAge != IcoApp.BitmapAge) {
            this.bitmapValid = false;
        }
        if (!this.bitmapValid) {
            this.drawState = 0;
            return 2;
        }
        if (Math.abs(n5) > this.getWidth() * 0.6 || Math.abs(n6) > this.getHeight() * 0.6) {
            this.drawState = 0;
            return 2;
        }
        this.drawState = 0;
        if (n5 != 0) {
            return 2;
        }
        if (n5 == 0) {
            this.clipLeft = n;
            this.drawState = n3;
            this.clipHeight = n4;
            if (n6 > 0) {
                this.clipTop = n2 + n4 - n6;
                this.clipHeight = n6;
            }
            else {
                this.clipTop = n2;
                this.clipHeight = -n6;
            }
        }
        // Move the already rendered area by the scroll delta through the scroll bitmap
        this.scrollCanvas = new Canvas(IcoApp.ScrollBitmap);
        this.measure(0, 0);
        this.scrollCanvas.clipRect(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
        this.getLocationOnScreen(this.location);
        this.srcRect.top = this.location[1] + n2;
        this.srcRect.left = this.location[0] + n;
        this.srcRect.bottom = this.location[1] + n2 + n4;
        this.srcRect.right = this.location[0] + n + n3;
        this.dstRect.top = 0;
        this.dstRect.left = 0;
        this.dstRect.bottom = n4;
        this.dstRect.right = n3;
        this.scrollCanvas.drawBitmap(this.bitmap, this.srcRect, this.dstRect, null);
        this.scrollCanvas = null;
        this.srcRect.top = 0;
        this.srcRect.left = 0;
        this.srcRect.bottom = n4;
        this.srcRect.right = n3;
        this.dstRect.top = this.location[1] + n2 - n6;
        this.dstRect.left = this.location[0] + n - n5;
        this.dstRect.bottom = this.location[1] + n2 + n4 - n6;
        this.dstRect.right = this.location[0] + n + n3 - n5;
        this.bitmapCanvas = new Canvas(this.bitmap);
        this.bitmapCanvas.clipRect(this.location[0], this.location[1], this.location[0] + this.getWidth(), this.location[1] + this.getHeight());
        this.bitmapCanvas.drawBitmap(IcoApp.ScrollBitmap, this.srcRect, this.dstRect, null);
        this.bitmapCanvas = null;
        this.clipLeft -= IcoApp.ScrollBitmapInflate;
        this.clipTop -= IcoApp.ScrollBitmapInflate;
        this.drawState += IcoApp.ScrollBitmapInflate * 2;
        this.clipHeight += IcoApp.ScrollBitmapInflate * 2;
        return 1;
    }
    
    void stepScroll() {
        this.scrolling = false;
        this.scroller.computeScrollOffset();
        if (!this.scroller.isFinished()) {
            if (this.flinging) {
                this.scroller.getCurrX();
                this.scroller.getCurrY();
            }
            else {
                this.scroller.computeScrollOffset();
                if (!this.scroller.isFinished()) {
                    final int currX = this.scroller.getCurrX();
                    final int currY = this.scroller.getCurrY();
                    final int n = currX - this.lastScrollX;
                    final int n2 = currY - this.lastScrollY;
                    this.lastScrollX = currX;
                    this.lastScrollY = currY;
                    if (n != 0 || n2 != 0) {
                        this.flinging = true;
                        IcoApp.iMain_PostIcoCmd(new IcoMsg(6, IcoApp.iMain_GetJID(this), n, n2));
                    }
                }
            }
            this.scheduleScrollTick();
        }
    }
    
    void flushPendingScroll() {
        this.flinging = false;
        final int n = (int)this.pendingDx;
        final int n2 = (int)this.pendingDy;
        if (n != 0 || n2 != 0) {
            IcoApp.iMain_GetIcoHandler().removeMessages(5, (Object)this);
            this.scroller.forceFinished(true);
            this.flinging = true;
            IcoApp.iMain_PostIcoCmd(new IcoMsg(6, IcoApp.iMain_GetJID(this), n, n2));
            this.pendingDx = 0.0f;
            this.pendingDy = 0.0f;
        }
    }
    
    void accumulateScroll(float pendingDx, float n) {
        if (!this.scrollEnabled) {
            return;
        }
        if (this.lockAxis) {
            if (Math.abs(pendingDx) < Math.abs(n)) {
                pendingDx = 0.0f;
            }
            else {
                n = 0.0f;
            }
        }
        this.pendingDx += pendingDx;
        this.pendingDy += n;
        final int n2 = (int)this.pendingDx;
        final int n3 = (int)this.pendingDy;
        if (n2 != 0 || n3 != 0) {
            IcoApp.iMain_GetIcoHandler().removeMessages(5, (Object)this);
            this.scroller.forceFinished(true);
            if (!this.flinging) {
                this.flinging = true;
                IcoApp.iMain_PostIcoCmd(new IcoMsg(6, IcoApp.iMain_GetJID(this), n2, n3));
                this.pendingDx = 0.0f;
                this.pendingDy = 0.0f;
            }
        }
    }
    
    void startFling(float n, float n2) {
        if (!this.scrollEnabled) {
            return;
        }
        if (this.lockAxis) {
            if (Math.abs(n) < Math.abs(n2)) {
                n = 0.0f;
            }
            else {
                n2 = 0.0f;
            }
        }
        final int n3 = (int)(n / 2.0f + 0.5);
        final int n4 = (int)(n2 / 2.0f + 0.5);
        if (n3 != 0 || n4 != 0) {
            this.flushPendingScroll();
            this.pendingDx = 0.0f;
            this.pendingDy = 0.0f;
            this.scroller.forceFinished(true);
            final int n5 = this.horizontalOffset;
            this.lastScrollX = n5;
            final int n6 = this.verticalOffset;
            this.lastScrollY = n6;
            this.scroller.fling(n5, n6, n3, n4, 0, this.horizontalRange * 2, 0, this.verticalRange * 2);
            this.continueFling();
        }
    }
    
    void clearFlinging() {
        this.flinging = false;
    }
    
    void scheduleScrollTick() {
        this.messagePending = true;
        final Message obtainMessage = IcoApp.iMain_GetIcoHandler().obtainMessage(5);
        obtainMessage.obj = this;
        obtainMessage.arg1 = IcoApp.iMain_GetJID(this);
        obtainMessage.arg2 = 69;
        IcoApp.iMain_GetIcoHandler().sendMessageDelayed(obtainMessage, 25L);
    }
    
    void resetScroll() {
        this.scroller.forceFinished(true);
        this.messagePending = false;
        this.flinging = false;
        this.pendingDx = 0.0f;
        this.pendingDy = 0.0f;
    }
    
    void continueFling() {
        this.scroller.computeScrollOffset();
        if (!this.scroller.isFinished() && !this.messagePending) {
            this.scheduleScrollTick();
        }
    }
    
    public void setHorizontalScrollMetrics(final int horizontalRange, final int horizontalOffset, final int horizontalExtent) {
        this.horizontalRange = horizontalRange;
        this.horizontalOffset = horizontalOffset;
        this.horizontalExtent = horizontalExtent;
    }
    
    public void setMargins(final int leftMargin, final int topMargin) {
        RelativeLayout.LayoutParams layoutParams;
        if ((layoutParams = (RelativeLayout.LayoutParams)this.getLayoutParams()) == null) {
            layoutParams = new RelativeLayout.LayoutParams(0, 0);
        }
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;
        this.setLayoutParams((ViewGroup.LayoutParams)layoutParams);
    }
    
    @Override
    protected void onDraw(final Canvas canvas) {
        final int width = this.getWidth();
        final int height = this.getHeight();
        if (width > 0 && height > 0) {
            if (this.bitmap != null) {
                if (this.bitmapAge != IcoApp.BitmapAge) {
                    this.bitmapValid = false;
                }
                if (this.bitmapValid) {
                    this.getLocationOnScreen(this.location);
                    this.srcRect.left = 0;
                    this.srcRect.top = 0;
                    this.srcRect.right = width;
                    this.srcRect.bottom = height;
                    this.srcRect.offset(this.location[0], this.location[1]);
                    this.dstRect.left = 0;
                    this.dstRect.top = 0;
                    this.dstRect.right = width;
                    this.dstRect.bottom = height;
                    canvas.clipRect(0, 0, width, height);
                    canvas.drawBitmap(this.bitmap, this.srcRect, this.dstRect, null);
                }
                else if (this.getVisibility() == 0) {
                    this.drawState = -1;
                    if (this.clickMsg != null) {
                        IcoApp.iMain_PostIcoCmd(this.clickMsg);
                    }
                }
            }
            else {
                if (this.commandList != null && this.commandList.length > 0) {
                    IcoGdi.PlayCmdList(this.commandList, canvas);
                }
            }
        }
        this.flushPendingScroll();
    }
    
    @Override
    protected void onMeasure(final int n, final int n2) {
        final ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        int width = layoutParams.width;
        int height = layoutParams.height;
        final int mode = MeasureSpec.getMode(n);
        final int size = MeasureSpec.getSize(n);
        final int mode2 = MeasureSpec.getMode(n2);
        final int size2 = MeasureSpec.getSize(n2);
        if (mode == 1073741824) {
            width = size;
        }
        else if (mode == Integer.MIN_VALUE) {
            width = Math.min(width, size);
        }
        if (mode2 == 1073741824) {
            height = size2;
        }
        else if (mode2 == Integer.MIN_VALUE) {
            height = Math.min(height, size2);
        }
        this.setMeasuredDimension(width, height);
    }
    
    @Override
    protected void onSizeChanged(final int n, final int n2, final int n3, final int n4) {
        this.commandList = null;
        this.bitmapValid = false;
        this.drawState = -1;
        if (this.getVisibility() == 0 && !this.willNotDraw()) {
            this.postInvalidate();
        }
    }
    
    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        return this.gestureDetector.onTouchEvent(motionEvent);
    }
    
    @Override
    protected void onVisibilityChanged(final View view, final int n) {
        if (n == 0) {
            if (!this.willNotDraw()) {
                this.postInvalidate();
            }
        }
        else {
            this.bitmapValid = false;
            this.drawState = -1;
        }
        this.scrolling = false;
        super.onVisibilityChanged(view, n);
    }
    
    public void setScreenLayer(final int n) {
        this.bitmap = null;
        this.bitmapValid = false;
        if (n == 1) {
            this.bitmap = IcoApp.ScreenBitmap1;
        }
        else {
            if (n != 2) {
                return;
            }
            this.bitmap = IcoApp.ScreenBitmap2;
        }
    }
    
    @Override
    public boolean performClick() {
        return super.performClick();
    }
    
    public void setScrollType(final int n) {
        if (n == -1) {
            this.setOnTouchListener((View.OnTouchListener)new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View view, final MotionEvent motionEvent) {
                    if (motionEvent.getAction() == 0) {
                        CanvasView.this.setParentsDisallowIntercept(view, true);
                    }
                    else if (motionEvent.getAction() == 1 || motionEvent.getAction() == 3) {
                        CanvasView.this.setParentsDisallowIntercept(view, false);
                    }
                    if (motionEvent.getAction() == 1) {
                        view.performClick();
                    }
                    return false;
                }
            });
        }
    }
    
    public void setSize(final int width, final int height) {
        RelativeLayout.LayoutParams layoutParams;
        if ((layoutParams = (RelativeLayout.LayoutParams)this.getLayoutParams()) == null) {
            layoutParams = new RelativeLayout.LayoutParams(0, 0);
        }
        layoutParams.width = width;
        layoutParams.height = height;
        this.setLayoutParams((ViewGroup.LayoutParams)layoutParams);
    }
    
    public void setVerticalScrollMetrics(final int verticalRange, final int verticalOffset, final int verticalExtent) {
        this.verticalRange = verticalRange;
        this.verticalOffset = verticalOffset;
        this.verticalExtent = verticalExtent;
    }
    
    public void setVisibleState(final int n) {
        int visibility;
        if (n == -1) {
            visibility = 0;
        }
        else {
            visibility = 4;
        }
        this.setVisibility(visibility);
    }
    
    // Repaints a stale screen layer when possible; otherwise requests a redraw while visible
    @Override
    public boolean willNotDraw() {
        boolean b = true;
        if (this.bitmap != null) {
            if (this.bitmapAge != IcoApp.BitmapAge) {
                this.bitmapValid = false;
            }
            b = !this.bitmapValid;
            if (b) {
                if (this.commandList != null && this.commandList.length > 0 && (this.commandList[0] & 0xFF) == 0x80) {
                    this.bitmapCanvas = new Canvas(this.bitmap);
                    this.getLocationOnScreen(this.location);
                    this.bitmapCanvas.translate((float)this.location[0], (float)this.location[1]);
                    this.bitmapCanvas.clipRect(0, 0, this.getWidth(), this.getHeight());
                    IcoGdi.PlayCmdList(this.commandList, this.bitmapCanvas);
                    this.bitmapValid = true;
                    this.bitmapAge = ++IcoApp.BitmapAge;
                    this.bitmapCanvas = null;
                    b = false;
                }
            }
        }
        else if (this.commandList != null && this.commandList.length > 0 && (this.commandList[0] & 0xFF) == 0x80) {
            b = false;
        }
        if (b && this.getVisibility() == 0) {
            this.drawState = -1;
            if (this.clickMsg != null) {
                IcoApp.iMain_PostIcoCmd(this.clickMsg);
            }
        }
        return b;
    }
}
