/*
 * Drag direction passed to the refresh listener and used to place the progress bar at the top or
 * bottom edge.
 */
package com.galsalor.emergency.base.widget.swipyrefreshlayout;

/**
 * 刷新的方向：顶部下拉或底部上拉
 */
public enum SwipyRefreshLayoutDirection {
    TOP,
    BOTTOM
}
