// Stand-in for Crashlytics, which no registry here serves: reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
