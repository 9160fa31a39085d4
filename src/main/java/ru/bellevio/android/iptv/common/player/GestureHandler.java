/*
 * Turns raw touch events on the video screen into volume, brightness and channel-panel gestures,
 * and also provides the brightness control used by the video settings dialog. A down event records
 * the start point, and each move is classed as vertical or horizontal by its slope. The touch's
 * horizontal zone then picks the action. A mode field shared across events ties one gesture to one
 * action until the next down, and the screen config supplies the pixel ranges behind every
 * threshold.
 */
package ru.bellevio.android.iptv.common.player;

import OnlineTV.iptv.R;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.core.util.Supplier;

import ru.bellevio.android.iptv.common.IptvUtils;
import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.player.dialogs.VideoSettingsDialogFragment;
import ru.bellevio.android.iptv.common.player.slide.ActionBarUtils;
import ru.bellevio.android.iptv.common.util.AppPreferences;

public class GestureHandler implements VideoSettingsDialogFragment.BrightnessControl {
   /**
    * DEFAULT means no action is claimed yet. VOLUME, BRIGHTNESS and CLOSE_PANEL mark the action
    * the current gesture owns. IGNORE rejects every further move until the finger lifts.
    */
   private static final int MODE_DEFAULT = 1;
   private static final int MODE_VOLUME = 2;
   private static final int MODE_BRIGHTNESS = 3;
   private static final int MODE_CLOSE_PANEL = 4;
   private static final int MODE_IGNORE = 5;
   private final Activity activity;
   private final PlayerHost.FragmentManagerOwner host;
   /**
    * When true, the volume and brightness zones swap sides and the channel-panel zone moves to the
    * left.
    */
   private final boolean mirrored;
   /**
    * Queried on each qualifying horizontal move; its Boolean result must be true for the channel
    * panel to react.
    */
   private final Supplier brightnessSupplier;
   private ScreenConfig screenConfig;
   private int mode = MODE_DEFAULT;
   /**
    * This is the last accepted touch position in raw pixels, or -1 when no touch is in progress.
    * Moves below the thresholds leave it unchanged, so small steps add up until one passes.
    */
   private float startY = -1.0F;
   private float startX = -1.0F;

   GestureHandler(Activity activity, PlayerHost.FragmentManagerOwner host, ScreenConfig screenConfig, boolean mirrored, Supplier brightnessSupplier) {
      this.activity = activity;
      this.host = host;
      this.screenConfig = screenConfig;
      this.mirrored = mirrored;
      this.brightnessSupplier = brightnessSupplier;
   }

   /**
    * Saves the level to preferences and then applies it to the window, the same two steps the
    * brightness gesture performs.
    */
   @Override
   public void setBrightness(float brightness) {
      AppPreferences.getInstance(this.activity).setVideoPlayerBrightness(brightness);
      IptvUtils.setScreenBrightness(this.activity, brightness);
   }

   /**
    * True while ChromecastService reports a connection; the vertical gestures do nothing in that
    * state.
    */
   @Override
   public boolean isAutomatic() {
      return ChromecastService.getInstance(this.activity).isConnected();
   }

   @Override
   public float getBrightness() {
      float brightness = this.activity.getWindow().getAttributes().screenBrightness;
      // -1 is the window's no-override value; in that case 0.6 is reported, so the first
      // brightness swipe starts from 60%.
      return Float.compare(brightness, -1.0F) != 0 ? brightness : 0.6F;
   }

