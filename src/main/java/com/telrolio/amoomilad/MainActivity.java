package com.telrolio.amoomilad;

import com.facebook.react.ReactActivity;

/**
 * Host activity for the React Native UI.
 */
public class MainActivity extends ReactActivity {

  /**
   * Returns the name of the main component registered from JavaScript.
   */
  @Override
  protected String getMainComponentName() {
    return "newRestaurantUi";
  }

}
