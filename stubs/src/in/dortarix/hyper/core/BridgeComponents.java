// Stand-in for the Dortarix payment SDK's bridge components, handed by the SDK to its plug-ins.
package in.dortarix.hyper.core;

import android.content.Context;

public interface BridgeComponents {

    FragmentHooks getFragmentHooks();

    Context getContext();
}
