package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.quanetra.main.CopyrightActivity;

public class AgreementSpan extends URLSpan {
    public String url;
    public Context context;
    public String title;

    public AgreementSpan(Context context, String url) {
        super(url);
        this.url = url;
        this.context = context;
        // Titles are matched by substring, so only URLs containing these fragments get a title;
        // any other URL leaves title null and the activity receives a null extra.
        if( url.contains("seragreement?id=1") ){
            this.title = "用户协议";
        }else if( url.contains("seragreement?id=3") ){
            this.title = "隐私条款";
        }
    }

    @Override
    public void onClick(View widget) {
        // Uses the context given at construction, which is the dialog's context when created by
        // AgreementDialog.
        Intent intent = new Intent(context, CopyrightActivity.class);
        intent.putExtra("loadUrl", url);
        intent.putExtra("title", this.title);
        context.startActivity(intent);
    }
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
