/*
 * Abstract base fragment that inflates a shared layout with a title bar and a content container,
 * then calls initViews so the subclass can build its own content. onCreateView must run before any
 * helper, because it sets inflater and contentLayout, and findView, findClickableView and
 * addContentView all read them.
 */
package com.webank.facelight.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.webank.facelight.R;
import com.webank.facelight.ui.component.TitleBar;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    public LinearLayout contentLayout;

    public LayoutInflater inflater;

    public TitleBar titleBar;

    /**
     * The cast is unchecked, so a wrong type fails only where the caller uses the result.
     */
    public <T> T findView(int id) {
        return (T) contentLayout.findViewById(id);
    }

    @Override
    public void onClick(View v) {

    }

    public <T extends View> T findClickableView(int id) {
        T view = (T) contentLayout.findViewById(id);
        view.setOnClickListener(this);
        return view;
    }

    public View addContentView(int layout) {
        View contentView = inflater.inflate(layout, null);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        contentLayout.addView(contentView);
        return contentLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        final View view = inflater.inflate(R.layout.wbcf_base_fragment_layout, container, false);
        contentLayout = (LinearLayout) view.findViewById(R.id.wbcf_contain);
        // findView searches contentLayout, so the title bar is looked up inside the container.
        // This line must therefore come after contentLayout is set.
        titleBar = (TitleBar) findView(R.id.wbcf_title_bar);
        initViews();
        return view;
    }

    public abstract void initViews();

    /**
     * 不显示标题栏
     */
    public void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

}
