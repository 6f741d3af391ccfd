// Stand-in for the ad SDK's InitializationStatus, which the stand-in MobileAds never hands out.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
