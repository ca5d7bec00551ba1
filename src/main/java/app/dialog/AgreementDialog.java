/*
 * Builds the agreement prompt dialog. initViews renders an HTML sentence with two links to server
 * pages under AppConfig.baseUrl, swaps each link span for an AgreementSpan so a tap opens an
 * in-app page, and wires the two buttons. The back button closes the dialog. The agree button only
 * forwards the click to agreeListener, so the caller decides what agreeing does and whether to
 * dismiss.
 */
package app.dialog;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.config.AppConfig;
import com.quanetra.main.R;

/**
 * 协议说明
 */
public class AgreementDialog extends BaseDialog {
    /**
     * Set by the caller before the agree button is tapped; while it is null, tapping agree does
     * nothing.
     */
    public View.OnClickListener agreeListener;

    public AgreementDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public int getLayoutId() {
        //协议弹窗布局
        return R.layout.agreement_dialog;
    }

    @Override
    public void initViews() {
        TextView textView = findViewById(R.id.agreement_text);
        String agreementUrl = AppConfig.baseUrl+"useragreement?id=1";
        String privacyUrl = AppConfig.baseUrl+"useragreement?id=3";
        // The cast relies on Html.fromHtml returning a mutable spannable, which linkifyUrls needs
        // in order to remove and add spans.
        Spannable spans= (Spannable) Html.fromHtml("请你务必谨慎阅读、充分理解"
                +"<a href='"+agreementUrl+"'>《用户协议》</a>"+" "
                +"<a href='"+privacyUrl+"'>《隐私条款》</a>  的详细信息，"
                +"如果你同意，请点击同意开始接受我们的服务");

        spans = linkifyUrls(spans);
        textView.setText(spans);
        // Without LinkMovementMethod the TextView would draw the links but would not pass taps to
        // the spans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        Button goBack = findViewById(R.id.agreement_back);
        Button agree = findViewById(R.id.agreement_agree);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( agreeListener != null ){
                    agreeListener.onClick(v);
                }
            }
        });
    }

    public Spannable linkifyUrls(Spannable spans){
        URLSpan[] urls=spans.getSpans(0, spans.length(), URLSpan.class);
        for (URLSpan url : urls) {
            int start=spans.getSpanStart(url);
            int end=spans.getSpanEnd(url);
            // Each URLSpan is replaced over the same start and end range, so the link text stays
            // but the tap goes through AgreementSpan.onClick instead of the default URLSpan
            // handling.
            spans.removeSpan(url);
            spans.setSpan(new AgreementSpan(getContext(), url.getURL()), start, end, 0);
        }
        return spans;
    }

}
