/*
 * A container that always attaches to the main frame and paints itself by replaying a byte list of
 * drawing commands through IcoGdi. While it holds no commands, willNotDraw posts the prebuilt
 * IcoMsg with code 5, and setDrawData installs a new list and schedules a redraw. It starts
 * detached and hidden; setShown and animateShow add it to or remove it from the parent and restore
 * or animate the cached margins. Touches go to a GestureHandler only when props set MANAGEGESTURE
 * to 1.
 */
package it.velreto.icolib;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import java.nio.ByteBuffer;

public class IcoLayout extends RelativeLayout {

    /**
     * Null or empty means there is nothing to paint and causes a data request.
     */
    public byte[] drawCmds = null;
    /**
     * Created once in init and posted again on every willNotDraw call that finds no commands, so
     * the same message object is reused.
     */
    public IcoMsg pendingMsg = null;

    protected NativeHandle handle = null;

    private GestureHandler gestureHandler = null;
    private GestureDetector gestureDetector = null;
    /**
     * Margins and size are cached so setShown and the animators can write them again after the
     * view is re-attached or its params change.
     */
    private int marginLeft = 0;
    private int marginTop = 0;
    private int layoutWidth = 0;
    private int layoutHeight = 0;
    private String styleText = null;
    private boolean hasShadow = false;
    private boolean gestureEnabled = false;

    public IcoLayout(Context context, int kind, int parentId, int x, int y, int nWidth, int nHeight, String props) {
        super(context);
        init(context, kind, parentId, x, y, nWidth, nHeight, props);
    }

    public void addChild(View v) {
        IcoCheck.check(v != null);
        this.addView(v);
    }

    public int measureHeight() {
        this.measure(0, 0);
        return this.getMeasuredHeight();
    }

    public int measureWidth() {
        this.measure(0, 0);
        return this.getMeasuredWidth();
    }

    public int getHandleId() { return handle.objId; }

    public void readLocation(int[] p) {
        p[0] = this.getLeft();
        p[1] = this.getTop();
    }

    public void measureSize(int[] size) {
        this.measure(0, 0);
        size[0] = this.getMeasuredWidth();
        size[1] = this.getMeasuredHeight();
    }

    /**
     * Drops every reference held, including the registry entry through NativeHandle.clear; the
     * view itself is not removed from its parent here.
     */
    public void release() {
        if (handle != null) {
            handle.clear();
            handle = null;
        }

        if (pendingMsg != null) {
            pendingMsg.release();
            pendingMsg = null;
        }

        if (gestureHandler != null) {
            gestureHandler.reset();
            gestureHandler = null;
        }

        gestureDetector = null;
        drawCmds = null;
        styleText = null;
    }

    public void init(Context context, int kind, int parentId, int x, int y, int nWidth, int nHeight, String props) {
        handle = new NativeHandle();
        handle.kind = kind;
        handle.objId = IcoApp.iMain_AddJavaObj(this);
        // Il genitore è sempre il frame principale, parentId non viene usato
        handle.parentId = IcoApp.iMain_GetJID(IcoApp.iMain_GetMainFrame());
        handle.ownerId = handle.parentId;
        handle.setLabel(toString());
        handle.setProps(props);

        // Built after objId is assigned, so the message carries this layout's id.
        pendingMsg = new IcoMsg(5, getHandleId());

        // A new view has no layout params yet, so setLayoutSize creates plain ViewGroup params and
        // setMargins, finding no RelativeLayout params, only caches the margins.
        setLayoutSize(nWidth, nHeight);
        setMargins(x, y);
        // Passing 0 detaches and hides the view, so a new layout stays off-screen until
        // setShown(-1) or animateShow(-1, ...) is called.
        setShown(0);

        if (IcoApp.iMain_ParseStringGetString(handle.getProps(), "SHADOW", "").equals("1")) {
            hasShadow = true;
            setBackground(ContextCompat.getDrawable(IcoApp.iMain_GetApplicationContext(), android.R.drawable.dialog_holo_light_frame));
        }

        if (IcoApp.iMain_ParseStringGetString(handle.getProps(), "MANAGEGESTURE", "").equals("1")) {
            gestureHandler = new GestureHandler(this);
            gestureDetector = new GestureDetector(context, gestureHandler);
        }

        // ViewGroups skip onDraw by default; clearing this flag lets the command list be painted.
        setWillNotDraw(false);
    }

    public void setDrawData(int dataLen, ByteBuffer data, boolean completeUpd) {
        // Copies exactly dataLen bytes from the start of the buffer whatever its position, so the
        // buffer must hold at least that many; the new array replaces drawCmds whole.
        byte[] cmds = new byte[dataLen];
        data.rewind();
        data.get(cmds, 0, dataLen);
        drawCmds = cmds;
        postInvalidate();
    }

