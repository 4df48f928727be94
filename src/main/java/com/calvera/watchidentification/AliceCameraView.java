/*
 * Declares an empty public class that has no fields or methods.
 */
package com.calvera.watchidentification;

public class AliceCameraView {
}
