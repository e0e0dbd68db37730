// Stand-in for the Baidu map SDK's MapView (not served): a plain FrameLayout with no map drawing. It holds
// an "aa" surface, a logo ImageView and a RelativeLayout for controls (the children the SDK view has),
// places children with map-mode MapViewLayoutParams at their projected point, tells its BaiduMap its size
// (the first layout counts as "map loaded") and turns a tap into a map click.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.mapsdkplatform.comapi.map.aa;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    Point scaleControlPosition;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(new aa(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(new ImageView(context));
        addView(new RelativeLayout(context));
    }

    public BaiduMap getMap() {
        return map;
    }

    public void setScaleControlPosition(Point p) {
        scaleControlPosition = p;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        map.sized(r - l, b - t);
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (!(c.getLayoutParams() instanceof MapViewLayoutParams)) continue;
            MapViewLayoutParams lp = (MapViewLayoutParams) c.getLayoutParams();
            if (lp.layoutMode != MapViewLayoutParams.ELayoutMode.mapMode || lp.position == null) continue;
            Point p = map.getProjection().toScreenLocation(lp.position);
            int x = p.x - (lp.alignX == 4 ? c.getMeasuredWidth() / 2 : 0);
            int y = p.y - (lp.alignY == 16 ? c.getMeasuredHeight() : 0);
            c.layout(x, y, x + c.getMeasuredWidth(), y + c.getMeasuredHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_UP) {
            map.click(new Point((int) e.getX(), (int) e.getY()));
        }
        return true;
    }
}
