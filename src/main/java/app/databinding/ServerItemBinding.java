/*
 * Resolves the views of a server list row into typed fields in a single lookup pass. inflate
 * builds the row and passes its root to bind, which searches for eleven required children in a
 * fixed order. The first child that is missing stops the search and raises an exception naming its
 * resource. On success the constructor stores each view, some under field names that differ from
 * the ids they were found by.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.dorsavik.vpn.R;
import androidx.viewbinding.ViewBindings;

public final class ServerItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final LinearLayout nameRow;

  /**
   * This is the same object as the root view, because bind casts the root to fill this field.
   */
  @NonNull
  public final LinearLayout flagRow;

  /**
   * Holds the view found under R.id.innerLayout.
   */
  @NonNull
  public final LinearLayout ipRow;

  /**
   * Holds the view found under R.id.portRow.
   */
  @NonNull
  public final LinearLayout indicator;

  @NonNull
  public final LinearLayout protocolRow;

  @NonNull
  public final LinearLayout actionRow;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView ipText;

  /**
   * Holds the view found under R.id.portText.
   */
  @NonNull
  public final TextView subscriptionText;

  /**
   * Holds the view found under R.id.protocolText.
   */
  @NonNull
  public final TextView typeText;

  /**
   * Holds the view found under R.id.statusText.
   */
  @NonNull
  public final TextView delayText;

  private ServerItemBinding(@NonNull LinearLayout rootView, @NonNull CardView cardView,
      @NonNull LinearLayout nameRow, @NonNull LinearLayout flagRow, @NonNull LinearLayout ipRow,
      @NonNull LinearLayout portRow, @NonNull LinearLayout protocolRow,
      @NonNull LinearLayout actionRow, @NonNull TextView nameText, @NonNull TextView ipText,
      @NonNull TextView portText, @NonNull TextView protocolText, @NonNull TextView statusText) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.nameRow = nameRow;
    this.flagRow = flagRow;
    this.ipRow = ipRow;
    // Several parameters are stored under different names: portRow becomes indicator, portText
    // becomes subscriptionText, protocolText becomes typeText and statusText becomes delayText.
    // Search the layout by these ids, not by the field names.
    this.indicator = portRow;
    this.protocolRow = protocolRow;
    this.actionRow = actionRow;
    this.nameText = nameText;
    this.ipText = ipText;
    this.subscriptionText = portText;
    this.typeText = protocolText;
    this.delayText = statusText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the row's own root as the returned view, and an explicit
    // addView attaches it when requested.
    View root = inflater.inflate(R.layout.server_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServerItemBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup so that, after a break, it names the view that was not
    // found. Example: if nameRow is missing, the search ends there and the message carries that
    // name, even if later views are also missing.
    missingId: {
      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.nameRow;
      LinearLayout nameRow = ViewBindings.findChildViewById(rootView, id);
      if (nameRow == null) {
        break missingId;
      }

      // Taken from the root itself rather than searched for, so it cannot fail here; a root that
      // is not a LinearLayout throws ClassCastException.
      LinearLayout flagRow = (LinearLayout) rootView;

      id = R.id.innerLayout;
      LinearLayout ipRow = ViewBindings.findChildViewById(rootView, id);
      if (ipRow == null) {
        break missingId;
      }

      id = R.id.portRow;
      LinearLayout portRow = ViewBindings.findChildViewById(rootView, id);
      if (portRow == null) {
        break missingId;
      }

      id = R.id.protocolRow;
      LinearLayout protocolRow = ViewBindings.findChildViewById(rootView, id);
      if (protocolRow == null) {
        break missingId;
      }

      id = R.id.actionRow;
      LinearLayout actionRow = ViewBindings.findChildViewById(rootView, id);
      if (actionRow == null) {
        break missingId;
      }

      id = R.id.nameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.ipText;
      TextView ipText = ViewBindings.findChildViewById(rootView, id);
      if (ipText == null) {
        break missingId;
      }

      id = R.id.portText;
      TextView portText = ViewBindings.findChildViewById(rootView, id);
      if (portText == null) {
        break missingId;
      }

      id = R.id.protocolText;
      TextView protocolText = ViewBindings.findChildViewById(rootView, id);
      if (protocolText == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded.
      return new ServerItemBinding((LinearLayout) rootView, cardView, nameRow, flagRow, ipRow,
          portRow, protocolRow, actionRow, nameText, ipText, portText, protocolText, statusText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view surfaces as a NullPointerException at the first bind of a layout that lacks
    // that id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
