package com.dorlato.padesa.utils;

import android.gesture.Gesture;
import android.gesture.GestureOverlayView;

/**
 * Listener for the signature pad. The strokes stay on the overlay; nothing is recognised.
 */
public class CustomGestureListener implements GestureOverlayView.OnGesturePerformedListener {

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
    }
}
