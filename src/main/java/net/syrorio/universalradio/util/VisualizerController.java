/*
 * Attaches an Android audio Visualizer to a playback session and feeds FFT magnitudes to a
 * VisualizerView, swapping it with a placeholder text view. start shows the visualizer view and
 * creates or re-enables the Visualizer for the session, reset releases it and shows the
 * placeholder again, and the inner listener turns each FFT capture into one byte magnitude per
 * frequency bin. The remembered session id decides whether start reuses the existing Visualizer.
 */
package net.syrorio.universalradio.util;

import android.content.Context;
import android.media.audiofx.Visualizer;
import android.view.View;
import android.widget.TextView;

import net.syrorio.universalradio.view.VisualizerView;

public class VisualizerController {

  VisualizerView visualizerView;
  TextView placeholderView;
  private FftDataListener listener;
  private Visualizer visualizer;
  /**
   * Zero means no session is bound; reset sets it back to zero.
   */
  private int sessionId = 0;

  public VisualizerController(Context context,
      VisualizerView visualizerView,
      TextView placeholderView) {
    this.visualizerView = visualizerView;
    this.placeholderView = placeholderView;
    this.listener = new FftDataListener();
  }

  public void reset(){
    if (visualizer != null) {
      visualizer.release();
      visualizer = null;
    }
    sessionId = 0;
    visualizerView.setFftData(null);
    visualizerView.setVisibility(View.GONE);
    placeholderView.setVisibility(View.VISIBLE);
  }

  public void start(int audioSessionId) {
    visualizerView.setVisibility(View.VISIBLE);
    placeholderView.setVisibility(View.GONE);

    // Session 0 leaves the visualizer view shown but creates no Visualizer.
    if (audioSessionId == 0) {
      return;
    }
    if(audioSessionId == sessionId) {
      // Same session: a disabled Visualizer is only re-enabled, while a missing or already enabled
      // one is released and rebuilt.
      if (visualizer != null && !visualizer.getEnabled()) {
        visualizer.setEnabled(true);
      } else {
        if (visualizer != null) {
          visualizer.release();
          visualizer = null;
        }

        try {
          visualizer = new Visualizer(audioSessionId);
          // Kept disabled while the capture size and listener are set, since the Visualizer
          // accepts a capture size change only while disabled.
          visualizer.setEnabled(false);
          visualizer.setScalingMode(Visualizer.SCALING_MODE_NORMALIZED);
          visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
          // Captures FFT data only, not waveform, at half the maximum capture rate.
          visualizer.setDataCaptureListener(listener, Visualizer.getMaxCaptureRate() / 2, false, true);
          visualizer.setEnabled(true);
        } catch (Exception e){
          // On failure reset shows the placeholder and clears the session id, so the next start
          // with this session builds a new Visualizer.
          reset();
          AppLogger.error("Error", "initializing visualizer"+VisualizerController.class.getName() + " \n Exception : " + e.getMessage());
        }
      }
    } else {
      sessionId = audioSessionId;

      if (visualizer != null) {
        visualizer.release();
        visualizer = null;
      }

      try {
        visualizer = new Visualizer(audioSessionId);
        visualizer.setEnabled(false);
        visualizer.setScalingMode(Visualizer.SCALING_MODE_NORMALIZED);
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        visualizer.setDataCaptureListener(listener, Visualizer.getMaxCaptureRate() / 2, false, true);
        visualizer.setEnabled(true);
      }  catch (Exception e){
        reset();
        AppLogger.error("Error", "initializing visualizer"+VisualizerController.class.getName() + " \n Exception : " + e.getMessage());
      }
    }


  }

  class FftDataListener implements Visualizer.OnDataCaptureListener {

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] data, int samplingRate) {
      // nothing to do here
    }

    @Override
    public void onFftDataCapture(final Visualizer visualizer, final byte[] data, int i) {
      // prepare FFT (Fast Fourier Transform) magnitudes
      int n = data.length;
      // truncate if more than 256
      if (n > 256) {
        n = 256;
      }
      // magnitude of each real/imaginary pair
      byte[] bytes = new byte[n / 2 + 1];
      bytes[0] = (byte) Math.abs(data[1]);
      for (int k = 1, j = 2; j < n - 1; j += 2, k++) {
        bytes[k] = (byte) Math.hypot(data[j], data[j + 1]);
      }
      // handle update
      VisualizerView view = visualizerView;
      // Fewer than three slots, when n is under 4, clears the view's data instead.
      if (bytes.length > 2) {
        view.setFftData(bytes);
      } else {
        view.setFftData(null);
      }
    }
  }
}
