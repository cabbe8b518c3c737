/*
 * Callback reporting which position's detail button was clicked on a page.
 */
package com.pelrimex.listener;

/**
 * 详情页面按钮点击回调
 */
public interface DetailButtonListener {

    void onDetailButtonOnClick(int position);

}
