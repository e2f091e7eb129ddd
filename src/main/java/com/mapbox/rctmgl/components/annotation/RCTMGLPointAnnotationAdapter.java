/*
 * Declares an empty class with no fields or methods.
 */
package com.mapbox.rctmgl.components.annotation;

public class RCTMGLPointAnnotationAdapter {
}
