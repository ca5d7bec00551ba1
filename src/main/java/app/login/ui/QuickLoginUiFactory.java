/*
 * Builds the UI configuration for a one-tap phone-number login screen, shown as a dialog, using
 * the quick-login library's UnifyUiConfig builder. buildLoginUi creates a close image view and
 * sizes the dialog from the screen size in dp. It then fills in the logo, masked number, slogan,
 * login button and privacy-text settings, and attaches the close view, whose clicks go to the
 * caller's listener. The static screen helpers read the default display's pixel size through the
 * window service and convert it to dp with the context's density; buildLoginUi relies on them for
 * the dialog size.
 */
package app.login.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.utils.LoginUiHelper;
import com.quanetra.main.R;

public class QuickLoginUiFactory {


    /**
     * Returns a built config. The given listener is only invoked from the close view's click and
     * may be null, in which case tapping the close view does nothing.
     */
    public static UnifyUiConfig buildLoginUi(final Activity activity, View.OnClickListener onClickListener) {

        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(R.drawable.quick_login_close);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundColor(Color.TRANSPARENT);

        // LayoutParams sizes and margins are raw pixels, so the 80 by 80 close icon and its 20 and
        // 50 pixel margins appear smaller on denser screens.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(80, 80);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL);
        params.topMargin = 20;
        params.rightMargin = 50;
        imageView.setLayoutParams(params);

        DisplayMetrics dm = new DisplayMetrics();
        Display defaultDisplay = activity.getWindow().getWindowManager().getDefaultDisplay();
        defaultDisplay.getMetrics(dm);


        // The dialog size is a fraction of the screen in dp. On a 1080 by 2340 pixel screen at
        // density 3.0, the width is 360 dp times 0.8, truncated to 288, and the height is 780 dp
        // times 0.43, truncated to 335.
        int screenWidthDp = getScreenWidthDp(activity);
        int screenHeightDp = getScreenHeightDp(activity);
        int dialogWidth = (int) (screenWidthDp * 0.8);
        int dialogHeight = (int) (screenHeightDp * 0.43);
        UnifyUiConfig config = new UnifyUiConfig.Builder()
                .setNavigationTitle(" ")
                .setNavigationBackgroundColor(Color.WHITE)
                .setNavigationIcon("close_black")
                .setNavigationHeight(10)
                .setHideNavigation(true)
                .setLogoIconName("ico_logo")
                .setLogoWidth(50)
                .setLogoHeight(50)
                .setLogoXOffset(0)
                .setLogoTopYOffset(30)
                .setHideLogo(false)
                .setMaskNumberColor(Color.BLACK)
                .setMaskNumberSize(15)
                .setMaskNumberTopYOffset(120)
                .setMaskNumberXOffset(0)
                .setSloganSize(15)
                .setSloganColor(Color.BLACK)
                .setSloganTopYOffset(90)
                .setSloganXOffset(0)
                .setLoginBtnText("确定登录")
                .setLoginBtnTextColor(Color.WHITE)
                .setLoginBtnBackgroundRes("btn_shape_login_onepass")
                .setLoginBtnWidth(250)
                .setLoginBtnHeight(40)
                .setLoginBtnTextSize(15)
                .setLoginBtnXOffset(0)
                .setLoginBtnTopYOffset(170)
                .setPrivacyTextStart("登录即同意")
                .setPrivacyTextEnd("并授权当前App获得本机号码")
                .setPrivacyTextColor(Color.GRAY)//协议文字颜色
                .setPrivacyProtocolColor(Color.RED)//协议字体颜色
                .setHidePrivacyCheckBox(false)
                .setPrivacyMarginLeft(0)
                .setPrivacyState(true)
                .setPrivacySize(12)//协议文字大小
                .setPrivacyBottomYOffset(20)//协议底部边距
                .setPrivacyTopYOffset(20)//协议顶部边距
                .setPrivacyMarginLeft(20)//协议左边边距
                .setPrivacyMarginRight(20)//协议右边边距
                .setPrivacyTextGravityCenter(false)

                .setCheckedImageName("yd_checkbox_checked")
                .setUnCheckedImageName("yd_checkbox_unchecked")
                .setProtocolPageNavTitle("App服务条款")
                .setProtocolPageNavBackIcon("yd_checkbox_checked")
                .setProtocolPageNavColor(Color.BLUE)
                .setBackgroundImage("btn_shape_back_onepas")

                .addCustomView(imageView, "close_btn", 0, new LoginUiHelper.CustomViewListener() {
                    // Forwards the library's click to the caller's listener with the clicked view;
                    // the context argument is not used.
                    @Override
                    public void onClick(Context context, View view1) {
                        if (onClickListener != null) {
                            onClickListener.onClick(view1);
                        }
                    }
                })
                .setDialogMode(true, dialogWidth, dialogHeight, 0, 0, false)
                .build(activity.getApplicationContext());


        return config;
    }

    /**
     * Screen height in dp, rounded to the nearest whole dp by the 0.5 that pxToDp adds followed by
     * this int cast.
     */
    public static int getScreenHeightDp(Context mContext) {
        return (int) pxToDp(mContext, getScreenHeightPx(mContext));
    }

    /**
     * 屏幕的dp宽度
     */
    public static int getScreenWidthDp(Context mContext) {
        // The int cast truncates pxToDp's result, which already includes 0.5. For example, 1082 px
        // at density 3.0 gives 360.67 plus 0.5, which truncates to 361, while 1081 px gives
        // 360.83, which truncates to 360.
        return (int) pxToDp(mContext, getScreenWidthPx(mContext));
    }

    /**
     * 获取屏幕高 px
     */
    public static int getScreenHeightPx(Context mContext) {
        // Reads the default display's metrics through the window service of the given context;
        // each call fills a fresh DisplayMetrics, so nothing is cached between calls.
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * 获取屏幕宽 px
     */
    public static int getScreenWidthPx(Context mContext) {
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static float pxToDp(Context mContext, float value) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Divides by density to get dp and adds 0.5 so that callers casting to int round to the
        // nearest whole dp; a caller using the float directly gets a value 0.5 too high.
        return value / scale + 0.5f;
    }
}
