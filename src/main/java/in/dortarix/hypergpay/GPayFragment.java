/*
 * A Fragment that hands every activity launch to the bridge's fragment hooks and takes its context
 * from the bridge, not from a host activity.
 */
package in.dortarix.hypergpay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import in.dortarix.hyper.core.BridgeComponents;

class GPayFragment extends Fragment {

    private final BridgeComponents bridgeComponents;

    public GPayFragment(BridgeComponents bridgeComponents) {
        this.bridgeComponents = bridgeComponents;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        bridgeComponents.getFragmentHooks().startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startActivity(Intent intent) {
        // Plain starts are sent as request code -1, with the given options or null; all four
        // launch overrides share this one route.
        bridgeComponents.getFragmentHooks().startActivityForResult(intent, -1, null);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        bridgeComponents.getFragmentHooks().startActivityForResult(intent, -1, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        bridgeComponents.getFragmentHooks().startActivityForResult(intent, requestCode, null);
    }

    @Override
    public Context getContext() {
        // Ignores any host the fragment is attached to and returns the bridge's context instead.
        return bridgeComponents.getContext();
    }

}
