package com.pelnobex.campusm.fragment;

import android.widget.CheckBox;

import com.pelnobex.campusm.control.TextView;

final class CheckableTextHolder {
  public CheckBox checkbox;
  public TextView title;
  
  CheckableTextHolder() {
  }
}
