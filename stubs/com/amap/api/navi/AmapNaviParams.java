// Stand-in for AMap navigation's AmapNaviParams (navigation SDK with native code, not on Maven Central): start, way points, end and how the route page looks.
package com.amap.api.navi;

import com.amap.api.maps.model.Poi;

import java.util.List;

public class AmapNaviParams {
    public final Poi start;
    public final List<Poi> ways;
    public final Poi end;
    public final AmapNaviType naviType;
    public final AmapPageType pageType;
    public boolean showExitNaviDialog = true;
    public boolean secondActionVisible = true;
    public AmapNaviTheme theme = AmapNaviTheme.WHITE;

    public AmapNaviParams(Poi start, List<Poi> ways, Poi end, AmapNaviType naviType, AmapPageType pageType) {
        this.start = start;
        this.ways = ways;
        this.end = end;
        this.naviType = naviType;
        this.pageType = pageType;
    }

    public AmapNaviParams setShowExitNaviDialog(boolean show) {
        showExitNaviDialog = show;
        return this;
    }

    public AmapNaviParams setTheme(AmapNaviTheme theme) {
        this.theme = theme;
        return this;
    }

    public AmapNaviParams setSecondActionVisible(boolean visible) {
        secondActionVisible = visible;
        return this;
    }
}
