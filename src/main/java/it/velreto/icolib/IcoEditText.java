/*
 * Provides a single-line text field that registers in the IcoApp object table and reports events
 * back by posting IcoMsg objects. From its props string it reads layout, padding, shadow, cursor,
 * keyboard and gesture settings and up to three action buttons. initialize must run before the
 * other methods, because the color, focus and button code reads props through viewState. Action
 * buttons are separate image buttons added to the same parent as the field. layoutButtons places
 * the visible ones from the field's right edge leftward and sets the right padding to their total
 * width. Button clicks post code 19 with the button kind, IME DONE/GO/NEXT posts code 14, and
 * focus changes swap between two background colors unless the shadow frame is on.
 */
package it.velreto.icolib;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

public class IcoEditText extends androidx.appcompat.widget.AppCompatEditText{

    private NativeHandle viewState;

    /**
     * Each of these modes is switched on by the value -1 in its setter; other values are only
     * stored.
     */
    private int passwordMode = 0;
    private int searchIconMode = 0;
    private int readOnlyMode = 0;
    /**
     * -1 lets a click on the field show the cursor; 0, set by SHOWCURSOR=1, leaves it hidden.
     */
    private int cursorMode = -1;



    private TextChangeHandler textWatcher = null;
    private GestureHandler gestureListener = null;
    private GestureDetector gestureDetector = null;
    private ImeActionHandler editorActionListener = null;
    private View.OnClickListener clickListener = null;

    /**
     * Background colors chosen in onFocusChanged; they stay 0 when SHADOW=1, since the setters
     * then return early.
     */
    private int unfocusedColor = 0;
    private int focusedColor = 0;

    /**
     * Length of buttonKinds, buttonMargins and buttons; setupButton rejects indexes outside 0 to
     * 2.
     */
    private int buttonCount = 3;
    //0 = nessuna azione, 1 = annulla, 2 = conferma, 3 = microfono
    private int buttonKinds[] = {0, 0, 0};
    /**
     * Per-slot margins read from the B<n>.MARGIN* keys and subtracted by layoutButtons when
     * placing each button.
     */
    private Rect buttonMargins[] = { new Rect(0,0,0,0), new Rect(0,0,0,0), new Rect(0,0,0,0)};
    private androidx.appcompat.widget.AppCompatImageButton buttons[] = {null, null, null};

    /**
     * Extra padding from the PADDING* props, added in setSize on top of the background's own
     * padding.
     */
    private int paddingTop = 0;
    private int paddingLeft = 0;
    private int paddingBottom = 0;
    private int paddingRight = 0;

    public IcoEditText(Context context, int kind, int parentId, int x, int y, int width, int height, String props) {
        super(context);
        initialize(context, kind, parentId, x, y, width, height, props);
    }



    public int getViewId(){
        return viewState.objId;
    }

    public int getPreferredWidth(){
        // measure(0, 0) uses unspecified specs, so this is the width the content asks for, raised
        // to the suggested minimum.
        measure(0, 0);
        return (Math.max(getMeasuredWidth(), getSuggestedMinimumWidth()));
    }

    public int getPreferredHeight(){
        measure(0, 0);
        return (Math.max(getMeasuredHeight(), getSuggestedMinimumHeight()));
    }

    public int[] getSelectionRange(){
        int range[] = {getSelectionStart(), getSelectionEnd()};
        return range;
    }

    public String getTextValue(){
        return (getText().toString());
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        return (super.getSuggestedMinimumHeight());
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return (super.getSuggestedMinimumWidth());
    }
    