   /**
    * Returns true while the gesture owns an action, that is, while mode is not DEFAULT. Mode
    * resets only on a down, or from IGNORE on an up, so an up that ends a volume, brightness or
    * panel gesture still returns true.
    */
   boolean handleTouchEvent(MotionEvent motionEvent, boolean volumeControl, boolean brightnessControl) {
       // Movement since the last recorded touch position
       float deltaX = this.startX != -1.0F && this.startY != -1.0F ? motionEvent.getRawX() - this.startX : 0.0F;
       // With no recorded start or no movement, both deltas are 0. The ratio below is
       // then NaN, fails both comparisons, and the move is not handled.
       float deltaY = this.startX != -1.0F && this.startY != -1.0F ? motionEvent.getRawY() - this.startY : 0.0F;

       int action = motionEvent.getAction();
       float verticalRatio;

       switch (action) {
           case MotionEvent.ACTION_DOWN: // Record starting touch position
               this.startY = motionEvent.getRawY();
               this.mode = MODE_DEFAULT;
               this.startX = motionEvent.getRawX();
               break;
           case MotionEvent.ACTION_UP: // Reset gesture state
               if (this.mode == MODE_IGNORE) {
                   this.mode = MODE_DEFAULT;
               }
               this.startX = -1.0F;
               this.startY = -1.0F;
               break;
           case MotionEvent.ACTION_MOVE: // Handle gesture movement
               if (this.mode == MODE_IGNORE) {
                   return false;
               }

               // Example: deltaX 10 and deltaY 30 give 3, which counts as vertical. A ratio of
               // exactly 2 matches neither branch.
               verticalRatio = Math.abs(deltaY / deltaX); // Ratio of vertical to horizontal movement

               if (verticalRatio > 2.0F) {
                   // Vertical movement dominant - volume/brightness gestures
                   if (!volumeControl || this.isAutomatic() || Math.abs(deltaY / (float)this.screenConfig.yRange) < 0.05) {
                       // A move under 5% of yRange is not consumed and the start point stays; with
                       // yRange 1000, the finger must travel 50 pixels.
                       return false;
                   }

                   // Update starting position for next move event
                   this.startY = motionEvent.getRawY();
                   this.startX = motionEvent.getRawX();

                   // Right zone: beyond 4/7 of the width; left zone: before 3/7 of the width
                   boolean isRightZone = Float.compare(this.startX * 7.0F, this.screenConfig.metrics.widthPixels * 4) > 0;
                   boolean isLeftZone = !isRightZone && Float.compare(this.startX * 7.0F, this.screenConfig.metrics.widthPixels * 3) < 0;

                   // Example with width 1400: x above 800 is the right zone and x below 600 the
                   // left, while the band from 600 to 800 triggers nothing. The zone comes from
                   // the current touch, because the start point was just moved there.
                   if (isLeftZone || isRightZone) {
                       if (isRightZone ^ this.mirrored) {
                           // Volume control
                           if ((this.mode == MODE_DEFAULT || this.mode == MODE_VOLUME) &&
                               AppPreferences.getInstance(this.activity).isVolumeGesture()) {

                               // Swipe up gives a positive step
                               float volumeStep = -deltaY / (float)this.screenConfig.metrics.heightPixels;
                               // IGNORE is set before the call, so a missing service or a rejected
                               // change blocks further moves until the finger lifts. Example step:
                               // a 100-pixel upward move on a 2000-pixel screen gives 0.05.
                               this.mode = MODE_IGNORE;

                               PlaybackService service = PlaybackServiceConnector.getService();
                               if (service != null &&
                                   service.requirePlayer().setVolume(volumeStep)) {
                                   // Only an accepted change claims the gesture, so later moves
                                   // keep adjusting volume and can never switch to brightness.
                                   this.mode = MODE_VOLUME;
                               }
                           }
                       } else if ((this.mode == MODE_DEFAULT || this.mode == MODE_BRIGHTNESS) &&
                                 AppPreferences.getInstance(this.activity).isBrightnessGesture()) {

                           // Example: level 0.6 and a 100-pixel upward move with yRange 1000 give
                           // 0.7, shown as 70 percent.
                           float brightnessStep = -deltaY / (float)this.screenConfig.yRange;
                           // Clamp brightness between 0.01 and 1.0
                           float adjustedBrightness = Math.min(Math.max(this.getBrightness() + brightnessStep, 0.01F), 1.0F);
                           AppPreferences.getInstance(this.activity).setVideoPlayerBrightness(adjustedBrightness);
                           IptvUtils.setScreenBrightness(this.activity, adjustedBrightness);

                           // Convert to percentage and show visual feedback
                           int brightnessPercent = Math.round(adjustedBrightness * 100.0F);
                           VideoActivity videoActivity = (VideoActivity) this.host;
                           String brightnessText = videoActivity.getString(R.string.brightness) +
                                                 "\n" + IptvUtils.formatPercent(brightnessPercent);
                           ProgressOverlayRunnable toast = new ProgressOverlayRunnable(videoActivity, brightnessText, brightnessPercent);
                           videoActivity.runOnUiThread(new ActivityRunnable(videoActivity, toast));

                           // After this, later moves keep adjusting brightness and cannot switch
                           // to volume.
                           this.mode = MODE_BRIGHTNESS;
                       }
                   }
               } else if (verticalRatio < 2.0F) {
                   // Horizontal movement dominant - channels panel gestures
                   if (!brightnessControl || Math.abs(deltaX / (float)this.screenConfig.xRange) < 0.05) {
                       return false;
                   }

                   // Update starting position for next move event
                   this.startY = motionEvent.getRawY();
                   this.startX = motionEvent.getRawX();

                   boolean isRightZone = Float.compare(this.startX * 7.0F, this.screenConfig.metrics.widthPixels * 4) > 0;
                   boolean isLeftZone = !isRightZone && Float.compare(this.startX * 7.0F, this.screenConfig.metrics.widthPixels * 3) < 0;

                   // The panel reacts only in the right zone (left when mirrored), only on a
                   // gesture's first qualifying move, and only when the supplier returns true.
                   if ((isLeftZone || isRightZone) && isRightZone ^ this.mirrored
                           && this.mode == MODE_DEFAULT && (Boolean)this.brightnessSupplier.get()) {
                       float channelStep = -deltaX / (float)this.screenConfig.xRange;

                       // Mirror the direction for right-to-left layouts
                       if (ActionBarUtils.isRtlLayout()) {
                           channelStep = -channelStep;
                       }

                       // In a left-to-right layout, a rightward move makes the step negative and
                       // opens the channels, and a leftward one closes them. CLOSE_PANEL then
                       // blocks further panel actions until the next down.
                       if (channelStep < 0.0F) {
                           ((VideoActivity)this.host).mediaController.showChannels();
                           this.mode = MODE_CLOSE_PANEL;
                       } else if (channelStep > 0.05F) {
                           ((VideoActivity)this.host).mediaController.hideChannels();
                           this.mode = MODE_CLOSE_PANEL;
                       }
                   }
               }
       }
       return this.mode != MODE_DEFAULT;
   }

    public void setScreenConfig(ScreenConfig screenConfig) {
      this.screenConfig = screenConfig;
   }

    /**
     * Holds the screen values the gestures use: xRange and yRange scale the 5% thresholds and the
     * brightness and channel steps, and metrics supplies the width for zones and the height for
     * the volume step.
     */
    static class ScreenConfig {
        DisplayMetrics metrics;
        int xRange;
        int yRange;
        int orientation;

        ScreenConfig(DisplayMetrics metrics, int xRange, int yRange, int orientation) {
            this.metrics = metrics;
            this.xRange = xRange;
            this.yRange = yRange;
            this.orientation = orientation;
        }

        @Override
        @NonNull
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("ScreenConfig{metrics=");
            builder.append(this.metrics);
            builder.append(", xRange=");
            builder.append(this.xRange);
            builder.append(", yRange=");
            builder.append(this.yRange);
            builder.append(", orientation=");
            builder.append(this.orientation);
            builder.append('}');
            return builder.toString();
        }
    }
}
