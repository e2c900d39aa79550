/** All tests share one sandbox (and so one server stand-in) with real graphics, for the home's picture. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.garrilix.feed;

import org.robolectric.annotation.GraphicsMode;
