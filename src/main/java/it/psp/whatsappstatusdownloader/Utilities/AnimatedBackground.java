/*
 * Fluent builder that plays an animation-list drawable as a RelativeLayout's background,
 * cross-fading between its frames. Callers chain the three setters and then call start(), which
 * needs the layout already set.
 */
package it.psp.whatsappstatusdownloader.Utilities;

import android.graphics.drawable.AnimationDrawable;
import android.widget.RelativeLayout;

public class AnimatedBackground {

    int backgroundResource;

    RelativeLayout relativeLayout;

    int duration;

    public AnimatedBackground setBackgroundResource(int backgroundResource) {
        this.backgroundResource = backgroundResource;
        return this;
    }

    public AnimatedBackground setRelativeLayout(RelativeLayout relativeLayout) {
        this.relativeLayout = relativeLayout;
        return this;
    }

    public AnimatedBackground setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    // Set the animation list as the layout's background and cross-fade its frames
    public void start() {
        relativeLayout.setBackgroundResource(backgroundResource);
        // The cast works only because the line above has just installed the resource, so the
        // resource must be an animation list.
        AnimationDrawable animation = (AnimationDrawable) relativeLayout.getBackground();
        // The same duration, in milliseconds, is used for both the fade in and the fade out of
        // each frame.
        animation.setEnterFadeDuration(duration);
        animation.setExitFadeDuration(duration);
        animation.start();
    }
}
