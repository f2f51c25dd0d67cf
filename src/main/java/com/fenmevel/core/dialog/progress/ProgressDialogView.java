/*
 * Builds the spinner content of the progress dialog. It inflates a layout, optionally applies a
 * background at a fixed size and an icon, starts an endless rotation on the icon and shows a
 * message. Resource ids are looked up by name through ResLoader, so the inflated layout must
 * contain the three named views.
 */
package com.fenmevel.core.dialog.progress;

import android.animation.AnimatorSet;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmevel.core.common.ResLoader;
import com.fenmevel.core.utils.Utils;

/**
 * <b>类描述：</b> 进度提示视图。
 */

public class ProgressDialogView extends LinearLayout {

  /**
   * Background size in dp, passed through Utils.dip2px before being set as the layout's width and
   * height in pixels.
   */
  private static final int BACKGROUND_WIDTH = 255;
  private static final int BACKGROUND_HEIGHT = 80;

  private TextView tvMsg;
  private AnimatorSet animatorSet;

  public ProgressDialogView(Context context, int resBackground, int resIcon, String message) {
    this(context, null, resBackground, resIcon, message);
  }

  public ProgressDialogView(Context context, AttributeSet attrs) {
    // Inflation from XML passes no background, no icon and no message, so the layout's own values
    // stay.
    this(context, attrs, 0, 0, null);
  }

  public ProgressDialogView(Context context, AttributeSet attrs, int resBackground, int resIcon, String message) {
    super(context, attrs);

    LayoutInflater.from(context).inflate(ResLoader.get(context).layout("yj_view_progress"), this);
    LinearLayout layoutMain = findViewById(ResLoader.get(context).id("yj_layout_progress"));
    ImageView imageView = findViewById(ResLoader.get(context).id("yj_iv_progress_icon"));
    tvMsg = findViewById(ResLoader.get(context).id("yj_tv_progress_msg"));

    // Text colour comes from a named colour resource on every instance, overriding whatever the
    // layout sets.
    tvMsg.setTextColor(context.getResources().getColor(ResLoader.get(context).color("yj_default_text_color")));

    // Only a positive resource id applies a background, and then the box is fixed at 255 by 80 dp
    // instead of the layout's size; 0 keeps the layout as it is.
    if (resBackground > 0) {
      layoutMain.setBackgroundResource(resBackground);
      LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutMain.getLayoutParams();
      final int[] backgroundSizePx = new int[] {
          Utils.dip2px(context, BACKGROUND_WIDTH), Utils.dip2px(context, BACKGROUND_HEIGHT)
      };
      lp.width = backgroundSizePx[0];
      lp.height = backgroundSizePx[1];
      layoutMain.setLayoutParams(lp);
    }
    if (resIcon > 0) {
      imageView.setImageResource(resIcon);
    }

    // One full turn about the icon's centre every 2000 ms at constant speed, repeated without end,
    // with the final frame kept.
    final Animation operatingAnim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    LinearInterpolator lin = new LinearInterpolator();
    operatingAnim.setInterpolator(lin);
    operatingAnim.setDuration(2000);
    operatingAnim.setFillAfter(true);
    operatingAnim.setRepeatCount(Animation.INFINITE);
    imageView.startAnimation(operatingAnim);
    // A null or empty message keeps the text that the layout already has.
    if (!TextUtils.isEmpty(message)) {
      this.setMessage(message);
    }
  }

  public void clear() {
    if (animatorSet != null) {
      animatorSet.end();
    }
  }

  public void setMessage(String message) {
    if (tvMsg != null) {
      tvMsg.setText(message);
    }
  }

}
