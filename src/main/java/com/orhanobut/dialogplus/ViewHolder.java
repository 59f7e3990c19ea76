package com.orhanobut.dialogplus;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Dialog view holder. The header and footer containers exist only after getView(LayoutInflater,
 * ViewGroup) has run, and every setter here must respect that order.
 */
public class ViewHolder implements Holder {
    private int contentLayoutRes;

    private View headerView;
    private View footerView;
    private View contentView;

    private ViewGroup headerContainer;
    private ViewGroup footerContainer;

    private int backgroundRes;
    private View.OnKeyListener keyListener;

    // Inflates the given layout as the content view
    public ViewHolder(int contentLayoutRes) {
        this.contentLayoutRes = contentLayoutRes;
    }

    // Uses the given view as the content view
    public ViewHolder(View contentView) {
        this.contentLayoutRes = -1;
        this.contentView = contentView;
    }

    // Adds a view to the header container
    @Override
    public void addHeader(View view) {
        if (view == null) {
            return;
        }

        // headerContainer is assigned only when the view is inflated, so calling this earlier
        // fails on a null container.
        headerContainer.addView(view);
        this.headerView = view;
    }

    // Adds a view to the footer container
    @Override
    public void addFooter(View view) {
        if (view == null) {
            return;
        }

        footerContainer.addView(view);
        this.footerView = view;
    }

    // Stores the background resource used when the view is created
    @Override
    public void setBackgroundResource(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    // Inflates the dialog layout and fills in the content view
    @Override
    public View getView(LayoutInflater layoutInflater, ViewGroup parent) {
        View root = layoutInflater.inflate(R.layout.dialog_view, parent, false);
        View outmostContainer = root.findViewById(R.id.dialogplus_outmost_container);
        // The value is read once here, so setBackgroundResource must come before inflation to affect this root.
        outmostContainer.setBackgroundResource(backgroundRes);

        ViewGroup viewContainer = (ViewGroup) root.findViewById(R.id.dialogplus_view_container);
        viewContainer.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyListener != null) {
                    return keyListener.onKey(v, keyCode, event);
                } else {
                    // Any key event reaching the container throws unless setOnKeyListener was called
                    // first.
                    throw new NullPointerException("keyListener should not be null");
                }
            }
        });

        inflateContent(layoutInflater, parent, viewContainer);

        this.headerContainer = (ViewGroup) root.findViewById(R.id.dialogplus_header_container);
        this.footerContainer = (ViewGroup) root.findViewById(R.id.dialogplus_footer_container);

        return root;
    }

    private void inflateContent(LayoutInflater layoutInflater, ViewGroup parent, ViewGroup container) {
        // -1 means reuse the existing contentView instead of inflating a layout.
        if (contentLayoutRes != -1) {
            this.contentView = layoutInflater.inflate(contentLayoutRes, parent, false);
        } else {
            // A view can have only one parent, and addView throws if it is still attached from an
            // earlier inflation.
            ViewGroup parentView = (ViewGroup) contentView.getParent();
            if (parentView != null) {
                parentView.removeView(contentView);
            }
        }
        container.addView(contentView);
    }

    // Sets the listener that receives key events of the view container
    @Override
    public void setOnKeyListener(View.OnKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    // Returns the content view
    @Override
    public View getInflatedView() {
        return contentView;
    }

    // Returns the header view
    @Override
    public View getHeader() {
        return headerView;
    }

    // Returns the footer view
    @Override
    public View getFooter() {
        return footerView;
    }
}