    public void setMargins(int margins_x, int margins_y) {
        this.marginLeft = margins_x;
        this.marginTop = margins_y;

        ViewGroup.LayoutParams lp = getLayoutParams();

        // Without RelativeLayout params only the cached margins change; setShown writes them once
        // the view is attached.
        if (lp instanceof  RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) lp).leftMargin = marginLeft;
            ((RelativeLayout.LayoutParams) lp).topMargin = marginTop;
            this.setLayoutParams(lp);
        }
    }

    public void setLayoutSize(int nWidth, int nHeight) {
        this.layoutWidth = nWidth;
        this.layoutHeight = nHeight;

        ViewGroup.LayoutParams lp = getLayoutParams();

        if (lp instanceof  RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) lp).width = layoutWidth;
            ((RelativeLayout.LayoutParams) lp).height = layoutHeight;
        } else if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).width = layoutWidth;
            ((FrameLayout.LayoutParams) lp).height = layoutHeight;
        } else {
            if (lp == null) lp = new ViewGroup.LayoutParams(0, 0);
            lp.width = layoutWidth;
            lp.height = layoutHeight;
        }
        this.setLayoutParams(lp);
    }

    public void setStyleText(String txt) {
        this.styleText = txt;
        if (styleText == null) this.styleText = "";
    }

    public void setShown(int sw) {
        if (sw == -1) {
            IcoApp.iMain_AddToParent(this, handle.parentId);
            // Writes the cached margins again after attaching, since setMargins only applies them
            // when RelativeLayout params are present.
            setMargins(marginLeft, marginTop);
            this.setVisibility(View.VISIBLE);
        } else {
            IcoApp.iMain_RemoveFromParent(this, handle.parentId);
            this.setVisibility(View.INVISIBLE);
        }
    }

    public void animateShow(int sw, int duration, int fromX, int fromY, int toX, int toY) {
        if (sw == -1) {
            IcoApp.iMain_AddToParent(this, handle.parentId);
            setMargins(fromX, fromY);
            // Il layout resta dove finisce l'animazione
            this.marginLeft = toX;
            this.marginTop = toY;
            this.setVisibility(View.VISIBLE);

            AnimatorSet set = new AnimatorSet();

            ValueAnimator animatorX = null;
            // An axis whose start and end are equal gets no animator; for example fromX 0, toX 0,
            // fromY 0, toY 200 animates only the top margin.
            if (Math.abs(toX - fromX) > 0) {
                animatorX = ValueAnimator.ofInt(fromX, toX);
                animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();

                        ViewGroup.LayoutParams lp = getLayoutParams();

                        if (lp instanceof RelativeLayout.LayoutParams) {
                            ((RelativeLayout.LayoutParams) lp).leftMargin = animatedValue;
                            ((RelativeLayout.LayoutParams) lp).width = layoutWidth;
                            setLayoutParams(lp);
                        }
                    }
                });
            }

            ValueAnimator animatorY = null;
            if (Math.abs(toY - fromY) > 0) {
                animatorY = ValueAnimator.ofInt(fromY, toY);
                animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();

                        ViewGroup.LayoutParams lp = getLayoutParams();

                        if (lp instanceof RelativeLayout.LayoutParams) {
                            ((RelativeLayout.LayoutParams) lp).topMargin = animatedValue;
                            ((RelativeLayout.LayoutParams) lp).height = layoutHeight;
                            setLayoutParams(lp);
                        }
                    }
                });
            }

            set.setDuration(duration);

            if (animatorX == null) {
                set.playTogether(animatorY);
            } else {
                if (animatorY == null) {
                    set.playTogether(animatorX);
                } else {
                    set.playTogether(animatorX, animatorY);
                }
            }

            set.start();
        } else {
            IcoApp.iMain_RemoveFromParent(this, handle.parentId);
            this.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // measureWidth and measureHeight each run an unspecified measure pass; painting is skipped
        // when either natural size is zero.
        if (measureWidth() > 0 && measureHeight() > 0) IcoGdi.PlayCmdList(drawCmds, canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With gesture handling on, every touch event goes to the detector and its result decides
        // whether the event is consumed.
        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(event);
        } else {
          return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean willNotDraw() {
        // True for a null or zero-length list; every such call posts pendingMsg again, so repeated
        // checks send repeated requests.
        boolean wND = drawCmds == null || drawCmds.length <= 0;

        // Senza comandi di disegno richiede i dati tramite il messaggio in attesa
        if (wND && pendingMsg != null) IcoApp.iMain_PostIcoCmd(pendingMsg);
        return wND;
    }
}
