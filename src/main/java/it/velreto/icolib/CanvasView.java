/*
 * Draws a natively controlled area in one of two ways: straight into its own canvas, or into a
 * shared screen-sized bitmap that onDraw then copies back at the view's screen position. Drawing
 * arrives as byte command lists through updateCommands and is replayed with IcoGdi.PlayCmdList.
 * The global IcoApp.BitmapAge counter records which view last fully rendered the shared layer.
 * Touch gestures become scroll deltas posted as IcoMsg commands. For vertical scrolls,
 * tryFastScroll and then updateCommands with a 0x81 list shift the existing pixels and repaint
 * only the exposed strip, sharing the clip fields and drawState between the two calls.
 */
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
    /**
     * Shared screen layer chosen by setScreenLayer; null selects direct drawing of commandList in
     * onDraw. Content is stored at screen coordinates, so every read or write is offset by
     * location.
     */
    public Bitmap bitmap;
    public boolean scrollEnabled;
    public boolean lockAxis;
    public boolean scrolling;
    /**
     * Set once a delayed tick message has been sent; while it is true, continueFling will not
     * queue another tick.
     */
    public boolean messagePending;
    /**
     * Works as a one-delta-in-flight flag: while it is true, accumulateScroll and stepScroll hold
     * back further deltas until clearFlinging or flushPendingScroll clears it.
     */
    public boolean flinging;
    public int lastScrollX;
    public int lastScrollY;
    /**
     * Fractional scroll distance not yet posted; only the integer part is sent, so adding 0.4
     * three times yields 1 on the third call.
     */
    public float pendingDx;
    public float pendingDy;
    public byte[] commandList;
    public boolean bitmapValid;
    /**
     * Copy of IcoApp.BitmapAge taken when this view last fully rendered the layer; any mismatch
     * means another view has drawn since, and bitmapValid is dropped.
     */
    public int bitmapAge;
    public Canvas bitmapCanvas;
    public Canvas scrollCanvas;
    /**
     * Set to -1 after drawing and to 0 by tryFastScroll's early returns. It becomes the strip
     * width plus inflation when a fast scroll leaves a strip to repaint, and the 0x81 path of
     * updateCommands runs only while it is positive.
     */
    public int drawState;
    /**
     * clipLeft, clipTop and clipHeight, with drawState as the width, describe the strip exposed by
     * a fast scroll in view coordinates, widened by ScrollBitmapInflate on each side.
     */
    public int clipLeft;
    public int clipTop;
    public int clipHeight;
    /**
     * Scroll metrics pushed in by the setters; they feed the compute scroll overrides and bound
     * the fling range.
     */
    private int horizontalRange;
    private int horizontalOffset;
    private int horizontalExtent;
    private int verticalRange;
    private int verticalOffset;
    private int verticalExtent;
    private GestureHandler gestureListener;
    public Scroller scroller;
    private GestureDetector gestureDetector;
    /**
     * location, srcRect and dstRect are scratch objects overwritten by each draw and copy, so
     * their values only hold within one call.
     */
    public int[] location;
    public Rect srcRect;
    public Rect dstRect;

    public CanvasView(Context context, int kind, int parentId, int x, int y, int width, int height, String props) {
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
        this.init(context, kind, parentId, x, y, width, height, props);
    }
    
    /**
     * Walks every View ancestor and toggles interception on each ScrollView among them, so an
     * enclosing scroll container cannot take over the drag while a finger is down.
     */
    private void setParentsDisallowIntercept(View view, final boolean disallow) {
        while (view.getParent() != null && view.getParent() instanceof View) {
            if (view.getParent() instanceof ScrollView) {
                view.getParent().requestDisallowInterceptTouchEvent(disallow);
            }
            view = (View)view.getParent();
        }
    }
    
    /**
     * Valid only until release nulls the handle.
     */
    public int getViewId() {
        return this.nativeNode.objId;
    }
    
    @Override
    protected boolean awakenScrollBars(final int startDelay) {
        return super.awakenScrollBars(startDelay);
    }
    
    /**
     * The fields nulled here are dereferenced by the drawing, touch and scrolling methods, so this
     * must be the last call on the view. The shared layer bitmap is only unreferenced here.
     */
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
    
    /**
     * Registers the view with IcoApp; the returned id becomes objId and tags both prebuilt
     * messages. The view is then sized and placed in its parent's RelativeLayout, and starts
     * invisible because setVisibleState shows it only for -1.
     */
    public void init(Context context, int kind, int parentId, final int x, final int y, final int width, final int height, final String props) {
        this.nativeNode = new NativeHandle();
        this.nativeNode.kind = kind;
        this.nativeNode.objId = IcoApp.iMain_AddJavaObj(this);
        this.nativeNode.parentId = parentId;
        this.nativeNode.ownerId = parentId;
        this.nativeNode.setLabel(this.toString());
        this.clickMsg = new IcoMsg(5, this.getViewId());
        this.redrawMsg = new IcoMsg(8, this.getViewId());
        IcoApp.iMain_AddToParent(this, this.nativeNode.parentId);
        this.setSize(width, height);
        this.setMargins(x, y);
        this.setVisibleState(0);
        this.gestureListener = new GestureHandler(this);
        this.gestureDetector = new GestureDetector(context, this.gestureListener);
        (this.scroller = new Scroller(IcoApp.iMain_GetApplicationContext())).forceFinished(true);
        // Without this flag a View skips onDraw, and the direct-drawing path would never run.
        this.setWillNotDraw(false);
        this.setAlpha(1.0f);
        this.setBackground(null);
        // Props default to scrolling enabled, the touch listener installed and no screen layer;
        // SCREENLAYER 0 leaves bitmap null.
        if (IcoApp.iMain_ParseStringGetString(props, "SCROLLENABLED", "1").equals("0")) {
            this.scrollEnabled = false;
        }
        if (IcoApp.iMain_ParseStringGetString(props, "SCROLLTYPE", "1").equals("1")) {
            this.setScrollType(-1);
        }
        else {
            this.setScrollType(0);
        }
        final int screenLayer = IcoApp.iMain_ParseStringGetInt(props, "SCREENLAYER", 0);
        if (screenLayer != 0) {
            this.setScreenLayer(screenLayer);
        }
    }
    
    /**
     * These six overrides only return what setHorizontalScrollMetrics and setVerticalScrollMetrics
     * stored; the view keeps no scroll position of its own.
     */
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
    
    /**
     * Copies size bytes from the buffer's start after rewinding, so its previous position is
     * ignored and size must not exceed its limit.
     */
    public void updateCommands(final int size, final ByteBuffer buffer, final boolean immediate) {
        final byte[] cmds = new byte[size];
        ((Buffer)buffer).rewind();
        buffer.get(cmds, 0, size);
        this.commandList = cmds;
        // Rendering happens only when the view is visible and immediate is set; otherwise the
        // layer is marked invalid and the list is kept for a later onDraw or willNotDraw.
        if (this.getVisibility() == View.VISIBLE && immediate) {
            if (this.bitmap != null) {
                // The first byte selects the mode and must exist on this path. 0x80 renders the
                // whole view into the layer and stamps a new global age. 0x81 paints the strip
                // prepared by tryFastScroll. Any other value overlays the list only on a layer
                // that is still valid.
                if ((this.commandList[0] & 0xFF) == 0x80) {
                    this.getLocationOnScreen(this.location);
                    this.bitmapCanvas = new Canvas(this.bitmap);
                    this.bitmapCanvas.translate(this.location[0], this.location[1]);
                    this.bitmapCanvas.clipRect(0, 0, this.getWidth(), this.getHeight());
                    IcoGdi.PlayCmdList(this.commandList, this.bitmapCanvas);
                    this.bitmapValid = true;
                    // Incrementing the shared counter invalidates every other view's layer
                    // content, since their stored ages no longer match.
                    this.bitmapAge = ++IcoApp.BitmapAge;
                    this.bitmapCanvas = null;
                }
                else if ((this.commandList[0] & 0xFF) == 0x81) {
                    // No strip is pending, so a strip list has nowhere to go; the layer is dropped
                    // and a full redraw follows later.
                    if (this.drawState <= 0) {
                        this.bitmapValid = false;
                        this.commandList = null;
                    }
                    else {
                        // Render the strip into the scroll bitmap, then copy the clip area onto the screen layer
                        this.scrollCanvas = new Canvas(IcoApp.ScrollBitmap);
                        this.scrollCanvas.clipRect(0, 0, this.getWidth() + IcoApp.ScrollBitmapInflate * 2, this.getHeight() + IcoApp.ScrollBitmapInflate * 2);
                        this.scrollCanvas.translate(IcoApp.ScrollBitmapInflate, IcoApp.ScrollBitmapInflate);
                        IcoGdi.PlayCmdList(this.commandList, this.scrollCanvas);
                        this.scrollCanvas = null;
                        // Undoes the inflation tryFastScroll applied, so the copied rectangle is
                        // exactly the exposed strip. With inflate 4, clipTop 76 and clipHeight 28
                        // become 80 and 20. The source top is 84 because the list was drawn into
                        // the scroll bitmap with a 4 pixel offset.
                        this.clipLeft += IcoApp.ScrollBitmapInflate;
                        this.clipTop += IcoApp.ScrollBitmapInflate;
                        this.drawState -= IcoApp.ScrollBitmapInflate * 2;
                        this.clipHeight -= IcoApp.ScrollBitmapInflate * 2;
                        this.srcRect.top = this.clipTop + IcoApp.ScrollBitmapInflate;
                        this.srcRect.left = this.clipLeft + IcoApp.ScrollBitmapInflate;
                        this.srcRect.bottom = this.srcRect.top + this.clipHeight;
                        this.srcRect.right = this.srcRect.left + this.drawState;
                        this.getLocationOnScreen(this.location);
                        // The destination is the strip's position on screen, and the clip keeps
                        // the copy inside the view's own screen bounds.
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
                    this.bitmapCanvas.translate(this.location[0], this.location[1]);
                    this.bitmapCanvas.clipRect(0, 0, this.getWidth(), this.getHeight());
                    IcoGdi.PlayCmdList(this.commandList, this.bitmapCanvas);
                    this.bitmapValid = true;
                    this.bitmapCanvas = null;
                }
            }
            // Setting -1 ends any pending strip, so a later 0x81 list without a new tryFastScroll
            // is discarded.
            this.drawState = -1;
            this.postInvalidate();
        }
        else {
            this.bitmapValid = false;
            this.bitmapCanvas = null;
        }
    }
    
    /**
     * Hidden views draw nothing. With a layer bitmap, super.draw and therefore onDraw run only
     * when willNotDraw returns false, and that call may re-render the layer first.
     */
    @Override
    public void draw(final Canvas canvas) {
        if (this.getVisibility() != View.VISIBLE) {
            return;
        }
        if (this.bitmap == null || !this.willNotDraw()) {
            super.draw(canvas);
        }
    }
    
    /**
     * area holds x, y, width, height, dx and dy at indices 2 to 7. Returns 0 when scrolling is
     * disabled and 3 when there is nothing to move. Returns 2 when the caller must redraw fully:
     * no layer, a stale layer, horizontal movement or a jump over 60 percent of the view. Returns
     * 1 after shifting pixels vertically and recording the exposed strip.
     */
    public int tryFastScroll(final int[] area) {
        final int x = area[2];
        final int y = area[3];
        final int width = area[4];
        final int height = area[5];
        final int dx = area[6];
        final int dy = area[7];
        if (!this.scrollEnabled) {
            return 0;
        }
        if ((dx == 0 && dy == 0) || width == 0 || height == 0) {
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
        // Example: a view 500 pixels tall accepts dy up to 300; dy 301 falls back to a full
        // redraw.
        if (Math.abs(dx) > this.getWidth() * 0.6 || Math.abs(dy) > this.getHeight() * 0.6) {
            this.drawState = 0;
            return 2;
        }
        this.drawState = 0;
        if (dx != 0) {
            return 2;
        }
        if (dx == 0) {
            this.clipLeft = x;
            this.drawState = width;
            this.clipHeight = height;
            // When content moves up, the exposed strip is at the bottom. With y 0, height 100 and
            // dy 20, the strip starts at 80 and is 20 high; dy -20 exposes rows 0 to 20 instead.
            if (dy > 0) {
                this.clipTop = y + height - dy;
                this.clipHeight = dy;
            }
            else {
                this.clipTop = y;
                this.clipHeight = -dy;
            }
        }
        // Move the already rendered area by the scroll delta through the scroll bitmap
        this.scrollCanvas = new Canvas(IcoApp.ScrollBitmap);
        // Zero specs are UNSPECIFIED, so onMeasure returns the layout size, which bounds the clip
        // on the scroll bitmap.
        this.measure(0, 0);
        this.scrollCanvas.clipRect(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
        this.getLocationOnScreen(this.location);
        // The source is the area at its screen position in the layer; it lands at the scroll
        // bitmap's origin.
        this.srcRect.top = this.location[1] + y;
        this.srcRect.left = this.location[0] + x;
        this.srcRect.bottom = this.location[1] + y + height;
        this.srcRect.right = this.location[0] + x + width;
        this.dstRect.top = 0;
        this.dstRect.left = 0;
        this.dstRect.bottom = height;
        this.dstRect.right = width;
        this.scrollCanvas.drawBitmap(this.bitmap, this.srcRect, this.dstRect, null);
        this.scrollCanvas = null;
        this.srcRect.top = 0;
        this.srcRect.left = 0;
        this.srcRect.bottom = height;
        this.srcRect.right = width;
        // Drawn back offset by minus dx and minus dy, so with dy 20 the content rises 20 pixels;
        // the clip keeps it inside the view's screen bounds.
        this.dstRect.top = this.location[1] + y - dy;
        this.dstRect.left = this.location[0] + x - dx;
        this.dstRect.bottom = this.location[1] + y + height - dy;
        this.dstRect.right = this.location[0] + x + width - dx;
        this.bitmapCanvas = new Canvas(this.bitmap);
        this.bitmapCanvas.clipRect(this.location[0], this.location[1], this.location[0] + this.getWidth(), this.location[1] + this.getHeight());
        this.bitmapCanvas.drawBitmap(IcoApp.ScrollBitmap, this.srcRect, this.dstRect, null);
        this.bitmapCanvas = null;
        // Widens the strip by ScrollBitmapInflate on each side; the 0x81 branch of updateCommands
        // removes this again before copying.
        this.clipLeft -= IcoApp.ScrollBitmapInflate;
        this.clipTop -= IcoApp.ScrollBitmapInflate;
        this.drawState += IcoApp.ScrollBitmapInflate * 2;
        this.clipHeight += IcoApp.ScrollBitmapInflate * 2;
        return 1;
    }
    
    /**
     * Runs on each scheduled tick. While flinging, it posts nothing and leaves lastScrollX and
     * lastScrollY alone, so the next posted delta covers all skipped ticks. Otherwise it posts the
     * movement since the last post. It reschedules itself until the Scroller finishes.
     */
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
                    final int dx = currX - this.lastScrollX;
                    final int dy = currY - this.lastScrollY;
                    this.lastScrollX = currX;
                    this.lastScrollY = currY;
                    if (dx != 0 || dy != 0) {
                        this.flinging = true;
                        IcoApp.iMain_PostIcoCmd(new IcoMsg(6, IcoApp.iMain_GetJID(this), dx, dy));
                    }
                }
            }
            this.scheduleScrollTick();
        }
    }
    
    /**
     * Sends the integer part of any held distance, cancels queued ticks and stops the Scroller.
     * The remainder is dropped, so 2.7 sends 2 and loses 0.7. Because onDraw calls this, distance
     * held back while a delta was in flight goes out with the next frame.
     */
    void flushPendingScroll() {
        this.flinging = false;
        final int dx = (int)this.pendingDx;
        final int dy = (int)this.pendingDy;
        if (dx != 0 || dy != 0) {
            IcoApp.iMain_GetIcoHandler().removeMessages(5, this);
            this.scroller.forceFinished(true);
            this.flinging = true;
            IcoApp.iMain_PostIcoCmd(new IcoMsg(6, IcoApp.iMain_GetJID(this), dx, dy));
            this.pendingDx = 0.0f;
            this.pendingDy = 0.0f;
        }
    }
    
    /**
     * Takes drag distances. With lockAxis the smaller component is zeroed, and a tie keeps only X.
     * Any whole-pixel movement stops a running fling, but it is posted only when no delta is in
     * flight; otherwise it keeps accumulating for flushPendingScroll.
     */
    void accumulateScroll(float distanceX, float distanceY) {
        if (!this.scrollEnabled) {
            return;
        }
        if (this.lockAxis) {
            if (Math.abs(distanceX) < Math.abs(distanceY)) {
                distanceX = 0.0f;
            }
            else {
                distanceY = 0.0f;
            }
        }
        this.pendingDx += distanceX;
        this.pendingDy += distanceY;
        final int dx = (int)this.pendingDx;
        final int dy = (int)this.pendingDy;
        if (dx != 0 || dy != 0) {
            IcoApp.iMain_GetIcoHandler().removeMessages(5, this);
            this.scroller.forceFinished(true);
            if (!this.flinging) {
                this.flinging = true;
                IcoApp.iMain_PostIcoCmd(new IcoMsg(6, IcoApp.iMain_GetJID(this), dx, dy));
                this.pendingDx = 0.0f;
                this.pendingDy = 0.0f;
            }
        }
    }
    
    void startFling(float velocityX, float velocityY) {
        if (!this.scrollEnabled) {
            return;
        }
        if (this.lockAxis) {
            if (Math.abs(velocityX) < Math.abs(velocityY)) {
                velocityX = 0.0f;
            }
            else {
                velocityY = 0.0f;
            }
        }
        // Halves the velocity and adds 0.5 before the cast truncates toward zero: 1001 gives 501,
        // -5 gives -2 and -1 gives 0.
        final int vx = (int)(velocityX / 2.0f + 0.5);
        final int vy = (int)(velocityY / 2.0f + 0.5);
        if (vx != 0 || vy != 0) {
            // Held drag distance is sent first. The Scroller then starts from the stored offsets,
            // with bounds of twice each range.
            this.flushPendingScroll();
            this.pendingDx = 0.0f;
            this.pendingDy = 0.0f;
            this.scroller.forceFinished(true);
            this.lastScrollX = this.horizontalOffset;
            this.lastScrollY = this.verticalOffset;
            this.scroller.fling(this.lastScrollX, this.lastScrollY, vx, vy, 0, this.horizontalRange * 2, 0, this.verticalRange * 2);
            this.continueFling();
        }
    }
    
    void clearFlinging() {
        this.flinging = false;
    }
    
    /**
     * Queues handler message 5 carrying this view 25 ms ahead; using the same what and object lets
     * accumulateScroll and flushPendingScroll cancel it.
     */
    void scheduleScrollTick() {
        this.messagePending = true;
        final Message msg = IcoApp.iMain_GetIcoHandler().obtainMessage(5);
        msg.obj = this;
        msg.arg1 = IcoApp.iMain_GetJID(this);
        msg.arg2 = 'E';
        IcoApp.iMain_GetIcoHandler().sendMessageDelayed(msg, 25L);
    }
    
    /**
     * Stops all scrolling state at once. messagePending is cleared only here, so continueFling can
     * schedule ticks again afterwards.
     */
    void resetScroll() {
        this.scroller.forceFinished(true);
        this.messagePending = false;
        this.flinging = false;
        this.pendingDx = 0.0f;
        this.pendingDy = 0.0f;
    }
    
    /**
     * Starts the tick loop only while the Scroller is still moving and no tick is already queued.
     */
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
    
    /**
     * Existing params must be RelativeLayout.LayoutParams or the cast throws; a view without
     * params gets new zero-sized ones.
     */
    public void setMargins(final int leftMargin, final int topMargin) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(0, 0);
        }
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;
        this.setLayoutParams(layoutParams);
    }
    
    /**
     * With a layer, a valid layer is copied from the view's screen position to its local origin,
     * while a stale one posts clickMsg while visible and draws nothing this frame. Without a
     * layer, the stored list is replayed directly. Zero-sized views skip drawing but still flush
     * scroll distance.
     */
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
                else if (this.getVisibility() == View.VISIBLE) {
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
    
    /**
     * The layout params size is the preferred size: EXACTLY takes the spec, AT_MOST caps the
     * value, and unspecified keeps it. A layout width of 300 with AT_MOST 200 measures 200.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        int width = layoutParams.width;
        int height = layoutParams.height;
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        }
        else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        }
        else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        this.setMeasuredDimension(width, height);
    }
    
    /**
     * Stored commands were produced for the old size, so they are discarded and a redraw is
     * requested.
     */
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        this.commandList = null;
        this.bitmapValid = false;
        this.drawState = -1;
        if (this.getVisibility() == View.VISIBLE && !this.willNotDraw()) {
            this.postInvalidate();
        }
    }
    
    /**
     * Every touch event, after any listener from setScrollType returns false, is passed to the
     * GestureDetector built in init.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        return this.gestureDetector.onTouchEvent(motionEvent);
    }
    
    /**
     * Hiding invalidates the layer and ends any strip. Showing repaints only if willNotDraw, which
     * may re-render the layer, reports that drawing is possible.
     */
    @Override
    protected void onVisibilityChanged(final View changedView, final int visibility) {
        if (visibility == View.VISIBLE) {
            if (!this.willNotDraw()) {
                this.postInvalidate();
            }
        }
        else {
            this.bitmapValid = false;
            this.drawState = -1;
        }
        this.scrolling = false;
        super.onVisibilityChanged(changedView, visibility);
    }
    
    /**
     * Layers 1 and 2 pick one of the shared screen bitmaps; any other value leaves bitmap null and
     * switches to direct drawing. The chosen layer always starts invalid.
     */
    public void setScreenLayer(final int layer) {
        this.bitmap = null;
        this.bitmapValid = false;
        if (layer == 1) {
            this.bitmap = IcoApp.ScreenBitmap1;
        }
        else {
            if (layer != 2) {
                return;
            }
            this.bitmap = IcoApp.ScreenBitmap2;
        }
    }
    
    @Override
    public boolean performClick() {
        return super.performClick();
    }
    
    /**
     * Only -1 installs a listener, and other values leave any existing listener in place. The
     * listener returns false so the GestureDetector still receives every event, and it fires
     * performClick on release.
     */
    public void setScrollType(final int type) {
        if (type == -1) {
            this.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View view, final MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        CanvasView.this.setParentsDisallowIntercept(view, true);
                    }
                    else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        CanvasView.this.setParentsDisallowIntercept(view, false);
                    }
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        view.performClick();
                    }
                    return false;
                }
            });
        }
    }
    
    public void setSize(final int width, final int height) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(0, 0);
        }
        layoutParams.width = width;
        layoutParams.height = height;
        this.setLayoutParams(layoutParams);
    }
    
    public void setVerticalScrollMetrics(final int verticalRange, final int verticalOffset, final int verticalExtent) {
        this.verticalRange = verticalRange;
        this.verticalOffset = verticalOffset;
        this.verticalExtent = verticalExtent;
    }
    
    /**
     * Only -1 shows the view; every other state hides it as INVISIBLE, which keeps its layout
     * space.
     */
    public void setVisibleState(final int state) {
        this.setVisibility(state == -1 ? View.VISIBLE : View.INVISIBLE);
    }
    
    // Repaints a stale screen layer when possible; otherwise requests a redraw while visible
    @Override
    public boolean willNotDraw() {
        // Returns true when drawing cannot proceed. Its side effects run on every call, including
        // the one from draw, so a single call can re-render the layer and bump IcoApp.BitmapAge.
        // Without a layer, only a stored 0x80 list lets onDraw replay directly.
        boolean ret = true;
        if (this.bitmap != null) {
            if (this.bitmapAge != IcoApp.BitmapAge) {
                this.bitmapValid = false;
            }
            ret = !this.bitmapValid;
            if (ret) {
                if (this.commandList != null && this.commandList.length > 0 && (this.commandList[0] & 0xFF) == 0x80) {
                    this.bitmapCanvas = new Canvas(this.bitmap);
                    this.getLocationOnScreen(this.location);
                    this.bitmapCanvas.translate(this.location[0], this.location[1]);
                    this.bitmapCanvas.clipRect(0, 0, this.getWidth(), this.getHeight());
                    IcoGdi.PlayCmdList(this.commandList, this.bitmapCanvas);
                    this.bitmapValid = true;
                    this.bitmapAge = ++IcoApp.BitmapAge;
                    this.bitmapCanvas = null;
                    ret = false;
                }
            }
        }
        else if (this.commandList != null && this.commandList.length > 0 && (this.commandList[0] & 0xFF) == 0x80) {
            ret = false;
        }
        // Each call that ends needing drawing while visible posts clickMsg again and resets
        // drawState, so no strip stays pending.
        if (ret && this.getVisibility() == View.VISIBLE) {
            this.drawState = -1;
            if (this.clickMsg != null) {
                IcoApp.iMain_PostIcoCmd(this.clickMsg);
            }
        }
        return ret;
    }
}
