package com.dorsavik.vpn.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.facebook.shimmer.ShimmerFrameLayout;

/** View helpers. */
public final class ViewUtils {
  public static final ViewUtils instance = new ViewUtils();

  private ViewUtils() {}

  /** Toggle visibility. */
  public static final void setVisible(View view, boolean visible) {
    P3.m_2.e(view, "view");
    // 0 is View.VISIBLE and 8 is View.GONE, so a hidden view takes no layout space.
    view.setVisibility(visible ? 0 : 8);
  }

  public static final void loadImage(ImageView view, String url, ShimmerFrameLayout shimmer) {
    P3.m_2.e(view, "view");
    // With an empty URL or no shimmer nothing loads, and the shimmer is left as it was.
    if (url == null || url.length() == 0 || shimmer == null) return;

    shimmer.c();
    shimmer.setVisibility(0);
    Context context = view.getContext();
    L0.a_2.a_3 components = new L0.a_2.a_3();
    components.a(new N0.w_2.b_2(false, 1, null));
    L0.f_2 imageLoader = new L0.f_2.a_2(context).e(V0.b_2.ENABLED).d(V0.b_2.ENABLED).c(components.e()).b();
    V0.h_2 request = (new V0.h_2.a_2(view.getContext()).b(url).k(view).d(new V0.h_2.b_2() {
      @Override
      public void a(V0.h_2 request) {}
      @Override
      public void b(V0.h_2 request) {}
      @Override
      public void c(V0.h_2 request, V0.r_2 result) {
        // The shimmer stops and hides only in this callback; the other three leave it running.
        shimmer.d();
        shimmer.setVisibility(8);
      }
      @Override
      public void d(V0.h_2 request, V0.f_2 result) {}
    })).a();
    imageLoader.a(request);
  }
}
