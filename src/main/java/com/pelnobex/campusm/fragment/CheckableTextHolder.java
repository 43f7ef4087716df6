/*
 * Plain holder pairing a CheckBox with a TextView, both set by whoever creates it.
 */
package com.pelnobex.campusm.fragment;

import android.widget.CheckBox;

import com.pelnobex.campusm.control.TextView;

final class CheckableTextHolder {
  public CheckBox checkBox;
  public TextView textView;
  
  CheckableTextHolder() {
  }
}
