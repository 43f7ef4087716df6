/*
 * Holder with a single TextView reference, filled by the code that creates it.
 */
package com.pelnobex.campusm.fragment;

import com.pelnobex.campusm.control.TextView;

final class TextViewHolder3 {
  public TextView textView;
  
  TextViewHolder3() {
  }
}
