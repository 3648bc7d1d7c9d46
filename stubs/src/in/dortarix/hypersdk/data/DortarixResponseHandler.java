// Stand-in for the Dortarix payment SDK's response handler type. The stand-in HyperServices
// passes null for it; the app never uses it.
package in.dortarix.hypersdk.data;

public interface DortarixResponseHandler {
}
