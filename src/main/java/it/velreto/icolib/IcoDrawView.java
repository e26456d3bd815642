/*
 * Builds a container view that registers itself in the IcoApp object table, places itself in its
 * parent through layout margins, and paints by replaying a byte command list through
 * IcoGdi.PlayCmdList. initialize parses the props string once. It uses the props to pick an
 * optional two-color gradient or shadow-frame background and to turn on gesture handling.
 * setCommandList stores a copy of the commands and schedules a redraw. While no commands are
 * stored, willNotDraw posts the pending message. release drops the handle, the message and the
 * gesture objects.
 */
package it.velreto.icolib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class IcoDrawView extends RelativeLayout{

    /**
     * Holds the kind, object id, parent and owner ids, label and props; it is null after release,
     * so getViewId must not be called then.
     */
    protected NativeHandle viewState = null;
    /**
     * Created in initialize with code 5 and this view's id, and posted by willNotDraw each time it
     * finds no commands.
     */
    public IcoMsg pendingMsg = null;
    /**
     * Commands replayed by onDraw; null or empty means there is nothing to draw.
     */
    public byte commandList[] = null;
    private String cachedText = null;

    private GestureHandler gestureListener = null;
    private GestureDetector gestureDetector = null;

    public IcoDrawView(Context context, int kind, int parentId, int x, int y, int width, int height, String props) {
        super(context);
        initialize(context, kind, parentId, x, y, width, height, props);
    }

    public void addChildView(View child){
        IcoCheck.check(child != null);
        addView(child);
    }

    public int getViewId(){
        return viewState.objId;
    }

    /**
     * A second call finds every reference already null and only reassigns nulls.
     */
    public void release(){
        if(viewState != null) {
            viewState.clear();
            viewState = null;
        }

        if(pendingMsg != null) {
            pendingMsg.release();
            pendingMsg = null;
        }

        if(gestureListener != null) {
            gestureListener.reset();
            gestureListener = null;
        }

        gestureDetector = null;
        commandList = null;
        cachedText = null;
    }

    public void initialize(Context context, int kind, int parentId, int x, int y, int width, int height, String props){
        viewState = new NativeHandle();
        viewState.kind = kind;
        // The id returned by the object table is the one getViewId and the pending message carry.
        viewState.objId = IcoApp.iMain_AddJavaObj(this);
        viewState.parentId = parentId;
        viewState.ownerId = parentId;
        viewState.setLabel(toString());
        viewState.setProps(props);
        pendingMsg = new IcoMsg(5, getViewId());
        IcoApp.iMain_AddToParent(this, viewState.parentId);

        // setSize runs first so that layout params exist; setPosition then writes margins only if
        // those params are RelativeLayout params.
        setSize(width, height);
        setPosition(x, y);
        // -1 is the flag value that makes the view visible; any other value hides it.
        setVisibilityFlag(-1);

        //Impostiamo il gradiente se necessario
        String gradType = IcoApp.iMain_ParseStringGetString(viewState.getProps(), "GRAD.TYPE", "");
        int gradientType;
        if(!gradType.equals("")){
            GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
            int color1, color2;

            gradientType = gradType.equals("LINEAR") ? GradientDrawable.LINEAR_GRADIENT: GradientDrawable.LINEAR_GRADIENT;
            String gradOrientation = IcoApp.iMain_ParseStringGetString(viewState.getProps(), "GRAD.ORIENTATION", "");
            if(gradOrientation.equals("TOP_BOTTOM"))
                orientation = GradientDrawable.Orientation.TOP_BOTTOM;
            if(gradOrientation.equals("BOTTOM_TOP"))
                orientation = GradientDrawable.Orientation.BOTTOM_TOP;

            // A color is three comma-separated decimal parts, e.g. "255,128,0" gives
            // Color.rgb(255, 128, 0); a missing key or any other part count gives transparent, and
            // a non-numeric part makes Integer.valueOf throw.
            String gradColor = IcoApp.iMain_ParseStringGetString(viewState.getProps(), "GRAD.COLOR1", "NoColor");
            if(gradColor.equals("NoColor"))
                color1 = Color.TRANSPARENT;
            else{
                String [] rgb = gradColor.split(",");
                if(rgb.length == 3){
                    int r = Integer.valueOf(rgb[0]);
                    int g = Integer.valueOf(rgb[1]);
                    int b = Integer.valueOf(rgb[2]);
                    color1 = Color.rgb(r, g, b);
                }else
                    color1 = Color.TRANSPARENT;
            }

            // Parsed the same way as the first color; the gradient runs from color1 to color2
            // along the orientation, which stays TOP_BOTTOM unless the props say BOTTOM_TOP.
            gradColor = IcoApp.iMain_ParseStringGetString(viewState.getProps(), "GRAD.COLOR2", "NoColor");
            if(gradColor.equals("NoColor"))
                color2 = Color.TRANSPARENT;
            else{
                String [] rgb = gradColor.split(",");
                if(rgb.length == 3){
                    int r = Integer.valueOf(rgb[0]);
                    int g = Integer.valueOf(rgb[1]);
                    int b = Integer.valueOf(rgb[2]);
                    color2 = Color.rgb(r, g, b);
                }else
                    color2 = Color.TRANSPARENT;
            }

            GradientDrawable aGradient = new GradientDrawable();
            aGradient.setOrientation(orientation);
            aGradient.setColors(new int [] {color1, color2});
            aGradient.setGradientType(gradientType);
            setBackground(aGradient);
        }

        //orlo ombreggiato
        if(IcoApp.iMain_ParseStringGetString(viewState.getProps(), "SHADOW", "").equals("1")){
            // Applied after the gradient, so with SHADOW=1 the shadow frame replaces any gradient
            // background.
            Drawable background = androidx.core.content.ContextCompat.getDrawable(IcoApp.iMain_GetApplicationContext(), android.R.drawable.dialog_holo_light_frame);
            setBackground(background);
        }

        //Attivazione gestione gesture
        if(IcoApp.iMain_ParseStringGetString(viewState.getProps(), "MANAGEGESTURE", "").equals("1")){
            gestureListener = new GestureHandler(this);
            // Without MANAGEGESTURE=1 the detector stays null and onTouchEvent falls back to the
            // default layout handling.
            gestureDetector = new GestureDetector(context, gestureListener);
        }
        // A ViewGroup skips onDraw by default; clearing the flag lets the command list be painted.
        setWillNotDraw(false);
    }

    public void setCommandList(int size, ByteBuffer bytes, boolean immediate) {
        byte[] cmds = new byte[size];
        ((Buffer) bytes).rewind();
        bytes.get(cmds, 0, size);
        // A fresh array is stored, so later writes into the buffer do not change what is drawn.
        commandList = cmds;
        // postInvalidate schedules the redraw and can be called from a thread other than the UI
        // thread.
        postInvalidate();
    }

    public void setPosition(int x, int y){

        ViewGroup.LayoutParams params  = getLayoutParams();
        // Margins act as x and y only inside a RelativeLayout; with any other params type the
        // position is left unchanged.
        if(params instanceof RelativeLayout.LayoutParams){
            ((LayoutParams) params).leftMargin = x;
            ((LayoutParams) params).topMargin = y;
            setLayoutParams(params);
        }
    }

    public void setSize(int width, int height){
        ViewGroup.LayoutParams params = getLayoutParams();
        // Inside this RelativeLayout subclass, LayoutParams means RelativeLayout.LayoutParams.
        if(params instanceof LayoutParams){
            ((LayoutParams) params).width = width;
            ((LayoutParams) params).height = height;
        }else if(params instanceof FrameLayout.LayoutParams){
            ((FrameLayout.LayoutParams) params).width = width;
            ((FrameLayout.LayoutParams) params).height = height;
        }else{
            // With no params yet, a plain ViewGroup.LayoutParams is made only to carry width and
            // height.
            if(params == null)
                params = new ViewGroup.LayoutParams(0, 0);
            params.width = width;
            params.height = height;
        }
        setLayoutParams(params);
    }

    public void setVisibilityFlag(int flag){
        setVisibility(flag == -1 ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas pCanvas) {
        // Measuring with unspecified specs gives the content size; commands are replayed only when
        // both measured sides are positive.
        measure(0,0);
        if((getMeasuredWidth() > 0) && (getMeasuredHeight() > 0))
            IcoGdi.PlayCmdList(commandList, pCanvas);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When gestures are managed, the detector's answer replaces the default touch handling
        // entirely.
        if(gestureDetector != null){
            return gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean willNotDraw() {
        // Reports that nothing will draw while commands are missing, and on each such query posts
        // the pending message; once a non-empty list is set it returns false and posts nothing.
        boolean ret = ((commandList == null) || (commandList.length <= 0));
        if(ret && (pendingMsg != null))
            IcoApp.iMain_PostIcoCmd(pendingMsg);

        return (ret);
    }
}
