/*
 * Public fields holding the content and per-platform links of one share.
 */
package app.share;

public class ShareInfo {

    public String imageUrl;
    public String text;
    public String title;
    public String qqUrl;
    public String wechatUrl;
    public String thumb;

}
