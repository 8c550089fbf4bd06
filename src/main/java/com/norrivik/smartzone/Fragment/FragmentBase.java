/*
 * Base class for the app's fragments: a keyboard-hiding helper, a routine that hides the keyboard
 * when non-input views are touched, and toast helpers that do nothing when the fragment has no
 * live activity.
 */
package com.norrivik.smartzone.Fragment;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class FragmentBase extends Fragment {
    /**
     * Hides the keyboard only when the activity has a focused view; any exception, such as from a
     * null activity, is swallowed.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            if (activity.getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(
                        activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Walks the view tree recursively and attaches a touch listener to every view that is not an
     * EditText, so touching outside an input hides the keyboard. Any touch listener already set on
     * those views is replaced.
     */
    public void setupUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Scroll events do not hide the keyboard; every other touch action does.
                    if (event.getAction() != MotionEvent.ACTION_SCROLL) {
                        hideSoftKeyboard(getActivity());
                    }

                    // Returning false leaves the touch unconsumed, so the view's normal click and
                    // scroll handling still runs.
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Joins the messages with no separator, e.g. "a" and "b" show "ab"; nothing is shown if the
     * activity is gone or finishing.
     */
    public void Toast(String... messages) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            StringBuilder result = new StringBuilder();
            for (String s : messages) result.append(s);

            Toast.makeText(getActivity(), result.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the string resource through the activity and shows it under the same activity
     * check.
     */
    public void Toast(int string_id) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(getActivity(), getActivity().getString(string_id), Toast.LENGTH_SHORT).show();
        }
    }
}
