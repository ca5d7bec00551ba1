// Stand-in for NetEase quick login's UnifyUiConfig (one-pass sign-in host, not on Maven Central): the login screen's settings, kept by name.
package com.netease.nis.quicklogin.helper;

import android.content.Context;
import android.view.View;

import com.netease.nis.quicklogin.utils.LoginUiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnifyUiConfig {
    public final Map<String, Object> settings;
    public final List<LoginUiHelper.CustomViewHolder> customViews;

    UnifyUiConfig(Builder b) {
        settings = b.settings;
        customViews = b.customViews;
    }

    public static class Builder {
        final Map<String, Object> settings = new HashMap<>();
        final List<LoginUiHelper.CustomViewHolder> customViews = new ArrayList<>();

        Builder put(String name, Object value) {
            settings.put(name, value);
            return this;
        }

        public Builder setBackgroundImage(String value) {
            return put("backgroundImage", value);
        }

        public Builder setCheckedImageName(String value) {
            return put("checkedImageName", value);
        }

        public Builder setHideLogo(boolean value) {
            return put("hideLogo", value);
        }

        public Builder setHideNavigation(boolean value) {
            return put("hideNavigation", value);
        }

        public Builder setHidePrivacyCheckBox(boolean value) {
            return put("hidePrivacyCheckBox", value);
        }

        public Builder setLoginBtnBackgroundRes(String value) {
            return put("loginBtnBackgroundRes", value);
        }

        public Builder setLoginBtnHeight(int value) {
            return put("loginBtnHeight", value);
        }

        public Builder setLoginBtnText(String value) {
            return put("loginBtnText", value);
        }

        public Builder setLoginBtnTextColor(int value) {
            return put("loginBtnTextColor", value);
        }

        public Builder setLoginBtnTextSize(int value) {
            return put("loginBtnTextSize", value);
        }

        public Builder setLoginBtnTopYOffset(int value) {
            return put("loginBtnTopYOffset", value);
        }

        public Builder setLoginBtnWidth(int value) {
            return put("loginBtnWidth", value);
        }

        public Builder setLoginBtnXOffset(int value) {
            return put("loginBtnXOffset", value);
        }

        public Builder setLogoHeight(int value) {
            return put("logoHeight", value);
        }

        public Builder setLogoIconName(String value) {
            return put("logoIconName", value);
        }

        public Builder setLogoTopYOffset(int value) {
            return put("logoTopYOffset", value);
        }

        public Builder setLogoWidth(int value) {
            return put("logoWidth", value);
        }

        public Builder setLogoXOffset(int value) {
            return put("logoXOffset", value);
        }

        public Builder setMaskNumberColor(int value) {
            return put("maskNumberColor", value);
        }

        public Builder setMaskNumberSize(int value) {
            return put("maskNumberSize", value);
        }

        public Builder setMaskNumberTopYOffset(int value) {
            return put("maskNumberTopYOffset", value);
        }

        public Builder setMaskNumberXOffset(int value) {
            return put("maskNumberXOffset", value);
        }

        public Builder setNavigationBackgroundColor(int value) {
            return put("navigationBackgroundColor", value);
        }

        public Builder setNavigationHeight(int value) {
            return put("navigationHeight", value);
        }

        public Builder setNavigationIcon(String value) {
            return put("navigationIcon", value);
        }

        public Builder setNavigationTitle(String value) {
            return put("navigationTitle", value);
        }

        public Builder setPrivacyBottomYOffset(int value) {
            return put("privacyBottomYOffset", value);
        }

        public Builder setPrivacyMarginLeft(int value) {
            return put("privacyMarginLeft", value);
        }

        public Builder setPrivacyMarginRight(int value) {
            return put("privacyMarginRight", value);
        }

        public Builder setPrivacyProtocolColor(int value) {
            return put("privacyProtocolColor", value);
        }

        public Builder setPrivacySize(int value) {
            return put("privacySize", value);
        }

        public Builder setPrivacyState(boolean value) {
            return put("privacyState", value);
        }

        public Builder setPrivacyTextColor(int value) {
            return put("privacyTextColor", value);
        }

        public Builder setPrivacyTextEnd(String value) {
            return put("privacyTextEnd", value);
        }

        public Builder setPrivacyTextGravityCenter(boolean value) {
            return put("privacyTextGravityCenter", value);
        }

        public Builder setPrivacyTextStart(String value) {
            return put("privacyTextStart", value);
        }

        public Builder setPrivacyTopYOffset(int value) {
            return put("privacyTopYOffset", value);
        }

        public Builder setProtocolPageNavBackIcon(String value) {
            return put("protocolPageNavBackIcon", value);
        }

        public Builder setProtocolPageNavColor(int value) {
            return put("protocolPageNavColor", value);
        }

        public Builder setProtocolPageNavTitle(String value) {
            return put("protocolPageNavTitle", value);
        }

        public Builder setSloganColor(int value) {
            return put("sloganColor", value);
        }

        public Builder setSloganSize(int value) {
            return put("sloganSize", value);
        }

        public Builder setSloganTopYOffset(int value) {
            return put("sloganTopYOffset", value);
        }

        public Builder setSloganXOffset(int value) {
            return put("sloganXOffset", value);
        }

        public Builder setUnCheckedImageName(String value) {
            return put("unCheckedImageName", value);
        }

        public Builder addCustomView(View view, String viewId, int positionType, LoginUiHelper.CustomViewListener listener) {
            customViews.add(new LoginUiHelper.CustomViewHolder(view, viewId, positionType, listener));
            return this;
        }

        public Builder setDialogMode(boolean isDialogMode, int width, int height, int x, int y, boolean isBottomDialog) {
            put("dialogMode", isDialogMode);
            put("dialogWidth", width);
            put("dialogHeight", height);
            put("dialogX", x);
            put("dialogY", y);
            return put("bottomDialog", isBottomDialog);
        }

        public UnifyUiConfig build(Context context) {
            return new UnifyUiConfig(this);
        }
    }
}
