/*
 * Base for windows whose subclass inflates the view in onCreateView; the constructor sets the
 * view's touch and shadow handling and wraps it in a ViewQuery as $.
 */
package com.baijiayun.liveuibase.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public abstract class BaseWindow {
    protected Context context;
    /** true: the window's root takes the touches that fall on it */
    protected boolean allowTouch;
    protected ViewQuery $;
    public RouterListener routerListener;
    private boolean needShowShadow;
    private final View view;

    public BaseWindow(Context context) {
        this.context = context;
        view = onCreateView(context);
        // Returning allowTouch consumes the touch when it is true, so views beneath get nothing.
        view.setOnTouchListener((v, event) -> allowTouch);
        // Read right after onCreateView, so setNeedShowShadow takes effect only when called inside
        // it.
        if (needShowShadow) {
            // Converts 8 dp to pixels; for example, density 2 gives 16.
            view.setElevation(8 * context.getResources().getDisplayMetrics().density);
        }
        $ = new ViewQuery(view);
    }

    protected abstract View onCreateView(Context context);

    protected void setNeedShowShadow(boolean needShowShadow) {
        this.needShowShadow = needShowShadow;
    }

    protected void showToastMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public String getString(int id) {
        return context.getString(id);
    }

    public View getView() {
        return view;
    }

    public void onDestroy() {
        // On a view with no parent this does nothing.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
