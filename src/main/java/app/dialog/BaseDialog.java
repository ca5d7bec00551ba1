/*
 * Base for app dialogs. The constructor inflates the subclass layout and blocks cancelling by an
 * outside touch. showDialog styles the window, shows it, and then calls initViews so the subclass
 * can wire its views.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.quanetra.main.R;

/**
 * 弹窗基类
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        // getLayoutId runs inside the base constructor, before subclass fields are initialised, so
        // it must return a value that does not depend on them.
        setContentView(getLayoutId());
        setCanceledOnTouchOutside(false);
    }


    public void showDialog(){
        Window win = this.getWindow();
        //弹窗动画样式
        win.setWindowAnimations(R.style.AgreementDialogAnim);
        //弹窗背景
        win.setBackgroundDrawableResource(R.color.agreement_dialog_bg);
        WindowManager.LayoutParams params ;
        params = win.getAttributes();
        params.gravity = Gravity.CENTER;
        win.setAttributes(params);
        show();
        // initViews runs after show, and again on every showDialog call, so views and listeners
        // are looked up and reattached each time.
        initViews();
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
