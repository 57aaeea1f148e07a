// Stands in for the mobile ads SDK's InitializationStatus (no adapters here).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
