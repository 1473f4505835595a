package icy.shakeshake;

import android.app.Activity;

/**
 * The screen that ShakeShake's helpListener opens. Nothing in the app says more of it.
 */
public class DrawLine extends Activity {
}
