/*
 * Static view helpers. setVisible switches a view between VISIBLE and GONE. loadImage loads a URL
 * into an ImageView with Coil while a shimmer placeholder runs. Each call builds a new ImageLoader
 * with memory and disk caching and an SVG decoder, then queues the request without waiting. The
 * shimmer is stopped and hidden only when the load succeeds.
 */
package com.dorsavik.vpn.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.facebook.shimmer.ShimmerFrameLayout;

import coil.ComponentRegistry;
import coil.ImageLoader;
import coil.decode.SvgDecoder;
import coil.request.CachePolicy;
import coil.request.ErrorResult;
import coil.request.ImageRequest;
import coil.request.SuccessResult;

import kotlin.jvm.internal.Intrinsics;

/** View helpers. */
public final class ViewUtils {
  public static final ViewUtils instance = new ViewUtils();

  private ViewUtils() {}

  /** Toggle visibility. */
  public static final void setVisible(View view, boolean visible) {
    Intrinsics.checkNotNullParameter(view, "view");
    // A hidden view is GONE, so it takes no layout space.
    view.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public static final void loadImage(ImageView view, String url, ShimmerFrameLayout shimmer) {
    Intrinsics.checkNotNullParameter(view, "view");
    // With no URL or no shimmer, no request is made and the image view is left unchanged.
    if (url == null || url.length() == 0 || shimmer == null) return;

    shimmer.startShimmer();
    shimmer.setVisibility(View.VISIBLE);
    Context context = view.getContext();
    ComponentRegistry.Builder components = new ComponentRegistry.Builder();
    // The SVG decoder lets SVG URLs load in addition to Coil's built-in formats.
    components.add(new SvgDecoder.Factory());
    ImageLoader imageLoader = new ImageLoader.Builder(context).memoryCachePolicy(CachePolicy.ENABLED).diskCachePolicy(CachePolicy.ENABLED).components(components.build()).build();
    ImageRequest request = (new ImageRequest.Builder(view.getContext()).data(url).target(view).listener(new ImageRequest.Listener() {
      @Override
      public void onStart(ImageRequest request) {}
      @Override
      public void onCancel(ImageRequest request) {}
      @Override
      public void onSuccess(ImageRequest request, SuccessResult result) {
        // On error or cancel the shimmer keeps running and stays visible, because those callbacks
        // are empty.
        shimmer.stopShimmer();
        shimmer.setVisibility(View.GONE);
      }
      @Override
      public void onError(ImageRequest request, ErrorResult result) {}
    })).build();
    // enqueue returns at once; the listener callbacks run later, when the request finishes.
    imageLoader.enqueue(request);
  }
}
