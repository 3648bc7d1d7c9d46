/*
 * Gives typed access to the views of the activity_main layout. inflate inflates the layout without
 * attaching it, adds it to the parent if asked, then passes the root to bind. bind looks up seven
 * child views by ID and builds the binding from them, or throws on the first one it cannot find.
 * getRoot returns the ConstraintLayout at the top of the layout.
 */
package in.braderel.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import in.braderel.lite.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Root of the inflated layout, cast to ConstraintLayout in bind and returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button chaloTest;

  @NonNull
  public final EditText edtUrl;

  @NonNull
  public final Button mainScreenBootBtn;

  @NonNull
  public final Button mainScreenOpenBtn;

  @NonNull
  public final Button mainScreenShutDownBtn;

  @NonNull
  public final Button nearbyApi;

  @NonNull
  public final Button vogoStationList;

  /**
   * Private, so instances come only from bind, after every lookup has returned a non-null view.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull Button chaloTest,
      @NonNull EditText edtUrl, @NonNull Button mainScreenBootBtn,
      @NonNull Button mainScreenOpenBtn, @NonNull Button mainScreenShutDownBtn,
      @NonNull Button nearbyApi, @NonNull Button vogoStationList) {
    this.rootView = rootView;
    this.chaloTest = chaloTest;
    this.edtUrl = edtUrl;
    this.mainScreenBootBtn = mainScreenBootBtn;
    this.mainScreenOpenBtn = mainScreenOpenBtn;
    this.mainScreenShutDownBtn = mainScreenShutDownBtn;
    this.nearbyApi = nearbyApi;
    this.vogoStationList = vogoStationList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's XML layout parameters have no container to resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so that the inflater returns the layout's own root rather than the
    // parent; attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // The caller must pass a non-null parent when attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Looks up each required child view; on the first missing one, reports its resource name.
    int id;
    // The labeled block lets each failed lookup jump past the constructor with id still holding
    // the missing view's ID. Only a full run of the block reaches the return, and the code after
    // the block runs only on a miss.
    missingId: {
      id = R.id.chaloTest;
      Button chaloTest = ViewBindings.findChildViewById(rootView, id);
      if (chaloTest == null) {
        break missingId;
      }

      id = R.id.edtUrl;
      EditText edtUrl = ViewBindings.findChildViewById(rootView, id);
      if (edtUrl == null) {
        break missingId;
      }

      id = R.id.main_screen_boot_btn;
      Button mainScreenBootBtn = ViewBindings.findChildViewById(rootView, id);
      if (mainScreenBootBtn == null) {
        break missingId;
      }

      id = R.id.main_screen_open_btn;
      Button mainScreenOpenBtn = ViewBindings.findChildViewById(rootView, id);
      if (mainScreenOpenBtn == null) {
        break missingId;
      }

      id = R.id.main_screen_shut_down_btn;
      Button mainScreenShutDownBtn = ViewBindings.findChildViewById(rootView, id);
      if (mainScreenShutDownBtn == null) {
        break missingId;
      }

      id = R.id.nearbyApi;
      Button nearbyApi = ViewBindings.findChildViewById(rootView, id);
      if (nearbyApi == null) {
        break missingId;
      }

      id = R.id.vogoStationList;
      Button vogoStationList = ViewBindings.findChildViewById(rootView, id);
      if (vogoStationList == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a ConstraintLayout, or it throws
      // ClassCastException.
      return new ActivityMainBinding((ConstraintLayout) rootView, chaloTest, edtUrl,
          mainScreenBootBtn, mainScreenOpenBtn, mainScreenShutDownBtn, nearbyApi, vogoStationList);
    }
    // Returns the full "package:type/entry" form, e.g. "in.braderel.lite:id/edtUrl".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
