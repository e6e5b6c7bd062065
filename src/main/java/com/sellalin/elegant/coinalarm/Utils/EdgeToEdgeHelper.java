package com.sellalin.elegant.coinalarm.Utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.sellalin.elegant.coinalarm.R;

/**
 * Switches an activity window between drawing behind the system bars and the default fitted
 * layout.
 */
public class EdgeToEdgeHelper {

    private static final String TAG = EdgeToEdgeHelper.class.toString();

    boolean enable;

    /**
     * Installs an insets listener on android.R.id.content, makes the bars transparent and lays
     * content behind them. It then requests an insets pass, so the listener runs even if insets
     * were already dispatched. The stub and root_layout views must already be in the content for
     * their sizes to be set.
     */
    public void enableEdgeToEdge(Activity activity) {
        Log.d(TAG,"----------> enableEdgeToEdge()");
        Window window = activity.getWindow();
        enable = true;

        // Get a reference to the main content view.
        View mainContent = activity.findViewById(android.R.id.content);

        // Set a listener to handle window insets.
        mainContent.setOnApplyWindowInsetsListener((view, windowInsets) -> {
            WindowInsetsCompat insets = WindowInsetsCompat.toWindowInsetsCompat(windowInsets, view);
            Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            // Each side takes the larger of the status and navigation bar insets. For example, top
            // 24 and 0 gives 24, and bottom 0 and 48 gives 48.
            Insets navigationBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());

            // Determine the size of the system bars.
            Insets systemBars = Insets.of(
                    Math.max(statusBarInsets.left, navigationBarInsets.left),
                    Math.max(statusBarInsets.top, navigationBarInsets.top),
                    Math.max(statusBarInsets.right, navigationBarInsets.right),
                    Math.max(statusBarInsets.bottom, navigationBarInsets.bottom)
            );
            // Children are passed only the left and right insets, with top and bottom set to zero,
            // because stub and root_layout already absorb those.
            boolean imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime());

            Log.d("EdgeToEdge", "---------> systemBars.top = " + systemBars.top + " | systemBars.bottom = " + systemBars.bottom + " | isImeVisible = " + imeVisible);

            ConstraintLayout constraintLayoutStub = view.findViewById(R.id.stub);
            if (constraintLayoutStub != null) {
                // The stub's parent must be a ConstraintLayout or this cast throws. Its height
                // becomes the top inset, so the content below it starts under the status bar.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) constraintLayoutStub.getLayoutParams();
                layoutParams.height = systemBars.top;
                constraintLayoutStub.setLayoutParams(layoutParams);
                Log.d(TAG,"---------> constraintLayoutStub set height = " + systemBars.top);
            } else {
                Log.e(TAG,"---------> constraintLayoutStub is null !");
            }

            ConstraintLayout coinPagesLayout = view.findViewById(R.id.root_layout);
            if (coinPagesLayout != null) {
                // root_layout's parent must be a FrameLayout for this cast. The bottom margin
                // keeps the content above the navigation bar.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) coinPagesLayout.getLayoutParams();
                layoutParams.bottomMargin = systemBars.bottom;
                coinPagesLayout.setLayoutParams(layoutParams);

                Log.d(TAG,"-----------> coinPagesLayout.setPadding = " + systemBars.bottom);
            } else {
                Log.e(TAG, "-----------> coinPagesLayout is null !");
            }

            // Apply the insets and propagate the remaining insets to child views.
            // This ensures that the app content is drawn behind the system bars.
            return view.onApplyWindowInsets(insets.replaceSystemWindowInsets(systemBars.left, 0, systemBars.right, 0).toWindowInsets());
        });

        // Android 11+ uses setDecorFitsSystemWindows. Older versions reach the same layout through
        // the deprecated system UI flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            window.setDecorFitsSystemWindows( false);
            window.setNavigationBarColor( Color.TRANSPARENT);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor( Color.TRANSPARENT);

            // Let the content extend into the display cutout area
            window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        } else {
            // LAYOUT_STABLE keeps insets constant while the bars hide and show. The other two
            // flags lay content under the status and navigation bars.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }

// Resize the window when the keyboard (IME) is shown
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

// Disable navigation bar contrast enforcement on Android Q+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Otherwise Android 10+ may add a translucent scrim behind the transparent navigation
            // bar.
            window.setNavigationBarContrastEnforced(false);
        }

// Trigger insets dispatch manually
        mainContent.requestApplyInsets();
    }

    /**
     * Reverses enableEdgeToEdge: the window fits the system bars again, the listener is removed,
     * and the bars are shown and painted black. The stub height and root_layout margin keep their
     * last inset values.
     */
    public void disableEdgeToEdge(Activity activity) {
        Log.d(TAG,"----------> disableEdgeToEdge()");
        enable = false;
        Window window = activity.getWindow();

// Disable edge-to-edge mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows( true ); // Allow system to adjust window size
        } else {
            // clears the layout flags that enableEdgeToEdge set on older versions
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS stays set: the bar colors below need it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN);
// Reset the view's insets listener
        View mainContent = activity.findViewById(android.R.id.content);
        // Without this, the listener would keep zeroing top and bottom insets after edge-to-edge
        // is turned off.
        mainContent.setOnApplyWindowInsetsListener(null);

// Restore system bars
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window, activity.getWindow().getDecorView());

        if (windowInsetsController != null) {
            windowInsetsController.show(WindowInsetsCompat.Type.systemBars());
            windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_DEFAULT);
        }

// Manually reset status and navigation bar colors
        window.setStatusBarColor(Color.BLACK);
        window.setNavigationBarColor(Color.BLACK);

    }

}
