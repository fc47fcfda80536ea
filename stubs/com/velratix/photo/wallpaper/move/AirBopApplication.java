package com.velratix.photo.wallpaper.move;

import android.app.Application;

/**
 * Stand-in for the AirBop push client's application base, which is not rebuilt here: a plain
 * Application that registers for no push messages.
 */
public class AirBopApplication extends Application {
}