    public void initialize(Context context, int kind, int parentId, int x, int y, int width, int height, String props){
        viewState = new NativeHandle();
        viewState.kind = kind;
        viewState.objId = IcoApp.iMain_AddJavaObj(this);
        viewState.parentId = parentId;
        viewState.ownerId = parentId;
        viewState.setLabel(toString());
        viewState.setProps(props);
        IcoApp.iMain_AddToParent(this, viewState.parentId);

        setSize(width, height);
        setMargins(x, y);
        // Both setters store the current 0 field values unless SHADOW=1.
        setUnfocusedColor(unfocusedColor);
        setFocusedColor(focusedColor);


        // These are read after setSize has already run with zero padding, so they take effect on
        // the next setSize call; the setPadding call just below also zeroes left and right
        // padding.
        paddingTop = IcoApp.iMain_ParseStringGetInt(viewState.getProps(), "PADDINGTOP", 0);
        paddingLeft = IcoApp.iMain_ParseStringGetInt(viewState.getProps(), "PADDINGLEFT", 0);
        paddingBottom = IcoApp.iMain_ParseStringGetInt(viewState.getProps(), "PADDINGBOTTOM", 0);
        paddingRight = IcoApp.iMain_ParseStringGetInt(viewState.getProps(), "PADDINGRIGHT", 0);
        setPadding(0, getPaddingTop(), 0, getPaddingBottom());

        // Hidden here and then set again by the SHOWCURSOR check further down.
        setCursorVisible(false);
        setVisibilityFlag(-1);
        setAlpha(1.0f);
        setTextColor(0xFF000000);
        setSingleLine();

        textWatcher = new TextChangeHandler(this);
        addTextChangedListener(textWatcher);

        //orlo ombreggiato(se presente)
        if(IcoApp.iMain_ParseStringGetString(viewState.getProps(), "SHADOW", "").equals("1")){
            Drawable background = androidx.core.content.ContextCompat.getDrawable(IcoApp.iMain_GetApplicationContext(), android.R.drawable.dialog_holo_light_frame);
            setBackground(background);
        }

        //Attivazione gestione gesture
        if(IcoApp.iMain_ParseStringGetString(viewState.getProps(), "MANAGEGESTURE", "").equals("1")){
            gestureListener = new GestureHandler(this);
            gestureDetector = new GestureDetector(context, gestureListener);
        }

        editorActionListener = new ImeActionHandler(this);
        setOnEditorActionListener(editorActionListener);

        // The listener is attached to this field, so v is this view and cursorMode alone decides
        // whether a tap shows the cursor.
        clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                //Gestione evento onClick
                if ((v.getId() == getId()) && (cursorMode == -1)) {
                    setCursorVisible(true);
                }
            }
        };
        setOnClickListener(clickListener);

        //No tastiera virtuale
        if(IcoApp.iMain_ParseStringGetString(viewState.getProps(), "NOKEYBOARD", "").equals("1"))
            setShowSoftInputOnFocus(false);

        //controllo visibilità del cursore di testo
        if(IcoApp.iMain_ParseStringGetString(viewState.getProps(), "SHOWCURSOR", "").equals("1")) {
            // SHOWCURSOR=1 starts with the cursor hidden and stops taps from showing it; any other
            // value shows it at once.
            setCursorVisible(false);
            cursorMode = 0;
        }else{
            setCursorVisible(true);
            cursorMode = -1;
        }

        String bStr;
        // Slots are set up in order B0, B1, B2; an empty or unrecognised value leaves that slot
        // without a button.
        bStr = IcoApp.iMain_ParseStringGetString(viewState.getProps(), "B0", "");
        if(!bStr.equals(""))
            setupButton(0, bStr);

        bStr = IcoApp.iMain_ParseStringGetString(viewState.getProps(), "B1", "");
        if(!bStr.equals(""))
            setupButton(1, bStr);

        bStr = IcoApp.iMain_ParseStringGetString(viewState.getProps(), "B2", "");
        if(!bStr.equals(""))
            setupButton(2, bStr);
    }

    /**
     * After this the handle is null, so getViewId, the color setters and onFocusChanged must not
     * run.
     */
    public void release(){
        if(viewState != null) {
            viewState.clear();
            viewState = null;
        }

        if(gestureListener != null) {
            gestureListener.reset();
            gestureListener = null;
        }
        gestureDetector = null;

        if(editorActionListener != null) {
            editorActionListener.dispose();
            editorActionListener = null;
        }
    }

    /**
     * With SHADOW=1 the color is ignored, so the shadow frame background is never replaced by a
     * focus color.
     */
    public void setFocusedColor(int focusedColor){
        String shadow = IcoApp.iMain_ParseStringGetString(viewState.getProps(), "SHADOW", "");
        if (shadow.equals("1"))
            return;
        this.focusedColor = focusedColor;
    }

    /**
     * Skipped with SHADOW=1 for the same reason: the frame drawable must stay as the background.
     */
    public void applyBackgroundColor(int unfocusedColor){
        String shadow = IcoApp.iMain_ParseStringGetString(viewState.getProps(), "SHADOW", "");
        if (shadow.equals("1"))
            return;
        setBackgroundColor(unfocusedColor);
    }

    public void setUnfocusedColor(int unfocusedColor){
        String shadow = IcoApp.iMain_ParseStringGetString(viewState.getProps(), "SHADOW", "");
        if (shadow.equals("1"))
            return;
        this.unfocusedColor = unfocusedColor;
    }

    public void tintCursor(int color) {
        try {
            // Reads TextView's private cursor resource id and its editor object by reflection; if
            // any field is missing or inaccessible, the Throwable is swallowed and the cursor
            // keeps its look.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            int mCursorDrawableRes = f.getInt(this);

            f = TextView.class.getDeclaredField("mEditor");
            f.setAccessible(true);
            Object editor = f.get(this);

            // Looked up on the editor's runtime class, since the field belongs to that object
            // rather than to TextView.
            f = editor.getClass().getDeclaredField("mCursorDrawable");
            f.setAccessible(true);

            /* get the cursor drawable */
            Drawable[] drawables = {
                androidx.core.content.ContextCompat.getDrawable(getContext(), mCursorDrawableRes),
                androidx.core.content.ContextCompat.getDrawable(getContext(), mCursorDrawableRes)
            };


            // Two tinted copies of the cursor drawable are written back as an array; Q and later
            // use a BlendModeColorFilter with SRC_ATOP, earlier versions PorterDuff SRC_IN.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                /* set the color filter (tint) */
                drawables[0].setColorFilter(
                    new BlendModeColorFilter(color, BlendMode.SRC_ATOP)
                );
                drawables[1].setColorFilter(
                    new BlendModeColorFilter(color, BlendMode.SRC_ATOP)
                );

            }else{
                /* set the color filter (tint) */
                drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
                drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }

            /* write it back */
            f.set(editor, drawables);
        } catch (Throwable ignored) {}
    }

    /**
     * Only -1 turns on masking; other values change nothing, and masking is never turned off here.
     */
    public void setPasswordMode(int passwordMode) {
        this.passwordMode = passwordMode;
        if(passwordMode == -1)
            setTransformationMethod(new PasswordTransformationMethod());
    }

    /**
     * Only -1 adds the search icon as the right compound drawable.
     */
    public void setSearchIconMode(int mode){
        this.searchIconMode = mode;
        if(searchIconMode == -1)
            setCompoundDrawablesWithIntrinsicBounds(null, null, androidx.core.content.ContextCompat.getDrawable(IcoApp.iMain_GetApplicationContext(), android.R.drawable.ic_search_category_default), null);
    }

    public void setFont(String fontName){
        IcoApp.iMain_SetFont(this, fontName);
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // Focused fields get focusedColor as a solid background, others unfocusedColor.
        String shadow = IcoApp.iMain_ParseStringGetString(viewState.getProps(), "SHADOW", "");
        if (!shadow.equals("1"))
            applyBackgroundColor(focused? focusedColor :unfocusedColor);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Default editing handling always runs first; when gestures are managed, the detector's
        // result replaces its return value.
        boolean ret = super.onTouchEvent(event);

        if(gestureDetector != null){
            ret = gestureDetector.onTouchEvent(event);
        }
        return ret;
    }

    public void setMargins(int x, int y){
        // The cast expects any existing params to be RelativeLayout params, otherwise it throws
        // ClassCastException; when none exist, new ones of size 0 are created.
        RelativeLayout.LayoutParams params  = (RelativeLayout.LayoutParams) getLayoutParams();
        if(params == null)
            params = new RelativeLayout.LayoutParams(0, 0);

        params.leftMargin = x;
        params.topMargin = y;
        setLayoutParams(params);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Only -1 makes the field read-only, by removing its key listener; other values do not restore
     * it.
     */
    public void setReadOnlyMode(int mode) {
        this.readOnlyMode = mode;
        if(readOnlyMode == -1)
            setKeyListener(null);
    }

    public void setSelectionRange(int start, int end) {
        // A negative end falls back to the other end, and two negatives give 0; e.g. (-1, 5) puts
        // the caret at 5, (-1, -1) at 0, and (7, 3) is swapped to select 3 to 7.
        if(start < 0)
            start = end;

        if(end < 0)
            end = start;

        if(start <0)
        {
            start = 0;
            end = 0;
        }

        if(start > end){
            int tmp = start;
            start = end;
            end = tmp;
        }

        // Equal ends place a caret; setSelection throws if an index exceeds the text length.
        if(start == end)
            setSelection(start);
        else
            setSelection(start, end);
    }

    public void setSize(int width, int height){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        if(params == null)
            params = new RelativeLayout.LayoutParams(0, 0);

        params.width = width;
        params.height = height;
        setLayoutParams(params);
        // The background's own padding, such as the shadow frame's border, is added only to top
        // and bottom; left and right use the configured values, and layoutButtons may then replace
        // the right one.
        Rect backgroundPadding = new Rect();
        if (getBackground() != null)
            getBackground().getPadding(backgroundPadding);
        setPadding(paddingLeft, backgroundPadding.top + paddingTop, paddingRight, backgroundPadding.bottom + paddingBottom);
        layoutButtons();
    }

    public void setTextValue(String text){

        setText(text);
        // Moves the caret to the end of the new text.
        setSelection(getText().length());
    }

    public void setTextColorTinted(int color){
        setTextColor(color);
        // Tinting can do nothing without notice, as tintCursor swallows its failures.
        tintCursor(color);
    }

    public void applyTypeface(Typeface typeface){
        setTypeface(typeface);
    }

    public void setVisibilityFlag(int flag){
        // -1 makes the field visible; any other value hides it.
        setVisibility(flag == -1 ? VISIBLE : INVISIBLE);
    }

    public void layoutButtons(){
        // Each shown button's margins are computed from the field's own margins and size, so the
        // field must have its layout before this runs.
        RelativeLayout.LayoutParams txtParam = (RelativeLayout.LayoutParams) this.getLayoutParams();
        int ioffset = 0;
        int rightToLeft = 0;
        for (int i = 0; i < buttonCount; i++){
            if(buttons[i] == null)
                continue;//Nessun pulsante da gestire

            if(txtParam == null)
                txtParam = new RelativeLayout.LayoutParams(0, 0);

            RelativeLayout.LayoutParams aParam = (RelativeLayout.LayoutParams) buttons[i].getLayoutParams();
            if(aParam == null)
                aParam  = new RelativeLayout.LayoutParams(0, 0);


            // MIC buttons (kind 3) are always shown. With field leftMargin 10, width 300, and a
            // 40-wide button with left and right margins 2 and 3, the first placed button gets
            // leftMargin 10+300-40-2-3 = 265 and adds 45 to rightToLeft. With field height 48,
            // button height 40 and zero vertical margins, it sits 4 below the field's top.
            if(buttonKinds[i] == 3){
                ioffset++;
                aParam.leftMargin = txtParam.leftMargin + txtParam.width - ioffset * aParam.width  - buttonMargins[i].left  - buttonMargins[i].right;
                aParam.topMargin = txtParam.topMargin + (txtParam.height - aParam.height - buttonMargins[i].top - buttonMargins[i].bottom) / 2;
                rightToLeft += aParam.width + buttonMargins[i].left  + buttonMargins[i].right;
                buttons[i].setLayoutParams(aParam);
                buttons[i].setVisibility(View.VISIBLE);

            }else if ((buttonKinds[i] == 1) || (buttonKinds[i] == 2)) {

                //avremmo una visibilità condizionata
                if(getText().length() > 0){
                    ioffset++;
                    aParam.leftMargin = txtParam.leftMargin + txtParam.width - ioffset * aParam.width  - buttonMargins[i].left  - buttonMargins[i].right;
                    aParam.topMargin = txtParam.topMargin + (txtParam.height - aParam.height - buttonMargins[i].top - buttonMargins[i].bottom) / 2;
                    rightToLeft += aParam.width + buttonMargins[i].left  + buttonMargins[i].right;
                    buttons[i].setLayoutParams(aParam);
                    buttons[i].setVisibility(View.VISIBLE);
                }else
                    buttons[i].setVisibility(View.INVISIBLE);
            }
        }
        // With no visible button the right padding is kept; otherwise it becomes the summed widths
        // and margins of the shown buttons.
        if(ioffset == 0)
            rightToLeft = getPaddingRight();

        setPadding(getPaddingLeft(), getPaddingTop(), rightToLeft, getPaddingBottom());
    }

    private void setupButton(int index, String bDef){
        IcoCheck.check((index >= 0) && (index < buttonCount));
        IcoCheck.check(bDef != null);
        // ANNULLA maps to 1, CONFERMA to 2 and MIC to 3; any other value returns before margins or
        // a button are created.
        if(bDef.equals("ANNULLA"))
            buttonKinds[index] = 1;
        else if (bDef.equals("CONFERMA"))
            buttonKinds[index] = 2;
        else if(bDef.equals("MIC"))
            buttonKinds[index] = 3;
        else
            return;

        buttonMargins[index].left = IcoApp.iMain_ParseStringGetInt(viewState.getProps(), "B" + index + ".MARGINLEFT", 0);
        buttonMargins[index].top = IcoApp.iMain_ParseStringGetInt(viewState.getProps(), "B" + index + ".MARGINTOP", 0);
        buttonMargins[index].right = IcoApp.iMain_ParseStringGetInt(viewState.getProps(), "B" + index + ".MARGINRIGHT", 0);
        buttonMargins[index].bottom = IcoApp.iMain_ParseStringGetInt(viewState.getProps(), "B" + index + ".MARGINBOTTOM", 0);

        //Bitmap
        String bmpPath = IcoApp.iMain_ParseStringGetString(viewState.getProps(), "B" + index + ".BITMAP", "0");
        // "0" means no bitmap. The button takes the bitmap's size, starts invisible until
        // layoutButtons shows it, and is added to the field's parent, not to the field.
        if(!bmpPath.equals("0")){

            IcoBitmap aBitmap = IcoApp.iMain_CreateBitmapFromFile(bmpPath);

            if (aBitmap != null) {
                buttons[index] = new androidx.appcompat.widget.AppCompatImageButton(IcoApp.iMain_GetActivity());
                RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(0, 0);
                lParams.leftMargin = 0;
                lParams.topMargin = 0;
                lParams.width = aBitmap.GetBitmap().getWidth();
                lParams.height = aBitmap.GetBitmap().getHeight();
                buttons[index].setLayoutParams(lParams);
                buttons[index].setPadding(0, 0, 0, 0);
                buttons[index].setBackgroundColor(Color.TRANSPARENT);
                buttons[index].setVisibility(ImageButton.INVISIBLE);
                BitmapDrawable aDrawable = new BitmapDrawable(getResources(), aBitmap.GetBitmap());
                aDrawable.setGravity(Gravity.CENTER);
                buttons[index].setImageDrawable(aDrawable);
                buttons[index].setOnClickListener(new ActionButtonListener(this, index));
                IcoApp.iMain_AddToParent(buttons[index], viewState.parentId);
                aBitmap.IcoDelete();
            }
        }

        //Testo (se presente sostituisce la bitmap)
        String txtButton = IcoApp.iMain_ParseStringGetString(viewState.getProps(), "B" + index + ".TEXT", "");
        // A text button replaces any bitmap button in the slot, first removing the old one from
        // the parent.
        if(!txtButton.equals("")) {
            if(buttons[index] != null)
                IcoApp.iMain_RemoveFromParent(buttons[index], viewState.parentId);
            buttons[index] = new androidx.appcompat.widget.AppCompatImageButton(IcoApp.iMain_GetActivity());
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(0, 0);
            lParams.leftMargin = 0;
            lParams.topMargin = 0;
            // Sizes come from B<n>.WIDTH and B<n>.HEIGHT and default to 0; a non-numeric value
            // makes parseInt throw.
            lParams.width = Integer.parseInt(IcoApp.iMain_ParseStringGetString(viewState.getProps(), "B" + index + ".WIDTH", "0"));
            lParams.height = Integer.parseInt(IcoApp.iMain_ParseStringGetString(viewState.getProps(), "B" + index + ".HEIGHT", "0"));
            buttons[index].setLayoutParams(lParams);
            buttons[index].setPadding(0, 0, 0, 0);
            buttons[index].setBackgroundColor(Color.TRANSPARENT);
            buttons[index].setVisibility(ImageButton.INVISIBLE);

            TextIconDrawable aDrawable = new TextIconDrawable(getContext());

            int codePoint;
            try{
                // The text is a hexadecimal code point drawn as one char; the cast keeps only its
                // low 16 bits, and an unparsable value shows 'x'.
                codePoint = Integer.parseInt(txtButton, 16);
            }catch (NumberFormatException nfe){
                codePoint = 'x';
            }

            aDrawable.setText(String.valueOf((char) codePoint));
            aDrawable.setFont(IcoApp.iMain_ParseStringGetString(viewState.getProps(), "B" + index + ".TEXTFONT", ""));
            // The color string defaults to "0,0,0,255" and is converted by iMain_GetColor.
            aDrawable.setTextColor(IcoApp.iMain_GetColor(IcoApp.iMain_ParseStringGetString(viewState.getProps(), "B" + index + ".TEXTCOLOR", "0,0,0,255")));

            buttons[index].setImageDrawable(aDrawable);
            buttons[index].setOnClickListener(new ActionButtonListener(this, index));
            IcoApp.iMain_AddToParent(buttons[index], viewState.parentId);
        }
    }

    /**
     * Gestisce le azioni IME DONE, GO e NEXT: nasconde il cursore
     * e notifica l'evento (messaggio 14)
     */
    private class ImeActionHandler implements TextView.OnEditorActionListener{

        /**
         * The field whose id iMain_GetJID returns for the posted message.
         */
        private View hostView = null;

        public ImeActionHandler(View hostView){
            super();
            this.hostView = hostView;
        }

        //Metodo vuoto-fantoccio
        public void dispose(){
        }


        public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
            boolean consume = false;
            // DONE, GO and NEXT are consumed; other actions return false so the default handling
            // runs.
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_GO ||
                    actionId == EditorInfo.IME_ACTION_NEXT){

                setCursorVisible(false);
                IcoApp.iMain_PostIcoCmd(new IcoMsg(14, IcoApp.iMain_GetJID(hostView)));
                consume = true;
            }
            return consume;
        }
    }

    public class ActionButtonListener implements View.OnClickListener{

        /**
         * Slot whose kind in buttonKinds decides what a click does.
         */
        int index;
        IcoEditText owner;

        public ActionButtonListener(IcoEditText owner, int index){
            super();
            this.owner = owner;
            this.index = index;
        }

        //Gestione evento onClick
        public void onClick(View v){
            // Kind 1 clears the text and relays out, which hides the cancel and confirm buttons;
            // kind 3 opens speech recognition for the owner; kind 2 only posts.
            if(buttonKinds[index] == 1){
                setTextValue("");
                layoutButtons();
            }else if(buttonKinds[index] == 3){
                IcoApp.iMain_GetActivity().DisplaySpeechRecognizer(owner);
            }
            // Every click, of any kind, posts code 19 with the field id and the button kind.
            IcoApp.iMain_PostIcoCmd(new IcoMsg(19, viewState.objId, buttonKinds[index]));
        }
    }
}
