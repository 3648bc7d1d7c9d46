// Stand-in for androidx.viewbinding:viewbinding (ViewBinding), which no registry here serves.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A generated view binding: gives access to the root view of the bound layout. */
public interface ViewBinding {
    @NonNull
    View getRoot();
}
