package com.galsalor.emergency.common;

/**
 * 与 base.widget.OnMultiClickListener 相同的防连续点击监听器
 */
public abstract class OnMultiClickListener extends com.galsalor.emergency.base.widget.OnMultiClickListener {
}
