package com.privotec.publishingsdk.services;

/**
 * ServiceManager reaches the implementation's setSplashScreens and show by reflection.
 */
public interface Splash {
}
