/*
 * Chainable helper over a root view: id selects a child, and each later call acts on that child.
 */
package com.baijiayun.liveuibase.base;

import android.view.View;
import android.widget.TextView;

public class ViewQuery {
    private final View root;
    private View view;

    public ViewQuery(View root) {
        this.root = root;
    }

    /**
     * Must be called before any other call; the selection stays until the next id call.
     */
    public ViewQuery id(int id) {
        view = root.findViewById(id);
        return this;
    }

    public ViewQuery visibility(int visibility) {
        view.setVisibility(visibility);
        return this;
    }

    public ViewQuery visible() {
        return visibility(View.VISIBLE);
    }

    public ViewQuery invisible() {
        return visibility(View.INVISIBLE);
    }

    public ViewQuery gone() {
        return visibility(View.GONE);
    }

    /**
     * The selected view must be a TextView.
     */
    public ViewQuery text(CharSequence text) {
        ((TextView) view).setText(text);
        return this;
    }

    public ViewQuery clicked(View.OnClickListener listener) {
        view.setOnClickListener(listener);
        return this;
    }
}
