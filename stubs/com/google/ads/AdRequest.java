// Stand-in for the ad service's request (com.google.ads); the ad service is not rebuilt here.
package com.google.ads;

public class AdRequest {
}
