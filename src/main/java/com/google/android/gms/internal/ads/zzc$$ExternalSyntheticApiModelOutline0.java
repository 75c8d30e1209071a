/*
 * Static helpers that each make one Android platform call: building a crypto pattern,
 * media-metrics event builders or a class loader, or setting a window's cutout mode, so callers
 * reach these APIs through one small method each.
 */
package com.google.android.gms.internal.ads;

import android.media.MediaCodec;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackStateEvent;
import android.view.WindowManager;

import dalvik.system.DelegateLastClassLoader;

public final class zzc$$ExternalSyntheticApiModelOutline0 {
    /**
     * The pattern alternates blocksToEncrypt encrypted blocks with blocksToSkip clear blocks, as
     * used for pattern-based (cbcs) encrypted media samples.
     */
    public static MediaCodec.CryptoInfo.Pattern m(int blocksToEncrypt, int blocksToSkip) {
        return new MediaCodec.CryptoInfo.Pattern(blocksToEncrypt, blocksToSkip);
    }

    public static NetworkEvent.Builder m() {
        return new NetworkEvent.Builder();
    }

    public static PlaybackErrorEvent.Builder m_2() {
        return new PlaybackErrorEvent.Builder();
    }

    public static PlaybackStateEvent.Builder m_3() {
        return new PlaybackStateEvent.Builder();
    }

    /**
     * The returned loader searches its own path before asking the parent, except for platform
     * classes.
     */
    public static DelegateLastClassLoader m(String str, ClassLoader classLoader) {
        return new DelegateLastClassLoader(str, classLoader);
    }

    public static void m_4() {
    }

    /**
     * Only edits the params object; the window changes once these params are applied to it.
     */
    public static void m(WindowManager.LayoutParams layoutParams, int layoutInDisplayCutoutMode) {
        layoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }
}
