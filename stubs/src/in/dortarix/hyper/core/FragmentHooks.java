// Stand-in for the Dortarix payment SDK's fragment hooks, through which plug-in fragments launch
// activities.
package in.dortarix.hyper.core;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

public interface FragmentHooks {

    void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options);
}
