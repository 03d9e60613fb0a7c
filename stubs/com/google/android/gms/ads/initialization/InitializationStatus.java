// Stand-in for the Mobile Ads SDK's initialization status: the value handed to
// OnInitializationCompleteListener. No ad network is set up, so it carries nothing.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
