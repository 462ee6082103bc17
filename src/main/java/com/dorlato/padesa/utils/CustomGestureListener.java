package com.dorlato.padesa.utils;

import android.gesture.Gesture;
import android.gesture.GestureOverlayView;

/**
 * Listener for the signature pad; nothing is recognised. The strokes stay on the overlay until Borrar
 * because activity_sign.xml puts the overlay's clearing off (fadeOffset).
 */
public class CustomGestureListener implements GestureOverlayView.OnGesturePerformedListener {

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
    }
}
