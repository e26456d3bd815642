/*
 * A progress indicator that registers with IcoApp, attaches to its parent id, and takes its size
 * and margins from the arguments. When props contain RES, that name is looked up as a resource in
 * the app's own package and, if found, shown as the indeterminate animation. Hiding uses GONE, so
 * a hidden bar takes no layout space.
 */
package it.velreto.icolib;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

public class IcoProgress extends ProgressBar {

    private NativeHandle handle = null;

    public IcoProgress(Context context, int kind, int parentId, int x, int y, int nWidth, int nHeight, String props, int defStyleAttr) {
        // defStyleAttr is passed to ProgressBar as the default style attribute, with no XML
        // attribute set.
        super(context, null, defStyleAttr);
        init(context, kind, parentId, x, y, nWidth, nHeight, props);
    }

    public int getHandleId() { return handle.objId; }

    public void init(Context context, int kind, int parentId, int x, int y, int nWidth, int nHeight, String props) {
        handle = new NativeHandle();
        handle.kind = kind;
        handle.objId = IcoApp.iMain_AddJavaObj(this);
        handle.parentId = parentId;
        handle.ownerId = parentId;
        handle.setLabel(toString());
        handle.setProps(props);

        IcoApp.iMain_AddToParent(this, handle.parentId);

        setSize(nWidth, nHeight);
        setMargins(x, y);

        String drawableName = IcoApp.iMain_ParseStringGetString(handle.getProps(), "RES", null);

        if (drawableName != null) {
            StringBuilder fullDrawableName = new StringBuilder();

            // The lookup name has the form package:name with null type and package arguments, so
            // RES must include the type part, such as drawable/spinner, for getIdentifier to
            // match.
            fullDrawableName.append(IcoApp.iMain_StringSystemInfo("AND.AppPackageName"));
            fullDrawableName.append(":");
            fullDrawableName.append(drawableName);

            int resID = IcoApp.iMain_GetApplicationContext().getResources().getIdentifier(fullDrawableName.toString(), null, null);

            // getIdentifier returns 0 when nothing matches, and then the default indeterminate
            // look is left as it is.
            if (resID > 0) {
                setIndeterminate(true);
                setIndeterminateDrawable(ContextCompat.getDrawable(IcoApp.iMain_GetApplicationContext(), resID));
            }
        }

        setShown(-1); // Default is visible
    }

    public void setMargins(int margins_x, int margins_y) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();

        if (lp == null) lp = new RelativeLayout.LayoutParams(0, 0);
        lp.leftMargin = margins_x;
        lp.topMargin = margins_y;
        this.setLayoutParams(lp);
    }

    public void setSize(int nWidth, int nHeight) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();

        if (lp == null) lp = new RelativeLayout.LayoutParams(0, 0);
        lp.width = nWidth;
        lp.height = nHeight;

        this.setLayoutParams(lp);
    }

    public void setShown(int sw) { this.setVisibility(sw == -1 ? View.VISIBLE : View.GONE); }
}
