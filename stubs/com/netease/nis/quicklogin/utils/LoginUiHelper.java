// Stand-in for NetEase quick login's LoginUiHelper (one-pass sign-in host, not on Maven Central): custom views on the login screen and their clicks.
package com.netease.nis.quicklogin.utils;

import android.content.Context;
import android.view.View;

public class LoginUiHelper {
    public interface CustomViewListener {
        void onClick(Context context, View view);
    }

    public static class CustomViewHolder {
        public final View view;
        public final String viewId;
        public final int positionType;
        public final CustomViewListener listener;

        public CustomViewHolder(View view, String viewId, int positionType, CustomViewListener listener) {
            this.view = view;
            this.viewId = viewId;
            this.positionType = positionType;
            this.listener = listener;
            if (view != null && listener != null) {
                view.setOnClickListener(v -> listener.onClick(v.getContext(), v));
            }
        }
    }
}
