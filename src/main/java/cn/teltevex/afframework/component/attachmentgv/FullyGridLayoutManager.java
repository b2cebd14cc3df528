/*
 * A grid layout manager built from a span count, with no behavior added to the support library's
 * GridLayoutManager.
 */
package cn.teltevex.afframework.component.attachmentgv;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 网格布局，RecyclerView为wrap_content时按全部行测量高度（支持库的自动测量）
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
