/*
 * Holds references to four text views, one button and one layout for a single item view.
 */
package com.pelrimex.adapter;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ItemViewHolder {

    TextView tv_item1, tv_item2, tv_item3, tv_item4;

    Button bt_operation;

    LinearLayout ll_item_button;

}
