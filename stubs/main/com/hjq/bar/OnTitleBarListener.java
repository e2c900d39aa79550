// Stand-in for the TitleBar library's listener (com.hjq.bar.OnTitleBarListener), which is not served
// here. Java, so that overrides may take TitleBar or TitleBar? alike.
package com.hjq.bar;

public interface OnTitleBarListener {
    /**
     * Only the left click; the library's listener also has title and right clicks.
     */
    void onLeftClick(TitleBar titleBar);
}
